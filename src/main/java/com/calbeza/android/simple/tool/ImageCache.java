package com.calbeza.android.simple.tool;

/**
 * The images decoded so far are held only by the slots that refer to them (AppUtil.quoteSlot*,
 * adapters); clear() lets the ones replaced be freed before new ones are decoded.
 */
public class ImageCache {
	public static void clear() {
		System.gc();
	}
}
