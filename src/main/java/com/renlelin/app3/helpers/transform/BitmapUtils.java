package com.renlelin.app3.helpers.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmaps and placeholders for covers and icons.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Draws a drawable resource, vector or not, into a new bitmap of its intrinsic size.
     */
    public static Bitmap loadBitmap(int drawableRes, Context context) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableRes);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Placeholder from an entity's comma-separated "#RRGGBB" colors: a top-to-bottom gradient of
     * them, one plain color, or dark gray when none parses.
     */
    public static Drawable createPlaceholder(String colors) {
        List<Integer> parsed = new ArrayList<>();
        if (colors != null) {
            for (String part : colors.split(",")) {
                try {
                    parsed.add(Color.parseColor(part.trim()));
                } catch (IllegalArgumentException e) {
                    // not a color
                }
            }
        }
        if (parsed.isEmpty()) {
            return new ColorDrawable(Color.DKGRAY);
        }
        if (parsed.size() == 1) {
            return new ColorDrawable(parsed.get(0));
        }
        int[] gradient = new int[parsed.size()];
        for (int i = 0; i < gradient.length; i++) {
            gradient[i] = parsed.get(i);
        }
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradient);
    }

    /**
     * Darkens the bitmap, which must be mutable, and shows it in the view.
     */
    public static void applyTo(ImageView view, Bitmap bitmap) {
        new Canvas(bitmap).drawColor(0x80000000);
        view.setImageBitmap(bitmap);
    }
}
