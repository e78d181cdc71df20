package com.calbeza.android.simple.tool;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View references for one green-software row.
 */
public class GreenSoftwareHolder {
	public ImageView icon;
	public TextView nameText, introText;

	GreenSoftwareHolder(QuoteListAdapter adapter) {
	}
}
