/*
 * Static holder for the current ViewGroupBase, replaced on each setCurrent call.
 */
package com.calbeza.android.simple.app;

/**
 * 持有当前ViewGroup
 */
public class ViewGroupHolder {
	public static ViewGroupBase current;
	public static void setCurrent(ViewGroupBase vg){
		current = vg;
	}
}
