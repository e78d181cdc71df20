/*
 * Builds and drives a fund-order form whose layout, requests and replies all depend on the page
 * code in state.colorIndex. The pages are fund and product subscription, purchase and redemption
 * (2501-2503, 4152-4154), their on-exchange forms (2504-2506), the bonus-method setting (2516,
 * 4160) and account registration (2527). The constructor reads launch parameters, onHide builds
 * the rows and onFinish sets the title. onVisible starts a lookup (command 145 or 150) whose
 * parsed reply fills mFundArray or mAccountArray and chains a balance query (132 or 137) that sets
 * mAvailableAmount. confirmOrder validates and shows a confirmation, sendRequest issues the order,
 * and encode serializes every command from the fields these steps leave behind.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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
import com.calbeza.android.simple.base.tztEditText;
import com.calbeza.android.simple.tool.ByteWriter;

import java.util.ArrayList;

/**
 * One instance serves one page: state.colorIndex holds the page code and every switch below
 * branches on it. The inherited widthHint is read as a row index into mBonusList and mAccountArray
 * and is sent as the redeem and bonus type.
 */
public class FundOrderView extends ContentLayout {
	
	private TextView mFundNameLabel;
	private TextView mFundNameText;
	private TextView mFundStatusLabel;
	private TextView mFundStatusText;
	private TextView mAvailableLabel;
	private TextView mAvailableText;
	private TextView mFundNetValueLabel;
	private TextView mFundNetValueText;
	private TextView mFundPriceLabel;
	private TextView mFundPriceText;
	private TextView mAvailableSharesLabel;
	private TextView mAvailableSharesText;
	private TextView mBonusLabel;
	private TextView mCurrentSettingLabel;
	private TextView mCurrentSettingText;
	private TextView mCompanyFundNameLabel;
	private TextView mCompanyFundNameText;
	private TextView mCompanyFundCodeLabel;
	private TextView mCompanyFundCodeText;
	private TextView mOtherAccountLabel;
	private TextView mNoticeText;
	private TextView mRedeemLabel;
	/**
	 * Package-private, so classes in this package, such as the listeners built with this view, can
	 * read it; buildContentView limits it to six digits.
	 */
	tztEditText mFundCodeEdit;
	/**
	 * Its text is copied into mBusinessAmount only by confirmOrder, and only when non-empty, so
	 * encode sends the amount present at confirmation time.
	 */
	tztEditText mBusinessAmountEdit;
	private tztEditText mTransferAccountEdit;
	private Spinner mBonusSpinner;
	
	/**
	 * Account table from the command 150 reply. encode and showAccount read column 0 as the
	 * account, column 1 as its type and column 2 into mFundRate, and widthHint picks the row.
	 */
	public String[][] mAccountArray;
	/**
	 * Fund table from the command 145 reply, set to null by encode before each 145 request; only
	 * row 1 is read, at the column indexes loaded by loadFundFieldIndex.
	 */
	public String[][] mFundArray;
	/**
	 * Holds the row count as text after parsePrqLogin, account column 2 after showAccount, and
	 * empty after a 145 reply with no rows.
	 */
	public String mFundRate;
	
    /**
     * 股东账号frame
     */
    private LinearLayout mChooseAccountLayout;
    /**
     * 基金代码frame
     */
    private LinearLayout mFundCodeLayout;
    /**
     * 委托金额frame
     */
    private LinearLayout mBusinessAmountLayout;
    /**
     * 基金名称frame
     */
    private LinearLayout mFundNameLayout;
    /**
     * 基金状态frame
     */
    private LinearLayout mFundStatusLayout;
    /**
     * 基金可用金额frame
     */
    private LinearLayout mAvailableLayout;
    /**
     * 基金净值frame
     */
    private LinearLayout mFundNetValueLayout;
    /**
     * 基金价格frame
     */
    private LinearLayout mFundPriceLayout;
	private LinearLayout mAvailableSharesLayout;
    /**
     * 分红方法frame
     */
    private LinearLayout mBonusDistributionLayout;
    /**
     * 当前设置frame
     */
    private LinearLayout mCurrentSettingLayout;
	/**
     * 基金公司代码header
     */
	private LinearLayout mCompanyFundCodeLayout;
	/**
     * 基金公司名称Frame
     */
	private LinearLayout mCompanyFundNameLayout;
	/**
     * 增加基金帐号frame
     */
	private LinearLayout mOtherAccountLayout;
	/**
     * 提示frame
     */
	private LinearLayout mNoticeLayout;
	/**
     * 赎回标记frame
     */
	private LinearLayout mRedeemLayout;
	
	private TextView mTitleText;
	/**
     * 基金账户选择button
     */
	private TextView mAccountText;
	/**
     * 股东账号label
     */
	private TextView mChooseAccountLabel;
	/**
     * 基金代码label
     */
	private TextView mFundCodeLabel;
	/**
     * 委托金额label
     */
	private TextView mBusinessAmountLabel;
	private Spinner mRedemptionSpinner;
	
	private ArrayList mBonusList;
	private ArrayList mRedemptionList;
	
	/**
	 * parseJJDES fills these four from the leading integers of the 145 reply; when that reply
	 * carries a table, loadFundFieldIndex then overwrites mJJDMIndex from configuration.
	 */
	public int mJJDMIndex = -1;
	public int mSecondFieldIndex = -1;
	public int mThirdFieldIndex = -1;
	public int mFourthFieldIndex = -1;
    /**
     * 基金明细指标位置
     */
	public int mJJMCIndex = -1;
	
	/**
	 * Column of mFundArray row 1 that onPageSelected shows as the fund status; loaded from
	 * configuration with default 0.
	 */
	public int mJJStateIndex = -1;
	
	/**
	 * Column of mFundArray row 1 that onPageSelected shows in mFundNetValueText.
	 */
	public int mPriceIndex = -1;
	
    /**
     * 基金公司代码指标位置
     */
	public int mFundCompanyCode = -1;

    /**
     * 证券代码
     */
	public String mStockCode = "";
	
	/**
	 * Sent as IFUNDCODE in the command 143 payload, next to mStockCode sent as OFUNDCODE.
	 */
	public String mSearchDstStockCode = "";
	/**
	 * 委托金额
	 */
	public String mBusinessAmount = "";

    /**
     * 基金公司名称
     */
	public String mFundCompanyName = "";
	
	/**
	 * Filled by parseE_MoneyCode (132) or parseFundAvailable (137); it keeps its previous value
	 * when a reply has no matching row.
	 */
	public String mAvailableAmount = "";
	
	/**
	 * Launch parameter for pages 2516, 2527 and 4160; page 2527 shows it in the company code row
	 * and sends it as JJDJGSDM in command 153.
	 */
	public String mStockHolderAccount = "";
	
	/**
	 * Launch parameter shown in the current-setting row, which only pages 2516 and 4160 add.
	 */
	public String mInfoString = "";
	
	/**
	 * Stays true until the first onPageSelected on pages 2516/4160. While it is true, onVisible
	 * sends nothing, and onPageSelected drops the focus that buildContentView requested.
	 */
	private boolean mNeedRequestFocus = true;
	
