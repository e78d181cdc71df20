/*
 * Click handler on the tab bar's toggle icon; it collapses or expands the GridTabPage header.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class TitleToggleListener implements View.OnClickListener {
	final GridTabPage owner;

	TitleToggleListener(GridTabPage page) {
		owner = page;
	}

	@Override
	public void onClick(View view) {
		owner.toggleTitle();
	}
}
