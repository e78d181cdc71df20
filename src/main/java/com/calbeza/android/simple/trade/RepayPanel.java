/*
 * Builds a cash-repayment form for page id 4024 and sends its two requests through `LinkManager`.
 * A 406 query returns a table that fills the available and due amounts and the currency list. A
 * 421 submit carries the entered amount. `onVisible` picks which request to queue from `firstLoad`
 * and `submitPending`, `encode` writes the request body, and `onDataLoaded` handles the reply
 * before running `setItem`, `doWork` and `refreshView`. `confirmRepay` only arms `submitPending`
 * and shows a dialog; the submit is queued by a later `onVisible` call, such as the one in
 * `onPageSizeChanged`.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.util.ArrayList;

public class RepayPanel extends ContentLayout
{
	private TextView  titleView12; 
	private LinearLayout headerRow;
	private TextView currencyLabel;
	private Spinner currencySpinner;
	private LinearLayout availableRow;
	private TextView availableLabel;
	private TextView availableValue;
	private LinearLayout repayRow;
	private TextView repayLabel;
	private TextView repayValue;
	private TextView repayUnitLabel;	
	private LinearLayout amountRow;
	private TextView amountLabel;
	private EditText amountInput;
	private TextView amountUnitLabel;
	/**
	 * Header line kept from the first parsed 406 reply; later replies are parsed as `queryKey`
	 * followed by their own key text.
	 */
	public String queryKey = "";
	/**
	 * Column indexes into `state.cellValues`, each -1 until `readColumnIndexes` finds a configured
	 * value. Readers in this class test for a negative index before using a column, or for 0 or
	 * less in the case of the currency name.
	 */
	int dbblColumn = -1;
	int fzzjeColumn = -1;
	int fzjeColumn = -1;
	int fzlxColumn = -1;
	int rzjhkColumn = -1;
	int rzrqColumn = -1;
	int moneyTypeColumn = -1;
	int moneyNameColumn = -1;
	/**
	 * Set by `confirmRepay` when its dialog is shown. While it is set and the first load is done,
	 * `onVisible` queues the 421 submit. `onPageSizeChanged` clears it.
	 */
	public boolean submitPending = false;
	/**
	 * When true, the next `onVisible` sends the 406 query. It is set back to true after a 421
	 * result event so the amounts are queried again.
	 */
	private boolean firstLoad = true;
	public RepayPanel(Activity activity, View view, int id, Bounds dim)
	{
		super(activity, view, dim, id, true);
		setGravity(Gravity.LEFT);
		// The page id doubles as `state.colorIndex`, and every check of it in this class compares
		// it with 4024.
		state.colorIndex = id;
		onFinish();
	}  
	
	/**
	 * Adds one spinner entry per table row from row 1 onward, read at `moneyNameColumn`. A column
	 * index of 0 or -1 gives the single entry 人民币 instead. With fewer than two rows the adapter is
	 * left alone, but `widthHint` has already been reset to 0.
	 */
	private void populateCurrencySpinner() 
	{
		 widthHint = 0;  		 
		 if (state.cellValues == null || state.cellValues.length < 2) return;
		 ArrayList<String> list = new ArrayList<String>();
		 if (moneyNameColumn > 0) 
		 {
		 	 for (int i=1; i<state.cellValues.length; i++)
		 	 {
		 		 list.add(state.cellValues[i][moneyNameColumn]);
		 	 }
		 }
		 else 
		 {
			 list.add("人民币");
		 }
		 
		 ArrayAdapter<String> spinnerArrayAdapter = new 
				 			ArrayAdapter<String>(MainConfig.activity, android.R.layout.simple_spinner_item, list);
		 
		 spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 currencySpinner.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Body of the 421 submit: the packet fields, the trade account code, the amount exactly as
	 * typed, then a CRLF-framed MONEYTYPE line. Any exception is logged and yields null rather
	 * than a partial body.
	 */
	private byte[] buildPayBody(ResponsePacket packet) 
	{
		ByteWriter dw = ByteWriter.createBuffer(); 
		try
		{
			packet.writeFields(dw);
			String str;
			// MONEYTYPE is 0 when no column is configured; otherwise it is taken from the first
			// data row. For example, a cell holding 1 gives MONEYTYPE=1 between CRLF pairs.
			if (moneyTypeColumn == -1) str = "\r\nMONEYTYPE=" + 0 + "\r\n";
			else str = "\r\nMONEYTYPE=" + state.cellValues[1][moneyTypeColumn] + "\r\n";			
			ByteWriter.writeString(dw, MainConfig.tradeAccountB.accountCode);
			ByteWriter.writeString(dw, amountInput.getText().toString()); 										
			ByteWriter.writeString(dw, str); 
		}
		catch (Exception e)
		{
   		 LogUtil.logError("error", LogUtil.stackTraceToString(e));
   		 return null;
		}
		return dw.toByteArray();	
	}

	/**
	 * Shows the 421 reply body under its command number in mode 1. It always returns true, and its
	 * caller ignores the result.
	 */
	private boolean showPacketMessage(ResponsePacket packet) 
	{		 
		showMessage(packet.command, "", packet.body, 1);
		return true;
	}

	/**
	 * Body of the 406 query: the packet fields, the trade account code, then the fixed strings "0"
	 * and "1". On an exception the error is logged and the bytes written so far are still
	 * returned.
	 */
	private byte[] buildQueryBody(ResponsePacket packet) 
	{
		ByteWriter dw = ByteWriter.createBuffer(); 
		try
		{
			packet.writeFields(dw); 
			ByteWriter.writeString(dw, MainConfig.tradeAccountB.accountCode);  								
			ByteWriter.writeString(dw, "0");
			ByteWriter.writeString(dw, "1");
		}
		catch (Exception e)
		{
   		 	LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return dw.toByteArray();	
	}

	/**
	 * Each index is looked up in the configuration under `packet.tag` only while it is still -1. A
	 * found index is therefore cached for later replies, and a missing one is looked up again on
	 * every reply. A false result from `parseResponse` makes `onDataLoaded` stop before `setItem`.
	 */
	private boolean readColumnIndexes(ResponsePacket packet) 
	{		
	  if (dbblColumn == -1) dbblColumn = app.getConfigInt(packet.tag, "dbblindex", -1);
	  if (fzzjeColumn == -1)	fzzjeColumn = app.getConfigInt(packet.tag, "fzzjeindex", -1);
	  if (fzjeColumn == -1)	fzjeColumn = app.getConfigInt(packet.tag, "fzjeindex", -1);
	  if (fzlxColumn == -1)	fzlxColumn = app.getConfigInt(packet.tag, "fzlxindex", -1);
   	  if (rzjhkColumn == -1) 	rzjhkColumn =  app.getConfigInt(packet.tag, "zjhkindex", -1);
   	  if (rzrqColumn == -1) 	rzrqColumn =  app.getConfigInt(packet.tag, "rzrqindex", -1);
	  if (moneyTypeColumn == -1) moneyTypeColumn = app.getConfigInt(packet.tag, "moneytypeindex", -1);
	  if (moneyNameColumn == -1) moneyNameColumn = app.getConfigInt(packet.tag, "moneynameindex", -1);
	  return parseResponse(packet);
	}

	public void showTitleDialog()
	{
		showNotice(state.title, "", "");
	}

	public void confirmRepay()
	{
		String amount=amountInput.getText().toString();
		// An empty amount only raises a toast; no dialog appears and `submitPending` keeps its
		// value.
		if (amount.equals(""))
		{
			app.showToast("请输入还款金额");				
		}
		else
		{
			app.hideSoftInputs();	
			String s = "操作类型:  现金还款\r\n还款金额:  "  +  amount  + " 元\r\n是否同意发出该笔委托?";							
			// Only page 4024 sets `submitPending` and shows the confirmation dialog under code
			// 4024.
			if (state.colorIndex == 4024)
			{
				submitPending = true;
				showMessage(4024, "", s, 0);
			}
		}	
	}  
	public void onPageSizeChanged(int pageSize, int flag)
	{
		// With flag 23, `onVisible` runs before `submitPending` is cleared. So when a submit is
		// armed and `firstLoad` is false, the 421 request is queued first and then disarmed;
		// reversing the two steps would drop the submit. For pageSize 421, `firstLoad` is set
		// first, so the call queues a fresh 406 query instead. Flag 4 only disarms the submit.
		switch (flag)
		{
			case 23:
				switch (pageSize)
				{
					case 421:
						firstLoad = true;
						onVisible(false);
						break;
					default:						
						onVisible(false);
						submitPending = false;
							break;
				}				
				break;
			case 4:
				submitPending = false;	
				break;				
		}		
	}

	public void handleAction(FormItem item)
	{
		// Code 1104 opens the confirmation. Code 1108 calls `onVisible(true)`, which queues a 406
		// on first load, a 421 if a submit is armed, and otherwise nothing. Other codes go to the
		// base class.
		switch (item.code)
		{
			case 1104:
				confirmRepay();
				break;
			case 1108:
				onVisible(true);
				break;
			default:				
				super.handleAction(item);
				break;
		}
	}
	
	public byte[] encode(final ResponsePacket packet)
	{
		byte[] buf=null;
		// Any command other than 406 and 421 leaves `buf` null.
		switch (packet.command)
		{
				case 406:
					buf = buildQueryBody(packet);
					break;
				case 421:
					buf = buildPayBody(packet); 					
					break;  
		}
		return buf;
	}
    
	public synchronized void onDataLoaded(final ResponsePacket packet)
   {	
        switch (packet.command)
        {
				case 406:
					// A failed 406 parse, meaning no rows or an error reply, returns before
					// `setItem`, so the view is not refreshed.
					if (!readColumnIndexes(packet)) return;
					break;
				case 421:
					showPacketMessage(packet);
					break;				
				// Replies to other commands are dropped without a refresh.
				default:
					return;
        }
       setItem(packet);
		// An exception from `doWork` is logged, and `refreshView` still runs.
		try 
		{							
			doWork();
		} 
		catch (Exception e) 
		{
			Log.e("error", Log.getStackTraceString(e));
		}         		
       refreshView();
   }
	
	public void onFinish()
	{
		switch (state.colorIndex)
		{
			case 4024:
				state.title = "直接还款"; 
				break;				
			default:				
				break;
		}
		showTitleDialog();
	}
 
	public void onPageSelected(int position)
	{
		// For position 406, the two amount views take row 1 at the rzjhk and fzje columns, and
		// each is left as it is when its column is -1. Row 1 is read directly, so the table must
		// hold a data row.
		switch (position)
		{
			case 406: 
				if (rzjhkColumn >= 0) availableValue.setText(state.cellValues[1][rzjhkColumn]); 
				if (fzjeColumn >= 0) repayValue.setText(state.cellValues[1][fzjeColumn]);
				populateCurrencySpinner();
				break; 
			default:
				break;					
		}
		requestRelayout(); 
	}
	
	public void onVisible(boolean visible)
	{
  	 // `loading` is set on every call, even when no packet is queued. `onHide` builds the form on
  	 // the first call so later code can use its views.
  	 loading = true;
  	 ResponsePacket packet = null;
		switch (state.colorIndex)
		{			 
			case 4024:
				if (headerRow == null) onHide();
				// The first call always queries; after that only an armed submit sends anything.
				if (firstLoad) 
				{
					firstLoad = false;					 
					packet = new ResponsePacket(406, 1, this, 1);
				}
				else if (submitPending) packet = new ResponsePacket(421, 1, this, 1);	
				break;
		}
		if (packet!=null) 
		{
   		// `visible` becomes `packet.ready`, which also chooses the `LinkManager` instance.
   		packet.ready = visible;
   		LinkManager.getInstance(packet.ready).addAction(packet);
		}
	}
	
	public boolean parseResponse(ResponsePacket packet) 
	 {
		 // A result count of 0 or less reports the reply body, or a fixed no-records message when
		 // the body is empty, and returns false.
		 int count = packet.parseResultCode();
		 if (count <= 0) 
		 {
			 if (packet.body != null && !packet.body.equals("")) 
			 {
				 onError(packet.body, 3, packet);
		   }
			 else 
			 {
		    	onError("处理成功，查无记录!", 3, packet);
			 }
		 	 return false;
		 }
		 else 
		 {
			state.totalCount = count; 
			// On the first reply `pageStep` is 0, so step is 1 and `rowIndex` is 1 for any count
			// of 1 or more (count 1 gives 1 - 1 + 1); offset is then 1 + 1 = 2. Later replies have
			// `pageStep` 1 and offset 1, and they pass offset + 1 = 2, so both paths parse from
			// the same row.
			int step = (state.pageStep == 0) ? state.pageStep+1 : state.pageStep;			
			if (step >= count) state.rowIndex = count - step+1;
			else state.rowIndex =  1;			
			int offset = state.rowIndex + ((state.pageStep == 0) ? 1 : 0);			
			final String key = packet.readString(true);
			// A reply without key text counts as success and keeps the previous table.
			if (key==null) return true;			
			if (state.pageStep > 0) state.cellValues = packet.parseTable(queryKey+key, offset+1);
			else 
			{
				// The first reply stores its first line in `queryKey` and sets `pageStep` to 1,
				// which sends later replies down the other branch.
				queryKey = packet.firstLine(key);
				state.pageStep = 1;
				state.cellValues = packet.parseTable(key, offset); 				
			}
			// A table of exactly two rows with one column is shown as an error, with the header
			// cell and the value joined by a comma, yet the method still returns true. Otherwise
			// `startPos` is capped at the row count minus 2; with 5 rows, a `startPos` above 3
			// becomes 3.
			if (state.cellValues != null && state.cellValues.length == 2 && state.cellValues[0].length == 1) 
			{
				onError(state.cellValues[0][0] + "," + state.cellValues[1][0], 3, packet);
			}
			else if (state.cellValues != null && state.startPos > state.cellValues.length - 2) 
			{
				state.startPos = state.cellValues.length - 2;
			}
			return true;
		 }
	}
	/**
	 * Rebuilds the whole form: an optional title, then the currency, available-balance, amount-due
	 * and amount rows, then the footer. Each view gets its own hash code as its id.
	 * `onPageSelected`, `populateCurrencySpinner` and `confirmRepay` read the views assigned here,
	 * so this must run before them; `onVisible` calls it while `headerRow` is null.
	 */
	public void onHide()
	{
		removeAllViews();
		
		if (!MainConfig.deviceInfo.supportsFeatureA) 
		{
			titleView12 = createTextView(state.title);		
			addView(titleView12); 
		}
		
		/*** 画币种 **/
		headerRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader"), 
				 1);	
		headerRow.setId(headerRow.hashCode());			 
		currencyLabel = createBorderedTextView("币种", Color.WHITE, app.mainFont, app.toPixels(90), LinearLayout.HORIZONTAL);	
		currencyLabel.setId(currencyLabel.hashCode());	
		currencyLabel.setTextColor(0xffffb400);	 
		currencySpinner = createSpinner("选择币种");
		
		// Sets the spinner to the same 170 width used by the value views in the rows below.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)currencySpinner.getLayoutParams();		
		lp.width = app.toPixels(170);
		currencySpinner.setLayoutParams(lp);
		currencySpinner.setId(currencySpinner.hashCode());
		headerRow.addView(currencyLabel);			
		headerRow.addView(currencySpinner);		
		/*** 画可用余额**/
		availableRow = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 
					 LinearLayout.HORIZONTAL);
		availableRow.setId(availableRow.hashCode());	
		availableLabel = createBorderedTextView("可用余额", Color.WHITE, app.mainFont, app.toPixels(90), LinearLayout.HORIZONTAL);	
		availableLabel.setId(availableLabel.hashCode());
		availableLabel.setTextColor(0xffffb400);	
		availableValue = createBorderedTextView("", Color.WHITE, app.mainFont, app.toPixels(170), LinearLayout.HORIZONTAL);
		availableValue.setId(availableValue.hashCode());
		availableRow.addView(availableLabel);			
		availableRow.addView(availableValue);
		
		/** 画需要还款 **/
		repayRow =  createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 
			 LinearLayout.HORIZONTAL);
		repayRow.setId(repayRow.hashCode());			 
		repayLabel = createBorderedTextView("需还款额", Color.WHITE, app.mainFont, app.toPixels(90), LinearLayout.HORIZONTAL);		
		repayLabel.setId(repayLabel.hashCode());
		repayLabel.setTextColor(0xffffb400);	 		 
		repayValue = createBorderedTextView("", Color.WHITE, app.mainFont, app.toPixels(170), LinearLayout.HORIZONTAL);	 
		repayValue.setId(repayValue.hashCode());		
		repayUnitLabel = createBorderedTextView("元", Color.WHITE, app.mainFont, padding*3, LinearLayout.HORIZONTAL);	
		repayUnitLabel.setId(repayUnitLabel.hashCode());
		repayRow.addView(repayLabel);			
		repayRow.addView(repayValue);			
		repayRow.addView(repayUnitLabel);	
		/*** 画还款额 **/
		amountRow = createButtonRow(MainConfig.deviceInfo.supportsFeatureA ? 
				AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter") 
				: AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 
				MainConfig.deviceInfo.supportsFeatureA ? 2 : LinearLayout.HORIZONTAL);	
		amountRow.setId(amountRow.hashCode());			
		amountLabel = createBorderedTextView("还款额", Color.WHITE, app.mainFont, app.toPixels(90), LinearLayout.HORIZONTAL);	
		amountLabel.setId(amountLabel.hashCode());
		amountLabel.setTextColor(0xffffb400); 
		amountInput = createEditText("输入金额",  app.toPixels(170), LinearLayout.LayoutParams.WRAP_CONTENT);
		amountInput.setId(amountInput.hashCode());
		// 0x2002 is the number input class combined with the decimal flag, so the amount field
		// accepts a fractional part.
		amountInput.setInputType(0x2002);
		amountUnitLabel = createBorderedTextView("元", Color.WHITE, app.mainFont, padding*3, LinearLayout.HORIZONTAL);	
		amountUnitLabel.setId(amountUnitLabel.hashCode());
		amountRow.addView(amountLabel);			
		amountRow.addView(amountInput);
		amountRow.addView(amountUnitLabel);
			
		addView(headerRow);
		addView(availableRow);
		addView(repayRow);
		addView(amountRow);
				
		loadFooter();
	}
	
	
	/**
	 * Only page 4024 has a footer key. The setting's value is parsed as a button grid, and that
	 * grid is built into the footer.
	 */
	public void loadFooter()
	{
		String key ="";
		switch (state.colorIndex)
		{			
			case 4024:
				key = "traderzrqzhijietomoneybar";
				break; 
			default:
				break;
		}
		
		footerButtons  = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue(key)); 
		buildFooterButtons(footerButtons);
	}
}
