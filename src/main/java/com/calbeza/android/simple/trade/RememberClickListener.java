/*
 * Flips TradeLoginView.rememberFlag on each click and swaps the toggle image to the on or off
 * drawable that matches the new value.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

// 记住账号开关
class RememberClickListener implements View.OnClickListener {
	final TradeLoginView owner;

	RememberClickListener(TradeLoginView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		owner.rememberFlag = !owner.rememberFlag;
		owner.toggleImage.setImageResource(AppUtil.getDrawableId(owner.getContext(), owner.rememberFlag ? "tzt_toggle_on" : "tzt_toggle_off"));
	}
}
