/*
 * An EditText whose own touch listener cannot be replaced. Each constructor installs
 * defaultTouchListener directly on the view, while the overridden setOnTouchListener only stores
 * the given listener in touchListener.
 */
package com.calbeza.android.simple.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class tztEditText extends EditText {
    ContentLayout host;
    tztEditText self;
    View.OnTouchListener touchListener;

    OnTouchListener defaultTouchListener = new EditTouchListener(this);

    public tztEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnTouchListener(defaultTouchListener);
    }

    public tztEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnTouchListener(defaultTouchListener);
    }

    /**
     * Only this constructor sets host and self; with the other two constructors both stay null.
     */
    public tztEditText(Context context, ContentLayout host) {
        super(context);
        super.setOnTouchListener(defaultTouchListener);
        this.host = host;
        this.self = this;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }
}
