/*
 * Opens a prompt dialog with id 2 listing every settings row name; onPageSizeChanged case 2
 * switches rows only after the current row's input validates.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.PromptDialog;

class ItemClickListener implements View.OnClickListener {

	final KLineSettingsView owner;

	ItemClickListener(KLineSettingsView view) {
		owner = view;
	}

	// 设置项点击事件
	@Override
	public void onClick(View view) {
		new PromptDialog(MainConfig.activity, owner.selfView, 2, "选择设置项", owner.itemNames);
		owner.requestRelayout();
	}
}
