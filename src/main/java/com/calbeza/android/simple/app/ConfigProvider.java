/*
 * Declares what one app variant supplies: layout and orientation flags, title and bottom bar
 * heights, timeouts, colours, numeric limits, mode switches such as offline, legacy and debug, the
 * view to build for a page type inside given bounds, and the handling of typed events that arrive
 * together with the local HTTP server and a connector.
 */
package com.calbeza.android.simple.app;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.net.Connector;
import com.calbeza.android.simple.net.LocalHttpServer;

/**
 * The values of one app variant; AppConfigLoader loads the implementation named by uiname.
 */
public interface ConfigProvider {
    boolean isCustomLayout();
    int getTopBarHeight();
    int getBottomBarHeight();
    int getTimeout();
    View createPage(Activity activity, View hostView, int pageType, Bounds bounds);
    void onEvent(LocalHttpServer server, Connector connector, String type, String value1, String value2);
    boolean isTabPage(int pageType);
    boolean isSpecialPage(int pageType);
    String getChannelName();
    int getPrimaryColor();
    int getSecondaryColor();
    int getBackgroundColor();
    int getTextColor();
    int getTimeoutMillis();
    int getMinValue();
    int getDecimalPlaces();
    int getDefaultTab();
    boolean showAds();
    boolean allowLandscape();
    boolean isPortraitOnly();
    boolean isDebugDisabled();
    boolean isOfflineMode();
    boolean isLegacyMode();
}
