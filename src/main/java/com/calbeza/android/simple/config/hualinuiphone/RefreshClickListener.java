package com.calbeza.android.simple.config.hualinuiphone;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final HualinTradeLoginView owner;

    RefreshClickListener(HualinTradeLoginView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        // Every click delegates here; the clicked view is not used.
        owner.refreshToggleState();
    }
}
