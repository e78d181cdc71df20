/*
 * Single-method listener that receives an action code, a list position and an item.
 */
package com.calbeza.android.simple.callback;

public interface Callback {
    public void onItemAction(int action, int position, Object item);
}
