/*
 * Records a spinner selection into the owning login view and then requests a relayout. It tells
 * the two spinners apart by comparing hash codes with the owner's spinner fields.
 */
package com.calbeza.android.simple.config.hualinuiphone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calbeza.android.simple.app.MainConfig;

class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

    final HualinTradeLoginView owner;

    SpinnerSelectListener(HualinTradeLoginView view) {
        owner = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected item's text is set to opaque light gray only when
        // MainConfig.deviceInfo.maxRows equals 1501.
        if (view instanceof TextView && MainConfig.deviceInfo.maxRows == 1501) {
            ((TextView) view).setTextColor(0xFFF0F0F0);
        }
        if (parent.hashCode() == owner.accountTypeSpinner2.hashCode()) {
            owner.selectedIndex2 = position;
        } else if (parent.hashCode() == owner.dropdownSpinner.hashCode()) {
            // The dropdown stores position minus one, so its first entry becomes -1 and its second
            // becomes 0.
            owner.spinnerPosition = position - 1;
        }
        owner.requestRelayout();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
