/*
 * TextView that shows a target number coloured by connection state.
 */
package com.jalvero.target.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvero.target.R;

/**
 * A target's number, green when the target is connected and grey when it is not.
 */
public class TargetNumberView extends TextView {

    public TargetNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndex(int number, boolean connected) {
        setText(String.valueOf(number));
        // Connected uses the app's green resource; otherwise it uses the platform grey.
        setTextColor(connected ? getResources().getColor(R.color.green) : Color.GRAY);
    }
}
