/*
 * Click handler that reports state 2051 to the owning TradeLoginView, passing false to
 * notifyState.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

// 添加账号：打开页面 2051
class AddAccountClickListener implements View.OnClickListener {
	final TradeLoginView owner;

	AddAccountClickListener(TradeLoginView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		owner.notifyState(2051, false);
	}
}
