/*
 * One listener shared by TradeLoginView's branch and account-type spinners; it tells them apart by
 * identity, stores the index and then asks for a relayout.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
	final TradeLoginView owner;

	SpinnerSelectedListener(TradeLoginView view) {
		owner = view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == owner.branchSpinner) {
			// Spinner position p is branchCodes index p - 1 (position 0 is the placeholder).
			owner.defaultBranchIndex = position - 1;
		} else if (parent == owner.accountTypeSpinner) {
			// TradeLoginClickListener uses the raw position as its accountCodes index, and it
			// skips a negative defaultBranchIndex.
			owner.selectedIndex = position;
		}
		owner.requestRelayout();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
