/*
 * Handles a click on the non-debug right button by showing confirmation id 6, which resets only
 * when it returns arg 23.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class RestoreDefaultListener implements View.OnClickListener {

	final KLineSettingsView owner;

	RestoreDefaultListener(KLineSettingsView view) {
		owner = view;
	}

	// 弹出提示重置K线设置
	@Override
	public void onClick(View view) {
		owner.showMessage(6, "还原设置", "是否要还原K线设置初始化?", 0);			
	}
}
