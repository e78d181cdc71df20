/*
 * Static logging helpers over android.util.Log. Errors are always written, with an hour:minute
 * prefix. Info and debug lines are written only when MainConfig reports a build not packaged with
 * ProGuard and debugEnabled is true.
 */
package com.calbeza.android.simple.tool;

import android.util.Log;

import com.calbeza.android.simple.app.MainConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public final class LogUtil {
	
	public static String logTag = "";
	public static boolean debugEnabled = true;
	
	/**
	 * Returns the full printed stack trace as text, or an empty string for null.
	 */
	public static String stackTraceToString(Throwable aThrowable) {
		if( null == aThrowable ){
			return "";
		}
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter( result );
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}
	
	public static void logError(final String aTag, final String aLine) {
		final Date aDate = new Date();
		Log.e(aTag, "[" + aDate.getHours() + ":" + aDate.getMinutes() + "]" + aLine);
	}
	
	public static void logInfo(final String aTag, final String aLine) {
		if( !MainConfig.isPackageWithProguard() && debugEnabled ){
			Log.i(aTag, aLine);
		}
	}
	
	public static void debug(final String aTag, final String aLine) {
		if( !MainConfig.isPackageWithProguard() && debugEnabled ){
			Log.d(aTag, aLine);
		}
	}
	
}
