/*
 * Forwards a positive-button click to PromptDialog.onButtonClick as choice 0, the only choice that
 * runs the mode-specific action.
 */
package com.calbeza.android.simple.base;

import android.content.DialogInterface;

class PositiveButtonListener implements DialogInterface.OnClickListener {
    final PromptDialog owner;

    PositiveButtonListener(PromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.onButtonClick(paramDialogInterface, 0);
    }
}
