/*
 * Swaps a button's background between the pressed and normal left-nav drawables as a touch goes
 * down, moves, and ends or is cancelled, looking up each drawable by name through the owning
 * TitleBar's context.
 */
package com.calbeza.android.simple.trade;

import android.view.MotionEvent;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

class BackTouchListener implements View.OnTouchListener {

	// Fields
	final TitleBar owner;

	BackTouchListener(TitleBar titlebar) {
		super();
		
		owner = titlebar;
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundResource(AppUtil.getDrawableId(owner.getContext(), "tzt_navbardownleftbg"));
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(AppUtil.getDrawableId(owner.getContext(), "tzt_navbarleftbg"));
			break;
		case MotionEvent.ACTION_MOVE:
			v.setBackgroundResource(AppUtil.getDrawableId(owner.getContext(), "tzt_navbardownleftbg"));
			break;
		default: 
			break;
		}
		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs after the background change.
		return false;
	}

}
