/*
 * Supplies fixed layout, color, timing and behavior settings through the ConfigProvider interface,
 * plus a factory that builds a page view from a numeric page type. Most getters return a field or
 * a literal unchanged. Only createPage, isTabPage and isSpecialPage contain logic. createPage
 * builds a HualinTradeLoginView for type 2050 alone and returns null for any other type, so
 * callers must handle null. The two classifiers test membership in fixed lists of codes, and those
 * lists overlap: for example 1020, 1025 and 1602 appear in both.
 */
package com.calbeza.android.simple.config.hualinuiphone;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.app.ConfigProvider;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.net.Connector;
import com.calbeza.android.simple.net.LocalHttpServer;

public class Config implements ConfigProvider {

    public final boolean showTitle = false;
    public final boolean enabled = true;
    /**
     * topBarHeight, bottomBarHeight and timeout are the only non-final fields, so their getters
     * return whatever value was last assigned.
     */
    public int topBarHeight = 40;
    public int bottomBarHeight = 60;
    public int timeout = 1000;
    public final String channelName = "newandroid";
    /**
     * The colors are written as 24-bit RGB with no alpha byte, so the top byte of each is zero.
     */
    public final int primaryColor = 0x1D1D1D;
    public final int secondaryColor = 0x000000;
    public final int backgroundColor = 0xFFFFFF;
    public final int textColor = 0x385993;
    /**
     * timeoutMillis (2500) and timeout (1000) are separate values with separate getters; neither
     * is derived from the other.
     */
    public final int timeoutMillis = 2500;
    public final int minValue = 0;
    public final int decimalPlaces = 3;
    public final int defaultTab = 1;
    public final boolean showAds = false;
    public final boolean allowLandscape = true;
    public final boolean debugMode = false;
    public final boolean showBorder = false;
    public final boolean useTheme = true;

    @Override
    public boolean isCustomLayout() {
        // enabled is final and true, so this always returns true.
        return enabled;
    }

    @Override
    public int getTopBarHeight() {
        return topBarHeight;
    }

    @Override
    public int getBottomBarHeight() {
        return bottomBarHeight;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public View createPage(Activity activity, View hostView, int pageType, Bounds bounds) {
        // view stays null unless the type is 2050; for example 2051 falls to default and null is
        // returned.
        View view = null;
        switch (pageType) {
            case 2050:
                // The activity, host view, type and bounds are passed unchanged to the login
                // view's constructor.
                view = new HualinTradeLoginView(activity, hostView, pageType, bounds);
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void onEvent(LocalHttpServer server, Connector connector, String type, String value1, String value2) {

    }

    @Override
    public boolean isTabPage(int pageType) {
        // A listed code returns true and any other code keeps the initial false; for example 1020
        // gives true and 1002 gives false.
        boolean tab = false;
        switch (pageType) {
            case 1020:
            case 1003:
            case 1004:
            case 1031:
            case 1032:
            case 1033:
            case 1257:
            case 1021:
            case 1511:
            case 1025:
            case 1600:
            case 1601:
            case 1240:
            case 1241:
            case 1242:
            case 1250:
            case 1252:
            case 1599:
            case 1602:
                tab = true;
                break;
            default:
                break;
        }
        return tab;
    }

    @Override
    public boolean isSpecialPage(int pageType) {
        // The switch has no default, so unlisted codes keep false. 1002 is special here even
        // though isTabPage(1002) is false.
        boolean special = false;
        switch (pageType) {
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1007:
            case 1008:
            case 1009:
            case 1012:
            case 1020:
            case 1021:
            case 1024:
            case 1025:
            case 1029:
            case 1031:
            case 1032:
            case 1033:
            case 1600:
            case 1601:
            case 1602:
            case 1608:
            case 1240:
            case 1241:
            case 1242:
            case 1946:
            case 1176:
            case 1177:
            case 1178:
            case 1179:
            case 1174:
            case 1172:
            case 1173:
            case 1251:
            case 1205:
            case 1208:
            case 1505:
                special = true;
                break;
        }
        return special;
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public int getPrimaryColor() {
        return primaryColor;
    }

    @Override
    public int getSecondaryColor() {
        return secondaryColor;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    @Override
    public int getMinValue() {
        return minValue;
    }

    @Override
    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    @Override
    public int getDefaultTab() {
        return defaultTab;
    }

    @Override
    public boolean showAds() {
        return showAds;
    }

    @Override
    public boolean allowLandscape() {
        return allowLandscape;
    }

    /**
     * These four flags are literals and ignore the fields above. isLegacyMode is the only one of
     * them that returns true.
     */
    @Override
    public boolean isPortraitOnly() {
        return false;
    }

    @Override
    public boolean isDebugDisabled() {
        return false;
    }

    @Override
    public boolean isOfflineMode() {
        return false;
    }

    @Override
    public boolean isLegacyMode() {
        return true;
    }

}
