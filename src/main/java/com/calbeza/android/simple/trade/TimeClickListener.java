/*
 * Opens message 1931 titled for time input, prefilled with the current range such as "8:00-20:00";
 * onPageSelected handles the same code.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class TimeClickListener implements View.OnClickListener {
    final DeliverySettingsView owner;

    TimeClickListener(DeliverySettingsView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.showMessage(1931, "请输入接收推送时间", this.owner.getTimeRange(), 3);
    }
}
