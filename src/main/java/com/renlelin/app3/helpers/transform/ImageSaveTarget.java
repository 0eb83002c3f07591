/*
 * A Glide target that receives a bitmap loaded at the requested size and shows it in the image
 * view when one is given. It writes the bitmap into the remote-file cache directory in the chosen
 * compress format and quality. It then passes the bitmap and file path to the callback. If opening
 * or writing the file throws an IOException, the error is only logged and the callback is not
 * called.
 */
package com.renlelin.app3.helpers.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renlelin.app3.content.CacheDirs;
import com.renlelin.app3.content.EntityUtils;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageSaveTarget extends SimpleTarget<Bitmap> {
    private final String fileName;
    private final AppCompatImageView imageView;
    private final Bitmap.CompressFormat format;
    private final int quality;
    private ImageSaveTarget.SaveCallback callback;
    /**
     * savedPath starts empty and is set to the target path before writing; savedBitmap stays null
     * until compress has run.
     */
    private String savedPath;
    private Bitmap savedBitmap;

    public interface SaveCallback {
        void onSaved(Bitmap bitmap, String path);

    }

    /**
     * totalWidth and totalHeight are the size Glide is asked to load at; imageView may be null, in
     * which case nothing is displayed.
     */
    public ImageSaveTarget(@NotNull String fileName, AppCompatImageView imageView , int totalWidth, int totalHeight, @NotNull Bitmap.CompressFormat format, int quality, @NotNull SaveCallback callback) {
        super(totalWidth, totalHeight);

        this.fileName = fileName;
        this.imageView = imageView;
        this.format = format;
        this.quality = quality;
        this.callback = callback;
        savedPath = "";
    }

    /**
     * Passes whatever the last save left: null and an empty path if called before any save.
     */
    public final void notifyCallback() {
        callback.onSaved(savedBitmap, savedPath);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (imageView != null) {
            imageView.setImageBitmap(resource);
        }

        if (imageView != null) {
            imageView.setDrawingCacheEnabled(true);
        }
        // The file is named after the hash of fileName, with the extension of its format.
        savedPath =  CacheDirs.instance.getRemoteFileDir() + File.separator + EntityUtils.INSTANCE.md5Hash(fileName)
                + (format == Bitmap.CompressFormat.JPEG ? ".jpg" : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp");
        // FileOutputStream creates or truncates the file, and try-with-resources closes it even if
        // compress or the callback throws.
        File myFile = new File(savedPath);
        try (FileOutputStream fos = new FileOutputStream(myFile)) {
            resource.compress(format, quality, fos);
            savedBitmap = resource;
            fos.flush();
            // The callback runs after flush so it sees a written file; an IOException thrown from
            // the callback also ends up in onSaveException.
            notifyCallback();
        } catch (IOException e) {
            e.printStackTrace();
            onSaveException(e);
        }
    }

    public final void onSaveException(@NonNull Exception exception) {
        timber.log.Timber.e(exception,
                "FileTarget::onSaveException::exception.message = " + exception.getMessage());
    }

}
