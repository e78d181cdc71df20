package com.calbeza.android.simple.tool;

import android.widget.TextView;

/**
 * View references for one quote row.
 */
class PhoneQuoteHolder {
	TextView text1, text2, text3, text4, text5;
}
