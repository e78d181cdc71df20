/*
 * A content layout for menu screens. Its default menuAction is read from the PARAM_HQMENUACTION
 * parameter, and every item shares one MenuClickListener, which compares taps against menuAction.
 * handleAction reloads the page on action 1108 and passes every other action to the base class.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.FormItem;

public class MenuPage extends ContentLayout {

	public View view;
	public String tag;
	public byte flags;

	LinearLayout layout;

	public Bounds topicA, topicB, topicC;

	public View.OnClickListener itemClickListener = new MenuClickListener(this);

	int itemWidth;

	public int menuAction;

	public MenuPage(Activity activity, View hostView, int style, Bounds rect) {
		super(activity, hostView, rect, style, true);
		state.colorIndex = style;
		// Three columns of the measured size plus padding on both sides. Example: a measureScreen
		// of 100 and padding of 5 give (100 + 10) * 3 = 330.
		itemWidth = ((FormBase.measureScreen()) + padding * 2) * 3;
		String v = AppUtil.getParamValue(
				"PARAM_HQMENUACTION", true);
		int id = AppUtil.parseIntOr(v);
		// Only a positive parsed value replaces the field's default of 0.
		if (id > 0) {
			menuAction = id;
		}
	}

	public ContentPage getSecondaryPage() {
		return null;
	}

	public int getMenuAction() {
		return menuAction;
	}

	/**
	 * Each of the next three answers comes straight from the app's type checks: isIndexType,
	 * isFuturesType, and isGlobalType or isForexType.
	 */
	public boolean isOnline() {
		return this.app.isIndexType();
	}

	public boolean isQuoteReady() {
		return this.app.isFuturesType();
	}

	public boolean isRealtimeOrAuth() {
		return this.app.isGlobalType() || this.app.isForexType();
	}

	@Override
	public void handleAction(FormItem hsi) {
		// Action 1108 sends this page's request again through onVisible(false).
		switch (hsi.code) {
		case 1108:
			this.onVisible(false);
			break;
		default:
			super.handleAction(hsi);
			break;
		}
	}

}
