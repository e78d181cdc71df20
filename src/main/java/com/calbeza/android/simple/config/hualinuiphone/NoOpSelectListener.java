/*
 * Item-selection listener bound to a login view. Both of its callbacks are empty, so selections
 * change nothing in the owner, and the stored owner is never read.
 */
package com.calbeza.android.simple.config.hualinuiphone;

import android.view.View;
import android.widget.AdapterView;

class NoOpSelectListener implements AdapterView.OnItemSelectedListener {

    final HualinTradeLoginView owner;

    NoOpSelectListener(HualinTradeLoginView view) {
        owner = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
