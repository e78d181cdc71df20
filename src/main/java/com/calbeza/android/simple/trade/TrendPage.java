/*
 * Builds a vertical screen of three bands: a quote bar on top, a row of tab buttons, and a content
 * area that shows one child page per menu id. layoutViews computes the bounds of the bands,
 * buildLayout fills them, and onHide runs both after clearing the views, so the constructor's call
 * to onHide does the first build. Each tab button carries its menu id as a tag; onPageSelected
 * reads those tags to highlight the chosen tab and swap in the page from createPage, which creates
 * each page once and reuses it afterwards. Which tabs appear depends on a market mode computed
 * from FormBase state and on MainConfig.deviceInfo.maxRows, and resolveTab falls back to id 1003
 * when the current id has no tab in a changed mode.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PageState;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.ui.MarketRiskForm;
import com.calbeza.android.simple.ui.QuoteChartView;
import com.calbeza.android.simple.ui.StockQuoteForm;

public class TrendPage extends MenuPage {
	/**
	 * Static, so every instance shares one quote bar reference, and each buildLayout call replaces
	 * it.
	 */
	static public StockQuoteForm quoteBar;
	public QuoteChartView trendView;
	public TechPanel detailView, priceView;
	public MyScrollView scrollView4;
	public MarketRiskForm positionView;
	/**
	 * Assigned from the inflated tab bar by updateTabs. A field keeps the button from an earlier
	 * call when a later call does not reassign it.
	 */
	public Button timeTab, detailTab, priceTab, dragonTab, positionTab, extraTab, tab1541, tab1002;
	final int modeZero = 0;
	final int modeThree = 3;
	final int modeOne = 1;
	final int modeTwo = 2;
	/**
	 * Mode recorded by getMarketType(false). resolveTab compares the current mode with it to
	 * decide whether the tab row must be rebuilt.
	 */
	int cachedMode;

	public TrendPage(Activity activity, View parent, int viewId, Bounds parentBounds) {
		super(activity, parent, viewId, parentBounds);

		PageState.pageId = viewId;

		// Keeps menuAction only when it is one of the ids listed below. Any other value, including
		// 0, becomes 1003 before the first build uses it.
		switch (menuAction) {
		case 1002:
		case 1003:
		case 1020:
		case 1024:
		case 1250:
		case 1252:
		case 1540:
		case 1541:
			break;

		default:
			menuAction = 1003;
			break;
		}

		// Snapshot taken before onHide builds the tabs, so that later mode changes can be detected
		// against it.
		cachedMode = getMarketType(false);
		// onHide clears and rebuilds the whole layout, which is how the page is first filled.
		onHide();
	}

	@Override
	public ContentPage getSecondaryPage() {
		// Ids 1002, 1250 and 1541, and any unknown id, fall through to trendView. Id 1252 returns
		// the content of the scroll wrapper, not the wrapper itself.
		switch (menuAction) {
		case 1003:
			return trendView;
		case 1020:
			return detailView;
		case 1024:
			return priceView;
		case 1252:
			return (ContentPage) scrollView4.child;
		case 1540:
			return positionView;
		default:
			return trendView;
		}
	}

	/**
	 * Example: with top 0, itemWidth 100, screen height 1920 and bottom 1800, topicA spans 0 to
	 * 100 and topicB spans 100 to 253, because 1920*8/100 truncates 153.6 to 153. topicC then gets
	 * a height of 1800-253 = 1547. topicC starts at y 0 and is the bounds passed to each child
	 * page.
	 */
	public void layoutViews() {
		int left = layoutMetrics.left;
		int top = layoutMetrics.top;
		int right = layoutMetrics.right;
		topicA = new Bounds(left, top, right, top + itemWidth);
		int screenH = MainConfig.getScreenHeight();
		topicB = new Bounds(left, topicA.bottom, right,
				topicA.bottom + (screenH * 8 / 100));
		topicC = new Bounds(left, 0, right, layoutMetrics.bottom - topicB.bottom);
	}

	public boolean isIndexMarket() {
		int code = MainConfig.deviceInfo.maxRows;
		// True for maxRows 1000 through 1099 inclusive. This decides whether updateTabs and
		// resolveTab use the mode-dependent tab sets.
		return code >= 1000 && code < 1100;
	}

	/**
	 * Assigns roles to the first three buttons of parent by position. Each gets a menu-id tag, the
	 * shared click listener, and the selected or default background depending on activeMenuId.
	 * Children past index 2 are left untouched, and an empty bar changes nothing.
	 */
	public void updateTabs(LinearLayout parent, int activeMenuId) {
		if (parent == null) return;
		int count = parent.getChildCount();
		// Outside the 1000 to 1099 range the slots are always time, detail and price. Inside it,
		// the second and third slots depend on the mode and on whether maxRows equals 2700.
		if (isIndexMarket()) {
			// Passing true keeps building the tabs from overwriting cachedMode.
			int mode = getMarketType(true);
			switch (mode) {
			case 0:
				for (int i = 0; i < count; i++) {
					switch (i) {
					case 0:
						timeTab = (Button) parent.getChildAt(i);
						timeTab.setTag(1003);
						timeTab.setOnClickListener(itemClickListener);
						if (activeMenuId == 1003) {
							timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
						} else {
							timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
						}
						break;
					case 1:
						if (MainConfig.deviceInfo.maxRows == 2700) {
							detailTab = (Button) parent.getChildAt(i);
							detailTab.setTag(1020);
							detailTab.setText("明细");
							detailTab.setOnClickListener(itemClickListener);
							if (activeMenuId == 1020) {
								detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
							} else {
								detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
							}
						} else {
							dragonTab = (Button) parent.getChildAt(i);
							dragonTab.setTag(1252);
							dragonTab.setText("龙虎");
							dragonTab.setOnClickListener(itemClickListener);
							if (activeMenuId == 1252) {
								dragonTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
							} else {
								dragonTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
							}
						}
						break;
					case 2:
						positionTab = (Button) parent.getChildAt(i);
						positionTab.setTag(1540);
						positionTab.setText("仓位");
						positionTab.setOnClickListener(itemClickListener);
						if (activeMenuId == 1540) {
							positionTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
						} else {
							positionTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
						}
						break;
					}
				}
				break;
			case 1:
				for (int i = 0; i < count; i++) {
					switch (i) {
					case 0:
						timeTab = (Button) parent.getChildAt(i);
						timeTab.setTag(1003);
						timeTab.setOnClickListener(itemClickListener);
						if (activeMenuId == 1003) {
							timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
						} else {
							timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
						}
						break;
					case 1:
						detailTab = (Button) parent.getChildAt(i);
						detailTab.setTag(1020);
						detailTab.setText("明细");
						detailTab.setOnClickListener(itemClickListener);
						if (activeMenuId == 1020) {
							detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
						} else {
							detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
						}
						break;
					case 2:
						if (MainConfig.deviceInfo.maxRows == 2700) {
							detailTab = (Button) parent.getChildAt(i);
							detailTab.setTag(1020);
							detailTab.setText("明细");
							detailTab.setOnClickListener(itemClickListener);
							if (activeMenuId == 1020) {
								detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
							} else {
								detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
							}
						} else {
							dragonTab = (Button) parent.getChildAt(i);
							dragonTab.setTag(1252);
							dragonTab.setText("龙虎");
							dragonTab.setOnClickListener(itemClickListener);
							if (activeMenuId == 1252) {
								dragonTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
							} else {
								dragonTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
							}
						}
						break;
					}
				}
				break;
			case 2:
				for (int i = 0; i < count; i++) {
					switch (i) {
					case 0:
						timeTab = (Button) parent.getChildAt(i);
						timeTab.setTag(1003);
						timeTab.setOnClickListener(itemClickListener);
						if (activeMenuId == 1003) {
							timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
						} else {
							timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
						}
						break;
					case 1:
						detailTab = (Button) parent.getChildAt(i);
						detailTab.setTag(1020);
						detailTab.setText("明细");
						detailTab.setOnClickListener(itemClickListener);
						if (activeMenuId == 1020) {
							detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
						} else {
							detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
						}
						break;
					case 2:
						priceTab = (Button) parent.getChildAt(i);
						priceTab.setTag(1024);
						priceTab.setText("分价");
						priceTab.setOnClickListener(itemClickListener);
						if (activeMenuId == 1024) {
							priceTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
						} else {
							priceTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
						}
						break;
					}
				}
				break;
			case 3:
				for (int i = 0; i < count; i++) {
					switch (i) {
					case 0:
						timeTab = (Button) parent.getChildAt(i);
						timeTab.setTag(1003);
						timeTab.setOnClickListener(itemClickListener);
						if (activeMenuId == 1003) {
							timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
						} else {
							timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
						}
						break;
					case 1:
						detailTab = (Button) parent.getChildAt(i);
						detailTab.setTag(1020);
						detailTab.setText("明细");
						detailTab.setOnClickListener(itemClickListener);
						if (activeMenuId == 1020) {
							detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
						} else {
							detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
						}
						break;
					case 2:
						if (MainConfig.deviceInfo.maxRows == 2700) {
							detailTab = (Button) parent.getChildAt(i);
							detailTab.setTag(1020);
							detailTab.setText("明细");
							detailTab.setOnClickListener(itemClickListener);
							if (activeMenuId == 1020) {
								detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
							} else {
								detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
							}
						} else {
							dragonTab = (Button) parent.getChildAt(i);
							dragonTab.setTag(1252);
							dragonTab.setText("龙虎");
							dragonTab.setOnClickListener(itemClickListener);
							if (activeMenuId == 1252) {
								dragonTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
							} else {
								dragonTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
							}
						}
						break;
					}
				}
				break;
			}
		} else {
			for (int i = 0; i < count; i++) {
				switch (i) {
				case 0:
					timeTab = (Button) parent.getChildAt(i);
					timeTab.setTag(1003);
					timeTab.setOnClickListener(itemClickListener);
					if (activeMenuId == 1003) {
						timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
					} else {
						timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
					}
					break;
				case 1:
					detailTab = (Button) parent.getChildAt(i);
					detailTab.setTag(1020);
					detailTab.setText("明细");
					detailTab.setOnClickListener(itemClickListener);
					if (activeMenuId == 1020) {
						detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
					} else {
						detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
					}
					break;
				case 2:
					priceTab = (Button) parent.getChildAt(i);
					priceTab.setTag(1024);
					priceTab.setText("分价");
					priceTab.setOnClickListener(itemClickListener);
					if (activeMenuId == 1024) {
						priceTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
					} else {
						priceTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
					}
					break;
				}
			}
		}

		// Hide dragon and position tabs for specific device codes
		switch (MainConfig.deviceInfo.maxRows) {
		case 1500:
		case 1900:
			// Only buttons already held in the fields are hidden, and these may come from an
			// earlier call.
			if (dragonTab != null) dragonTab.setVisibility(GONE);
			if (positionTab != null) positionTab.setVisibility(GONE);
			break;
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		// A busy form or a loading layout blocks the switch: the page only relayouts and the
		// current tab stays active. A null page counts as ready.
		ContentPage page = getSecondaryPage();
		boolean pageReady = true;
		if (page != null) {
			if (page instanceof FormBase) {
				pageReady = !((FormBase) page).busy;
			} else if (page instanceof ContentLayout) {
				pageReady = !((ContentLayout) page).loading;
			} else {
				pageReady = true;
			}
		}
		if (!pageReady) {
			requestRelayout();
			return;
		}

		// The old content view is detached before the tab loop, which re-adds only the newly
		// chosen page.
		removeView(view);
		// resolveTab may replace the requested id with 1003 when the market mode has changed and
		// the id has no tab in the new mode.
		int newMenuId = resolveTab(arg0);
		if (newMenuId != menuAction) menuAction = newMenuId;

		int count = layout.getChildCount();
		for (int i = 0; i < count; i++) {
			// The tag that updateTabs set on each button is the menu id it selects. Buttons whose
			// id matches no case are skipped.
			int id = AppUtil.parseIntOr(((Button) layout.getChildAt(i)).getTag().toString());
			switch (id) {
			case 1002:
				if (id == newMenuId) {
					tab1002.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
					// createPage also sets menuAction and view, so addView attaches the page that
					// was just created or reused.
					createPage(id);
					addView(view);
				} else {
					tab1002.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
				}
				break;
			case 1003:
				if (id == newMenuId) {
					timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
					createPage(id);
					addView(view);
					trendView.showMainView();
				} else {
					timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
				}
				break;
			case 1020:
				if (id == newMenuId) {
					detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
					createPage(id);
					addView(view);
				} else {
					detailTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
				}
				break;
			case 1024:
				if (id == newMenuId) {
					priceTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
					createPage(id);
					addView(view);
				} else {
					priceTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
				}
				break;
			case 1250:
				if (id == newMenuId) {
					extraTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
					createPage(id);
					addView(view);
				} else {
					extraTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
				}
				break;
			case 1252:
				if (id == newMenuId) {
					dragonTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
					createPage(id);
					addView(view);
				} else {
					dragonTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
				}
				break;
			case 1540:
				if (id == newMenuId) {
					positionTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
					createPage(id);
					addView(view);
				} else {
					positionTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
				}
				break;
			case 1541:
				if (id == newMenuId) {
					tab1541.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
					// Shows the 1003 page and then calls cycleSubview on it, so this tab reuses
					// trendView instead of having a page of its own.
					createPage(1003);
					addView(view);
					trendView.cycleSubview();
				} else {
					tab1541.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
				}
				break;
			}
		}
		// The relayout runs whether or not a matching tab was found.
		requestRelayout();
	}

	@Override
	public void onVisible(boolean arg0) {
		// Any Exception is caught and discarded, so none reaches the caller.
		try {
			// Read before tag is overwritten below, so it reflects the title seen on the previous
			// call. When that title was empty, the current page is not notified.
			boolean isEmptyTag = AppUtil.isNullOrEmpty(tag);
			// Tabs are rebuilt only when FormBase.accountType differs from the value stored on the
			// last call.
			if (flags != FormBase.accountType) {
				updateTabs(layout, menuAction);
			}
			tag = FormBase.title;
			flags = FormBase.accountType;
			int resolved = resolveTab(menuAction);
			// When the id survives resolution, the visible page is notified. Otherwise
			// onPageSelected switches to the resolved page.
			if (resolved == menuAction) {
				if (!isEmptyTag) {
					ContentPage page = getSecondaryPage();
					if (page != null) page.onVisible(arg0);
				}
			} else {
				onPageSelected(menuAction);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Checks in priority order: the two literal title codes give 0, then isRealtimeOrAuth or
	 * isOnline gives 1, then isQuoteReady gives 3, and anything else gives 2. FormBase.title must
	 * be non-null, because trim is called on it directly.
	 */
	public int getMarketType(boolean forDisplay) {
		int mode;
		String title = FormBase.title.trim().toLowerCase();
		if (title.equals("1a0001") || title.equals("2a01")) {
			mode = 0;
		} else if (isRealtimeOrAuth() || isOnline()) {
			mode = 1;
		} else if (isQuoteReady()) {
			mode = 3;
		} else {
			mode = 2;
		}

		// Passing false also records the result in cachedMode. Passing true leaves cachedMode
		// alone so callers can compare against it.
		if (!forDisplay) {
			cachedMode = mode;
		}
		return mode;
	}

	/**
	 * While the mode still equals cachedMode, the id passes through unchanged. Otherwise the tabs
	 * are rebuilt and, in the maxRows range 1000 to 1099, the id is kept only if it is one of the
	 * mode's non-time tabs. Example: mode 2 offers 1020 and 1024, so 1252 resolves to 1003 while
	 * 1024 is kept.
	 */
	public int resolveTab(int menuId) {
		int resolved;
		int mode = getMarketType(true);
		if (mode != cachedMode) {
			updateTabs(layout, menuId);
			if (isIndexMarket()) {
				boolean hasMatchingTab = false;
				switch (mode) {
				case 0:
					if (menuId == 1252 || menuId == 1540) hasMatchingTab = true;
					break;
				case 1:
					if (menuId == 1020 || menuId == 1252) hasMatchingTab = true;
					break;
				case 2:
					if (menuId == 1020 || menuId == 1024) hasMatchingTab = true;
					break;
				case 3:
					if (menuId == 1020 || menuId == 1252) hasMatchingTab = true;
					break;
				default:
					hasMatchingTab = true;
					break;
				}
				// 1003 is in none of the lists, but the fallback returns 1003 anyway, so the time
				// tab always survives.
				resolved = hasMatchingTab ? menuId : 1003;
			} else {
				resolved = menuId;
			}
		} else {
			resolved = menuId;
		}

		// Any result other than 1003 resets the time tab to the default background. Highlighting
		// the new tab is left to onPageSelected.
		if (resolved != 1003) {
			timeTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
		}
		return resolved;
	}

	/**
	 * Sets menuAction, then points view at the page for that id. The page is created through the
	 * navigator with topicC bounds on first use, and the cached field is reused afterwards. Ids
	 * without a case, such as 1002, 1250 and 1541, leave view unchanged.
	 */
	public void createPage(int menuId) {
		menuAction = menuId;
		switch (menuAction) {
		case 1003:
			if (trendView == null) {
				view = app.toViewGroup(hostView).navigator.createPage(
						MainConfig.activity, hostView, menuAction, topicC, false, false);
				trendView = (QuoteChartView) view;
			} else {
				view = trendView;
				// Reusing a page re-runs this page's onVisible, which can rebuild the tabs or
				// switch pages.
				onVisible(false);
			}
			break;
		case 1020:
			if (detailView == null) {
				view = app.toViewGroup(hostView).navigator.createPage(
						MainConfig.activity, hostView, menuAction, topicC, false, false);
				detailView = (TechPanel) view;
			} else {
				view = detailView;
				onVisible(false);
			}
			break;
		case 1024:
			if (priceView == null) {
				view = app.toViewGroup(hostView).navigator.createPage(
						MainConfig.activity, hostView, menuAction, topicC, false, false);
				priceView = (TechPanel) view;
			} else {
				view = priceView;
				onVisible(false);
			}
			break;
		case 1252:
			// Id 1252 gets a MyScrollView built directly, and getSecondaryPage unwraps its child.
			if (scrollView4 == null) {
				view = new MyScrollView(MainConfig.activity,
						app.toViewGroup(hostView),
						app.toViewGroup(hostView).navigator,
						topicC, menuAction, false, false);
				scrollView4 = (MyScrollView) view;
			} else {
				view = scrollView4;
				onVisible(false);
			}
			break;
		case 1540:
			if (positionView == null) {
				view = app.toViewGroup(hostView).navigator.createPage(
						MainConfig.activity, hostView, menuAction, topicC, false, false);
				positionView = (MarketRiskForm) view;
			} else {
				view = positionView;
				onVisible(false);
			}
			break;
		}
	}

	/**
	 * Requires layoutViews to have set topicA, topicB and topicC first. Adds the quote bar (page
	 * 1257 in topicA), the inflated tab bar in topicB, and then the content page in topicC, in
	 * that top-to-bottom order.
	 */
	public void buildLayout(int menuId) {
		quoteBar = (StockQuoteForm) app.toViewGroup(hostView).navigator.createPage(
				MainConfig.activity, hostView, 1257, topicA, false, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				topicA.width(), topicA.height());
		quoteBar.setLayoutParams(params);
		quoteBar.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_topquotebg"));
		addView(quoteBar);

		// The tab bar is inflated from its layout by name.
		layout = (LinearLayout) app.inflate("tzt_trendlayout_topbar");
		params = new LinearLayout.LayoutParams(topicB.width(), topicB.height());
		layout.setLayoutParams(params);
		// Tabs are wired before the bar is added, so the highlighted button matches menuId from
		// the start.
		updateTabs(layout, menuId);
		addView(layout);

		createPage(menuId);
		// Falls back to the 1003 page only when view is still null, for example when menuId has no
		// case in createPage and no page was ever created.
		if (view == null) createPage(1003);
		params = new LinearLayout.LayoutParams(topicC.width(), topicC.height());
		view.setLayoutParams(params);
		addView(view);
	}

	@Override
	public void onHide() {
		// All children are detached and the bounds are recomputed before the rebuild. Child pages
		// cached in fields are reused by createPage rather than recreated.
		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		layoutViews();
		buildLayout(menuAction);
	}
}
