/*
 * Builds two view animations: a short side-to-side wobble that reports its end through a callback,
 * and an endless shrink-and-grow pulse.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.jaltano.wallpaper.iapi.CallbackData;

public class AnimationUtils {

    /**
     * Rotates from -5 to 5 degrees about the view centre in 150 ms passes, with REVERSE swinging
     * it back. repeatCount 3 gives 4 passes (600 ms) before onAnimationEnd calls
     * myCallback.onFinish(); a null callback is skipped.
     */
    public static RotateAnimation getSpinAnimation(Context context, int repeatCount, final CallbackData myCallback) {
        RotateAnimation rotateAnimation = new RotateAnimation(-5f, 5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(150);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (myCallback != null) {
                    myCallback.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rotateAnimation.setInterpolator(context, android.R.anim.linear_interpolator);
        rotateAnimation.setRepeatCount(repeatCount);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        return rotateAnimation;
    }

    /**
     * Shrinks to 90% about the centre over 500 ms and grows back, repeating until cancelled;
     * fillAfter keeps the last frame applied once it stops.
     */
    public static ScaleAnimation getScaleAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        return scaleAnimation;
    }
}
