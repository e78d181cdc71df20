/*
 * Draws a row of outlined circles over a dark background, one circle per page of the attached
 * ViewFlow or three before one is attached, plus one filled circle whose position follows the
 * ViewFlow's horizontal scroll. setViewFlow stores the flow and its width, and onScrolled then
 * records scrollX and that width and redraws, so setViewFlow must run before the first onScrolled.
 * Both colors live in two shared Paint objects, and onDraw briefly swaps the fill Paint's color to
 * paint the background.
 */
package com.calbeza.android.simple.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calbeza.StyleIds;
import com.calbeza.android.simple.app.MainConfig;

public class CircleFlowIndicator extends View implements
        FlowListener {

    private ViewFlow viewFlow;
    /**
     * Circle radius in pixels; each circle is 2*radius wide, with a radius-wide gap between
     * neighbours.
     */
    private int radius = MainConfig.getInstance().toPixels(4);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPosition = 0;
    private int pageWidth = 0;

    public CircleFlowIndicator(Context context) {
        super(context);
        setColors(Color.WHITE, Color.WHITE);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                StyleIds.tabIds);
        int fillColor = styledAttrs.getColor(0,
                Color.WHITE);
        int strokeColor = styledAttrs.getColor(1,
                Color.WHITE);
        // Attribute index 2 is read as a plain integer, defaulting to 4.
        radius = styledAttrs.getInt(2, 4);
        styledAttrs.recycle();

        setColors(fillColor, strokeColor);
    }

    private void setColors(int fillColor, int strokeColor) {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int count = 3;
            if (viewFlow != null) {
                count = viewFlow.getPageCount();
            }
            // count circles of diameter 2r plus count-1 gaps of r, plus one pixel: for r=4 and 3
            // pages that is 24 + 8 + 1 = 33 pixels, plus horizontal padding.
            result = count * 2 * radius + (count - 1) * radius + 1
                    + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 2 * radius + getPaddingTop() + getPaddingBottom() + 1;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }

        }

        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = 3;
        if (viewFlow != null) {
            count = viewFlow.getPageCount();
        }

        // 画背景
        final int fillColor = fillPaint.getColor();
        int col = 0xff1a1a1a;
        fillPaint.setColor(col);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + getWidth(), getPaddingTop() + getHeight(),
                fillPaint);

        final int paddingTop = getPaddingTop();
        final int yPos = paddingTop + (getHeight() / 2);
        final int xPos = (getWidth() - count * 2 * radius) / 2;

        // 画空白圈
        for (int i = 0; i < count; i++) {
            final int dX = xPos + getPaddingLeft() + radius + (i * 2 * radius)
                    + (i * radius);
            canvas.drawCircle(dX, yPos, radius, strokePaint);
        }

        // 画当前点
        col = fillColor;
        fillPaint.setColor(col);

        float cx = 0;
        if (pageWidth != 0) {
            // One full page of scroll moves the dot by 3r, one circle-to-circle step, in integer
            // math: r=4, page width 480 and scrollX 240 give 240*12/480 = 6.
            cx = currentPosition * (2 * radius + radius) / pageWidth;
        }

        canvas.drawCircle(cx + xPos + getPaddingLeft() + radius, yPos, radius,
                fillPaint);
    }

    @Override
    public void onScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        currentPosition = scrollX;
        // viewFlow is dereferenced here, so setViewFlow must already have been called.
        pageWidth = viewFlow.getWidth();
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        viewFlow = view;
        pageWidth = viewFlow.getWidth();
        invalidate();
    }
}
