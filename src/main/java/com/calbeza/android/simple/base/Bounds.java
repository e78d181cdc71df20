package com.calbeza.android.simple.base;

import android.graphics.Rect;

/**
 * A mutable rectangle: left/top/right/bottom, an origin x/y and the size at construction.
 * width()/height()/getWidth()/getHeight() are computed from the edges.
 */
public class Bounds {
    public int left, top, right, bottom;
    public int x, y;
    public int width, height;

    public Bounds() {
    }

    public Bounds(int left, int top, int right, int bottom) {
        this(left, top, right, bottom, left, top);
    }

    /** Used for boxes whose right/bottom hold the size and x/y the origin. */
    public Bounds(int left, int top, int right, int bottom, int x, int y) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.x = x;
        this.y = y;
        width = right - left;
        height = bottom - top;
    }

    public Bounds(Bounds src) {
        this(src.left, src.top, src.right, src.bottom, src.x, src.y);
    }

    public Bounds(Rect r) {
        this(r.left, r.top, r.right, r.bottom);
    }

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    public boolean contains(int px, int py) {
        return px >= left && px < right && py >= top && py < bottom;
    }

    public static boolean isEmpty(Bounds b) {
        return b == null || b.right <= b.left || b.bottom <= b.top;
    }
}
