/*
 * Holds tick series in twelve parallel long arrays, all of length capacity and starting at zero,
 * with one shared index per record.
 */
package com.calbeza.android.simple.ui;

class TickBuffer {
    long[] opens;
    long[] highs;
    long[] lows;
    long[] closes;
    long[] volumes;
    long[] line1;
    long[] line2;
    long[] line3;
    long[] dates;
    long[] ma1;
    long[] ma2;
    long[] ma3;

    /**
     * A negative capacity throws NegativeArraySizeException on the first allocation.
     */
    public TickBuffer(int capacity) {
        opens = new long[capacity];
        highs = new long[capacity];
        lows = new long[capacity];
        closes = new long[capacity];
        volumes = new long[capacity];
        line1 = new long[capacity];
        line2 = new long[capacity];
        line3 = new long[capacity];
        dates = new long[capacity];
        ma1 = new long[capacity];
        ma2 = new long[capacity];
        ma3 = new long[capacity];
    }
}
