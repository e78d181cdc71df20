/*
 * Carries out UI work that is posted to a FormBase as messages, choosing the action by the
 * message's what code. It reads and clears the form's shared fields: pendingUrl, notice,
 * pendingRequest and pageModel. The handler is created without a looper argument, so it runs on
 * the looper of the thread that constructs it. Codes outside 0 to 11 are ignored.
 */
package com.calbeza.android.simple.base;

import android.os.Handler;
import android.os.Message;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.app.PageNavigator;
import com.calbeza.android.simple.app.AppUtil;

class FormHandler extends Handler {
    final FormBase form;
    FormHandler(FormBase form) {
        this.form = form;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            // Codes 0 to 3 all show any pending URL text once as a toast, then clear it so it is
            // not shown again, then redraw the form.
            case 0:
            case 1:
            case 2:
            case 3:
                if (!AppUtil.isNullOrEmpty(form.pendingUrl)) {
                    form.appState.showToast(form.pendingUrl);
                    form.pendingUrl = "";
                }
                form.invalidate();
                return;
            case 4:
                if (MainConfig.deviceInfo.maxRows == 1600)
                    form.appState.hideSoftInputs();
                PageNavigator navigator = form.appState.toViewGroup(form.parentView).navigator;
                form.appState.toViewGroup(form.parentView).navigator.getClass();
                navigator.goBack(-1);
                return;
            case 5:
                if (form.parentView != null && form.parentView instanceof MyScrollView) {
                    ((MyScrollView)form.parentView).onLayout(true, form.content.left,0,
                        form.content.right, form.scrollBounds.bottom);
                }
                return;
            case 6:
                form.appState.toViewGroup(form.parentView).showProgress();
                form.sendRepaint();
                return;
            case 7:
                form.appState.toViewGroup(form.parentView).hideProgress();
                form.sendRepaint();
                return;
            case 8:
                // A notice with mode 1932 gets the code-text dialog, because notice.code picks
                // that overload. Any other mode gets the button-count dialog. clearRequest runs
                // only when a notice was present.
                if (form.notice != null) {
                    switch (form.notice.mode) {
                        case 1932:
                            new PromptDialog(MainConfig.activity, form.self, form.notice.mode, form.notice.title, form.notice.message, form.notice.code);
                            break;
                        default:
                            new PromptDialog(MainConfig.activity, form.self, form.notice.mode, form.notice.title, form.notice.message, form.notice.count);
                            break;
                    }
                    form.clearRequest();
                }
                return;
            case 9:
                // Reopens the page with the result code consumed for the current load counter,
                // reusing the model data and the refresh flag.
                form.openPage(MainConfig.consumeResultCode(AppUtil.loadCounter), form.pageModel.data, form.refreshing);
                return;
            case 10:
                form.onRequestFailed(form.pendingRequest);
                return;
            case 11:
                form.notifyState(1600, false);
                return;
        }
    }
}
