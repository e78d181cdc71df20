/*
 * Handles taps on the Wi-Fi-only toggle inside the page's detail rows.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

/**
 * Changes only the page's copy; app.pushOnlyWifi is written in saveSettings.
 */
class WifiToggleListener implements View.OnClickListener {
    final DeliverySettingsView owner;

    WifiToggleListener(DeliverySettingsView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The image is chosen from the flipped value, so it matches the flag the next saveSettings
        // will copy.
        this.owner.wifiOnly = !this.owner.wifiOnly;
        if (this.owner.wifiOnly) {
            this.owner.wifiToggle.setImageResource(AppUtil.getDrawableId(this.owner.getContext(), "tzt_toggle_on"));
        } else {
            this.owner.wifiToggle.setImageResource(AppUtil.getDrawableId(this.owner.getContext(), "tzt_toggle_off"));
        }
    }
}
