/*
 * Moves a paged dialog to the next page, wrapping from the last page back to page 1, and redraws
 * it.
 */
package com.calbeza.android.simple.base;

import android.content.DialogInterface;

import com.calbeza.android.simple.tool.LogUtil;

import java.lang.reflect.Field;

class NextButtonListener implements DialogInterface.OnClickListener {
    final PromptDialog owner;

    NextButtonListener(PromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.pageIndex += 1;
        // For example, with 3 pages, page 3 becomes 4, which is reset to 1.
        if (owner.pageIndex > owner.contents.size()) {
            owner.pageIndex = 1;
        }
        try {
            // With mShowing false on the dialog's superclass, the dismissal that follows a button
            // click finds the dialog not showing, so it stays open.
            Field field = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(paramDialogInterface, false);
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        owner.showPage();
    }
}
