/*
 * Lays out and switches the child views of one screen, each identified by a numeric tag. A mode
 * field, set by the entry methods showPage, backToMode, showPageByCode, showCodePage, showSubPage
 * and showUrlPage, decides which group of views is shown. Each entry clears the children, then
 * creates a view on first use or re-attaches the instance it kept. The get…Bounds methods compute
 * each region from contentRect, the column widths set in layoutRegions and flags such as
 * menuExpanded, store it in a field and rebind any page already living there. onLayout then places
 * every child by parsing its tag and reading those fields, toolbar and tab buttons report clicks
 * to onMessage as their tag strings, and onKeyUp steps back through the modes.
 */
package com.calbeza.android.simple.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.DownloadHandler;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.tool.MyButton;
import com.calbeza.android.simple.trade.InfoListView;
import com.calbeza.android.simple.trade.ReverseRepoPage;
import com.calbeza.android.simple.trade.EntrustOrderView;

import java.util.Vector;

public class PadViewGroup extends ViewGroupBase
{
    /**
     * Set by showDetailView; refreshInfoPage expects it to be a MyScrollView whose child is a
     * ReverseRepoPage.
     */
    public View detailPageView; // 3501 page
    public Bounds leftMenuBounds;
    public Bounds contentBounds;
    public Bounds dialogBounds;
    public Bounds menuBounds;
    public Bounds tradeBounds;
    public Bounds panelBounds;
    public Bounds fullBounds;
    public Bounds sideBounds;
    /**
     * Slot of the chart or bottom panel chosen last: 7 or 8 from the chart toggles, 30 to 32 from
     * the bottom tabs, 0 before any choice. On small screens the chart and the bottom panel get
     * the same rectangle, so refreshLayoutState uses this value to decide which of the two to
     * re-attach.
     */
    public int panelMode;
    /**
     * Pixel sizes filled in by layoutRegions; they stay zero until it runs, so bounds computed
     * before that have no footer strip, gap or side column.
     */
    private int footerHeight;
    private int smallGap;
    private int sideWidth;
    /**
     * Upper limit on the width of side views; getSideBounds clamps to it.
     */
    public int maxWidth;
    public View quoteMenuView; // 1202
    public View queryMenuView; // 1203
    public View tradeMenuView; // 1204
    /**
     * Created by showLeftFrame; most of the mode-switching code re-attaches this same instance
     * instead of rebuilding it.
     */
    public MyScrollView stockFrame; // 1505
    public com.calbeza.android.simple.ui.QuoteChartView fundFlowView; // 1255
    public com.calbeza.android.simple.ui.QuoteChartView menuTopView; // 1003
    public com.calbeza.android.simple.ui.TechChartView menuBottomView; // 1004
    public View buyPanel; // 1251
    public View sellPanel; // 1020
    public View holdPanel; // 1025
    public View newsPanel; // 1511
    public View marketPanel; // 1252
    public View webView;
    public ImageView backgroundImage;
    public TextView titleText;
    public View infoView; // 1026 / 1140
    public View tabView; // 1015
    public View quotePageView; // 1283
    public View extraView; // 1154 / 1527 / 1533
    public View overlayView; // 2100
    public View sideView; // 2103 / 2104
    public View overlayView2; // 2130 / 2131 / 2133
    public View stockListView; // 2117
    /**
     * Messages posted through postReload are delivered here; ReloadHandler is given this group
     * when it is built.
     */
    public Handler handler = new ReloadHandler(this);

    /**
     * The slot constants equal their own values and serve as button tags; for tags 2 to 8 the
     * value is also the slot index that onLayout counts in from the right edge of the toolbar.
     */
    private final int slot12 = 12;
    private final int slot11 = 11;
    private final int slot10 = 10;
    private final int slot9 = 9;
    private final int slot8 = 8;
    private final int slot7 = 7;
    private final int slot6 = 6;
    private final int slot5 = 5;
    private final int slot4 = 4;
    private final int slot3 = 3;
    private final int slot2 = 2;
    private final int slot23 = 23;
    private final int slot22 = 22;
    private final int slot21 = 21;
    private final int slot30 = 30;
    private final int slot31 = 31;
    private final int slot32 = 32;
    private final int slot50 = 50;

    /**
     * Holds only the buttons made by rebuildButtons; findButton searches this list rather than the
     * child views, and rebuildButtons detaches exactly these entries.
     */
    public Vector buttons;
    /**
     * Set through setMode: 0 by showPage, 1 by backToMode, 2 by showPageByCode and showCodePage, 3
     * by both showSubPage methods, 4 by showUrlPage. onLayout, the bounds getters, setFormText and
     * onKeyUp branch on it.
     */
    public int mode;
    /**
     * The mode in force before the last setMode call; closeContent returns to it and onKeyUp uses
     * it to pick the back target.
     */
    public int previousMode;
    /**
     * Page code last passed to showPage with a positive value; back navigation reopens it.
     */
    public int currentCode;
    /**
     * menuVisible decides whether the quote menu is shown and the stock frame offset by sideWidth;
     * menuExpanded decides, in modes 1 and 4, whether the charts and bottom panels also cover the
     * stock frame's strip.
     */
    public boolean menuVisible;
    public boolean menuExpanded;
    /**
     * Total width, gaps included, of the buttons right-aligned in the top toolbar; onLayout keeps
     * the add-stock button clear of it.
     */
    public int bottomOffset;

