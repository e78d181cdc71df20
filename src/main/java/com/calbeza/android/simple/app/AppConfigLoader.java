package com.calbeza.android.simple.app;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.net.Connector;
import com.calbeza.android.simple.net.LocalHttpServer;

/**
 * Reads tzt_Tztfrom.ini from the assets, loads the Config class named by its uiname entry, and
 * copies that object's values into these fields. The remaining methods pass straight through to
 * the same object.
 */
public class AppConfigLoader {
	ConfigProvider config =  null;

	public final boolean supportsFeatureA;

	public int fontSize;

	public int colorScheme;

	public int layoutMode;

	public final String uiName;

	public final boolean supportsFeatureQ;

	public final int pageSize;

	public final int cacheDays;

	public final int retryCount;

	public final int timeoutSeconds;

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
		// Decodes the file with the platform default charset.
		String configContent = new String(configData);

		//按uiname加载对应的配置类。
		try {
			String configClass = MainConfig.findConfigLine(configContent,"uiname", true);

			String basePackage = AppUtil.getBasePackage();
			// The class name is built from the uiname value. For example, base package "p" and
			// uiname "abc" give "p.android.simple.config.abc.Config". That class needs a public
			// no-argument constructor and must implement ConfigProvider.
			Class<?> configType = Class.forName(basePackage + ".android.simple.config." + configClass + ".Config");
			Object configInstance = configType.newInstance();
			config = (ConfigProvider)configInstance;
		}
		catch (Exception ex){

		}

		//初始化各配置项。
        supportsFeatureA = config.supportsFeatureA();
        // Values are copied once, here. fontSize, colorScheme, layoutMode and debugMode are not
        // final, so they may be reassigned later; the others are fixed.
        fontSize = config.fontSize();
        colorScheme = config.colorScheme();
        layoutMode = config.layoutMode();
        uiName = config.uiName();
        supportsFeatureQ = config.supportsFeatureQ();
        pageSize = config.pageSize();
        cacheDays = config.cacheDays();
        retryCount = config.retryCount();
        timeoutSeconds = config.timeoutSeconds();
        supportsFeatureS = config.supportsFeatureS();
        maxRows = config.maxRows();
        maxColumns = config.maxColumns();
        minRows = config.minRows();
        minColumns = config.minColumns();
        supportsFeatureN = config.supportsFeatureN();
        debugMode = config.debugMode();
        supportsFeatureP = config.supportsFeatureP();
	}
         /**
          * These calls go to the loaded config object with arguments unchanged.
          */
         public View createView(final Activity activity, View sourceView, int pageIndex, final Bounds bounds){
          	 return config.createView(activity, sourceView, pageIndex, bounds);
         }

         public void dispatchRequest(LocalHttpServer localHttpServer, Connector connector, String s, String s1, String s2)
         {
        	 config.dispatchRequest(localHttpServer, connector, s, s1, s2);
         }

        public boolean isFeatureOn(){
        	return config.isFeatureOn();
        }

        public boolean isPageEnabled(int pageIndex){
        	return config.isPageEnabled(pageIndex);
        }

        public boolean isItemVisible(int pageIndex){
        	return config.isItemVisible(pageIndex);
        }

  
    
}
