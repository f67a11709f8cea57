/*
 * Static helpers that start ObjectAnimators on a view right away. The dialog helpers combine a
 * scale and a fade into one open or close effect. The single-property helpers all go through
 * animate().
 */
package com.jalvero.target.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Property animations of a given length in ms.
 */
public class AnimUtil {

    public static void setOpenDialog(View view, int duration) {
        // The scale and fade start together and run for the same length, so the view grows from
        // 80% as it appears.
        setScale(view, duration, 0.8f, 1.0f);
        setAlpha(view, duration, 0.0f, 1.0f);
    }

    public static void setCloseDialog(View view, int duration) {
        setScale(view, duration, 1.0f, 0.8f);
        setAlpha(view, duration, 1.0f, 0.0f);
    }

    public static void setScale(View view, int duration, float from, float to) {
        AnimatorSet set = new AnimatorSet();
        // Scaling X and Y together keeps the view's proportions.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", from, to),
                ObjectAnimator.ofFloat(view, "scaleY", from, to));
        set.setDuration(duration);
        set.start();
    }

    public static void setAlpha(View view, int duration, float from, float to) {
        animate(view, "alpha", duration, from, to);
    }

    public static void setRotationX(View view, int duration, float from, float to) {
        animate(view, "rotationX", duration, from, to);
    }

    public static void setTranslationX(View view, int duration, float from, float to) {
        animate(view, "translationX", duration, from, to);
    }

    private static void animate(View view, String property, int duration, float from, float to) {
        // ObjectAnimator finds the view's setter from the property name. Each call starts a new
        // animator and does not cancel one already running on that view.
        ObjectAnimator.ofFloat(view, property, from, to).setDuration(duration).start();
    }
}
