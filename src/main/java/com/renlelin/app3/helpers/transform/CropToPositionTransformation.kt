/*
 * A Glide bitmap transformation that scales an image to fill the requested size, like a center
 * crop, but places the cut by focus ratios rather than at the center. transform passes focusX and
 * focusY to cropToPosition. The cache key, equals and hashCode all include both focus values and
 * cropPortrait, so Glide caches each combination separately. With cropPortrait false, portrait
 * images are returned unchanged.
 */
package com.renlelin.app3.helpers.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class CropToPositionTransformation @JvmOverloads constructor(context: Context, private val focusX: Float, private val focusY: Float, private var cropPortrait: Boolean = true) : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKey.toByteArray(Key.CHARSET))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return cropToPosition(pool, toTransform, outWidth, outHeight, focusX, focusY)
    }

    /**
     * A ratio of 0 keeps the left or top edge, 1 keeps the right or bottom edge, and 0.5 centers.
     * Only the overflowing axis is shifted.
     */
    fun cropToPosition(pool: BitmapPool, inBitmap: Bitmap, outWidth: Int, outHeight: Int, ratioX: Float, ratioY: Float): Bitmap {
        val width = inBitmap.width
        val height = inBitmap.height

        if (width == outWidth && height == outHeight) {
            return inBitmap
        }

        // Returns portrait sources untouched, with no scaling, even when their size differs from
        // the target.
        if (height > width && !cropPortrait) return inBitmap

        var dx = 0F
        var dy = 0F

        // Cross-multiplies to compare the width/height ratios without division. Example: 400x200
        // into 100x100 gives 40000 > 20000, so the scale is 0.5, the scaled width is 200, and with
        // ratioX 0.5 dx is -50.
        val targetAspectRatio = outWidth * height
        val aspectRatio = width * outHeight

        var scaleX: Float

        if (aspectRatio > targetAspectRatio) {
            scaleX = outHeight.toFloat() / height // the bitmap fits in center on Y-axis.
            dx = (outWidth - width * scaleX) * ratioX
        } else {
            scaleX = outWidth.toFloat() / width // the bitmap fits in center on X-axis.
            dy = (outHeight - height * scaleX) * ratioY
        }

        val scaleY = scaleX
        val m = Matrix()
        m.setScale(scaleX, scaleY)
        // The added half pixel makes the translation round to the nearest pixel instead of
        // truncating.
        m.postTranslate(dx + 0.5f, dy + 0.5f)

        // The target bitmap comes from Glide's pool at the output size. Its config falls back to
        // ARGB_8888 when the source reports none.
        val bitmap = pool.get(outWidth, outHeight, getSafeConfig(inBitmap))

        // Copies the source's hasAlpha flag so transparency is treated the same in the result.
        TransformationUtils.setAlpha(inBitmap, bitmap)

        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.drawBitmap(inBitmap, m, paint)

        return bitmap
    }

    /**
     * Focus values and cropPortrait are part of the key, so each combination is cached separately.
     */
    val cacheKey: String
        get() = "CropToPosition.com.bumptech.glide.load.resource.bitmap(x=" + focusX + ",y=" + focusY + ",cropPortrait=" + cropPortrait + ")"

    override fun equals(other: Any?): Boolean {
        return other is CropToPositionTransformation && other.focusX == focusX && other.focusY == focusY && other.cropPortrait == cropPortrait
    }

    override fun hashCode(): Int {
        return cacheKey.hashCode()
    }

    companion object {
        private fun getSafeConfig(bitmap: Bitmap): Bitmap.Config {
            return if (bitmap.config != null) bitmap.config else Bitmap.Config.ARGB_8888
        }
    }
}
