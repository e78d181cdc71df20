/*
 * Clears all of the owner's pages and closes the dialog.
 */
package com.calbeza.android.simple.base;

import android.content.DialogInterface;

import com.calbeza.android.simple.tool.LogUtil;

import java.lang.reflect.Field;

class ResetButtonListener implements DialogInterface.OnClickListener {
    final PromptDialog owner;

    ResetButtonListener(PromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        try {
            // mShowing is set back to true so that cancel() really closes a dialog that Prev or
            // Next kept open. If the lookup fails, clearPages is skipped, but cancel still runs.
            Field field = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(paramDialogInterface, true);
            owner.clearPages();
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }

        paramDialogInterface.cancel();
    }
}
