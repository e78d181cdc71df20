/*
 * Builds and drives a stock order-entry screen for buying or selling. It lays out code, account,
 * price and quantity inputs above a quote panel with latest, change, limit and five bid/ask
 * levels, asks the server for quote data on the entered code, and submits the order after
 * validation and a confirmation. The page code given to the constructor sets the side and the
 * title. onVisible picks a quote query (command 150 or 151) or an order send (command 110)
 * according to reloadFlag; encode serialises the request; onDataLoaded parses the reply into
 * string fields and the tableTexts/tableColors grids, which onPageSelected then copies into the
 * views. The view tree is built by onHide on the first onVisible call, and the chosen account row
 * index is kept in the inherited widthHint field.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Holds the view references, the cached quote and account strings, and the order state that the
 * query, submit and display methods share. Subclasses can add rows through buildExtraViews.
 */
public class EntrustOrderView extends ContentLayout{
	
	// 行布局
	protected LinearLayout queryRow;         // 帐号布局
	protected LinearLayout headerRow;        // 股票代码布局
	protected LinearLayout priceRow;         // 价格布局
	protected LinearLayout volumeRow;        // 数量布局
	protected LinearLayout latestRow;        // 最新、总量布局
	protected LinearLayout riseRow;          // 涨幅、现量布局
	protected LinearLayout limitRow;         // 涨跌停布局
	protected LinearLayout sellOneRow;       // 卖一、买一布局
	protected LinearLayout sellTwoRow;       // 卖二、买二布局
	protected LinearLayout sellThreeRow;     // 卖三、买三布局
	protected LinearLayout sellFourRow;      // 卖四、买四布局
	protected LinearLayout sellFiveRow;      // 卖五、买五布局
	
	// 标题
	protected TextView titleView2;
	
	// 文本框
	protected TextView accountView;     // 帐号
	protected TextView priceLabel;      // 价格标签
	protected TextView quantityLabel;   // 数量标签
	protected TextView codeNameView;    // 股票名称
	protected TextView availableView;   // 可买、可卖文字
	
	protected TextView latestLabel;     // 最新
	protected TextView latestValue;     // 最新
	protected TextView totalLabel;      // 总量
	protected TextView totalValue;      // 总量
	
	protected TextView volumeLabel;     // 现量
	protected TextView volumeValue;     // 现量
	protected TextView riseLabel;       // 涨幅
	protected TextView riseValue;       // 涨幅
	
	protected TextView limitUpLabel;    // 涨停
	protected TextView limitUpValue;    // 涨停
	protected TextView limitDownLabel;  // 跌停
	protected TextView limitDownValue;  // 跌停
	
	protected TextView buy1Label;       // 买一
	protected TextView buy1Price;       // 买一
	protected TextView buy1Volume;      // 买一
	protected TextView sell1Label;      // 卖一
	protected TextView sell1Price;      // 卖一
	protected TextView sell1Volume;     // 卖一
	
	protected TextView buy2Label;       // 买二
	protected TextView buy2Price;       // 买二
	protected TextView buy2Volume;      // 买二
	protected TextView sell2Label;      // 卖二
	protected TextView sell2Price;      // 卖二
	protected TextView sell2Volume;     // 卖二
	
	protected TextView buy3Label;       // 买三
	protected TextView buy3Price;       // 买三
	protected TextView buy3Volume;      // 买三
	protected TextView sell3Label;      // 卖三
	protected TextView sell3Price;      // 卖三
	protected TextView sell3Volume;     // 卖三
	
	protected TextView buy4Label;       // 买四
	protected TextView buy4Price;       // 买四
	protected TextView buy4Volume;      // 买四
	protected TextView sell4Label;      // 卖四
	protected TextView sell4Price;      // 卖四
	protected TextView sell4Volume;     // 卖四
	
	protected TextView buy5Label;       // 买五
	protected TextView buy5Price;       // 买五
	protected TextView buy5Volume;      // 买五
	protected TextView sell5Label;      // 卖五
	protected TextView sell5Price;      // 卖五
	protected TextView sell5Volume;     // 卖五
	
	protected TextView stockNameView;
	
	// 输入框
	protected tztEditText codeInput;     // 代码输入
	protected tztEditText priceInput;    // 价格输入
	protected tztEditText quantityInput; // 数量输入
	
	// 按钮
	protected ImageView accountSpinUp;    // 向上
	protected ImageView priceSpinUp;       // 向上
	protected ImageView priceSpinDown;     // 往下
	protected ImageView quantitySpinUp;    // 向上
	protected ImageView quantitySpinDown;  // 往下

	/**
	 * These public strings cache the last parsed response; onPageSelected reads them to refill the
	 * views after a page switch.
	 */
	public String lastStockCode;
	public String stockCodeDisplay;
	public String stockName;
	public String prevClose;
	public String highLimit;
	public String lowLimit;
	public String basePrice;
	public String availableText;
	public String rawData;
	/**
	 * One row per account. Column 0 is shown and sent second in an order, column 1 is sent first,
	 * and column 2 is the text shown as the available amount.
	 */
	public String[][] accountList;
	
	/**
	 * Filled from the inputs at submit time and also overwritten by parseResponse, so they hold
	 * whichever of the two happened last.
	 */
	protected String stockCode;        // 股票代码
	protected String priceText;        // 价格
	protected String quantityText;     // 数量

	ArrayList cellList = new ArrayList();
	
	/**
	 * A 7x6 grid whose rows match the quote rows shown by onPageSelected; tableColors has the same
	 * shape and holds one colour per cell.
	 */
	private String[][] tableTexts;        // 模板
	private int[][] tableColors;    // 颜色
	
	/**
	 * Written as the fourth string of every quote query in buildQueryBytes.
	 */
	private String sessionType = "1";
	
	/**
	 * Set only by the constructor; buildOrderBytes sends "B" for 0 and anything else as "S".
	 */
	protected int tradeSide = 0; // 0 买入, 1 卖出
	/**
	 * When true, the next onVisible sends command 110 instead of a quote query; buildOrderBytes
	 * clears it so the following load queries again.
	 */
	protected boolean reloadFlag = false;
	/**
	 * Set to "1" just before it is appended to a query (command 150) or to an order that has a
	 * status.
	 */
	private String sendFlag = "0";
	/**
	 * -2 means no status has been received; parseResponse stores the status read from a command
	 * 150 reply, and submitOrder branches on -1, 0, 1 and -2.
	 */
	private int entrustStatus = -2;
	private String entrustMessage = "";
	/**
	 * Becomes true only after a command 150 reply has been parsed; until then submitOrder does
	 * nothing on the buy page.
	 */
	private boolean hasStatus = false;
	
	// 价格步长与小数位数
	float priceStep = 100.0F;
	/**
	 * Must agree with priceStep: a step of 1/100 prints with two decimals, so changing priceStep
	 * to 1000 would also need 3 here for the spinners to show the new digit.
	 */
	int decimalDigits = 2;
	
	/**
	 * Created once and reused by every accountView that buildViews creates, since buildViews can
	 * run again.
	 */
	View.OnClickListener accountClickListener = new AccountPickListener(this);

	/**
	 * The page code is stored in state.colorIndex, which later methods use both for the side (2103
	 * buy, 2104 sell) and to decide whether to load at all. Only 2103 and 2104 get a title, footer
	 * and data load; the 300x codes only set tradeSide.
	 */
	public EntrustOrderView(Activity activity, View mainForm, int pageCode, Bounds contentRect){
		super(activity, mainForm, contentRect, pageCode, true);
		
		// 水平居左
		setGravity(Gravity.LEFT);
		
		// 交易方向
		state.colorIndex = pageCode;
		// Reads the code passed in from another page with the flag true, while reloadStockCode
		// reads it with false.
		stockCode = AppUtil.getParamValue("PARAM_STOCKCODE", true);
		
		switch(state.colorIndex){
		case 2103: // 买入
		case 3005:
		case 3007:
		case 3009:
			tradeSide = 0;
			break;
		case 2104: // 卖出
		case 3006:
		case 3008:
		case 3010:
			tradeSide = 1;
			break;
		default:
			break;
		}
		
		// Sets the title from the page code and shows it, so it must run after state.colorIndex is
		// assigned.
		onFinish();
	}
	
