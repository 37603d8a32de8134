package com.jaltano.wallpaper.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角边框
 */
public class GlideCircleTransform extends BitmapTransformation {
    private Paint mBorderPaint;
    private float mBorderWidth;

    public GlideCircleTransform(Context context) {
    }

    /**
     * Converts dp to px with the system density. For example, 2 dp at density 3.0 gives a 6 px
     * stroke.
     */
    public GlideCircleTransform(Context context, int borderDp, int borderColor) {
        mBorderWidth = Resources.getSystem().getDisplayMetrics().density * borderDp;

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(borderColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    /**
     * Draws a copy of source, from the pool, and returns the copy; source itself, which Glide may
     * share or cache, stays untouched. When built with the one-argument constructor, mBorderPaint
     * is null and the copy has no border.
     */
    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        if (mBorderPaint != null) {
            float w = source.getWidth();
            float h = source.getHeight();
            RectF rectF = new RectF(0,0,w,h);
            // 画出四个圆角
            canvas.drawRoundRect(rectF, 20, 20, mBorderPaint);

        }

        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
