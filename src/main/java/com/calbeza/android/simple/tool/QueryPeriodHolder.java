package com.calbeza.android.simple.tool;

import android.widget.TextView;

/**
 * View references for one query-period row.
 */
class QueryPeriodHolder {
	TextView text1, text2, text3;
}
