/*
 * Holds two TextView references and one ImageView reference, with no behavior.
 */
package com.calbeza.android.simple.tool;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView titleText;
    TextView timeText;
    ImageView downloadIcon;
}
