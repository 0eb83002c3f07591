package com.renlelin.app3.web;

import com.renlelin.app3.feed.EntityCallback;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.home.FragmentNavigator;

/**
 * Carries the key so that onComplete can navigate to that entity when called back.
 */
final class OpenLinkCallback implements EntityCallback {

    final EntityKey entityKey;

    public final void onComplete() {
        FragmentNavigator.INSTANCE.navigateToEntity(this.entityKey);
    }

    OpenLinkCallback(EntityKey entityKey) {
        this.entityKey = entityKey;
    }
}
