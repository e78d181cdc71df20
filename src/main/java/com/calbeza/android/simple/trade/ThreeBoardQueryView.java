/*
 * Builds a query form for three-board quotes: a spinner picks one of four query types and an edit
 * field takes a stock code. The spinner's listener writes a two-letter type code into tradeType.
 * The submit actions store the code and type as parameters and then switch state. The layout is
 * built once in the constructor, and onVisible only retries loading.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.tztEditText;

public class ThreeBoardQueryView extends ContentLayout {

	private LinearLayout inputGroup;
	private TextView typeLabel;
	private LinearLayout headerGroup;
	private Spinner typeSpinner;
	private tztEditText stockCodeInput;
	private TextView inputLabel;
	private TextView titleView6;
	/**
	 * Defaults to "OB", the code for spinner position 0, so it matches the spinner's first item
	 * before any selection.
	 */
	String tradeType = "OB";

	public ThreeBoardQueryView(Activity parent, View hostView, int barId,
			Bounds layoutMetrics) {
		super(parent, hostView, layoutMetrics, barId, false);
		// Unlike the other query views, this form is built only here, so typed input survives
		// later showings.
		onHide();
	}

	@Override
	public void onHide() {
		titleView6 = createTextView("三板行情查询");
		addView(titleView6);
		if (!MainConfig.deviceInfo.supportsFeatureA) {
			contentBar = createDivider();
			addView(contentBar);
		}
		headerGroup = createButtonRow(
				AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader"),
				1);
		headerGroup.setOrientation(LinearLayout.VERTICAL);
		typeLabel = createBorderedTextView("选择查询类别", 0, app.mainFont,
				-2, -2);
		typeSpinner = createSpinner("选择查询类别");
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				MainConfig.activity, com.calbeza.R.layout.tzt_spinneradapteritem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The item order must match the position-to-code mapping in ThreeBoardTypeListener.
		adapter.add("定价买入");
		adapter.add("定价卖出");
		adapter.add("意向买入");
		adapter.add("意向卖出");
		typeSpinner.setOnItemSelectedListener(new ThreeBoardTypeListener(this));
		typeSpinner.setAdapter(adapter);
		headerGroup.addView(typeLabel);
		headerGroup.addView(typeSpinner);
		addView(headerGroup);
		inputGroup = createButtonRow(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellcenter"), 0);
		inputGroup.setOrientation(LinearLayout.VERTICAL);
		inputLabel = createBorderedTextView("输入股票代码", 0, app.mainFont,
				-2, -2);
		stockCodeInput = createEditText("股票代码",
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		inputGroup.addView(inputLabel);
		inputGroup.addView(stockCodeInput);
		addView(inputGroup);
		loadFooter();
	}

	private void submitQuery() {
		// The raw input text is stored without checks; an empty code is passed on as is.
		AppUtil.setParam("PARAM_STOCKCODE", stockCodeInput.getText().toString());
		AppUtil.setParam("PARAM_SANBAN_TYPE", tradeType);
		this.notifyState(
				MainConfig.consumeResultCode(3011), false);
	}

	@Override
	public void handleAction(FormItem button) {
		switch (button.code) {
		// Action codes 23 and 1104 both submit.
		case 23:
		case 1104:
			submitQuery();
			break;
		case 1105:
			if (MainConfig.deviceInfo.supportsFeatureA) {
				goBack();
			} else {
				app.dismissPopup();
			}
			break;
		default:
			super.handleAction(button);
		}
	}

	@Override
	public void onVisible(boolean refreshing) {
		retryLoad();
	}

}
