/*
 * Opens the quote list from a tap on the title bar logo, but only when the configured maxRows is
 * 2700; any other value ignores the tap.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.MainConfig;

class LogoClickListener implements View.OnClickListener {

	// Fields
	final TitleBar owner;

	LogoClickListener(TitleBar titlebar) {
		super();
		
		owner = titlebar;
		
	}

	@Override
	public void onClick(View view) {
		if (MainConfig.deviceInfo.maxRows == 2700)
			owner.openQuoteList();
	}

}
