package com.calbeza.android.simple.tool;

import android.widget.TextView;

/**
 * View reference for one setting row.
 */
class TechSettingHolder {
	TextView text;
}
