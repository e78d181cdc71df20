package com.calbeza.android.simple.trade;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Delivers a loaded image to its callback.
 */
class ImageLoadHandler extends Handler {
	/**
	 * Instance reference, hidden synthetic reference for inner class.
	 */
	final ImageLoader loader;
	private final ImageCallback callback;
	private final ImageView target;
	private final String url;

	/**
	 * Initialize the ImageLoadHandler instance.
	 * 
	 * @param imageLoader
	 *            the ImageLoader instance
	 * @param imageCallback
	 *            the ImageCallback instance
	 * @param imageView
	 *            the ImageView instance
	 * @param imageUrl
	 *            the URL of an image resource
	 */
	ImageLoadHandler(final ImageLoader imageLoader,
			final ImageCallback imageCallback, final ImageView imageView,
			final String imageUrl) {
		super();
		loader = imageLoader;
		callback = imageCallback;
		target = imageView;
		url = imageUrl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(final Message msg) {
		// Runs on the looper of the thread that created this handler. msg.obj is cast to Drawable,
		// so only a Drawable or null may be sent here. Each handler serves one view and URL.
		callback.onImageLoaded((Drawable) (msg.obj), target, url);
	}
}
