/*
 * Groups the icon, title, subtitle and value views of one displayed item.
 */
package com.calbeza.android.simple.trade;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
    ImageView icon;
    TextView title;
    TextView subtitle;
    TextView value;

    ItemViewHolder() {
    }
}
