/*
 * Plain view that only paints a fixed slate-grey background.
 */
package com.jalvero.target.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The race screen's picture of the targets: a solid placeholder.
 */
public class MultiTarget extends View {

    public MultiTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor, so the colour applies even when the layout gives none.
        setBackgroundColor(Color.rgb(0x54, 0x6E, 0x7A));
    }
}
