/*
 * Click handler for the 确定 button; it runs saveSettings on its page, the same path as action 1104.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final DeliverySettingsView owner;

    SaveClickListener(DeliverySettingsView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.saveSettings();
    }
}
