package com.calbeza.android.simple.config.hualinuiphone;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {

    final HualinTradeLoginView owner;

    ButtonClickListener(HualinTradeLoginView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity. A view matching none of the four, or a null view, does
        // nothing. The reset-password link raises status 2061.
        if (v != null) {
            if (v == owner.resetButton) {
                owner.reset();
            } else if (v == owner.loginButton) {
                owner.login2();
            } else if (v == owner.deleteButton) {
                owner.deleteAccount(true);
            } else if (v == owner.resetPasswordLink) {
                owner.onStatusChanged(2061, true);
            }
        }
    }
}
