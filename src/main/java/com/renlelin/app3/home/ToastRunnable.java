/*
 * Shows a warning toast with the stored message when run; LoginCallback posts it one second after
 * a login error.
 */
package com.renlelin.app3.home;

import android.content.Context;

final class ToastRunnable implements Runnable {
    final Context context;
    final String message;

    @Override
    public final void run() {
        es.dmoral.toasty.Toasty.warning(this.context, this.message).show();
    }

    ToastRunnable(Context context, LoginCallback callback, String message) {
        this.context = context;
        this.message = message;
    }
}
