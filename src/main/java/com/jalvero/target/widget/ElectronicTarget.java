/*
 * Custom view that redraws the whole face on every onDraw. It draws a white disc, ten evenly
 * spaced ring outlines and one filled dot at the stored shot position. target() stores a new
 * position and colour and requests a redraw. The face is sized to the smaller half-dimension, so
 * it stays round in any view shape.
 */
package com.jalvero.target.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The target face, its ten rings, and the mark of the last shot.
 */
public class ElectronicTarget extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The last shot, as offsets from the centre in fractions of the face's radius.
     */
    private float mX = -100;
    /**
     * Starts far outside the face, so no dot shows before the first shot.
     */
    private float mY = -100;
    /**
     * Starts true, so the first dot drawn is red unless target() says otherwise.
     */
    private boolean mMiss = true;

    public ElectronicTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Marks the shot at (x, y), in the hit or the miss colour; (-100, -100) leaves no mark on the
     * face.
     */
    public void target(float x, float y, boolean miss) {
        mX = x;
        mY = y;
        mMiss = miss;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Using the smaller half-dimension keeps the whole circle inside a non-square view.
        float radius = Math.min(centerX, centerY);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);
        for (int ring = 1; ring <= 10; ring++) {
            // Ring n has radius radius·n/10, so ring 10 is the face's edge.
            canvas.drawCircle(centerX, centerY, radius * ring / 10, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mMiss ? Color.RED : Color.GREEN);
        // Y is subtracted because canvas Y grows downward. Example: a 200×300 view has centre
        // (100, 150) and radius 100, so shot (0.5, 0.2) is drawn at (150, 130) with dot radius 5.
        // The default (-100, -100) lands thousands of pixels away, off the view.
        canvas.drawCircle(centerX + mX * radius, centerY - mY * radius, radius / 20, mPaint);
    }
}
