/*
 * Builds a page from a quote strip, two icon rows filled from the "eightgridindex" setting, a tab
 * bar filled from "comminfotitle", and a content area that holds the selected tab's page. onHide,
 * also run from the constructor, creates these pieces and adds them in that order. Later calls
 * reuse the strip, rows and content area but rebuild the tab bar and toggle icon. toggleTitle
 * hides or shows the strip and rows, and the back key expands the page before asking the host to
 * confirm exit. TabClickListener replaces currentView inside contentLayout, and
 * TitleToggleListener calls toggleTitle.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ItemData;
import com.calbeza.android.simple.base.ItemGroup;

/**
 * 带指数栏、图标宫格和资讯标签的页面
 */
public class GridTabPage extends ContentLayout {
	/**
	 * True while the quote strip and icon rows are shown. toggleTitle flips it, and onKeyBack
	 * reads it to choose between expanding and exiting.
	 */
	private boolean expanded = true;
	/**
	 * Number of parsed grid entries. They are split across the two icon rows, and the first row
	 * takes the extra one when the count is odd.
	 */
	private int gridCount = 0;
	/**
	 * One row per grid entry: the title, the item's x value as text (a cell's click target id),
	 * and a drawable name made by putting "tzt_" before that value.
	 */
	private String gridData[][];
	private ItemGroup gridList = new ItemGroup();
    LinearLayout contentLayout;

    /**
     * Set from app.mainFont in onHide; IconItem uses it as its label text size.
     */
    int columns;
	private int textSize;
    private IconRow rows[];

	private HorizontalScrollView contentScroll;
	private LinearLayout tabBar;
	private HorizontalScrollView titleScroll;
	/**
	 * Quote table placed inside titleScroll; its rowHeight sets the strip height.
	 */
	private QuoteTableView pager;
	private ContentLayout self;
	/**
	 * Page shown in contentLayout for the selected tab. TabClickListener replaces it, and
	 * onRefresh casts it to InfoListView.
	 */
	View currentView;
	/**
	 * For each tab, its comma-split entry from comminfotitle: index 0 is the label and index 1 is
	 * the page id passed to createContent.
	 */
	String[][] tabData;
	/**
	 * Rebuilt on every onRefresh, and the previous one is removed first, so at most one footer is
	 * attached.
	 */
	WebPageView footer = null;
	private ImageView toggleIcon;
	/**
	 * Tab labels in order, so a tab click can reset all of them before highlighting the clicked
	 * one.
	 */
	TextView[] tabViews;
	
	public GridTabPage(Activity context, View hostView, int pageId, Bounds layoutMetrics) {
		super(context, hostView, layoutMetrics, pageId, false);
		state.colorIndex = pageId;
		self = this;
		// onHide builds and attaches every child view, so the page is filled as soon as it is
		// constructed. colorIndex has to be set first because onFinish, called at the end of
		// onHide, checks it.
		onHide();
	}
	private ImageView createToggleIcon() {
		ImageView view = new ImageView(getContext());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}
	private HorizontalScrollView createTitleScroll() {
		HorizontalScrollView view = new HorizontalScrollView(getContext());
		view.setPadding(0, 0, 0, 0);
		view.setHorizontalScrollBarEnabled(false);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getContentWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		return view;
	}
	/**
	 * Asks the host view group's navigator to create the page with the given id, at full content
	 * width and the given height. MainConfig.lastMenuId is reset to -1 first.
	 */
	final View createContent(int id, int height) {
		MainConfig.lastMenuId = -1;
		Bounds rect = new Bounds(0, 0, getContentWidth(), height);
		return app.toViewGroup(hostView).navigator.createPage(MainConfig.activity, app.toViewGroup(hostView),
				id, rect, false, false);
	}
	/**
	 * Removes every child and adds them back, so the order stays strip, rows, tab bar, content.
	 * When collapsed, only the tab bar and content remain, and the toggle icon shows the down
	 * image instead of the up image.
	 */
	public void toggleTitle() {
		expanded = !expanded;
		removeAllViews();
		if (expanded) {
			addView(titleScroll);
			if (rows.length > 1) {
				for (int i = 0; i < rows.length; i++)
					addView(rows[i]);
			}
			else
				addView(contentScroll);
			toggleIcon.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_infotitleup"));
		} else {
			toggleIcon.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_infotitledown"));
		}
		addView(tabBar);
		addView(contentLayout);
		retryLoad();
	}
	@Override
	public void onPageSizeChanged(int maxPage, int newWidth) {
		// Only 1937, the same value onVisible passes to showMessage, shows the feature tip. The
		// tip is anchored at the top centre of the screen, the vertical middle of the first icon
		// row and the bottom of the second, so both rows must exist.
		switch (maxPage) {
			case 1937 :
    		if (app.featureTips[0]) {
    			Bounds metrics[] = { new Bounds(app.screenWidth / 2, 0, 0, 0)
    					, new Bounds(app.screenWidth / 2, rows[0].getBottom() - rows[0].getHeight() / 2, 0, 0)
    					, new Bounds(0, rows[1].getBottom(), 0, 0)};
    			app.drawFeatureTip(0, (Bounds[])metrics, this.hostView);
    			app.showFlagOverlay(state.colorIndex, 0);
    		}
			break;
		}
	}
	@Override
	public boolean onKeyBack(int key) {
		boolean back = false;
		ViewGroupBase topBar;
		switch (key) {
		case KeyEvent.KEYCODE_BACK :
			if (!expanded) {
				toggleTitle();
			} else {
				topBar = app.toViewGroup(hostView);
				if (topBar != null) {
					topBar.confirmExit();
				}
			}
			break;
		default:
			break;
		}
		return back;
	}

