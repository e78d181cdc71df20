/*
 * Steps to the next stock when the right arrow is tapped; switchStock ignores taps while the arrow
 * is hidden.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class RightArrowClickListener implements View.OnClickListener {

	// Fields
	final TitleBar owner;

	RightArrowClickListener(TitleBar titlebar) {
		super();
		
		owner = titlebar;
		
	}

	@Override
	public void onClick(View view) {	
		owner.switchStock(owner.rightArrow, true);		
	}

}
