package com.jalvero.target.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One of a competitor's five shot scores; an empty slot shows nothing.
 */
public class ScoreIndexView extends TextView {

    public ScoreIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndexScore(int index, String score) {
        setText(score == null ? "" : score);
    }
}
