/*
 * Base view group for a screen. It splits the screen into header, content, button and footer
 * regions, forwards key events to the current child, and manages children by numeric tags stored
 * as strings. A progress bar tagged 999 is created by layoutRegions and shown or hidden through
 * the tag lookup, so showProgress does nothing until layoutRegions has run. It also parses in-page
 * links for stock symbols, action codes and phone numbers, updating shared FormBase fields or the
 * content layout. Many hooks are left empty for subclasses, and a daemon timer is created at
 * construction and can be cancelled and recreated.
 */
package com.calbeza.android.simple.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.PromptDialog;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.CanvasPainter;

import java.util.Arrays;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 各版面视图根
 */
public class ViewGroupBase extends ViewGroup {

    public int pageIndex; //当前页码
    public int pageCount; //总页数
    public int progressSize = 100; //进度条最大值
    public Bounds contentRect; //展示数据区域
    public Bounds headerRect; //头部标签区域
    public Bounds footerRect; //尾部区域
    public Bounds buttonRect; //尾部按钮区域

    public Bounds fullRect; // 全屏区域
    /**
     * Pixel width of the last title built by getStockTitle, plus 20.
     */
    public int statusTextWidth;
    
    /**
     * Recreated by each layoutRegions call and tagged 999; while null, showProgress and
     * hideProgress do nothing.
     */
    public ProgressBar progressBar; //进度条
    
    public Timer timer;
    public Context context;
    /**
     * Reference to this group for places that need it as a plain value, as in handleStockUrl.
     */
    public ViewGroupBase self;
    public PageNavigator navigator;
    
    public View contentView;
    public View headerView;
    public View footerView;
    /**
     * Child that receives forwarded key events and is inspected by findFormView; it may be a
     * MyScrollView wrapping the real page.
     */
    public View currentView;
    
    /**
     * Called from onSizeChanged with the new and old sizes; set through setLayoutListener.
     */
    private ResultListener layoutListener;

    /**
     * Each constructor does the same setup: it remembers the context, points self at this group,
     * creates a navigator and ensures the daemon timer.
     */
    public ViewGroupBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        self = this;
        
        navigator = new PageNavigator();
        