	// 初始化模板
	private void initTableTemplate(){
		// Resets the grid to labels with empty values; it is used after clearFields and when a
		// reply carries no quote string, so onPageSelected always finds a full 7x6 grid.
		tableTexts = new String[][]{
				new String[] { "最新", "", "涨幅", "", "现量", "" },  //0
				new String[] { "涨停", "", "跌停", "", "总量", "" },  //1
				new String[] { "买一", "", "", "卖一", "", "" },      //2
				new String[] { "买二", "", "", "卖二", "", "" },      //3
				new String[] { "买三", "", "", "卖三", "", "" },      //4
				new String[] { "买四", "", "", "卖四", "", "" },      //5
				new String[] { "买五", "", "", "卖五", "", "" },      //6
				
		};
		int[] dimensions = new int[2];

		dimensions[0] = tableTexts.length;
		dimensions[1] = tableTexts[0].length;
		
		// Builds an int[7][6] whose dimensions are taken from the text grid so both stay the same
		// shape.
		tableColors = (int[][]) Array.newInstance(int.class, dimensions);
		
		for(int i=0; i<tableTexts.length; i++){
			for(int j=0; j<tableTexts[i].length; j++){
				// Every cell starts with the same default colour that compareColor returns when no
				// comparison applies.
				tableColors[i][j] = -986896;
			}
		}
		
		// 1600 屏型不显示现量
		if(MainConfig.deviceInfo.maxRows==1600) {
			// On the 1600 device setting the current-volume label and value are blanked.
			tableTexts[0][4] = "";
			tableTexts[0][5] = "";
		}

	}
	
	// 得到单元格文本
	private String cellText(String[] cells, int column){
		// Returns "" for any column past the end, so a short reply such as "1|2" yields "" for
		// column 25 instead of throwing.
		return ((column < cells.length && cells!=null) ? cells[column] : "");
	}
	
	// 当前值与基础值比较
	private int compareColor(String text, int value){
		// Compares two prices as integers after removing the decimal point, so both strings must
		// have the same number of decimals. Example: base "10.00" gives 1000 and text "10.25"
		// gives 1025, so the result is colorUp; "9.98" gives 998 and colorDown; equal values, or a
		// parse failure caught below, keep the default colour.
		int color = -986896;
		int textContent = 0;
		
		try{
			// A text without a '.' gives null here, and what parseIntOr does with that decides the
			// colour.
			textContent = AppUtil.parseIntOr(removeDecimalPoint(text));
		}
		catch(Exception ex){
			return color;
		}
		
		if(textContent > value)
			color = AppUtil.colorUp;
		else if(textContent < value)
			color = AppUtil.colorDown;
		
		return color;
	}
	
	// 去掉小数点，失败时返回 null
	private String removeDecimalPoint(String baseString){
		 String target = null;
		 try {
			 // Joins the parts before and after the first '.', for example "10.25" becomes "1025".
			 // The exception from indexOf returning -1 is swallowed, so a string with no '.' or a
			 // null string returns null.
			 target = new StringBuilder().append(baseString.substring(0, baseString.indexOf('.'))).append(baseString.substring(baseString.indexOf('.')+1)).toString();
		 } catch (Exception e) {
		 }
		return target;
	}
	
	// 解析账户部分
	private boolean parseAccounts(ResponsePacket packet) {
		
		boolean result = true;
		// A result code of zero or less means there are no account rows and clears the available
		// text; otherwise the next string holds the account table with that many rows.
		int rowCount = packet.parseResultCode();
		
		if(rowCount<=0)
			availableText = "";
		else
		{
			String body = packet.readString(true);
			if(body!=null)
			{
				accountList = packet.parseTable(body, rowCount);
				
				// The available amount is taken from the selected row only when the stored index
				// still falls inside the new table.
				if(widthHint<accountList.length)
					availableText = accountList[widthHint][2];
			}
		}
		
		return result;
	}
	
	// 重载股票代码
	public void reloadStockCode() {
		// Re-reads the shared stock code and forces a quote query instead of an order send.
		stockCode = AppUtil.getParamValue("PARAM_STOCKCODE", false);
		reloadFlag = false;
		onVisible(false);
	}
	
	// 供子类加入额外内容
	protected void buildExtraViews() {
		
	}
	
