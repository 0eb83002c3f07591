/*
 * Shares content through the system chooser and loads images as bitmaps through Glide, delivering
 * results to an ImageLoadListener via ImageTarget.
 */
package com.renlelin.app3.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;

public final class ShareHelper {

    public static final ShareHelper instance = new ShareHelper();

    private ShareHelper() {
    }

    public final void shareItem(GreenEntityContent item, Activity activity) {
        // A null activity is ignored; a null item throws NullPointerException when its share URL
        // is read.
        if (activity == null) return;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        if (Build.VERSION.SDK_INT >= 21) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }

        intent.putExtra(Intent.EXTRA_TEXT, item.getShareUrl());
        // The chooser lets the user pick any app that accepts plain text, with the item's share
        // URL as the message.
        activity.startActivity(Intent.createChooser(intent, "Share news"));
    }

    public interface ImageLoadListener {
        void onLoaded(Bitmap bitmap);

        void onFailed();


    }



    /**
     * Returns at once; the bitmap or the failure arrives later through exListener.
     */
    public final void loadBitmap(String url, ImageLoadListener exListener, Context context) {
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
        builder.load(url);
        builder.into(new ImageTarget(exListener));
    }
}
