/*
 * Handles a click on the confirm button by running the owner's saveSettings, which validates the
 * input before anything is stored.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class KLineSaveClickListener implements View.OnClickListener {

	final KLineSettingsView owner;

	KLineSaveClickListener(KLineSettingsView view) {
		owner = view;
	}

	// 保存K线设置
	@Override
	public void onClick(View view) {
		owner.saveSettings();
	}
}
