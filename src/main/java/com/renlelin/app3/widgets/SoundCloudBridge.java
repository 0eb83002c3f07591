/*
 * Serves as a JavaScript bridge for a WebView page: each exposed method turns a player play or
 * pause notification into a local broadcast. Every intent carries the SOUNDCLOUD source name and
 * the iid of the content given to the constructor. The broadcast manager is fetched once from
 * `ServiceLocator` when the class loads and is shared by every instance.
 */
package com.renlelin.app3.widgets;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.BroadcastAction;
import com.renlelin.app3.feed.BroadcastManager;
import com.renlelin.app3.player.ExtraKeys;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;

import kotlin.jvm.internal.Intrinsics;

public final class SoundCloudBridge {

    /**
     * Assigned in the static block, so it is shared across all bridges.
     */
    private static final BroadcastManager broadcaster;
    private GreenEntityContent content;

    public SoundCloudBridge(GreenEntityContent content) {
        this.content = content;
    }

    /**
     * Callable from page script once the object is added with `addJavascriptInterface`. A null
     * argument from script throws, and the URL itself is not sent.
     */
    @JavascriptInterface
    public final void playReceived(String soundcloudURL) {
        Intrinsics.checkParameterIsNotNull(soundcloudURL, "soundcloudURL");

        Intent intent = new Intent(BroadcastAction.PlayStarted.name());
        intent.putExtra(ExtraKeys.Companion.getSourceKey(), ExtraKeys.SOUNDCLOUD.name());

        // The iid extra is null when the bridge has no content.
        intent.putExtra(ExtraKeys.Companion.getIidKey(), content != null ? content.getIid() : null);
        broadcaster.sendBroadcast(intent);
    }

    @JavascriptInterface
    public final void pauseReceived(String soundcloudURL) {
        Intrinsics.checkParameterIsNotNull(soundcloudURL, "soundcloudURL");

        // A pause is reported as an `Interrupted` action with the same extras as a play.
        Intent intent = new Intent(BroadcastAction.Interrupted.name());
        intent.putExtra(ExtraKeys.Companion.getSourceKey(), ExtraKeys.SOUNDCLOUD.name());
        intent.putExtra(ExtraKeys.Companion.getIidKey(), content != null ? content.getIid() : null);

        broadcaster.sendBroadcast(intent);
    }

    static {
        broadcaster = ServiceLocator.instance.getBroadcastManager();
    }
}