    /**
     * Starts in mode 0 with the menu shown and not expanded; previousMode equals mode, so the
     * first setMode records 0.
     */
    public PadViewGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        buttons = new Vector();
        mode = 0;
        previousMode = mode;
        currentCode = 0;
        menuVisible = true;
        menuExpanded = false;
        bottomOffset = 0;
    }

    /**
     * Opens page 1527 through MainConfig, passing the label of the button tagged 6, or an empty
     * string when the view with that tag is not a MyButton.
     */
    private void openStockPage()
    {
        View code = findViewByTag(6);
        String st = "";

        if (code != null && code instanceof MyButton)
        {
            st = ((MyButton) code).label;
        }

        MainConfig.getInstance().openPadPage(this, 1527, st, true);
    }

    /**
     * Creates the header and footer pages once, and only for the listed maxRows values. The header
     * is built from page 1503 but tagged 1501, so onLayout places it in headerRect. On other
     * devices both stay null, and showPage's later call here again does nothing.
     */
    private void ensureNavButtons()
    {
        if (MainConfig.deviceInfo.maxRows == 2502 || MainConfig.deviceInfo.maxRows == 2501 || MainConfig.deviceInfo.maxRows == 1501 ||
            MainConfig.deviceInfo.maxRows == 1000 || MainConfig.deviceInfo.maxRows == 2900 || MainConfig.deviceInfo.maxRows == 1001 ||
            MainConfig.deviceInfo.maxRows == 2300 || MainConfig.deviceInfo.maxRows == 1003 || MainConfig.deviceInfo.maxRows == 2600)
        {
            if (headerView == null)
            {
                headerView = navigator.createPage(MainConfig.activity, this, 1503, headerRect, false, true);
                addTaggedView(headerView, "1501");
            }

            if (footerView == null)
            {
                footerView = navigator.createPage(MainConfig.activity, this, 1504, footerRect, false, true);
                addTaggedView(footerView, "1504");
            }
        }
    }

    /**
     * Restores the mode-1 layout after removeViewsExcept. It rebuilds the toolbar, then handles
     * three areas in turn (chart, right trade column, bottom panel): it re-attaches whichever
     * existing view is VISIBLE with its bounds recomputed and rebound, or creates the default view
     * when none of that area exists. Tab backgrounds follow the show methods, with the active tab
     * on setNormalBackground and the others on setSelectedBackground.
     */
    private void refreshLayoutState()
    {
        rebuildButtons();
        refreshAddButton();

        // sync top panel

        if (menuTopView == null && this.menuBottomView == null)
        {
            showTopMenu();
        }
        else
        {
            // On small screens the chart comes back only when panelMode points at a chart toggle
            // or is still 0, because the bottom panel would take the same rectangle.
            if (!isSmallScreen() || isSmallScreen() && (panelMode == slot8 || panelMode == slot7 || panelMode == 0))
            {
                // A visibility of 0 is View.VISIBLE. Showing the top chart detaches toggle 8 and
                // attaches 7, the same pairing showMenuTop makes.
                if (menuTopView != null && menuTopView.getVisibility() == 0)
                {
                    addTaggedView(menuTopView, "");
                    getMenuBounds(1003);
                    removeView(findButton(8));
                    addTaggedView(findButton(7), "");
                }
                else
                {
                    if (this.menuBottomView != null && this.menuBottomView.getVisibility() == 0)
                    {
                        addTaggedView(this.menuBottomView, "");
                        getMenuBounds(1004);
                        removeView(findButton(7));
                        addTaggedView(findButton(8), "");
                    }
                }
            }
        }

        // sync right panel

        if (buyPanel == null && sellPanel == null && holdPanel == null)
        {
            showBuyPane();
        }
        else
        {
            // The buy panel is the default. When it is not visible, tab 23 is marked inactive
            // before the sell and hold panels are checked.
            if (buyPanel != null && buyPanel.getVisibility() == 0)
            {
                addTaggedView(buyPanel, "");
                getTradeBounds(1251);
            }
            else
            {
                ((MyButton)findButton(slot23)).setSelectedBackground();

                if (sellPanel != null && sellPanel.getVisibility() == 0)
                {
                    addTaggedView(sellPanel, "");
                    getTradeBounds(1020);
                    ((MyButton)findButton(slot22)).setNormalBackground();
                }
                else
                {
                    if (holdPanel != null && holdPanel.getVisibility() == 0)
                    {
                        addTaggedView(holdPanel, "");
                        getTradeBounds(1025);
                        ((MyButton)findButton(slot21)).setNormalBackground();
                    }
                }
            }
        }

        // sync bottom display

        boolean visible = !isSmallScreen() || (isSmallScreen() && (panelMode == slot30 || panelMode == slot31 || panelMode == slot32));

        // When none of the three bottom views exist yet, the news panel is created, but only if
        // the area is visible now.
        if (newsPanel == null && marketPanel == null && fundFlowView == null)
        {
            if (visible)
            {
                showNewsPane();
            }
        }
        else
        {
            if (newsPanel != null && newsPanel.getVisibility() == 0)
            {
                if (visible)
                {
                    addTaggedView(newsPanel, "");
                    getPanelBounds(1511);
                }
            }
            else
            {
                ((MyButton)findButton(slot30)).setSelectedBackground();

                if (marketPanel != null && marketPanel.getVisibility() == 0)
                {
                    MyButton btn = (MyButton)findButton(slot31);

                    if (btn != null)
                    {
                        btn.setNormalBackground();

                        if (visible)
                        {
                            addTaggedView(marketPanel, "");
                            getPanelBounds(1252);
                        }
                    }
                }
                else
                {
                    if (fundFlowView != null && fundFlowView.getVisibility() == 0)
                    {
                        MyButton btn = (MyButton)findButton(slot32);

                        if (btn != null)
                        {
                            btn.setNormalBackground();

                            if (visible)
                            {
                                addTaggedView(fundFlowView, "");
                                getPanelBounds(1255);
                            }
                        }
                    }
                }
            }
        }

        // Zero arguments are enough because onLayout ignores them and places children from the
        // stored bounds fields.
        onLayout(true, 0, 0, 0, 0);
    }

    /**
     * Wraps page 1283 in a MyScrollView sized by getSideBounds, which also stores sideBounds for
     * onLayout.
     */
    public void showQuotePage()
    {
        quotePageView = new MyScrollView(MainConfig.activity, this, navigator, getSideBounds(), 1283, false, true);
        addTaggedView(quotePageView, 1283 + "");
    }

    /**
     * Detaches the previous buttons and builds a new set for the current mode. Mode 0 gets only
     * the hide-menu button. Other modes get the top toolbar, the three trade tabs, and either
     * three bottom tabs on regular screens or one news tab elsewhere. addTradeButtons must run
     * first because it sets menuBounds, which getPanelBounds reads on larger screens. The toolbar
     * background and title are not put in buttons, so this method does not detach them.
     */
    public void rebuildButtons()
    {
        if (!AppUtil.isEmpty(buttons))
        {
            for (int j = 0; j < buttons.size(); j++)
            {
                View code = (View) buttons.elementAt(j);
                removeView(code);
            }
        }

        buttons = new Vector();

        if (mode == 0)
        {
            addHideMenuButton();
        }
        else
        {
            addTradeButtons();
            addLeftTabButtons();

            if (isRegularScreen())
            {
                addTabButtons();
            }
            else
            {
                addNewsButton();
            }
        }
    }

    /**
     * Button 50 flips menuVisible through onMessage; onLayout centres it vertically at the left
     * edge, 30 pixels wide.
     */
    public void addHideMenuButton()
    {
        MyButton button = new MyButton(MainConfig.activity, this, "", slot50 + "", AppUtil.getDrawableId(getContext(),
            "tzt_hidemenu"), AppUtil.getDrawableId(getContext(), "tzt_showmenu"), -1, 0, -1, -1);
        buttons.add(button);
        addTaggedView(button, slot50 + "");
    }

    /**
     * Builds the top toolbar above the chart: a background strip (tag 10), the stock title (tag
     * 11), the add-stock button 9 and the right-aligned buttons 8, 7, 6, 5, 4, 3 and 2. Each
     * right-aligned button adds its buttonWidth plus iconPadding to bottomOffset, except 8, which
     * shares the slot of 7.
     */
    public void addTradeButtons()
    {
        // menuBounds supplies both the strip width and the y offset used below, so it is computed
        // first when missing.
        if (menuBounds == null)
        {
            getMenuBounds(1003);
        }

        bottomOffset = 0;
        backgroundImage = new ImageView(MainConfig.activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(menuBounds.getWidth(), MainConfig.getInstance().getLineHeight());
        backgroundImage.setLayoutParams(params);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backgroundImage.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_hidemenutzt_abovetrendbg"));
        addTaggedView(backgroundImage, "10");

        titleText = new TextView(MainConfig.activity);
        titleText.setTextColor(Color.YELLOW);
        titleText.setTextSize(MainConfig.getInstance().getMainFontSize());
        titleText.setText(getStockTitle());
        titleText.setWidth(statusTextWidth);
        addTaggedView(titleText, "11");

        // Chart top measured from the content area's top, handed to every toolbar button.
        int y1 = menuBounds.y + menuBounds.top - contentRect.top;

        MyButton tagBtn = new MyButton(MainConfig.activity, this, "", slot9 + "", AppUtil.getDrawableId(getContext(),
            "tzt_padqueryaddstock"), AppUtil.getDrawableId(getContext(), "tzt_padquerydelstock"), -1, y1,
            -1, -1);
        buttons.add(tagBtn); // add stock button
        addTaggedView(tagBtn, slot9 + "");

        tagBtn = new MyButton(MainConfig.activity, this, "分时", slot8 + "", AppUtil.getDrawableId(getContext(), "tzt_buttonupbg"),
            AppUtil.getDrawableId(getContext(), "tzt_buttonupbg"), -1, y1, -1, -1);
        buttons.add(tagBtn); // time button
        addTaggedView(tagBtn, slot8 + "");

        tagBtn = new MyButton(MainConfig.activity, this, "K\u7ebf", slot7 + "", AppUtil.getDrawableId(getContext(),
            "tzt_buttonupbg"), AppUtil.getDrawableId(getContext(), "tzt_buttonupbg"), -1, y1, -1, -1); // k line button
        buttons.add(tagBtn);
        addTaggedView(tagBtn, slot7 + "");

        // One increment covers the shared slot of toggles 7 and 8, which onLayout puts at the same
        // place.
        bottomOffset += tagBtn.buttonWidth + tagBtn.iconPadding;

        // The warn, F9 and F10 buttons are offered only for stock and HK types, each with further
        // device or type conditions. When F10 is missing, onLayout moves F9 and warn one slot
        // towards the right edge.
        if (MainConfig.getInstance().isStockType() || MainConfig.getInstance().isHkType())
        {
            if (!MainConfig.isWarningHidden() && MainConfig.deviceInfo.maxRows != 2300 && MainConfig.deviceInfo.maxRows != 2502)
            {
                String warnText = "\u9884\u8b66";
                tagBtn = new MyButton(MainConfig.activity, this, warnText, slot6 + "", AppUtil.getDrawableId(getContext(),
                    "tzt_buttonupbg"), AppUtil.getDrawableId(getContext(), "tzt_buttonupbg"), -1, y1, -1,
                    -1); // add warn button
                buttons.add(tagBtn);
                addTaggedView(tagBtn, slot6 + "");

                bottomOffset += tagBtn.buttonWidth + tagBtn.iconPadding;
            }

            if (MainConfig.deviceInfo.maxRows != 1501 && MainConfig.deviceInfo.maxRows != 2502)
            {
                tagBtn = new MyButton(MainConfig.activity, this, "F9", slot5 + "", AppUtil.getDrawableId(getContext(),
                        "tzt_buttonupbg"), AppUtil.getDrawableId(getContext(), "tzt_buttonupbg"), -1, y1, -1,
                    -1); // add F9 button
                buttons.add(tagBtn);
                addTaggedView(tagBtn, slot5 + "");
                bottomOffset += tagBtn.buttonWidth + tagBtn.iconPadding;
            }

            if (!MainConfig.getInstance().isFundType() && !MainConfig.getInstance().isHkType())
            {
                tagBtn = new MyButton(MainConfig.activity, this, "F10", slot4 + "", AppUtil.getDrawableId(getContext(),
                        "tzt_buttonupbg"), AppUtil.getDrawableId(getContext(), "tzt_buttonupbg"), -1, y1, -1,
                    -1); // add F10 button
                buttons.add(tagBtn);
                addTaggedView(tagBtn, slot4 + "");
                bottomOffset += tagBtn.buttonWidth + tagBtn.iconPadding;
            }
        }

        String in_text = "\u4e70\u5165"; // 买入
        tagBtn = new MyButton(MainConfig.activity, this, in_text, slot3 + "", AppUtil.getDrawableId(getContext(), "tzt_buttonupbg"),
                AppUtil.getDrawableId(getContext(), "tzt_buttonupbg"), -1, y1, -1, -1);
        buttons.add(tagBtn);
        addTaggedView(tagBtn, slot3 + "");

        bottomOffset += tagBtn.buttonWidth + tagBtn.iconPadding;

        String out_text = "\u5356\u51fa"; // 卖出
        tagBtn = new MyButton(MainConfig.activity, this, out_text, slot2 + "", AppUtil.getDrawableId(getContext(), "tzt_buttonupbg"),
                AppUtil.getDrawableId(getContext(), "tzt_buttonupbg"), -1, y1, -1, -1);
        buttons.add(tagBtn);
        addTaggedView(tagBtn, slot2 + "");

        bottomOffset += tagBtn.buttonWidth + tagBtn.iconPadding;
    }

    /**
     * Adds tabs 23, 22 and 21 under the right-hand trade column, each given a third of pageIndex,
     * the column width; a pageIndex of 256 gives 85. Tab 23 starts with the active background
     * because the buy panel is the default. getTradeBounds runs first when no buy panel exists, so
     * tradeBounds is set before onLayout reads it.
     */
    public void addLeftTabButtons()
    {
        if (buyPanel == null)
        {
            getTradeBounds(1251);
        }

        int xb = pageIndex / 3;

        MyButton button = new MyButton(MainConfig.activity, this, "\u62a5\u4ef7", "23", AppUtil.getDrawableId(getContext(),
            "tzt_buttonleftbg"), AppUtil.getDrawableId(getContext(), "tzt_buttonleftbgselect"), -1, 0, xb,
            -1);
        button.setNormalBackground();
        buttons.add(button);
        addTaggedView(button, "23");

        button = new MyButton(MainConfig.activity, this, "\u660e\u7ec6", "22", AppUtil.getDrawableId(getContext(),
            "tzt_buttoncenterbg"), AppUtil.getDrawableId(getContext(), "tzt_buttoncenterbgselect"), -1, 0, xb,
            -1);
        buttons.add(button);
        addTaggedView(button, "22");

        button = new MyButton(MainConfig.activity, this, "\u8d22\u52a1", "21", AppUtil.getDrawableId(getContext(),
            "tzt_buttonrightbg"), AppUtil.getDrawableId(getContext(), "tzt_buttonrightbgselect"), -1, 0, xb,
            -1);
        buttons.add(button);
        addTaggedView(button, "21");
    }

    /**
     * Single bottom tab 30, used on screens that are not regular. Its size is one eighth of the
     * menu width once that width exceeds seven default button heights: with defaultHeight 40, a
     * 700-pixel menu gives 700 > 280 and a size of 87, while a 250-pixel menu keeps 40.
     */
    public void addNewsButton()
    {
        if (newsPanel == null)
        {
            getPanelBounds(1511);
        }

        int width = MyButton.defaultHeight;
        Bounds bounds = getMenuBounds(1003);
        int size = bounds.getWidth() > MyButton.defaultHeight * 7 ? bounds.getWidth() / 8 : width;
        MyButton button = new MyButton(MainConfig.activity, this, "最新要闻", slot30 + "", AppUtil.getDrawableId(getContext(),
            "tzt_buttononlyonebg"), AppUtil.getDrawableId(getContext(), "tzt_buttononlyonebg"), -1, 0, size, -1);
        button.setNormalBackground();
        buttons.add(button); // leftmost
        addTaggedView(button, slot30 + "");
    }

    /**
     * Same sizing rule with a sixth of the width above five default heights. getMenuBounds(0)
     * recomputes menuBounds without rebinding either chart. Tab 30 gets the left-edge background
     * only for stock types, where tabs 31 and 32 follow it; otherwise it uses the single-tab
     * background. Tabs 31 and 32 are given the textSize of tab 30.
     */
    public void addTabButtons()
    {
        if (newsPanel == null)
        {
            getPanelBounds(1511);
        }

        int width = MyButton.defaultHeight;
        Bounds bounds = getMenuBounds(0);
        int size = bounds.getWidth() > MyButton.defaultHeight * 5 ? bounds.getWidth() / 6 : width;
        MyButton button;

        if (MainConfig.getInstance().isStockType())
        {
            button = new MyButton(MainConfig.activity, this, "最新要闻", slot30 + "", AppUtil.getDrawableId(getContext(),
                "tzt_buttonleftbg"), AppUtil.getDrawableId(getContext(), "tzt_buttonleftbgselect"), -1, 0, size,
                -1);
        }
        else
        {
            button = new MyButton(MainConfig.activity, this, "最新要闻", slot30 + "", AppUtil.getDrawableId(getContext(),
                "tzt_buttononlyonebg"), AppUtil.getDrawableId(getContext(), "tzt_buttononlyonebg"), -1, 0, size,
                -1);
        }

        button.setNormalBackground();
        buttons.add(button); // leftmost
        addTaggedView(button, slot30 + "");
        int wt = button.textSize;

        if (MainConfig.getInstance().isStockType())
        {
            button = new MyButton(MainConfig.activity, this, "大单监控", slot31 + "", AppUtil.getDrawableId(getContext(),
                "tzt_buttoncenterbg"), AppUtil.getDrawableId(getContext(), "tzt_buttoncenterbgselect"), wt, 0,
                size, -1);
            buttons.add(button);
            addTaggedView(button, slot31 + "");

            button = new MyButton(MainConfig.activity, this, "资金流向", slot32 + "", AppUtil.getDrawableId(getContext(),
                "tzt_buttonrightbg"), AppUtil.getDrawableId(getContext(), "tzt_buttonrightbgselect"), wt, 0,
                size, -1);
            buttons.add(button);
            addTaggedView(button, slot32 + "");
        }
    }

    /**
     * Left column sideWidth wide and as tall as the content area. It is built on the first call
     * and cached, so later changes to sideWidth or contentRect do not reach it.
     */
    public Bounds getLeftMenuBounds()
    {
        int top = contentRect.top;

        if (leftMenuBounds == null)
        {
            leftMenuBounds = new Bounds(0, 0, sideWidth, contentRect.getHeight(), 0, top);
        }

        return leftMenuBounds;
    }

    /**
     * Region for the stock frame. Outside modes 0 and 4 it starts at the left edge and is
     * pageCount wide. In modes 0 and 4 it starts after the left menu when the menu is visible
     * (contentRect.right minus sideWidth wide), or fills the width otherwise. When bounds were
     * computed before, the frame's page is rebound to the new rectangle with the current stock
     * title.
     */
    public Bounds getContentBounds()
    {
        int xb = contentRect.top;
        int twA = 0;
        int twB = 0;

        if (mode != 0 && mode != 4)
        {
            twB = pageCount;
            twA = 0;
        }
        else
        {
            twA = isMenuVisible(stockFrame) ? sideWidth : 0;
            twB = isMenuVisible(stockFrame) ? contentRect.right - sideWidth : contentRect.right;
        }

        Bounds result = new Bounds(0, 0, twB, contentRect.getHeight(), twA, xb);
        if (contentBounds != null && stockFrame != null)
        {
            ContentPage targetForm = findFormView(stockFrame);
            targetForm.onBind(result, FormBase.title);
        }

        contentBounds = result;
        return contentBounds;
    }

    public Bounds getMenuBottomBounds()
    {
        return getMenuBounds(1004);
    }

    /**
     * Everything right of the left column: offset by sideWidth, the rest of the width, full
     * height. loadPage uses it for web pages other than 1012, 1021 and 1510, and showSubPage uses
     * it for unlisted codes.
     */
    public Bounds getFullBounds()
    {
        int x = sideWidth;
        int y1 = contentRect.top;
        fullBounds = new Bounds(0, 0, contentRect.getWidth() - sideWidth, contentRect.getHeight(), x, y1);
        return fullBounds;
    }

    /**
     * Like getFullBounds but clamped to maxWidth. For a 1280-pixel content area, a 225-pixel side
     * column and a maxWidth of 480, w is 1055, so the side view gets 480. The result is stored in
     * sideBounds, which onLayout and getDialogBounds read.
     */
    public Bounds getSideBounds()
    {
        int x = sideWidth;
        int y = contentRect.top;
        int w = contentRect.getWidth() - sideWidth;
        Bounds side = new Bounds(0, 0, (w > maxWidth) ? maxWidth : contentRect.getWidth() - sideWidth, contentRect.getHeight(), x, y);
        sideBounds = side;
        return sideBounds;
    }

    /**
     * Reloads the attached page 3501 in place, or opens it through showPageByCode when it is not
     * attached.
     */
    public void refreshInfoPage()
    {
        if (findViewByTag(3501) != null)
        {
            ((ReverseRepoPage)((MyScrollView)detailPageView).child).reloadData();
        }
        else
        {
            showPageByCode(3501);
        }
    }

    /**
     * Leaves web-content mode by returning to previousMode and detaching webView. setMode then
     * records the web mode as previousMode, so a second call switches back instead of unwinding
     * further.
     */
    public void closeContent()
    {
        setMode(previousMode);
        super.removeView(webView);
        onLayout(true, 0, 0, 0, 0);
    }

    /**
     * Applies a change of menuVisible outside mode 1. getContentBounds resizes the stock frame,
     * the quote menu is detached and re-attached only when visible, and its page is rebound to
     * leftMenuBounds.
     */
    public void toggleHideMenu()
    {
        getContentBounds();

        if (quoteMenuView != null)
        {
            super.removeView(quoteMenuView);

            if (menuVisible)
            {
                addTaggedView(quoteMenuView, "");
            }

            findFormView(quoteMenuView).onBind(leftMenuBounds, FormBase.title);
        }

        updateHideButton();
        onLayout(true, 0, 0, 0, 0);
    }

    /**
     * Button 50 shows the selected background while the menu is hidden. Detaching and re-adding it
     * makes it the last child, so it is drawn above the views attached before it.
     */
    public void updateHideButton()
    {
        MyButton form = (MyButton) findButton(50);

        if (form != null)
        {
            if (!menuVisible)
            {
                form.setSelectedBackground();
            }
            else
            {
                form.setNormalBackground();
            }
        }

        super.removeView(form);
        addTaggedView(form, "");
    }

    /**
     * Handles button 9. It passes the current isDefaultAccount result and the stock title to
     * updateSelfStock and refreshes button 9. It then sets the price mode on a StockQuoteForm
     * built here with zero bounds and never attached to this group.
     */
    public void toggleDetailMode()
    {
        boolean isQuery = MainConfig.getInstance().isDefaultAccount();
        MainConfig.getInstance().updateSelfStock(isQuery, FormBase.title);
        refreshAddButton();

        com.calbeza.android.simple.ui.StockQuoteForm param = new com.calbeza.android.simple.ui.StockQuoteForm(MainConfig.activity, this, 0, new Bounds(0, 0, 0, 0));
        param.setPriceMode(isQuery);
    }

    /**
     * Button 9 shows its normal background when isDefaultAccount is true and the selected one
     * otherwise; the layout pass runs even when the button is absent.
     */
    public void refreshAddButton()
    {
        boolean isQuery = MainConfig.getInstance().isDefaultAccount();
        MyButton button = (MyButton) findButton(9);

        if (button != null)
        {
            if (isQuery)
            {
                button.setNormalBackground();
            }
            else
            {
                button.setSelectedBackground();
            }
        }

        onLayout(true, 0, 0, 0, 0);
    }

    /**
     * Switches the chart area to the top chart. Both charts and the web view are detached, and
     * toggle 8 is swapped for 7 so the button offers the other chart. panelMode records 7, and the
     * top chart is created or re-attached with fresh bounds.
     */
    public void showMenuTop()
    {
        removeView(menuBottomView);
        removeView(menuTopView);
        removeView(webView);

        // hide bottom and show top

        removeView(findButton(slot8));
        addTaggedView(findButton(slot7), "");

        panelMode = slot7;

        if (menuTopView == null)
        {
            showTopMenu();
        }
        else
        {
            addTaggedView(menuTopView, "");
            getMenuBounds(1003);
        }
    }

    /**
     * Mirror of showMenuTop for the bottom chart (tag 1004); toggle 8 stays attached and panelMode
     * becomes 8.
     */
    public void showMenuBottom()
    {
        removeView(menuBottomView);
        removeView(menuTopView);
        removeView(webView);

        // hide top and show bottom

        removeView(findButton(slot7));
        addTaggedView(findButton(slot8), "");

        panelMode = slot8;

        if (menuBottomView == null)
        {
            showBottomMenu();
        }
        else
        {
            addTaggedView(menuBottomView, "");
            getMenuBottomBounds();
        }
    }

    /**
     * Chooses the settings key by type (fund, HK or other) and opens it as web page 1510 in mode
     * 4.
     */
    public void showF9Info()
    {
        if (MainConfig.getInstance().isFundType())
        {
            showUrlPage("FundF9info", 1510);
        }
        else if (MainConfig.getInstance().isHkType())
        {
            showUrlPage("HKF9info", 1510);
        }
        else
        {
            showUrlPage("F9info", 1510);
        }
    }

    /**
     * Opens the settings key F10info as web page 1021; loadPage fills the stock code into it.
     */
    public void showF10Info()
    {
        showUrlPage("F10info", 1021);
    }

    /**
     * Makes tab 23 active and 22 and 21 inactive, detaches all three trade panels, then creates or
     * re-attaches the buy panel with its bounds recomputed and rebound.
     */
    public void showBuyPanel()
    {
        ((MyButton)findButton(slot23)).setNormalBackground();
        removeView(buyPanel);
        ((MyButton)findButton(slot22)).setSelectedBackground();
        removeView(sellPanel);
        ((MyButton)findButton(slot21)).setSelectedBackground();
        removeView(holdPanel);

        if (buyPanel == null)
        {
            showBuyPane();
        }
        else
        {
            addTaggedView(buyPanel, "");
            getTradeBounds(1251);
        }
    }

    /**
     * Same flow as showBuyPanel for the sell panel (tag 1020), with tab 22 active.
     */
    public void showSellPanel()
    {
        ((MyButton)findButton(slot23)).setSelectedBackground();
        removeView(buyPanel);
        ((MyButton)findButton(slot22)).setNormalBackground();
        removeView(sellPanel);
        ((MyButton)findButton(slot21)).setSelectedBackground();
        removeView(holdPanel);

        if (sellPanel == null)
        {
            showSellPane();
        }
        else
        {
            addTaggedView(sellPanel, "");
            getTradeBounds(1020);
        }
    }

    /**
     * Same flow as showBuyPanel for the hold panel (tag 1025), with tab 21 active.
     */
    public void showHoldPanel()
    {
        ((MyButton)findButton(slot23)).setSelectedBackground();
        removeView(buyPanel);
        ((MyButton)findButton(slot22)).setSelectedBackground();
        removeView(sellPanel);
        ((MyButton)findButton(slot21)).setNormalBackground();
        removeView(holdPanel);

        if (holdPanel == null)
        {
            showHoldPane();
        }
        else
        {
            addTaggedView(holdPanel, "");
            getTradeBounds(1025);
        }
    }

    /**
     * Makes tab 30 active and shows the news panel. On regular screens, where tabs 31 and 32
     * exist, those tabs are marked inactive and their views detached. panelMode becomes 30, which
     * lets refreshLayoutState restore this panel rather than the chart on small screens.
     */
    public void showNewsPanel()
    {
        ((MyButton)findButton(slot30)).setNormalBackground();
        removeView(newsPanel);

        if (isRegularScreen())
        {
            MyButton btn = ((MyButton)findButton(slot31));

            if (btn != null)
            {
                btn.setSelectedBackground();
            }

            removeView(marketPanel);
            btn = (MyButton) findButton(slot32);

            if (btn != null)
            {
                btn.setSelectedBackground();
            }

            removeView(fundFlowView);
        }

        panelMode = slot30;

        if (newsPanel == null)
        {
            showNewsPane();
        }
        else
        {
            addTaggedView(this.newsPanel, "");
            getPanelBounds(1511);
        }
    }

    // unwraps a MyScrollView to the page it holds

    @Override
    public ContentPage findFormView(View view)
    {
        // Returns null when the view is neither kind, when a MyScrollView's child is not a
        // ContentPage, or when the view is null, since instanceof is false for null.
        ContentPage result = null;

        if (view instanceof MyScrollView)
        {
            View container = ((MyScrollView) view).child;

            if (container != null && container instanceof ContentPage)
            {
                result = (ContentPage) container;
            }
        }
        else
        {
            if (view instanceof ContentPage)
            {
                result = (ContentPage) view;
            }
        }

        return result;
    }

    @Override
    public void onPrepare()
    {
    }

    /**
     * Records the old mode first, so previousMode holds the mode just left, even when the new mode
     * equals the old one.
     */
    public void setMode(int mode)
    {
        previousMode = this.mode;
        this.mode = mode;
    }

    /**
     * Builds a new stock frame for the given page in getContentBounds. With flag false it is only
     * tagged 1505 and not attached, so the caller must add it later.
     */
    public void showLeftFrame(int code, boolean flag)
    {
        stockFrame = new MyScrollView(MainConfig.activity, this, navigator, getContentBounds(), code, false, true);
        if (flag)
        {
            addTaggedView(stockFrame, "1505");
        }
        else
        {
            stockFrame.setTag(1505);
        }
    }

    @Override
    public void layoutRegions(Bounds bounds, int code)
    {
        // Sets the pixel sizes, then the two column widths. pageIndex, the trade column, is a
        // third of the screen width on small screens; elsewhere it is a fifth when that reaches
        // 198, or else 198. pageCount, the stock-frame width outside modes 0 and 4, is a quarter
        // of the width, or 0 on small screens. A 1280-wide large screen gives 256 and 320; a
        // 980-wide one gives 198 and 245. Both are set before any page below computes its bounds.
        int w = 198;
        footerHeight = MainConfig.getInstance().toPixels(27);
        smallGap = MainConfig.getInstance().toPixels(5);
        sideWidth = MainConfig.getInstance().toPixels(150);
        maxWidth = MainConfig.getInstance().toPixels(320);

        if (isSmallScreen())
        {
            w = MainConfig.getScreenWidth() / 3;
        }
        else if (MainConfig.getScreenWidth() / 5 >= 198)
        {
            w = MainConfig.getScreenWidth() / 5;
        }

        pageIndex = w;
        pageCount = isSmallScreen() ? 0 : MainConfig.getScreenWidth() / 4;
        super.layoutRegions(bounds, code);

        // Header and footer setup is skipped for code 2004.
        if (code != 2004)
        {
            ensureNavButtons();
        }

        // Code 2008 restores a page chosen by AppUtil.loadCounter. For 1600 it opens page 1516 and
        // then enters mode 1 through backToMode with FormBase.accountType. Any other code becomes
        // a full-screen page tagged with that code.
        if (code == 2008)
        {
            int actionCode = AppUtil.loadCounter;

            switch (actionCode)
            {
                case 2103:
                    showPageByCode(actionCode);
                    break;
                case 1154:
                    showSubPage(actionCode);
                    break;
                case 1600:
                    showPage(1516, false);
                    backToMode(FormBase.accountType);
                    break;
                default:
                    showPage(actionCode, false);
                    break;
            }
        }
        else
        {
            currentView = navigator.createPage(MainConfig.activity, this, code, new Bounds(0, 0, MainConfig.getScreenWidth(), MainConfig.getScreenHeight()), false, true);
            addTaggedView(currentView, code + "");
        }
    }

    /**
     * Updates the header text for the current mode and does nothing when there is no header. Modes
     * 0 and 1 also store the code as the stock frame controller's keyword. In mode 1 the header is
     * filled from the keyword before it is overwritten, and the toolbar title is refreshed.
     */
    public void setFormText(String code)
    {
        if (headerView == null)
        {
            return;
        }

        switch (mode)
        {
            case 0:
                ((com.calbeza.android.simple.ui.PadStockQuoteForm) headerView).setStatusText(code);

                if (resolveController(stockFrame) != null)
                {
                    resolveController(stockFrame).keyword = code;
                }
                break;
            case 1:
                ((com.calbeza.android.simple.ui.PadStockQuoteForm) headerView).setTexts(resolveController(stockFrame).keyword, getStockTitle());

                if (titleText != null)
                {
                    titleText.setText(getStockTitle());
                    titleText.setWidth(statusTextWidth);
                }

                if (resolveController(stockFrame) != null)
                {
                    resolveController(stockFrame).keyword = code;
                }
                break;
            case 2:
            case 3:
                ((com.calbeza.android.simple.ui.PadStockQuoteForm) headerView).setStatusText(code);
                break;
            case 4:
                ((com.calbeza.android.simple.ui.PadStockQuoteForm) headerView).setStatusText(code);
                break;
            default:
                break;
        }
    }

    /**
     * Resolves url as a system-setting key, fills in the stock code according to code and type,
     * then replaces webView and tags it with code so onLayout can size it. It returns early,
     * leaving the old webView attached, when the key or the final URL is empty. FormBase.title is
     * trimmed in place, so every other reader sees the trimmed value.
     */
    public void loadPage(String url, int code)
    {
        url = MainConfig.getSystemSetting().getValue(url);

        if (AppUtil.isNullOrEmpty(url))
        {
            return;
        }

        if (!AppUtil.isNullOrEmpty(FormBase.title))
        {
            FormBase.title = FormBase.title.trim();
        }

        // Pages 1021, and 1510 for fund or HK types, take the title as the code. Outside maxRows
        // 1501, an HK code starting with H or h on page 1510 loses that letter first, so H12345
        // becomes 12345.
        if (code == 1021 ||
                code == 1510 && (MainConfig.getInstance().isFundType() || MainConfig.getInstance().isHkType()))
        {
            if (MainConfig.deviceInfo.maxRows == 1501)
            {
                url = MainConfig.fillStockCode(url, FormBase.title);
            }
            else
            {
                String localCode = FormBase.title;

                if (code == 1510 && MainConfig.getInstance().isHkType() && localCode.toUpperCase().startsWith("H"))
                {
                    localCode = localCode.substring(1, localCode.length());
                }

                url = MainConfig.fillStockCode(url, localCode);
            }
        }
        else
        {
            // Page 1510 for other types fills in the title unchanged.
            if ((code == 1510) && !MainConfig.getInstance().isFundType())
            {
                url = MainConfig.fillStockCode(url, FormBase.title);
            }
            else
            {
                // For page 1527 the URL from the key is discarded and replaced by the setting
                // tztyujingurl, with the title appended as a StockCode parameter when one is set.
                if (code == 1527)
                {
                    url = MainConfig.getSystemSetting().getValue("tztyujingurl");

                    if (!AppUtil.isNullOrEmpty(FormBase.title))
                    {
                        url += "&StockCode=" + FormBase.title;
                    }
                }
            }
        }

        if (AppUtil.isNullOrEmpty(url))
        {
            return;
        }

        if (mode == 4)
        {
            String code1 = "";

            if (webView != null && webView.getTag() != null)
            {
                code1 = webView.getTag().toString();
            }

            if (!AppUtil.isNullOrEmpty(code1))
            {
                AppUtil.parseIntOr(code1);
            }
        }

        // The old web view is detached and dropped before the new one is made, even when the code
        // is the same.
        super.removeView(webView);
        webView = null;

        // Page 1012 leaves all region bounds untouched; 1021 and 1510 recompute menuBounds, and
        // the rest recompute fullBounds. onLayout itself gives 1012, 1021, 1510 and 1544 the whole
        // content rectangle.
        if (code != 1012)
        {
            if (code != 1021 && code != 1510)
            {
                getFullBounds();
            }
            else
            {
                getMenuBounds(code);
            }
        }

        // Page 1544, and page 1012 on maxRows 2300, are built by the navigator over contentRect.
        // All others become a WebView with JavaScript enabled, a download listener and this
        // group's client classes, loading the resolved URL.
        if (code == 1544)
        {
            webView = navigator.createPage(MainConfig.activity, this, code, contentRect, false, true);
        }
        else
        {
            if (code == 1012 && MainConfig.deviceInfo.maxRows == 2300)
            {
                webView = navigator.createPage(MainConfig.activity, this, code, contentRect, false, true);
            }
            else
            {
                webView = new WebView(MainConfig.activity);
                ((WebView) webView).setDownloadListener(new DownloadHandler());
                ((WebView) webView).getSettings().setJavaScriptEnabled(true);
                ((WebView) webView).requestFocusFromTouch();
                ((WebView) webView).requestFocus();
                ((WebView) webView).setScrollBarStyle(0x01000000);
                ((WebView) webView).setWebViewClient(new ServerWebViewClient(this));
                ((WebView) webView).setWebChromeClient(new ServerWebChromeClient(this));
                ((WebView) webView).loadUrl(url);
            }
        }

        addTaggedView(webView, code + "");
    }

    /**
     * Creates page 2100 in getDialogBounds. flag true starts it right after the left column; flag
     * false also skips the current side view's width.
     */
    public void showQuoteFrame(boolean flag)
    {
        overlayView = new MyScrollView(MainConfig.activity, this, navigator, getDialogBounds(flag), 2100, false, true);
        addTaggedView(overlayView, "2100");
    }

    /**
     * Forwards a selection to one chart: the fund-flow chart when b is true and the top chart
     * otherwise. A chart that does not exist is skipped.
     */
    public void syncCrosshair(boolean b, int code, boolean flag)
    {
        if (b)
        {
            if (fundFlowView != null)
            {
                fundFlowView.setSelected(code, flag);
            }
        }
        else
        {
            if (menuTopView != null)
            {
                menuTopView.setSelected(code, flag);
            }
        }
    }

    /**
     * True when the stock frame exists, counts as shown (small screen in mode 0 or 1, or not
     * INVISIBLE), and holds page 1001 or 1516.
     */
    public boolean isNewsPageShown()
    {
        boolean result = false;

        if (stockFrame != null && (isSmallScreen() && (mode == 0 || mode == 1) || stockFrame.getVisibility() != INVISIBLE))
        {
            ContentPage form = this.findFormView(stockFrame);

            if (form != null)
            {
                int code = form.getPageId();

                if (code == 1001 || code == 1516)
                {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * For these four codes, showPage rebinds the quote menu to the page and opens the page itself
     * in the stock frame.
     */
    public boolean isNewsCode(int code)
    {
        boolean result = code == 1001 || code == 1516 || code == 1008 || code == 1009;
        return result;
    }

    /**
     * Makes tab 31 active and 30 and 32 inactive, detaches the three bottom views and sets
     * panelMode to 31 before the market panel is created or re-attached.
     */
    public void showMarketPanel()
    {
        ((MyButton)findButton(30)).setSelectedBackground();
        removeView(newsPanel);
        ((MyButton)findButton(31)).setNormalBackground();
        removeView(marketPanel);
        ((MyButton)findButton(32)).setSelectedBackground();
        removeView(fundFlowView);
        panelMode = slot31;

        if (marketPanel == null)
        {
            showMarketPane();
        }
        else
        {
            addTaggedView(marketPanel, "");
            getPanelBounds(1252);
        }
    }

    /**
     * Same flow as showMarketPanel for the fund-flow chart, with tab 32 active and panelMode 32.
     */
    public void showFlowPanel()
    {
        ((MyButton)findButton(30)).setSelectedBackground();
        removeView(newsPanel);
        ((MyButton)findButton(31)).setSelectedBackground();
        removeView(marketPanel);
        ((MyButton)findButton(32)).setNormalBackground();
        removeView(fundFlowView);
        panelMode = slot32;

        if (fundFlowView == null)
        {
            showFlowPane();
        }
        else
        {
            addTaggedView(fundFlowView, "");
            getPanelBounds(1255);
        }
    }

    /**
     * Stores the title as the trade code, then checks two login flags in order. Without
     * isTradeLogged it shows popup 2001; with it but without isTradeLoggedIn it shows popup 2050.
     * Both cases send statistic 21030 through sendStatistics, and page 2103 opens in mode 2 only
     * when both checks pass.
     */
    public void onBuyClick()
    {
        MainConfig.setTradeStockCode(FormBase.title);

        if (!MainConfig.isTradeLogged())
        {
            sendStatistics(2103);
            MainConfig.getInstance().showPopupView(2001, null, null, this);
        }
        else if (!MainConfig.isTradeLoggedIn)
        {
            sendStatistics(2103);
            MainConfig.getInstance().showPopupView(2050, null, null, this);
        }
        else
        {
            showPageByCode(2103);
        }
    }

    /**
     * Same checks as onBuyClick, with page 2104 and statistic 21040.
     */
    public void onSellClick()
    {
        MainConfig.setTradeStockCode(FormBase.title);

        if (!MainConfig.isTradeLogged())
        {
            sendStatistics(2104);
            MainConfig.getInstance().showPopupView(2001, null, null, this);
        }
        else if (!MainConfig.isTradeLoggedIn)
        {
            sendStatistics(2104);
            MainConfig.getInstance().showPopupView(2050, null, null, this);
        }
        else
        {
            showPageByCode(2104);
        }
    }

    /**
     * The dialog starts right of the left column, plus the side view's width unless flag is true
     * or no side bounds exist, and runs to the right edge. With a content width of 1280, sideWidth
     * 225 and a 480-wide side view, flag false gives x 705 and width 575.
     */
    public Bounds getDialogBounds(boolean flag)
    {
        int x = sideBounds == null || flag ? 0 : sideBounds.getWidth();
        dialogBounds = new Bounds(0, 0, contentRect.getWidth() - sideWidth - x, contentRect.getHeight(),
            sideWidth + x, contentRect.top);
        return dialogBounds;
    }

    public void onShow()
    {
    }

    /**
     * Enters mode 0 for a positive code. It stores the code in currentCode, clears the children,
     * re-enables the menu, and re-attaches or creates the quote menu and stock frame. For news
     * codes the quote menu is rebound to the code and a new frame is built for that page; other
     * codes build the frame for page 1505. Unless flag is set, the row is selected in the quote
     * menu for other codes, or in the frame for news codes.
     */
    public void showPage(int page1, boolean flag)
    {
        if (headerView == null || footerView == null)
        {
            ensureNavButtons();
        }

        if (page1 > 0)
        {
            currentCode = page1;
            setMode(0);

            // pages outside the news set are opened in the stock frame
            boolean bFlag = isNewsCode(page1);
            bFlag = bFlag ? false : true;
            removeViewsExcept(null);
            enableMenu();

            if (quoteMenuView == null)
            {
                showQuoteMenu();
            }
            else
            {
                addTaggedView(quoteMenuView, "");
            }

            if (!bFlag)
            {
                (findFormView(quoteMenuView)).onBind(leftMenuBounds, page1 + "");
            }

            if (stockFrame == null)
            {
                showLeftFrame(bFlag ? 1505 : page1, true);
            }
            else
            {
                addTaggedView(stockFrame, "");
                getContentBounds();
            }

            if (!flag)
            {
                if (bFlag)
                {
                    if (quoteMenuView != null)
                    {
                        (findFormView(quoteMenuView)).onSelectRow(page1);
                    }
                }
                else
                {
                    if (stockFrame != null)
                    {
                        (findFormView(stockFrame)).onSelectRow(page1);
                    }
                }
            }

            // contentView is set by showToolbar, so the toolbar page 1099 is built only on the
            // first showPage.
            if (contentView == null && buttons != null)
            {
                showToolbar();
            }

            // Buttons and the hide button are rebuilt after the mode change so they match mode 0.
            rebuildButtons();
            updateHideButton();
            onLayout(true, 0, 0, 0, 0);
        }
    }

    public void updateHeaderText(String text)
    {
        if (headerView != null)
        {
            ((com.calbeza.android.simple.ui.PadStockQuoteForm) headerView).setStatusText(text);
        }
    }

    /**
     * Mode 3 with the trade menu on the left and a web page from loadPage; codes of zero or below
     * are ignored.
     */
    public void showSubPage(String str, int code)
    {
        if (code <= 0)
        {
            return;
        }

        setMode(3);
        enableMenu();
        removeViewsExcept(null);

        if (tradeMenuView == null)
        {
            showTradeMenu();
        }
        else
        {
            addTaggedView(tradeMenuView, "");
        }

        loadPage(str, code);
        onLayout(true, 0, 0, 0, 0);
    }

    public boolean isMenuVisible(View view)
    {
        if (findFormView(stockFrame) == null)
        {
            return menuVisible;
        }
        else
        {
            return menuVisible;
        }
    }

    /**
     * Creates the page in the clamped side region and keeps it in sideView, which showFormUrl
     * reads.
     */
    public void showSideView(int page1)
    {
        sideView = new MyScrollView(MainConfig.activity, this, navigator, getSideBounds(), page1, false, true);
        addTaggedView(sideView, page1 + "");
    }

    // handles clicks on the tagged buttons

    @Override
    public void onMessage(String message)
    {
        // The message is the clicked button's tag; each code below runs its handler, and negative
        // codes are ignored.
        int code = AppUtil.parseIntOr(message);

        if (code < 0)
        {
            return;
        }

        switch (code)
        {
            case 6:
                openStockPage();
                break;
            // In mode 1 hiding the menu widens the charts instead. menuExpanded is set to
            // menuVisible and then flipped by toggleMenuExpand, so hiding leaves it true and the
            // charts cover the stock frame's strip. Other modes resize through toggleHideMenu.
            case 50:
                menuVisible = !menuVisible;

                if (mode == 1)
                {
                    menuExpanded = menuVisible;
                    toggleMenuExpand();
                }
                else
                {
                    toggleHideMenu();
                }

                break;
            case 23:
                showBuyPanel();
                break;
            case 22:
                showSellPanel();
                break;
            case 21:
                showHoldPanel();
                break;
            case 30:
                showNewsPanel();
                break;
            case 31:
                showMarketPanel();
                break;
            case 32:
                showFlowPanel();
                break;
            case 3:
                onBuyClick();
                break;
            case 2:
                onSellClick();
                break;
            case 5:
                showF9Info();
                break;
            case 4:
                showF10Info();
                break;
            case 9:
                toggleDetailMode();
                break;
            // Toggle 7 switches to the bottom chart and 8 to the top chart; each button offers the
            // chart that is not shown.
            case 7:
                showMenuBottom();
                break;
            case 8:
                showMenuTop();
                break;
            default:
                break;
        }
    }

    /**
     * setMode is skipped while already in mode 4, so previousMode keeps the mode active before the
     * first web page and back returns there.
     */
    public void showUrlPage(String flag, int x)
    {
        if (mode != 4)
        {
            setMode(4);
        }

        loadPage(flag, x);
        onLayout(true, 0, 0, 0, 0);
    }

    /**
     * True for maxRows 1000 to 1099; this decides whether three bottom tabs or one are built.
     */
    public boolean isRegularScreen()
    {
        return MainConfig.deviceInfo.maxRows >= 1000 && MainConfig.deviceInfo.maxRows < 1100;
    }

    /**
     * Selects row 1516 in the stock frame when one exists, then refreshes button 9.
     */
    public void resetNewsPage()
    {
        if (stockFrame != null)
        {
            findFormView(stockFrame).onSelectRow(1516);
        }

        refreshAddButton();
    }

    /**
     * Used by showCodePage for pages 2130, 2131 and 2133, which share the side region.
     */
    public void showOverlayView(int page1)
    {
        overlayView2 = new MyScrollView(MainConfig.activity, this, navigator, getSideBounds(), page1, false, true);
        addTaggedView(overlayView2, page1 + "");
    }

    /**
     * Passes a non-empty code to the stock frame's page through onTitleChanged, first creating and
     * attaching a frame for page 1505 when none exists.
     */
    public void sendStockCode(String code)
    {
        if (!AppUtil.isNullOrEmpty(code))
        {
            if (stockFrame == null)
            {
                showLeftFrame(1505, true);
            }

            ((FormBase) findFormView(stockFrame)).onTitleChanged(code);
        }
    }

    /**
     * On larger screens it flips menuExpanded, detaches the stock frame and re-attaches it only
     * when collapsed. It then recomputes and rebinds bounds for every attached chart (1003, 1004)
     * and bottom panel, since both read menuExpanded. With pageCount 320 and smallGap 5, the
     * chart's offset moves from 325 to 0. On small screens, where pageCount is 0, it only sets
     * menuExpanded.
     */
    public void toggleMenuExpand()
    {
        if (stockFrame != null)
        {
            if (!isSmallScreen())
            {
                menuExpanded = !menuExpanded;
                super.removeView(stockFrame);

                if (!menuExpanded)
                {
                    addTaggedView(stockFrame, "");
                }

                int childCount = getChildCount();

                for (int i = 0; i < childCount; i++)
                {
                    int code = AppUtil.parseIntOr(getChildAt(i).getTag().toString());

                    switch (code)
                    {
                        case 1003:
                        case 1004:
                            getMenuBounds(code);
                            break;
                        case 1246:
                        case 1247:
                        case 1248:
                        case 1250:
                        case 1252:
                        case 1255:
                        case 1511:
                            getPanelBounds(code);
                            break;
                        default:
                            break;
                    }
                }

                onLayout(true, 0, 0, 0, 0);
                return;
            }

            menuExpanded = true;
        }
    }

    /**
     * Page 3501 lives in the side region; refreshInfoPage later reloads it through detailPageView.
     */
    public void showDetailView(int page1)
    {
        detailPageView = new MyScrollView(MainConfig.activity, this, navigator, getSideBounds(), page1, false, true);
        addTaggedView(detailPageView, page1 + "");
    }

    /**
     * For a non-empty code it clears the children, shows the query menu and a quote frame right
     * after the left column, then hands the code to that frame's page.
     */
    public void showStockDetail(String code)
    {
        if (!AppUtil.isNullOrEmpty(code))
        {
            enableMenu();
            removeViewsExcept(null);

            if (queryMenuView == null)
            {
                showQueryMenu();
            }
            else
            {
                addTaggedView(queryMenuView, "");
            }

            showQuoteFrame(true);
            ((FormBase) findFormView(overlayView)).onTitleChanged(code);
        }
    }

    /**
     * Pages 1154, 1527 and 1533 are created directly by the navigator, without a MyScrollView
     * wrapper, in the side region.
     */
    public void showExtraView(int page1)
    {
        extraView = navigator.createPage(MainConfig.activity, this, page1, getSideBounds(), false, true);
        addTaggedView(extraView, page1 + "");
    }

    public void showFormUrl(String flag)
    {
        // With no buy or sell page showing, the sell page opens. Otherwise the current stock is
        // switched and the side view, which must hold an EntrustOrderView, reloads it.
        if (findViewByTag(2103) == null && findViewByTag(2104) == null)
        {
            showPageByCode(2104);
        }
        else
        {
            MainConfig.setTradeStockCode(flag);
            ((EntrustOrderView)((MyScrollView)sideView).child).reloadStockCode();
        }
    }

    /**
     * Small when the longer side is at most 1024 or the shorter side at most 600. For example,
     * 1024x768 is small, 1280x800 is not, and 1920x540 is small because of its shorter side.
     */
    public boolean isSmallScreen()
    {
        return Math.max(MainConfig.getScreenHeight(), MainConfig.getScreenWidth()) <= 1024 ||
                Math.min(MainConfig.getScreenHeight(), MainConfig.getScreenWidth()) <= 600;
    }

    /**
     * Chart region below the toolbar line. In modes 1 and 4, x is passed where getPanelBounds
     * passes its width and width where it passes its offset, so chart and panel share one column.
     * That column starts pageCount plus smallGap after the stock frame, or at 0 when expanded, and
     * ends at the trade column. Other modes give a zero-wide region. Height is five ninths of the
     * content on larger screens (500 of 900) and the content minus one line and the footer on
     * small screens.
     */
    public Bounds getMenuBounds(int code)
    {
        int x, width;
        int top, height;
        top = contentRect.top + MainConfig.getInstance().getLineHeight();

        if (mode == 1 || mode == 4)
        {
            width = menuExpanded ? 0 : pageCount + smallGap;
            x = menuExpanded ? contentRect.getWidth() - pageIndex : contentRect.getWidth() - pageCount - pageIndex - smallGap;
        }
        else
        {
            width = 0;
            x = 0;
        }

        height = isSmallScreen() ? contentRect.getHeight() - MainConfig.getInstance().getLineHeight() - footerHeight : (contentRect.getHeight() * 5) / 9;

        Bounds result;
        result = new Bounds(0, 0, x, height, width, top);

        // Existing charts are rebound only once menuBounds has been set before; code picks the
        // chart, and other codes such as 0 only recompute.
        if (menuBounds != null)
        {
            if (code == 1003)
            {
                if (menuTopView != null)
                {
                    ContentPage form = findFormView(menuTopView);
                    form.onBind(result, FormBase.title);
                }
            }
            else if (code == 1004)
            {
                if (menuBottomView != null)
                {
                    ContentPage form = findFormView(menuBottomView);
                    form.onBind(result, FormBase.title);
                }
            }
        }

        menuBounds = result;
        return menuBounds;
    }

    /**
     * Right-hand column pageIndex wide, from the content top down to the footer strip that holds
     * tabs 21 to 23. As in the other getters, the matching panel is rebound only after the first
     * call.
     */
    public Bounds getTradeBounds(int code)
    {
        int x = contentRect.getWidth() - pageIndex;
        Bounds result;
        result = new Bounds(0, 0, pageIndex, contentRect.getHeight() - footerHeight, x, contentRect.top);

        if (tradeBounds != null)
        {
            if (code == 1251)
            {
                if (buyPanel != null)
                {
                    ContentPage buyForm = findFormView(buyPanel);
                    buyForm.onBind(result, FormBase.title);
                }
            }
            else if (code == 1020)
            {
                if (sellPanel != null)
                {
                    ContentPage sellForm = findFormView(sellPanel);
                    sellForm.onBind(result, FormBase.title);
                }
            }
            else if (code == 1025)
            {
                if (holdPanel != null)
                {
                    ContentPage holdForm = findFormView(holdPanel);
                    holdForm.onBind(result, FormBase.title);
                }
            }
        }

        tradeBounds = result;
        return tradeBounds;
    }

    public void enableMenu()
    {
        menuVisible = true;
    }

    /**
     * Bottom panel region. On larger screens it starts a footerHeight strip below the chart,
     * leaving room for tabs 30 to 32, and fills the rest of the height. With a content top of 0,
     * height 900, a 48-pixel line, a 40-pixel footer and a 500-pixel chart, it spans 588 to 900.
     * On small screens it takes the chart's rectangle. Larger screens need menuBounds to be set
     * first.
     */
    public Bounds getPanelBounds(int code)
    {
        int y1 = isSmallScreen() ? contentRect.top + MainConfig.getInstance().getLineHeight() : menuBounds.y + menuBounds.getHeight() + footerHeight;
        int height = isSmallScreen() ? contentRect.getHeight() - MainConfig.getInstance().getLineHeight() - footerHeight :
            contentRect.getHeight() - menuBounds.getHeight() - footerHeight - MainConfig.getInstance().getLineHeight();
        int xDim, wDim;

        if (mode == 1 || mode == 4)
        {
            xDim = menuExpanded ? 0 : pageCount + smallGap;
            wDim = menuExpanded ? contentRect.getWidth() - pageIndex : contentRect.getWidth() -
                pageCount - pageIndex - smallGap;
        }
        else
        {
            wDim = 0;
            xDim = 0;
        }

        Bounds result;
        result = new Bounds(0, 0, wDim, height, xDim, y1);

        if (panelBounds != null)
        {
            if (code == 1511)
            {
                if (newsPanel != null)
                {
                    ContentPage newsForm = findFormView(newsPanel);
                    newsForm.onBind(result, FormBase.title);
                }
            }
            else if (code == 1252)
            {
                if (marketPanel != null)
                {
                    ContentPage marketForm = findFormView(marketPanel);
                    marketForm.onBind(result, FormBase.title);
                }
            }
            else if (code == 1255)
            {
                if (fundFlowView != null)
                {
                    ContentPage fundFlowForm = findFormView(fundFlowView);
                    fundFlowForm.onBind(result, FormBase.title);
                }
            }
        }

        panelBounds = result;
        return panelBounds;
    }

    /**
     * Clears menuVisible and detaches the quote menu when one exists.
     */
    public void disableMenu()
    {
        menuVisible = false;

        if (quoteMenuView != null)
        {
            super.removeView(quoteMenuView);
        }
    }

    /**
     * Page 1202 placed in the cached left-column bounds.
     */
    public void showQuoteMenu()
    {
        quoteMenuView = navigator.createPage(MainConfig.activity, this, 1202, getLeftMenuBounds(), false, true);
        addTaggedView(quoteMenuView, 1202 + "");
    }

    /**
     * Enters mode 1; negative arguments are ignored. Coming from another mode, polling on the
     * three bottom views is cancelled and the references dropped so refreshLayoutState builds
     * fresh ones; from mode 1 they are kept. The menu is then hidden and collapsed, the children
     * are cleared and the stock frame is re-attached. When no frame exists, showPage(1516) creates
     * one and leaves the mode at 0 before refreshLayoutState runs.
     */
    public void backToMode(int page1)
    {
        if (page1 < 0)
        {
            return;
        }

        int bMode = 0;

        if (mode == 1)
        {
            bMode = 1;
        }

        setMode(1);

        if (bMode == 0)
        {
            if (newsPanel != null)
            {
                ((InfoListView)newsPanel).cancelPolling();
                newsPanel = null;
            }

            if (marketPanel != null)
            {
                MyScrollView scrollView = (MyScrollView)marketPanel;
                ((com.calbeza.android.simple.ui.FundPanel)scrollView.child).cancelPolling();
                marketPanel = null;
            }

            if (fundFlowView != null)
            {
                fundFlowView.cancelPolling();
                fundFlowView = null;
            }
        }

        menuExpanded = false;
        disableMenu();
        removeViewsExcept(null);

        if (stockFrame == null)
        {
            showPage(1516, false);
        }
        else
        {
            addTaggedView(stockFrame, "");
            getContentBounds();
        }

        refreshLayoutState();
    }

    /**
     * Builds a new page 1203 on every call and replaces queryMenuView.
     */
    public void showQueryMenu()
    {
        queryMenuView = navigator.createPage(MainConfig.activity, this, 1203, getLeftMenuBounds(), false, true);
        addTaggedView(queryMenuView, 1203 + "");
    }

    /**
     * Selects a row in the stock frame's page when a frame exists.
     */
    public void setFramePosition(int position)
    {
        if (stockFrame != null)
        {
            findFormView(stockFrame).onSelectRow(position);
        }
    }

    public void showTradeMenu()
    {
        tradeMenuView = navigator.createPage(MainConfig.activity, this, 1204, getLeftMenuBounds(), false, true);
        addTaggedView(tradeMenuView, 1204 + "");
    }

    /**
     * Mode 2 entry that builds a fresh query menu, then the page in the side region: page 3501 as
     * the detail view and others as the side view. Larger screens also get a quote frame to its
     * right, whose page receives the title 3508 or 2107.
     */
    public void showPageByCode(int page1)
    {
        if (page1 > 0)
        {
            setMode(2);
            enableMenu();
            removeViewsExcept(null);
            showQueryMenu();

            if (page1 == 3501)
            {
                showDetailView(page1);
                if (!isSmallScreen())
                {
                    showQuoteFrame(false);
                    ((FormBase) findFormView(overlayView)).onTitleChanged("3508");
                }
            }
            else
            {
                showSideView(page1);

                if (!isSmallScreen())
                {
                    showQuoteFrame(false);
                    ((FormBase) findFormView(overlayView)).onTitleChanged("2107");
                }
            }

            onLayout(true, 0, 0, 0, 0);
        }
    }

    /**
     * The cast requires page 1003 to be built as a QuoteChartView.
     */
    public void showTopMenu()
    {
        menuTopView = (com.calbeza.android.simple.ui.QuoteChartView) navigator.createPage(MainConfig.activity, this, 1003, getMenuBounds(1003), false, true);
        addTaggedView(menuTopView, 1003 + "");
    }

    /**
     * Mode 2 entry that reuses views. bMode records whether the mode was already 2 before setMode.
     * The query menu is built only when it is missing and the mode was not 2; otherwise the
     * existing one is re-attached. Codes not listed leave only the menu.
     */
    public void showCodePage(int page1)
    {
        enableMenu();
        removeViewsExcept(null);

        int bMode = 0;

        if (mode == 2)
        {
            bMode = 1;
        }

        setMode(2);

        if (queryMenuView == null && bMode == 0)
        {
            showQueryMenu();
        }
        else
        {
            addTaggedView(queryMenuView, "");
        }

        switch (page1)
        {
            case 2103:
            case 2104:
                showSideView(page1);

                if (!isSmallScreen())
                {
                    showQuoteFrame(false);
                    ((FormBase) findFormView(overlayView)).onTitleChanged("2107");
                }
                break;
            case 2117:
                showStockList();
                break;
            case 2130:
            case 2131:
            case 2133:
                showOverlayView(page1);
                break;
            case 3501:
                showDetailView(page1);
                if (!isSmallScreen())
                {
                    showQuoteFrame(false);
                    ((FormBase) findFormView(overlayView)).onTitleChanged("3508");
                }
                break;
            default:
                break;
        }
    }

    /**
     * getMenuBottomBounds is getMenuBounds(1004), so the new chart gets the shared chart
     * rectangle.
     */
    public void showBottomMenu()
    {
        menuBottomView = (com.calbeza.android.simple.ui.TechChartView) navigator.createPage(MainConfig.activity, this, 1004, getMenuBottomBounds(), false, true);
        addTaggedView(menuBottomView, 1004 + "");
    }

    /**
     * Mode 3 entry with the trade menu on the left and the page in the side region. Unlisted codes
     * add no page but make sure fullBounds exists, since onLayout reads it for tags 1013, 1018 and
     * 1019.
     */
    public void showSubPage(int page1)
    {
        if (page1 > 0)
        {
            setMode(3);
            enableMenu();
            removeViewsExcept(null);

            if (tradeMenuView == null)
            {
                showTradeMenu();
            }
            else
            {
                addTaggedView(tradeMenuView, "");
            }

            switch (page1)
            {
                case 1026:
                    showInfoPane();
                    break;
                case 1140:
                    showMarketInfoPane();
                    break;
                case 1015:
                    showTabPane();
                    break;
                case 1154:
                case 1527:
                case 1533:
                    showExtraView(page1);
                    break;
                case 1283:
                    showQuotePage();
                    break;
                default:
                    if (fullBounds == null)
                    {
                        getFullBounds();
                    }

                    break;
            }
        }
    }

    /**
     * Scans only the buttons list and returns the first entry whose tag parses to code. It returns
     * null when the list is empty, the code is zero or negative, or nothing matches, so a caller
     * that casts and uses the result needs the button to exist in the current mode.
     */
    public View findButton(int code)
    {
        if (buttons == null || buttons.size() <= 0 || code <= 0)
        {
            return null;
        }

        int count = buttons.size();

        for (int i = 0; i < count; i++)
        {
            View label = (View) buttons.elementAt(i);

            if (label != null)
            {
                int v = AppUtil.parseIntOr(label.getTag().toString());

                if (v == code)
                {
                    return label;
                }
            }
        }

        return null;
    }

    /**
     * Creates the buy panel, wrapped in a MyScrollView, in the trade column.
     */
    public void showBuyPane()
    {
        buyPanel = new MyScrollView(MainConfig.activity, this, navigator, getTradeBounds(1251), 1251, false, true);
        addTaggedView(buyPanel, 1251 + "");
    }

    @Override
    public boolean onKeyDown(int arg0, KeyEvent arg1)
    {
        return false;
    }

    @Override
    public boolean onKeyUp(int arg0, KeyEvent arg1)
    {
        // Back closes an open popup first. Otherwise it steps out of the current mode. Web content
        // returns to the previous mode, or reopens the last page when it was opened from mode 2 or
        // 3. Mode 2 reached from mode 1 goes back to mode 1. Modes 1 and 3 reopen currentCode
        // without reselecting, and mode 0 asks to exit.
        if (arg0 == KeyEvent.KEYCODE_BACK)
        {
            if (MainConfig.getInstance().isPopupShowing())
            {
                MainConfig.getInstance().dismissPopup();
            }
            else
            {
                if (mode == 4)
                {
                    if (previousMode != 3 && previousMode != 2)
                    {
                        closeContent();
                    }
                    else
                    {
                        showPage(currentCode, true);

                        if (resolveController(stockFrame) != null)
                        {
                            setFormText(resolveController(stockFrame).keyword);
                        }
                    }
                }
                else
                {
                    if (mode == 1)
                    {
                        // In mode 1 the stock frame's page is refreshed first; a failed cast or
                        // refresh is printed and navigation continues.
                        try
                        {
                            ((com.calbeza.android.simple.ui.SelfStockPage) stockFrame.child).onRefresh(false);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        showPage(currentCode, true);
                        if (resolveController(stockFrame) != null)
                        {
                            setFormText(resolveController(stockFrame).keyword);
                        }
                    }
                    else
                    {
                        if (mode == 2)
                        {
                            if (previousMode == 1)
                            {
                                backToMode(0);
                            }
                            else
                            {
                                showPage(currentCode, true);
                            }

                            if (resolveController(stockFrame) != null)
                            {
                                setFormText(resolveController(stockFrame).keyword);
                            }
                        }
                        else
                        {
                            if (mode == 3)
                            {
                                showPage(currentCode, true);
                                if (resolveController(stockFrame) != null)
                                {
                                    setFormText(resolveController(stockFrame).keyword);
                                }
                            }
                            else
                            {
                                confirmExit();
                            }
                        }
                    }
                }
            }
        }

        // Returns false for every key, handled or not.
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Places every child from the bounds fields the getters stored and ignores its own
        // arguments. Each child's tag must parse to a number, tags not listed are left where they
        // are, and the bounds a case reads must have been computed before its view is attached.
        int count = getChildCount();

        for (int i = 0; i < count; i++)
        {
            View view = getChildAt(i);
            int code = AppUtil.parseIntOr(view.getTag().toString());

            // children are placed by their tag
            switch (code)
            {
                // Buttons 2 to 6 are right-aligned in the toolbar, each slot buttonWidth plus
                // iconPadding wide, with the slot index counted from the right edge; slot 1 holds
                // the chart toggle. With a right edge at 1000, 60-pixel buttons and 4-pixel gaps,
                // button 2 covers 872 to 936 and button 3 covers 808 to 872.
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    {
                        int hBtn = ((MyButton)view).buttonHeight;
                        int wBtn = ((MyButton)view).buttonWidth;
                        int wGap = ((MyButton)view).iconOffsetY;
                        int hGap = ((MyButton)view).iconPadding;
                        int index = code;

                        // without the F10 button the F9 and warn buttons move one slot
                        if ((index == 5 || index == 6) && findViewByTag(4) == null)
                        {
                            index--;
                        }

                        view.layout(menuBounds.x + menuBounds.right - (wBtn + hGap) * index,
                            contentRect.top + wGap,
                            menuBounds.x + menuBounds.right - (wBtn + hGap) * (index - 1),
                            hBtn + (contentRect.top + wGap));
                        break;
                    }
                // Toggles 7 and 8 share slot 1 at the right edge, and only one is attached at a
                // time.
                case 7:
                case 8:
                    {
                        int hBtn = ((MyButton)view).buttonHeight;
                        int wBtn = ((MyButton)view).buttonWidth;
                        int wGap = ((MyButton)view).iconOffsetY;
                        int hGap = ((MyButton)view).iconPadding;
                        view.layout(menuBounds.x + menuBounds.right - (hGap + wBtn), contentRect.top + wGap,
                            menuBounds.x + menuBounds.right, hBtn + (wGap + contentRect.top));
                        break;
                    }
                // The add-stock button is square (buttonHeight on both sides) and sits right after
                // the title. If it would run into the right-aligned buttons, it is pulled left to
                // end at their edge. A menu width of 700, bottomOffset 320, a 420-pixel title and
                // a 40-pixel button give 460 > 380, so the button starts at x plus 340.
                case 9:
                    {
                        int hBtn = ((MyButton)view).buttonHeight;
                        int textWidth = titleText.getWidth();
                        int hMargin = menuBounds.x + textWidth;

                        if (textWidth + hBtn > menuBounds.getWidth() - bottomOffset)
                        {
                            hMargin = menuBounds.x + menuBounds.getWidth() - bottomOffset - hBtn;
                        }

                        int wGap = ((MyButton)view).iconOffsetY;
                        view.layout(hMargin, contentRect.top + wGap, hMargin + hBtn, wGap + (hBtn + contentRect.top));
                        break;
                    }
                // The background strip covers the toolbar line, from the content top to the
                // chart's top.
                case 10:
                    view.layout(menuBounds.x, contentRect.top, menuBounds.x + menuBounds.right,
                        menuBounds.y + menuBounds.top);
                    break;
                // The title is centred in the toolbar line: a 48-pixel line and 30-pixel text give
                // an offset of 9.
                case 11:
                    {
                        int lineHeight = titleText.getLineHeight();
                        int textWidth = this.statusTextWidth;
                        int wGap = (MainConfig.getInstance().getLineHeight() - lineHeight) / 2;
                        view.layout(menuBounds.x, contentRect.top + wGap, textWidth + menuBounds.x,
                            lineHeight + contentRect.top + wGap);
                        break;
                    }
                // Trade tabs sit in the footer strip below the trade column, placed from its right
                // edge: index 1 is tab 21 at the right and index 3 is tab 23 at the left.
                case 21:
                case 22:
                case 23:
                    {
                        int hBtn = ((MyButton)view).buttonHeight;
                        int wBtn = ((MyButton)view).buttonWidth;
                        int index = code - 20;
                        view.layout(tradeBounds.x + tradeBounds.right - index * wBtn,
                            tradeBounds.y + tradeBounds.bottom,
                            tradeBounds.x + tradeBounds.right - wBtn * (index - 1),
                            tradeBounds.y + tradeBounds.bottom + hBtn);
                        break;
                    }
                // Bottom tabs run left to right from the panel's left edge, starting with 30. They
                // fill the strip between the chart's bottom and the panel's top, or reach the
                // content bottom on small screens.
                case 30:
                case 31:
                case 32:
                    {
                        int wBtn = ((MyButton)view).buttonWidth;
                        int index = code - 30;
                        view.layout(panelBounds.x + panelBounds.left + index * wBtn,
                            menuBounds.y + menuBounds.getHeight(),
                            panelBounds.x + panelBounds.left + wBtn * (index + 1),
                            isSmallScreen() ? contentRect.bottom : panelBounds.y);
                        break;
                    }
                case 50: // hide menu button
                    view.layout(contentRect.left, contentRect.y + (contentRect.getHeight() - MainConfig.getInstance().toPixels(69)) / 2,
                        contentRect.left + 30, contentRect.y + (contentRect.getHeight() + MainConfig.getInstance().toPixels(69)) / 2);
                    break;
                // Outside mode 1 the progress view is centred in a box half of progressSize on
                // each side: a width of 1280 and a size of 80 give 620 to 660 horizontally.
                case 999: // progress indicator
                    if (mode != 1)
                    {
                        view.measure(progressSize, progressSize);
                        view.layout((contentRect.getWidth() - progressSize / 2) / 2,
                            (contentRect.getHeight() - progressSize / 2) / 2,
                            (contentRect.getWidth() + progressSize / 2) / 2,
                            (contentRect.getHeight() + progressSize / 2) / 2);
                    }
                    break;
                case 1003:
                case 1004:
                    view.layout(menuBounds.x, menuBounds.y, menuBounds.x + menuBounds.right,
                        menuBounds.y + menuBounds.bottom);
                    break;
                case 1012:
                case 1021:
                case 1510:
                case 1544:
                    view.measure(contentRect.getWidth(), contentRect.getHeight());
                    view.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
                    break;
                case 1013:
                case 1018:
                case 1019:
                    view.layout(fullBounds.x, fullBounds.y, fullBounds.x + fullBounds.right,
                        fullBounds.y + fullBounds.bottom);
                    break;
                case 1015:
                case 1026:
                case 1140:
                case 1154:
                case 1283:
                case 1527:
                case 1533:
                case 2103:
                case 2104:
                case 2117:
                case 2130:
                case 2131:
                case 2133:
                case 3501:
                    // Side-region pages are placed only once sideBounds exists.
                    if (sideBounds != null)
                    {
                        view.measure(sideBounds.getWidth(), sideBounds.getHeight());
                        view.layout(sideBounds.x, sideBounds.y, sideBounds.x + sideBounds.right,
                            sideBounds.y + sideBounds.bottom);
                    }
                    break;
                case 1020:
                case 1025:
                case 1251:
                    view.measure(tradeBounds.getWidth(), tradeBounds.getHeight());
                    view.layout(tradeBounds.x, tradeBounds.y, tradeBounds.x + tradeBounds.right,
                        tradeBounds.y + tradeBounds.bottom);
                    break;
                case 1099:
                    view.layout(buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.bottom);
                    break;
                case 1202:
                case 1203:
                case 1204:
                case 1507:
                    view.measure(leftMenuBounds.getWidth(), leftMenuBounds.getHeight());
                    view.layout(leftMenuBounds.x, leftMenuBounds.y, leftMenuBounds.x + leftMenuBounds.right,
                        leftMenuBounds.y + leftMenuBounds.bottom);
                    break;
                case 1246:
                case 1247:
                case 1248:
                case 1250:
                case 1252:
                case 1255:
                case 1511:
                    view.measure(panelBounds.getWidth(), panelBounds.getHeight());
                    view.layout(panelBounds.x + panelBounds.left, panelBounds.y + panelBounds.top,
                        panelBounds.x + panelBounds.getWidth(), panelBounds.y + panelBounds.bottom);
                    break;
                case 1501:
                    view.layout(headerRect.left, headerRect.top, headerRect.right, headerRect.bottom);
                    break;
                case 1504:
                    view.layout(footerRect.left, footerRect.top, footerRect.right, footerRect.bottom);
                    break;
                case 1505:
                    view.layout(contentBounds.x, contentBounds.y, contentBounds.x + contentBounds.right,
                        contentBounds.y + contentBounds.bottom);
                    break;
                // A ContentLayout child carries its own layoutMetrics and is placed by them.
                case 2004:
                    {
                        Bounds metrics = ((ContentLayout) view).layoutMetrics;
                        view.measure(metrics.getWidth(), metrics.getHeight());
                        view.layout(metrics.left, metrics.top, metrics.right, metrics.bottom);
                        break;
                    }
                case 2100:
                    view.layout(dialogBounds.x, dialogBounds.y, dialogBounds.x + dialogBounds.right,
                        dialogBounds.y + dialogBounds.bottom);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The sell panel comes straight from the navigator, unlike the wrapped buy panel; the getter
     * call also stores tradeBounds for onLayout.
     */
    public void showSellPane()
    {
        sellPanel = navigator.createPage(MainConfig.activity, this, 1020, getTradeBounds(1020), false, true);
        addTaggedView(sellPanel, 1020 + "");
    }

    /**
     * Reports the page code times ten, so 2103 becomes 21030.
     */
    public void sendStatistics(int param)
    {
        param = param * 10;
        MainConfig.sendStatistic(param);
    }

    public void showHoldPane()
    {
        holdPanel = navigator.createPage(MainConfig.activity, this, 1025, getTradeBounds(1025), false, true);
        addTaggedView(holdPanel, 1025 + "");
    }

    /**
     * The getter call stores panelBounds before the page is built, so onLayout can place it at
     * once.
     */
    public void showNewsPane()
    {
        newsPanel = navigator.createPage(MainConfig.activity, this, 1511, getPanelBounds(1511), false, true);
        addTaggedView(newsPanel, 1511 + "");
    }

    /**
     * The market panel is wrapped in a MyScrollView; backToMode later casts its child to FundPanel
     * to cancel polling.
     */
    public void showMarketPane()
    {
        marketPanel = new MyScrollView(MainConfig.activity, this, navigator, getPanelBounds(1252), 1252, false, true);
        addTaggedView(marketPanel, 1252 + "");
    }

    public void showFlowPane()
    {
        fundFlowView = (com.calbeza.android.simple.ui.QuoteChartView) navigator.createPage(MainConfig.activity, this, 1255, getPanelBounds(1255), false, true);
        addTaggedView(fundFlowView, 1255 + "");
    }

    /**
     * Page 1099 is built in buttonRect and kept in contentView, so showPage creates it only once.
     */
    public void showToolbar()
    {
        contentView = navigator.createPage(MainConfig.activity, this, 1099, buttonRect, false, true);
        addTaggedView(contentView, "1099");
    }

    /**
     * Page 2117 in the side region, opened by showCodePage.
     */
    public void showStockList()
    {
        stockListView = new MyScrollView(MainConfig.activity, this, navigator, getSideBounds(), 2117, false, true);
        addTaggedView(stockListView, 2117 + "");
    }

    /**
     * Queues message 1600 on the handler, so ReloadHandler processes it after this call returns
     * rather than inside it.
     */
    public void postReload()
    {
        handler.sendMessage(Message.obtain(handler, 1600));
    }

    /**
     * Pages 1026 and 1140 both go into infoView, so opening one replaces the reference to the
     * other.
     */
    public void showInfoPane()
    {
        infoView = new MyScrollView(MainConfig.activity, this, navigator, getSideBounds(), 1026, false, true);
        addTaggedView(infoView, 1026 + "");
    }

    public void showMarketInfoPane()
    {
        infoView = new MyScrollView(MainConfig.activity, this, navigator, getSideBounds(), 1140, false, true);
        addTaggedView(infoView, 1140 + "");
    }

    /**
     * Page 1015, wrapped in a MyScrollView, in the clamped side region.
     */
    public void showTabPane()
    {
        tabView = new MyScrollView(MainConfig.activity, this, navigator, getSideBounds(), 1015, false, true);
        addTaggedView(tabView, 1015 + "");
    }
}
