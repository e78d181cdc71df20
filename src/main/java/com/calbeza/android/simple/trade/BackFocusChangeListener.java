/*
 * Puts the normal left-nav background back on a view when it loses focus, so a pressed background
 * set by BackTouchListener does not remain; TitleBar attaches both listeners to its search button
 * on some pages.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;

class BackFocusChangeListener implements View.OnFocusChangeListener {

	// Fields
	final TitleBar owner;

	BackFocusChangeListener(TitleBar titlebar) {
		super();
		
		owner = titlebar;
		
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
		if (!focused) 
			view.setBackgroundResource(AppUtil.getDrawableId(owner.getContext(), "tzt_navbarleftbg"));
	}

}
