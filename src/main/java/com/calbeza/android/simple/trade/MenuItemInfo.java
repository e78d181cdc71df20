/*
 * Holds the name, url, code and icon name of one menu entry, together with its owning grid form.
 */
package com.calbeza.android.simple.trade;

class MenuItemInfo {

  final GridForm owner;
  
  String name = null;
  String url = null;
  String code = null;
  String iconName = null;


  MenuItemInfo(GridForm panel) {
    this.owner = panel;
  }
}
