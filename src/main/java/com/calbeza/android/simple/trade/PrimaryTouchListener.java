/*
 * On any touch, scrolls the owner to its fund-code field and requests a relayout. Returning false
 * leaves the event unconsumed, so the field still receives it.
 */
package com.calbeza.android.simple.trade;

import android.view.MotionEvent;
import android.view.View;

class PrimaryTouchListener implements View.OnTouchListener {

    final FundOrderView owner;

    PrimaryTouchListener(FundOrderView view) {
        owner = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.scrollToInput(owner.mFundCodeEdit);
        owner.requestRelayout();
        return false;
    }
}
