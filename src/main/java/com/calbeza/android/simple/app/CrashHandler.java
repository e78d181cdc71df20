/*
 * Catches uncaught exceptions app-wide. init installs the singleton as the default handler.
 * uncaughtException then logs the stack trace, appends it to the app log, starts the restart
 * screen when the current page differs from the default page, and kills the process. setRootView
 * must be called before a crash for the page check to work; otherwise that check throws, the error
 * is logged, and no restart happens.
 */
package com.calbeza.android.simple.app;

import android.content.Context;
import android.content.Intent;

import com.calbeza.android.simple.tool.LogUtil;

import java.util.Properties;

/**
 * UncaughtException处理类，当程序发生未捕获异常时由该类接管程序。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	 
	/**
	 * Returns true for every throwable, so the previous default handler is never called and the
	 * local path below always runs.
	 */
	private boolean shouldIgnore(Throwable ex) {
        return true;
    }
	 
	public static boolean isNotInitialized(){
		return instance == null;
	}
	
	private CrashHandler(){}
	
	public static CrashHandler getInstance(){
    	if (instance==null) instance = new CrashHandler();
    	return instance;
    }	
	
    public void init(Context ctx){
    	context = ctx;
    	
    	//获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    public void setRootView(ViewGroupBase view){
    	rootView = view;
    }
    
    /**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	    lastErrorInfo = LogUtil.stackTraceToString(ex);
	    	
	    if (!shouldIgnore(ex) && defaultHandler != null) {
	        defaultHandler.uncaughtException(thread, ex);
	    } else {
		    LogUtil.logError("uncaughtException",lastErrorInfo);
	        	
		    try{
		    	// Failures writing the log are ignored, so the restart check and the process kill
		    	// still run.
		    	MainConfig.getInstance().appendLog(lastErrorInfo);
		    }catch(Exception e2){
		    }
		    	
		    //是否需要重启。
		    boolean needRestart = false;

		    //当前不是默认页面时需要重启。
		    try{
				if (MainConfig.deviceInfo.supportsFeatureA){
				    // On the phone layout the page id is the current view's tag, parsed as an int;
				    // the pad layout uses its mode field instead. Any failure here is only logged
				    // and leaves needRestart false.
				    int pageType = AppUtil.parseIntOr(((PhoneViewGroup)rootView).currentView.getTag().toString());
				    
				    if (MainActivity.defaultPageId != pageType)
				    	needRestart =true;
				}
				else {
					int curIdx = ((PadViewGroup)rootView).mode;
				    if (MainActivity.defaultPageId != curIdx)
				    	needRestart =true;
				}
			}catch(Exception e2){
				LogUtil.logError("tztRestartActivity",LogUtil.stackTraceToString(e2));
			}
		    	
		    //启动重启界面。
			if (needRestart){
			    try{
			    	Intent intent = new Intent(MainConfig.activity, tztRestartActivity.class);
			        MainConfig.activity.startActivity(intent);
			    }catch(Exception e2) {
			    	LogUtil.logError("tztRestartActivity",LogUtil.stackTraceToString(e2));
			    }
			}
			    
			//杀死该应用进程。
	        android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0xa);
	    }
	}

	private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;     //CrashHandler实例
    private Context context;                //程序的Context对象
    private ViewGroupBase rootView;
    private Properties properties = new Properties();
    
    private static String lastErrorInfo;
}
