package com.calbeza.android.simple.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Phone field of prompt 1929: input is cut to 11 digits, the length onPhoneNumber accepts.
 */
class PhoneWatcher implements TextWatcher {
	final PromptDialog owner;

	PhoneWatcher(PromptDialog owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 11) {
			s.delete(11, s.length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
