/*
 * Edits K-line indicator parameters held as a string grid in app.techSetIndicate. doWork loads
 * that grid, parsing the "techsetindicate" system setting if needed, shares its rows with
 * settingsTable and takes row names from column 0. onHide then rebuilds every child view for the
 * row at xOffset, showing an input for each of columns 2 to 4 whose value does not start with
 * "-1". Dialog and message results return through onPageSizeChanged by id. saveSettings validates
 * the shown row, stores the adjust choice and the first two rows' parameter 1 as periods, and
 * saves the config.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.tztEditText;

// K线设置界面
public class KLineSettingsView extends ContentLayout {
	/**
	 * widthHint indexes this array in onHide and onPageSizeChanged, so it must be 0 or 1.
	 */
	String[] adjustOptions = { "不复权", "复权" }; // 除权设置选项
	String[] itemNames; // 设置项的名称
	/**
	 * Each row is one indicator: column 0 is its name and columns 2 to 4 are parameter values,
	 * where a value starting with "-1" marks an absent parameter.
	 */
	String[][] settingsTable; // 设置表格的数据
	private LinearLayout adjustGroup, itemGroup; // 除复权及设置项分组
	private LinearLayout param1Group, param2Group, param3Group, restoreGroup; // 参数及还原设置分组
	TextView titleView3, adjustLabel, adjustValue; // 标题与除复权设置
	TextView itemLabel, itemValue, param1Label, param2Label, param3Label; // 设置项与参数标签
	/**
	 * onHide recreates these for the current row, and only for the parameters that row actually
	 * has.
	 */
	tztEditText param1Input, param2Input, param3Input; // 参数设置
	Button restoreButton;
	/**
	 * These listeners are created once and reattached to the new views on every rebuild.
	 */
	View.OnClickListener adjustClickListener = new AdjustClickListener(this); // 除权选择事件
	View.OnClickListener itemClickListener = new ItemClickListener(this); // 项目选择事件

	// 创建设置界面
	public KLineSettingsView(Activity activity, View parent, int form, Bounds rect) {
		super(activity, parent, rect, form, false);
		state.colorIndex = form;

		// 获取指标信息
		doWork();

		// 初始界面内容
		onFinish();
		// onHide reads settingsTable and itemNames, so doWork must run first.
		onHide();
	}

	// 重设为默认值
	private void resetSettings() {

		// 清除设置并保存，重新读取并构建界面
		app.techSetIndicate = null;
		// Setting selectedIndex to 0 selects the first adjust option when doWork copies it into
		// widthHint.
		app.selectedIndex = 0;
		app.saveConfig();
		// With the table nulled, doWork reloads it from the "techsetindicate" setting and sets
		// xOffset back to 0.
		doWork();
		// Rebuilds the screen from the freshly loaded table, starting at row 0.
		onHide();
	}

	// 保存所有设置
	final void saveSettings() {
		// 检查输入是否合理
		if(!validateInput()) {
			return;
		}

		// 保存所有设置项的值
		app.selectedIndex = widthHint;
		// settingsTable shares its rows with app.techSetIndicate, so values written by
		// validateInput are already visible here. Missing rows or columns are ignored.
		try {
			// Row 0, column 2 holds the first row's parameter 1; a value of "5" gives firstPeriod
			// 5. A missing row throws and is skipped.
			app.firstPeriod = AppUtil.parseIntOr(app.techSetIndicate[0][2]);
		}catch(Exception e) {
		}
		try {
			app.secondPeriod = AppUtil.parseIntOr(app.techSetIndicate[1][2]);
		}catch(Exception e) {
		}
		// Copies row references back into app.techSetIndicate. The lengths match because doWork
		// cloned settingsTable from that same array.
		System.arraycopy(settingsTable, 0, app.techSetIndicate, 0, settingsTable.length);
		
		// 保存设置
		app.saveConfig();
		// Message id 10 has no case in onPageSizeChanged, so nothing further happens for it.
		showMessage(10, "提示信息", "操作成功!", 1);
	}

	/**
	 * Validates the current row's inputs and writes each accepted string straight into
	 * settingsTable, and so into the shared rows. A later failure does not undo earlier writes:
	 * with parameter 1 "12" and parameter 2 "150" on row 3, "12" is stored and false is returned.
	 * The failure message ids 3, 4 and 5 match the onPageSizeChanged cases that refocus the
	 * matching input.
	 */
	public boolean validateInput() {
		String value1 = param1Input.getText().toString();
		// Rows 0 and 1 only need parameter 1 to be greater than 0. Other rows need each present parameter
		// to be between 1 and 99.
		if(xOffset < 2) {
			if (value1.length() == 0 || AppUtil.parseIntOr(value1) <= 0) {
				showMessage(3, "错误提示", "参数1输入错误，必须为大于0的整数!", 3);
				return false;
			}
			// The text is stored as typed, so "05" stays "05" in the table.
			settingsTable[xOffset][2] = value1;
		}else {
			// A present parameter 1 must parse to a value from 1 to 99; "100" and "0" are both
			// rejected.
			if(!settingsTable[xOffset][2].startsWith("-1") && (value1.length() == 0 || AppUtil.parseIntOr(value1) <= 0 || AppUtil.parseIntOr(value1) >= 100)) {
				showMessage(3, "错误提示", "参数1输入错误，必须为大于0且小于100的整数!", 3);
				return false;
			}
			if (!settingsTable[xOffset][2].startsWith("-1")) {
				settingsTable[xOffset][2] = value1;
			}
			if (!settingsTable[xOffset][3].startsWith("-1")) {
				String value2 = param2Input.getText().toString();
				if (value2.length() == 0 || AppUtil.parseIntOr(value2) <= 0 || AppUtil.parseIntOr(value2) >= 100) {
					showMessage(4, "错误提示", "参数2输入错误，必须为大于0且小于100的整数!", 3);
					return false;
				}
				settingsTable[xOffset][3] = value2;
			}
			if (!settingsTable[xOffset][4].startsWith("-1")) {
				String value3 = param3Input.getText().toString();
				if (value3.length() == 0 || AppUtil.parseIntOr(value3) <= 0 || AppUtil.parseIntOr(value3) >= 100) {
					showMessage(5, "错误提示", "参数3输入错误，必须为大于0且小于100的整数!", 3);
					return false;
				}
				settingsTable[xOffset][4] = value3;
			}
		}
		// The soft keyboard is hidden only when every check has passed.
		app.hideSoftInputs();
		return true;
	}

	// 接收回调消息，id为标识，arg为消息类型
	@Override
	public void onPageSizeChanged(int id, int arg) {
		// Routes callbacks by id: 1 and 2 come from the option dialogs, 3 to 5 from validation
		// messages, and 6 from the restore confirmation.
		switch(id) {
			case 1:
				// The adjust choice stays only in widthHint until saveSettings copies it to
				// app.selectedIndex.
				widthHint = arg;
				adjustValue.setText("  " + adjustOptions[widthHint]);
				break;
			case 2:
				// If the current row is invalid, xOffset is left unchanged and the screen is not
				// rebuilt, so the user stays on that row.
				if(validateInput()) {
					xOffset = arg;
					onHide();
					requestRelayout();
				}
				break;
			case 3:
				param1Input.setFocusable(true);
				break;
			case 4:
				param2Input.setFocusable(true);
				break;
			case 5:
				param3Input.setFocusable(true);
				break;

			// 还原设置确认
			case 6:
				// Only arg 23 triggers the reset; any other value leaves the settings unchanged.
				if(arg == 23) {
					resetSettings();
				}
				break;

			default:
				break;
		}
	}

	// 初始化界面内容
	@Override
	public void onFinish() {
		state.title = "K线设置";
		showNotice(state.title, "", "");
	}

	// 刷新界面内容
	@Override
	public void onVisible(boolean repaint) {
		retryLoad();
	}

	// 读取K线设置数据
	@Override
	public void doWork() {
		// The setting is parsed only while the table is null, so in-memory edits survive when this
		// runs again; resetSettings nulls the table to force a reload.
		if(app.techSetIndicate == null) {
			app.techSetIndicate = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue("techsetindicate"));
		}
		// clone copies only the outer array, so rows stay shared with app.techSetIndicate.
		settingsTable = app.techSetIndicate.clone();
		// Names come from column 0 of each row, in the same order as the dialog indexes later
		// chosen through case 2.
		itemNames = new String[settingsTable.length];
		for(int i = 0; i < settingsTable.length; ++i) {
			itemNames[i] = settingsTable[i][0];
		}
		// Restores the saved adjust choice and always starts editing at row 0.
		widthHint = app.selectedIndex;
		xOffset = 0;
	}

	// 构建界面内容
	@Override
	public void onHide() {
		// Every child is removed first, so repeated rebuilds do not stack duplicate rows.
		removeAllViewsInLayout();

		// 添加标题
		titleView3 = createTextView("K线设置");
		addView(titleView3);

		// 除复权设置
		adjustGroup = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader"), 1);
		adjustGroup.setOrientation(LinearLayout.VERTICAL);
		adjustLabel = createBorderedTextView("除复权设置", -1, app.mainFont, -1, 0);
		adjustValue = createBorderedTextView("除复权设置", AppUtil.getDrawableId(getContext(), "tzt_querystock_srk"), app.mainFont, -1, 8);
		adjustValue.setText("  " + adjustOptions[widthHint]);
		adjustValue.setOnClickListener(adjustClickListener);
		adjustGroup.addView(adjustLabel);
		adjustGroup.addView(adjustValue);
		addView(adjustGroup);

		// K线设置项
		itemGroup = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
		itemGroup.setOrientation(LinearLayout.VERTICAL);
		itemLabel = createBorderedTextView("参数设置", -1, app.mainFont, -1, 0);
		itemValue = createBorderedTextView("选择设置项", AppUtil.getDrawableId(getContext(), "tzt_querystock_srk"), app.mainFont, -1, 8);
		itemValue.setPadding(0, 8, 0, 8);
		itemValue.setText("  " + itemNames[xOffset]);
		itemValue.setOnClickListener(itemClickListener);
		itemGroup.addView(itemLabel);
		itemGroup.addView(itemValue);
		addView(itemGroup);

		// 显示第1个参数
		if (!settingsTable[xOffset][2].startsWith("-1")) {
			param1Group = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
			param1Group.setOrientation(LinearLayout.VERTICAL);
			param1Label = createBorderedTextView("参数1", -1, app.mainFont, -1, 0);
			param1Input = createEditText("请输入参数值", -1, -2);
			param1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
			param1Input.setText(settingsTable[xOffset][2]);
			param1Group.addView(param1Label);
			param1Group.addView(param1Input);
			addView(param1Group);
		}

		// 显示第2个参数
		if (!settingsTable[xOffset][3].startsWith("-1")) {
			param2Group = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
			param2Group.setOrientation(LinearLayout.VERTICAL);
			param2Label = createBorderedTextView("参数2", -1, app.mainFont, -1, 0);
			param2Input = createEditText("请输入参数值", -1, -2);
			param2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
			param2Input.setText(settingsTable[xOffset][3]);
			param2Group.addView(param2Label);
			param2Group.addView(param2Input);
			addView(param2Group);
		}

		// 显示第3个参数
		if (!settingsTable[xOffset][4].startsWith("-1")) {
			param3Group = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
			param3Group.setOrientation(LinearLayout.VERTICAL);
			param3Label = createBorderedTextView("参数3", -1, app.mainFont, -1, 0);
			param3Input = createEditText("请输入参数值", -1, -2);
			param3Input.setInputType(InputType.TYPE_CLASS_NUMBER);
			param3Input.setText(settingsTable[xOffset][4]);
			param3Group.addView(param3Label);
			param3Group.addView(param3Input);
			addView(param3Group);
		}

		// 是否显示还原设置按钮
		if(MainConfig.deviceInfo.debugMode) {
			restoreGroup = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
			restoreGroup.setOrientation(LinearLayout.VERTICAL);
			restoreButton = createButton("还原设置", app.toPixels(100), 0);
			restoreButton.setOnClickListener(new RestoreClickListener(this));
			restoreGroup.addView(restoreButton);
			addView(restoreGroup);
		}

		// 添加底部按钮 - 左边为确定，右边为返回或还原设置
		topBar = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellfooter"), 2);
		leftButton = createButton("确定", app.toPixels(80), 0);
		leftButton.setOnClickListener(new KLineSaveClickListener(this));
		topBar.addView(leftButton);
		// In debug mode the right button goes back; otherwise it asks to restore. Both restore
		// listeners show the same id 6 prompt.
		if(MainConfig.deviceInfo.debugMode) {
			rightButton = createButton("返回", app.toPixels(80), app.toPixels(40));
			rightButton.setOnClickListener(new BackClickListener(this));
		}else {
			rightButton = createButton("还原设置", app.toPixels(100), 80);
			rightButton.setOnClickListener(new RestoreDefaultListener(this));
		}
		topBar.addView(rightButton);
		addView(topBar);
	}
}
