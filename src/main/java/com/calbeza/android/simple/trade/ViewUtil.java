/*
 * Static helpers that build form views tagged by field name, fill them by tag, and parse a
 * row-and-cell layout setting into arrays of ItemData.
 */
package com.calbeza.android.simple.trade;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.ContentLayout;

import java.util.LinkedList;
import java.util.Vector;

public class ViewUtil {
	/**
	 * Looks up a descendant by tag and sets its text; null or empty text becomes "", so the view
	 * is cleared rather than left unchanged.
	 */
	public static void setViewText(View view, String tag, String text){
		if(AppUtil.isNullOrEmpty(tag) || view == null)
			return;
		if(AppUtil.isNullOrEmpty(text))
			text = "";

		View tempView = view.findViewWithTag(tag);
		if(tempView != null){
			if(tempView instanceof EditText){
				((EditText)tempView).setText(text);
			}
			else if(tempView instanceof TextView){
				((TextView)tempView).setText(text);
			}
		}
	}


	/**
	 * Adds one view whose kind is chosen by type, with fieldName as its tag so setViewText can
	 * find it later; an unknown type adds nothing. A null title becomes five spaces, and
	 * "textdate" builds the same centred single-line TextView as "textview".
	 */
	public static void addFormItem(LinearLayout layout, String type, String title, String fieldName, int width, int height) {
		if(type == null || type.length() <= 0)
			return;
		if(title == null)
			title = "     ";
		if(fieldName == null)
			fieldName = "";

		if(layout == null)
			return;

		// A size of 0 means WRAP_CONTENT. A 0 along the layout's orientation also sets weight 1,
		// so the view shares the spare space: a horizontal layout with width 0 and height 40 gets
		// wrap width, weight 1 and height 40.
		LayoutParams lp = new LayoutParams(width == 0 ? LayoutParams.WRAP_CONTENT : width, height == 0 ? LayoutParams.WRAP_CONTENT : height);
		if (type.equals("textview")) {
			TextView textView = new TextView(layout.getContext());
			if(layout.getOrientation() == LinearLayout.HORIZONTAL && width == 0)
				lp.weight = 1;
			else if(layout.getOrientation() == LinearLayout.VERTICAL && height == 0)
				lp.weight = 1;
			lp.gravity = Gravity.CENTER;
			textView.setLayoutParams(lp);
			textView.setText(title);
			textView.setTag(fieldName);
			textView.setSingleLine();
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(18);
			layout.addView(textView);
		}
		else if (type.equals("edittext")) {
			EditText editText = new EditText(layout.getContext());
			if(layout.getOrientation() == LinearLayout.HORIZONTAL && width == 0)
				lp.weight = 1;
			else if(layout.getOrientation() == LinearLayout.VERTICAL && height == 0)
				lp.weight = 1;
			editText.setLayoutParams(lp);
			editText.setTextSize(18);
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setHint(title);
			editText.setTag(fieldName);
			if (MainConfig.deviceInfo.maxRows == 1600) {
				editText.setBackgroundResource(AppUtil.getDrawableId(layout.getContext(), "tztedittextbg"));
			}

			// Every EditText is also added to the shared ContentLayout.sTexts list, which is
			// created on first use.
			if (ContentLayout.sTexts == null)
				ContentLayout.sTexts = new Vector<>();
			ContentLayout.sTexts.add(editText);
			layout.addView(editText);
		}
		else if (type.equals("spinner")) {
			Spinner spinner = new Spinner(layout.getContext());
			if(layout.getOrientation() == LinearLayout.HORIZONTAL && width == 0)
				lp.weight = 1;
			else if(layout.getOrientation() == LinearLayout.VERTICAL && height == 0)
				lp.weight = 1;
			lp.gravity = Gravity.CENTER;
			spinner.setLayoutParams(lp);
			spinner.setTag(fieldName);
			layout.addView(spinner);
		}
		else if (type.equals("checkbox")) {
			CheckBox checkBox = new CheckBox(layout.getContext());
			if(layout.getOrientation() == LinearLayout.HORIZONTAL && width == 0)
				lp.weight = 1;
			else if(layout.getOrientation() == LinearLayout.VERTICAL && height == 0)
				lp.weight = 1;
			lp.gravity = Gravity.CENTER;
			checkBox.setLayoutParams(lp);
			checkBox.setText(title);
			checkBox.setTag(fieldName);
			checkBox.setGravity(Gravity.CENTER);
			layout.addView(checkBox);
		}
		else if (type.equals("textdate")) {
			TextView textView = new TextView(layout.getContext());
			if(layout.getOrientation() == LinearLayout.HORIZONTAL && width == 0)
				lp.weight = 1;
			else if(layout.getOrientation() == LinearLayout.VERTICAL && height == 0)
				lp.weight = 1;
			lp.gravity = Gravity.CENTER;
			textView.setLayoutParams(lp);
			textView.setText(title);
			textView.setTag(fieldName);
			textView.setSingleLine();
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(18);
			layout.addView(textView);
		}
	}


