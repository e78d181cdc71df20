/*
 * Keeps the login page's passwordEdit and commPwdField to empty or alphanumeric text. An accepted
 * value is stored in bankCode or extraInfo. A rejected edit puts back the last stored value for
 * that field. Other inputs only trigger the relayout request made on every change.
 */
package com.calbeza.android.simple.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.tztEditText;

class LoginTextWatcher implements TextWatcher {
	private final tztEditText input;
	private final TradeLoginView page;

	LoginTextWatcher(TradeLoginView page, tztEditText input) {
		this.page = page;
		this.input = input;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String val = input.getText().toString();
		if (input == page.passwordEdit) {
			if (AppUtil.isNullOrEmpty(val) || AppUtil.isAlphanumeric(val))
				page.bankCode = val;
			else
				page.passwordEdit.setText(page.bankCode);
		} else if (input == page.commPwdField) {
			if (AppUtil.isNullOrEmpty(val) || AppUtil.isAlphanumeric(val))
				page.extraInfo = val;
			else
				page.commPwdField.setText(page.extraInfo);
		}
		page.requestRelayout();
	}
}
