/*
 * Copies the checkbox state into LoginView.rememberPassword on every change, so the field always
 * holds what the box last reported.
 */
package com.calbeza.android.simple.trade;

import android.widget.CompoundButton;

// 记住密码
class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {
	final LoginView owner;

	RememberCheckListener(LoginView view) {
		owner = view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.rememberPassword = isChecked;
	}
}
