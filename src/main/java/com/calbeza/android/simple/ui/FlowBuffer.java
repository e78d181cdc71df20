package com.calbeza.android.simple.ui;

/**
 * Only the four inflow arrays are allocated; holdingLine, leadFlags and markFlags stay null.
 */
class FlowBuffer {
    long[] holdingLine;
    int[] leadFlags;
    boolean[] markFlags;
    long[] netInflows;
    long[] mainInflows;
    long[] retailInflows;
    long[] totalInflows;

    public FlowBuffer(int i) {
        netInflows = new long[i];
        mainInflows = new long[i];
        retailInflows = new long[i];
        totalInflows = new long[i];
    }
}
