/*
 * Copies the check state to hidden, empties the code field, and shows or removes the
 * dynamic-password row.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.CompoundButton;

// 是否使用动态口令：hidden 决定登录包中的 Direction/DtPassword
class DynamicCheckListener implements CompoundButton.OnCheckedChangeListener {
	final TradeLoginView owner;

	DynamicCheckListener(TradeLoginView view) {
		owner = view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.hidden = isChecked;
		owner.dynamicCodeField.setText("");
		owner.dynamicPwdRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		// GONE takes the row out of layout, so the view must relayout.
		owner.requestRelayout();
	}
}
