package com.calbeza.android.simple.trade;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * Asynchronous image loader.
 */
class ImageLoadThread extends Thread {
	/**
	 * Instance reference, hidden synthetic reference for inner class.
	 */
	final ImageLoader loader;
	private final String url;
	private final Handler handler;

	/**
	 * Initialize the ImageLoadThread instance.
	 * 
	 * @param imageLoader
	 *            the ImageLoader instance
	 * @param imageUrl
	 *            the URL of an image resource
	 * @param targetHandler
	 *            the ImageLoadHandler instance
	 */
	ImageLoadThread(final ImageLoader imageLoader, final String imageUrl,
			final Handler targetHandler) {
		super();
		loader = imageLoader;
		url = imageUrl;
		handler = targetHandler;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// Loads on this worker thread and caches the result under a SoftReference, which the VM
		// may clear under memory pressure. It then posts to the handler so the callback runs on
		// the handler's thread.
		Drawable drawable = ImageLoader.loadDrawableFromUrl(url);
		loader.cache.put(url, new SoftReference<Drawable>(drawable));
		// The message code is 0; the handler reads only obj.
		Message msg = handler.obtainMessage(0, drawable);
		handler.sendMessage(msg);
	}
}
