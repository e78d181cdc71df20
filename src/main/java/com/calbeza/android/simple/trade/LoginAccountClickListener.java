/*
 * Lists the names of the current accounts in a PromptDialog sent to the login view's selfView
 * under id 1936.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.PromptDialog;
import com.calbeza.android.simple.tool.ItemConfig;

import java.util.Vector;

// 账号栏点击：选择账号，选中项经 onPageSizeChanged(1936, index) 应用
class LoginAccountClickListener implements View.OnClickListener {
	final TradeLoginView owner;

	LoginAccountClickListener(TradeLoginView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		// The same list applySelectedAccount picks from: the tab's accounts when tabs exist.
		Vector accounts = owner.tabButtons != null ? owner.filteredAccounts : MainConfig.recentStocks;
		// Clicks are ignored while loading, or when the chosen list is null or empty.
		if (owner.loading || accounts == null || accounts.isEmpty()) return;
		String[] names = new String[accounts.size()];
		for (int i = 0; i < names.length; i++) {
			// Each element must be an ItemConfig, and its name keeps the element's index, so a
			// chosen index maps back to it.
			names[i] = ((ItemConfig) accounts.elementAt(i)).name;
		}
		new PromptDialog(MainConfig.activity, owner.selfView, 1936, "选择账号", names);
	}
}
