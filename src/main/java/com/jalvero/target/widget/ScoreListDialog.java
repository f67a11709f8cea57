/*
 * BaseDialog subclass that can only be built through its factory. It adds a close() that plays the
 * close animation on the window's decor view and then dismisses.
 */
package com.jalvero.target.widget;

import android.content.Context;
import android.os.Handler;

import com.jalvero.target.base.BaseDialog;
import com.jalvero.target.utils.AnimUtil;

import java.util.Objects;

/**
 * The race's score list dialog.
 */
public class ScoreListDialog extends BaseDialog {
    private static final int DURATION = 600;

    private ScoreListDialog(Context context) {
        super(context);
    }

    public static ScoreListDialog createMultiScoreDialog(Context context) {
        return new ScoreListDialog(context);
    }

    /**
     * Closes as the negative button does: the close animation, then dismiss.
     */
    public void close() {
        // getWindow() is null before the dialog has a window, and requireNonNull then throws.
        AnimUtil.setCloseDialog(Objects.requireNonNull(getWindow()).getDecorView(), DURATION);
        // Dismisses after the same 600 ms the animation takes, so the fade finishes first. new
        // Handler() binds to the calling thread's looper, so close() must run on a looper thread.
        new Handler().postDelayed(this::dismiss, DURATION);
    }
}