        ensureTimer();
    }

    public ViewGroupBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        self = this;
        
        navigator = new PageNavigator();
        
        ensureTimer();
    }

    public ViewGroupBase(Context context) {
        super(context);
        this.context = context;
        self = this;
        
        navigator = new PageNavigator();
        
        ensureTimer();
    }
    
    /**
     * Children are not positioned here; ViewGroup requires the override, and it is left empty.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /*
     * 触屏响应
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every action falls to the default case, so interception is exactly the superclass
        // behaviour.
        final int action = ev.getAction();
        switch (action) {
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Key down goes only to currentView; with none set, or if it throws, false is returned and
        // the key counts as unhandled.
        boolean result = false;
        try {
            if (currentView != null) result = currentView.onKeyDown(keyCode, event);
        } catch (Exception ex) {

        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same forwarding and fallback as onKeyDown, for key up.
        boolean result = false;
        try {
            if (currentView != null) result = currentView.onKeyUp(keyCode, event);
        } catch (Exception ex) {
        }
        return result;
    }
    
    /**
     * Tells whether a page code is handled by this group. Codes in the first list always are,
     * codes in the second list only when deviceInfo.maxRows is 1600, and 1000 only while a popup
     * type other than 0 is set. Any other code gives false.
     */
    public boolean isKnownCode(int code) {
        boolean result = false;
        switch (code) {
            case 1003:
            case 1004:
            case 1006:
            case 1011:
            case 1012:
            case 1013:
            case 1018:
            case 1020:
            case 1021:
            case 1025:
            case 1107:
            case 1150:
            case 1151:
            case 1152:
            case 1153:
            case 1154:
            case 1155:
            case 1193:
            case 1194:
            case 1196:
            case 1197:
            case 1198:
            case 1199:
            case 1200:
            case 1205:
            case 1206:
            case 1207:
            case 1209:
            case 1210:
            case 1211:
            case 1240:
            case 1241:
            case 1242:
            case 1250:
            case 1251:
            case 1252:
            case 1253:
            case 1284:
            case 1285:
            case 1286:
            case 1501:
            case 1502:
            case 1511:
            case 1513:
            case 1518:
            case 1524:
            case 1525:
            case 1527:
            case 1528:
            case 1529:
            case 1530:
            case 1531:
            case 1533: //常见问题
            case 1534:
            case 1535:
            case 1536:
            case 1537:
            case 1542:
            case 1543:
            case 1544:
            case 1550:
            case 1551:
            case 1552:
            case 1553:
            case 1600:
            case 1601:
            case 1602:
            case 1604:
            case 1605:
            case 1607:
            case 1608:
            case 1609:
            case 1610:
            case 1612:
            case 1614:
            case 1617:
            case 1618:
            case 1619:
            case 1620:
            case 1621:
            case 1943:
            case 1944:
            case 1946:
            case 1970:
            case 1971:
            case 2115:
            case 2608:
            case 2609:
            case 2610:
            case 2611:
            case 4042:
            case 2004: // 启动页：错误报告发出后回到这里，由视图组直接布局
                result = true;
                break;
            default:
                switch (code) {
                    case 1115:
                    case 1522:
                    case 1547:
                    case 2101:
                    case 2102:
                    case 2118:
                    case 2129:
                    case 2134:
                    case 2500:
                    case 2600:
                    case 3011:
                    case 3515:
                    case 4000:
                    case 4019:
                    case 4045:
                    case 4046:
                    case 4047:
                    case 4048:
                    case 4101:
                    case 4151:
                    case 4201:
                    case 4251:
                        result = MainConfig.deviceInfo.maxRows == 1600;
                        break;
                    default:
                        // Example: code 1000 with popupType 2001 gives true; with popupType 0 it
                        // gives false.
                        if (code == 1000) result = MainConfig.getInstance().popupType != 0;
                        else result = false;
                }
        }
        return result;
    }
    
    /**
     * Recomputes every region from the screen and font sizes, then replaces the progress bar. The
     * parameters are not read. Both branches leave headerRect, footerRect, buttonRect, contentRect
     * and fullRect non-null.
     */
    public void layoutRegions(Bounds excludeRect, int controllerCode) {
        if (MainConfig.getInstance().hideBars) {
            // With bars hidden, header, footer and button collapse to a 1-by-1 box at the origin
            // and content takes the whole screen.
            headerRect = new Bounds(0, 0, 1, 1);
            footerRect = new Bounds(0, 0, 1, 1);
            buttonRect = new Bounds(0, 0, 1, 1);
            
            int r = MainConfig.getScreenWidth();
            int b = MainConfig.getScreenHeight();
            contentRect = new Bounds(0, 0, r, b);
            // fullRect is the same object as contentRect here, so changing one changes the other.
            fullRect = contentRect;
        } else {
            int l = 0;
            int t = 0;
            int r = l + MainConfig.getScreenWidth();
            // The header is a strip across the top, title height tall; the footer is a strip of
            // toolbar height at the bottom.
            int b = t + MainConfig.getTitleHeight();
            headerRect = new Bounds(l, t, r, b);
            
            l = 0;
            t = MainConfig.getScreenHeight() - MainConfig.getToolbarHeight();
            r = l + MainConfig.getScreenWidth();
            b = MainConfig.getScreenHeight();
            footerRect = new Bounds(l, t, r, b);
            
            // In both cases the button strip sits directly above the footer and is the quote font
            // size plus 12 tall; only in this branch does content run down to the footer and so
            // overlap the button strip.
            if (MainConfig.deviceInfo.supportsFeatureA) {
                l = 0;
                t = footerRect.top - (MainConfig.getInstance().getHqFontSize() + 12);
                r = MainConfig.getScreenWidth();
                b = footerRect.top;
                buttonRect = new Bounds(l, t, r, b);
                
                l = 0;
                t = headerRect.bottom;
                r = MainConfig.getScreenWidth();
                b = footerRect.top;
                contentRect = new Bounds(l, t, r, b);
            } else {
                // Example: a 480 by 800 screen with title 50, toolbar 60 and font 20 gives header
                // 0,0,480,50, footer 0,740,480,800, button 0,708,480,740 and content 0,50,480,708,
                // stopping at the button strip.
                CanvasPainter cp = new CanvasPainter();
                String s = "深88888.888888.88888.88%8888.88亿";
                int buttonHeight = (int)cp.measureTextAtSize(s, MainConfig.getInstance().getHqFontSize());
                buttonHeight += 18;
                
                l = 0;
                t = footerRect.top - (MainConfig.getInstance().getHqFontSize() + 12);
                r = MainConfig.getScreenWidth();
                b = footerRect.top;
                buttonRect = new Bounds(l, t, r, b);
                
                // The shared button background bitmap is made once, sized to the button strip's
                // width and its height plus 2; later layouts reuse it even if the size changed.
                if (AppUtil.quoteSlotH == null) {
                    Activity activity = MainConfig.activity;
                    int resId = AppUtil.getDrawableId(getContext(), "tzt_padpmdbg");
                    l = buttonRect.width();
                    t = buttonRect.height() + 2;
                    AppUtil.quoteSlotH = new BitmapWrapper(activity, resId, l, t);
                }
                
                l = 0;
                t = headerRect.bottom;
                r = MainConfig.getScreenWidth();
                b = buttonRect.top;
                contentRect = new Bounds(l, t, r, b);
            }
            
            // When maxRows is 2700, the button strip and the content bottom move down by the
            // toolbar height; in the example above the button strip becomes 768 to 800, inside the
            // footer.
            if (MainConfig.deviceInfo.maxRows == 2700) {
                buttonRect.top += MainConfig.getToolbarHeight();
                buttonRect.bottom += MainConfig.getToolbarHeight();
                contentRect.bottom += MainConfig.getToolbarHeight();
            }
            
            // The full rectangle's right edge is the screen height plus the top and side offsets,
            // and its bottom is the screen width minus them.
            int width1 = MainConfig.getScreenHeight() + (MainConfig.getInstance().getTopOffset() + MainConfig.getInstance().getSideOffset());
            int width2 = MainConfig.getScreenWidth() - (MainConfig.getInstance().getTopOffset() + MainConfig.getInstance().getSideOffset());
            l = 0;
            t = 0;
            r = width1;
            b = width2;
            fullRect = new Bounds(l, t, r, b);
        }

        // The old bar is taken out of the group before a new one replaces it, so no stale bar
        // stays attached; the new bar starts hidden and is only added by showProgress.
        hideProgress();
        progressBar = new ProgressBar(context);
        // Tag 999 is how findViewByTag locates the bar in showProgress and hideProgress.
        progressBar.setTag("999");
        progressBar.setVisibility(GONE);

        // Loads the mobile pass data only while no mobile code is known.
        if (AppUtil.isNullOrEmpty(MainConfig.mobileCode)) {
            MainConfig.loadMobilePass(context);
        }
    }

    /**
     * Removes children whose tags are not in idList, scanning from the last child down so removals
     * do not shift the indexes still to visit. Tags 1501 to 1504, 1098 and 1099 are always kept.
     * idList is searched with binarySearch, so it must be sorted ascending; null removes every
     * child but the kept ones. Every child must carry a tag, since getTag().toString() is called
     * on each.
     */
    public void removeViewsExcept(int[] idList) {
        int count = getChildCount();
        while (count > 0) {
            View v = getChildAt(count - 1);
            --count;
            int viewId = AppUtil.parseIntOr(v.getTag().toString());
            if (viewId != 1501 && viewId != 1502 && viewId != 1503 &&viewId != 1504 && viewId != 1099 && viewId != 1098) {
                if (idList == null || Arrays.binarySearch(idList, viewId) < 0) {
                    // super.removeView is used to bypass the tag check in this class's removeView
                    // override.
                    super.removeView(v);
                }
            }
        }
    }

    /**
     * Returns the first child whose tag parses to viewId, or null; a negative viewId always gives
     * null. As in the other tag helpers, each child is expected to have a tag.
     */
    public View findViewByTag(int viewId) {
        View v = null;
        if (viewId >= 0) {
            int count = getChildCount();
            for (int i=0; i < count; ++i) {
                View subview = getChildAt(i);
                int childId = AppUtil.parseIntOr(subview.getTag().toString());
                if (childId == viewId) {
                    v = subview;
                    break;
                }
            }
        }
        return v;
    }
    
    /**
     * 仅当已有相同标签的子控件时才移除
     */
    @Override
    public void removeView(View v) {
        // A view without a tag, or whose tag parses to 0 or less, is never removed. When a match
        // is found it is v itself that is hidden and removed, not the matching child.
        if (v != null && v.getTag() != null) {
            int viewId = AppUtil.parseIntOr(v.getTag().toString());
            int count = getChildCount();
            for (int i=0; i < count; ++i) {
                View subview = getChildAt(i);
                int childId = AppUtil.parseIntOr(subview.getTag().toString());
                if (viewId > 0 && childId == viewId) {
                    v.setVisibility(View.GONE);
                    super.removeView(v);
                    break;
                }
            }
        }
    }
    
    /**
     * Removes any existing copy by tag, makes v visible, replaces its tag with ex unless ex is
     * empty, and adds it. Because removeView matches by v's current tag, the old tag decides what
     * is removed before ex is applied.
     */
    public void addTaggedView(View v, String ex) {
        if (v != null) {
            removeView(v);
            if (v.getVisibility() != View.VISIBLE) v.setVisibility(View.VISIBLE);
            if (!AppUtil.isNullOrEmpty(ex)) v.setTag(ex);
            addView(v);
        }
    }
    
    /**
     * The argument is not read; the page comes from currentView, unwrapped from a MyScrollView
     * when needed. Returns null when neither holds a ContentPage.
     */
    public ContentPage findFormView(View mgrv) {
        ContentPage v = null;
        try {
            if (currentView instanceof MyScrollView) {
                View contentView = ((MyScrollView)currentView).child;
                if (contentView != null) {
                    if (contentView instanceof ContentPage) v = (ContentPage)contentView;
                }
            } else if (currentView instanceof ContentPage) {
                v = (ContentPage)currentView;
            }
        } catch (Exception ex) {
        }
        return v;
    }
    
    /**
     * Finds the table state behind a view, unwrapping one MyScrollView: a FormBase gives its
     * pageModel and a ContentLayout its state, checked in that order. Any other view, or an
     * exception, gives null.
     */
    public TableState resolveController(View view) {
        if (view == null) return null;
        try {
            if (view instanceof MyScrollView) {
                View child = ((MyScrollView)view).child;
                if (child == null) return null;
                if (child instanceof FormBase) return ((FormBase)child).pageModel;
                if (child instanceof ContentLayout) return ((ContentLayout)child).state;
            } else {
                if (view instanceof FormBase) return ((FormBase)view).pageModel;
                if (view instanceof ContentLayout) return ((ContentLayout)view).state;
            }
        } catch (Exception ex) {
        }
        return null;
    }
    
    public void refreshView(View view) {
        if (view != null) {
            try {
                if (view instanceof MyScrollView) {
                    view = ((MyScrollView)view).child;
                }
                // Only a ContentPage, or one wrapped in a MyScrollView, is refreshed. Exceptions are swallowed.
                if (view instanceof ContentPage) ((ContentPage)view).refreshView();
            } catch (Exception ex) {
            }
        }
    }
    
    // A tab switch starts the group at page 0 with no progress shown.
    public void resetState() {
        pageIndex = 0;
        hideProgress();
    }

    /**
     * Only keyCode 23 with request id 1939 acts, hiding the keyboard and exiting; confirmExit uses
     * that pair. Other pairs are ignored unless a subclass overrides this.
     */
    public void handleKeyCommand(int requestId, int keyCode) {
        switch (keyCode) {
            case 23:
                if (requestId == 1939) MainConfig.getInstance().hideKeyboardAndExit(this);
                break;
        }
    }
    
    public void onPrepare() {
        
    }
    
    public void onCommand(TableState model, View v, int code, String param, boolean isKeyDown, boolean clearText) {
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The layout listener gets the size after the superclass has handled the change.
        super.onSizeChanged(w, h, oldw, oldh);
        if (layoutListener != null) layoutListener.onResult(w, h, oldw, oldh);
    }
    
    /**
     * 创建计时器
     */
    public void ensureTimer() {
        // Only creates a timer when none exists, so repeated calls keep the existing one.
        if (timer == null) timer = new Timer(true); //true - 作为daemon线程；false- 作为一般线程
    }
    
    /**
     * 清除计时器
     */
    public void cancelTimer() {
        // purge then cancel drops queued tasks and stops the timer thread; the field is nulled so
        // ensureTimer can create a new timer later.
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        timer = null;
    }

    public void onFinish(){
        
    }

    public void onRequestResult(int code) {
        
    }
    
    public void onMessage(String s) {
        
    }
    
    public void setLayoutListener(ResultListener listener) {
        layoutListener = listener;
    }

    /**
     * 退出提示框
     */
    public void confirmExit(){
        // In demo mode exit happens at once through the 1939 and 23 pair; otherwise a prompt
        // dialog is opened with request id 1939.
        if (MainConfig.isDemoMode()) {
            handleKeyCommand(1939, 23);
        } else {
            new PromptDialog(MainConfig.activity, this, 1939, "", "您确定退出程序么？", 0);
        }
    } 
    
    public void showProgress() {
        // Does nothing when maxRows is 2900 or before layoutRegions has made a bar. The bar is
        // added only if no child tagged 999 exists, and the empty ex keeps its 999 tag.
        if (MainConfig.deviceInfo.maxRows != 2900 && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            if (findViewByTag(999) == null) addTaggedView(progressBar, "");
        }
    }
    
    public void hideProgress() {
        // Mirror of showProgress: hides the bar and removes it only if a child tagged 999 is
        // present.
        if (MainConfig.deviceInfo.maxRows != 2900 && progressBar != null) {
            progressBar.setVisibility(View.GONE);
            if (findViewByTag(999) != null) removeView(progressBar);
        }
    }

    // Reshows the group after a stock chart's reply; PadViewGroup overrides it.
    public void onShow() {
    }
    
    /**
     * 拼接股票标题并计算其显示宽度
     */
    public String getStockTitle() {
        // Example: subtitle ' AB ' and title '600000' give 'AB  600000'; with no subtitle the
        // result starts with two spaces. The measured width plus 20 is kept in statusTextWidth.
        String s = "  ";
        if (!AppUtil.isNullOrEmpty(FormBase.subtitle)) s = FormBase.subtitle.trim() + "  ";
        if (!AppUtil.isNullOrEmpty(FormBase.title)) s = s + FormBase.title.trim();
        CanvasPainter cp = new CanvasPainter();
        cp.swapTextSize(MainConfig.getInstance().getMainFontSize());
        statusTextWidth = (int)cp.measureTextAtSize(s, MainConfig.getInstance().getMainFontSize()) + 20;
        return s;
    }
    
    /**
     * 处理行情窗口地址变化
     * @param s 地址
     */
    public boolean handleStockUrl(ContentLayout contentLayout, String s) {
        boolean result = false;
        // Example: the stock prefix followed by 600000/ loses the trailing slash and yields symbol
        // 600000, which is accepted; a symbol over 6 characters returns false and changes nothing.
        if (!AppUtil.isNullOrEmpty(s) && s.startsWith("http://stock:")) {
            if (s.endsWith("/")) s = s.substring(0, s.length() - 1);
            String symbol = "";
            symbol = s.substring("http://stock:".length(), s.length());
            if (!AppUtil.isNullOrEmpty(symbol) && symbol.length() <= 6) {
                result = true;
                // The shared FormBase fields are set even when contentLayout is null.
                FormBase.title = symbol;
                FormBase.subtitle = "";
                FormBase.accountType = 0;
                if (contentLayout != null) {
                    // With featureA the layout is notified with code 1600; otherwise the app
                    // switches page for account type 0, passing this group.
                    if (MainConfig.deviceInfo.supportsFeatureA) contentLayout.notifyState(1600, true);
                    else {
                        contentLayout.app.switchPage(FormBase.accountType, contentLayout.app.toViewGroup((View)self));
                    }
                }
            }
        }
        return result;
    }
    
    public boolean isLoading() {
        return false;
    }
    
    public void onViewAttached(View v, String ex) {
        
    }
    
    /**
     * 处理行情窗口导航地址变化
     * @param s 地址
     */
    public boolean handleActionUrl(ContentLayout contentView, String s) {
        boolean result = false;
        if (!AppUtil.isNullOrEmpty(s) && s.startsWith("http://action:")) {
            if (s.endsWith("/")) s = s.substring(0, s.length() - 1);
            // Text after the prefix is the control id; anything after a slash is parameters, taken
            // from 2 characters past the slash. Example: 1533/?a=1 gives control id 1533 and
            // parameters a=1, saved as a=1& so the stored value always ends with &.
            String controlId = s.substring("http://action:".length(), s.length());
            String params = "";
            int pos = controlId.indexOf("/");
            if (pos >= 0) {
                params = controlId.substring(pos + 2, controlId.length());
                controlId = controlId.substring(0, pos);
                
                if (params.endsWith("&")) {
                    AppUtil.setParam("PARAM_HTTPSERVER_PARAM", params);
                } else {
                    AppUtil.setParam("PARAM_HTTPSERVER_PARAM", params + "&");
                }
            }
            
            int formCode = AppUtil.parseIntOr(controlId);
            // Returns true for any positive code, even when contentView is null and nothing is
            // opened.
            if (formCode > 0) {
                result = true;
                if (contentView != null) {
                    if (MainConfig.deviceInfo.supportsFeatureA) {
                        // On maxRows 2700 with neither trade nor credit login, code 1609 is
                        // replaced by 1000 before notifying.
                        if (MainConfig.deviceInfo.maxRows == 2700 
                                && !MainConfig.isTradeLoggedIn 
                                && !MainConfig.isCreditLoggedIn
                                && formCode == 1609) {
                            formCode = 1000;
                        }
                        
                        contentView.notifyState(formCode, true);
                    } else {
                        // Without featureA only code 1533 is acted on, opening it as a pad page;
                        // the host view must convert to a PadViewGroup for the cast to hold.
                        switch (formCode) {
                            case 1533:
                                PadViewGroup navigationButton = (PadViewGroup)contentView.app.toViewGroup(contentView.hostView);
                                MainConfig.getInstance().openPadPage(navigationButton, formCode, "常见问题", false);
                                break;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * 解析电话地址
     */
    public boolean handlePhoneUrl(String url) {
        boolean rt = false;
        String pd = url;
        
        // A bare tel: prefix is widened to the longer prefix checked below, so both forms are
        // stripped by the same code.
        if (pd.startsWith("tel:")) {
            pd = "http://" + pd;
        }
        // The default pattern needs 2 to 4 digits, a dash, then 7 or 8 digits, matched against the
        // whole string; on maxRows 2500 a looser pattern allows 2 to 8 digits and an optional
        // third group.
        String expreTelPattern = "\\d{2,4}-\\d{7,8}";
        switch (MainConfig.deviceInfo.maxRows) {
            case 2500:
                expreTelPattern = "\\d{2,4}-\\d{2,8}-?\\d{0,8}";
                break;
        }
        Pattern p = Pattern.compile(expreTelPattern);
        Matcher m = p.matcher(pd);
        boolean isFindPhoneNumber = m.matches() || AppUtil.isNumeric(pd);
        // A bare matching number or numeric string is used as is; a prefixed link never matches
        // the pattern, so the prefix and one trailing slash are cut off. Example: tel:0123-4567890
        // is widened, fails the match, then is cut back to 0123-4567890 for the dialog.
        if (isFindPhoneNumber || pd.startsWith("http://tel:")) {
            if (!isFindPhoneNumber) {
                int pos = pd.endsWith("/") ? 1 : 0;
                pd = pd.substring("http://tel:".length(), pd.length() - pos);
            }
            m = p.matcher(pd);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainConfig.activity);
            builder.setTitle("温馨提示").setMessage("确定拨打电话:" + pd + "?")
                .setPositiveButton("确定", new DialPhoneListener(this, pd))
                .setNegativeButton("取消", new DismissListener(this)).show();
            // True whenever the confirmation dialog is shown; DialPhoneListener receives the
            // number for the confirm button.
            rt = true;
        }
        return rt;
    }
}
