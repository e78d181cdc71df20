package com.calbeza.android.simple.trade;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final KLineSettingsView owner;

	BackClickListener(KLineSettingsView view) {
		owner = view;
	}

	// 返回上级界面
	@Override
	public void onClick(View view) {
		// This listener is used only on the bottom button in demo mode.
		owner.goBack();				
	}
}
