/*
 * Loads the app-wide configuration. The constructor reads the tzt_Tztfrom.ini asset, takes its
 * uiname entry, loads and instantiates the matching Config class by reflection, and copies that
 * class's values into public fields. The remaining methods forward page creation, request events
 * and page checks to that same ConfigProvider, so construction must succeed before any of them is
 * used.
 */
package com.calbeza.android.simple.app;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.net.Connector;
import com.calbeza.android.simple.net.LocalHttpServer;

public class AppConfigLoader {
	/**
	 * Set once in the constructor and used by every delegating method below, so it is non-null
	 * after construction.
	 */
	ConfigProvider config =  null;

	/**
	 * Each field takes the getter beside it in the constructor, for example fontSize from
	 * getTopBarHeight and maxRows from getTimeoutMillis. The final ones are fixed there, while
	 * fontSize, colorScheme, layoutMode and debugMode can be reassigned later.
	 */
	public final boolean supportsFeatureA;

	public int fontSize;

	public int colorScheme;

	public int layoutMode;

	public final String uiName;

	public final boolean supportsFeatureQ;

	public final int pageSize;

	public final int cacheDays;

	public final int retryCount;

	public final int selectionColor;

	public final boolean supportsFeatureS;

	public final int maxRows;

	public final int maxColumns;

	public final int minRows;

	public final int minColumns;

	public final boolean supportsFeatureN;

	public boolean debugMode;

	public final boolean supportsFeatureP;

	/**
	 初始化配置。
	 */
	public AppConfigLoader()
	{
		MainApplication application = MainApplication.getInstance();

		//读取配置文件。
		byte[] configData = MainConfig.readAssetBytes(application,"tzt_Tztfrom.ini");
		// Decoded with the platform default charset.
		String configContent = new String(configData);

		//按uiname加载对应的配置类。
		try {
			String configClass = MainConfig.findConfigLine(configContent,"uiname", true);

			String basePackage = AppUtil.getBasePackage();
			// For a uiname value X, the class loaded is basePackage +
			// ".android.simple.config.X.Config"; it needs a public no-argument constructor for
			// newInstance.
			Class<?> configType = Class.forName(basePackage + ".android.simple.config." + configClass + ".Config");
			Object configInstance = configType.newInstance();
			config = (ConfigProvider)configInstance;
		}
		catch (Exception ex){
			// A missing entry, an absent class, a failed construction or a failed cast all end
			// here, so construction fails instead of leaving config null.
			throw new IllegalStateException("Cannot load Config class from tzt_Tztfrom.ini uiname entry", ex);

		}

		//初始化各配置项。
        supportsFeatureA = config.isCustomLayout();
        fontSize = config.getTopBarHeight();
        colorScheme = config.getBottomBarHeight();
        layoutMode = config.getTimeout();
        uiName = config.getChannelName();
        supportsFeatureQ = config.allowLandscape();
        pageSize = config.getPrimaryColor();
        cacheDays = config.getSecondaryColor();
        retryCount = config.getBackgroundColor();
        selectionColor = config.getTextColor();
        supportsFeatureS = config.showAds();
        maxRows = config.getTimeoutMillis();
        maxColumns = config.getMinValue();
        minRows = config.getDecimalPlaces();
        minColumns = config.getDefaultTab();
        supportsFeatureN = config.isPortraitOnly();
        debugMode = config.isDebugDisabled();
        supportsFeatureP = config.isOfflineMode();
	}
         public View createView(final Activity activity, View sourceView, int pageIndex, final Bounds bounds){
          	 return config.createPage(activity, sourceView, pageIndex, bounds);
         }

         public void dispatchRequest(LocalHttpServer localHttpServer, Connector connector, String s, String s1, String s2)
         {
        	 config.onEvent(localHttpServer, connector, s, s1, s2);
         }

        public boolean isFeatureOn(){
        	return config.isLegacyMode();
        }

        public boolean isPageEnabled(int pageIndex){
        	return config.isTabPage(pageIndex);
        }

        public boolean isItemVisible(int pageIndex){
        	return config.isSpecialPage(pageIndex);
        }

  
    
}
