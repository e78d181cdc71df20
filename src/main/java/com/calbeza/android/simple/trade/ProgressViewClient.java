/*
 * Mirrors web page load progress onto the activity's progress indicator.
 */
package com.calbeza.android.simple.trade;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calbeza.android.simple.app.MainConfig;

class ProgressViewClient extends WebChromeClient {

  final WebPanel panel;

  ProgressViewClient(WebPanel panel) {
    this.panel = panel;
  }

  /**
   * newProgress runs from 0 to 100, so it is scaled by 100: 45 becomes 4500.
   */
  public void onProgressChanged(WebView view, int newProgress) {
    // 数值类型为:int ,范围在:0至10000之间Activity 的进度
    MainConfig.activity.setProgress(newProgress * 100);
  }
}
