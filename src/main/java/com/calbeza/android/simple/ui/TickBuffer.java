package com.calbeza.android.simple.ui;

/**
 * Twelve parallel arrays of the same capacity, all zero-filled; the same index across them is one
 * tick.
 */
class TickBuffer {
    long[] openTicks;
    long[] highTicks;
    long[] lowTicks;
    long[] closeTicks;
    long[] volumeTicks;
    long[] amountTicks;
    long[] buyVolumes;
    long[] sellVolumes;
    long[] timeTicks;
    long[] bidTicks;
    long[] askTicks;
    long[] spreads;

    public TickBuffer(int capacity) {
        openTicks = new long[capacity];
        highTicks = new long[capacity];
        lowTicks = new long[capacity];
        closeTicks = new long[capacity];
        volumeTicks = new long[capacity];
        amountTicks = new long[capacity];
        buyVolumes = new long[capacity];
        sellVolumes = new long[capacity];
        timeTicks = new long[capacity];
        bidTicks = new long[capacity];
        askTicks = new long[capacity];
        spreads = new long[capacity];
    }
}
