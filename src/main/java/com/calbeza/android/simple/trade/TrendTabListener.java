/*
 * Records the chosen item position on the owning account view and asks it to relayout; clearing
 * the selection does nothing.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class TrendTabListener implements AdapterView.OnItemSelectedListener {

	final AddAccountView owner;

	TrendTabListener(AddAccountView accountView) {
		super();
		owner = accountView;
	}

	@Override
	public void onItemSelected(AdapterView adapter, View view, int item, long id) {
		owner.secondarySelection = item;
		owner.requestRelayout();
	}

	@Override
	public void onNothingSelected(AdapterView adaper) {}

}
