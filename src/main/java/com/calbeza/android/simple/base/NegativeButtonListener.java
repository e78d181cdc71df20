/*
 * Forwards a negative-button click to PromptDialog.onButtonClick as choice 1, which is handled
 * like any other non-positive choice.
 */
package com.calbeza.android.simple.base;

import android.content.DialogInterface;

class NegativeButtonListener implements DialogInterface.OnClickListener {
    final PromptDialog owner;

    NegativeButtonListener(PromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.onButtonClick(paramDialogInterface, 1);
    }
}
