package com.calbeza.android.simple.tool;

import android.graphics.Typeface;

/** The typeface CanvasPainter draws with. */
class FontProvider {
	Typeface typeface = Typeface.DEFAULT;
}
