/*
 * Position 1 sets dynamicEnabled and shows only the dynamic row, and any other position shows only
 * the captcha row.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

// 验证方式：0 验证码，1 动态口令
class VerifyTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	final TradeLoginView owner;

	VerifyTypeSelectedListener(TradeLoginView view) {
		owner = view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// dynamicEnabled also feeds TradeLoginClickListener's choice of tradeAccountB.
		owner.dynamicEnabled = position == 1;
		owner.captchaRow.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
		owner.dynamicRow.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
		// Needed because rows switch between GONE and VISIBLE.
		owner.requestRelayout();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
