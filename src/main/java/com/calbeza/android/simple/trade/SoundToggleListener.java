/*
 * Handles taps on the sound alert toggle built by DeliverySettingsView.onHide.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

/**
 * Flips the sound flag and its image. app.noticeWithSound changes only when settings are saved.
 */
class SoundToggleListener implements View.OnClickListener {
    final DeliverySettingsView owner;

    SoundToggleListener(DeliverySettingsView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The image is chosen from the flipped value, so it stays in step with the flag; no layout
        // change or redraw flag is touched here.
        this.owner.soundEnabled = !this.owner.soundEnabled;
        if (this.owner.soundEnabled) {
            this.owner.soundToggle.setImageResource(AppUtil.getDrawableId(this.owner.getContext(), "tzt_toggle_on"));
        } else {
            this.owner.soundToggle.setImageResource(AppUtil.getDrawableId(this.owner.getContext(), "tzt_toggle_off"));
        }
    }
}
