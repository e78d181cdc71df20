/*
 * Records the spinner position the user picks as the owning form's stateOptionIndex. Clearing the
 * selection leaves the last stored index unchanged.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class SelectIndexListener implements AdapterView.OnItemSelectedListener {
    final XjlcTradeForm owner;

    SelectIndexListener(XjlcTradeForm owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.owner.stateOptionIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
