/*
 * Turns a tap on the title text into a stock switch in the direction TitleTouchListener recorded,
 * passing rightArrow so the visibility check follows the right arrow in both directions.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class TitleClickListener implements View.OnClickListener {

	// Fields
	final TitleBar owner;

	TitleClickListener(TitleBar titlebar) {
		super();
		
		owner = titlebar;
		
	}

	@Override
	public void onClick(View view) {		
		if (!owner.app.isLoadingVisible(owner.hostView))	
			owner.switchStock(owner.rightArrow, owner.touchOnRight);		
	}

}
