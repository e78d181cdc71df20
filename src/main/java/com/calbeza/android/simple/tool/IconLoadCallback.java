/*
 * Callback for one row's icon load: the result goes into the adapter's drawableCache at that row's
 * position, then into the given ImageView.
 */
package com.calbeza.android.simple.tool;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calbeza.android.simple.trade.ImageCallback;

/**
 * Keeps a loaded row icon in the adapter's cache and shows it.
 */
class IconLoadCallback implements ImageCallback {
	final QuoteListAdapter adapter;
	final int position;

	IconLoadCallback(QuoteListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onImageLoaded(Drawable drawable, ImageView imageView, String imageUrl) {
		// A null result is stored too, but the view then keeps whatever image it had.
		adapter.drawableCache[position] = drawable;
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		}
	}
}
