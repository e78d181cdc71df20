/*
 * Builds a bottom toolbar from the newcomtoolbar setting and keeps one item highlighted. onHide
 * parses that setting into footerButtons rows of label and page id, and makes one tappable
 * icon-and-label item per row. The items go into toolbarItems in row order, so index j matches row
 * j, which ToolbarItemClickListener and highlightTab both rely on. The constructor builds the
 * toolbar once, and onVisible only retries the load.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;

import java.util.Vector;

public class ToolbarView extends ContentLayout {
	Vector toolbarItems;

	public ToolbarView(Activity holder, View parent, int navCode, Bounds padding) {
		super(holder, parent, padding, navCode, false);
		state.colorIndex = navCode;
		setBackgroundDrawable(getResources().getDrawable(AppUtil.getDrawableId(getContext(), "tzt_toolbarbg")));
		onHide();
	}

	@Override
	public void onVisible(boolean fromLink) {
		retryLoad();
	}

	public void highlightTab(int tabId) {
		// Maps a page id to its toolbar id: 1608 shows as 1609 and 1612 as 1614, five ids are kept
		// as they are, and any other id leaves the highlight unchanged.
		switch (tabId) {
		case 1608:
			tabId = 1609;
			break;
		case 1612:
			tabId = 1614;
			break;
		case 1000:
		case 1200:
		case 1609:
		case 1614:
		case 1617:
			break;
		default:
			tabId = 0;
			break;
		}
		if (tabId > 0) {
			for (int j = 0; j < toolbarItems.size(); j++) {
				if (tabId == AppUtil.parseIntOr(footerButtons[j][1])) {
					((LinearLayout) toolbarItems.elementAt(j))
							.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_footbarselectbg"));
				} else {
					((LinearLayout) toolbarItems.elementAt(j)).setBackgroundDrawable(null);
				}
			}
		}
	}

	@Override
	public void onHide() {
		removeAllViews();
		// A fresh vector on each rebuild; an empty or unparsable setting leaves the toolbar empty.
		toolbarItems = new Vector();
		String toolbarConfig = MainConfig.getSystemSetting().getValue("newcomtoolbar");

		footerButtons = AppUtil.parseGrid(toolbarConfig);
		if ((footerButtons != null) && (footerButtons.length > 0)) {
			// Items share the padded width equally: for example, a width of 480, padding 10 and 5
			// buttons give (480 - 20) / 5 = 92 each. The icon fills the height left after one text
			// line and the padding.
			int itemWidth = (getContentWidth() - padding * 2) / footerButtons.length;
			int iconSize = getContentHeight() - Math.max(app.toPixels(app.mainFont), app.mainFont) - padding;
			LinearLayout layer = new LinearLayout(MainConfig.activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getContentWidth(), -1);
			layer.setLayoutParams(params);
			layer.setOrientation(0);
			layer.setGravity(1);
			layer.setPadding(0, 0, 0, padding);
			for (int j = 0; j < footerButtons.length; j++) {
				LinearLayout item = new LinearLayout(MainConfig.activity);
				params = new LinearLayout.LayoutParams(itemWidth, -1);
				params.gravity = Gravity.CENTER;
				params.weight = 1.0F;
				item.setLayoutParams(params);
				item.setOrientation(1);
				item.setGravity(Gravity.CENTER);
				// This index tag is how the click listener finds the item's row.
				item.setTag(Integer.valueOf(j));
				ImageView icon = new ImageView(MainConfig.activity);
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
				icon.setLayoutParams(iconParams);
				icon.setPadding(3, 3, 3, 0);
				// The icon drawable name is tzt_toolbar_ followed by the page id.
				icon.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_toolbar_" + footerButtons[j][1]));
				TextView label = createBorderedTextView(footerButtons[j][0], -1, app.mainFont,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0);
				label.setGravity(Gravity.TOP);
				label.setTextSize(14.0F);
				label.setTextColor(Color.parseColor("#999999"));
				item.addView(icon);
				item.addView(label);
				item.setOnClickListener(new ToolbarItemClickListener(this, item));
				layer.addView(item);
				toolbarItems.addElement(item);
			}
			addView(layer);
		}
	}
}
