/*
 * A labelled cell with a numeric action code and bounds. The code is parsed from a string at
 * construction. The listeners in this package create one per click and pass it to handleAction,
 * which switches on code. draw paints the label and optional selection, and contains hit-tests a
 * point.
 */
package com.calbeza.android.simple.base;

import android.graphics.Paint;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.CanvasPainter;

public class FormItem {
    public int code;
    public String label;
    public Bounds bounds;
    public boolean selected;
    public int yOffset;

    public FormItem(String label, String code, Bounds bounds, int yOffset) {
        this.label = label;
        try {
            // If parsing throws, code keeps its default of 0.
            this.code = AppUtil.parseIntOr(code);
        } catch (Exception ignored) {
        }
        this.bounds = bounds;
        this.yOffset = yOffset;
    }

    public void draw(CanvasPainter painter, BitmapWrapper drawable, int xOffset, int yOffset, int dx, int dy) {
        if (bounds == null || AppUtil.isNullOrEmpty(label)) {
            return;
        }
        // The text baseline uses the field yOffset plus dy. The xOffset and yOffset parameters are
        // not read.
        final int offset = this.yOffset + dy;

        // A selected item gets a filled box, or, when a bitmap is given, the bitmap centred in
        // bounds. The text colour depends on whether maxRows is 1500.
        if (selected) {
            // 画方框
            if (drawable == null) {
                painter.swapStrokeWidth(0.0f);
                painter.setAntiAliasing(false);

                painter.setPaintColor(3368703);
                painter.fillRectSized(this.bounds.x + dx, 0, this.bounds.getWidth(), this.bounds.getHeight());
                painter.swapStrokeWidth(1.0f);
                painter.setAntiAliasing(true);
                painter.setPaintColor(MainConfig.deviceInfo.maxRows != 1500 ? -986896 : -1);
            } else {
                // 画图片
                painter.drawBitmap(drawable, bounds.x + dx + (bounds.getWidth() - drawable.getWidth()) / 2,
                        (bounds.getHeight() - drawable.getHeight()) / 2, 0);
            }
        } else {
            painter.setPaintColor(MainConfig.deviceInfo.maxRows != 1500 ? -986896 : -1);
        }

        painter.drawTextAligned(label,
                bounds.x + dx + bounds.getWidth() / 2,
                offset, Paint.Align.CENTER);
    }

    public boolean contains(int x, int y) {
        // Only the horizontal range is tested, with both edges included; y is not read.
        if (x < bounds.x || x > bounds.x + bounds.getWidth()) {
            return false;
        }
        return true;
    }
}
