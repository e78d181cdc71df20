/*
 * Holds the two text views of one list row.
 */
package com.calbeza.android.simple.tool;

import android.widget.TextView;

class TextViewHolder {
	TextView text1;
	TextView text2;
}
