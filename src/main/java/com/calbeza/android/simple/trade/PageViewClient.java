/*
 * Drives a WebPanel's web views. It reports progress 0 when a page starts and 100 when it
 * finishes, scrolls the scroll view back to the top when a page ends, shows load errors as toasts
 * and routes clicked links.
 */
package com.calbeza.android.simple.trade;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.calbeza.android.simple.tool.LogUtil;

class PageViewClient extends WebViewClient {

  private final ScrollView scrollView;
  final WebPanel panel;

  PageViewClient(WebPanel panel, ScrollView scrollView) {
    this.panel = panel;
    this.scrollView = scrollView;
  }

  public void onPageFinished(WebView view, String url) {
    scrollView.scrollTo(0, 0);

    panel.onPageAction(true, true, 100);
    super.onPageFinished(view, url);
  }

  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    panel.onPageAction(true, true, 0);
    super.onPageStarted(view, url, favicon);
  }

  public void onReceivedError(WebView view, int errorCode,
      String description, String failingUrl) {
    panel.app.showToast(description);
  }

  /**
   * Returning true always stops the web view's own navigation, so each branch must load the URL
   * itself. If panel.app.toViewGroup gives null, the URL loads in this view. A URL that the host
   * view group handles as a phone link is not loaded, and neither is about:blank. Any other URL
   * goes to the panel's content web view.
   */
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    LogUtil.logError("loadUrl", url);
    if (panel.app.toViewGroup(panel.hostView) == null) {
      view.loadUrl(url);
    } else if (panel.app.toViewGroup(panel.hostView).handlePhoneUrl(url)) {

    } else if (url.trim().equals("about:blank")) {

    } else {
      // ------------------------加载url

      if (panel.contentWeb != null)
        panel.contentWeb.loadUrl(url);
    }

    return true;
  }
}