	/**
	 * Attached to the account label in buildContentView; that row is added only for pages
	 * 2504-2506.
	 */
	View.OnClickListener mOnClickListener = new AccountClickListener(this);
	
	/**
	 * Launch parameters are read before onHide because buildContentView shows mStockCode,
	 * mInfoString, mFundCompanyName and mStockHolderAccount while it builds rows.
	 */
	public FundOrderView(Activity paramActivity,View v, int pageCode, Bounds bounds) 
	{
		super(paramActivity,v,bounds,pageCode,true);
	
		super.setGravity(Gravity.LEFT);
	    // colorIndex must be set first, since onHide, buildContentView and onFinish all switch on
	    // it.
	    state.colorIndex = pageCode;
	    switch(state.colorIndex)
	    {
	      case 2501:
	      case 2502:
	      case 2503:
	      case 2504:
	      case 2505:
	      case 2506:
	      case 4152:
	      case 4153:
	      case 4154:
	      {
	    	// A preset fund code lets onVisible start the lookup at once; with an empty code no
	    	// lookup is sent until requestFundInfo runs with a code.
	    	mStockCode = AppUtil.getParamValue("PARAM_STOCKCODE",true);
	        break;
	      }
	      case 2516:
	      case 2527:
	      case 4160:
	      {
	    	mStockCode = AppUtil.getParamValue("PARAM_STOCKCODE",true);
	    	mFundCompanyName = AppUtil.getParamValue("PARAM_ACCOUNT_COMPANY",true);
	    	mInfoString = AppUtil.getParamValue("PARAM_INFOSTRING",true);
	    	mStockHolderAccount = AppUtil.getParamValue("PARAM_ACCOUNT_DEPART",true);
	        break;
	      }
	      default:
	        break;
	    }
	    // onHide builds the form, and onFinish then sets the page title and displays it through
	    // showTitle.
	    onHide();
	    onFinish();
	}
	
	/**
	 * Reads column indexes from configuration keyed by state.value, so parseJJDES must set
	 * state.value to the reply tag first; each key falls back to 0.
	 */
	private void loadFundFieldIndex()
	{
	    this.mJJMCIndex = app.getConfigInt(this.state.value, "jjmcindex", 0);
	    this.mJJStateIndex = app.getConfigInt(this.state.value, "jjstateindex", 0);
	    this.mPriceIndex = app.getConfigInt(this.state.value, "priceindex", 0);
	    this.mFundCompanyCode = app.getConfigInt(this.state.value, "jjgsdm", 0);
	    this.mJJDMIndex = app.getConfigInt(this.state.value, "jjdmindex", 0);
	}
	
	private void initDistributeMethodSpinner()
	{    
	    // Resets the shared index to 0 so the bonus spinner starts on its first entry;
	    // buildContentView applies it right after with setSelection.
	    this.widthHint = 0;
	    this.mBonusList = new ArrayList();
	    this.mBonusList.add("份额分红");
	    this.mBonusList.add("现金分红");    
	    ArrayAdapter aaField = new ArrayAdapter(MainConfig.activity, android.R.layout.simple_spinner_item, mBonusList);    
	    aaField.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   
	    mBonusSpinner.setAdapter(aaField);            	
	}
	
	private void initRedeemMethodSpinner()
	{
	    // Also resets widthHint. buildContentView calls this before initDistributeMethodSpinner,
	    // which resets it again, and only the bonus spinner applies it with setSelection.
	    this.widthHint = 0;
        this.mRedemptionList = new ArrayList();
        this.mRedemptionList.add("取消");
        this.mRedemptionList.add("顺延");        	
	    ArrayAdapter aaTimeZone = new ArrayAdapter(MainConfig.activity, android.R.layout.simple_spinner_item, mRedemptionList);
	    aaTimeZone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    mRedemptionSpinner.setAdapter(aaTimeZone);        
	}
	
	/**
	 * Writes the packet header fields followed by one key=value text block, for commands 142, 143
	 * and 153. A write exception is printed, and the bytes written so far are still returned.
	 */
	private byte[] buildPrqLogin(ResponsePacket paramRequest,String ssss)
	{

	    ByteWriter bw = ByteWriter.createBuffer();
	    try
	    {
		    paramRequest.writeFields(bw);
	        ByteWriter.writeString(bw, ssss);
	    }
	    catch (Exception e)
	    {
	    	 e.printStackTrace();
	    }
	    return bw.toByteArray();
	}
	
	/**
	 * Writes the header, then mBusinessAmount, the literal B and the key=value block, for commands
	 * 139, 140, 144 and 146-148. For example, with mStockCode 123456 and amount 1000, command 139
	 * writes 1000, then B, then lines FUNDCODE=123456, JJDJGSDM=<column value> and MONEY=1000.
	 */
	private byte[] buildPrqFundTransAccount(ResponsePacket paramRequesta,String ssss)
	{

	    ByteWriter bw = ByteWriter.createBuffer();
	    try
	    {
			paramRequesta.writeFields(bw);
	        ByteWriter.writeString(bw, mBusinessAmount);
	        ByteWriter.writeString(bw, "B");
	        ByteWriter.writeString(bw, ssss);
	    } catch (Exception e) {
	    	 e.printStackTrace();
	    }
	    return bw.toByteArray();
	}
	
	/**
	 * Body of the command 150 lookup: the fixed values 1 and 100, the fund code, then 0.
	 * parsePrqLogin handles the reply.
	 */
	private byte[] buildJJDES(ResponsePacket paramRequestb)
	{
	    ByteWriter bw = ByteWriter.createBuffer();
	    try
	    {
			paramRequestb.writeFields(bw);
	        ByteWriter.writeString(bw, "1");
	        ByteWriter.writeString(bw, "100");
	        ByteWriter.writeString(bw, mStockCode);
	        ByteWriter.writeString(bw, "0");
	    } catch (Exception e) {   	 e.printStackTrace();    }
	    return bw.toByteArray();		
	}
	
	/**
	 * Body of the command 145 lookup: the values 0 and 100, then a single FUNDCODE line;
	 * parseJJDES handles the reply.
	 */
	private byte[] buildPrqFundRequest(ResponsePacket paramRequestc)
	{
	    ByteWriter bw = ByteWriter.createBuffer();
	    try
	    {
			paramRequestc.writeFields(bw);
	        ByteWriter.writeString(bw, "0");
	        ByteWriter.writeString(bw, "100");
	        ByteWriter.writeString(bw, "\r\nFUNDCODE=" + mStockCode + "\r\n");	        
	    } catch (Exception e) {   	 e.printStackTrace();    }
	    return bw.toByteArray();
	}
	
	/**
	 * Handles replies to order commands. An empty or null body is replaced by a generic success
	 * text, so the 1941 dialog is never blank.
	 */
	private void showResultMessage(ResponsePacket paramResponse)
	{
	    if ((paramResponse.body == null) || (paramResponse.body.equals("")))
	    {
	      paramResponse.body = "操作成功！";
	    }
	    showMessage(1941, "提示信息", paramResponse.body, 1);
	}
	
