/*
 * Callbacks a page receives from the request layer: state codes with a refresh flag, errors,
 * status codes, request encoding, loaded data, hints, visibility and a work hook.
 */
package com.calbeza.android.simple.base;

import com.calbeza.android.simple.app.ResponsePacket;

import java.io.IOException;

public interface FormListener {

    void notifyState(int code, boolean needRefresh);

    void onError(String errMsg, int action, ResponsePacket req);

    void onPageAction(boolean flag1, boolean flag2, int statusCode);

    byte[] encode(ResponsePacket req) throws IOException;

    void onDataLoaded(ResponsePacket req);

    void showHint(String hint);

    void onVisible(boolean needRefresh);

    void doWork();
}
