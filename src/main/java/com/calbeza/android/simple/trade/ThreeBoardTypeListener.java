/*
 * Maps the three-board spinner's selected position to the two-letter type code stored in the
 * owning view's tradeType, which that view's submitQuery then stores as a parameter.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.AdapterView;

class ThreeBoardTypeListener implements AdapterView.OnItemSelectedListener {

	final ThreeBoardQueryView owner;

	ThreeBoardTypeListener(ThreeBoardQueryView queryView) {
		this.owner = queryView;
	}

	public void onItemSelected(AdapterView<?> adapterView, View childView,
			int position, long id) {
		// Positions outside 0 to 3 leave tradeType unchanged, as does onNothingSelected.
		switch (position) {
		case 0:
			owner.tradeType = "OB";
			break;
		case 1:
			owner.tradeType = "OS";
			break;
		case 2:
			owner.tradeType = "HB";
			break;
		case 3:
			owner.tradeType = "HS";
			break;
		}
	}

	public void onNothingSelected(AdapterView<?> adapterView) {
	}
}