	@Override
	public void onRefresh(boolean first) {
		onFinish();
		// Refreshes the quote strip and the current tab page. Any exception, including a failed
		// cast when currentView is not an InfoListView, is ignored, so the footer is still
		// rebuilt.
		try {
			pager.onRefresh(first);
			((InfoListView)currentView).onRefresh(first);
			((InfoListView)currentView).onVisible(first);
		} catch (Exception e) {
		}
		if (footer != null)
			this.removeView(footer);
		// A fresh WebPageView with id 1543 and empty bounds, appended after all other children.
		footer = new WebPageView(MainConfig.activity, this.hostView, 1543, new Bounds(0, 0, 0, 0));
		footer.onVisible(true);
		this.addView(footer);
		onFinish();
	}

	@Override
	public void onFinish() {
		AppUtil.getParamValue("PARAM_TITLE", true);
		// A page created with id 1000 takes the app's default title; other pages keep state.title.
		// Either way the title is then shown in the notice.
		switch (state.colorIndex) {
		case 1000 :
			state.title = app.defaultTitle;
			break;
		default :
			break;
		}
		showNotice(state.title, "", "");
	}
	@Override
	public void onVisible(boolean first) {
		retryLoad();
		app.checkPushTitle(this);
		// The message runs only while app.dutyShownCount is zero, and never when maxRows is 1600.
		// The counter is raised before showing, so later visits skip it.
		if (app.dutyShownCount > 0 || MainConfig.deviceInfo.maxRows == 1600)
			return;
		app.dutyShownCount++;
		showMessage(1937, "\u514d\u8d23\u6761\u6b3e", app.getPageUrl("tzt_duty.html"), 1);
	}
	@Override
	public boolean handleKey(int code) {
		return true;
	}
	@Override
	public void goBack() {
		switch (state.colorIndex) {
		case 1000 :
			onKeyBack(KeyEvent.KEYCODE_BACK);
			break;
		default :
			super.goBack();
			break;
		}
	}

