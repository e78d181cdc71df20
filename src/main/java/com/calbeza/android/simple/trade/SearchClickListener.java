/*
 * Forwards taps on the title bar's search button to TitleBar.openSearch, dropping them while the
 * host view's loading indicator is visible.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

	// Fields
	final TitleBar owner;

	SearchClickListener(TitleBar titlebar) {
		super();
		
		owner = titlebar;
		
	}

	@Override
	public void onClick(View view) {
		if (!owner.app.isLoadingVisible(owner.hostView))	
			owner.openSearch();
	}

}
