/*
 * Switches GridTabPage's content area to a clicked tab's page. The old page is removed and its
 * polling cancelled, and a new page is created for the tab's page id at the content height minus
 * the tab bar height. Every tab is then reset to the unselected look and the clicked one is
 * highlighted.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.ContentPage;

class TabClickListener implements View.OnClickListener {
	final GridTabPage owner;

	/**
	 * Holds a page id parsed from tabData, not a position in tabViews.
	 */
	private final int tabIndex;

	private final int tabHeight;

	TabClickListener(GridTabPage page, int tabIndex, int tabHeight) {
		owner = page;
		this.tabIndex = tabIndex;
		this.tabHeight = tabHeight;
	}

	@Override
	public void onClick(View view) {
		owner.contentLayout.removeView(owner.currentView);
		ContentPage page = (ContentPage) owner.currentView;
		page.cancelPolling();
		owner.currentView = null;
		owner.currentView = owner.createContent(tabIndex, owner.getContentHeight() - tabHeight);
		for (int i = 0; i < owner.tabViews.length; i++) {
			owner.tabViews[i].setBackgroundResource(AppUtil.getDrawableId(owner.getContext(), "tzt_infotitile"));
			owner.tabViews[i].setTextColor(-6316129);
		}
		view.setBackgroundResource(AppUtil.getDrawableId(owner.getContext(), "tzt_infotitleselected"));
		((TextView)view).setTextColor(-1);
		owner.contentLayout.addView(owner.currentView);
		owner.retryLoad();
	}

}
