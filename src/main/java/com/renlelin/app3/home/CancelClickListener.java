/*
 * Closes a dialog from one of its buttons by cancelling it; one shared instance serves every
 * caller because it holds no state.
 */
package com.renlelin.app3.home;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int it) {
        dialog.cancel();
    }

    private CancelClickListener() {
    }
}
