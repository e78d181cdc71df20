/*
 * Contract for a page hosted in a view group: it supplies its view and takes key, refresh,
 * polling, row, bounds, size, back, loading and finish calls on top of the FormListener callbacks.
 */
package com.calbeza.android.simple.base;

import android.view.KeyEvent;
import android.view.View;

/**
 * A page shown in a view group: ContentLayout and FormBase.
 */
public interface ContentPage extends FormListener {

    View getView();

    void showMessage(int mode, String title, String message, int msgResId);

    boolean handleKey(int code);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    void onRefresh(boolean autoRefresh);

    void cancelPolling();

    void handleAction(FormItem item);

    void refreshView();

    void onBind(Bounds bounds, String title);

    void onSelectRow(int row);

    void onPageSizeChanged(int w, int h);

    void goBack();

    void setLoading(boolean loading);

    void onFinish();

    int getPageId();
}
