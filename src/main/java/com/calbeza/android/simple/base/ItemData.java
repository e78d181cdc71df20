/*
 * A titled, positioned entry with a url and flags. Each entry owns a new, empty ItemGroup for its
 * children.
 */
package com.calbeza.android.simple.base;

public class ItemData {
    public String title;
    public String url;
    public ItemGroup group;
    public int x;
    public int y;
    public int flags;

    public ItemData() {
        group = new ItemGroup();
    }
}