	/**
	 * Handles the command 137 reply: it skips four fields, reads a row count, finds the fund's row
	 * and copies its available column into mAvailableAmount. Returns true on every path.
	 */
	private boolean parseFundAvailable(ResponsePacket paramResponseb)
	{
	    boolean res = true;

	    paramResponseb.skipField();
	    paramResponseb.skipField();
	    paramResponseb.skipField();
	    paramResponseb.skipField();
	    
	    int i = paramResponseb.parseResultCode();
	    if (i > 0) 
	    {
	      String str = paramResponseb.readString(true);
	      if (str != null)
	      {
	    	  // Passes i + 1 as the table size argument, whereas parseE_MoneyCode derives that
	    	  // argument by counting newline characters (char 10).
	    	  String[][] strArr = paramResponseb.parseTable(str, i + 1);
	    	  int j = app.getConfigInt(paramResponseb.tag, "jjkyindex", 0);
	    	  int n = app.getConfigInt(paramResponseb.tag, "jjdmindex", 0);
	    	  
	    	  // Both configured columns must fit within row 0; otherwise the reply is ignored and
	    	  // mAvailableAmount keeps its old value.
	    	  if (((n < 0) || (n >= strArr[0].length)) || ((j < 0) || (j >= strArr[0].length)))
	    	  {
	    		  res = true;
	    	  }
	    	  else
	    	  {
		    	  for (int k = 0; ; k++)
		    	  {
		    	      if (k >= strArr.length)
		    	      {
			    	      res = true;
			    	      break;
		    	      }
		    	      // The first row whose code column starts with mStockCode wins. With
		    	      // mStockCode 12345, a row coded 123456 also matches, and an empty mStockCode
		    	      // matches row 0.
		    	      if (strArr[k][n].startsWith(mStockCode))
		    	      {
		    	          mAvailableAmount = strArr[k][j];
		    	          res = true;
		    	          break;
		    	      }
		    	  }  
	    	  }
	      }
	      else
		  {
		      res = true;
		  }
	    }
	    else
		{
		    res = true;
		}
	    
	    return res;
	}
	
	/**
	 * Handles the command 132 reply and takes the usable balance from rows whose currency column
	 * reads 人民币. Unlike parseFundAvailable, it skips no fields before the row count.
	 */
	private boolean parseE_MoneyCode(ResponsePacket paramResponsec)
	{
	    boolean res = true;
	    int i = paramResponsec.parseResultCode();
	    if (i > 0)
	    {
	      String str = paramResponsec.readString(true);
	      if (str != null)
	      {
	        String[][] StrArray = paramResponsec.parseTable(str, ResponsePacket.countChar(str, 10));
	        
	        // Both columns come from configuration keyed by the reply tag, with default 0. Only
	        // the usable column is bounds-checked, once per row.
	        int k = app.getConfigInt(paramResponsec.tag, "usableindex", 0);
	        int n = app.getConfigInt(paramResponsec.tag, "currencyindex", 0);
	        
	        // the last RMB row wins
	        for (int m = 0; m < StrArray.length; m++)
	        {
	          if ((StrArray[m][n].equals("人民币")) && (k >= 0) && (k < StrArray[0].length)) 
	          {
	              mAvailableAmount = StrArray[m][k];
	          }
	        }
	      }
	      else
		  {
		      res = true;
		  }			
	    }
	    else
	    {
	    	res = true;
	    }
	    return  res;
	}
	
	/**
	 * Handles the command 150 reply, reading fields in a fixed order: skip, company name, fund
	 * code, amount, skip, then the row count and the account table. A null name clears
	 * mFundCompanyName, while a null code or amount keeps the old value.
	 */
	private boolean parsePrqLogin(ResponsePacket paramResponsed)
	{   
	    boolean res = true;
	    paramResponsed.skipField();
	    String fcompName = paramResponsed.readString(true);
	    if (fcompName != null)
	    {
	        mFundCompanyName = fcompName;
	    }else
	    {
	        mFundCompanyName = "";
	    }
	    String ls_temp = paramResponsed.readString(false);
	    if (ls_temp != null)
		{
	        mStockCode = ls_temp;
	    }
	    ls_temp = paramResponsed.readString(false);
	    if (ls_temp != null)
	    {
	        mBusinessAmount = ls_temp;
	    }
	    paramResponsed.skipField();
	    
	    int i = paramResponsed.parseResultCode();
	    if (i > 0)
	    {
	        // The row count itself is stored as text; showAccount later replaces it with column 2
	        // of the chosen account.
	        mFundRate = Integer.toString(i);
	        String str = paramResponsed.readString(true);
	        if (str != null)  
	        {
		        mAccountArray = paramResponsed.parseTable(str, i); 
		                    // Once the accounts are known, pages 2504 and 2505 chain the 132 cash
		                    // query and page 2506 chains the 137 share query, each with ready set
		                    // to true.
		                    switch (this.state.colorIndex)
		                    {
		                      case 2504:
		                      case 2505:
		              	          {	        	  
			                          ResponsePacket paramRequest = new ResponsePacket(132, 1, this);
			                          paramRequest.ready = true;
			                          LinkManager.getInstance(paramRequest.ready).addAction(paramRequest);
			                          break;
		              	          }
		                      case 2506:
		              	          {	              	          
			                          ResponsePacket paramRequest = new ResponsePacket(137, 1, this);
			                          paramRequest.ready = true;
			                          LinkManager.getInstance(paramRequest.ready).addAction(paramRequest);
			                          break;
		              	          }
		                      default:
		                          break;
		                    }
	        }
	        else
	        {
		        res = true; 
	        }
	    }
	    else
	    {
	        res = true;
	    }
	    return  res;
	}
	
	/**
	 * Handles the command 145 reply. It stores four leading integers and reads a row count. When
	 * rows are present, it parses the fund table, loads the column indexes and chains a balance
	 * query.
	 */
	private boolean parseJJDES(ResponsePacket paramResponsee)
	{
	    boolean res = true;
	    mJJDMIndex = paramResponsee.parseResultCode();
	    mSecondFieldIndex = paramResponsee.parseResultCode();
	    mThirdFieldIndex = paramResponsee.parseResultCode();
	    mFourthFieldIndex = paramResponsee.parseResultCode();
	    
	    // A zero or negative count clears mFundRate and leaves mFundArray null, because encode
	    // cleared it before sending, so confirmOrder rejects the order through isOrderDataMissing.
	    int i = paramResponsee.parseResultCode();
	    if (i <= 0)
	    {
			res = true; 
	        mFundRate = "";
	    }
	    else
	    {
	        String str = paramResponsee.readString(true);
	        if (str != null)
	        {
		        // Here the size argument is the count of carriage returns (char 13) in the text.
		        mFundArray = paramResponsee.parseTable(str, ResponsePacket.countChar(str, 13));
		        // state.value must hold the reply tag before loadFundFieldIndex runs, because that
		        // method reads configuration under it.
		        state.value = paramResponsee.tag;
		        loadFundFieldIndex();
	    		  ResponsePacket paramRequest = null;
			      // Subscription and purchase pages chain the 132 cash query, and redemption pages
			      // 2503 and 4154 chain the 137 share query. Other pages, including 2504-2506 when
			      // they reach this point through requestFundInfo, chain nothing.
			      switch (state.colorIndex)
			      {
			   	      case 2501:
			   	      case 2502:
			   	      case 4152:
			   	      case 4153:
			            paramRequest = new ResponsePacket(132, 1, this);
			            break;
			   	      case 2503:
			   	      case 4154:
			            paramRequest = new ResponsePacket(137, 1, this);
			              break;
			   	      default:
			   	          break;
			      }
			      if (paramRequest != null)
			      {
			          paramRequest.ready = true;
			          LinkManager.getInstance(paramRequest.ready).addAction(paramRequest);
			      }
	        }
	        else
			{
			    res = true;
			}
	    }
	    
	    return res;
	}
	
