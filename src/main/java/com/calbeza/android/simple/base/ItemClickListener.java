/*
 * Passes the index of the list item tapped in the dialog to PromptDialog.onItemSelected, with no
 * mapping of its own.
 */
package com.calbeza.android.simple.base;

import android.content.DialogInterface;

class ItemClickListener implements DialogInterface.OnClickListener {
    final PromptDialog owner;
    ItemClickListener(PromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.onItemSelected(paramInt);
    }
}
