/*
 * Moves a paged dialog to the previous page, wrapping from page 1 to the last page, and redraws
 * it.
 */
package com.calbeza.android.simple.base;

import android.content.DialogInterface;

import com.calbeza.android.simple.tool.LogUtil;

import java.lang.reflect.Field;

class PrevButtonListener implements DialogInterface.OnClickListener {
    final PromptDialog owner;

    PrevButtonListener(PromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.owner.pageIndex -= 1;
        // For example, with 3 pages, page 1 becomes 0, which is set to 3.
        if (this.owner.pageIndex < 1) {
            this.owner.pageIndex = owner.contents.size();
        }
        try {
            // Clearing mShowing on the dialog's superclass makes the dismissal after the click do
            // nothing, so the dialog stays open. A failed lookup is only logged, and the page
            // still changes.
            Field field = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(paramDialogInterface, false);
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        this.owner.showPage();
    }
}
