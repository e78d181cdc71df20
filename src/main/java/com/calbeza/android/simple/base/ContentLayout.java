/*
 * A vertical page that builds its own child widgets and routes every visible change through a
 * MessageHandler bound to it. Methods that may run outside the handler's thread only set fields
 * and post a message code; the handler then updates the view. Key presses, footer buttons and form
 * actions all end in handleAction. handleAction goes back, stops polling, or calls notifyState,
 * whose MSG_SHOW_FORM message opens the next page through showDialog. layoutMetrics holds the page
 * bounds; recalcLayout derives currentLayout from the children's heights, and requestRelayout
 * makes the host MyScrollView lay the page out again. Polling tasks live on the host's timer and
 * are cancelled before the page navigates away.
 */
package com.calbeza.android.simple.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.app.PageNavigator;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.TableState;
import com.calbeza.android.simple.tool.DragListView;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.tool.QuoteListAdapter;
import com.calbeza.android.simple.ui.LiveReportView;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class ContentLayout extends LinearLayout implements ContentPage
{
	public static Vector sTexts = null;
	/**
	 * state.colorIndex is the page id: getPageId returns it, and it selects backgrounds, loading
	 * behaviour and dialog mode.
	 */
	public TableState state = new TableState();
	public MainConfig app = MainConfig.getInstance();
	
	public Button leftButton, rightButton;
	public TextView titleView;
	public ContentLayout selfView = this;	
	public List items = null;
	public QuoteListAdapter adapter = null;
	public DragListView listView = null;
	/**
	 * Computed once from 5 via toPixels; it is the base unit for text padding, button spacing and
	 * the extra space recalcLayout adds.
	 */
	public int padding = app.toPixels(5), zIndex;
	public int xOffset, yOffset, widthHint;
	/**
	 * keepOpen is written by notifyState and later passed as autoClose to showDialog when
	 * MSG_SHOW_FORM is handled.
	 */
	public boolean hidden, keepOpen, visible = true;
	public LinearLayout topBar, headerBar = null, contentBar, bottomBar, buttonBar;
	public ScrollView scrollView = null;
	public Vector buttonList;
	public View hostView;
	/**
	 * Created during field initialisation, so it binds to the looper of the thread that constructs
	 * the page; UI work requested by the methods below runs there.
	 */
	public Handler handler = new MessageHandler(this);
	/**
	 * layoutMetrics are the base bounds; currentLayout is replaced by recalcLayout, and
	 * defaultLayout is reset to layoutMetrics each time.
	 */
	public Bounds layoutMetrics, currentLayout, defaultLayout;
	/**
	 * drawn makes onDraw request the first relayout exactly once.
	 */
	public boolean scrolling, drawn;
	public ResponsePacket currentRecord;
	/**
	 * Each row is {label, action code as text}; the button builders read index 0 and index 1.
	 */
	public String[][] footerButtons;
	/**
	 * The polling task currently on the host timer, or null when none is scheduled.
	 */
	public com.calbeza.android.simple.app.RefreshTask refreshTimer; 
	/**
	 * True while a request is outstanding; a Back key-up then hides the loading state instead of
	 * navigating.
	 */
	public boolean loading;
	/**
	 * A dialog waiting to be shown: showMessage fills it, and the handler reads it and clears it
	 * on MSG_SHOW_DIALOD.
	 */
	public PromptDialog dialogInfo;
	
	/**
	 * Shown as a toast when the handler processes message codes 0 to 3, then set to empty.
	 */
	public String pendingText;

	/**
	 * 构造函数
	 */
	public ContentLayout(Activity activite, View host, Bounds rect,
			int code, boolean autoClose)
	{
		super(activite);
		// The code becomes the page id in state.colorIndex.
		state.colorIndex = code;
		hostView = host;
		// With supportsFeatureP a new Bounds built from rect is kept; otherwise the caller's rect
		// object itself is kept, so later edits to layoutMetrics also reach the caller.
		if(MainConfig.deviceInfo.supportsFeatureP)
			layoutMetrics = new Bounds(rect);
		else
			layoutMetrics = rect;
		// All three layout fields start as the same object.
		currentLayout = layoutMetrics;
		defaultLayout = layoutMetrics;
		drawn = false;
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// The dark background applies only with supportsFeatureP, and three page codes are
		// excluded.
		if(MainConfig.deviceInfo.supportsFeatureP && state.colorIndex != 1538
				&& state.colorIndex != 1539
				&& state.colorIndex != 1514)
			setBackgroundColor(0xFF1A1A1A);
		// A LinearLayout skips onDraw unless this flag is cleared; onDraw is needed to trigger the
		// first relayout.
		setWillNotDraw(false);
	}
	
	public ContentLayout(Context context)
	{
		// Sets only the context; hostView, the bounds and the page id stay unset.
		super(context);
	}
	
	public void resetLayout()
	{
		// Only with supportsFeatureP: the bottom is stretched to the host's content rect, and all
		// three layout fields point at layoutMetrics again, so any earlier recalcLayout result is
		// dropped.
		if(MainConfig.deviceInfo.supportsFeatureP)
		{
			state.enabled = false;
			if(app.toViewGroup(hostView) != null)
			{
				layoutMetrics.bottom = app.toViewGroup(hostView).contentRect.bottom;
				currentLayout = layoutMetrics;
				defaultLayout = layoutMetrics;
			}
		}
	}
	
	@Override
	public View getView()
	{
		return hostView;
	}

	public TextView createTextView(String text)
	{
		// Widgets are built on MainConfig.activity, not on getContext().
		TextView view = new TextView(MainConfig.activity);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		view.setPadding(padding * 2, padding, padding * 2, padding);
		view.setTextColor(Color.YELLOW);
		view.setSingleLine();
		view.setEllipsize(TextUtils.TruncateAt.END);
		// setTextSize with one argument uses sp: either the app font size or a fixed 22.
		if(MainConfig.deviceInfo.supportsFeatureP)
			view.setTextSize(app.mainFont);
		else
			view.setTextSize(22);
		view.setText(text);
		return view;
	}
	
	/**
	 * width is used as a raw layout value, while marginV goes through toPixels. The side padding
	 * and the background are applied only when resId is positive.
	 */
	public TextView createBorderedTextView(String text, int resId, int fontSize, int width, int marginV)
	{
		TextView view = new TextView(MainConfig.activity);
		view.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		if(resId > 0)
		{
			view.setBackgroundResource(resId);
			view.setPadding(padding, app.toPixels(marginV), padding, app.toPixels(marginV));
		}
		else
		{
			view.setPadding(0, app.toPixels(marginV), 0, app.toPixels(marginV));
		}
		view.setSingleLine();
		view.setTextSize(fontSize);
		view.setText(text);
		return view;
	}
	
	public tztEditText createEditText(String hintText, int width, int height)
	{
		// Every edit field is also added to the global MainConfig.editTexts list, which is created
		// on first use; nothing here removes entries.
		tztEditText edit = new tztEditText(MainConfig.activity, this);
		edit.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		edit.setTextSize(app.mainFont);
		edit.setHint(hintText);
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit.setInputType(InputType.TYPE_CLASS_TEXT);
        // The numeric key listener is installed only on the device settings checked in
        // applyInputFilter.
        applyInputFilter(true, edit);
		if(MainConfig.deviceInfo.maxRows == 1600)
			edit.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tztedittextbg"));
		if(MainConfig.editTexts == null)
		{
			MainConfig.editTexts = new Vector();
		}
		MainConfig.editTexts.add(edit);
		return edit;
	}
	
	@Override
	public void onPageSizeChanged(int w, int h)
	{
	}
	
	@Override
	public void showMessage(int mode, String title, String message, int msgResId)
	{
		// Mode 1929 builds a dialog even for a blank message, and because of the short-circuit its
		// message is never trimmed. Any other mode calls trim, so a null message throws
		// NullPointerException.
		if(mode == 1929 || !AppUtil.isNullOrEmpty(message.trim()))
		{
			dialogInfo = new PromptDialog();
			dialogInfo.mode = mode;
			dialogInfo.title = title;
			dialogInfo.message = message;
			// msgResId travels in count, which the handler passes to PromptDialog for modes other
			// than 1929, 1931, 1942 and 1932.
			dialogInfo.count = msgResId;
			if(MainConfig.deviceInfo.maxRows == 1600)
				app.hideSoftInputs();
			// With mode 0 or below, dialogInfo is stored but no message is posted.
			if(dialogInfo.mode > 0)
				handler.sendMessage(Message.obtain(handler, MessageHandler.MSG_SHOW_DIALOD));
		}
	}
	
	public void clearDialog()
	{
		dialogInfo = null;
	}
	
	public void showDialog(int resId, String title, boolean autoClose)
	{
		// Polling stops before openPage, so the timer stops refreshing this page as the next one
		// opens with the same state and bounds.
		loading = true;
		cancelPolling();
		app.openPage(MainConfig.activity, hostView, state, layoutMetrics, resId, title, autoClose, true);
	}

	@Override
	public void cancelPolling()
	{
		// The current task is cancelled and dropped, then purge is called on the host timer.
		if(refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		app.toViewGroup(hostView).timer.purge();
	}
	
	@Override
	public void notifyState(int code, boolean autoClose)
	{
		// The code is stored globally before posting; the MSG_SHOW_FORM handler reads it back with
		// consumeResultCode and opens that page.
		MainConfig.setLastResultCode(code);
		keepOpen = autoClose;
		handler.sendMessage(Message.obtain(handler, MessageHandler.MSG_SHOW_FORM));
	}
	
	@Override
	public void handleAction(FormItem item)
	{
		// The menu state is reset for every code before dispatch. Codes not listed fall to
		// notifyState, which opens the page for that code.
		app.resetMenuState(item.code);
		switch (item.code)
		{
		case 4:
		case 1104:
		case 1105:
			goBack();
			break;
		case 1000:
		{
			cancelPolling();
			PageNavigator navigator = app.toViewGroup(hostView).navigator;
			// Pops back-stack entries until the one named by the code, after polling is stopped.
			navigator.popPagesUntil(navigator.getBackStack(), String.valueOf(item.code), true);
			break;
		}
		case 1012:
			// The title parameter is cleared before the page for 1012 opens.
			AppUtil.setParam("PARAM_TITLE", "");
			notifyState(item.code, true);
			break;
		case 1106:
			logOut();
			break;
		case 1514:
			app.showPopupView(item.code, this, null, app.toViewGroup(hostView));
			break;
		case 2103:
			// FormBase.title is stored as the trade stock code before the page opens.
			MainConfig.setTradeStockCode(FormBase.title);
			notifyState(item.code, true);
			break;
		default:
			notifyState(item.code, true);
			break;
		}
	}
	
	public Button createButton(String text, int width, int marginLeft)
	{
		Button button = new Button(MainConfig.activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		// marginLeft goes through toPixels, while width is a raw layout value.
		params.setMargins(app.toPixels(marginLeft), 0, 0, 0);
		button.setLayoutParams(params);
		button.setGravity(Gravity.CENTER);
		if(MainConfig.deviceInfo.maxRows == 1600)
			button.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tztbuttonbgwhite"));
		else
			button.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_loginup"));
		button.setTextSize(app.mainFont);
		button.setText(text);
		return button;
	}
	
	public LinearLayout createButtonRow(int resId, int style)
	{
		LinearLayout bar = new LinearLayout(MainConfig.activity);
		// The row is as wide as the content. Before toPixels, style 1 gives top 15 and bottom 5,
		// style 2 gives top 10 and bottom 15, and other styles give top 10 and bottom 5.
		bar.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), LayoutParams.WRAP_CONTENT));
		bar.setGravity(Gravity.CENTER);
		if(resId > 0)
			bar.setBackgroundResource(resId);
		int leftmargin = app.toPixels(20);
		int topmargin = app.toPixels(10 + (style == 1 ? 5 : 0));
		int rightmargin = app.toPixels(20);
		int bottommargin = app.toPixels((style == 2 ? 10 : 0) + 5);
		bar.setPadding(leftmargin, topmargin, rightmargin, bottommargin);
		return bar;
	}
	
	public LinearLayout createHorizontalRow(int resId, int style)
	{
		// Keeps the padding and width of createButtonRow, but stacks the children left to right,
		// aligned left.
		LinearLayout bar = createButtonRow(resId, style);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		return bar;
	}
	
	public TextView createLabel(String text)
	{
		TextView view = new TextView(MainConfig.activity);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		view.setSingleLine();
		view.setTextSize(app.mainFont);
		view.setText(text);
		return view;
	}
	
	@Override
	public void refreshView()
	{
		// Bounds are recomputed first. Message 0 then shows any pending toast and invalidates the
		// page, which runs onDraw.
		recalcLayout();
		handler.sendMessage(Message.obtain(handler, 0));
	}

	@Override
	public void onBind(Bounds bounds, String title)
	{
	}

	@Override
	public synchronized void onDataLoaded(ResponsePacket packet)
	{
		
	}

	@Override
	public void onPageAction(boolean showText, boolean allowBack, int savedPos)
	{
		// Only savedPos 0 (show loading) and 100 (hide loading) do anything; showText and
		// allowBack are ignored here.
		if(savedPos == 0)
			setLoadingState(true);
		else if(savedPos == 100)
		{
			loading = false;
			setLoadingState(false);
		}
	}

	@Override
	public void onSelectRow(int rowIndex)
	{}

	public void buildButtonBar(int style, int defaultIndex)
	{
		// A rebuild first removes the old bar and empties buttonList. With no footerButtons
		// nothing is added back, though buttonBar still references the removed bar.
		if(buttonBar != null)
			removeView(buttonBar);
		buttonList = new Vector();
		if(footerButtons != null && footerButtons.length > 0)
		{
			if(state.colorIndex != 1534
					&& state.colorIndex != 1535
					&& state.colorIndex != 1536
					&& state.colorIndex != 1533);
			// The bar takes the title height and the content width.
			int height = MainConfig.getTitleHeight();
			buttonBar = new LinearLayout(MainConfig.activity);
			buttonBar.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), height));
			buttonBar.setOrientation(LinearLayout.HORIZONTAL);
			buttonBar.setGravity(Gravity.CENTER_HORIZONTAL);
			buttonBar.setPadding(padding, 0, padding, 0);
			for(int i = 0; i < footerButtons.length; i++)
			{
				Button button = new Button(MainConfig.activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				// Equal weights with MATCH_PARENT make every button the same width.
				params.weight = 1;
				params.setMargins(i == 0 ? 0 : padding, 0, 0, 0);
				button.setLayoutParams(params);
				button.setFocusable(true);
				button.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_bottombtnbarbg"));
				// A button takes focus when its parsed code equals a positive defaultIndex; for
				// example defaultIndex 5 focuses the row whose code text is "5".
				if(defaultIndex > 0 && defaultIndex == AppUtil.parseIntOr(footerButtons[i][1]))
				{
					button.setFocusableInTouchMode(true);
					button.requestFocus();
				}
				button.setTextColor(0xFFF0F0F0);
				button.setTag(i);
				button.setText(footerButtons[i][0]);
				button.setSingleLine();
				button.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						// the tag holds the row index into footerButtons
						int code = AppUtil.parseIntOr(footerButtons[(Integer)v.getTag()][1]);
						app.resetMenuState(code);
						// With supportsFeatureP, only the clicked button stays selected.
						if(MainConfig.deviceInfo.supportsFeatureP)
						{
							for(int i = 0; i < buttonList.size(); i++)
							{
								Button button = (Button)buttonList.get(i);
								button.setSelected(button == v);
							}
						}
						// onSelectRow receives the action code, not the row index.
						onSelectRow(code);
						handleAction(new FormItem(null, code + "", null, 0)); // 按钮的功能码由页面的 handleAction 处理
					}
				});
				buttonBar.addView(button);
				buttonList.addElement(button);
			}
			addView(buttonBar);
		}
	}

	@Override
	public void showHint(String info)
	{
		// The host's content view is treated as a LiveReportView; when it is null the hint is
		// dropped.
		LiveReportView report = (LiveReportView)app.toViewGroup(hostView).contentView;
		if(report != null)
			report.setCurrentText(info);
	}

	@Override
	public void onVisible(boolean visible)
	{
		
	}
	
	@Override
	public boolean handleKey(int code)
	{
		// Only Back acts, and every key reports as handled.
		switch(code)
		{
		case KeyEvent.KEYCODE_BACK:
			goBack();
			break;
		}
		return true;
	}
	
	/**
	 * Hook for subclasses; the base page reacts to no key here.
	 */
	public boolean onKeyBack(int keyCode)
	{
		return false;
	}

	@Override
	public byte[] encode(ResponsePacket packet) throws IOException
	{
		// The base page builds no request body.
		return null;
	}
	
	public Spinner createSpinner(String title)
	{
		Spinner spinner = new Spinner(MainConfig.activity);
		spinner.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		spinner.setPrompt(title);
		// The custom background is used only when maxRows is 1600.
		if(MainConfig.deviceInfo.maxRows == 1600)
			spinner.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tztspinnerbg"));
		return spinner;
	}
	
	@Override
	public void goBack()
	{
		// While input is pending, Back only hides the keyboard and clears the flag; the next Back
		// navigates. Navigation is posted after polling stops.
		if(app.pending)
		{
			app.hideSoftInputs();
			app.pending = false;
		}
		else
		{
			if(MainConfig.deviceInfo.maxRows == 1600)
				app.hideSoftInputs();
			cancelPolling();
			handler.sendMessage(Message.obtain(handler, MessageHandler.MSG_GOBACK));
		}
	}
	
	public void refreshListView()
	{
		if(listView == null)
		{
			LogUtil.logError("notifyListViewDataSetChanged", "m_ListView is null");
			return;
		}
		// Each call builds a new adapter around the current items and page id and attaches it to
		// the list.
		adapter = new QuoteListAdapter(MainConfig.activity, listView, items, state.colorIndex);
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
	}
	
	public void setItem(ResponsePacket packet)
	{
		currentRecord = packet;
		// The packet's command is copied into arg1, so the handler acts on the value at send time.
		handler.sendMessage(Message.obtain(handler, MessageHandler.MSG_SET_ITEM, packet.command, 0));
	}
	
	public void setLoadingState(boolean visible)
	{
		// The loading flag changes at once; the indicator changes later, on the handler.
		int msg = visible ? MessageHandler.MSG_SET_LOADING : MessageHandler.MSG_HIDE_LOADING;
		loading = visible;
		handler.sendMessage(Message.obtain(handler, msg));
	}
	
	@Override
	public void setLoading(boolean loading)
	{
		// Changes only the flag; no indicator is shown or hidden.
		this.loading = loading;
	}
	
	@Override
	public void onFinish()
	{
		
	}

	@Override
	public int getPageId()
	{
		return state.colorIndex;
	}

	@Override
	public void onRefresh(boolean autoRefresh)
	{
		// The base refresh just runs onFinish, which is empty here.
		onFinish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key is consumed. Back does its work in onKeyUp, so key-down only clears pending
		// input or reaches onKeyBack.
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_MENU:
			// Menu is swallowed without any action.
			break;
		case KeyEvent.KEYCODE_BACK:
			if(!app.pending)
				onKeyBack(keyCode);
			break;
		default:
			if(app.pending)
			{
				app.pending = false;
				app.hideSoftInputs();
			}
			else
				onKeyBack(keyCode);
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back key-up takes the first step that applies: close a popup, hide loading, hide
			// pending input, then handleKey, which goes back.
			if(app.isPopupShowing())
				app.dismissPopup();
			else
			{
				if(loading)
					setLoadingState(false);
				else if(app.pending)
				{
					app.pending = false;
					app.hideSoftInputs();
				}
				else 
					handleKey(keyCode);	
			}
			break;
		}
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// requestRelayout ends in an invalidate that draws again. Without the flag, every draw
		// would post another relayout.
		if(!drawn)
		{
			drawn = true;
			requestRelayout();
		}
	}
	
	public void recalcLayout()
	{
		// If the page is not yet measured, bottom is twice the bounds height. If the children's
		// heights sum to 0 or less, bottom is twice the bounds height with supportsFeatureP, or
		// 1.5 times it otherwise. Otherwise bottom is that sum plus padding. Example: bounds 400
		// high, children 300, padding 10 gives 310, which is then raised to 400; children 500
		// gives 510.
		int bottom = getHeight();
		if(bottom > 0)
		{
			int height = 0;
			for(int i = 0,size = getChildCount(); i < size; i++)
				height += getChildAt(i).getHeight();
			if(height <= 0)
				bottom = layoutMetrics.getHeight() + (MainConfig.deviceInfo.supportsFeatureP ? layoutMetrics.getHeight() : layoutMetrics.getHeight() / 2);
			else
				bottom = height + padding;
		}
		else
			bottom = layoutMetrics.getHeight() * 2;
		if(bottom < getContentHeight())
			bottom = getContentHeight();
		// The fourth argument is the computed bottom shifted by layoutMetrics.top.
		currentLayout = new Bounds(layoutMetrics.left, layoutMetrics.top, layoutMetrics.width, bottom + layoutMetrics.top);
		defaultLayout = layoutMetrics;
	}
	
	public void onShow()
	{
	}

	public void onHide()
	{
	}

	@Override
	public void onError(String errDesc, int errCode, ResponsePacket packet)
	{
		// Loading is hidden first. Nothing more is shown for errCode -1, an empty description or a
		// ready packet, so packet is only read past those checks.
		if(loading)
			onPageAction(false, true, 100);
		if(errCode != -1 && 
				!AppUtil.isNullOrEmpty(errDesc) && !packet.ready)
		{
			// A negative result opens a dialog using the page id as mode and 3 as count. Otherwise
			// errCode becomes the handler message code: 0 to 3 show pendingText as a toast, and
			// other values run whichever handler case matches.
			if(packet.result < 0)
				showMessage(state.colorIndex, "", errDesc, 3);
			else
				setPendingText(errDesc, errCode);
		}
	}
	
	public void loadFooter()
	{
		String value = MainConfig.getSystemSetting().getValue("commonyes");
		// The "commonyes" setting is parsed into rows and kept in footerButtons before the row is
		// built.
		footerButtons = AppUtil.parseGrid(value);
		buildFooterButtons(footerButtons);
	}
	
	public void buildFooterButtons(String[][] items)
	{
		if(items != null && items.length > 0)
		{
			int background = AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellfooter");
			// This local bottomBar hides the field, so showBottomBar and hideBottomBar never see
			// this row.
			LinearLayout bottomBar = createButtonRow(background, 2);
			bottomBar.setOrientation(LinearLayout.HORIZONTAL);
			for(int i = 0; i < items.length; i++)
			{
				String[] item = items[i];
				// Rows with fewer than two entries are skipped.
				if(item != null && item.length >= 2)
				{
					String text = item[0];
					if(AppUtil.isNullOrEmpty(text))
						text = "";
					Button button = createButton(text, LayoutParams.WRAP_CONTENT, 0);
					// A blank label keeps an invisible button so the spacing stays the same.
					if(AppUtil.isNullOrEmpty(text))
						button.setVisibility(View.INVISIBLE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
					if(i != 0)
					{
						// These margins are raw pixels: 18 with fewer than three rows, 8
						// otherwise; the first button gets none.
						if(items.length < 3)
							params.leftMargin = 18;
						else
							params.leftMargin = 8;
					}
					button.setLayoutParams(params);
					text = item[1];
					if(AppUtil.isNullOrEmpty(text))
						text = "0";
					button.setTag(text);
					button.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v)
						{
							app.resetMenuState(AppUtil.parseIntOr((String)v.getTag()));
							onSelectRow(AppUtil.parseIntOr((String)v.getTag()));
							handleAction(new FormItem(null, (String)v.getTag(), null, 0)); // 确定/取消 等按钮由页面的 handleAction 处理
						}
					});
					bottomBar.addView(button);
				}
			}
			addView(bottomBar);
		}
	}
	
	public int getContentWidth()
	{
		// Width and height always come from the base bounds, not from currentLayout.
		return layoutMetrics.getWidth();
	}
	
	public int getContentHeight()
	{
		return layoutMetrics.getHeight();
	}
	
	public void onClose()
	{
		
	}
	
	public void onDismissed()
	{
		
	}

	public void onPaused()
	{
		
	}

	public void retryLoad()
	{
		// A failing doWork is logged; loading is still cleared and a relayout still requested.
		try
		{
			doWork();
		}
		catch(Exception e)
		{
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		loading = false;
		requestRelayout();
	}
	
	public void logOut()
	{
		// Logging out here only opens the options menu.
		app.openOptionsMenu();
	}

	public void scrollToInput(tztEditText edit)
	{
		if(MainConfig.deviceInfo.supportsFeatureP)
		{
			// Walks up from the field to the ancestor that sits directly in this page, within
			// three levels; if none is found it uses the great-grandparent.
			View view = (View)edit.getParent();
			View view2 = (View)view.getParent();
			if(!(view2 instanceof ContentLayout))
			{
				view = (View)view2.getParent();
				view = (view instanceof ContentLayout) ? view2 : view;
			}
			// Scrolls so the block's bottom sits 28% of the content height below the visible top.
			// Example: top 600, height 50, scrollY 100 gives 550; with content height 500 it
			// subtracts 140 and scrolls by 410. hostView must be a MyScrollView.
			int y = view.getTop() + view.getHeight() - ((MyScrollView)hostView).getScrollY();
			y -= getContentHeight() * 28 / 100;
			((MyScrollView)hostView).scrollBy(0, y);
		}
	}
	
	public void setPendingText(String text, int code)
	{
		pendingText = text;
		// code is used as the message code, so it picks the handler case.
		handler.sendMessage(Message.obtain(handler, code));
	}

	public void onAbsScrollState(AbsListView view, int scrollState)
	{
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
	
	public TextView createFooterText(String text)
	{
		TextView view = new TextView(MainConfig.activity);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		view.setPadding(padding, padding, padding, padding);
		// Uses hqFont rather than mainFont.
		view.setTextSize(app.hqFont);
		view.setText(text);
		return view;
	}
	
	public void requestRelayout()
	{
		refreshView();
		handler.sendMessage(Message.obtain(handler, MessageHandler.MSG_REPOSITION));
	}

	public void applyInputFilter(boolean numberOnly, View view)
	{
		// Applies only to EditText views with numberOnly set, and only when maxRows is 1600 or
		// 2700.
		if((MainConfig.deviceInfo.maxRows == 1600 || MainConfig.deviceInfo.maxRows == 2700)
				&& view != null && view instanceof EditText && numberOnly)
		{
			((EditText)view).setKeyListener(new NumericKeyListener(this, TextKeyListener.Capitalize.NONE, true));
		}
	}
	
	public void watchTextChanges(tztEditText edit)
	{
		// Each call adds another watcher; nothing removes earlier ones.
		edit.addTextChangedListener(new InputWatcher(this));
	}
	
	public void onItemChanged(ListItem data)
	{
		
	}
	
	public LinearLayout createDivider()
	{
		LinearLayout view = new LinearLayout(MainConfig.activity);
		// A divider 2 pixels high across the full width.
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
		view.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_poptitlesplit"));
		return view;
	}
	
	public void showBottomBar()
	{
		// With no bottomBar field set, the host's progress indicator is shown instead;
		// hideBottomBar mirrors this.
		if(bottomBar != null)
		{
			bottomBar.setVisibility(View.VISIBLE);
			requestRelayout();
		}
		else
		{
			app.toViewGroup(hostView).showProgress();
		}
	}
	
	public void hideBottomBar()
	{
		if(bottomBar != null)
		{
			bottomBar.setVisibility(View.GONE);
			requestRelayout();
		}
		else
			app.toViewGroup(hostView).hideProgress();
	}
	
	public void onPageSelected(int tabIndex)
	{
		
	}
	
	public void onTabChanged(int index)
	{
		
	}
	
	public void schedulePolling(ContentPage target, int intervalSeconds)
	{
		// Any earlier task is cancelled first, so at most one task from this page is on the timer.
		if(refreshTimer != null)
			cancelPolling();
		app.toViewGroup(hostView).timer.purge();
		// target is the page the task refreshes, and it may differ from this page.
		refreshTimer = new com.calbeza.android.simple.app.RefreshTask(target, 0, 0);
		long millisecond = intervalSeconds * 1000;
		// the first run is shifted randomly by up to four seconds either way
		int offset = new Random().nextInt(8000) - 4000;
		// Example: 10 seconds gives a period of 10000 ms and a first delay from 6000 to 13999 ms.
		// With 2 seconds the delay can go negative, and it is clamped to 0.
		app.toViewGroup(hostView).timer.schedule(refreshTimer, Math.max(0L, millisecond + offset), millisecond);
	}
	
	@Override
	public void doWork()
	{
		// The base work only clears the loading flag; retryLoad relies on subclasses to override
		// it.
		loading = false;
	}
	
	public void requestReload()
	{
		// The handler answers MSG_RELOAD by calling onPaused.
		handler.sendMessage(Message.obtain(handler, MessageHandler.MSG_RELOAD));
	}
	
	public void requestDismiss()
	{
		try
		{
			// Any exception while posting is ignored, so the caller never sees a failure.
			handler.sendMessage(Message.obtain(handler, MessageHandler.MSG_DISMISSED));
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void showNotice(String content, String strValue, String strValue1)
	{
		// Shown only with a host view and when app.canSend allows the page's colorIndex.
		if (hostView!= null && app.canSend(state.colorIndex, (ResponsePacket) null)) 
		{
			// The notice is passed to app.setTitle, with this page as the owner.
			app.setTitle(hostView, content, strValue, strValue1, this);
		}
	}
}
