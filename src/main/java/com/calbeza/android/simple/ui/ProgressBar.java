/*
 * Custom view that draws a horizontal bar: a white rounded background across the view and a blue
 * rounded fill whose right edge is the progress value in pixels. The constructors build the paints
 * and background rectangle once, while onDraw fixes the width on the first draw and rebuilds the
 * fill rectangle on every draw.
 */
package com.calbeza.android.simple.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View {
    private float progress;
    private RectF progressRect;
    private RectF backgroundRect;
    private final int margin = 5;
    /**
     * barHeight starts at the margin of 5 pixels; barWidth starts at 0 and is taken from the view
     * width on the first draw.
     */
    public int barWidth, barHeight = margin;
    private static boolean animating = false;
    private Paint backgroundPaint, progressPaint = null;
    private final int backgroundColor = 0xFFFFFFFF, progressColor = 0xFF1E1EFF;
    private Thread animationThread = null;
    private Handler handler = new ProgressRefreshHandler(this);

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ProgressBar(Context context,
                       AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        // Built with width 0 because the constructors run before the view has a size; onDraw
        // widens the right edge later.
        backgroundRect = new RectF(0, 0, barWidth, barHeight);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Only a draw with a non-positive width reads getWidth(), so a later resize keeps the
            // old width, and a width still 0 is read again next time.
            if (barWidth <= 0) {
                barWidth = getWidth();
                backgroundRect.right = barWidth;
            }
            canvas.drawRoundRect(backgroundRect, 3, 3, backgroundPaint);
            // progress is the right edge in pixels, so 0 draws no fill and a value above barWidth
            // extends past the background.
            progressRect = new RectF(0, 0, progress, barHeight);
            canvas.drawRoundRect(progressRect, 3, 3, progressPaint);
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }
}
