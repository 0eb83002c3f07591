package com.renlelin.app3.ui;

import android.widget.Toast;

import com.renlelin.app3.App;
import com.renlelin.app3.feed.MessageDto;

import es.dmoral.toasty.Toasty;
import k.a.a_2;

public final class ErrorReporter {

  public final void showError(MessageDto message) {
    // A null message is ignored; otherwise its toString() text is shown and passed on.
    if (message == null) {
      return;
    }
    Toasty.info(App.Companion.getInstance().getApplicationContext(),
          message.toString(), Toast.LENGTH_SHORT).show();
    a_2.a(message.toString());
  }
}
