package com.calbeza.android.simple.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Base watcher of watchTextChanges: every edit asks the page for a relayout.
 */
class InputWatcher implements TextWatcher {
	final ContentLayout owner;

	InputWatcher(ContentLayout owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.requestRelayout();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
