/*
 * Holds the PadViewGroup passed at construction and adds no WebChromeClient overrides of its own.
 */
package com.calbeza.android.simple.app;

import android.webkit.WebChromeClient;

class ServerWebChromeClient extends WebChromeClient {

    final PadViewGroup  padViewGroup;

    ServerWebChromeClient(PadViewGroup padviewgroup) {
        super();
        padViewGroup = padviewgroup;
    }


}
