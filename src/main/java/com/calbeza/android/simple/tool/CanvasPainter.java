/*
 * Wraps one configured TextPaint and a target Canvas so callers can draw text, rectangles, arcs,
 * lines and bitmaps with shared paint state. setCanvas must run before the drawing methods, which
 * use the canvas field directly. The stroke helpers save the old stroke width with swapStrokeWidth
 * and put it back after drawing. The static measuring helpers build a fresh paint on each call.
 */
package com.calbeza.android.simple.tool;

import android.graphics.Canvas;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

import com.calbeza.android.simple.base.Bounds;

public class CanvasPainter {
	public TextPaint paint;
	Canvas canvas;
	FontProvider fontProvider = new FontProvider();

	public CanvasPainter() {
		paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setTypeface(fontProvider.typeface);
		paint.setStrokeCap(Cap.ROUND);
		paint.setStrokeJoin(Join.ROUND);
		paint.setTextAlign(Align.LEFT);
		paint.setStrokeWidth(1);
	}

	public static int measureWidth(String text, int baseSize) {
		return textBounds(text, baseSize).width();
	}

	public static int measureHeight(String text, int baseSize) {
		return textBounds(text, baseSize).height();
	}

	public static int defaultCharHeight() {
		// Height of one fixed full-height character at the shared default text size.
		return measureHeight("国", (int) TextPaint.defaultTextSize);
	}

	public static int charHeight(int baseSize) {
		return measureHeight("国", baseSize);
	}

	/**
	 * Builds a throwaway paint set up like the instance paint and sized to baseSize. It returns
	 * the pixel extent of text relative to its drawing origin, which is what measureWidth,
	 * measureHeight and the char-height helpers read. Setting the size also updates the static
	 * TextPaint.defaultTextSize shared by all instances.
	 */
	public static Rect textBounds(String text, int baseSize) {
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(new FontProvider().typeface);
		textPaint.setStrokeCap(Cap.ROUND);
		textPaint.setStrokeJoin(Join.ROUND);
		textPaint.setTextAlign(Align.LEFT);
		textPaint.setStrokeWidth(1);
		textPaint.setBaseTextSize(baseSize);
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		return bounds;
	}

	public float swapStrokeWidth(float w) {
		float old = paint.getStrokeWidth();
		paint.setStrokeWidth(w);
		return old;
	}

	public int textWidth(String text) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Bounds drawText(String text,float x, float y) {
		return drawTextWithBounds(text,x,y,0,0,0);
	}
	/**
	 * Treats y as the top of the line: adding the ascent from getBaseline makes the glyphs hang
	 * below y. The returned bounds come from getTextBounds and stay relative to the baseline
	 * origin, not shifted to x and y.
	 */
	public Bounds drawTextWithBounds(String text,float x, float y, int random_width, int random_x, int random_y) {
		Rect bounds = new Rect();
		float baseline = getBaseline();
		paint.getTextBounds(text, 0, text.length(), bounds);
		paint.setTextAlign(Align.LEFT);
		canvas.drawText(text, x, baseline + y, paint);
		return new Bounds(bounds);
	}
	public Bounds drawTextAt(String text,int x, int y) {
		return drawTextAtWithBounds(text, x, y, 0, 0, 0);
	}
	public Bounds drawTextAtWithBounds(String text, int x, int y, int random_width, int random_x, int random_y) {
		return drawTextWithBounds(text, x, y, random_width, random_x, random_y);
	}
	public void setPaintColor(int color) {
		paint.setColor(color);
	};

	public void clipRect(int x, int y, int w, int h) {
		if (canvas != null) {
			canvas.save();
			canvas.clipRect(x, y, x + w, y + h);
			canvas.restore();
		}
	}

	/**
	 * A color of -1 keeps the current paint color, so opaque white (0xFFFFFFFF, equal to -1)
	 * cannot be chosen through this parameter.
	 */
	public void fillRect(int left, int top, int right, int bottom, int color) {
		if (color != -1)
			setPaintColor(color);
		paint.setStyle(Style.FILL);
		canvas.drawRect(left + 0.5f, top + 0.5f, right - 0.5f, bottom - 0.5f,
				paint);
	};

	public void setCanvas(Canvas canvas) {
		// A null or unchanged canvas is ignored, so the previous canvas stays in use.
		if ((canvas != null) && (canvas != this.canvas)) {
			this.canvas = canvas;
		}
	};

