package com.calbeza.android.simple.ui;

import android.content.DialogInterface;

import com.calbeza.android.simple.tool.LogUtil;

import java.lang.reflect.Field;

/**
 * Next button handler for the report dialog. It advances reportIndex through the shared reports
 * with wrap-around, clears the showing field so the dialog stays up, and redraws its title and
 * message.
 */
class NextItemListener implements android.content.DialogInterface.OnClickListener {
    final LiveReportView owner;

    NextItemListener(LiveReportView report) {
        owner = report;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        owner.reportIndex++;
        // With 3 reports, index 3 becomes 4 and wraps to 1.
        if (owner.reportIndex > LiveReportView.reports.size()) {
            owner.reportIndex = 1;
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
