/*
 * Screen for subscribing to a fund with cash (colorIndex 4252) or with held stock (4253). onHide
 * rebuilds the form from the rows parsed in the constructor and wires the code field and stock
 * picker. onVisible chooses which request to queue, encode serializes its body, and onDataLoaded
 * parses the reply and refreshes. The ready field steers onVisible: while it is true a detail
 * (523) or stock-list (524) query is queued, and while it is false the order itself (521) is
 * queued. Parsed fund details, account rows, the stock table and the row index widthHint, set by
 * selectStock, are shared state read when the order is built.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.io.IOException;
import java.util.LinkedList;

public class FundSubscribeView extends ContentLayout
{
	/**
	 * While true, onVisible queues queries. onPageSizeChanged lowers it only around the call that
	 * queues the order. The constructor sets it only after onFinish has run.
	 */
	private boolean ready = false;	
	/**
	 * Empty means no code is known, and onVisible then calls retryLoad instead of querying.
	 * CodeInputWatcher overwrites it from the typed field, and parseFundInfo overwrites it from
	 * the detail reply.
	 */
	protected String fundCode = "";
	protected String fundName = "";
	protected String price = "";	
	protected String minAmount = "";
	protected String maxAmount = "";
	/**
	 * Filled from the quantity field by submitOrder and written into the order body later, so it
	 * must be set before the order is encoded.
	 */
	protected String quantity = "";	
	/**
	 * Column positions into state.cellValues. parseStockList reads each from config keyed by the
	 * reply tag, defaulting to 0.
	 */
	protected int stockIndex = 0; // 证券代码
	protected int stockNameIndex = 0; // 证券名称
	protected int accountIndex = 0; // 账号
	protected int marketIndex = 0;
	protected int stockNumIndex = 0; // 可认购数量
    /**
     * Each element is an ItemData[] describing one form row, filled by ViewUtil.parseColumns in
     * the constructor. If it stays empty, onHide builds only the title.
     */
    private LinkedList rowGroups;
    private TextView titleView9;
	/**
	 * Account table from the detail reply with its header row removed. In cash mode the order
	 * reads columns 0 and 1 of row widthHint.
	 */
	public String[][] accountRows; // 账号列表
	/**
	 * Null means no stock list is loaded for the current code. CodeInputWatcher resets it to null
	 * whenever the code changes.
	 */
	public String[] stockLabels;	
	/**
	 * Set by StockClickListener when the stock field is tapped with no list loaded. onVisible
	 * consumes it to send the list query once.
	 */
	public boolean fetchPending = false;
	
	/**
	 * 构造函数
	 */
	public FundSubscribeView(Activity activity, View parent, Bounds bounds, int colorIndex)
	{
		super(activity, parent, bounds, colorIndex, false);
		this.rowGroups = new LinkedList();
		this.setGravity(Gravity.LEFT);		
		this.state.colorIndex = colorIndex;	
		// The mode selects which layout definition fills rowGroups. Any other colorIndex leaves it
		// empty.
		if( this.state.colorIndex == 4253 ) {			
			ViewUtil.parseColumns("tzttradeetf_stockrg", rowGroups);
		} else if( this.state.colorIndex == 4252 ) {			
			ViewUtil.parseColumns("tzttradeetf_moneyrg", rowGroups);
		}
		// onFinish runs while ready is still false and sets the title keyword that onHide later
		// uses.
		this.onFinish();	
		this.ready = true; 				
	}

	/**
	 * 设置界面的Text
	 **/
	private void setViewText(String tag, String text)
	{
		View view = findViewWithTag(tag);
		if( view instanceof TextView && view != null ) {
			((TextView) view).setText(text);
		}
	}
	
	/**
	 * 获取界面的Text
	 **/
	private String getViewText(String tag)
	{
		String text = "";
		View view = findViewWithTag(tag);
		if(view != null) {
			text = ((TextView) view).getText().toString();
		}
			
		return text;
	}	
	
	/**
	 * 委托操作
	 **/
	private byte[] buildOrderBody(ResponsePacket req) 
	{
		ByteWriter buffer = ByteWriter.createBuffer();		
		try {
			req.writeFields(buffer);			
			// The write order is the wire layout: common fields, account, a second account/market
			// column, fund code, stock code, then price, quantity and the literal "B". Cash mode
			// takes the first two columns from accountRows and writes an empty stock code. Stock
			// mode takes account, market and stock code from the cellValues row at widthHint.
			switch(this.state.colorIndex)
			{
				case 4252: // 现金
					ByteWriter.writeString(buffer, accountRows[widthHint][0]);
					ByteWriter.writeString(buffer, accountRows[widthHint][1]);
					ByteWriter.writeString(buffer, fundCode); // 基金代码
					ByteWriter.writeString(buffer, "");
					break;	
				case 4253: // 股票
					ByteWriter.writeString(buffer, this.state.cellValues[widthHint][accountIndex]); 
					ByteWriter.writeString(buffer, this.state.cellValues[widthHint][marketIndex]); 				
					ByteWriter.writeString(buffer, fundCode); // 基金代码
					ByteWriter.writeString(buffer, this.state.cellValues[widthHint][stockIndex]); 
					break;
			}	
			ByteWriter.writeString(buffer, price); 
			ByteWriter.writeString(buffer, quantity); 
			ByteWriter.writeString(buffer, "B");    
			
		} catch (Exception e) {
            // A failure is only logged, and whatever was written so far is still returned.
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return buffer.toByteArray();
	}
	
	/**
	 * 基金详情
	 **/
	private byte[] buildQueryBody(ResponsePacket req) 
	{
		ByteWriter buffer = ByteWriter.createBuffer();		
		try {
			req.writeFields(buffer);			
			ByteWriter.writeString(buffer, fundCode); // 基金代码
			// accountRows is only filled from this query's reply, so the account is taken from the
			// global trade account instead.
			ByteWriter.writeString(buffer, MainConfig.tradeAccountA.account); // 账号	
		} catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return buffer.toByteArray();
	}	
	
	/**
	 * 查询股票列表
	 **/
	private byte[] buildCodeBody(ResponsePacket req) 
	{
		ByteWriter buffer = ByteWriter.createBuffer();		
		try {
			req.writeFields(buffer);			
			ByteWriter.writeString(buffer, fundCode); // 基金代码
		} catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return buffer.toByteArray();
	}	
		
	/** 
	 * 清空基金代码
	 **/
	public void clearFundCode() {		
		fundCode = "";
	}
	
	/**
	 * 重置输入字段
	 */
	public void resetInputs()
	{
		this.showNotice(this.state.keyword, "", "");
	}

	/**
	 * 委托操作
	 **/
	public void submitOrder()
	{
		// The quantity is only checked for emptiness here, then a confirmation dialog opens whose
		// mode equals colorIndex. The order request is queued later, when onPageSizeChanged
		// receives that mode back.
		switch(this.state.colorIndex)
		{
			case 4252: // 现金
				quantity = this.getViewText("moneyrg_rgcount");				
				if( AppUtil.isNullOrEmpty(quantity) ) {
					this.app.showToast("请输入认购数量");
					return;
				}
				this.showMessage(4252, "", "帐号:" + accountRows[widthHint][0]
					+ "\r\n基金代码:" + fundCode 
					+ "\r\n基金名称:" + fundName 
					+ "\r\n数量:" + quantity + "\r\n是否同意发出该笔委托?", 0); 
				break;	
			case 4253: // 股票
				quantity = this.getViewText("stockrg_rgcount");				
				if( AppUtil.isNullOrEmpty(quantity) ) {
					this.app.showToast("请输入认购数量");
					return;
				}
				this.showMessage(4253, "", "帐号:" + this.state.cellValues[widthHint][accountIndex]
					+ "\r\n基金代码:" + fundCode 
					+ "\r\n基金名称:" + fundName 
					+ "\r\n数量:" + quantity + "\r\n是否同意发出该笔委托?", 0);
				break;				
		}		
	}
	
	/**
	 * 显示股票列表
	 **/
	public void showStockChooser() {
		// Nothing is shown until parseStockList has built the labels. Tapping an item passes its
		// index to selectStock through stockChoiceListener.
		if (stockLabels != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainConfig.activity);
			builder.setTitle("点击选择证券代码");
			builder.setItems(stockLabels, stockChoiceListener);
			builder.create();
			builder.show();
		}	
	}
	
	/**
	 * 弹窗按钮事件的回调函数
	 */
	@Override
	public void onPageSizeChanged(int parentWidth, int parentHeight) {
		switch (parentHeight) {
		case 23:
			// parentWidth is the dialog's mode: only the 4252/4253 confirmation sends the order, not
			// the 1941 result.
			switch (parentWidth) {
			case 4252: // 现金
			case 4253: // 股票				
				// ready is lowered just for this call so that onVisible queues the order (521)
				// with the saved quantity, then it is raised again so later loads query once more.
				this.ready = false;
				this.onVisible(false);
				this.ready = true;
				break;
			// Other modes, such as the 1941 result dialog, re-enable queries and also clear the
			// code when the mode is positive, so the form restarts empty.
			default:
				this.ready = true;
				if (parentWidth > 0) {
					this.clearFundCode();
				}				
				break;
			}
			break;
		// In either subscribe mode only the code is cleared. Other colorIndex values also turn
		// queries off.
		case 4:
			switch (this.state.colorIndex) {
			case 4252: // 现金
			case 4253: // 股票					
				this.clearFundCode();
				break;
			default:
				this.ready = false;
				if (parentWidth > 0) {
					this.clearFundCode();
				}
				break;
			}
			break;						
		}
	}
	
	/**
	 * 监听代码变化
	 **/
	public void watchCodeInput(EditText codeEdit)
	{
		if (codeEdit != null)
			codeEdit.addTextChangedListener(new CodeInputWatcher(this, codeEdit));
	}
	
	/**
	 * 处理表单事件
	 */
	@Override
	public void handleAction(FormItem item)
	{
		switch (item.code)
		{
		case 1104:
			this.submitOrder();
			break;
		case 1105:
			this.goBack();
			break;
		default:
			super.handleAction(item);
		}
	}

	/**
	 * 构建请求数据
	 */
	@Override
	public byte[] encode(ResponsePacket req) throws IOException
	{
		byte[] body = null;
		// The command numbers match those queued by onVisible: 521 is the order, 523 the fund
		// detail and 524 the stock list. Anything else is encoded by the base class.
		switch (req.command)
		{
		case 521: // 委托处理
			body = buildOrderBody(req);
			break;	
			
		case 523: // 详情
			body = buildQueryBody(req);
			break;			
			
		case 524: // 证券代码查询	
			body = buildCodeBody(req);
			break;		
			
		default:
			body = super.encode(req);
		}

		return body;
	}
	
	/**
	 * 数据加载完毕后的回调函数
	 */
	@Override
	public synchronized void onDataLoaded(ResponsePacket resp)
	{
		// Parsing happens first so that setItem, doWork and refreshView see the new fields. A 521
		// reply only shows its result message.
		switch (resp.command)
		{
		case 521: // 委托处理
			this.showMessage(resp);
			break;	
			
		case 523: // 详情
			this.parseFundInfo(resp);
			break;
			
		case 524: // 证券代码查询					
			this.parseStockList(resp);
			break;
		}
		
		this.setItem(resp);
		// A doWork failure is logged and the view is still refreshed.
		try {
			doWork();
		} catch (Exception e) {
			LogUtil.logInfo("", "initData Error");
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}	
		this.refreshView(); // 刷新整个界面的视图
	}

	/**
	 * 初始化后的回调函数
	 */
	@Override
	public void onFinish()
	{
		// The keyword becomes the title text that onHide creates.
		if( this.state.colorIndex == 4253 ) {			
			this.state.keyword = "股票认购";
		} else if( this.state.colorIndex == 4252 ) { 			
			this.state.keyword = "现金认购";
		}		
		this.resetInputs();
	}

	/**
	 * 刷新界面显示的基金信息
	 */
	@Override
	public void onPageSelected(int page)
	{
		// Copies the fields filled by parseFundInfo into the form. In stock mode it also opens the
		// picker, which does nothing until stockLabels exists.
		switch (this.state.colorIndex)
		{
		case 4252: // 现金
			this.setViewText("moneyrg_jjname", this.fundName); // 基金名称
			this.setViewText("moneyrg_rgprice", this.price); // 认购价格
			this.setViewText("moneyrg_rgmin", this.minAmount); // 单个基金认申购最低份额
			this.setViewText("moneyrg_rgmax", this.maxAmount); // 单个基金认申购最高份额
			this.setViewText("moneyrg_rgdecimal", "股");
			break;
		case 4253: // 股票
			this.setViewText("stockrg_jjname", this.fundName); // 基金名称
			this.setViewText("stockrg_rgprice", this.price); // 认购价格	
			this.setViewText("stockrg_rgmin", this.minAmount); // 单个基金认申购最低份额
			this.setViewText("stockrg_rgmax", this.maxAmount); // 单个基金认申购最高份额
			this.setViewText("stockrg_rgdecimal", "股");			
			this.showStockChooser(); // 显示证券代码
			break;		
		}	
		this.requestRelayout();
	}
	
	/**
	 * 显示弹出窗口
	 */
	public void showMessage(ResponsePacket resp) // 委托提示信息
	{
		// A negative sequenceId suppresses the result dialog. Otherwise the reply body is shown
		// under mode 1941, which the default branch of onPageSizeChanged handles.
		if (resp.sequenceId >= 0) {
			this.showMessage(1941, "提示信息", resp.body, 1);
		}
	}
	

	/**
	 * 发送请求
	 */
	@Override
	public void onVisible(boolean ready)
	{
		// StockClickListener ignores taps while this flag is set.
		this.loading = true;
		ResponsePacket resp = null;
		app.hideSoftInputs();
		switch (this.state.colorIndex)
		{
		case 4252: // 现金
			// On the query path, onHide rebuilds the form before the request is chosen.
			if( this.ready ) {
				this.onHide();
				if( !AppUtil.isNullOrEmpty(fundCode) ) {
					resp = new ResponsePacket(523, 1, this); // 详情
				} else {
					// With no code there is nothing to query, so retryLoad is called and no
					// request is queued.
					this.retryLoad();
					return;
				}
			} else {
				resp = new ResponsePacket(521, 1, this); // 委托处理
			}	
			break;
		case 4253: // 股票
			if( this.ready ) {
				this.onHide();		
				// 524 is sent only after a tap on the stock field found no list; clearing
				// fetchPending makes the next load fall back to 523. For example, a new code typed
				// without a tap gives fetchPending false, so the detail query 523 is sent.
				if( stockLabels == null && !AppUtil.isNullOrEmpty(fundCode) && this.fetchPending == true ) {
					resp = new ResponsePacket(524, 1, this); // 证券代码查询
					this.fetchPending = false;
				} else if( !AppUtil.isNullOrEmpty(fundCode) ) {
					resp = new ResponsePacket(523, 1, this); // 详情
				} else {
					this.retryLoad();
					return;
				}
				
			} else {
				resp = new ResponsePacket(521, 1, this); // 委托处理
			}	
			break;
		}	
		
		if (resp != null) {
			// Here ready is the parameter, not the field. It is stored on the request and selects
			// the LinkManager instance.
			resp.ready = ready;
			LinkManager.getInstance(resp.ready).addAction(resp);
		}		
	}	
	
	/**
	 * 解析股票列表
	 */
	public boolean parseStockList(ResponsePacket resp)
	{	        
        // The result code precedes the table in the reply, so it is read first.
        resp.parseResultCode();
        
        String strTemp = resp.readString(true);
        if (strTemp != null)
        {	            
            // Rows are delimited by character 13, and that count sizes the table.
            int  rowCount = ResponsePacket.countChar(strTemp, 13);
            this.state.cellValues = resp.parseTable(strTemp, rowCount);
            // With two or more rows the first is dropped as a header, so 4 rows give a 3-row
            // table. A single row is kept as data.
            if(this.state.cellValues.length >= 2) {
            	String[][] v = this.state.cellValues;
            	this.state.cellValues = new String[rowCount - 1][this.state.cellValues[0].length];
            	System.arraycopy(v, 1, this.state.cellValues, 0, rowCount - 1); 
            }    
            stockLabels = new String[this.state.cellValues.length];
            this.state.value = resp.tag;            
	        
	    	// Column positions come from config for the reply tag and default to 0, so a missing
	    	// setting points every field at column 0.
	    	stockIndex = app.getConfigInt(resp.tag, "stockindex", 0); // 证券代码
	    	stockNameIndex = app.getConfigInt(resp.tag, "stocknameindex", 0); // 证券名称
			accountIndex = app.getConfigInt(resp.tag, "accountindex", 0); // 账号
			marketIndex = app.getConfigInt(resp.tag, "marketindex", 0); // 市场
			stockNumIndex = app.getConfigInt(resp.tag, "stocknumindex", 0); // 可认购数量
	    	for (int i = 0; i < this.state.cellValues.length; i++) {
	    		// Each label is "code name market" taken from the configured columns of the row at
	    		// the same index, so a picker index maps directly to a cellValues row.
	    		stockLabels[i] = (new StringBuilder())
	    				.append(this.state.cellValues[i][stockIndex])
	    				.append(" ")
	    				.append(this.state.cellValues[i][stockNameIndex])
	    				.append(" ")
	    				.append(this.state.cellValues[i][marketIndex])
	    				.toString();
			}
        }    
		return true;
	}
	
	/**
	 * 获取界面元素
	 **/
	public View findView(String tag) {		
		return findViewWithTag(tag);
	}
	
	/**
	 * 选择股票代码调用的回调函数
	 */
	DialogInterface.OnClickListener stockChoiceListener = new StockChoiceListener(this);
	
	/**
	 * 选择股票代码
	 */
	void selectStock(int position) {
		// An empty list or an out-of-range position is ignored.
		if (stockLabels == null || stockLabels.length <= 0) {
			return;
		}
		if (position < 0 || position >= stockLabels.length) {
			return;
		}
		
		// widthHint is stored before the cellValues check, so it keeps the tapped index even when
		// the table is shorter than the labels.
		widthHint = position; // 记录选中的位置
		if( state.cellValues == null || widthHint >= state.cellValues.length ) {
			return;
		}
		
		// The chosen row's code, name and available quantity are shown, and buildOrderBody later
		// reads the same row.
		this.setViewText("stockrg_stockcode", this.state.cellValues[widthHint][stockIndex]); // 证券代码
		this.setViewText("stockrg_stockname", this.state.cellValues[widthHint][stockNameIndex]); // 证券名称
		this.setViewText("stockrg_cancount", this.state.cellValues[widthHint][stockNumIndex]); // 可认购数量
	}
	
	/**
	 * 解析基金信息
	 */
	public boolean parseFundInfo(ResponsePacket resp)
	{	
		// The reply carries five leading strings (code, name, price, minimum, maximum) before the
		// result code and the account table, so the reads must stay in this order.
		fundCode = resp.readString(false);
		fundName = resp.readString(false);
		price = resp.readString(false);	
		minAmount = resp.readString(false);
		maxAmount = resp.readString(false);
		resp.parseResultCode();        
		String strTemp = resp.readString(true); //账户信息
		if (strTemp != null) {
			int rowCount = ResponsePacket.countChar(strTemp, 13);
			accountRows = resp.parseTable(strTemp, rowCount);
			// As in parseStockList, the first row is dropped as a header when at least two rows
			// arrive.
			if(accountRows.length >= 2) {
            	String[][] v = accountRows;
            	accountRows = new String[rowCount - 1][accountRows[0].length];
            	System.arraycopy(v, 1, accountRows, 0, rowCount - 1); 
            }  			
			state.value = resp.tag; 			
		}		
		return true;
	}
	
	/**
	 * 创建界面
	 */
	@Override
	public void onHide()
	{
		// The whole form is rebuilt on every call; onVisible calls this before each query.
		this.removeAllViews();
    	titleView9 = this.createTextView(this.state.keyword);
        this.addView(titleView9);
        if (rowGroups != null && rowGroups.size() > 0) {
        	int buttonId;
        	int groupPosition;
            for (int i = 0; i < rowGroups.size(); i++) {
                ItemData[] rowCell = (ItemData[]) rowGroups.get(i);
                if (rowCell == null) {
                    continue;
                }
                // The first row gets the header drawable with position 1, the last row the center
                // drawable with position 2, and middle rows position 0. With a single row, only
                // the header branch runs.
                if (i == 0) {
                	buttonId = AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader");
                	groupPosition = 1;
                } else if (i == rowGroups.size() - 1) {
                	buttonId = AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter");
                	groupPosition = 2;
                } else {
                	buttonId = AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter");
                	groupPosition = 0;
                }
                LinearLayout tableRow = createButtonRow(buttonId, groupPosition);
                tableRow.setOrientation(LinearLayout.HORIZONTAL);   
                // Row ids step by 1000, so row 2 gets id 2000.
                tableRow.setId(i * 1000);
                for (int j = 0; j < rowCell.length; j++) {
                    if (rowCell[j] == null) continue;    
                    ViewUtil.addFormItem(tableRow, 
                    		rowCell[j].url, 
                    		rowCell[j].name, 
                    		rowCell[j].text, 
                    		rowCell[j].start, 
                    		rowCell[j].end); 
                }
                this.addView(tableRow);
            }
            
 			// 添加确认等公共按钮
 			this.loadFooter();	 
 			
			switch (this.state.colorIndex)
			{	
			case 4252: // 现金			
				View view = findViewWithTag("moneryrg_jjcode"); // 基金代码
				// A new watcher is attached on each rebuild to whatever view carries this tag.
				if(view instanceof EditText) {					
					((EditText) view).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);					
					watchCodeInput((EditText) view);	
				}
				// The text is set after the watcher is attached; because it equals fundCode, the
				// watcher only requests a relayout.
				this.setViewText("moneryrg_jjcode", this.fundCode); // 基金代码				
				break;
				
			case 4253: // 股票			
				view = findViewWithTag("stockrg_jjcode"); // 基金代码
				if( view instanceof EditText ) {					
					((EditText) view).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);					
					watchCodeInput((EditText) view);
				}
				this.setViewText("stockrg_jjcode", this.fundCode); // 基金代码
				
				// The stock code field becomes a tap target that either loads or shows the stock
				// list.
				TextView label = (TextView) findView("stockrg_stockcode");
				int backId = AppUtil.getDrawableId(getContext(), "tzt_querystock_srk");
				label.setBackgroundResource(backId);
				label.setOnClickListener(stockClickListener);
				break;
			} 
        }	
	}
	
	/**
	 * 绑定底部按钮
	 */
	@Override
	public void loadFooter()
	{
		// The footer buttons are parsed from the "commonyes" system setting.
		this.footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue("commonyes"));
		this.buildFooterButtons(this.footerButtons); // 添加公共按钮
	}
	
	/**
	 * 绑定选择股票代码事件
	 */
	View.OnClickListener stockClickListener = new StockClickListener(this);	
}
