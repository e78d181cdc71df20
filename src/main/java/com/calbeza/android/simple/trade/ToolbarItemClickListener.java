/*
 * Handles a tap on one toolbar item: it highlights that item, clears the others and reads the page
 * id configured for it. If the current page already belongs to the tapped section, nothing
 * happens. Otherwise the tap restores that section's back stack or opens its start page, shows a
 * popup, or asks the current page to switch.
 */
package com.calbeza.android.simple.trade;

import android.view.View;
import android.widget.LinearLayout;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PageNavigator;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormBase;

class ToolbarItemClickListener implements android.view.View.OnClickListener {
	final ToolbarView toolbar;
	private final LinearLayout itemLayout;

	ToolbarItemClickListener(ToolbarView toolbarview, LinearLayout linearlayout) {
		toolbar = toolbarview;
		itemLayout = linearlayout;
	}

	@Override
	public void onClick(View view) {
		// Stays -1 when no index matches the tag; like any non-positive parsed id, this skips
		// navigation.
		int pageId = -1;
		for (int j = 0; j < toolbar.toolbarItems.size(); j++) {
			// The tag holds the item index set in ToolbarView, compared here as text.
			if (!itemLayout.getTag().toString().equals(new StringBuilder(String.valueOf(j)).toString())) {
				((LinearLayout) toolbar.toolbarItems.elementAt(j)).setBackgroundDrawable(null);
				continue;
			}
			pageId = AppUtil.parseIntOr(toolbar.footerButtons[j][1]);
			((LinearLayout) toolbar.toolbarItems.elementAt(j))
					.setBackgroundResource(AppUtil.getDrawableId(toolbar.getContext(), "tzt_footbarselectbg"));
		}

		if (pageId > 0) {
			ContentPage contentpage = toolbar.app.toViewGroup(toolbar.hostView).findFormView((View) null);
			// 已在对应页面时不再切换
			switch (pageId) {
			case 1130:
			case 1287:
				if (MainConfig.needsTradeLogin(contentpage.getPageId())) {
					return;
				}
				break;
			case 1131:
				if (MainConfig.isWebCode(contentpage.getPageId())) {
					return;
				}
				break;
			case 1132:
				if (MainConfig.isQueryCode(contentpage.getPageId())) {
				} else {
					break;
				}
				return;
			default:
				break;
			}
			PageNavigator maincontroller = toolbar.app.toViewGroup(toolbar.hostView).navigator;
			switch (pageId) {
			case 1130:
			case 1131:
			case 1132:
				toolbar.app.toViewGroup(toolbar.hostView).resetState();
				maincontroller.restorePagesFor(pageId);
				if (contentpage != null) {
					// With pages left on that section's stack, go back to the current page; with
					// none, open the section's start page: 1130 becomes 2101, 1131 becomes 1206,
					// and 1132 becomes 1012.
					if (!maincontroller.isStackEmpty(pageId)) {
						toolbar.app.toViewGroup(toolbar.hostView).navigator.goBack(contentpage.getPageId());
					} else {
						switch (pageId) {
						case 1130:
							pageId = 2101;
							break;
						case 1131:
							pageId = 1206;
							break;
						case 1132:
							pageId = 1012;
							break;
						case 1287:
							pageId = 1287;
							break;
						}
						contentpage.notifyState(pageId, true);
					}
				}
				break;
			case 1514:
				View view1;
				// Only a ContentLayout or FormBase current page is passed as the popup anchor;
				// otherwise no popup is shown.
				if (contentpage instanceof ContentLayout) {
					view1 = (View) contentpage;
				} else if (contentpage instanceof FormBase) {
					view1 = (View) contentpage;
				} else {
					break;
				}
				toolbar.app.showPopupView(pageId, view1, null, toolbar.app.toViewGroup(toolbar.hostView));
				break;
			default:
				toolbar.app.resetMenuState(pageId);
				// When the id equals AppUtil.loadCounter, the back stack is popped to that page
				// instead of the page being opened anew.
				if (pageId == AppUtil.loadCounter) {
					maincontroller.popPagesUntil(maincontroller.getBackStack(),
							new StringBuilder(String.valueOf(pageId)).toString(), true);
				} else {
					contentpage.notifyState(pageId, true);
				}
				break;
			}
		}
	}
}
