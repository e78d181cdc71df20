/*
 * On any click, asks the owning login view to show a prompt, with code 2050, asking whether to
 * clear the current account.
 */
package com.calbeza.android.simple.config.hualinuiphone;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final HualinTradeLoginView owner;

    ConfirmClickListener(HualinTradeLoginView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        owner.showMessage(2050, "提示信息", "是否清除当前账号", 0);
    }
}
