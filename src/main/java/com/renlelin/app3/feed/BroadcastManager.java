package com.renlelin.app3.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app's in-process broadcasts, delivered on the main thread. Every instance uses the same bus, so
 * `new BroadcastManager(null)` reaches the receivers registered through any other instance.
 */
public class BroadcastManager {
    private static Context appContext;
    private static BroadcastManager instance;

    public BroadcastManager(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            instance = this;
        }
    }

    /**
     * The last instance made with a context; null before that.
     */
    public static BroadcastManager getInstance() {
        return instance;
    }

    private static LocalBroadcastManager bus() {
        return LocalBroadcastManager.getInstance(appContext);
    }

    public void sendBroadcast(Intent intent) {
        bus().sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        bus().registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        bus().unregisterReceiver(receiver);
    }
}
