/*
 * Builds one full-width image page for the pager adapter. The constructor stores the position and
 * bottom offset, then calls onHide. onHide picks an image name from the position: 0 to 2 each get
 * their own, and any other value keeps the default. It then loads that image, scales it to the
 * screen size less the offset and adds it as the view's child.
 */
package com.calbeza.android.simple.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;

class AdvImageView extends ContentLayout {
	int advIndex;
	int bottomOffset;
	private ImageView imageView;
	final FormPageAdapter parentAdapter;
	Activity hostActivity;

	public AdvImageView(FormPageAdapter adapter, Activity activity, View parentView, int viewIndex, Bounds formData, int bottomOffset) {
		super(activity, parentView, formData, viewIndex, false);
		parentAdapter = adapter;
		hostActivity = activity;
		advIndex = viewIndex;
		this.bottomOffset = bottomOffset;
		onHide();
	}

	@Override
	public void onHide() {
		imageView = new ImageView(MainConfig.activity);
		// The height is the screen height minus bottomOffset, so the image stops bottomOffset
		// pixels above the bottom of the screen.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(app.screenWidth, app.screenHeight - bottomOffset));

		String icon = "tzt_welcomeimg";
		Bitmap bitmap = null;
		switch(advIndex){
		case 0:
			icon = "tzt_adv0";
			break;
		case 1:
			icon = "tzt_adv1";
			break;
		case 2:
			icon = "tzt_adv2";
			break;
		}
		if(bitmap == null){
			BitmapWrapper wrapBitmap = new BitmapWrapper(hostActivity, icon);
			bitmap = wrapBitmap.bitmap;
		}
		// If the named image cannot be loaded, the view is still added, with no bitmap.
		if (bitmap != null) {
			BitmapWrapper wrapper = new BitmapWrapper(bitmap);
			wrapper.scaleBitmap(app.screenWidth, app.screenHeight - bottomOffset);
			imageView.setImageBitmap(wrapper.bitmap);
		}
		this.addView(imageView);
	}
}
