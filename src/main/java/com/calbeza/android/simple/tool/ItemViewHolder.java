/*
 * Holds one row's arrow image plus its time, price and volume text views.
 */
package com.calbeza.android.simple.tool;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
	ImageView arrowImage;
	TextView timeText;
	TextView priceText;
	TextView volumeText;
}
