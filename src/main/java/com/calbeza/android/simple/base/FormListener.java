package com.calbeza.android.simple.base;

import com.calbeza.android.simple.app.Request;

import java.io.IOException;

/**
 * Callbacks a form receives for request results, errors, status and dismissal.
 */
public interface FormListener {

    void notifyState(int code, boolean needRefresh);

    void onError(String errMsg, int action, Request req);

    void onStatus(boolean flag1, boolean flag2, int statusCode);

    byte[] encode(Request req) throws IOException;

    void onRequestDone(Request req);

    void showHint(String hint);

    void onDismiss(boolean needRefresh);

    void doWork();
}
