/*
 * Steps to the previous stock when the left arrow is tapped; switchStock ignores taps while the
 * arrow is hidden.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class LeftArrowClickListener implements View.OnClickListener {

	// Fields
	final TitleBar owner;

	LeftArrowClickListener(TitleBar titlebar) {
		super();
		
		owner = titlebar;
		
	}

	@Override
	public void onClick(View view) {	
		owner.switchStock(owner.leftArrow, false);		
	}

}
