/*
 * On any touch it dismisses the config's shared popup window, if one is open, and clears the
 * reference; returning false leaves the touch unconsumed for other handlers.
 */
package com.calbeza.android.simple.app;

import android.view.MotionEvent;
import android.view.View;

class DialogTouchListener implements View.OnTouchListener {
    
    final MainConfig appContext;
    
    DialogTouchListener(MainConfig instance) {
        appContext = instance;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (appContext.popupWindow != null) {
            appContext.popupWindow.dismiss();
            appContext.popupWindow = null;
        }
        return false;
    }

}
