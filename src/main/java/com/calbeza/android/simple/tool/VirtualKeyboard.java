/*
 * Drives a popup soft keyboard with a numeric layout of 20 buttons and a letter layout of 30. Each
 * bind shows its own layout and hides the other. Binding a layout finds its buttons under
 * rootView, pads the containers from drawable sizes and labels keys from a '|'-separated system
 * setting. It also tags function keys with their array index and routes each labelled key to one
 * shared KeyClickListener. That listener calls handleKey, which either returns edited text or acts
 * at once: switching layouts, committing fixed strings or closing the popup. commitInput hands
 * results to the PadStockQuoteForm held as inputView.
 */
package com.calbeza.android.simple.tool;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calbeza.R;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.ui.PadStockQuoteForm;

/**
 * Popup keyboard with a numeric layout and a letter layout. Each key press edits the query of
 * inputView, which must be a PadStockQuoteForm.
 */
public class VirtualKeyboard {

	/**
	 * Container searched for every key button and layout; while it is null, binding does nothing.
	 */
	private View rootView = null;
	PopupWindow popupWindow;
	// 虚拟键盘数字按键
	protected Button[] numButtons = new Button[20];
	// 虚拟键盘拼音按键
	protected Button[] vkButtons = new Button[30];
	// 虚拟键盘的父控件，用来切换键盘和设置输出值
	View inputView;
	/**
	 * Passed to updateQuery as true on the first commit only, then cleared.
	 */
	boolean firstInput = true;
	/**
	 * One listener instance serves every bound key of both layouts.
	 */
	protected View.OnClickListener clickListener = new KeyClickListener(this);
	private Context context;
	private Activity activity;

	/**
	 * context must be an Activity, as it is cast here. rootView and context are assigned before
	 * setPopupWindow because that call binds the numeric layout, which reads both.
	 */
	public VirtualKeyboard(View rootView, Context context, View inputView) {
		this.rootView = rootView;
		this.context = context;
		this.activity = (Activity) context;
		this.inputView = inputView;
		setPopupWindow(MainConfig.getInstance().popupWindow);
	}

	/**
	 * 获取当前输入内容
	 */
	final String getInputText() {
		// inputView must be a PadStockQuoteForm, or this cast fails.
		return ((PadStockQuoteForm) inputView).getQuery();
	}

	/**
	 * 处理按键事件，返回新输入值
	 * 
	 * @param keycode
	 *            按键代码
	 * @param oldValue
	 *            老的输入内容
	 * @param key
	 *            按钮键
	 * @return 生成的新的输入关键字
	 */
	String handleKey(int keycode, String oldValue, View key) {
		// keycode is the button's array index from its tag, or -1 for untagged keys. Numeric tags
		// are 0, 4, 15, 17, 18 and 19, and letter tags are 24, 27, 28 and 29, so the sets never
		// overlap and one switch serves both layouts. A null result means the key already acted
		// and nothing more is committed.
		String newStr = null;
		switch (keycode) {
		// Keys 0 and 4 commit fixed query strings directly instead of editing the text.
		case 0:
			commitInput("1A0001");
			break;
		case 4:
			commitInput("2A01");
			break;
		// Delete: "600" becomes "60"; an empty value stays empty.
		case 15:
		case 24:
			newStr = oldValue;
			if (oldValue.length() > 0) {
				newStr = oldValue.substring(0, oldValue.length() - 1);
			}
			break;
		// Close keys clear the query first, then dismiss the popup.
		case 17:
		case 19:
		case 27:
		case 29:
			commitInput("");
			popupWindow.dismiss();
			break;
		// 18 switches to the letter layout and 28 back to numbers.
		case 18:
			bindVkButtons(rootView);
			break;
		case 28:
			bindNumButtons(rootView);
			break;
		// Character keys append their visible label: "60" plus a "0" key gives "600". key must be
		// a Button here.
		default:
			String text = ((Button) key).getText().toString();
			newStr = oldValue + text;
			break;
		}
		return newStr;
	}

