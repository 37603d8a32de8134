/*
 * A Glide bitmap transformation that crops an image to a circle and draws a coloured ring just
 * inside its edge. The ring width arrives in dp and is kept in px. equals, hashCode and
 * updateDiskCacheKey are built from the same two values, border width and colour, so Glide's
 * memory and disk caches keep separate results for different borders and reuse one result for
 * equal ones.
 */
package com.jaltano.wallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 圆形图片，带边框。The circle is cropped into a new bitmap from the pool, never onto the input.
 */
public class GlideCircleWithBorder extends BitmapTransformation {
    /**
     * Goes into both hashCode and the disk cache key, so it must differ from every other
     * transformation's id. Changing it makes earlier cached results unreachable.
     */
    private static final String ID = "com.jaltano.wallpaper.view.GlideCircleWithBorder";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final float borderWidth;
    private final int borderColor;

    /**
     * borderWidthDp is converted to px with the context's density.
     */
    public GlideCircleWithBorder(Context context, int borderWidthDp, int borderColor) {
        // The value is not rounded, unlike DensityUtil.dip2px. For example, density 3 and 2 dp
        // give a 6.0 px border.
        this.borderWidth = context.getResources().getDisplayMetrics().density * borderWidthDp;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        // A zero or negative width returns the plain circle with nothing drawn.
        if (borderWidth <= 0) {
            return result;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        // The ring is inset by half its width so that all of it lies inside the circle.
        float size = Math.min(result.getWidth(), result.getHeight());
        // Example: a 300 px result with a 6 px border gives a radius of 150 - 3 = 147. The stroke
        // then spans 144 to 150 px from the centre, so its outer edge meets the circle's edge.
        float radius = size / 2f - borderWidth / 2f;
        new Canvas(result).drawCircle(result.getWidth() / 2f, result.getHeight() / 2f, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideCircleWithBorder) {
            GlideCircleWithBorder other = (GlideCircleWithBorder) o;
            return borderWidth == other.borderWidth && borderColor == other.borderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same inputs as equals, so equal instances get equal hashes.
        return ID.hashCode() + 31 * (Float.floatToIntBits(borderWidth) + 31 * borderColor);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // 8 bytes hold the 4-byte float followed by the 4-byte int, so a change to either value
        // gives a different disk key.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(borderWidth).putInt(borderColor).array());
    }
}
