/*
 * Mirrors the checkbox state into owner.hidden and shows or hides the owner's dynamic-password
 * field to match.
 */
package com.calbeza.android.simple.config.hualinuiphone;

import android.view.View;
import android.widget.CompoundButton;

class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {

    final HualinTradeLoginView owner;

    VisibilityToggleListener(HualinTradeLoginView view) {
        owner = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.hidden = isChecked;
        if (isChecked) {
            // The field is cleared in both branches, so a typed value is dropped on every toggle.
            // INVISIBLE keeps the field's layout space.
            owner.dynamicPasswordInput.setText("");
            owner.dynamicPasswordInput.setVisibility(View.VISIBLE);
        } else {
            owner.dynamicPasswordInput.setText("");
            owner.dynamicPasswordInput.setVisibility(View.INVISIBLE);
        }
    }
}
