/*
 * Stores the selected item's position in the owning FundOrderView's widthHint; clearing the
 * selection leaves widthHint unchanged.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class SelectionIndexListener implements AdapterView.OnItemSelectedListener {
	
	final private FundOrderView owner; 
	
	SelectionIndexListener(FundOrderView target) {
		owner = target; 
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		owner.widthHint = position; 
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
