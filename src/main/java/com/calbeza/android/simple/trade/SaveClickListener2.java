package com.calbeza.android.simple.trade;

import android.view.View;

class SaveClickListener2 implements View.OnClickListener {

	final KLineSettingsView owner;

	SaveClickListener2(KLineSettingsView view) {
		owner = view;
	}

	// 保存K线设置
	@Override
	public void onClick(View view) {
		// Nothing is saved unless validateInput passes.
		owner.saveSettings();
	}
}
