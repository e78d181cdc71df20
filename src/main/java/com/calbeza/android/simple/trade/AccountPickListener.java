/*
 * A click opens a PromptDialog under code 1936 on the entry page's view, listing the first column
 * of each accountList row so one account can be picked. Clicks are ignored while the page is
 * loading or has no account list, and the page's clearDialog is called right after the dialog is
 * created.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.PromptDialog;

class AccountPickListener implements View.OnClickListener {
	private final EntrustOrderView page;

	AccountPickListener(EntrustOrderView page) {
		this.page = page;
	}

	public void onClick(View view) {
		if (page.loading || page.accountList == null) return;
		String[] items = new String[page.accountList.length];
		for (int i = 0; i < page.accountList.length; i++)
			items[i] = page.accountList[i][0];
		new PromptDialog(MainConfig.activity, page.selfView, 1936,
				"选择账号", items);
		page.clearDialog();
	}
}