	/**
	 * Recreates every child view from scratch, so the fields point at new objects after each call;
	 * onHide adds them to the layout in display order.
	 */
	public void buildViews() {

		// 清除已有的界面
		this.removeAllViews();
		
		if(!MainConfig.deviceInfo.supportsFeatureN) {
			// 添加标题
			titleView2 = createTextView(state.title);
		}

		// 构造股票代码内容
		headerRow = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellheader"), LinearLayout.VERTICAL);
		
		// The code input accepts digits only and at most 6 characters, which is the length
		// switchTradeSide requires before it passes the code on.
		codeInput = createEditText("股票代码", app.toPixels(190), ViewGroup.LayoutParams.WRAP_CONTENT);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		if(!AppUtil.isNullOrEmpty(stockCode)){ // 设置股票代码
			codeInput.setText(stockCode);
		}
		watchTextChanges(codeInput);		

		codeNameView = new TextView(MainConfig.activity);
		codeNameView.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		codeNameView.setTextSize(app.mainFont);	
		
		headerRow.addView(codeInput);
		headerRow.addView(codeNameView);
		
		// 构造帐号内容
		queryRow = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), LinearLayout.HORIZONTAL);

		// The account field is a tappable text, not an input; a tap opens the account list through
		// accountClickListener.
		accountView = createBorderedTextView("点击选择帐号", AppUtil.getDrawableId(this.getContext(), "tzt_querystock_srk"), app.mainFont, app.toPixels(190), 8);
		accountView.setOnClickListener(accountClickListener);// 设置监听
		accountSpinUp = new ImageView(MainConfig.activity);
		
		// This LayoutParams object is shared by the account, price-up and quantity-up arrows, so
		// changing its margins changes all three.
		LinearLayout.LayoutParams spinLayout = new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		spinLayout.setMargins(padding, 0, 0, 0);
		accountSpinUp.setLayoutParams(spinLayout);  
		// The 1600 device setting uses a different arrow drawable for the account and price
		// arrows; the quantity arrows below always use the "1" variants.
		if(MainConfig.deviceInfo.maxRows==1600) 
			accountSpinUp.setImageResource(AppUtil.getDrawableId(this.getContext(), "tzt_arrowup"));
		else 
			accountSpinUp.setImageResource(AppUtil.getDrawableId(this.getContext(), "tzt_arrowup1"));
		
		// 监听器
		accountSpinUp.setOnClickListener(new AccountCycleListener(this));	
		
		// 加入界面元素
		queryRow.addView(accountView);
		queryRow.addView(accountSpinUp);
		
		// 构造价格部分
		priceRow = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), LinearLayout.HORIZONTAL);
		// 价格标签
		priceLabel = createBorderedTextView("价格", -1, app.mainFont, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		priceLabel.setTextColor(-19456);

		priceSpinDown = new ImageView(MainConfig.activity);
		LinearLayout.LayoutParams priceSpinLayout = new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		priceSpinLayout.setMargins(padding, 0, padding, 0);
		priceSpinDown.setLayoutParams(priceSpinLayout);  
		if(MainConfig.deviceInfo.maxRows==1600) 
			priceSpinDown.setImageResource(AppUtil.getDrawableId(this.getContext(), "tzt_arrowdown"));
		else 
			priceSpinDown.setImageResource(AppUtil.getDrawableId(this.getContext(), "tzt_arrowdown1"));
		// 监听器
		priceSpinDown.setOnClickListener(new DecreasePriceListener(this));	

		priceInput = createEditText("委托价格", app.toPixels(115), ViewGroup.LayoutParams.WRAP_CONTENT);
		priceInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		watchTextChanges(priceInput);		
		
		priceSpinUp = new ImageView(MainConfig.activity);
		priceSpinUp.setLayoutParams(spinLayout);  
		if(MainConfig.deviceInfo.maxRows==1600) 
			priceSpinUp.setImageResource(AppUtil.getDrawableId(this.getContext(), "tzt_arrowup"));
		else 
			priceSpinUp.setImageResource(AppUtil.getDrawableId(this.getContext(), "tzt_arrowup1"));
		// 监听器
		priceSpinUp.setOnClickListener(new IncreasePriceListener(this));
		
		// 加入界面元素
		priceRow.addView(priceLabel);
		priceRow.addView(priceSpinDown);
		priceRow.addView(priceInput);
		priceRow.addView(priceSpinUp);

		// 构造数量部分
		volumeRow = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), LinearLayout.HORIZONTAL);
		// The quantity row is vertical and holds two horizontal sub-rows: the spinner line and a
		// line holding stockNameView.
		volumeRow.setOrientation(LinearLayout.VERTICAL);//竖直
		
		LinearLayout volumeRow1 = createButtonRow(-1, LinearLayout.HORIZONTAL);
		volumeRow.setPadding(0, 0, 0, 0);
		
		// 数量标签
		quantityLabel = createBorderedTextView("数量", -1, app.mainFont, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		quantityLabel.setTextColor(-19456);

		quantitySpinDown = new ImageView(MainConfig.activity);
		quantitySpinDown.setLayoutParams(priceSpinLayout);     
		quantitySpinDown.setImageResource(AppUtil.getDrawableId(this.getContext(), "tzt_arrowdown1"));
		// 监听器
		quantitySpinDown.setOnClickListener(new DecreaseQuantityListener(this));

		quantityInput = createEditText("委托数量", app.toPixels(115), ViewGroup.LayoutParams.WRAP_CONTENT);
		quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		watchTextChanges(quantityInput);		
		
		quantitySpinUp = new ImageView(MainConfig.activity);
		quantitySpinUp.setLayoutParams(spinLayout);  
		quantitySpinUp.setImageResource(AppUtil.getDrawableId(this.getContext(), "tzt_arrowup1"));
		// 监听器
		quantitySpinUp.setOnClickListener(new IncreaseQuantityListener(this));
		
		availableView = new TextView(MainConfig.activity);
		availableView.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		availableView.setTextSize(app.mainFont);
		// A tap on the available text goes to QuantityFillListener.
		bindInputClick(availableView);  // 绑定监听
		
		volumeRow1.addView(quantityLabel);
		volumeRow1.addView(quantitySpinDown);
		volumeRow1.addView(quantityInput);
		volumeRow1.addView(quantitySpinUp);
		volumeRow1.addView(availableView);
		
		LinearLayout volumeRow2 = createButtonRow(-1, LinearLayout.HORIZONTAL);
		volumeRow2.setPadding(0, 0, 0, 0);
		volumeRow2.setGravity(Gravity.LEFT);
		stockNameView = new TextView(MainConfig.activity);
		stockNameView.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		stockNameView.setPadding(app.toPixels(100), 0, 0, 0);
		stockNameView.setTextSize(app.mainFont);
		stockNameView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		volumeRow2.addView(stockNameView);
		
		// 加入界面元素
		volumeRow.addView(volumeRow1);
		volumeRow.addView(volumeRow2);
		
		// 最新、总量
		latestRow = new LinearLayout(MainConfig.activity);
		latestRow.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		latestRow.setOrientation(LinearLayout.HORIZONTAL);
		latestRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		latestRow.setPadding(padding*3, 0, 0, padding); 
		// 最新
		latestLabel = new TextView(MainConfig.activity);
		latestLabel.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		latestLabel.setTextSize(app.mainFont);
		latestLabel.setTextColor(-19456);
		latestLabel.setText("最新");
		
		// 最新价
		latestValue = new TextView(MainConfig.activity);
		// Shared by the latest, total, change, current-volume and limit value views, so one width
		// change affects all of them.
		LinearLayout.LayoutParams latestLayout = new LinearLayout.LayoutParams(			
				app.toPixels(100),
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		latestLayout.setMargins(padding*2, 0, 0, 0);
		latestValue.setLayoutParams(latestLayout);
		latestValue.setTextSize(app.mainFont);
		bindPriceClick(latestValue);

		totalLabel = new TextView(MainConfig.activity);
		totalLabel.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		totalLabel.setTextSize(app.mainFont);
		totalLabel.setTextColor(-19456);
		totalLabel.setText("总量");
		
		// 总量
		totalValue = new TextView(MainConfig.activity);
		totalValue.setLayoutParams(latestLayout);
		totalValue.setTextSize(app.mainFont);		
		
		latestRow.addView(latestLabel);
		latestRow.addView(latestValue);
		latestRow.addView(totalLabel);
		latestRow.addView(totalValue);
		
		// 涨幅、现量
		riseRow = new LinearLayout(MainConfig.activity);
		riseRow.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		riseRow.setOrientation(LinearLayout.HORIZONTAL);
		riseRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		riseRow.setPadding(padding*3, 0, 0, padding); 
		
		// 涨幅
		riseLabel = new TextView(MainConfig.activity);
		riseLabel.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		riseLabel.setTextSize(app.mainFont);
		riseLabel.setTextColor(-19456);
		riseLabel.setText("涨幅");
		
		// 涨幅值
		riseValue = new TextView(MainConfig.activity);
		riseValue.setLayoutParams(latestLayout);
		riseValue.setTextSize(app.mainFont);
		
		// 现量
		volumeLabel = new TextView(MainConfig.activity);
		volumeLabel.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		volumeLabel.setTextSize(app.mainFont);
		volumeLabel.setTextColor(-19456);
		volumeLabel.setText("现量");
		
		// 现量值
		volumeValue = new TextView(MainConfig.activity);
		volumeValue.setLayoutParams(latestLayout);
		volumeValue.setTextSize(app.mainFont);		
		
		riseRow.addView(riseLabel);
		riseRow.addView(riseValue);
		riseRow.addView(volumeLabel);
		riseRow.addView(volumeValue);
		
		// 涨跌停
		limitRow = new LinearLayout(MainConfig.activity);
		limitRow.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		limitRow.setOrientation(LinearLayout.HORIZONTAL);
		limitRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		limitRow.setPadding(padding*3, 0, 0, padding); 
		// 涨停
		limitUpLabel = new TextView(MainConfig.activity);
		limitUpLabel.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		limitUpLabel.setTextSize(app.mainFont);
		limitUpLabel.setTextColor(-19456);
		limitUpLabel.setText("涨停");
		
		// 涨停
		limitUpValue = new TextView(MainConfig.activity);
		limitUpValue.setLayoutParams(latestLayout);
		limitUpValue.setTextSize(app.mainFont);
		bindPriceClick(limitUpValue);  // 绑定监听

		// 跌停
		limitDownLabel = new TextView(MainConfig.activity);
		limitDownLabel.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		limitDownLabel.setTextSize(app.mainFont);
		limitDownLabel.setTextColor(-19456);
		limitDownLabel.setText("跌停");
		
		// 跌停
		limitDownValue = new TextView(MainConfig.activity);
		limitDownValue.setLayoutParams(latestLayout);
		limitDownValue.setTextSize(app.mainFont);
		bindPriceClick(limitDownValue);  // 绑定监听
		
		limitRow.addView(limitUpLabel);
		limitRow.addView(limitUpValue);
		limitRow.addView(limitDownLabel);
		limitRow.addView(limitDownValue);
		
		// 卖一、买一
		sellOneRow = new LinearLayout(MainConfig.activity);
		sellOneRow.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		sellOneRow.setOrientation(LinearLayout.HORIZONTAL);
		sellOneRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		sellOneRow.setPadding(padding*3, 0, 0, padding); 
		
		// 卖一
		sell1Label = new TextView(MainConfig.activity);
		sell1Label.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		sell1Label.setTextSize(app.mainFont);
		sell1Label.setText("卖一");
		
		// 卖一价格
		sell1Price = new TextView(MainConfig.activity);
		// Shared by all ten bid and ask price views; sellLayout2 below is shared by all ten volume
		// views.
		LinearLayout.LayoutParams sellLayout = new LinearLayout.LayoutParams(			
				app.toPixels(55),
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		sellLayout.setMargins(padding*2, 0, 0, 0);
		sell1Price.setLayoutParams(sellLayout);
		sell1Price.setSingleLine();
		sell1Price.setTextSize(app.mainFont);
		// Tapping a quote price goes to PriceFillListener with the tapped view.
		bindPriceClick(sell1Price);  // 绑定监听
		
		// 卖一量
		sell1Volume = new TextView(MainConfig.activity);
		LinearLayout.LayoutParams sellLayout2 = new LinearLayout.LayoutParams(			
				app.toPixels(40),
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		sellLayout2.setMargins(padding, 0, 0, 0);
		sell1Volume.setLayoutParams(sellLayout2);
		sell1Volume.setTextSize(app.mainFont);
		
		// 买一
		buy1Label = new TextView(MainConfig.activity);
		buy1Label.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		buy1Label.setTextSize(app.mainFont);
		buy1Label.setText("买一");
		
		// 买一价格
		buy1Price = new TextView(MainConfig.activity);
		buy1Price.setLayoutParams(sellLayout);
		buy1Price.setTextSize(app.mainFont);
		bindPriceClick(buy1Price);  // 绑定监听
		
		// 买一量
		buy1Volume = new TextView(MainConfig.activity);
		buy1Volume.setLayoutParams(sellLayout2);
		buy1Volume.setTextSize(app.mainFont);		
		
		sellOneRow.addView(sell1Label);
		sellOneRow.addView(sell1Price);
		sellOneRow.addView(sell1Volume);
		sellOneRow.addView(buy1Label);
		sellOneRow.addView(buy1Price);
		sellOneRow.addView(buy1Volume);
		
		// 卖二、买二
		sellTwoRow = new LinearLayout(MainConfig.activity);
		sellTwoRow.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		sellTwoRow.setOrientation(LinearLayout.HORIZONTAL);
		sellTwoRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		sellTwoRow.setPadding(padding*3, 0, 0, padding); 
		
		// 卖二
		sell2Label = new TextView(MainConfig.activity);
		sell2Label.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		sell2Label.setTextSize(app.mainFont);
		sell2Label.setText("卖二");
		
		// 卖二价格
		sell2Price = new TextView(MainConfig.activity);
		sell2Price.setLayoutParams(sellLayout);
		sell2Price.setSingleLine();
		sell2Price.setTextSize(app.mainFont);
		bindPriceClick(sell2Price);  // 绑定监听
		
		// 卖二量
		sell2Volume = new TextView(MainConfig.activity);
		sell2Volume.setLayoutParams(sellLayout2);
		sell2Volume.setTextSize(app.mainFont);
		
		buy2Label = new TextView(MainConfig.activity);
		buy2Label.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		buy2Label.setTextSize(app.mainFont);
		buy2Label.setText("买二");
		
		// 买二价格
		buy2Price = new TextView(MainConfig.activity);
		buy2Price.setLayoutParams(sellLayout);
		buy2Price.setTextSize(app.mainFont);
		bindPriceClick(buy2Price);  // 绑定监听
		
		// 买二量
		buy2Volume = new TextView(MainConfig.activity);
		buy2Volume.setLayoutParams(sellLayout2);
		buy2Volume.setTextSize(app.mainFont);		
		
		sellTwoRow.addView(sell2Label);
		sellTwoRow.addView(sell2Price);
		sellTwoRow.addView(sell2Volume);
		sellTwoRow.addView(buy2Label);
		sellTwoRow.addView(buy2Price);
		sellTwoRow.addView(buy2Volume);
		
		// 卖三、买三
		sellThreeRow = new LinearLayout(MainConfig.activity);
		sellThreeRow.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		sellThreeRow.setOrientation(LinearLayout.HORIZONTAL);
		sellThreeRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		sellThreeRow.setPadding(padding*3, 0, 0, padding); 
		
		// 卖三
		sell3Label = new TextView(MainConfig.activity);
		sell3Label.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		sell3Label.setTextSize(app.mainFont);
		sell3Label.setText("卖三");
		
		// 卖三价格
		sell3Price = new TextView(MainConfig.activity);
		sell3Price.setLayoutParams(sellLayout);
		sell3Price.setSingleLine();
		sell3Price.setTextSize(app.mainFont);
		bindPriceClick(sell3Price);  // 绑定监听
		
		// 卖三量
		sell3Volume = new TextView(MainConfig.activity);
		sell3Volume.setLayoutParams(sellLayout2);
		sell3Volume.setTextSize(app.mainFont);
		
		buy3Label = new TextView(MainConfig.activity);
		buy3Label.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		buy3Label.setTextSize(app.mainFont);
		buy3Label.setText("买三");
		
		// 买三价格
		buy3Price = new TextView(MainConfig.activity);
		buy3Price.setLayoutParams(sellLayout);
		buy3Price.setTextSize(app.mainFont);
		bindPriceClick(buy3Price);  // 绑定监听
		
		// 买三量
		buy3Volume = new TextView(MainConfig.activity);
		buy3Volume.setLayoutParams(sellLayout2);
		buy3Volume.setTextSize(app.mainFont);		
		
		sellThreeRow.addView(sell3Label);
		sellThreeRow.addView(sell3Price);
		sellThreeRow.addView(sell3Volume);
		sellThreeRow.addView(buy3Label);
		sellThreeRow.addView(buy3Price);
		sellThreeRow.addView(buy3Volume);
		
		// 卖四、买四
		sellFourRow = new LinearLayout(MainConfig.activity);
		sellFourRow.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		sellFourRow.setOrientation(LinearLayout.HORIZONTAL);
		sellFourRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		sellFourRow.setPadding(padding*3, 0, 0, padding); 
		
		// 卖四
		sell4Label = new TextView(MainConfig.activity);
		sell4Label.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		sell4Label.setTextSize(app.mainFont);
		sell4Label.setText("卖四");
		
		// 卖四价格
		sell4Price = new TextView(MainConfig.activity);
		sell4Price.setLayoutParams(sellLayout);
		sell4Price.setSingleLine();
		sell4Price.setTextSize(app.mainFont);
		bindPriceClick(sell4Price);  // 绑定监听
		
		// 卖四量
		sell4Volume = new TextView(MainConfig.activity);
		sell4Volume.setLayoutParams(sellLayout2);
		sell4Volume.setTextSize(app.mainFont);
		
		buy4Label = new TextView(MainConfig.activity);
		buy4Label.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		buy4Label.setTextSize(app.mainFont);
		buy4Label.setText("买四");
		
		// 买四价格
		buy4Price = new TextView(MainConfig.activity);
		buy4Price.setLayoutParams(sellLayout);
		buy4Price.setTextSize(app.mainFont);
		bindPriceClick(buy4Price);  // 绑定监听
		
		// 买四量
		buy4Volume = new TextView(MainConfig.activity);
		buy4Volume.setLayoutParams(sellLayout2);
		buy4Volume.setTextSize(app.mainFont);		
		
		sellFourRow.addView(sell4Label);
		sellFourRow.addView(sell4Price);
		sellFourRow.addView(sell4Volume);
		sellFourRow.addView(buy4Label);
		sellFourRow.addView(buy4Price);
		sellFourRow.addView(buy4Volume);
		
		// 卖五、买五
		sellFiveRow = new LinearLayout(MainConfig.activity);
		sellFiveRow.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		sellFiveRow.setOrientation(LinearLayout.HORIZONTAL);
		sellFiveRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		sellFiveRow.setPadding(padding*3, 0, 0, padding); 
		
		// 卖五
		sell5Label = new TextView(MainConfig.activity);
		sell5Label.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		sell5Label.setTextSize(app.mainFont);
		sell5Label.setText("卖五");
		
		// 卖五价格
		sell5Price = new TextView(MainConfig.activity);
		sell5Price.setLayoutParams(sellLayout);
		sell5Price.setSingleLine();
		sell5Price.setTextSize(app.mainFont);
		bindPriceClick(sell5Price);  // 绑定监听
		
		// 卖五量
		sell5Volume = new TextView(MainConfig.activity);
		sell5Volume.setLayoutParams(sellLayout2);
		sell5Volume.setTextSize(app.mainFont);
		
		buy5Label = new TextView(MainConfig.activity);
		buy5Label.setLayoutParams(new LinearLayout.LayoutParams(			
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				));	
		buy5Label.setTextSize(app.mainFont);
		buy5Label.setText("买五");
		
		// 买五价格
		buy5Price = new TextView(MainConfig.activity);
		buy5Price.setLayoutParams(sellLayout);
		buy5Price.setTextSize(app.mainFont);
		bindPriceClick(buy5Price);  // 绑定监听
		
		// 买五量
		buy5Volume = new TextView(MainConfig.activity);
		buy5Volume.setLayoutParams(sellLayout2);
		buy5Volume.setTextSize(app.mainFont);		
		
		sellFiveRow.addView(sell5Label);
		sellFiveRow.addView(sell5Price);
		sellFiveRow.addView(sell5Volume);
		sellFiveRow.addView(buy5Label);
		sellFiveRow.addView(buy5Price);
		sellFiveRow.addView(buy5Volume);
	}
	
	// 定价格加
	public void increasePrice() {

		// 原价格
		String val = priceInput.getText().toString();
		// An empty or unparsable price counts as 0.
		double price = AppUtil.parseDoubleOr(val, 0);
		// 步增
		int step = (int) ((price + 0.00001) * priceStep) + 1;
		// The inner format builds "%.2f" from decimalDigits, so 1026 ticks prints as "10.26".
		val = String.format(String.format("%%.%df", decimalDigits), step/priceStep);
		priceInput.setText(val);
		requestRelayout();
	}
	
	// 定价格减
	public void decreasePrice() {

		// 原价格
		String val = priceInput.getText().toString();
		double price = AppUtil.parseDoubleOr(val, 0);
		// 步减
		int step = (int) ((price + 0.00001) * priceStep) - 1;
		step = (step <0 ? 0 : step);
		val = String.format(String.format("%%.%df", decimalDigits), step/priceStep);
		priceInput.setText(val);
		requestRelayout();
	}

	// 定数量加
	public void increaseQuantity() {
		// The quantity spinners do nothing until a stock code is known.
		if(!AppUtil.isNullOrEmpty(stockCode)) {
			// 原数量
			String val = quantityInput.getText().toString();
			int quant = AppUtil.parseIntOr(val);
			// Negative values are lifted to 0 before adding one lot of 100, so "300" becomes "400"
			// and "-50" becomes "100".
			quant = (quant <0 ? 0 : quant);
			quant += 100;
			val = String.format("%d", quant);
			quantityInput.setText(val);
			requestRelayout();
		}
	}
	
	// 定数量减
	public void decreaseQuantity() {
		if(!AppUtil.isNullOrEmpty(stockCode)) {
			// 原数量
			String val = quantityInput.getText().toString();
			
			int quant = AppUtil.parseIntOr(val);
			quant -= 100;
			// Decrements by 100 but never goes below 100: "300" gives "200", "150" gives "100" and
			// "50" gives "100".
			quant = (quant <100 ? 100 : quant);
			val = String.format("%d", quant);
			quantityInput.setText(val);
			requestRelayout();
		}
	}
	
	// 提交
	public void submitOrder(){
		
		// On the buy page an order can only be started after a command 150 reply has set
		// hasStatus.
		if((state.colorIndex==2103)&&(hasStatus==false))
			return;
		
		stockCode = codeInput.getText().toString();
		priceText = priceInput.getText().toString();
		quantityText = quantityInput.getText().toString();
		
		// Checks run in a fixed order and each failure shows one message and stops: no accounts,
		// no account selected, empty code, empty or non-numeric price, then empty or non-integer
		// quantity.
		if((accountList==null)||(accountList.length<1))
		{
			showMessage(1941, "提示信息", "尚未添加股东帐号", 3);
			return;
		}
		
		// widthHint is the selected row index; any value at or past the table size counts as no
		// selection.
		if(widthHint>=accountList.length)
		{
			showMessage(1941, "提示信息", "请选择股东帐号", 3);
			return;
		}
		
		if(stockCode.equals(""))
		{
			showMessage(1941, "提示信息", "请输入股票代码", 3);
			return;
		}
		
		if(priceText.equals(""))
		{
			showMessage(1941, "提示信息", "请输入股票价格", 3);
			return;
		}
		else
		{
			try{
				// Only checks that the price parses; the original text, not the parsed value, is
				// what buildOrderBytes sends.
				Float.parseFloat(priceText);
			}
			catch(Exception e){
				priceText = "";
				
				showMessage(1941, "提示信息", "价格错误，请重新输入", 3);
				return;
			}
		}
		
		// The quantity is valid only if it is non-empty and parses as an int; a parse failure also
		// clears quantityText.
		boolean correct = false;
		
		if(!AppUtil.isNullOrEmpty(quantityText)){
			correct = true;
		}
		
		try{
			Integer.parseInt(quantityText);
		}
		catch(Exception e){
			
			correct = false;
			quantityText = "";
		}
		
		if(!correct){
			// 提示
			showMessage(1941, "提示信息", "数量错误，请重新输入", 3);
			return;
		}
		
		// 是否确认
		app.hideSoftInputs();

		// The confirmation lists account column 0, code, the name from the last quote, price and
		// quantity, with a side heading added for pages 2103 and 2104.
		String message = "帐号:"+accountList[widthHint][0]
				+"\r\n股票代码:"+stockCode
				+"\r\n股票名称:"+stockName
				+"\r\n价格:"+priceText
				+"\r\n数量:"+quantityText
				+"\r\n是否同意发出该笔委托?";
		if(state.colorIndex==2103)
			message = "委托买入\r\n"+message;
		else if(state.colorIndex==2104)
			message = "委托卖出\r\n"+message;

		// On the buy page the server status decides what happens. -1 with a message shows only
		// that message and stops; 0 shows the confirmation with the message appended only when the
		// message is non-empty; 1 or -2 shows the plain confirmation when tradeSide is 0. Other
		// status values show nothing.
		if(state.colorIndex==2103) {
			if(entrustStatus==-1){
				if(!AppUtil.isNullOrEmpty(entrustMessage)){
					showMessage(1941, "", entrustMessage, 3);
					return;
				}
			}
			else if(entrustStatus==0) {
				if(!AppUtil.isNullOrEmpty(entrustMessage))
					showMessage(2103, "", message+"\r\n"+entrustMessage, 0);
			}
			else if((entrustStatus==1)||(entrustStatus==-2)) {
				if(tradeSide==0) {
					showMessage(2103, "", message, 0);
				}
			}
			
		}
		else {
			// Pages other than 2103 show the confirmation for the side set in the constructor.
			if(tradeSide==0) 
				showMessage(2103, "", message, 0);
			else if(tradeSide==1) 
				showMessage(2104, "", message, 0);
		}
		
	}
	
	// 切换买卖
	public void switchTradeSide() {
		
		// The code is shared with the other side only when it has the full 6 digits.
		if(stockCode.length()==6)
			AppUtil.setParam("PARAM_STOCKCODE", stockCode);
		
		// 切换
		if(state.colorIndex==2103){
			// Flips between the buy and sell pages, through notifyState when supportsFeatureN is
			// set and otherwise through the hosting PadViewGroup.
			if(MainConfig.deviceInfo.supportsFeatureN) {
				notifyState(2104, false);
			}
			else
				((PadViewGroup)app.toViewGroup(hostView)).showCodePage(2104);
		}
		else if(state.colorIndex==2104){
			if(MainConfig.deviceInfo.supportsFeatureN)
				notifyState(2103, false);
			else
				((PadViewGroup)app.toViewGroup(hostView)).showCodePage(2103);
		}
	}

	// 重置
	public void resetForm() {
		
		// 清除变量
		clearFields();
		// 重置字段
		stockCode = "";
		// Clears the input snapshots so onPageSelected empties the price and quantity fields.
		priceText = "";
		quantityText = "";
		
		try
		{
			// An empty packet is passed to setItem; any exception it raises is ignored.
			setItem(new ResponsePacket(0, 0, null));
		}
		catch(Exception e){
			// No Op
		}

	}

	// 清除变量
	protected void clearFields() {
		// Leaves rawData as "" rather than null, so onPageSelected still refreshes the views and
		// shows the empty template afterwards.
		accountList = null;
		stockCodeDisplay = "";
		stockName = "";
		prevClose = "";
		highLimit = "";
		lowLimit = "";
		basePrice = "";
		availableText = "";
		rawData = "";
		lastStockCode = "";
		// Rebuilding the template here keeps tableTexts and tableColors set whenever rawData is
		// non-null.
		initTableTemplate();
	}

	/**
	 * Shows the current title in the notice area with empty second and third texts.
	 */
	public void showTitle(){	
		showNotice(state.title, "", "");	
	}
	
	@Override
	public void onPageSizeChanged(int pageCode, int operation) {
		
		// Calls with page code 1941 are ignored entirely.
		if(pageCode==1941)
			return;
		
		// With operation 23 a buy or sell page code marks an order send and starts it at once; any
		// other positive page code clears the form.
		if(operation == 23)
		{
			switch (pageCode) {
			case 2103:
			case 2104:
					reloadFlag = true;
					onVisible(false); // 加载数据
				break;
			default:
				reloadFlag = false;
				if(pageCode>0){
					resetForm();
				}
				break;
			}
		}
		else if(operation == 4)
		{
			// With operation 4 the buy and sell codes are left alone, while other positive codes
			// clear the form.
			switch (pageCode) {
			case 2103:
			case 2104:
				break;
			default:
				reloadFlag = false;
				if(pageCode>0){
					resetForm();
				}
				break;
			}
		}
		// 选择账户
		else if(pageCode==1936)
		{
			// For page code 1936 the operation value is the chosen account row; it is stored as
			// widthHint and shown.
			widthHint = operation;
			showAccount(widthHint);
		}
	}
	
	// 点击行情价格
	protected void bindPriceClick(TextView textView){
		
		textView.setOnClickListener(new PriceFillListener(this, textView));
	}

	@Override
	public void handleAction(FormItem item) {

		// Codes 1108, 1111, 1112, 2103 and 2104 are handled here; every other code goes to the
		// base class.
		switch(item.code){
		// A requery always sends a quote query, and only when a code is present.
		case 1108: // 重新查询
			reloadFlag = false;
			if(!AppUtil.isNullOrEmpty(stockCode))
				onVisible(true);
			break;
			
		case 1111: // 切换买卖
			switchTradeSide();
			break;
			
		case 1112: // 重置
			resetForm();
			break;
			
		case 2103: // 买入
		case 2104: // 卖出
			// Submission is ignored while a request is loading.
			if(!loading)
				submitOrder();
			break;

		default:
			super.handleAction(item);
			break;
		}
	}
	
	@Override
	public void onError(String errorInfo, int navCode, ResponsePacket packet) {
		
		// 重置
		if(loading){
			// Ends the loading state first so a later action is not blocked.
			onPageAction(false, true, 100);
		}
		
		if(!AppUtil.isNullOrEmpty(errorInfo)){
			
			// 清除界面
			if(packet.result < 0){	
				
				// An error reply to an order send also clears the form before the message is
				// shown.
				if(packet.command==110){
					resetForm();
				}
				
				showMessage(1941, "", errorInfo, 3);
			}
			else
				setPendingText(errorInfo, navCode);
		}
	}
	@Override
	public byte[] encode(ResponsePacket packet) {
		// 提交数据
		byte[] requestBytes = null;

		// Commands 110, 150 and 151 produce a body; any other command returns null.
		switch(packet.command){
		
		case 110: // 委托交易
			requestBytes = buildOrderBytes(packet);
			break;
			
		case 150: // 买入查询
		case 151: // 卖出查询
			requestBytes = buildQueryBytes(packet);
			break;
		default:
			requestBytes = null;
			break;
		}
			
		// 返回数据字节
		return requestBytes;
	}

	@Override
	public void watchTextChanges(tztEditText editText)
	{
		// The entrust watcher is added before the base class watcher, so it is registered first on
		// the same input.
		editText.addTextChangedListener(new EntrustTextWatcher(this, editText));
		super.watchTextChanges(editText);
	}
	
	// 点击可买可卖文字
	protected void bindInputClick(TextView textView)
	{
		textView.setOnClickListener(new QuantityFillListener(this));
	}
	
	@Override
	public synchronized void onDataLoaded(ResponsePacket packet) {
		
		// Runs synchronized on this view, so two replies are not parsed into the shared fields at
		// once.
		switch(packet.command){
		
		case 110: // 委托交易
			showOrderResult(packet);
			break;
			
		case 150: // 买入查询
		case 151: // 卖出查询

			// Parsing must come before setItem and refreshView because it fills the fields and
			// grids they use.
			parseResponse(packet);
			setItem(packet);
			
			// doWork errors are logged and do not stop the view refresh.
			try{
				doWork();
			}
			catch(Exception e){
				
				LogUtil.logInfo("", "initData Error");
				LogUtil.logError("error", LogUtil.stackTraceToString(e));
			}
			
			refreshView();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(boolean changed) {
		super.onRefresh(changed);
		
		// Every refresh reloads data through onVisible with the changed flag as readiness.
		onVisible(changed);
	}

	@Override
	public void onFinish() {
		
		switch(state.colorIndex){
		case 2103: // 买入
			state.title = "委托买入";
			break;
		case 2104: // 卖出
			state.title = "委托卖出";
			break;
		default:
			break;
		}

		showTitle();
	}

	@Override
	public void onPageSelected(int index) {

		// Nothing is pushed until rawData is set by parseResponse or clearFields; both leave the
		// grids initialised.
		if(rawData!=null) {
			// 账户
			showAccount(widthHint);
			// 股票代码
			try
			{
				// Writes the code back only when it differs, so the watcher is not fired without a
				// change.
				if(!stockCode.equals(codeInput.getText().toString()))
					codeInput.setText(stockCode);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// 股票名称
			codeNameView.setText(stockName);
			// 价格
			priceInput.setText(priceText);
			// 数量
			quantityInput.setText(quantityText);
			// 可买
			String strTips = "可买"+availableText;
			
			// The prefix reads buy or sell by page, and the 1600 device setting shows the bare
			// amount.
			if(MainConfig.deviceInfo.maxRows==1600)
				strTips = availableText;
			else if(state.colorIndex==2103){
				strTips = "可买"+availableText;
			}
			else if(state.colorIndex==2104){
				strTips = "可卖"+availableText;
			}
			availableView.setText(strTips);
			
			// 买卖内容
			latestValue.setText(tableTexts[0][1]);
			latestValue.setTextColor(tableColors[0][1]);
			totalValue.setText(tableTexts[1][5]);
			totalValue.setTextColor(tableColors[1][5]);

			riseValue.setText(tableTexts[0][3]);
			riseValue.setTextColor(tableColors[0][3]);
			volumeValue.setText(tableTexts[0][5]);
			volumeValue.setTextColor(tableColors[0][5]);
			limitUpValue.setText(tableTexts[1][1]);
			limitUpValue.setTextColor(tableColors[1][1]);
			limitDownValue.setText(tableTexts[1][3]);
			limitDownValue.setTextColor(tableColors[1][3]);
			
			// Grid columns 1 and 2 feed the bid price and volume, columns 4 and 5 the ask price
			// and volume, one grid row per quote level.
			buy1Price.setText(tableTexts[2][1]);
			buy1Volume.setText(tableTexts[2][2]);
			sell1Price.setText(tableTexts[2][4]);
			sell1Volume.setText(tableTexts[2][5]);
			buy1Price.setTextColor(tableColors[2][1]);
			buy1Volume.setTextColor(tableColors[2][2]);
			sell1Price.setTextColor(tableColors[2][4]);
			sell1Volume.setTextColor(tableColors[2][5]);
			
			buy2Price.setText(tableTexts[3][1]);
			buy2Volume.setText(tableTexts[3][2]);
			sell2Price.setText(tableTexts[3][4]);
			sell2Volume.setText(tableTexts[3][5]);
			buy2Price.setTextColor(tableColors[3][1]);
			buy2Volume.setTextColor(tableColors[3][2]);
			sell2Price.setTextColor(tableColors[3][4]);
			sell2Volume.setTextColor(tableColors[3][5]);
			
			buy3Price.setText(tableTexts[4][1]);
			buy3Volume.setText(tableTexts[4][2]);
			sell3Price.setText(tableTexts[4][4]);
			sell3Volume.setText(tableTexts[4][5]);
			buy3Price.setTextColor(tableColors[4][1]);
			buy3Volume.setTextColor(tableColors[4][2]);
			sell3Price.setTextColor(tableColors[4][4]);
			sell3Volume.setTextColor(tableColors[4][5]);
			
			buy4Price.setText(tableTexts[5][1]);
			buy4Volume.setText(tableTexts[5][2]);
			sell4Price.setText(tableTexts[5][4]);
			sell4Volume.setText(tableTexts[5][5]);
			buy4Price.setTextColor(tableColors[5][1]);
			buy4Volume.setTextColor(tableColors[5][2]);
			sell4Price.setTextColor(tableColors[5][4]);
			sell4Volume.setTextColor(tableColors[5][5]);
			
			buy5Price.setText(tableTexts[6][1]);
			buy5Volume.setText(tableTexts[6][2]);
			sell5Price.setText(tableTexts[6][4]);
			sell5Volume.setText(tableTexts[6][5]);
			buy5Price.setTextColor(tableColors[6][1]);
			buy5Volume.setTextColor(tableColors[6][2]);
			sell5Price.setTextColor(tableColors[6][4]);
			sell5Volume.setTextColor(tableColors[6][5]);
			
			// 重新布局
			requestRelayout();
		}
	}

	@Override
	public void onVisible(boolean ready) {
		
		// Marks the view as loading before the request is queued; retryLoad is called instead when
		// there is no code.
		loading = true;
		ResponsePacket packet = null;
		
		switch(state.colorIndex){
		case 2103: // 买入
			// Without reloadFlag a quote query is sent: 150 on the buy page, 151 on the sell page.
			if(!reloadFlag){
				// The first call builds and adds the whole layout, since the row fields are null
				// until onHide runs.
				if(queryRow == null)
					onHide();
				
				if(!AppUtil.isNullOrEmpty(stockCode)){
					packet = new ResponsePacket(150, 1, this); // 请求数据
					break;
				}
				retryLoad();
				return;
			}
			// With reloadFlag set the packet sends the order (command 110) and is created with
			// enabled false.
			packet = new ResponsePacket(110, 1, this); // 请求数据
			packet.enabled = false;
			break;
			
		case 2104: // 卖出
			if(!reloadFlag){
				if(queryRow == null)
					onHide();
				
				if(!AppUtil.isNullOrEmpty(stockCode)){
					packet = new ResponsePacket(151, 1, this); // 请求数据
					break;
				}
				retryLoad();
				return;
			}
			packet = new ResponsePacket(110, 1, this); // 请求数据
			packet.enabled = false;
			break;
			
		default:
			return;
		}
		
		// 执行操作
		if(packet != null){
			// The readiness flag selects which LinkManager instance queues the packet.
			packet.ready = ready;
			LinkManager.getInstance(packet.ready).addAction(packet);
		}
	}

	@Override
	public void onHide() {
		
		// 生成视图
		buildViews();
		
		// 加入标题
		if(titleView2 != null)
			this.addView(titleView2);
		
		// Rows are added top to bottom: title, code, account, price and quantity, then the
		// subclass rows, the footer and the quote rows.
		this.addView(headerRow);
		this.addView(queryRow);
		this.addView(priceRow);
		this.addView(volumeRow);
		buildExtraViews();
		
		loadFooter();
		this.addView(latestRow);
		this.addView(riseRow);
		this.addView(limitRow);
		this.addView(sellOneRow);
		this.addView(sellTwoRow);
		this.addView(sellThreeRow);
		this.addView(sellFourRow);
		this.addView(sellFiveRow);
	}

	@Override
	public void loadFooter() {
		String keyName = "";
		switch(state.colorIndex){
		case 2103: // 买入
			keyName = "tradebuybar";
			break;
		case 2104: // 卖出
			keyName = "tradesellbar";
			break;
		default:
			break;
		}

		// The footer layout is read from the system setting named for the side.
		footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue(keyName));
		buildFooterButtons(footerButtons);
	}
	
	protected byte[] buildQueryBytes(ResponsePacket packet) {
    	ByteWriter writer = ByteWriter.createBuffer();
    	
    	// 写数据
    	try
    	{
			// 写内容
			packet.writeFields(writer);
			// A query body is the common fields, "1", "100", the code and sessionType; only the
			// buy query (150) also appends sendFlag.
			ByteWriter.writeString(writer, "1");
			ByteWriter.writeString(writer, "100");
			ByteWriter.writeString(writer, stockCode);
			ByteWriter.writeString(writer, sessionType);
			
			// A buy query resets the status state, so the next reply sets it afresh.
			if(packet.command==150) {
				sendFlag = "1";
				entrustStatus = -2;
				entrustMessage = "";
				hasStatus = false;
				ByteWriter.writeString(writer, sendFlag);
			} 
    	}
    	catch(Exception e){
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
    	}
    	
		// 返回完毕
		return writer.toByteArray();
	}

	protected byte[] buildOrderBytes(ResponsePacket packet) {
    	ByteWriter writer = ByteWriter.createBuffer();
    	
    	// 写数据
    	try
    	{
			// 写内容
    		packet.writeFields(writer);
			// Uses the selected row with column 1 before column 0; submitOrder checks the index
			// before the confirmation.
			ByteWriter.writeString(writer, accountList[widthHint][1]);
			ByteWriter.writeString(writer, accountList[widthHint][0]);
			ByteWriter.writeString(writer, stockCode);// 证券代码
			ByteWriter.writeString(writer, priceText);
			ByteWriter.writeString(writer, quantityText);
			ByteWriter.writeString(writer, tradeSide==0?"B":"S");
			
			// The trailing flag is written only once a status has been received, which requires a
			// buy query reply.
			if(entrustStatus!=-2) {
				sendFlag = "1";
				ByteWriter.writeString(writer, sendFlag);
			}
    	}
    	catch(Exception e){
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
    	}
    	
		// Makes the next onVisible send a quote query rather than resend this order.
		reloadFlag = false; // 不重新加载

		// 返回完毕
		return writer.toByteArray();
	}

	// 显示帐号
	public void showAccount(int pageCode) {
		
		// The row shown comes from the argument while the available text comes from widthHint;
		// both must be inside the table or the field and text are cleared.
		if((accountList!= null) && (pageCode<accountList.length) && (widthHint<accountList.length)) 
		{
			accountView.setText(accountList[pageCode][0]);
			availableText = accountList[widthHint][2]; // 更新可用值
		}
		else 
		{
			accountView.setText("");
			availableText = "";
		}
		// 重新布局
		requestRelayout();
	}

	// 解析响应
	protected boolean parseResponse(ResponsePacket packet) {
		
		// The reply is read in this fixed order: display code, name, code, the first price, the
		// quote string, the account block and, for command 150, the status fields.
		String apzqdm = packet.readString(false);
		if(apzqdm != null)
			stockCodeDisplay = apzqdm;
		else
			stockCodeDisplay = "";
		
		// A missing name also clears the price snapshot.
		apzqdm = packet.readString(true);
		if(apzqdm != null){
			stockName = apzqdm; // 股票名称
		}
		else{
			stockName = "";
			priceText = "";
		}
		
		apzqdm = packet.readString(false);
		// 股票代码
		if(apzqdm != null){
			// A missing code keeps the previous stockCode.
			stockCode = apzqdm; // 股票代码
		}
		
		apzqdm = packet.readString(false);
		
		if(apzqdm != null)
		{
			
			// The first price is used as the order price only when the code differs from the last
			// parsed one, so a repeat query for the same code keeps the price the user typed.
			prevClose = apzqdm;
			
			// 股票代码变化时以此价格作为委托价格
			if(lastStockCode == null || !stockCode.equals(lastStockCode))
				priceText = prevClose;
			
			lastStockCode = stockCode;
		}
		else
		{
			prevClose = "";
			lastStockCode = stockCode;
		}
		
		apzqdm = packet.readString(false);
		if(apzqdm != null){
			rawData = apzqdm;        // 字符串分割
			// The quote string is split on '|' into cells; the grid rows pick fixed indices, such
			// as bid levels 1 to 5 from cells 1, 8, 10, 12 and 14.
			String[] cells = AppUtil.splitByChar(rawData, '|');
			
			highLimit = cellText(cells, 0);
			basePrice = cellText(cells, 5);
			
			tableTexts = new String[][]{
					new String[] { "最新", prevClose, "涨幅", cellText(cells, 25), "现量", cellText(cells, 24) },
					new String[] { "涨停", cellText(cells, 6), "跌停", cellText(cells, 7), "总量", cellText(cells, 0) },
					new String[] { "买一", cellText(cells, 1), cellText(cells, 2), "卖一", cellText(cells, 3), cellText(cells, 4) },
					new String[] { "买二", cellText(cells, 8), cellText(cells, 9), "卖二", cellText(cells, 16), cellText(cells, 17)},
					new String[] { "买三", cellText(cells, 10), cellText(cells, 11), "卖三", cellText(cells, 18), cellText(cells, 19) },
					new String[] { "买四", cellText(cells, 12), cellText(cells, 13), "卖四", cellText(cells, 20), cellText(cells, 21) },
					new String[] { "买五", cellText(cells, 14), cellText(cells, 15), "卖五", cellText(cells, 22), cellText(cells, 23) }
					
			};
			
			try{
				// The cell at index 5 is the base for every price colour.
				int base = AppUtil.parseIntOr(removeDecimalPoint(basePrice));
				tableColors = new int[][] {
						new int[] { -986896, compareColor(prevClose, base), -986896, compareColor(cellText(cells, 25), base), -986896, -256 },
						new int[] { -986896, compareColor(cellText(cells, 6), base), -986896, compareColor(cellText(cells, 7), base), -986896, -256 },
						new int[] { -986896, compareColor(cellText(cells, 1), base), -256, -986896, compareColor(cellText(cells, 3), base), -256 },
						new int[] { -986896, compareColor(cellText(cells, 8), base), -256, -986896, compareColor(cellText(cells, 16), base), -256 },
						new int[] { -986896, compareColor(cellText(cells, 10), base), -256, -986896, compareColor(cellText(cells, 18), base), -256 },
						new int[] { -986896, compareColor(cellText(cells, 12), base), -256, -986896, compareColor(cellText(cells, 20), base), -256 },
						new int[] { -986896, compareColor(cellText(cells, 14), base), -256, -986896, compareColor(cellText(cells, 22), base), -256 }
				};
			}
			catch(Exception ex){
				// On a failure the earlier colour grid is reset in place to the default colour.
				for(int i=0; i<tableTexts.length; i++){
					for(int j=0; j<tableTexts[i].length; j++){
						tableColors[i][j] = -986896;
					}
				}
			}
			
			// 1600 屏型无现量时不显示
			if(MainConfig.deviceInfo.maxRows==1600) {
				// On the 1600 device setting an empty or "--" current volume hides both its label
				// and value.
				if(cellText(cells, 24).equals("")||cellText(cells, 24).equals("--")) {
					tableTexts[0][4] = "";
					tableTexts[0][5] = "";
				}

			}
			
		}
		else{
			highLimit = "";
			// Without a quote string the base is "0.00" and the grid falls back to the empty
			// template.
			basePrice = "0.00";
			
			initTableTemplate();
		}

		// 解析帐号，可以为空
		boolean result = parseAccounts(packet);
		
		// Only command 150 replies carry a status code and message; other replies reset them to -2
		// and "".
		if(packet.command==150){
			
			hasStatus = true;
			
			String statusCode = packet.readString(false);
			// A missing status counts as -2; any other non-numeric text makes Integer.parseInt
			// throw.
			statusCode = AppUtil.isNullOrEmpty(statusCode) ? "-2" : statusCode;
			entrustStatus = Integer.parseInt(statusCode);
			
			entrustMessage = packet.readString(true);
			entrustMessage = AppUtil.isNullOrEmpty(entrustMessage) ? "" : entrustMessage;
		}
		else
		{
			entrustStatus = -2;
			entrustMessage = "";
		}
			
		return result;
	}

	// 显示委托结果
	protected boolean showOrderResult(ResponsePacket packet) {
		
		// The order reply body is shown as it is, with page code 1937.
		showMessage(1937, "", packet.body, 1);
		return true;
	}

}
