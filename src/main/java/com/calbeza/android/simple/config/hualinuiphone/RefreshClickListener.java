package com.calbeza.android.simple.config.hualinuiphone;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final HualinTradeLoginView owner;

    RefreshClickListener(HualinTradeLoginView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        // The arrow beside the account field opens the saved-account picker.
        owner.showAccountPicker();
    }
}
