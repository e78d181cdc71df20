/*
 * Once an edit field holds six or more characters that differ from panel.stockCode, it takes them
 * as a new code. It stores the code, clears the price and orderPending, reloads through
 * onVisible(true), hides the keyboard and requests a relayout.
 */
package com.calbeza.android.simple.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbeza.android.simple.base.tztEditText;

class StockCodeWatcher implements TextWatcher {
	final MarginOrderView panel;
	private final tztEditText editText;

	StockCodeWatcher(MarginOrderView n, tztEditText t) {
		this.panel = n;
		this.editText = t;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = editText.getText().toString();
		if (str.length() < 6) {
			return;
		}
		if(!str.equals(panel.stockCode)){
			int editId = editText.getId();
			int codeId = ((MarginOrderView)panel).codeInput.getId();
			// Only the panel's own codeInput updates the panel; a watcher attached to any other
			// field does nothing.
			if (editId == codeId) {
				panel.stockCode = str;
				panel.price = "";
				panel.orderPending = false;
				panel.onVisible(true);
				panel.app.hideSoftInputs();
				panel.requestRelayout();
			}
		}
	}
}
