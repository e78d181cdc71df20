package com.calbeza.android.simple.base;

import com.calbeza.android.simple.app.MainConfig;

/**
 * One row of a list shown by QuoteListAdapter. Each view type reads its own subset of the fields.
 */
public class ListItem {
    public String text1, text2, text3, text4, text5;
    public int color1, color2, color3, color4, color5;
    public int width1, width2, width3, width4, width5;
    /** Rows whose page sets no size (MenuView, GridForm) use the app's main font. */
    public int textSize = MainConfig.getInstance().mainFont;
    public int smallTextSize, height, imageRes, backgroundColor, paddingLeft;
    public String rowType, code;
    /** Set by a row's click listener (e.g. "41033" subscribe, "1156"/"1157" delete) for the page. */
    public String actionCode;
    /** A menu row's parent id; "" on a placeholder row. */
    public String tag, id, parentId = "", developer, details, url;
    public int index, iconWidth;
    public boolean multiLine;
}
