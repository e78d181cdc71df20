/*
 * Reacts to a popup closing, but only when the shared config's popup type is 2001: with no login
 * it calls hideKeyboardAndExit for the group, otherwise it clears the shared popup window's
 * dismiss listener.
 */
package com.calbeza.android.simple.app;

import android.widget.PopupWindow;

class DialogDismissListener implements PopupWindow.OnDismissListener {

    final MainConfig appContext;
    private final ViewGroupBase group;

    DialogDismissListener(MainConfig instance, ViewGroupBase group) {
        appContext = instance;
        this.group = group;
    }

    @Override
    public void onDismiss() {
        if (appContext.popupType == 2001) {
            if (!MainConfig.isLoggedIn) appContext.hideKeyboardAndExit(group);
            else appContext.popupWindow.setOnDismissListener(null);
        }
    }
}
