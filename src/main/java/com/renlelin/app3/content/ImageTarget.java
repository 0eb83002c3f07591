/*
 * Adapts a Glide bitmap target to ShareHelper.ImageLoadListener, passing a loaded bitmap to
 * onLoaded and a failure to onFailed; ShareHelper.loadBitmap creates one per request.
 */
package com.renlelin.app3.content;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ImageTarget extends SimpleTarget<Bitmap> {

    final ShareHelper.ImageLoadListener listener;


    @Override
    public void onLoadFailed(Drawable drawable) {

        // The superclass handler runs first, then the listener is told.
        super.onLoadFailed(drawable);
        this.listener.onFailed();
    }


    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        this.listener.onLoaded(resource);
    }

    ImageTarget(ShareHelper.ImageLoadListener listener) {

        super();
        this.listener = listener;
    }
}
