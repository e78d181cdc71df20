/*
 * Builds a toolbar menu laid out as a grid of icon-and-label cells, three per row. The constructor
 * picks a system setting key from the page id, parses that setting into rows of fields and lays
 * them out. Each cell's view id comes from its third field, so ToolbarClickListener receives that
 * id as the page id and hands it back to onMenuClick. onMenuClick resolves the host's content page
 * and passes the id to notifyState.
 */
package com.calbeza.android.simple.trade;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbeza.R;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.ui.SelfStockPage;

/**
 * 自定义工具栏菜单组件
 */
public class ToolbarMenu extends LinearLayout {

  /**
   * The popup window that shows this menu; the click listener dismisses it before acting on a tap.
   */
  PopupWindow popup = null;

  private View host;                    // 宿主表格
  String menuCode = "";

  /**
   * One listener instance is shared by every cell that buildGrid creates.
   */
  public View.OnClickListener clickListener = new ToolbarClickListener(this);  

  public ToolbarMenu(Context context, ViewGroupBase dialog, int pageId) {
    super(context);

    // 保存宿主页面对象
    this.host = dialog.currentView;

    this.loadMenuCode(pageId);
  }

  /**
   * Maps the page id to a system setting key. Ids not listed use the same key as 1009 and its
   * group.
   */
  private void loadMenuCode(int pageId) {
    final String xml;
    
    switch(pageId) {
      case 1000:
        xml = "tzttoobarmenu2ninecell";
        break;

      case 1001:
      case 1022:
      case 1023:
      case 1516:
        xml = "tzttoolbarmenu2userstock";
        break;

      case 1009:
      case 1012:
      case 1193:
      case 1196:
      case 1197:
      case 1198:
      case 1199:
      case 1205:
      case 1206:
      case 1207:
      case 1209:
      case 1513:
        xml = "tzttoolbarmenu2paiming";
        break;

      case 1150:
      case 1151:
      case 1152:
      case 1153:
      case 1154:
      case 1155:
        xml = "tzttoolbarmenu2kuaidi";
        break;
        
      case 1599:
        xml = "tzttoolbarmenu2kline";
        break;
        
      default:
        xml = "tzttoolbarmenu2paiming";
    }

    String xmldata = MainConfig.getSystemSetting().getValue(xml);
    // When the setting is empty, no grid is built and menuCode stays an empty string.
    if(!AppUtil.isNullOrEmpty(xmldata)) {
      this.buildGrid(AppUtil.parseGrid(xmldata));
      menuCode = xmldata;
    }
  }

  /**
   * Returns the host as a ContentPage, unwrapping a MyScrollView to its child first. It returns
   * null when there is no host, and the cast requires the resolved view to be a ContentPage.
   */
  public ContentPage getFormView() {
    View view = null;
    if(this.host != null) {
      view = this.host;
      
      if(this.host instanceof MyScrollView)
        view = ((MyScrollView)this.host).child;
    }
    
    ContentPage panel;
    
    if(view != null) {
      panel = (ContentPage)view;
    } else {
      panel = null;
    }
    
    return panel;
  }

  public void onMenuClick(int id, boolean param) {
    ContentPage panel = this.getFormView();
    if(panel != null) {
      // A SelfStockPage host is refreshed with onRefresh(false) before the page is notified.
      if(this.host instanceof SelfStockPage)
        ((SelfStockPage)this.host).onRefresh(false);

      panel.notifyState(id, param);
    }
  }

  public void setPopup(PopupWindow window) {
    this.popup = window != null ? window : null;
  }

  /**
   * Each element of data is one cell: index 0 holds the label text, index 1 the drawable name and
   * index 2 the numeric id.
   */
  public void buildGrid(String[][] data) {
    int rows;                                                   // 行数
    int remainItems;                                            // 最后一行的单元格数
    int i;                                                      // 循环序号
    int j;                                                      // 本行结束的序号
    int row;                                                    // 当前的行
    int index;                                                  // 当前取的单元格
    
    this.setOrientation(LinearLayout.VERTICAL);

    if(data != null && data.length > 0) {
      // The row count is rounded up: 7 cells give 7 / 3 = 2 full rows, and the remainder of 1 adds
      // a third.
      rows = data.length / 3;
      remainItems = data.length % 3;
      if(remainItems != 0)                                      // 不是整数倍时，再加1
        ++rows;
      
      int margin = MainConfig.getInstance().toPixels(5);      // 最底层的四边距
      this.setPadding(margin, 0, margin, 1);

      LinearLayout layout1 = new LinearLayout(this.getContext());
      layout1.setLayoutParams(new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      layout1.setGravity(Gravity.CENTER);
      layout1.setOrientation(LinearLayout.VERTICAL);

      // 每行3个单元格
      for(i=0, j=3, row=0; row<rows; ++row, j+=3) {
        LinearLayout layout2 = new LinearLayout(this.getContext());
        layout2.setLayoutParams(new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        layout2.setGravity(Gravity.CENTER);
        layout2.setOrientation(LinearLayout.HORIZONTAL);

        if(i < data.length) {
          index = i;
          for(; i<data.length && i<j; ++i) {
            String[] item = data[index++];                      // 取单元格
            
            // A cell with fewer than three fields is skipped but still uses its slot, so that row
            // shows fewer cells.
            if(item.length >= 3) {
              LinearLayout main = new LinearLayout(this.getContext());
              LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
              // Weight 1 on every cell and on every filler makes the columns share the row width
              // evenly.
              param.weight = 1;
              main.setLayoutParams(param);
              main.setOrientation(LinearLayout.VERTICAL);
              main.setGravity(Gravity.CENTER);
              // This id is what ToolbarClickListener reads as the page id.
              main.setId(AppUtil.parseIntOr(item[2]));
              main.setOnClickListener(this.clickListener);

              ImageView icon = new ImageView(main.getContext());
              icon.setLayoutParams(new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
              icon.setBackgroundResource(AppUtil.getDrawableId(this.getContext(), item[1]));
              main.addView(icon);

              TextView text = new TextView(MainConfig.activity);
              text.setLayoutParams(new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
              text.setSingleLine();
              
              text.setTextSize(MainConfig.getInstance().mainFont);
              text.setText(item[0]);
              text.setTextColor(this.getResources().getColor(R.color.tzt_black));
              main.addView(text);

              layout2.addView(main);
            }
          }
        } else {
          index = i;
        }

        // The last row gets (3 - remainItems) % 3 empty fillers: 7 cells leave a remainder of 1,
        // so 2 fillers are added, while 6 cells leave 0, so none are.
        if(row == rows-1) {
          // 最后一行，补齐空的元素
          for(int col=0; col<(3 - remainItems) % 3; ++col) {
            LinearLayout empty = new LinearLayout(this.getContext());
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            param2.weight=1;
            empty.setLayoutParams(param2);
            empty.setOrientation(LinearLayout.VERTICAL);
            empty.setGravity(Gravity.CENTER);
            layout2.addView(empty);
          }
        }

        layout1.addView(layout2);
        // index advanced together with i, so this keeps i at the first cell of the next row.
        i = index;
      }

      this.addView(layout1);

      layout1.setBackgroundResource(AppUtil.getDrawableId(this.getContext(), "tzt_menu_bottom"));
    }
  }

  public String getMenuCode(){
    return menuCode;
  }
}
