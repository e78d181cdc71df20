/*
 * Handles a click by calling goBack on the ContentLayout it was built with; KLineSettingsView puts
 * it on the right bottom button in debug mode.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.base.ContentLayout;

class BackClickListener implements View.OnClickListener {

	final ContentLayout owner;

	BackClickListener(ContentLayout view) {
		owner = view;
	}

	// 返回上级界面
	@Override
	public void onClick(View view) {
		owner.goBack();				
	}
}
