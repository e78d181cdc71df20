/*
 * On every edit, copies the field's whole text into the owning view's accountKey and calls
 * onVisible(false) to query again.
 */
package com.calbeza.android.simple.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbeza.android.simple.base.tztEditText;

// 输入的查询键存入 accountKey 并重新查询 (命令 32)
class AddressTextWatcher implements TextWatcher {
	final StockQueryView owner;
	private final tztEditText field;

	AddressTextWatcher(StockQueryView view, tztEditText field) {
		owner = view;
		this.field = field;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		owner.accountKey = field.getText().toString();
		// This runs on each keystroke, so every character typed starts a new lookup with the
		// updated key.
		owner.onVisible(false);
	}
}
