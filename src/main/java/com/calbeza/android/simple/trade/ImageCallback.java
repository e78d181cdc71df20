package com.calbeza.android.simple.trade;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Asynchronous image loader callback function.
 */
public interface ImageCallback {
	/**
	 * This method is called back when an image is loaded.
	 * 
	 * @param drawable
	 *            an Drawable object related to the loaded image resource
	 * @param imageView
	 *            the related ImageView instance
	 * @param imageUrl
	 *            the URL of the loaded image resource
	 */
	void onImageLoaded(final Drawable drawable, final ImageView imageView,
			final String imageUrl);
}
