/*
 * Holds one item's name, text, URL and start and end ints.
 */
package com.calbeza.android.simple.trade;

class ItemData {

    String name;
    String text;
    String url;
    int start;
    int end;
}
