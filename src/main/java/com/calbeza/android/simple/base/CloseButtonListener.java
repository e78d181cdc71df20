/*
 * Forwards a neutral-button click to PromptDialog.onButtonClick with the fixed choice 2. The
 * button index Android passes is ignored.
 */
package com.calbeza.android.simple.base;

import android.content.DialogInterface;

class CloseButtonListener implements DialogInterface.OnClickListener {
    final PromptDialog owner;

    CloseButtonListener(PromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.onButtonClick(paramDialogInterface, 2);
    }
}
