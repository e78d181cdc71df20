/*
 * Records whether a touch on the title landed in its right half, for TitleClickListener to read on
 * the following click.
 */
package com.calbeza.android.simple.trade;

import android.view.MotionEvent;
import android.view.View;

class TitleTouchListener implements View.OnTouchListener {

	// Fields
	final TitleBar owner;

	TitleTouchListener(TitleBar titlebar) {
		super();
		
		owner = titlebar;		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (owner.rightArrow != null && owner.rightArrow.getVisibility() == View.VISIBLE) {
			int x = (int) event.getX();
			// E.g. a title 400 wide touched at x 250 sets true; while rightArrow is hidden the
			// previous value is kept.
			owner.touchOnRight = (x >= owner.titleText.getWidth() / 2) ? true : false;
		}
		// Returning false lets the click still reach TitleClickListener.
		return false;
	}

}
