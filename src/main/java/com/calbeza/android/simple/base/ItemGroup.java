/*
 * An ordered list of ItemData, with column and row counts and a selected index that starts at 0;
 * addItem appends to the end.
 */
package com.calbeza.android.simple.base;

import java.util.Vector;

public class ItemGroup {
    public Vector items;
    public int colCount;
    public int rowCount;
    public int selectedIndex = 0;

    public ItemGroup() {
        items = new Vector();
    }

    public void addItem(ItemData item) {
        items.addElement(item);
    }
}
