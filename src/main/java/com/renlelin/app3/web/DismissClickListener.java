/*
 * A dialog button listener whose only action is to dismiss the dialog the button belongs to. It
 * holds no state, so one shared instance is reused.
 */
package com.renlelin.app3.web;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    DismissClickListener() {
        super();
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
