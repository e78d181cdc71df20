package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class ProductSpinnerListener implements AdapterView.OnItemSelectedListener {
	/**
	 * Instance reference, hidden synthetic reference for inner class.
	 */
	final RegisterPage page;

	ProductSpinnerListener(RegisterPage registerPage) {
		page = registerPage;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seeandroid.widget.AdapterView.OnItemSelectedListener#
	 * onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Stored as widthHint, which onItemChanged sends as the product for page 1212.
		// loadSelectOptions resets it to 0.
		page.widthHint = position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android
	 * .widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
