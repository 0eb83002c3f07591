package com.renlelin.app3.content;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.q.j.g_2;
import com.bumptech.glide.q.k.d_2;

/**
 * Relays a loaded bitmap to listener.onLoaded and the failure path to listener.onFailed. The
 * listener is not null-checked.
 */
public final class ImageTarget extends g_2<Bitmap> {

    final ShareHelper.ImageLoadListener listener;


    @Override
    public void d(Drawable drawable) {

        super.d(drawable);
        this.listener.onFailed();
    }


    @Override
    public void c(Bitmap resource, d_2<? super Bitmap> transition) {
        this.listener.onLoaded(resource);
    }

    ImageTarget(ShareHelper.ImageLoadListener listener) {

        super();
        this.listener = listener;
    }
}
