/*
 * Click handler for the page's 返回 button; it calls goBack on the settings page it was built with.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class DeliveryCancelClickListener implements View.OnClickListener {
    final DeliverySettingsView owner;

    DeliveryCancelClickListener(DeliverySettingsView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.goBack();
    }
}
