/*
 * Opens a prompt dialog with id 1 listing the owner's adjustOptions; onPageSizeChanged case 1 in
 * KLineSettingsView stores the chosen index in widthHint.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.PromptDialog;

class AdjustClickListener implements View.OnClickListener {

	final KLineSettingsView owner;

	AdjustClickListener(KLineSettingsView view) {
		owner = view;
	}

	// 复权点击事件 
	@Override
	public void onClick(View view) {
		// The dialog is built against owner.selfView and used only through its constructor;
		// requestRelayout then asks the settings view to lay out again.
		new PromptDialog(MainConfig.activity, owner.selfView, 1, "除复权设置", owner.adjustOptions);
		owner.requestRelayout();
	}
}
