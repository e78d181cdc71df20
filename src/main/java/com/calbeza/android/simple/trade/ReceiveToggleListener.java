/*
 * Flips the page's receive flag, swaps the toggle image and shows or hides the detail rows to
 * match; app.usePush changes only on save. It also clears the page's drawn flag, which the other
 * toggle listeners leave alone.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

class ReceiveToggleListener implements View.OnClickListener {
    final DeliverySettingsView owner;

    ReceiveToggleListener(DeliverySettingsView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.receiveEnabled = !this.owner.receiveEnabled;
        this.owner.drawn = false;
        if (this.owner.receiveEnabled) {
            this.owner.receiveToggle.setImageResource(AppUtil.getDrawableId(this.owner.getContext(), "tzt_toggle_on"));
            this.owner.detailLayout.setVisibility(View.VISIBLE);
        } else {
            this.owner.receiveToggle.setImageResource(AppUtil.getDrawableId(this.owner.getContext(), "tzt_toggle_off"));
            this.owner.detailLayout.setVisibility(View.GONE);
        }
    }
}
