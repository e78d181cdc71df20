package com.calbeza.android.simple.ui;

/**
 * Screen coordinates of the visible bars: x per bar and the y of each moving-average and volume
 * line.
 */
class PixelData {
    int[] xs, ma1Ys, ma2Ys, ma3Ys, volMa1Ys, volMa2Ys, volumeYs;

    PixelData(int n) {
        xs = new int[n];
        ma1Ys = new int[n];
        ma2Ys = new int[n];
        ma3Ys = new int[n];
        volMa1Ys = new int[n];
        volMa2Ys = new int[n];
        volumeYs = new int[n];
    }
}
