/*
 * On click, opens a dialog listing account names for the owning fund order view. It does nothing
 * while the view is loading or when its account array is null.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.PromptDialog;

class AccountClickListener implements View.OnClickListener {

    final FundOrderView owner;

    AccountClickListener(FundOrderView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        if (owner.loading) return;
        if (owner.mAccountArray == null) return;
        // Only column 0 of each row is shown. For example, rows {{"A","x"},{"B","y"}} give the
        // names {"A","B"}.
        String[] names = new String[owner.mAccountArray.length];
        for (int i = 0; i < owner.mAccountArray.length; i++) {
            names[i] = owner.mAccountArray[i][0];
        }
        new PromptDialog(MainConfig.activity, owner.selfView, 1936, "选择账号", names);
        // clearDialog runs right after the dialog, built with code 1936 and the owner's selfView,
        // is constructed.
        owner.clearDialog();
    }
}
