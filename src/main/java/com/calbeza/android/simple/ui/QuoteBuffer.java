package com.calbeza.android.simple.ui;

import java.util.Arrays;

/**
 * Parallel arrays where the same index describes one record. Colours start at -986896 and the four
 * placeholder arrays at -781; everything else starts at zero.
 */
class QuoteBuffer {
    public long[] openPrice;
    public long[] highPrice;
    public long[] lowPrice;
    public long[] closePrice;
    public long[] volume;
    public long[] amount;
    public long[] holdings;
    public int[] colors;
    public long[] timestamps;
    public long[] bidPrices;
    public long[] askPrices;
    public long[] bidVolumes;
    public long[] askVolumes;
    public long[] openInterest;
    public long[] placeholderA;
    public long[] placeholderB;
    public long[] placeholderC;
    public long[] placeholderD;

    public QuoteBuffer(int i) {
        openPrice = new long[i];
        highPrice = new long[i];
        lowPrice = new long[i];
        closePrice = new long[i];
        volume = new long[i];
        amount = new long[i];
        holdings = new long[i];
        colors = new int[i];
        Arrays.fill(colors, -986896);
        timestamps = new long[i];
        bidPrices = new long[i];
        askPrices = new long[i];
        bidVolumes = new long[i];
        askVolumes = new long[i];
        openInterest = new long[i];
        placeholderA = new long[i];
        placeholderB = new long[i];
        placeholderC = new long[i];
        placeholderD = new long[i];
        Arrays.fill(placeholderA, -781L);
        Arrays.fill(placeholderB, -781L);
        Arrays.fill(placeholderC, -781L);
        Arrays.fill(placeholderD, -781L);
    }
}
