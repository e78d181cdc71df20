/*
 * Treats closing a dialog as a positive choice by calling onButtonClick with a null dialog and
 * choice 0.
 */
package com.calbeza.android.simple.base;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final PromptDialog owner;

    DismissListener(PromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface paramDialogInterface) {
        owner.onButtonClick(null, 0);
    }
}
