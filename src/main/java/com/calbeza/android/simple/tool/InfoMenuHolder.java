package com.calbeza.android.simple.tool;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View references for one info-menu row.
 */
class InfoMenuHolder {
	ImageView icon, selectIcon;
	TextView nameText, introText;

	InfoMenuHolder(QuoteListAdapter adapter) {
	}
}