	@Override
	public void onHide() {
		removeAllViews();
		columns = app.mainFont;
		textSize = app.mainFont;
		// The strip and its QuoteTableView are created only on the first call. The strip is one
		// quote row tall plus twice the padding.
		if (titleScroll == null) {
			titleScroll = createTitleScroll();
			pager = new QuoteTableView((Activity)this.getContext(), this.hostView, this.layoutMetrics, false);
			pager.onVisible(false);
			titleScroll.setBackgroundResource(AppUtil.getDrawableId(this.getContext(), "tzt_zhishubg"));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getContentWidth(), pager.rowHeight + padding * 2);
			titleScroll.setLayoutParams(params);
			titleScroll.addView(pager);
		}
		addView(titleScroll);
		// Grid data is parsed only once. Counting '|' checks whether the setting has any entries;
		// with none the method returns here, before the rows, tab bar and content area are built.
		if (rows == null && gridData == null) {
			String infoString = MainConfig.getSystemSetting().getValue("eightgridindex");
			gridCount = ResponsePacket.countChar(infoString, '|');
			if (gridCount <= 0)
				return;
			infoString = AppUtil.insertLineBreaks(infoString);
			app.parseItemList(infoString, gridList);
			// The real count comes from the parsed item list and replaces the separator count.
			gridCount = gridList.items.size();
			gridData = new String[gridCount][3];
			for (int i = 0; i < gridCount; i++) {
				ItemData item = (ItemData)gridList.items.elementAt(i);
				gridData[i][0] = item.title;
				gridData[i][1] = item.x + "";
				// For example, an item with x 12 gets the link "12" and the drawable name
				// "tzt_12".
				gridData[i][2] = "tzt_" + gridData[i][1];
			}
		}
		if (rows == null)
			rows = new IconRow[2];
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] == null) {
				rows[i] = new IconRow(this, (MainActivity)getContext(), hostView, layoutMetrics, false);
				// On screens taller than 480, each row gets top and bottom margins of twice the
				// padding.
				if (app.screenHeight > 480) {
					((LinearLayout.LayoutParams)(rows[i].getLayoutParams())).setMargins(0, padding * 2, 0, padding * 2);
				}
				// The first row takes the rounded-up half. For 7 entries half is 4: row 0 copies
				// entries 0 to 3, and row 1 copies 3 entries starting at index 4. arraycopy copies
				// the inner array references, so the rows share them with gridData.
				int half = (gridCount + 1) / 2;
				int size = i == 0 ? half : gridCount - half;
				String itemData[][] = new String[size][3];
				System.arraycopy(gridData, i * half, itemData, 0, size);
				rows[i].setData(itemData);
			}
			addView(rows[i]);
		}
		// The tab bar and toggle icon are rebuilt on every call, so tabViews and the listeners
		// always refer to the views that are attached.
		tabBar = new LinearLayout(getContext());
		int height = MainConfig.getTitleHeight();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getContentWidth(), height);
		tabBar.setLayoutParams(params);
		tabBar.setOrientation(LinearLayout.HORIZONTAL);
		tabBar.setGravity(Gravity.CENTER_VERTICAL);
		tabBar.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_infotitile"));
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
		toggleIcon = createToggleIcon();
		toggleIcon.setLayoutParams(params);
		toggleIcon.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_infotitleup"));
		toggleIcon.setOnClickListener(new TitleToggleListener(this));
		
		String infoTitle = MainConfig.getSystemSetting().getValue("comminfotitle");
		int count = ResponsePacket.countChar(infoTitle, '|');
		// comminfotitle holds '|'-separated tabs, each a comma-separated label and page id.
		String titles[] = ResponsePacket.splitFields(infoTitle, count);
		int maxWidth = getContentWidth();
		// Each tab gets the width left after the toggle icon, divided by the tab count plus one,
		// counting at least 2 tabs. With 3 tabs, 480 px and an icon width of 0, each tab is 480 /
		// 4 = 120.
		int divisor = titles.length < 2 ? 2 : titles.length;
		maxWidth -= toggleIcon.getWidth();
		int width = maxWidth / (divisor + 1);
		tabData = new String[titles.length][];
		tabViews = new TextView[titles.length];
		tabBar.addView(toggleIcon);
		for(int i = 0; i < titles.length; i++) {
			tabData[i] = AppUtil.splitByChar(titles[i], ',');
			TextView item = createBorderedTextView(tabData[i][0], AppUtil.getDrawableId(getContext(), "tzt_infotitile"),
					textSize, width, 1);
			item.setTextColor(-6316129);
			// The first tab starts highlighted, matching the content created for tabData[0] below.
			if (i == 0) {
				item.setTextColor(-1);
				item.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_infotitleselected"));
			}
			int pageId = AppUtil.parseIntOr(tabData[i][1]);
			item.setOnClickListener(new TabClickListener(this, pageId, height));
			item.setGravity(Gravity.CENTER);
			tabBar.addView(item);
			tabViews[i] = item;
		}
		addView(tabBar);

		// The content area is created once, sized to the content height minus the tab bar, and
		// starts on the first tab's page. Later calls only add it back.
		if (contentLayout == null) {
			contentLayout = new LinearLayout(getContext());
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), getContentHeight() - height));
			currentView = createContent(AppUtil.parseIntOr(tabData[0][1]), getContentHeight() - height);
			contentLayout.addView(currentView);
		}
		addView(contentLayout);
		onFinish();
	}
}
