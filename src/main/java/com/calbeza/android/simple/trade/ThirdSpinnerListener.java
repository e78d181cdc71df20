/*
 * Stores the position picked in a spinner of the TransferPage in the page's yOffset field;
 * clearing the selection leaves that value unchanged.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class ThirdSpinnerListener implements AdapterView.OnItemSelectedListener {
	final TransferPage page;

	ThirdSpinnerListener(TransferPage pageref) {
		page = pageref;
	}

	@Override
	public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
		page.yOffset = i;
	}

	@Override
	public void onNothingSelected(AdapterView adapterview) {
	}
}
