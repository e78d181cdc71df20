package com.calbeza.android.simple.tool;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View references for one self-stock row.
 */
class USERSTOCK_Holder {
	ImageView deleteIcon, moveIcon;
	TextView codeText, nameText;
}
