/*
 * LinearLayout that builds its children in code, with no XML. It adds a bold text, a normal text
 * and a signal icon, spaced by one padding value scaled to the screen density. setTitle fills the
 * texts, and the signal methods show the icon and swap its image.
 */
package com.jalvero.target.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvero.target.R;

/**
 * The screens' title bar: the two parts of the app's name and a signal icon, hidden until
 * setSignalVisible().
 */
public class TitleView extends LinearLayout {
    private final TextView mFirstTextView;
    private final TextView mSecondTextView;
    private final ImageView mSignalImageView;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels; at density 2.0 that is 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mFirstTextView = addText(Typeface.BOLD);
        mSecondTextView = addText(Typeface.NORMAL);
        mSignalImageView = new ImageView(context);
        // Starts with the unconnected image, so a shown icon reads as offline until
        // setSignal(true).
        mSignalImageView.setImageResource(R.drawable.signal_unconnected);
        // GONE rather than INVISIBLE, so the icon takes no space until shown.
        mSignalImageView.setVisibility(GONE);
        // Square icon of 1.5× the padding, for example 48 px at density 2.0, which is 24 dp.
        addView(mSignalImageView, new LayoutParams(padding * 3 / 2, padding * 3 / 2));
    }

    private TextView addText(int style) {
        TextView textView = new TextView(getContext());
        // setTextSize(float) takes sp, so the titles follow the user's font scale.
        textView.setTextSize(24);
        textView.setTypeface(null, style);
        // The 16 here is raw pixels, not dp, unlike the outer padding.
        textView.setPadding(0, 0, 16, 0);
        addView(textView);
        return textView;
    }

    public void setTitle(String first, String second) {
        mFirstTextView.setText(first);
        mSecondTextView.setText(second);
    }

    public void setSignalVisible() {
        mSignalImageView.setVisibility(VISIBLE);
    }

    public void setSignal(boolean isConnected) {
        mSignalImageView.setImageResource(isConnected ? R.drawable.signal_connected : R.drawable.signal_unconnected);
    }
}
