/*
 * Gives press feedback on a navigation-bar view by swapping its background. The pressed image is
 * shown on touch down and move, and the normal image on up or cancel.
 */
package com.calbeza.android.simple.trade;

import android.view.MotionEvent;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

class NavBarTouchListener implements View.OnTouchListener {
    final TitleBar panel;

    NavBarTouchListener(TitleBar titleBar) {
        this.panel = titleBar;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundResource(AppUtil.getDrawableId(this.panel.getContext(), "tzt_navbarbackdownbg"));
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundResource(AppUtil.getDrawableId(this.panel.getContext(), "tzt_navbarbackbg"));
                return false;
            case MotionEvent.ACTION_MOVE:
                v.setBackgroundResource(AppUtil.getDrawableId(this.panel.getContext(), "tzt_navbarbackdownbg"));
                return false;
            default:
                // Every branch returns false, so the touch is not consumed and click handling
                // still runs.
                return false;
        }
    }
}