	/**
	 * Reads the setting named by nodeStringKey, where the first '|' field is a row count and each
	 * later field is one row. Rows split on '&' into cells and cells split on ',' into fields.
	 * Each row adds one ItemData array to list, in the same order as the config.
	 */
	public static void parseColumns(String nodeStringKey, LinkedList list) {
		if(nodeStringKey == null || nodeStringKey.length() <= 0)
			return;
		
		String config = MainConfig.getSystemSetting().getValue(nodeStringKey);
		
		if(config == null)
			config = "";
		String configArray[] = AppUtil.splitToArray(config, "|");
		
		if(configArray == null || configArray.length <= 0)
			return;
		
		int itemSize = configArray.length;

		// Integer.parseInt throws NumberFormatException when this first field is not a number.
		int count = Integer.parseInt(configArray[0]);

		// The count must equal the number of rows after it, so a count of 2 needs exactly two
		// rows. A mismatch or a count of 0 returns before the clear and leaves list unchanged.
		if(count != itemSize - 1 || count <= 0) return;
		
		list.clear();
		for (int j = 1; j < configArray.length; j++) {
			String rowConfig = configArray[j];

			String rowConfigArray[] = AppUtil.splitToArray(rowConfig, "&");
			if (rowConfigArray == null || rowConfigArray.length < 1)
				continue;

			ItemData itemDatas[] = new ItemData[rowConfigArray.length];
			// 第i行个数据
			for (int i = 0; i < rowConfigArray.length; i++) {
				String itemConfigArray[] = AppUtil.splitToArray(rowConfigArray[i], ",");

				itemDatas[i] = new ItemData();
				
				// A cell with fewer than five fields becomes null in its array, so cell positions
				// stay aligned across rows.
				if (itemConfigArray != null && itemConfigArray.length >= 5) {
					// name
					String name = itemConfigArray[0];
					if (name != null && name.length() > 0) {
						itemDatas[i].name = name;
					} else {
						itemDatas[i].name = "";
					}

					// url
					String url = itemConfigArray[1];
					if (url != null && url.length() > 0) {
						itemDatas[i].url = url;
					} else {
						itemDatas[i].url = "";
					}

					// strToolTip
					if(itemConfigArray.length >= 3){
						String dstrToolTip= itemConfigArray[2];
						if(dstrToolTip != null && dstrToolTip.length() > 0)
						{
							itemDatas[i].text = dstrToolTip;
						}else
						{
							itemDatas[i].text = "";
						}
					}else
					{
						itemDatas[i].text = "";
					}
					
					// color
					String color = itemConfigArray[3];

					if (color != null && color.length() > 0) {
						// Field 3 is a colour index resolved through MainConfig into start, and
						// field 4 is parsed into end; either one becomes 0 when empty.
						itemDatas[i].start = MainConfig.getInstance().getColor(Integer.parseInt(color));
					} else {
						itemDatas[i].start = 0;
					}

					// type
					String type = itemConfigArray[4];
					if (type != null && type.length() > 0) {
						itemDatas[i].end = Integer.parseInt(type);
					} else {
						itemDatas[i].end = 0;
					}
				} else {
					itemDatas[i] = null;
				}
			}
            list.add(itemDatas);
		}
	}
}