	/**
	 * 绑定（英文键-拼音-声母）键盘按键
	 * 
	 * @param inputWindowRoot
	 *            虚拟键盘的父控件
	 */
	protected void bindVkButtons(View inputWindowRoot) {
		if (inputWindowRoot != null) {
			vkButtons[0] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn1);
			vkButtons[1] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn2);
			vkButtons[2] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn3);
			vkButtons[3] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn4);
			vkButtons[4] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn5);
			vkButtons[5] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn6);
			vkButtons[6] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn7);
			vkButtons[7] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn8);
			vkButtons[8] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn9);
			vkButtons[9] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn10);
			vkButtons[10] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn11);
			vkButtons[11] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn12);
			vkButtons[12] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn13);
			vkButtons[13] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn14);
			vkButtons[14] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn15);
			vkButtons[15] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn16);
			vkButtons[16] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn17);
			vkButtons[17] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn18);
			vkButtons[18] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn19);
			vkButtons[19] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn20);
			vkButtons[20] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn21);
			vkButtons[21] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn22);
			vkButtons[22] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn23);
			vkButtons[23] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn24);
			vkButtons[24] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn25);
			vkButtons[25] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn26);
			vkButtons[26] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn27);
			vkButtons[27] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn28);
			vkButtons[28] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn29);
			vkButtons[29] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_queryvkbtn30);

			// 调整按键布局
			layoutVkButtons(vkButtons, inputWindowRoot);

			// Labels come from the tztqueryvkvalue setting. It must exist, since a null array
			// fails at letters.length, and hold at most 30 entries because the loop follows the
			// label count over a 30-slot array.
			String[] letters = loadKeyLabels(2);
			for (int i = 0; i < letters.length; i++) {
				// Keys 24 and 27 keep the label from the layout and only get their index tag; 28
				// and 29 get both label and tag; the rest get only a label here.
				switch (i) {
				case 24:
					vkButtons[i].setTag(i); // 删除键，只绑定key值
					break;
				case 27:
					vkButtons[i].setTag(i);// 关闭键，只绑定key值
					break;
				case 28:
					vkButtons[i].setText(letters[i]);
					vkButtons[i].setTag(i);// 切换数字键盘，设置显示内容并绑定key值
					break;
				case 29:
					vkButtons[i].setText(letters[i]);
					vkButtons[i].setTag(i);// 关闭键，设置显示内容并绑定key值
					break;
				default:
					vkButtons[i].setText(letters[i]);
					break;
				}// 绑定事件监听
				vkButtons[i].setOnClickListener(clickListener);
			}
			LinearLayout keyboard = (LinearLayout) inputWindowRoot
					.findViewById(R.id.tzt_padquerynumvklayout);
			// Hide the numeric container and show the letter one.
			keyboard.setVisibility(View.GONE);
			keyboard = (LinearLayout) inputWindowRoot
					.findViewById(R.id.tzt_padqueryvklayout);
			keyboard.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 初始化键盘窗口
	 * 
	 * @param inputPopup
	 *            父控件
	 */
	public void setPopupWindow(PopupWindow inputPopup) {
		// Each call rebinds the numeric layout, so installing a popup also resets the keyboard to
		// numbers.
		this.popupWindow = inputPopup;
		// 默认设置为数字键盘
		bindNumButtons(rootView);
	}

	/**
	 * 将输入值设置到虚拟键盘的父控件中
	 * 
	 * @param newinput
	 *            新的输入值
	 */
	public void commitInput(String newinput) {

		((PadStockQuoteForm) inputView).updateQuery(rootView, this, newinput,
				firstInput);
		// The first commit passes true and every later one false, for the life of this keyboard.
		if (firstInput)
			firstInput = false;
	}

	/**
	 * 按照布局规则重新设置拼音及声母键盘各个键位的位置,
	 * 
	 * @param btns
	 *            字母按键数组
	 * @param inputWindowRoot
	 *            父控件
	 */
	protected void layoutVkButtons(Button[] btns, View inputWindowRoot) {

		// Reads the intrinsic pixel sizes of the background, frame and key drawables, resolving
		// each drawable id by name.
		int vklayoutw = context.getResources()
				.getDrawable(
						AppUtil.getDrawableId(inputWindowRoot.getContext(),
								"tzt_padqueryvklayout")).getIntrinsicWidth();
		int vklayouth = context.getResources()
				.getDrawable(
						AppUtil.getDrawableId(inputWindowRoot.getContext(),
								"tzt_padqueryvklayout")).getIntrinsicHeight();
		int vknumlayoutleft = context
				.getResources()
				.getDrawable(
						AppUtil.getDrawableId(inputWindowRoot.getContext(),
								"tzt_padquerylayoutleft")).getIntrinsicWidth();
		int vknumlayoutbottom = context.getResources()
				.getDrawable(AppUtil.getDrawableId(inputWindowRoot.getContext(),
						"tzt_padquerylayoutbottom")).getIntrinsicHeight();
		int vknumlayouttop = context
				.getResources()
				.getDrawable(
						AppUtil.getDrawableId(inputWindowRoot.getContext(),
								"tzt_padquerylayouttop")).getIntrinsicHeight();

		int keyw = context.getResources()
				.getDrawable(
						AppUtil.getDrawableId(inputWindowRoot.getContext(),
								"tzt_padqueryvkup")).getIntrinsicWidth();
		int keyh = context.getResources()
				.getDrawable(
						AppUtil.getDrawableId(inputWindowRoot.getContext(),
								"tzt_padqueryvkup")).getIntrinsicHeight();
		// 各分配留多少空间，根据每个按键等分布局
		int betweenw = (vklayoutw - keyw * 5) / 6;
		// Spare space is split evenly: five keys across need six gaps and six rows need seven.
		// E.g. width 500 with keys 80 wide gives (500 - 400) / 6 = 16, used as left and top
		// padding.
		int betweenh = (vklayouth - keyh * 6) / 7;
		LinearLayout vklive = (LinearLayout) inputWindowRoot
				.findViewById(R.id.tzt_padqueryvklayout);
		vklive.setPadding(betweenw, betweenh, 0, 0);

		LinearLayout numvklive = (LinearLayout) inputWindowRoot
				.findViewById(R.id.tzt_padqueryvknumlayout);
		// The outer frame container is padded by the frame drawable sizes, with the left width
		// used on both sides.
		numvklive.setPadding(vknumlayoutleft, vknumlayouttop, vknumlayoutleft,
				vknumlayoutbottom);

	}

	/**
	 * 加载虚拟键盘键位按钮文本
	 * 
	 * @param keyboaryType
	 *            虚拟键盘类型,1为数字键盘，2为拼音键盘
	 * @return 某虚拟键盘类型的键位文字数组
	 */
	protected String[] loadKeyLabels(int keyboaryType) {
		// Type 1 reads the numeric setting and type 2 the letter setting. Any other type, a
		// missing setting or an empty split returns null. A value such as "1|2|3" yields three
		// labels.
		String strInfo = null;
		if (keyboaryType == 1) {// 数字变换
			strInfo = MainConfig.getSystemSetting().getValue(
					"tztquerynumvkvalue", null);
		} else if (keyboaryType == 2) {
			strInfo = MainConfig.getSystemSetting().getValue(
					"tztqueryvkvalue", null);
		}
		String[] strS = null;
		if (strInfo != null) {
			String[] strInfos = AppUtil.splitByChar(strInfo, '|');
			if (strInfos != null && strInfos.length > 0) {
				strS = strInfos;
			}
		}
		return strS;
	}

	/**
	 * 绑定数字键盘按键布局
	 * 
	 * @param inputWindowRoot
	 *            键盘父控件
	 */
	protected void bindNumButtons(View inputWindowRoot) {
		// Mirrors bindVkButtons for the 20 numeric keys; a null root does nothing.
		if (inputWindowRoot != null) {
			numButtons[0] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn1);
			numButtons[1] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn2);
			numButtons[2] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn3);
			numButtons[3] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn4);
			numButtons[4] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn5);
			numButtons[5] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn6);
			numButtons[6] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn7);
			numButtons[7] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn8);
			numButtons[8] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn9);
			numButtons[9] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn10);
			numButtons[10] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn11);
			numButtons[11] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn12);
			numButtons[12] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn13);
			numButtons[13] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn14);
			numButtons[14] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn15);
			numButtons[15] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn16);
			numButtons[16] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn17);
			numButtons[17] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn18);
			numButtons[18] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn19);
			numButtons[19] = (Button) inputWindowRoot
					.findViewById(R.id.tzt_querynumbtn20);

			// 重新设置布局
			layoutNumButtons(numButtons, inputWindowRoot);

			// The numeric setting must exist and give at most 20 labels, the array size.
			String[] numbers = loadKeyLabels(1);
			for (int i = 0; i < numbers.length; i++) {
				// 15 and 17 keep their layout label and only get a tag; 0, 4, 18 and 19 get label
				// and tag; the rest only a label.
				switch (i) {
				case 15:
				case 17:
					numButtons[i].setTag(i);// 删除键及关闭键，只绑定key值
					break;
				case 18:
				case 19:
				case 4:
				case 0:
					numButtons[i].setText(numbers[i]);
					numButtons[i].setTag(i);// 功能键，设置显示内容并绑定key值
					break;
				default:
					numButtons[i].setText(numbers[i]);
					break;
				}
				// 绑定事件监听
				numButtons[i].setOnClickListener(clickListener);
			}
			// 显示数字键盘
			LinearLayout keyboard = (LinearLayout) inputWindowRoot
					.findViewById(R.id.tzt_padquerynumvklayout);
			// Show numbers, hide letters.
			keyboard.setVisibility(View.VISIBLE);
			keyboard = (LinearLayout) inputWindowRoot
					.findViewById(R.id.tzt_padqueryvklayout);
			keyboard.setVisibility(View.GONE);
		}
	}

	/**
	 * 按照布局规则重新设置数字键盘各个键位的位置,
	 * 
	 * @param numbtns
	 *            数字按键数组
	 * @param inputWindowRoot
	 *            键盘父控件
	 */
	protected void layoutNumButtons(Button[] numbtns, View inputWindowRoot) {
		// Total size comes from the same background drawable the letter layout uses, while key
		// size comes from the numeric key drawable.
		int vklayoutw = context.getResources()
				.getDrawable(
						AppUtil.getDrawableId(inputWindowRoot.getContext(),
								"tzt_padqueryvklayout")).getIntrinsicWidth();
		int vklayouth = context.getResources()
				.getDrawable(
						AppUtil.getDrawableId(inputWindowRoot.getContext(),
								"tzt_padqueryvklayout")).getIntrinsicHeight();
		int vknumlayoutleft = context
				.getResources()
				.getDrawable(
						AppUtil.getDrawableId(inputWindowRoot.getContext(),
								"tzt_padquerylayoutleft")).getIntrinsicWidth();
		int vknumlayoutbottom = context.getResources()
				.getDrawable(AppUtil.getDrawableId(inputWindowRoot.getContext(),
						"tzt_padquerylayoutbottom")).getIntrinsicHeight();
		int vknumlayouttop = context
				.getResources()
				.getDrawable(
						AppUtil.getDrawableId(inputWindowRoot.getContext(),
								"tzt_padquerylayouttop")).getIntrinsicHeight();
		int keyw = context.getResources()
				.getDrawable(
						AppUtil.getDrawableId(inputWindowRoot.getContext(),
								"tzt_padquerynumvkup")).getIntrinsicWidth();
		int keyh = context.getResources()
				.getDrawable(
						AppUtil.getDrawableId(inputWindowRoot.getContext(),
								"tzt_padquerynumvkup")).getIntrinsicHeight();
		// 各键位宽度根据总的布局宽度等分，肯定有位置留白
		int betweenw = (vklayoutw - keyw * 4) / 5;
		// Four keys across leave five gaps and five rows leave six, e.g. width 500 with keys 100
		// wide gives (500 - 400) / 5 = 20.
		int betweenh = (vklayouth - keyh * 5) / 6;
		LinearLayout vklive = (LinearLayout) inputWindowRoot
				.findViewById(R.id.tzt_padquerynumvklayout);
		vklive.setPadding(betweenw, betweenh, 0, 0);

		LinearLayout numvklive = (LinearLayout) inputWindowRoot
				.findViewById(R.id.tzt_padqueryvknumlayout);
		numvklive.setPadding(vknumlayoutleft, vknumlayouttop, vknumlayoutleft,
				vknumlayoutbottom);
	}
}
