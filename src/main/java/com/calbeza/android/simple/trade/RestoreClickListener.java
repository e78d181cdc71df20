/*
 * Handles a click on the debug-mode restore button by showing confirmation id 6, which resets only
 * when it returns arg 23.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class RestoreClickListener implements View.OnClickListener {

	final KLineSettingsView owner;

	RestoreClickListener(KLineSettingsView view) {
		owner = view;
	}

	// 确认重置K线设置
	@Override
	public void onClick(View view) {
		owner.showMessage(6, "还原设置", "是否要还原K线设置初始化?", 0);
	}
}
