package com.calbeza.android.simple.ui;

import android.content.DialogInterface;

import com.calbeza.android.simple.tool.LogUtil;

import java.lang.reflect.Field;

/**
 * Previous button handler for the report dialog. It moves reportIndex back through the shared
 * reports with wrap-around, clears the showing field so the dialog stays up, and redraws its title
 * and message.
 */
class PrevItemListener implements android.content.DialogInterface.OnClickListener {
    final LiveReportView owner;

    PrevItemListener(LiveReportView report) {
        owner = report;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        owner.reportIndex--;
        // With 3 reports, index 1 becomes 0 and wraps to 3.
        if (owner.reportIndex < 1) {
            owner.reportIndex = LiveReportView.reports.size();
        }
        try {
            // Clear the showing flag so the button press does not close the dialog
            Field field = dialoginterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialoginterface, Boolean.valueOf(false));
        } catch (Exception exception) {
            LogUtil.logError("error", LogUtil.stackTraceToString(exception));
        }
        owner.refreshDialog();
    }
}
