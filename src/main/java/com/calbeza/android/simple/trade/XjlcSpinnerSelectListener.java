/*
 * Stores each selected position in the form's widthHint and refills the form through
 * fillFormFields, without comparing it to the previous position.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class XjlcSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final XjlcTradeForm owner;
    private final Spinner spinner;

    XjlcSpinnerSelectListener(XjlcTradeForm owner, Spinner spinner) {
        this.owner = owner;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.spinner.getSelectedItem().toString();
        // widthHint is set first, so fillFormFields runs after the form already holds the new
        // position.
        this.owner.widthHint = position;
        this.owner.fillFormFields();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
