package com.calbeza.android.simple.ui;

/**
 * Only the four inflow arrays are allocated; times, types and flags stay null.
 */
class FlowBuffer {
    long[] flowTimes;
    int[] flowTypes;
    boolean[] flowFlags;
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
