/*
 * Builds a vertical screen with a tab bar on top and one content page below it, and swaps the page
 * when a tab is chosen. The constructor narrows menuAction to 1021, 1511, 1025 or 1621 and then
 * calls onHide. onHide sizes the areas with computeBounds, inflates and wires the bar in
 * initTabBar, and creates or reuses the page through switchPage. onPageSelected later restyles
 * every tab and replaces the content view. Pages for 1025 and 1621 are created once and reused,
 * while the default and 1511 pages are built anew on each switch.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;

public class TabView extends MenuPage {
    public InfoListView defaultPage;
    public Button firstTab, secondTab, thirdTab, fourthTab;
    public InfoListView accountPage;
    public TechPanel tradePage;
    public WebPageView marketPage;

    public TabView(Activity activity, View view, int pageType, Bounds bounds) {
        super(activity, view, pageType, bounds);
        // colorIndex receives the page type exactly as passed in.
        state.colorIndex = pageType;
        // 1602 is first mapped to 1021. Any code outside the four accepted ones then also falls
        // back to 1021; for example 1600 becomes 1021 while 1025 is kept.
        if (menuAction == 1602) {
            menuAction = 1021;
        }
        switch (menuAction) {
            case 1621:
            case 1511:
            case 1021:
            case 1025:
                break;
            default:
                //初始页面
                menuAction = 1021;
                break;
        }
        // onHide is what builds the initial layout, so the tabs and the first page exist before
        // the view is first shown.
        onHide();
    }

    @Override
    public ContentPage getSecondaryPage() {
        // Any code other than 1511, 1025 and 1621 returns defaultPage. The result can be null, so
        // callers such as onVisible check it.
        ContentLayout currentFuncView = null;
        switch (menuAction) {
            case 1511:
                currentFuncView = accountPage;
                break;
            case 1025:
                currentFuncView = tradePage;
                break;
            case 1621:
                currentFuncView = marketPage;
                break;
            default:
                currentFuncView = defaultPage;
                break;
        }
        return currentFuncView;
    }

    public void computeBounds() {
        // The bar takes 8 percent of screen height, with integer division, below the layout top.
        // For example, a screen height of 1280 and a top of 0 give a bar bottom of 102. The
        // content area starts at 0 and is layoutMetrics.bottom minus 102 tall.
        topicB = new Bounds(layoutMetrics.left, layoutMetrics.top, layoutMetrics.right, layoutMetrics.top + MainConfig.getScreenHeight() * 8 / 100);
        topicC = new Bounds(layoutMetrics.left, 0, layoutMetrics.right, layoutMetrics.bottom - topicB.bottom);
    }

    public void setupTabs(LinearLayout tabsLayout, int position) {
        if (null != tabsLayout) {
            // Tabs are matched by child index: index 0 gets 1021, index 1 gets 1511 or 1621
            // depending on the device, and index 2 gets 1025. Further children are ignored. Each
            // tag holds the code that onPageSelected reads back. Only the tab whose code equals
            // position gets the selected background; the others keep their inflated look.
            int count = tabsLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        firstTab = (Button) tabsLayout.getChildAt(i);
                        firstTab.setTag(Integer.valueOf(1021));
                        firstTab.setOnClickListener(itemClickListener);
                        if (position == 1021) {
                            firstTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
                        }
                        break;
                    case 1:
                        // device types 1000 and 1001 get the 1621 tab in this slot instead of 1511
                        if (MainConfig.deviceInfo.maxRows != 1000 && MainConfig.deviceInfo.maxRows != 1001) {
                            secondTab = (Button) tabsLayout.getChildAt(i);
                            secondTab.setTag(Integer.valueOf(1511));
                            secondTab.setOnClickListener(itemClickListener);
                            if (position == 1511) {
                                secondTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
                            }
                        } else {
                            thirdTab = (Button) tabsLayout.getChildAt(i);
                            thirdTab.setTag(Integer.valueOf(1621));
                            thirdTab.setOnClickListener(itemClickListener);
                            if (position == 1621) {
                                thirdTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
                            }
                        }
                        break;
                    case 2:
                        fourthTab = (Button) tabsLayout.getChildAt(i);
                        fourthTab.setTag(Integer.valueOf(1025));
                        fourthTab.setOnClickListener(itemClickListener);
                        if (position == 1025) {
                            fourthTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onPageSelected(int pageType) {
        // The content view is re-added only in the branch whose tag equals pageType. A pageType
        // that matches no tab leaves the content area empty, with every tab showing the default
        // background.
        removeView(view);
        int currentTab;
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            // Each tag is a code set in setupTabs, so each case touches only a tab field that
            // setupTabs assigned. On devices 1000 and 1001, secondTab is left unset and 1621
            // occupies slot 1.
            currentTab = AppUtil.parseIntOr(((Button) layout.getChildAt(i)).getTag().toString());
            switch (currentTab) {
                case 1021:
                    if (currentTab == pageType) {
                        firstTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
                        switchPage(currentTab);
                        addView(view);
                    } else {
                        firstTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
                    }
                    break;
                case 1511:
                    if (currentTab == pageType) {
                        secondTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
                        switchPage(currentTab);
                        addView(view);
                    } else {
                        secondTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
                    }
                    break;
                case 1025:
                    if (currentTab == pageType) {
                        fourthTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
                        switchPage(currentTab);
                        addView(view);
                    } else {
                        fourthTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
                    }
                    break;
                case 1621:
                    if (currentTab == pageType) {
                        thirdTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabselected"));
                        switchPage(currentTab);
                        addView(view);
                    } else {
                        thirdTab.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_tabdefult"));
                    }
                    break;
            }

        }
        requestRelayout();
    }

    @Override
    public void onVisible(boolean byUser) {
        // Forwards visibility to whichever cached page matches the current menuAction.
        if (null != getSecondaryPage()) {
            getSecondaryPage().onVisible(byUser);
        }
    }

    @Override
    public void onHide() {
        // Removing all views means every call rebuilds from scratch. Bounds must be computed
        // before initTabBar, because it sizes the bar from topicB and the content from topicC.
        removeAllViews();
        setOrientation(LinearLayout.VERTICAL);
        computeBounds();
        initTabBar(menuAction);
    }

    public void initTabBar(int position) {
        // The bar is inflated again on each call and stored in layout, which onPageSelected
        // iterates.
        layout = (LinearLayout) app.inflate("tzt_f10layout_topbar");
        LinearLayout.LayoutParams console = new LinearLayout.LayoutParams(topicB.getWidth(), topicB.getHeight());
        layout.setLayoutParams(console);
        setupTabs(layout, position);
        addView(layout);
        // switchPage must run before the layout params are set, because it is what assigns view.
        switchPage(position);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(topicC.getWidth(), topicC.getHeight());
        view.setLayoutParams(param);
        addView(view);
    }

    public void switchPage(int position) {
        // menuAction is updated first, so getSecondaryPage and onVisible already see the new code
        // inside this switch.
        menuAction = position;
        switch (menuAction) {
            default:
                // Any code other than 1511, 1025 and 1621 takes this branch and resets the menu
                // state to 1021. The first time, an InfoListView is built directly. Afterwards the
                // navigator builds a new page, and the cast assumes it returns an InfoListView.
                app.resetMenuState(1021);
                if (null == defaultPage) {
                    view = new InfoListView(MainConfig.activity, hostView, menuAction, topicC);
                } else {
                    view = app.toViewGroup(hostView).navigator.createPage(MainConfig.activity, hostView, menuAction, topicC, false, false);
                }
                defaultPage = (InfoListView) view;
                break;

            case 1511:
                // A fresh page is created on every switch to 1511 and replaces accountPage.
                app.resetMenuState(1511);
                view = app.toViewGroup(hostView).navigator.createPage(MainConfig.activity, hostView, menuAction, topicC, false, false);
                accountPage = (InfoListView) view;
                break;
            case 1025:
                // The 1025 page is created once. Later switches reuse it and call
                // onVisible(false), which reaches tradePage through the already-updated
                // menuAction. Unlike the two branches above, this one does not reset the menu
                // state.
                if (null == tradePage) {
                    view = app.toViewGroup(hostView).navigator.createPage(MainConfig.activity, hostView, menuAction, topicC, false, false);
                    tradePage = (TechPanel) view;
                } else {
                    view = tradePage;
                    onVisible(false);
                }
                break;
            case 1621:
                // Same create-once-then-reuse rule as 1025, with marketPage as the cache.
                if (null == marketPage) {
                    view = app.toViewGroup(hostView).navigator.createPage(MainConfig.activity, hostView, menuAction, topicC, false, false);
                    marketPage = (WebPageView) view;
                } else {
                    view = marketPage;
                    onVisible(false);
                }
                break;
        }
    }


}
