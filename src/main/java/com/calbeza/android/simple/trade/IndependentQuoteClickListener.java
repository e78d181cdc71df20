/*
 * Click handler that passes AppUtil.loadCounter and false to the owning TradeLoginView's
 * notifyState, and reads no input of its own.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

// 独立行情：不登录，打开 loadCounter 中的页面（未登录时为 1000）
class IndependentQuoteClickListener implements View.OnClickListener {
	final TradeLoginView owner;

	IndependentQuoteClickListener(TradeLoginView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		owner.notifyState(AppUtil.loadCounter, false);
	}
}
