/*
 * Shows a configurable page in a WebView, taking its URL and title from the page code in
 * state.colorIndex and from system settings or launch parameters. onHide builds the layout: a
 * scroll view, a WebView with a JavaScript bridge, and for some codes a tab row, title or footer
 * bar; onVisible builds it when absent and loads it. Alert page codes share one LocalHttpServer
 * and may first queue a 3010 request: encode packs it, onDataLoaded parses the reply and prepares
 * cached files. Back handling walks the WebView history before leaving the page.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.DownloadHandler;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.net.CachedResource;
import com.calbeza.android.simple.net.LocalHttpServer;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.tool.WebDialogHost;

public class WebPageView extends ContentLayout {
    /**
     * URL picked by onHide, handleAction or loadConfigUrl and loaded into webView.
     */
    private String url;
    /**
     * Created by onHide; null until then, which goBack and onVisible check.
     */
    public WebView webView;
    /**
     * Wraps webView; built in onHide and scrolled to the top by onDismissed.
     */
    ScrollView scrollView5;
    /**
     * Stock code currently substituted into the tab URLs; reloadUrls swaps it for the new one.
     */
    private String stockCode;
    /**
     * Tab whose URL reloadUrls loads; starts at the first tab.
     */
    int selectedIndex;
    boolean ready;
    /**
     * Set only for page code 1609 by loadConfigUrl; lets goBack offer to exit instead of leaving
     * the page.
     */
    private boolean indexPage;
    /**
     * When false, one back key press is swallowed and the flag is reset to true.
     */
    public boolean backEnabled;
    /**
     * Tab width in pixels, capped at 127.
     */
    private int tabWidth;

    /**
     * The page code is stored first because the background, alert and title checks and onFinish
     * all read it; loadFooter runs last.
     */
    public WebPageView(Activity activity, View view, int pageCode, Bounds bounds) {
        super(activity, view, bounds, pageCode, false);
        this.selectedIndex = 0;
        this.ready = true;
        this.indexPage = false;
        this.backEnabled = true;
        this.state.colorIndex = pageCode;
        // && binds tighter than ||, so the background applies to page 1544 without
        // supportsFeatureN, or to page 1152 with it.
        if (!MainConfig.deviceInfo.supportsFeatureN && this.state.colorIndex == 1544 || MainConfig.deviceInfo.supportsFeatureN && this.state.colorIndex == 1152) {
            this.setBackgroundColor(-986896);
        }
        boolean alertPage = MainConfig.isAlertCode(this.state.colorIndex);
        if (alertPage) {
            // Alert pages need the local server before any request is made.
            this.ensureServer();
            if (MainConfig.deviceInfo.maxRows == 2700) {
                this.state.showTitle = false;
                ViewGroupBase viewGroup = app.toViewGroup(this.hostView);
                // The title is hidden and the footer's height is added to the layout's bottom
                // bound.
                this.layoutMetrics.bottom += viewGroup.footerRect.height;
                this.setBackgroundResource(AppUtil.getDrawableId(activity, "tzt_ninegridbgimg"));
            }
        }

        this.setMinimumHeight(this.getContentHeight());
        this.onFinish();
        this.loadFooter();
    }

    /**
     * Builds the tab row from the tztsdyj setting, fixes the tab width and selects the first tab
     * before adding the row to this view.
     */
    private void setupTabs() {
        String settingKey = "tztsdyj";
        String bgImage = "tzt_webview_sdyj_bg";
        String normalImg = "tzt_webview_sdyj_btn_com";
        String selectedImg = "tzt_webview_sdyj_btn_on";
        LinearLayout layout = this.createTabLayout(settingKey, bgImage, normalImg, selectedImg);
        int childCount = layout.getChildCount();
        // There is one child per kept entry, so at least one is needed for the division; e.g.
        // width 480 with 3 tabs gives 160, capped to 127, while 300 with 3 gives 100.
        if (this.getContentWidth() / childCount > 127) {
            this.tabWidth = 127;
        } else {
            this.tabWidth = this.getContentWidth() / childCount;
        }
        this.onSelectRow(0);
        this.addView(layout);
    }

    /**
     * Each '|'-separated entry of the setting becomes a clickable tab; the comma-split entry is
     * kept in state.cellValues, with field 1 as the label and field 2 as the URL.
     */
    private LinearLayout createTabLayout(String tag, String bgImage, String normalImg, String selectedImg) {
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setGravity(Gravity.CENTER);
        BitmapWrapper bgBitmap = new BitmapWrapper(this.getContext(), bgImage);
        layout.setBackgroundDrawable(new BitmapDrawable(bgBitmap.bitmap));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layout.setLayoutParams(layoutParams);
        String setting = MainConfig.getSystemSetting().getValue(tag);
        int count = ResponsePacket.countChar(setting, '|');
        String[] items = ResponsePacket.splitFields(setting, count);
        int length = items.length;
        // A null or blank last field gets no tab.
        if(items[length - 1] == null || items[length - 1].trim().length() == 0) {
            --length;
        }

        BitmapWrapper selectBitmap = new BitmapWrapper(this.getContext(), selectedImg);
        BitmapDrawable selectedDrawable = new BitmapDrawable(selectBitmap.bitmap);
        BitmapWrapper normalBitmap = new BitmapWrapper(this.getContext(), normalImg);
        BitmapDrawable normalDrawable = new BitmapDrawable(normalBitmap.bitmap);
        // Every kept entry needs at least three comma fields, since fields 1 and 2 are read.
        this.state.cellValues = new String[length][];
        if (this.getContentWidth() / length > 127) {
            this.tabWidth = 127;
        } else {
            this.tabWidth = this.getContentWidth() / length;
        }

        // All tabs share one params object; weight 1 splits spare width evenly between them.
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(this.tabWidth, -2);
        tabParams.weight = 1.0F;
        // The stock code for the URLs is the form title when non-blank, otherwise 600600.
        if (FormBase.title != null && !FormBase.title.trim().equals("")) {
            this.stockCode = FormBase.title;
        } else {
            this.stockCode = "600600";
        }

        for(int i = 0; i < length; ++i) {
            this.state.cellValues[i] = items[i].split(",");
            // The stock code is filled into the URL here; reloadUrls later replaces this same
            // code.
            this.state.cellValues[i][2] = MainConfig.fillStockCode(this.state.cellValues[i][2], this.stockCode);
            TextView tabView = new TextView(layout.getContext());
            tabView.setLayoutParams(tabParams);
            tabView.setText(this.state.cellValues[i][1]);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextColor(-1);
            // The tag is the tab's index, from 0 to length - 1.
            tabView.setTag(Integer.valueOf(i));
            tabView.setTextSize((float)app.mainFont);
            tabView.setPadding(0, app.mainFont / 2, 0, 0);
            // Only the first tab starts with the selected background, matching onSelectRow(0) in
            // setupTabs.
            tabView.setBackgroundDrawable(i == 0 ? selectedDrawable : normalDrawable);
            tabView.setOnClickListener(new WebTabClickListener(this, normalDrawable, selectedDrawable));
            layout.addView(tabView);
        }

        return layout;
    }

    /**
     * Encodes request 3010 as the packet fields followed by the local server's cache text. On an
     * exception the error is logged and the bytes written so far are returned.
     */
    private byte[] buildResponse(ResponsePacket packet) {
        ByteWriter buffer = ByteWriter.createBuffer();

        try {
            String cacheText = LocalHttpServer.getCacheText();
            LogUtil.logError("HttpServer", "@@@@@@" + cacheText);
            packet.writeFields(buffer);
            ByteWriter.writeString(buffer, cacheText);
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }

        return buffer.toByteArray();
    }

    public void ensureServer() {
        // The server lives on app and is shared: only the first call creates it, and later calls
        // point its progress view at this page. If creation throws, the error is logged and
        // localServer stays null.
        if (app.localServer == null) {
            try {
                app.localServer = new LocalHttpServer(app.toViewGroup(this.hostView), this);
            } catch (Exception e) {
                LogUtil.logError("NanoHTTPD", LogUtil.stackTraceToString(e));
            }
        } else {
            app.localServer.setProgressView(this);
        }
    }

    /**
     * Switches every tab URL to the current form title, or 600600, and reloads the selected tab.
     * stockCode is updated only after the loop because replaceOnce must find the old code; e.g.
     * old 600600 with title 600000 turns each 600600 in a URL into 600000. Needs tabs from
     * createTabLayout and an existing webView.
     */
    public void reloadUrls() {
        String code;
        if (FormBase.title != null && !FormBase.title.trim().equals("")) {
            code = FormBase.title;
        } else {
            code = "600600";
        }

        for(int i = 0; i < this.state.cellValues.length; ++i) {
            this.state.cellValues[i][2] = MainConfig.replaceOnce(this.state.cellValues[i][2], this.stockCode, code);
        }

        this.stockCode = code;
        this.webView.loadUrl(this.state.cellValues[this.selectedIndex][2]);
    }

    public void refreshTitle() {
        this.showNotice(this.state.title, "", "");
    }

    /**
     * Action 1000 notifies state and 1105 goes back through the base class, skipping WebView
     * history; neither reaches super.handleAction.
     */
    @Override
    public void handleAction(FormItem item) {
        switch(item.code) {
            case 1000:
                this.notifyState(item.code, false);
                break;
            case 1105:
                super.goBack();
                break;
            default:
                // Without supportsFeatureN, codes 1533 to 1536 load their help URL into the
                // existing WebView and return; every other code goes to super.handleAction.
                if (!MainConfig.deviceInfo.supportsFeatureN) {
                    switch(item.code) {
                        case 1533:
                            this.ensureServer();
                            this.url = MainConfig.getSystemSetting().getValue("tztkefuqaurl");
                            this.webView.loadUrl(this.url);
                            return;
                        case 1534:
                            this.ensureServer();
                            this.url = MainConfig.getSystemSetting().getValue("tztkefuonlineurl");
                            this.webView.loadUrl(this.url);
                            return;
                        case 1535:
                            this.ensureServer();
                            this.url = MainConfig.getSystemSetting().getValue("tztkefumyurl");
                            this.webView.loadUrl(this.url);
                            return;
                        case 1536:
                            this.ensureServer();
                            this.url = MainConfig.getSystemSetting().getValue("tztkefurexianurl");
                            this.webView.loadUrl(this.url);
                            return;
          }
        }

        super.handleAction(item);
    }
  }

  /**
   * After the base error handling, the response is still handed to setItem; any exception there is
   * ignored.
   */
  @Override
  public void onError(String title, int code, ResponsePacket response) {
    super.onError(title, code, response);

    try {
      this.setItem(response);
    } catch (Exception e) {
    }
  }

  /**
   * Every key code returns true. For key code 4 the page goes back, unless backEnabled is false,
   * in which case the press only re-enables it.
   */
  @Override
  public boolean onKeyBack(int keyCode) {
    switch(keyCode) {
      case 4:
        if (this.backEnabled) {
          this.goBack();
        } else {
          this.backEnabled = true;
        }
      default:
        return true;
    }
  }

  /**
   * Only command 3010 is encoded here; other commands get null.
   */
  @Override
  public byte[] encode(ResponsePacket packet) {
    byte[] data = null;
    switch (packet.command) {
      case 3010:
        data = this.buildResponse(packet);
        break;
    }

    return data;
  }

  /**
   * Synchronized so replies are processed one at a time. Failures in processResponse are ignored,
   * and setItem runs for every packet, 3010 or not.
   */
  @Override
  public synchronized void onDataLoaded(ResponsePacket packet) {
    switch (packet.command) {
      case 3010:
        try {
          this.processResponse(packet);
        } catch (Exception e) {
        }
        break;
    }

    this.setItem(packet);
  }

  /**
   * Alert pages point the shared server's progress view back at this page before the base refresh.
   */
  @Override
  public void onRefresh(boolean refresh) {
    boolean alertPage = MainConfig.isAlertCode(this.state.colorIndex);
    if (alertPage && app.localServer != null) {
      app.localServer.setProgressView(this);
    }

    super.onRefresh(refresh);
  }

  /**
   * Sets state.title from the page code and shows it through refreshTitle.
   */
  @Override
  public void onFinish() {
    switch (this.state.colorIndex) {
      case 1011:
        this.state.title = "互动社区";
        break;
      case 1013:
        this.state.title = "软件充值";
        break;
      case 1524:
        this.state.title = "激活帮助";
        break;
      case 1527:
        this.state.title = "预警设置";
        break;
      case 1533:
        this.state.title = "常见问题";
        break;
      case 1534:
        this.state.title = "全部提问";
        break;
      case 1535:
        this.state.title = "我的提问";
        break;
      case 1536:
        this.state.title = "客服热线";
        break;
      case 1943:
        this.state.title = "财经中心";
        break;
      case 1946:
        this.state.title = app.toViewGroup(this.hostView).getStockTitle();
        break;
      case 1970:
        this.state.title = "黄金资讯";
        break;
      case 1971:
        this.state.title = "期货资讯";
        break;
      // With maxRows 2700 an empty title gets a fixed text; otherwise an empty title comes from
      // the PARAM_TITLE parameter. An existing title is kept either way.
      default:
        if (MainConfig.deviceInfo.maxRows == 2700) {
          if (AppUtil.isNullOrEmpty(this.state.title)) {
            this.state.title = "华彩人生";
          }
          break;
        }
        if (AppUtil.isNullOrEmpty(this.state.title)) {
          this.state.title = AppUtil.getParamValue("PARAM_TITLE", true);
        }
        break;
    }

    AppUtil.getParamValue("PARAM_TITLE", true);
    this.refreshTitle();
  }

  /**
   * Alert pages mark trade data ready, so the onVisible call loads the page directly instead of
   * requesting 3010.
   */
  @Override
  public void onPageSelected(int index) {
    boolean alertPage = MainConfig.isAlertCode(this.state.colorIndex);
    if (alertPage) {
      MainConfig.isTradeReady = true;
    }

    this.onVisible(true);
  }

  /**
   * On alert pages a 3010 request goes out first unless data is marked ready; an existing server
   * with empty cache text also counts as ready. Otherwise, and on all other pages, onHide builds
   * the view when webView is null and retryLoad loads it.
   */
  @Override
  public void onVisible(boolean showWaiting) {
    boolean alertPage = MainConfig.isAlertCode(this.state.colorIndex);
    if (alertPage) {
      if (app.localServer != null && AppUtil.isNullOrEmpty(LocalHttpServer.getCacheText())) {
        MainConfig.isTradeReady = true;
      }

      if (!MainConfig.isTradeReady) {
        // goBack reads loading to show a wait message instead of leaving the page.
        this.loading = true;
        ResponsePacket request = new ResponsePacket(3010, 0, this);
        if (request != null) {
          // showWaiting is stored in request.ready and passed to LinkManager.getInstance.
          request.ready = showWaiting;
          LinkManager.getInstance(request.ready).addAction(request);
        }
      } else {
        if (this.webView == null) {
          this.onHide();
        }

        this.retryLoad();
      }
    } else {
      if (this.webView == null) {
        this.onHide();
      }

      this.retryLoad();
    }
  }

  /**
   * Parses the 3010 reply into rows in state.cellValues. For each row's first field it deletes the
   * cached file, or ensures its signature file when deleteCachedFile returns false. Returns true
   * in both branches.
   */
  protected boolean processResponse(ResponsePacket packet) {
    String text = packet.readString(true);
    // Rows are counted by '\r', so the text must end in \r\n: 'a,b' becomes 'a,b\r\n', 'a,b\r'
    // gets only '\n', and empty text is left alone.
    if (text.length() > 0 && !text.endsWith("\r\n")) {
      if (!text.endsWith("\r")) {
        text = text + "\r\n";
      } else {
        text = text + "\n";
      }
    }

    LogUtil.logError("HttpServer", "######" + text);
    if (!AppUtil.isNullOrEmpty(text)) {
      // e.g. 'x\r\ny\r\n' gives rowCount 2.
      int rowCount = ResponsePacket.countChar(text, '\r');
      this.state.cellValues = packet.parseTable(text, rowCount);
      CachedResource resource = new CachedResource(app.localServer, "");

      for(int i = 0; i < this.state.cellValues.length; ++i) {
        boolean deleted = resource.deleteCachedFile(this.state.cellValues[i][0]);
        if (!deleted) {
          resource.ensureSignatureFile(this.state.cellValues[i][0]);
        }

        LogUtil.logError("HttpServer", "del file succ : " + deleted);
      }

      return true;
    } else {
      return true;
    }
  }

  /**
   * Does nothing until webView exists. WebView history comes first. Then, with maxRows 2700 on the
   * index page whose code equals AppUtil.loadCounter, the view group asks to confirm exit. An
   * alert page still loading shows a wait message; otherwise the base class goes back.
   */
  @Override
  public void goBack() {
    if (this.webView != null) {
      if (this.webView.canGoBack()) {
        this.webView.goBack();
      } else if (MainConfig.deviceInfo.maxRows == 2700 && this.state.colorIndex == AppUtil.loadCounter && this.indexPage) {
        ViewGroupBase viewGroup = app.toViewGroup(this.hostView);
        if (viewGroup != null) {
          viewGroup.confirmExit();
        }
      } else {
        boolean alertPage = MainConfig.isAlertCode(this.state.colorIndex);
        if (alertPage && this.loading) {
          this.setPendingText("正在请求数据，请稍后......", 0);
        } else {
          super.goBack();
        }
      }
    }

  }

  /**
   * A non-empty PARAM_HTTPServer parameter becomes the URL; otherwise the URL comes from the given
   * setting key and is stored back into state.configUrl.
   */
  public void loadConfigUrl(String key) {
    this.state.configUrl = AppUtil.getParamValue("PARAM_HTTPServer", true);
    if (AppUtil.isNullOrEmpty(this.state.configUrl)) {
      this.url = MainConfig.getSystemSetting().getValue(key);
      switch (this.state.colorIndex) {
        case 1527:
          if (!AppUtil.isNullOrEmpty(FormBase.title)) {
            // Appends with '&' if the URL already has '?', else with '?': a URL ending in /p
            // becomes /p?StockCode=600000, and one ending in ?a=1 gets &StockCode=600000.
            this.url = this.url + (this.url.indexOf("?") >= 0 ? "&" : "?") + "StockCode=" + FormBase.title;
          }
          break;
        case 1609:
          // 1609 falls through to the shared break after marking the index page; the other listed
          // codes change nothing here.
          this.indexPage = true;
        case 1608:
        case 1610:
        case 1612:
        case 1614:
        case 1617:
        case 1618:
        case 1619:
        case 1620:
        case 1621:
        default:
          break;
      }

      this.state.configUrl = this.url;
    } else {
      this.url = this.state.configUrl;
    }

  }

  /**
   * Needs scrollView5, which onHide creates; returns the page to the top before refreshing.
   */
  @Override
  public void onDismissed() {
    this.scrollView5.scrollTo(0, 0);
    this.refreshView();
  }

  /**
   * Tears down and rebuilds the whole page: picks the URL for the page code, sizes a scroll view
   * for the space left after title and footer, and loads the URL in a new WebView. onVisible calls
   * it whenever webView is null.
   */
  @Override
  public void onHide() {
    Activity activity = MainConfig.activity;
    Window window = activity.getWindow();
    window.clearFlags(131072);
    // All earlier children are removed, so repeated calls do not stack views.
    this.removeAllViews();
    int titleHeight = 0;
    switch (this.state.colorIndex) {
      case 1011:
        this.url = MainConfig.getSystemSetting().getValue("tzthomepage");
        break;
      case 1013:
        this.url = MainConfig.getSystemSetting().getValue("rechargeway");
        break;
      case 1152:
        if (!MainConfig.deviceInfo.supportsFeatureN) {
          this.titleView = this.createTextView("资讯正文");
          this.addView(this.titleView);
          this.contentBar = this.createDivider();
          if (this.contentBar != null) {
            this.addView(this.contentBar);
          }

          // The title and divider take three font heights in pixels, which are subtracted from the
          // scroll view height below.
          titleHeight = app.toPixels(app.mainFont) * 3;
        }

        this.url = AppUtil.getParamValue("PARAM_INFOSTRING", true);
        break;
      case 1524:
        this.url = MainConfig.getSystemSetting().getValue("tzthelpurl");
        break;
      case 1527:
        this.loadConfigUrl("tztyujingurl");
        break;
      case 1533:
        this.url = MainConfig.getSystemSetting().getValue("tztkefuqaurl");
        break;
      case 1534:
        this.url = MainConfig.getSystemSetting().getValue("tztkefuonlineurl");
        break;
      case 1535:
        this.url = MainConfig.getSystemSetting().getValue("tztkefumyurl");
        break;
      case 1536:
        this.url = MainConfig.getSystemSetting().getValue("tztkefurexianurl");
        break;
      case 1543:
        this.loadConfigUrl("tztxinxidileiurl");
        break;
      case 1544:
        // The tabs must be built first, since the page opens on the first tab's URL.
        this.setupTabs();
        this.url = this.state.cellValues[0][2];
        break;
      case 1608:
        this.loadConfigUrl("tztindexurl");
        break;
      case 1609:
        this.loadConfigUrl("tztindexurl");
        break;
      case 1610:
        this.loadConfigUrl("tzticonmenuurl");
        break;
      case 1612:
        this.loadConfigUrl("tztinfocenterurl");
        break;
      case 1614:
        this.loadConfigUrl("tztserviceurl");
        break;
      case 1617:
        this.loadConfigUrl("tztmessageindexurl");
        break;
      case 1618:
        this.loadConfigUrl("tztimindexurl");
        break;
      case 1619:
        this.loadConfigUrl("tzttouzikuaidiurl");
        break;
      case 1620:
        this.loadConfigUrl("tzttouzikuaidicontenturl");
        break;
      case 1621:
        this.loadConfigUrl("tztxinxidileiurl");
        break;
      case 1943:
        this.url = MainConfig.getSystemSetting().getValue("tztchaijinzhongxinurl");
        break;
      case 1945:
        this.url = MainConfig.getSystemSetting().getValue("tztzhifufangshiurl");
        break;
      case 1946:
        this.url = MainConfig.getSystemSetting().getValue("tztf10url");
        // An empty form title falls back to 000001.
        this.url = MainConfig.fillStockCode(this.url, AppUtil.isNullOrEmpty(FormBase.title) ? "000001" : FormBase.title);
        break;
      case 1947:
        this.url = MainConfig.getSystemSetting().getValue("tztfzhuceurl");
        break;
      case 1970:
        this.url = MainConfig.getSystemSetting().getValue("tzthuangjinurl");
        break;
      case 1971:
        this.url = MainConfig.getSystemSetting().getValue("tztfutrueurl");
    }

    // Codes not listed above keep the previous url. Help pages 1533 to 1536 lay out vertically and
    // reserve the title height for the footer bar when it has buttons.
    int footerHeight = 0;
    switch (this.state.colorIndex) {
      case 1533:
      case 1534:
      case 1535:
      case 1536:
        this.setOrientation(1);
        this.loadFooter();
        if (this.footerButtons != null && this.footerButtons.length > 0) {
          footerHeight = MainConfig.getTitleHeight();
        }
    }

    this.scrollView5 = new ScrollView(MainConfig.activity);
    int paddingWidth = 0;
    if (!MainConfig.deviceInfo.supportsFeatureN && this.state.colorIndex == 1152) {
      this.setPadding(this.padding, this.padding, this.padding, this.padding);
      paddingWidth = this.padding * 2;
    }

    // e.g. content height 800, footer 60 and title 90 leave 650 for the scroll view; the width
    // drops by both paddings on page 1152 without supportsFeatureN.
    LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(this.getContentWidth() - paddingWidth, this.getContentHeight() - footerHeight - titleHeight);
    this.scrollView5.setLayoutParams(scrollParams);
    this.scrollView5.setVerticalFadingEdgeEnabled(false);
    this.webView = new WebView(MainConfig.activity);
    this.webView.setDownloadListener(new DownloadHandler());
    LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(-1, -2);
    this.webView.setLayoutParams(webParams);
    this.webView.setMinimumHeight(this.getContentHeight() - footerHeight);
    this.webView.setVerticalScrollBarEnabled(false);
    WebSettings settings = this.webView.getSettings();
    settings.setJavaScriptEnabled(true);
    HostRef jsBridge = new HostRef(this);
    WebView jsTarget = this.webView;
    // Page JavaScript can call into this page through the HostRef under the name MyWebView.
    jsTarget.addJavascriptInterface(jsBridge, "MyWebView");
    // Cache mode follows a MainConfig packaging flag: default caching when it is set, no cache
    // otherwise.
    if (MainConfig.isPackageWithProguard()) {
      settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    } else {
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    this.webView.requestFocusFromTouch();
    this.webView.requestFocus();
    WebView pageView = this.webView;
    WebDialogHost chromeClient = new WebDialogHost();
    pageView.setWebChromeClient(chromeClient);
    // The URL is loaded only after both clients are set, so the first load already goes through
    // them.
    PageWebViewClient viewClient = new PageWebViewClient(this);
    pageView.setWebViewClient(viewClient);
    pageView.loadUrl(this.url);
    this.scrollView5.addView(this.webView);
    this.addView(this.scrollView5);
    // The button bar is added after the scroll view, so it sits below it in the vertical layout.
    switch (this.state.colorIndex) {
      case 1533:
      case 1534:
      case 1535:
      case 1536:
        this.buildButtonBar(-986896, 0);
    }

  }

  /**
   * Only help pages 1533 to 1536 get footer buttons, parsed from the kefuonlinebar setting; other
   * codes leave footerButtons as they were.
   */
  @Override
  public void loadFooter() {
    String key = "";
    switch (this.state.colorIndex) {
      case 1533:
      case 1534:
      case 1535:
      case 1536:
        key = "kefuonlinebar";
    }

    if (key.length() > 0) {
      this.footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue(key));
    }

  }

}
