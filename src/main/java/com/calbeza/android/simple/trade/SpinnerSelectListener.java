/*
 * Reacts to the AddAccountView's primary spinner by storing a new position, resetting submitStep
 * to 1 and calling onVisible(false).
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

// 券商选择：换了券商就重新请求营业部与账号类型列表 (submitStep 1)
class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
	final AddAccountView owner;

	SpinnerSelectListener(AddAccountView view) {
		owner = view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Reselecting the stored position sends nothing, so a repeated callback for the same item
		// does not repeat the request.
		if (owner.primarySelection != position) {
			owner.primarySelection = position;
			owner.submitStep = 1;
			owner.onVisible(false);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
