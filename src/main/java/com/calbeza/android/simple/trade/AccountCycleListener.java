/*
 * Each click moves page.widthHint to the next entry of accountList, wrapping past the last one
 * back to zero, and shows that account; clicks do nothing while accountList is null.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

class AccountCycleListener implements View.OnClickListener {
	private final EntrustOrderView page;

	AccountCycleListener(EntrustOrderView page) {
		this.page = page;
	}

	public void onClick(View view) {
		if (page.accountList != null) {
			page.widthHint++;
			if (page.widthHint >= page.accountList.length)
				page.widthHint = 0;
			page.showAccount(page.widthHint);
		}
	}
}
