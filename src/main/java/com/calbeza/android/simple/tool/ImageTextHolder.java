package com.calbeza.android.simple.tool;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View references for one icon-and-text row.
 */
class ImageTextHolder {
	ImageView icon;
	TextView text;
}