	public void showTitle()
	{
	    showNotice(state.title, "", "");
	}
	  
	  
	/**
	 * Creates every row whatever the page, then adds only the subset that page needs. Every row
	 * field is therefore non-null afterwards, so onPageSelected and confirmOrder can set or read
	 * any of them.
	 */
	public void buildContentView() 
	{		
	    String availableCaption = "可用资金";
	    int availableStyle;
	    String amountCaption;
	    // Picks the captions and row style for the available and amount rows: redemption pages use
	    // share wording and the other pages use money wording.
	    switch(state.colorIndex)
		{
			case 2501:
			case 2504:
			case 4152:
			{
			    availableStyle = 0;
			    availableCaption = "可用资金";
			    amountCaption = "认购金额";
			    break;
			}	
			case 2502:
			case 2505:
			case 4153:
			{
			    availableStyle = 0;
			    availableCaption = "可用资金";
			    amountCaption = "申购金额";
			    break;
			}	
			case 2503:
			case 4154:
			    availableCaption = "可用份额";
			    // falls through: these redemptions share the share-based amount row
			case 2506:
			{
			    availableStyle = 2;
			    amountCaption = "赎回份额";
			    break;
			}	
			default:
			{
			    availableStyle = 0;
			    availableCaption = "可用资金";
			    amountCaption = "";
			    break;
			}
		}
	    
	    mFundCodeLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader"), 1);
	    mFundCodeLabel = createBorderedTextView("基金代码", -1, app.mainFont, -2, 0);
	    mFundCodeLabel.setPadding(0, 0, padding * 3, 0);
	    mFundCodeEdit = createEditText("", -1, -2);
	    // Input type 2 is the numeric class, and the length filter caps the code at six
	    // characters.
	    mFundCodeEdit.setInputType(2);
	    mFundCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
	    if (!AppUtil.isNullOrEmpty(mStockCode))
	    {
	        mFundCodeEdit.setText(mStockCode);
	    }
	    // The watcher is added after setText, so a preset code does not fire it.
	    watchTextChanges(mFundCodeEdit);
	    mFundCodeEdit.setOnTouchListener(new PrimaryTouchListener(this));
	    mFundCodeLayout.addView(mFundCodeLabel);
	    mFundCodeLayout.addView(mFundCodeEdit);
	    
	    mChooseAccountLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
	    mAccountText = createBorderedTextView("点击选择帐号", AppUtil.getDrawableId(getContext(), "tzt_querystock_srk"), app.mainFont, 190, 8);
	    mAccountText.setOnClickListener(mOnClickListener);
	    mChooseAccountLabel = new TextView(MainConfig.activity);
	    mChooseAccountLabel.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
	    mChooseAccountLabel.setTextColor(-19456);
	    mChooseAccountLabel.setText("股东账号");
	    mChooseAccountLabel.setPadding(0, 0, padding * 3, 0);
	    mChooseAccountLayout.addView(mChooseAccountLabel);
	    mChooseAccountLayout.addView(mAccountText);
	    
	    mBusinessAmountLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
	    mBusinessAmountLabel = createBorderedTextView(amountCaption, -1, app.mainFont, -2, 0);
	    mBusinessAmountLabel.setText(amountCaption);
	    mBusinessAmountLabel.setPadding(0, 0, padding * 3, 0);
	    mBusinessAmountEdit = createEditText("", -1, -2);
	    // 8194 is the numeric class combined with the decimal flag, so fractional amounts can be
	    // typed.
	    mBusinessAmountEdit.setInputType(8194);
	    mBusinessAmountEdit.setOnTouchListener(new SecondaryTouchListener(this));
	    mBusinessAmountLayout.addView(mBusinessAmountLabel);
	    mBusinessAmountLayout.addView(mBusinessAmountEdit);
	    
	    mRedeemLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
	    mRedeemLayout.setOrientation(0);
	    // Gravity 19 is left plus vertical centering, and orientation 0 is horizontal; the rows
	    // below repeat this setup.
	    mRedeemLayout.setGravity(19);
	    mRedeemLabel = createBorderedTextView("赎回标记", -1, app.mainFont, -2, 0);
	    mRedeemLabel.setPadding(0, 0, padding * 3, 0);
	    mRedemptionSpinner = createSpinner("");
	    initRedeemMethodSpinner();
	    mRedemptionSpinner.setOnItemSelectedListener(new SelectionIndexListener(this));
	    mRedeemLayout.addView(mRedeemLabel);
	    mRedeemLayout.addView(mRedemptionSpinner);
	    
	    mFundNameLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
	    mFundNameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
	    mFundNameLayout.setOrientation(0);
	    mFundNameLayout.setGravity(19);
	    mFundNameLabel = createBorderedTextView("基金名称", -1, app.mainFont, -2, 0);
	    mFundNameLabel.setPadding(0, 0, padding * 3, 0);
	    mFundNameText = new TextView(MainConfig.activity);
	    mFundNameText.setTextSize(app.mainFont);
	    mFundNameLayout.addView(mFundNameLabel);
	    mFundNameLayout.addView(mFundNameText);
	    
	    mFundStatusLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
	    mFundStatusLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
	    mFundStatusLayout.setOrientation(0);
	    mFundStatusLayout.setGravity(19);
	    mFundStatusLabel = createBorderedTextView("基金状态", -1, app.mainFont, -2, 0);
	    mFundStatusLabel.setPadding(0, 0, padding * 3, 0);
	    mFundStatusText = new TextView(MainConfig.activity);
	    mFundStatusText.setTextSize(app.mainFont);
	    mFundStatusLayout.addView(mFundStatusLabel);
	    mFundStatusLayout.addView(mFundStatusText);
	    
	    mAvailableLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), availableStyle);
	    mAvailableLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
	    mAvailableLayout.setOrientation(0);
	    mAvailableLayout.setGravity(19);
	    mAvailableLabel = createBorderedTextView(availableCaption, -1, app.mainFont, -2, 0);
	    mAvailableLabel.setPadding(0, 0, padding * 3, 0);
	    mAvailableText = new TextView(MainConfig.activity);
	    mAvailableText.setTextSize(app.mainFont);
	    mAvailableLayout.addView(mAvailableLabel);
	    mAvailableLayout.addView(mAvailableText);
	    
	    mFundNetValueLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 2);
	    mFundNetValueLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
	    mFundNetValueLayout.setOrientation(0);
	    mFundNetValueLayout.setGravity(19);
	    mFundNetValueLabel = createBorderedTextView("基金净值", -1, app.mainFont, -2, 0);
	    mFundNetValueLabel.setPadding(0, 0, padding * 3, 0);
	    mFundNetValueText = new TextView(MainConfig.activity);
	    mFundNetValueText.setTextSize(app.mainFont);
	    mFundNetValueLayout.addView(mFundNetValueLabel);
	    mFundNetValueLayout.addView(mFundNetValueText);
	    
	    mFundPriceLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 2);
	    mFundPriceLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
	    mFundPriceLayout.setOrientation(0);
	    mFundPriceLayout.setGravity(19);
	    mFundPriceLabel = createBorderedTextView("基金价格", -1, app.mainFont, -2, 0);
	    mFundPriceLabel.setPadding(0, 0, padding * 3, 0);
	    mFundPriceText = new TextView(MainConfig.activity);
	    mFundPriceText.setTextSize(app.mainFont);
	    mFundPriceLayout.addView(mFundPriceLabel);
	    mFundPriceLayout.addView(mFundPriceText);
	    
	    mBonusDistributionLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 0);
	    mBonusDistributionLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
	    mBonusDistributionLayout.setOrientation(0);
	    mBonusDistributionLayout.setGravity(19);
	    mBonusLabel = createBorderedTextView("分红方式", -1, app.mainFont, -2, 0);
	    mBonusLabel.setPadding(0, 0, padding * 3, 0);
	    mBonusSpinner = createSpinner("");
	    initDistributeMethodSpinner();
	    mBonusSpinner.setSelection(widthHint);
	    mBonusSpinner.setOnItemSelectedListener(new SelectionPositionListener(this));
	    mBonusDistributionLayout.addView(mBonusLabel);
	    mBonusDistributionLayout.addView(mBonusSpinner);
	    
	    mCurrentSettingLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 2);
	    mCurrentSettingLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
	    mCurrentSettingLayout.setOrientation(0);
	    mCurrentSettingLayout.setGravity(19);
	    mCurrentSettingLabel = createBorderedTextView("当前设置", -1, app.mainFont, -2, 0);
	    mCurrentSettingLabel.setPadding(0, 0, padding * 3, 0);
	    mCurrentSettingText = new TextView(MainConfig.activity);
	    mCurrentSettingText.setTextSize(app.mainFont);
	    // Shows mInfoString, the launch parameter the constructor reads for pages 2516, 2527 and
	    // 4160.
	    mCurrentSettingText.setText(mInfoString);
	    mCurrentSettingLayout.addView(mCurrentSettingLabel);
	    mCurrentSettingLayout.addView(mCurrentSettingText);
	    
	    mAvailableSharesLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 2);
	    mAvailableSharesLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
	    mAvailableSharesLayout.setOrientation(0);
	    mAvailableSharesLayout.setGravity(19);
	    mAvailableSharesLabel = createBorderedTextView("可用份额", -1, app.mainFont, -2, 0);
	    mAvailableSharesLabel.setPadding(0, 0, padding * 3, 0);
	    mAvailableSharesText = new TextView(MainConfig.activity);
	    mAvailableSharesText.setTextSize(app.mainFont);
	    mAvailableSharesLayout.addView(mAvailableSharesLabel);
	    mAvailableSharesLayout.addView(mAvailableSharesText);
	    
	    mCompanyFundCodeLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader"), 1);
	    mCompanyFundCodeLabel = createBorderedTextView("基金公司代码：", -1, app.mainFont, -2, 0);
	    mCompanyFundCodeLabel.setPadding(0, 0, padding * 3, 0);
	    mCompanyFundCodeText = new TextView(MainConfig.activity);
	    mCompanyFundCodeText.setTextSize(app.mainFont);
	    mCompanyFundCodeLayout.addView(mCompanyFundCodeLabel);
	    mCompanyFundCodeLayout.addView(mCompanyFundCodeText);
	    
	    mCompanyFundNameLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 2);
	    mCompanyFundNameLabel = createBorderedTextView("基金公司名称：", -1, app.mainFont, -2, 0);
	    mCompanyFundNameLabel.setPadding(0, 0, padding * 3, 0);
	    mCompanyFundNameText = new TextView(MainConfig.activity);
	    mCompanyFundNameText.setTextSize(app.mainFont);
	    mCompanyFundNameLayout.addView(mCompanyFundNameLabel);
	    mCompanyFundNameLayout.addView(mCompanyFundNameText);
	    
	    mOtherAccountLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 2);
	    mOtherAccountLabel = createBorderedTextView("增加基金帐号：", -1, app.mainFont, -2, 0);
	    mOtherAccountLabel.setPadding(0, 0, padding * 3, 0);
	    mTransferAccountEdit = createEditText("", -1, -2);
	    // 8192 is the decimal flag alone, with no input class bit.
	    mTransferAccountEdit.setInputType(8192);
	    mOtherAccountLayout.addView(mOtherAccountLabel);
	    mOtherAccountLayout.addView(mTransferAccountEdit);
	    
	    mNoticeLayout = createButtonRow(AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter"), 2);
	    mNoticeText = new TextView(MainConfig.activity);
	    mNoticeText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
	    mNoticeText.setTextSize(app.mainFont);
	    mNoticeText.setTextColor(-19456);
	    mNoticeText.setText("注：若您已经在该机构登记过帐户，请输入该帐户；若未在该机构登记，则请忽略此项。");
	    mNoticeLayout.addView(mNoticeText);
	    
	    // Row choice per page: only 2503 adds the redeem row, 2504 adds the price row, and 2506
	    // shows the shares row in place of the available row.
	    switch(state.colorIndex)
	    {
	    	case 2501:
	    	case 2502:
	    	case 2503:
	    	case 4152:
	    	case 4153:
	    	case 4154:
	    	{
	    	    addView(mFundCodeLayout);
	    	    addView(mBusinessAmountLayout);
	    	    if (state.colorIndex == 2503)
	    	    {
	    	        addView(mRedeemLayout);
	    	    }
	    	    addView(mFundNameLayout);
	    	    addView(mFundStatusLayout);
	    	    addView(mAvailableLayout);
	    	    addView(mFundNetValueLayout);
	    	    break;
	    	}
	    	case 2504:
	    	{
	    	    addView(mFundCodeLayout);
	    	    addView(mChooseAccountLayout);
	    	    addView(mBusinessAmountLayout);
	    	    addView(mFundNameLayout);
	    	    addView(mAvailableLayout);
	    	    addView(mFundPriceLayout);
	    	    break;
	    	}
	    	case 2505:
	    	{
	    	    addView(mFundCodeLayout);
	    	    addView(mChooseAccountLayout);
	    	    addView(mBusinessAmountLayout);
	    	    addView(mFundNameLayout);
	    	    addView(mAvailableLayout);
	    	    break;
	    	}
	    	case 2506:
	    	{
	    	    addView(mFundCodeLayout);
	    	    addView(mChooseAccountLayout);
	    	    addView(mBusinessAmountLayout);
	    	    addView(mFundNameLayout);
	    	    addView(mAvailableSharesLayout);
	    	    break;
	    	}
	    	case 2516:
	    	case 4160:
	    	{
	    	    addView(mFundCodeLayout);
	    	    addView(mBonusDistributionLayout);
	    	    addView(mCurrentSettingLayout);
	    	    // On these pages the fund name row shows the launch company name, not a looked-up
	    	    // fund name.
	    	    mFundNameText.setText(mFundCompanyName);
	    	    addView(mFundNameLayout);
	    	    if (mFundCodeEdit != null)
	    	    {
	    	        // Focus and the soft keyboard are requested here; the first onPageSelected
	    	        // clears them while mNeedRequestFocus is still true.
	    	        mFundCodeEdit.setFocusableInTouchMode(true);
	    	        mFundCodeEdit.requestFocus();
	    	        ((InputMethodManager) mFundCodeEdit.getContext().getSystemService("input_method")).toggleSoftInput(0, 2);
	    	    }
	    	    break;
	    	}
	    	case 2527:
	    	{
	    	    // Page 2527 shows mStockHolderAccount in the company code row and mFundCompanyName
	    	    // in the company name row.
	    	    mCompanyFundCodeText.setText(mStockHolderAccount);
	    	    addView(mCompanyFundCodeLayout);
	    	    mCompanyFundNameText.setText(mFundCompanyName);
	    	    addView(mCompanyFundNameLayout);
	    	    addView(mOtherAccountLayout);
	    	    addView(mNoticeLayout);
	    	    break;
	    	}
	    	default:
	    	    break;
	    }
	}


    /**
     * 发送数据
     */
	public void sendRequest() 
	{
	    // Sends the order for the current page with ready set to false, unlike the chained
	    // queries, which pass true. onDataLoaded passes every one of these replies to
	    // showResultMessage.
	    this.loading = true;
	    ResponsePacket paramRequest = null;
	    
	    switch(state.colorIndex)
		{
			case 2501:
			case 4152: 
		    { 
		        paramRequest = new ResponsePacket(144,1,this);
		        break;
		    }  
			case 2502: 
			case 4153: 
		    { 
		        paramRequest = new ResponsePacket(139,1,this);
		        break;
		    } 
			case 2503: 
			case 4154:
		    { 
		        paramRequest = new ResponsePacket(140,1,this);
		        break;
		    }  		    
			case 2504: 
		    {     
		    	paramRequest = new ResponsePacket(146,1,this);
		        break;
		    } 
			case 2505: 
		    {
		    	paramRequest = new ResponsePacket(147,1,this);
		        break;
		    } 
			case 2506:  
		    { 
		    	paramRequest = new ResponsePacket(148,1,this);
		        break;
		    } 
			case 2516:
			case 4160: 
		    { 
		    	paramRequest = new ResponsePacket(142,1,this);
		        break;
		    } 
			case 2527:  
		    { 
		    	paramRequest = new ResponsePacket(153,1,this);
		        break;
		    }
			default:
			    break;
		}	    
	    
	    if (paramRequest != null)
	    {
	        paramRequest.ready = false;
	        LinkManager.getInstance(paramRequest.ready).addAction(paramRequest);
	    }	
	}
	
	@Override
	public void onPageSizeChanged(int pageCode, int result)
	{
	    // 23: the user confirmed the order dialog
	    if (result == 23)
	    {
	        // These cases match the page codes that confirmOrder passes to showMessage as the
	        // dialog code.
	        switch (pageCode)
	        {
	            case 2501:
	            case 2502:
	            case 2503:
	            case 2504:
	            case 2505:
	            case 2506:
	            case 2516:
	            case 2527:
	            case 4152:
	            case 4153:
	            case 4154:
	            case 4160:
	                sendRequest();
	                break;
	            default:
	                break;
	        }
	    }
	}
	
	@Override
	public void onError(String message, int code, ResponsePacket paramResponse)
	{
	    // A pending load is closed before the error is reported. A negative result shows a dialog,
	    // and any other result goes to the pending text together with the code.
	    if (loading)
	    {
	        onPageAction(false, true, 100);
	    }
	    if (!AppUtil.isNullOrEmpty(message))
	    {
	        if (paramResponse.result < 0)
	        {
	            showMessage(1941, "", message, 3);
	        }
	        else
	        {
	            setPendingText(message, code);
	        }
	    }
	}
	
	/**
	 * Serializes each command from the current fields and returns null for unknown commands.
	 * Commands 139, 140 and 144 index mFundArray row 1 and commands 146-148 index mAccountArray;
	 * confirmOrder checks both through isOrderDataMissing before it shows the confirmation.
	 */
	@Override
	public byte[] encode(ResponsePacket paramRequest)
	{
		byte[] re;
	    switch(paramRequest.command)
	    {
	    case 132:
	    case 137:
	    {
		    // Commands 132 and 137 share one body; only the command number tells their replies
		    // apart in onDataLoaded.
		    re = buildBalanceQuery(paramRequest);
		    break;
	    }
	    case 139:
	    case 144:
	    {        
		    re = buildPrqFundTransAccount(paramRequest, "\r\nFUNDCODE=" + mStockCode + "\r\n" + "JJDJGSDM=" + mFundArray[1][mFundCompanyCode] + "\r\n" + "MONEY=" + mBusinessAmount + "\r\n");
		    break;
	    }
	    case 140:
	    {        
		    // Redemption sends the typed share count as Price and widthHint as redeemtype.
		    re = buildPrqFundTransAccount(paramRequest, "\r\nFUNDCODE=" + mStockCode + "\r\n" + "JJDJGSDM=" + mFundArray[1][mFundCompanyCode] + "\r\n" + "Price=" + mBusinessAmount + "\r\n" + "redeemtype=" + widthHint + "\r\n");
		    break;
	    }
	    case 142:
	    {        
		    // The bonus-method change sends mFundCompanyName as JJDJGSDM and widthHint as FHTYPE.
		    // When widthHint is 1, confirmOrder names the second mBonusList entry, 现金分红.
		    re = buildPrqLogin(paramRequest, "\r\nJJDJGSDM=" + mFundCompanyName + "\r\n" + "FUNDCODE=" + mStockCode + "\r\n" + "FHTYPE=" + widthHint + "\r\n");
		    break;
	    }
	    case 143:
	    {
		    re = buildPrqLogin(paramRequest, "\r\nOFUNDCODE=" + mStockCode + "\r\n" + "IFUNDCODE=" + mSearchDstStockCode + "\r\n" + "Volume=" + mBusinessAmount + "\r\n");
		    break;
	    }
	    case 145:
	    {
		    // Clearing the table here means an empty 145 reply leaves the fund pages blocked by
		    // isOrderDataMissing, instead of keeping a stale table.
		    mFundArray = null;
		    re = buildPrqFundRequest(paramRequest);
		    break;
	    }
    	    case 146:
    	    case 147:
    	    case 148:
	    {
		    // Account row widthHint supplies WTACCOUNT from column 0 and WTACCOUNTTYPE from column
		    // 1; with widthHint 1, both come from the second parsed row.
		    re = buildPrqFundTransAccount(paramRequest, "\r\nWTACCOUNTTYPE=" + mAccountArray[widthHint][1] + "\r\n" + "WTACCOUNT=" + mAccountArray[widthHint][0] + "\r\n" + "FUNDCODE=" + mStockCode + "\r\n" + "VOLUME=" + mBusinessAmount + "\r\n");
    		break;
	    }
        case 150:
        {
		    re = buildJJDES(paramRequest);
	        break;
        }
        case 153:
        {
        	// Registration sends the personal fields blank and fills only JJDJGSDM, from
        	// mStockHolderAccount.
        	String s = "\r\nJJGDXM=\r\nJJGDLB=\r\nJJSEX=\r\nJJYZBM=\r\nJJADDRESS=\r\nJJTELPHONE=\r\nJJDJGSDM=" + mStockHolderAccount + "\r\nJJTADM=\r\n";
	    	re = buildPrqLogin(paramRequest, s);
		    break;
        }
        default:
            re = null;
            break;
	    }
	    return re;
	}
	
	/**
	 * Synchronized, so replies are handled one at a time on this view. Lookups and balance queries
	 * update fields, order commands show their result, and unknown commands return before the
	 * refresh steps.
	 */
	@Override
	public synchronized void onDataLoaded(ResponsePacket paramResponse)
	{
	    switch(paramResponse.command)
	    {
	    case 132:
	    {
		    parseE_MoneyCode(paramResponse);
	        break;
	    }
	    case 137:
	    {
		    parseFundAvailable(paramResponse);
	        break;
	    }
	    case 139: 
	    case 140:
	    case 142: 
	    case 143:
	    case 144: 
	    case 146: 
	    case 147: 
	    case 148:
	    {
		    showResultMessage(paramResponse);
	        break;
	    }
	    case 145:
	    {
		    parseJJDES(paramResponse);
		    break;
	    }
	    case 150:
	    {
		    parsePrqLogin(paramResponse);
			break;
	    }
	    case 153:
		    showResultMessage(paramResponse);		    
		    break;
	    default:
	        return;
		}

    	// Every handled reply goes to setItem, and then doWork and refreshView redraw the form.
    	setItem(paramResponse);
    	// A failure in doWork is printed and swallowed so refreshView still runs.
    	try 
    	{
	        doWork();
		} catch (Exception e) 
		{
			System.out.println("initData Error");
			e.printStackTrace();
		}	        
        refreshView();
	}
	
	@Override
	public void onRefresh(boolean paramBoolean)
	{
	    // A refresh re-runs onVisible, so the lookup for the current page is requested again.
	    super.onRefresh(paramBoolean);
	    onVisible(paramBoolean);
	}
	
	
	/**
	 * Titles are set only for the order pages; for 2516, 2527 and 4160, state.title keeps its
	 * existing value when showTitle runs.
	 */
	@Override
	public void onFinish()
	{
	    switch (this.state.colorIndex)
		{
		    case 2501:
		    {
				state.title = "基金认购";
				break;
		    }
		    case 2502:
		    {
				state.title = "基金申购";
				break;
		    }
		    case 2503:
		    {
				state.title = "基金赎回";
				break;
		    }		    
		    case 2504:
		    {
				state.title = "场内认购";
				break;
		    }
		    case 2505:
		    {
				state.title = "场内申购";
				break;
		    }
		    case 2506:
		    {
				state.title = "场内赎回";
				break;
		    }
		    case 4152:
		    {
				state.title = "产品认购";
				break;
		    }
		    case 4153:
		    {
				state.title = "产品申购";
				break;
		    }
		    case 4154:
		    {
				state.title = "产品赎回";
				break;
		    }
		    default:
		        break;
		}
	    showTitle();
	}
	
	@Override
	public void onHide()
	{
		// Rebuilds from scratch: all children are removed, then the title, the page rows and the
		// footer are added in that order.
		this.removeAllViews();
	    // The title view is created only when the device flag is off. Otherwise mTitleText keeps
	    // its previous value, which is null unless an earlier call set it.
	    if(!MainConfig.deviceInfo.supportsFeatureP)
		{
		    mTitleText = createTextView(state.title);
		}
		if ((mTitleText != null) )
		{
		    addView(mTitleText);
		}
		
		switch (state.colorIndex)
		{	        
		    case 2501:
		    case 2502:
		    case 2503:    
		    case 2504:
		    case 2505:
		    case 2506:
		    case 2516:
		    case 2527:
		    case 4152:
		    case 4153:
		    case 4154:
		    case 4160:
		    {
				buildContentView();
			    break;
		    }
		    default:
		        break;
		}
		
		loadFooter();
	} 
	/**
	 * Attaches a ProductCodeWatcher tied to this view; buildContentView calls this for the fund
	 * code field.
	 */
	@Override
	public void watchTextChanges(final tztEditText paramTztEditText){paramTztEditText.addTextChangedListener(new ProductCodeWatcher(this, paramTztEditText));}

	/**
	 * Form item 1104 starts confirmOrder, 1109 re-runs the fund lookup through requestFundInfo,
	 * and any other code goes to the base class.
	 */
	@Override
	public void handleAction(FormItem paramView){switch(paramView.code){case 1104: FundOrderView.this.confirmOrder(); break;case 1109: FundOrderView.this.requestFundInfo(); break;default: super.handleAction(paramView); }}
	/**
	 * Copies the parsed reply fields into the display rows for the current page.
	 */
	@Override
	public void onPageSelected(int position)
	{
	    switch (state.colorIndex)
		{
		case 2501: 
		case 2502: 
		case 2503:
		case 4152:
		case 4153:
		case 4154:
        if (this.mFundArray != null)
        {
	         // Each column index is checked only against the width of row 1; an index at or past
	         // the end shows an empty string.
	         String str1 = this.mJJMCIndex >= this.mFundArray[1].length ? "" : this.mFundArray[1][this.mJJMCIndex];
			 mFundNameText.setText(str1);
			 String str2 = this.mJJStateIndex >= this.mFundArray[1].length ? "" : this.mFundArray[1][this.mJJStateIndex];
			 mFundStatusText.setText(str2);
			 mAvailableText.setText(this.mAvailableAmount);
			 String str3 = this.mPriceIndex >= this.mFundArray[1].length ? "" : this.mFundArray[1][this.mPriceIndex];
			 mFundNetValueText.setText(str3);
        }
        break;
		case 2504:
		case 2505:
		case 2506:
	        if(this.mAccountArray != null)
	        {
		        // widthHint picks the displayed account, so showAccount also takes mFundRate from
		        // that same row.
		        showAccount(this.widthHint);
		        mFundNameText.setText(mFundCompanyName);
	        	mAvailableText.setText(mAvailableAmount);
	        	// 2506's layout holds the shares row (137), not mAvailableLayout.
	        	mAvailableSharesText.setText(mAvailableAmount);
			    mFundPriceText.setText(mBusinessAmount);
	        }
	        break;
	    case 2516:
	    case 4160:
	      if ((this.mNeedRequestFocus) && (this.mFundCodeEdit != null))
	      {
	    	  mFundCodeEdit.clearFocus();
	    	  app.hideSoftInputs();
	      }
	      // The flag is cleared after the first call, so later selections leave focus as the user
	      // set it.
	      this.mNeedRequestFocus = false;
	      break;
	    default:
	      break;
		}
	}
	
	@Override
	public void onVisible(boolean paramBoolean)
	{
	    // loading is set before a request is chosen; onError reads it to close the load state.
	    loading = true;
		ResponsePacket paramRequest = null;
	    
	    switch(state.colorIndex)
	    {
	    	case 2501: 
	    	case 2502: 
	    	case 2503:
	    	case 4152:
	    	case 4153:
	    	case 4154:
			    if(!AppUtil.isNullOrEmpty(mStockCode))
		        {
		        	paramRequest = new ResponsePacket(145,1,this);
		        }
		        break;
	    	case 2504:
	    	case 2505:
	 	    case 2506:
			    if(!AppUtil.isNullOrEmpty(mStockCode))
		        {
		        	paramRequest = new ResponsePacket(150,1,this);
		        }
		        break;
	    	case 2516:
	    	case 4160:
				// On first showing, pages 2516 and 4160 send nothing and only push an empty packet
				// through setItem, and any exception is swallowed. Later calls return without a
				// request.
				if(this.mNeedRequestFocus)
				{
				    try
					{
		    	    	setItem(new ResponsePacket());
		    	    	return;
					}
		    	    catch (Exception e)
					{
		    	        return;
					}
				}
	    	    return;
	    	default:
	    	    break;	
	    }
	    if(paramRequest != null)
		{
			// The caller's flag becomes the packet's ready value and is passed to
			// LinkManager.getInstance.
			paramRequest.ready = paramBoolean;
		    LinkManager.getInstance(paramRequest.ready).addAction(paramRequest);
		}		
	}
	
	/**
	 * Body of commands 132 and 137: the header fields followed by 0 and 100.
	 */
	public byte[] buildBalanceQuery(ResponsePacket paramRequest)
	{
	    ByteWriter bw = ByteWriter.createBuffer();
	    try
	    {
			paramRequest.writeFields(bw);
	        ByteWriter.writeString(bw, "0");
	        ByteWriter.writeString(bw, "100");
	    } catch (Exception e) {   	 e.printStackTrace();    }
	    return bw.toByteArray();
	}
	
	/**
	 * Fund pages need the 145 table and on-exchange pages need the 150 account table, because
	 * encode indexes them; the other pages need neither.
	 */
	private boolean isOrderDataMissing()
	{
	    switch (state.colorIndex)
	    {
	    case 2501: case 2502: case 2503: case 4152: case 4153: case 4154:
	        return mFundArray == null;
	    case 2504: case 2505: case 2506:
	        return mAccountArray == null;
	    default:
	        return false;
	    }
	}
	
	/**
	 * The label shows column 0 of row index, but mFundRate always reads row widthHint;
	 * onPageSelected passes widthHint, so the two agree. Ends with refreshView.
	 */
	public void showAccount(int index)
	{
	    if (mAccountArray != null)
	    {
	        mAccountText.setText(mAccountArray[index][0]);
	        mFundRate = mAccountArray[widthHint][2];
	    }
	    else
	    {
	        mAccountText.setText("");
	        mFundRate = "";
	    }
	    refreshView();
	}
	
	/**
     * 服务器请求
     */
    public void requestFundInfo() 
    {
		// Re-runs the 145 lookup for the fund and on-exchange pages when a code is present; for
		// 2504-2506, parseJJDES chains no balance query afterwards.
		loading = true;
		ResponsePacket localObject = null;
	    switch(state.colorIndex)
	    {
	    	case 2501:
	    	case 2502:
	    	case 2503:
	    	case 2504:
	    	case 2505:
	    	case 2506:
	    	case 4152:
	    	case 4153:
	    	case 4154:
		        if(!AppUtil.isNullOrEmpty(mStockCode))
		        {
		        	localObject = new ResponsePacket(145,1,this);
		        }
	        	break;
	    	default:
	    	    break;
	    }
	    if(localObject != null)
		{
			localObject.ready = true;
		    LinkManager.getInstance(localObject.ready).addAction(localObject);
		}
    }
	
    /**
     * 基金信息校验
     */
	public void confirmOrder() 
	{
	    String amount = mBusinessAmountEdit.getText().toString();
	    // The default message labels the typed amount as the price on every order page; pages
	    // 2516, 4160 and 2527 replace it below.
	    String msg = "基金代码:" + mFundCodeEdit.getText() + "\r\n基金名称:" + mFundNameText.getText() + "\r\n价格:" + amount + "\r\n是否同意发出该笔委托?";
	    
	    switch(state.colorIndex)
		{			
		case 2501:  
		case 2502: 
		case 2504: 
		case 2505: 
		case 4152:
		case 4153:
		{
		    // Money pages require an amount and share pages require a share count; empty input
		    // stops with a toast before any data check.
		    if (amount.equals(""))
		    {
		        app.showToast("请输入基金金额");
		        return;
		    }
			break;
		}	
		case 2503:  
		case 2506:
		case 4154:
		{
		    if (amount.equals(""))
		    {
		        app.showToast("请输入基金份额");
		        return;
		    }
			break;
		}	
		case 2516:   
		case 4160:
		{
			// widthHint indexes mBonusList here, so it must stay within the two entries. The empty
			// check uses mStockCode, not the edit text.
			msg = "基金代码: " + mStockCode + "\r\n基金名称: " + mFundCompanyName + "\r\n分红方式: " + (String) mBonusList.get(widthHint) + "\r\n";    
		    if(mStockCode.equals(""))
    	    {
		        app.showToast("请输入基金代码"); 
		        return;
		    }
			break;
		}	
		case 2527:  
		{	    	
		    msg = "基金代码: " + mStockHolderAccount + "\r\n基金名称: " + mFundCompanyName + "\r\n";
    	    if(mStockHolderAccount.equals(""))
    	    {
		        app.showToast("基金代码不能为空"); 
		        return;
		    }
			break;
		}
		default:
		    break;
		} 				
	    
        // Runs after the per-page checks, so an empty amount is reported before a missing lookup.
        if (isOrderDataMissing())
        {
            app.showToast("请输入正确的基金代码");
            return;
        }
        // When AppUtil.isStatusCode accepts the page code, the typed code must also pass
        // canShowFund; otherwise an error dialog replaces the confirmation.
        if (AppUtil.isStatusCode(state.colorIndex) && !AppUtil.canShowFund(mFundCodeEdit.getText().toString(), false))
        {
            showMessage(1941, "提示信息", "请输入正确的青禾理财产品代码!", 1);
        }
        else
        {
            // An empty amount keeps the previous mBusinessAmount; pages 2516, 4160 and 2527
            // require no amount.
            if (!AppUtil.isNullOrEmpty(amount))
            {
            	mBusinessAmount = amount;
            }
            // The page code is passed as the dialog code, matching the cases onPageSizeChanged
            // checks before it calls sendRequest on result 23.
            showMessage(state.colorIndex, "", msg, 0);
        }			    
	}
	
}
