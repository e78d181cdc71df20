/*
 * Handles taps on toolbar menu cells. It closes the popup, takes the tapped view's id as the page
 * id and forwards it to the menu, with extra steps for a few ids.
 */
package com.calbeza.android.simple.trade;

import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormBase;

class ToolbarClickListener implements View.OnClickListener {

  final ToolbarMenu menu;
  
  ToolbarClickListener(ToolbarMenu menu) {
    this.menu = menu;
  }
  
  @Override
  public void onClick(final View v) {
    if(v != null) {
      if(this.menu.popup != null && this.menu.popup.isShowing())
        this.menu.popup.dismiss();

      int pageId = v.getId();
      
      AppUtil.getParamValue("PARAM_TITLE", true);

        // Page 1946 is forwarded only when the configuration reports function icons. Otherwise the
        // form view shows a message instead.
        if(pageId == 1946) {
          if(MainConfig.getInstance().hasFunctionIcon()) {
            this.menu.onMenuClick(pageId, true);
          } else {
            ContentPage panel = this.menu.getFormView();
            if(panel != null)
              panel.showMessage(1941, "", "此股票暂无图标F10", 3);
          }
          return;
        } else if(pageId == 2103) {
          // For pages 2103 and 2104, the current FormBase.title is stored as the trade stock code
          // before the menu handles the click.
          MainConfig.setTradeStockCode(FormBase.title);
          this.menu.onMenuClick(pageId, true);
          return;
        } else if(pageId == 2104){
          MainConfig.setTradeStockCode(FormBase.title);
          this.menu.onMenuClick(pageId, true);
          return;
        }

      this.menu.onMenuClick(pageId, true);
    }
  }
}
