/*
 * Quote series for charting, kept as parallel long and int arrays that are all created with the
 * same length i, so every index from 0 to i-1 is valid in each array.
 */
package com.calbeza.android.simple.ui;

import java.util.Arrays;

/**
 * Parallel arrays where the same index describes one record. barColors start at -986896 and the four
 * extraNColors arrays at -781; everything else starts at zero.
 */
class QuoteBuffer {
    public long[] opens;
    public long[] highs;
    public long[] lows;
    public long[] closes;
    public long[] volumes;
    public long[] percents;
    public long[] refPrices;
    public int[] barColors;
    public long[] dates;
    public long[] extra2;
    public long[] extra4;
    public long[] extra3;
    public long[] extra1;
    public long[] extraSums;
    public long[] extra2Colors;
    public long[] extra4Colors;
    public long[] extra3Colors;
    public long[] extra1Colors;

    /**
     * A negative i throws NegativeArraySizeException; zero gives empty arrays that still hold no
     * colour entries.
     */
    public QuoteBuffer(int i) {
        opens = new long[i];
        highs = new long[i];
        lows = new long[i];
        closes = new long[i];
        volumes = new long[i];
        percents = new long[i];
        refPrices = new long[i];
        barColors = new int[i];
        Arrays.fill(barColors, -986896);
        dates = new long[i];
        extra2 = new long[i];
        extra4 = new long[i];
        extra3 = new long[i];
        extra1 = new long[i];
        extraSums = new long[i];
        extra2Colors = new long[i];
        extra4Colors = new long[i];
        extra3Colors = new long[i];
        extra1Colors = new long[i];
        // The four colour arrays are filled one after another; extraSums, which sits next to them,
        // gets no fill and stays at zero.
        Arrays.fill(extra2Colors, -781L);
        Arrays.fill(extra4Colors, -781L);
        Arrays.fill(extra3Colors, -781L);
        Arrays.fill(extra1Colors, -781L);
    }
}
