/*
 * TextView that shows an integer index as its text.
 */
package com.jalvero.target.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A row's index.
 */
public class IndexView extends TextView {

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndex(int index) {
        setText(String.valueOf(index));
    }
}
