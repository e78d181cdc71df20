/*
 * Handles taps on the vibration alert toggle built by DeliverySettingsView.onHide.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

/**
 * Flips the vibrate flag and its image. app.noticeWithShake changes only when settings are saved.
 */
class VibrateToggleListener implements View.OnClickListener {
    final DeliverySettingsView owner;

    VibrateToggleListener(DeliverySettingsView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The image is chosen from the flipped value, so it stays in step with the flag; no layout
        // change or redraw flag is touched here.
        this.owner.vibrateEnabled = !this.owner.vibrateEnabled;
        if (this.owner.vibrateEnabled) {
            this.owner.vibrateToggle.setImageResource(AppUtil.getDrawableId(this.owner.getContext(), "tzt_toggle_on"));
        } else {
            this.owner.vibrateToggle.setImageResource(AppUtil.getDrawableId(this.owner.getContext(), "tzt_toggle_off"));
        }
    }
}
