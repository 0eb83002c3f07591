/*
 * Turns media-control broadcasts into calls on the shared player from ServiceLocator. onReceive
 * first filters the intent action, then settles on one KeyEvent key code: collapse_player forces
 * stop, an attached key event supplies its own code, and otherwise the action name maps to a code.
 * The final switch calls next, previous, stop, pause, resume or togglePlayPause. No state is kept
 * between broadcasts.
 */
package com.renlelin.app3.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.player.PlayerManager.MediaAction;

import kotlin.jvm.internal.Intrinsics;

public final class MediaPlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Custom actions are compared against the enum constants' name() strings, so a sender must
        // use exactly those names as the intent action; any other action, or a null one, returns
        // without touching the player.
        if (Intrinsics.areEqual(Intent.ACTION_MEDIA_BUTTON, action) ||
            Intrinsics.areEqual(MediaAction.ACTION_PLAY.name(), action) ||
            Intrinsics.areEqual(MediaAction.ACTION_PAUSE.name(), action) ||
            Intrinsics.areEqual(MediaAction.ACTION_PLAY_PAUSE.name(), action) ||
            Intrinsics.areEqual(MediaAction.ACTION_NEXT.name(), action) ||
            Intrinsics.areEqual(MediaAction.ACTION_STOP.name(), action) ||
            Intrinsics.areEqual(MediaAction.ACTION_PREVIOUS.name(), action) ||
            Intrinsics.areEqual("collapse_player", action)
        ) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // -1 marks that no code is chosen yet, because KeyEvent key codes are never negative.
            int keyCode = -1;
            // collapse_player always ends in stop, and nothing below replaces a code that is
            // already set.
            if (Intrinsics.areEqual("collapse_player", action)) keyCode = KeyEvent.KEYCODE_MEDIA_STOP;
            // Without an attached key event, the action itself decides the key code
            if (event == null) {
                // An attached event takes precedence over the action name: for example,
                // ACTION_NEXT carrying a PLAY key event ends up calling resume.
                // ACTION_MEDIA_BUTTON without an event matches none of these branches and leaves
                // -1.
                if (Intrinsics.areEqual(action, MediaAction.ACTION_PLAY.name()))
                    keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
                else if (Intrinsics.areEqual(action, MediaAction.ACTION_PAUSE.name()))
                    keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
                else if (Intrinsics.areEqual(action, MediaAction.ACTION_STOP.name()))
                    keyCode = KeyEvent.KEYCODE_MEDIA_STOP;
                else if (Intrinsics.areEqual(action, MediaAction.ACTION_PLAY_PAUSE.name()))
                    keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                else if (Intrinsics.areEqual(action, MediaAction.ACTION_PREVIOUS.name()))
                    keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                else if (Intrinsics.areEqual(action, MediaAction.ACTION_NEXT.name()))
                    keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
            }
            // keyCode is still -1 here only when an event exists, so the event is never read while
            // null.
            if (event != null || keyCode >= 0) {
                if (keyCode < 0) {
                    keyCode = event.getKeyCode();
                }
                // Codes outside these six fall through the switch and do nothing.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        ServiceLocator.Companion.getPlayer().next();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        ServiceLocator.Companion.getPlayer().previous();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        ServiceLocator.Companion.getPlayer().stop();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        ServiceLocator.Companion.getPlayer().pause();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        ServiceLocator.Companion.getPlayer().resume();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        ServiceLocator.Companion.getPlayer().togglePlayPause();

                        break;
                }
            }
        }

    }
}
