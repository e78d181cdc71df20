/*
 * Makes a tap on the dialog's message text act as the positive choice 0, passing no dialog.
 */
package com.calbeza.android.simple.base;

import android.view.View;

class MessageClickListener implements View.OnClickListener {
    final PromptDialog owner;

    MessageClickListener(PromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View paramView) {
        owner.onButtonClick(null, 0);
    }
}
