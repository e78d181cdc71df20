/*
 * Shows the pressed search-icon drawable while a touch is down or moving on the search button, and
 * restores the normal one on release or cancel.
 */
package com.calbeza.android.simple.trade;

import android.view.MotionEvent;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

class SearchTouchListener implements View.OnTouchListener {

	// Fields
	final TitleBar owner;

	SearchTouchListener(TitleBar titlebar) {
		super();
		
		owner = titlebar;
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundResource(AppUtil.getDrawableId(owner.getContext(), "tzt_titlesearchdown"));
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(AppUtil.getDrawableId(owner.getContext(), "tzt_titlesearch"));
			break;
			
		case MotionEvent.ACTION_MOVE:
			v.setBackgroundResource(AppUtil.getDrawableId(owner.getContext(), "tzt_titlesearchdown"));
			break;
			
		default: 
			break;
		}
		// Returning false lets the button still receive the click that SearchClickListener
		// handles.
		return false;
	}

}
