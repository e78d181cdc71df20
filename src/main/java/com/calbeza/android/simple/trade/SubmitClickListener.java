/*
 * Calls goBack2 on the title bar when clicked, unless the app shows a loading indicator on the
 * bar's host view.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final TitleBar panel;

    SubmitClickListener(TitleBar titleBar) {
        this.panel = titleBar;
    }

    public void onClick(View view) {
        if (!this.panel.app.isLoadingVisible(this.panel.hostView)) {
            this.panel.goBack2();
        }
    }
}
