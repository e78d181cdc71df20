/*
 * When a spinner item is picked, stores its position as the owner's widthHint. It then refills a
 * filtered spinner for this listener's fixed label and start/end range, using the distinct value
 * at that position.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class SpinnerLabelListener implements AdapterView.OnItemSelectedListener {
    final XjlcTradeForm owner;
    private final Spinner spinner;
    private final String label;
    private final int start;
    private final int end;

    SpinnerLabelListener(XjlcTradeForm owner, Spinner spinner, String label, int start, int end) {
        this.owner = owner;
        this.spinner = spinner;
        this.label = label;
        this.start = start;
        this.end = end;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.spinner.getSelectedItem().toString();
        this.owner.widthHint = position;
        // The position must be a valid index into distinctValues.
        this.owner.fillFilteredSpinner(this.label, this.start, this.end, this.owner.distinctValues[this.owner.widthHint]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
