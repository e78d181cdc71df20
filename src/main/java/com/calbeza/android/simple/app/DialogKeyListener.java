/*
 * On any key event it dismisses the config's shared popup window, if one is open, and clears the
 * reference; returning false leaves the key unconsumed for other handlers.
 */
package com.calbeza.android.simple.app;

import android.view.KeyEvent;
import android.view.View;

class DialogKeyListener implements View.OnKeyListener {
    
    final MainConfig appContext;

    DialogKeyListener(MainConfig instance) {
        appContext = instance;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (appContext.popupWindow != null) {
            appContext.popupWindow.dismiss();
            appContext.popupWindow = null;
        }
        return false;
    }

}
