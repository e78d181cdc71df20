/*
 * Handles taps on grid list rows. A tap on a different row only marks it as selected, and a second
 * tap on the selected row opens that item.
 */
package com.calbeza.android.simple.trade;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {

  final GridForm panel;

  ListItemClickListener(GridForm grid) {
    this.panel = grid;
  }

  // 按list列表格选中
  @Override
  public void onItemClick(AdapterView<?> av, View view, int position, long id) {
    if(this.panel.selectedIndex != position) {          // 选中状态1
      // getChildCount covers only the row views that are currently attached, so only those lose
      // their highlight before the tapped row is lit.
      int length = av.getChildCount();
      for(int t=0; t<length; ++t) {                     // 清除原有的选中标记
        av.getChildAt(t).setBackgroundColor(Color.parseColor("#1a1a1a"));
      }
      
      if(view != null)
        view.setBackgroundColor(Color.parseColor("#333333"));
      this.panel.selectedIndex = position;              // 设置选中标记
    } else {                                            // 选中状态2
      // The index must fall inside items3 before the item opens: with three items, a repeated tap
      // on position 3 opens nothing.
      if(this.panel.selectedIndex >= 0
          && this.panel.items3 != null && this.panel.items3.size() > 0
          && this.panel.selectedIndex < this.panel.items3.size()) {
        this.panel.openItem(this.panel.selectedIndex);
      }

      this.panel.selectedIndex = position;
    }
  }
}
