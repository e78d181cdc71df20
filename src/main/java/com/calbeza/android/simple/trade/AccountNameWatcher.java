/*
 * Keeps two numeric-only fields of a TransferPage in check as the user types: an empty or numeric
 * value is saved on the page, anything else is replaced by the last saved value, and the page then
 * lays itself out again.
 */
package com.calbeza.android.simple.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.tztEditText;

class AccountNameWatcher implements TextWatcher {
	final TransferPage page;
	private final tztEditText focusedInput;

	AccountNameWatcher(TransferPage pageref, tztEditText edittext) {
		page = pageref;
		focusedInput = edittext;
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		String s = focusedInput.getText().toString();
		// 只接受数字输入，否则恢复上一次的内容
		if (focusedInput == page.bankPasswordInput) {
			if (AppUtil.isNullOrEmpty(s) || AppUtil.isNumeric(s)) {
				page.pendingAmount = s;
			} else {
				// Restoring the text fires this watcher again with the saved value, which passes
				// the check because only empty or numeric text is ever saved.
				page.bankPasswordInput.setText(page.pendingAmount);
			}
		} else if (focusedInput == page.fundPasswordInput) {
			if (AppUtil.isNullOrEmpty(s) || AppUtil.isNumeric(s)) {
				page.pendingTarget = s;
			} else {
				page.fundPasswordInput.setText(page.pendingTarget);
			}
		}
		page.requestRelayout();
	}
}
