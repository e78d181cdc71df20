/*
 * Builds a button whose size comes from the selected-state background image. An icon button takes
 * the image height and a fixed default width, a text button takes the image's size, and positive
 * width or height arguments override either. The label is then shrunk until it fits, and clicks go
 * to a ButtonClickListener built around this button.
 */
package com.calbeza.android.simple.tool;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.calbeza.android.simple.app.MainConfig;

public class MyButton extends Button {
	public int textSize;
	public static int defaultHeight = MainConfig.getInstance().toPixels(40);
	public int buttonWidth;
	public int buttonHeight;
	public int iconPadding = 0;
	public int iconOffsetY = 0;
	View attachedView;
	int normalBackgroundRes, selectedBackgroundRes;

	public String tagText;

	public String label;

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyButton(Context context, View attachedView, String text, String tag, int bp1, int bp2,
					int fontSize, int iconHeight, int width, int height) {
		super(context);
		this.attachedView = attachedView;
		normalBackgroundRes = bp2;
		// bp1 is the selected background and bp2 the normal one; the button starts out selected.
		selectedBackgroundRes = bp1;
		this.tagText = tag;

		BitmapWrapper bp = MainConfig.deviceInfo.supportsFeatureP ? new BitmapWrapper(MainConfig.activity,
				selectedBackgroundRes) : new BitmapWrapper(MainConfig.activity,
				selectedBackgroundRes);
		if (!bp.isEmpty()) {
			if (iconHeight > 0) {
				// 图标按钮
				buttonHeight = bp.getHeight();
				buttonWidth = defaultHeight;
				iconPadding = 15;
				// Centers the image vertically within iconHeight: an icon height of 60 and an
				// image height of 40 give 10.
				iconOffsetY = (iconHeight - buttonHeight) / 2;
			} else {
				// String按钮
				buttonHeight = bp.getHeight();
				buttonWidth = bp.getWidth();
			}
			if (0 < height) {
				buttonHeight = height;
			}
			if (0 < width) {
				buttonWidth = width;
			}
			this.setHeight(buttonHeight);
			this.setWidth(buttonWidth);
		} else {
			// 资源异常
		}
		setSelectedBackground();
		this.setTag(tagText);
		label = text;
		this.setText(text);
		this.setTextColor(Color.WHITE);
		this.setGravity(Gravity.CENTER);
		textSize = fontSize > 0 ? fontSize : MainConfig.getInstance().mainFont;

		CanvasPainter mPainter = new CanvasPainter();
		int curWidth = (int) mPainter.measureTextAtSize(text, textSize);
		// The text shrinks one size at a time until it fits four fifths of buttonWidth, e.g. 80 of
		// 100 pixels, stopping at size 1; with no width it is left alone.
		while (buttonWidth > 0 && curWidth > buttonWidth * 4 / 5 && textSize > 1) {
			--textSize;
			curWidth = (int) mPainter.measureTextAtSize(text, textSize);
		}
		this.setTextSize(textSize);
		// Top padding is a quarter of the image height minus the height of a size-14 character.
		this.setPadding(0, (bp.getHeight() - CanvasPainter.charHeight(14)) / 4, 0, 0);
		// Field initializers run before this constructor body, so clickListener is already built
		// here.
		this.setOnClickListener(clickListener);
	}

	public void setNormalBackground() {
		// A resource id of 0 or less leaves the current background unchanged.
		if (normalBackgroundRes > 0) {
			setBackgroundResource(normalBackgroundRes);
		} else {
			return;
		}
	}

	public void setSelectedBackground() {
		if (selectedBackgroundRes > 0) {
			setBackgroundResource(selectedBackgroundRes);
		} else {
			return;
		}
	}

	// 定义按钮被点击后会做什么
	View.OnClickListener clickListener = new ButtonClickListener(this);
}
