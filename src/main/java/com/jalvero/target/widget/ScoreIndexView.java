/*
 * TextView for one score slot. It shows the text, or nothing for null, and resets the colour to
 * the one the layout gave it.
 */
package com.jalvero.target.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One of a competitor's five shot scores; an empty slot shows nothing.
 */
public class ScoreIndexView extends TextView {
    private final ColorStateList mDefaultColors;

    public ScoreIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured after super() has applied the layout's attributes, so these are the layout's
        // colours, not later changes.
        mDefaultColors = getTextColors();
    }

    /**
     * Also restores the layout's text color, so a recycled row keeps no mark's color.
     */
    public void setIndexScore(int index, String score) {
        setText(score == null ? "" : score);
        setTextColor(mDefaultColors);
    }
}
