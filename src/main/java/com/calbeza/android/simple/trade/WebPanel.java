/*
 * Shows two web views side by side, each inside a scroll view. A menu column of fixed width on the
 * left loads a home page taken from system settings, and a content pane on the right shows the
 * selected business pages. PageViewClient sends most clicked links to the content view. onHide,
 * which the constructor also calls, rebuilds every view from scratch, while onVisible only calls
 * retryLoad.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.DownloadHandler;

public class WebPanel extends ContentLayout {

  private ScrollView menuScroll;                    //定义菜单显示的Scroll对象
  WebView contentWeb;                               // 定义显示详细业务的WEBVIEW
  private ScrollView contentScroll;                 // 定义显示详细业务的Scroll对象
  private WebView menuWeb;                          // 定义显示菜单的WEBVIEW
  
  private String homeUrl;                           // 菜单的HOMEURL
  
  public WebPanel(Activity activity, View hostView, int label, Bounds bounds) {
    super(activity, hostView, bounds, label, true);

    // The label also serves as the panel's colour index.
    this.state.colorIndex = label;

    this.setBackgroundColor(Color.WHITE);

    this.onHide();                                  // 加载其所包含的所有视图
    this.onFinish();
  }

  /**
   * The new web view fills its scroll view, has JavaScript enabled and takes focus. It reports
   * page events and progress back to this panel through PageViewClient and ProgressViewClient, and
   * its downloads go to a DownloadHandler.
   */
  private WebView createWebView(WebView webView, ScrollView parent, int width) {
    webView = new WebView(parent.getContext());
    webView.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));
    webView.setDownloadListener(new DownloadHandler());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.requestFocusFromTouch();
    webView.requestFocus();
    webView.setWebViewClient(new PageViewClient(this, parent));
    webView.setWebChromeClient(new ProgressViewClient(this));
    parent.addView(webView);
    return webView;
  }
  
  @Override
  public void onVisible(boolean firstTime) {
    this.retryLoad();
  }

  @Override
  public void onHide() {
    // Old views are removed and both earlier web views destroyed before new ones are made, so
    // repeated calls do not keep the previous views alive.
    this.removeAllViews();
    if (this.menuWeb != null)
      this.menuWeb.destroy();
    if (this.contentWeb != null)
      this.contentWeb.destroy();

    //-----------------------读取SYSTEMSETTING 查询homepage
    this.homeUrl = MainConfig.getSystemSetting().getValue("tzthomepage");

    // An empty tzthomepage setting falls back to a fixed menu URL.
    if(AppUtil.isNullOrEmpty(this.homeUrl))
      this.homeUrl = "http://wap.portal.example:8080/menu.php?mb=00000000000";

    LinearLayout webLayout = new LinearLayout(MainConfig.activity);
    webLayout.setLayoutParams(new LinearLayout.LayoutParams(this.getContentWidth(), this.getContentHeight()));
    webLayout.setOrientation(LinearLayout.HORIZONTAL);

    // 定义菜单的WEBVIEW
    this.menuScroll = new ScrollView(webLayout.getContext());
    // The menu column is 230 pixels wide and the content column takes the rest: with a content
    // width of 800, the content column gets 570.
    menuScroll.setLayoutParams(new LinearLayout.LayoutParams(230,LinearLayout.LayoutParams.MATCH_PARENT));
    menuScroll.setBackgroundColor(Color.GRAY);

    // 定义显示详细业务的WEBVIEW
    this.contentScroll = new ScrollView(webLayout.getContext());
    contentScroll.setLayoutParams(new LinearLayout.LayoutParams(this.getContentWidth()-230,LinearLayout.LayoutParams.MATCH_PARENT));

    this.menuWeb = this.createWebView(this.menuWeb, this.menuScroll, 230);
    this.contentWeb = this.createWebView(this.contentWeb, this.contentScroll, this.getContentWidth()-230);

    menuWeb.loadUrl(this.homeUrl);             //加载菜单
    // The content pane starts on a fixed default menu page while the menu column loads the home
    // page.
    contentWeb.loadUrl("http://wap.portal.example:8080/mainsql.php?menu_id=6006&mb=00000000000");      //加载第一个默认菜单
    
    webLayout.addView(menuScroll);
    webLayout.addView(contentScroll);
    this.addView(webLayout);
  }

}
