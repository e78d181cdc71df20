/*
 * Watches the entry page's code, price and quantity inputs. A code of six or more characters that
 * differs from the stored stockCode is saved, reloads the page through onVisible and hides the
 * soft keyboard. A price or quantity edit recomputes quantity times price and shows it with a
 * currency sign in stockNameView, or clears that view when either field is empty. Each change ends
 * with a relayout request.
 */
package com.calbeza.android.simple.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.tztEditText;

class EntrustTextWatcher implements TextWatcher {
	private final EntrustOrderView page;
	private final tztEditText input;

	EntrustTextWatcher(EntrustOrderView page, tztEditText input) {
		this.page = page;
		this.input = input;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (input == page.codeInput) {
			String code = input.getText().toString();
			if (code.length() >= 6 && !code.equals(page.stockCode) && input.hashCode() == page.codeInput.hashCode()) {
				page.stockCode = code;
				page.reloadFlag = false;
				page.onVisible(false);
				page.app.hideSoftInputs();
			}
		} else if (input == page.priceInput || input == page.quantityInput) {
			String price = page.priceInput.getText().toString();
			String quantity = page.quantityInput.getText().toString();
			if (AppUtil.isNullOrEmpty(quantity) || AppUtil.isNullOrEmpty(price))
				page.stockNameView.setText("");
			else {
				int amount = AppUtil.parseIntOr(quantity);
				// 含负号时不计算
				if (price.indexOf("-") >= 0)
					return;
				float value = 0f;
				try {
					value = Float.parseFloat(price);
				} catch (NumberFormatException e) {
					return;
				}
				// The product is scaled by powersOfTen[4] and cut to a long, then formatted with 4
				// given as the scale and the typed price's decimal count as the precision.
				String fee = AppUtil.formatPlain((long) (amount * value * AppUtil.powersOfTen[4]),
						4, calcPrecision(price));
				page.stockNameView.setText("￥" + fee);
			}
		}
		page.requestRelayout();
	}
	
	/**
	 * Counts the digits after the first dot, so "12.345" gives 6 - 2 - 1 = 3; text with no dot, or
	 * a dot in first place, gives 2.
	 */
	private static int calcPrecision(String value) {
		int position = value.indexOf(".");
		if (position > 0)
			return value.length() - position - 1;
		return 2;
	}
}
