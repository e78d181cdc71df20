package com.calbeza.android.simple.app;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ServerWebViewClient extends WebViewClient {

    final PadViewGroup  padViewGroup;

    ServerWebViewClient(PadViewGroup padviewgroup) {
        super();
        padViewGroup = padviewgroup;
    }

    /**
     * Returns false, letting the WebView load the URL, when the phone or action handlers take
     * it or after a stock reload is posted. Otherwise it loads the URL itself, skipping about:blank.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        if(!padViewGroup.handlePhoneUrl(url) && !padViewGroup.handleActionUrl(null, url)){
            if(padViewGroup.handleStockUrl(null, url)){
                padViewGroup.postReload();
                return false;
            }else{
                if(!url.trim().equals("about:blank")){
                    view.loadUrl(url);
                }
                return true;
            }
        }else{
            return false;
        }
    }
}
