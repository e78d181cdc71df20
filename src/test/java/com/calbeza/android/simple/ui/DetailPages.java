package com.calbeza.android.simple.ui;

import android.view.View;
import android.view.ViewGroup;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.base.FormBase;

/** What the detail page tests share: a stock chosen in the search or as a search result does, the phone login, a view of a type on screen. */
public final class DetailPages {
	private DetailPages() {
	}

	/** Closes the disclaimer (shown once a run). */
	public static void closeDisclaimer(MainActivity activity) throws Exception {
		if (StartRun.dialog() != null && StartRun.texts(StartRun.dialog().getWindow().getDecorView()).contains("确定"))
			StartRun.step(activity, "tap:确定");
	}

	/** Closes the disclaimer and logs in with the stub's customer where the home page asks for it. */
	public static void login(MainActivity activity) throws Exception {
		closeDisclaimer(activity);
		if (StartRun.texts(activity.getWindow().getDecorView()).contains("立即登陆")) {
			StartRun.step(activity, "type:1:13800000000");
			StartRun.step(activity, "tap:立即登陆");
		}
	}

	/** Opens a page from the one on screen, logging in at the phone login gate (2001) when it asks. */
	public static void open(MainActivity activity, int page) throws Exception {
		StartRun.step(activity, Integer.toString(page));
		if (StartRun.pageId(activity) == 2001) {
			StartRun.step(activity, "type:1:13800000000");
			StartRun.step(activity, "tap:立即登陆");
		}
	}

	/** Chooses a stock as a user does: the search 1107, its code typed, its row tapped (1600 opens). */
	public static void search(MainActivity activity, String code, String name) throws Exception {
		StartRun.step(activity, "1107");
		QuoteListTest.closeDialogs();
		StartRun.step(activity, "type:1:" + code);
		StartRun.step(activity, "tap:" + name);
	}

	/** Opens a stock's detail page 1600 as StockQueryView.submitQuery does. */
	public static void openStock(MainActivity activity, String code, String name, int type) throws Exception {
		FormBase.title = code;
		FormBase.subtitle = name;
		FormBase.accountType = (byte) type;
		StartRun.viewGroup(activity).findFormView(null).notifyState(1600, false);
		StartRun.idle(2500);
	}

	/** The first visible view of a type under a root, or null. */
	public static <T> T find(View root, Class<T> type) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	public static <T> T find(MainActivity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}
}
