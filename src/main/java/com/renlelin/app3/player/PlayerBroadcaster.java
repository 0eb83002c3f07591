/*
 * Sends a PlayerBinder broadcast that tells receivers whether the player shows native or embedded
 * playback; the EnumUtils writer for the given kind puts it into the intent.
 */
package com.renlelin.app3.player;

import android.content.Intent;

import com.renlelin.app3.content.EnumUtils;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.BroadcastAction;

public final class PlayerBroadcaster {

    private PlayerBroadcaster() {
    }

    static {

        // The single instance and the action name are both set once, when the class is loaded.
        instance = new PlayerBroadcaster();
        playerBinderAction = BroadcastAction.PlayerBinder.name();
    }

    public final void broadcast(ExtraKeys playerType) {

        Intent intent = new Intent(playerBinderAction);

        EnumUtils.INSTANCE.forType(playerType).write(intent);
        ServiceLocator.Companion.getBroadcastManager().sendBroadcast(intent);
    }

    public static final PlayerBroadcaster instance;
    private final static String playerBinderAction;
}
