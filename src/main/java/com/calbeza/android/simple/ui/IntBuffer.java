/*
 * Wraps a single int array of the size given, with every element starting at zero.
 */
package com.calbeza.android.simple.ui;

class IntBuffer {
    int[] values;

    public IntBuffer(int i) {
        values = new int[i];
    }
}
