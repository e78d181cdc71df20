/*
 * Holds arrays of Android attribute resource ids: tab indicator text size, colour and height;
 * toolbar item margins, spacing and cut-off line attributes; and the menu check attribute.
 */
package com.calbeza;

/**
 * 标记
 */
public final class StyleIds {
  /**
   * 分页.
   */
  public final static int tabIds[] = {R.attr.indicator_text_sized, R.attr.indicator_text_color, R.attr.indicator_height};

  public final static int toolbarIds[] = { R.attr.item_left, R.attr.item_right, R.attr.item_space,
      R.attr.item_cut_off_lines_height, R.attr.item_cut_off_lines_color, R.attr.bottom_cut_off_lines_height,
      R.attr.bottom_cut_off_lines_color };

  /**
   * 当前菜单.
   */
  public final static int menuIds[] = {R.attr.check_menu};

}
