/*
 * On any touch, scrolls the owner to its business-amount field, with no relayout request.
 * Returning false lets the touch continue on to the field.
 */
package com.calbeza.android.simple.trade;

import android.view.MotionEvent;
import android.view.View;

class SecondaryTouchListener implements View.OnTouchListener {

    final FundOrderView owner;

    SecondaryTouchListener(FundOrderView view) {
        owner = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.scrollToInput(owner.mBusinessAmountEdit);
        return false;
    }
}
