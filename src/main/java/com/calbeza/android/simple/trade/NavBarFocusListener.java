/*
 * Resets a navigation-bar view to its normal back background when it loses focus, the same
 * background NavBarTouchListener restores on release or cancel.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

class NavBarFocusListener implements View.OnFocusChangeListener {
    final TitleBar panel;

    NavBarFocusListener(TitleBar titleBar) {
        this.panel = titleBar;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            v.setBackgroundResource(AppUtil.getDrawableId(this.panel.getContext(), "tzt_navbarbackbg"));
        }
    }
}
