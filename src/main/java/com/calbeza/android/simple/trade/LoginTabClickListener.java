/*
 * Paints every header tab dark with light text, inverts the colours of the clicked tab, stores
 * that tab's view id as the page's tabIndex, and then calls the page's onHide.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.TextView;

// 处理头部的点击切换
class LoginTabClickListener implements View.OnClickListener {
	private final TradeLoginView page;

	LoginTabClickListener(TradeLoginView page) {
		this.page = page;
	}

	public void onClick(View view) {
		for (int i = 0; i < page.tabButtons.length; i++) {
			page.tabButtons[i].setBackgroundColor(0xFF1A1A1A);
			page.tabButtons[i].setTextColor(0xfff0f0f0);
		}

		view.setBackgroundColor(0xfff0f0f0);
		((TextView) view).setTextColor(0xFF1A1A1A);
		page.tabIndex = view.getId();
		page.onHide();
	}
}
