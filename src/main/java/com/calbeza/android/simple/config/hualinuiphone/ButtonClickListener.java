package com.calbeza.android.simple.config.hualinuiphone;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {

    final HualinTradeLoginView owner;

    ButtonClickListener(HualinTradeLoginView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity. A view matching none of the three, or a null view, does
        // nothing. The reset-password link raises status 2061.
        if (v != null) {
            if (v == owner.loginButton) {
                owner.login2();
            } else if (v == owner.deleteButton) {
                HualinTradeLoginView.access$100(owner, true);
            } else if (v == owner.resetPasswordLink) {
                owner.notifyState(2061, true);
            }
        }
    }
}
