/*
 * A text key listener for ContentLayout. It reports input type 2, which Android defines as
 * TYPE_CLASS_NUMBER, so numeric input is requested.
 */
package com.calbeza.android.simple.base;

import android.text.method.TextKeyListener;

class NumericKeyListener extends TextKeyListener {
    final ContentLayout layout;

    NumericKeyListener(ContentLayout contentlayout, TextKeyListener.Capitalize capitalize, boolean flag) {
        super(capitalize, flag);
        layout = contentlayout;
    }

    @Override
    public int getInputType() {
        return 2;
    }
}