	/**
	 * Stroke width 0 draws a one-pixel hairline; corners use a radius of 3 in both axes, and style
	 * and width are restored afterwards.
	 */
	public void strokeRoundedRect(Bounds bounds) {
		Style style = paint.getStyle();
		paint.setStyle(Style.STROKE);
		float width = swapStrokeWidth(0);
		canvas.drawRoundRect(
				new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom),
				3, 3, paint);
		swapStrokeWidth(width);
		paint.setStyle(style);
	}

	public void fillBounds(Bounds bounds, int color) {
		drawShadowRect(bounds.left, bounds.top, bounds.right, bounds.bottom, color);
	}

	public void drawArc(Bounds bounds, int start, int length, boolean useCenter) {
		canvas.drawArc(new RectF(bounds.left, bounds.top, bounds.right,
				bounds.bottom), start, length, useCenter, paint);
	}

	public void drawBitmap(BitmapWrapper bitmap, int left, int top, int imgSize) {
		try {
			if (bitmap != null && bitmap.bitmap != null) {
				canvas.drawBitmap(bitmap.bitmap, left, top, paint);
			}
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
	}

	public void drawBitmapAligned(BitmapWrapper bitmap,int x, int y, Align align) {
		try {
			if (bitmap != null && bitmap.bitmap != null) {
				paint.setTextAlign(align);
				canvas.drawBitmap(bitmap.bitmap, x, y, paint);
			}
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
	}

	public void drawTextAligned(String text,int left, int top, Align align) {
		try {
			if (text != null && paint != null) {
				paint.setTextAlign(align);
				canvas.drawText(text, left, top, paint);
			}
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
	}

	public void setAntiAliasing(boolean state) {
		this.paint.setAntiAlias(state);
	}

	/**
	 * Ascent is negative in font metrics, so its absolute value is the distance from the top of
	 * the text down to the baseline.
	 */
	public float getBaseline() {
		float baseline = Math.abs(paint.getFontMetrics().ascent);
		return baseline;
	}

	/**
	 * The returned old size comes from TextPaint.getTextSize, which reads the shared static
	 * default rather than this paint's own size.
	 */
	public int swapTextSize(int size) {
		int old = (int) paint.getTextSize();
		paint.setBaseTextSize(size);
		return old;
	}

	public void fillRectSized(int x, int y, int width, int height) {
		fillRect(x, y, x + width, y + height, -1);
	}

	public void strokeRectWithColor(int left, int top, int right, int bottom,
			int color) {
		if (color != -1)
			setPaintColor(color);
		Style style = paint.getStyle();
		paint.setStyle(Style.STROKE);
		float width = swapStrokeWidth(1f);
		// The half-pixel inset puts the 1-pixel stroke on pixel centers, e.g. 0..10 becomes
		// 0.5..9.5.
		canvas.drawRect(left + 0.5f, top + 0.5f, right - 0.5f, bottom - 0.5f,
				paint);
		swapStrokeWidth(width);
		paint.setStyle(style);
	}

	public void drawLine(int startX, int startY, int stopX, int stopY) {
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

	public void drawShadowRect(int left, int top, int right, int bottom,
			int shwidth) {
		paint.setAlpha(shwidth);
		paint.setStyle(Style.FILL_AND_STROKE);
		float width = swapStrokeWidth(6);
		// Insets by half the 6-pixel stroke so the stroked edge reaches the given bounds: 0..20
		// becomes 3..17 and the stroke spreads back to 0..20. Sides shorter than 6 are inset by
		// half their length instead, e.g. height 4 gives 2.
		int maxDy = (bottom - top >= 6) ? 3 : (bottom - top) / 2;
		int maxDx = (right - left >= 6) ? 3 : (right - left) / 2;
		canvas.drawRect(left + maxDx, top + maxDy, right - maxDx, bottom
				- maxDy, paint);
		swapStrokeWidth(width);
		// Style is left as FILL and alpha as fully opaque, whatever they were before the call.
		paint.setStyle(Style.FILL);
		paint.setAlpha(255);
	}

	public float measureTextAtSize(String text,int baseSize) {
		float oldsize = paint.getTextSize();
		paint.setBaseTextSize(baseSize);
		float width = paint.measureText(text);
		paint.setTextSize(oldsize);
		return width;
	}

	public void strokeRectSized(int x, int y, int width, int height) {
		// Width and height count pixels inclusively: x=10 and width=5 give right edge 14, drawn at
		// 10.5..13.5.
		strokeRectWithColor(x, y, x + width - 1, y + height - 1, -1);
	}

}
