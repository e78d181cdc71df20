/*
 * Close button handler for the report dialog. It sets the dialog's private showing field back to
 * true by reflection and then cancels, undoing the false that the previous and next handlers leave
 * there.
 */
package com.calbeza.android.simple.ui;

import android.content.DialogInterface;

import com.calbeza.android.simple.tool.LogUtil;

import java.lang.reflect.Field;

class CloseDialogListener implements android.content.DialogInterface.OnClickListener {
    final LiveReportView owner;

    CloseDialogListener(LiveReportView report) {
        owner = report;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        try {
            // Restore the showing flag so cancel() really dismisses the dialog
            Field field = dialoginterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialoginterface, Boolean.valueOf(true));
        } catch (Exception exception) {
            // A failed field lookup is only logged, and the cancel still runs.
            LogUtil.logError("error", LogUtil.stackTraceToString(exception));
        }
        dialoginterface.cancel();
    }
}
