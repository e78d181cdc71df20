/*
 * Shows a fixed-investment form, either for creating a plan (code 2604) or for editing one (code
 * 2605), and exchanges its data through LinkManager. The constructor seeds the codes from app
 * parameters or from a saved row, and onHide then builds the form. onVisible queues a fund query
 * (616); in onDataLoaded its reply triggers a second request (132), and encode serializes each
 * outgoing packet by command. submit validates the inputs and sets submitPending, so the next
 * onVisible sends the create (551) or edit (615) command instead. The begin and end date ints are
 * shared with the four date listener classes, which change them and redraw the date text.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.InputType;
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
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

// 定投
public class FixedInvestPage extends ContentLayout
{
	/**
	 * Holds ItemData arrays, one per form row; loadGroupTable fills it and onHide lays it out.
	 */
	private LinkedList groupRows = new LinkedList();

	private String fundCode = "";
	private String fundName = "";
	private String companyCode = "";
	private String companyName = "";
	private String remark = "";
	private String usableMoney = "";
	private String beginDate = "";
	private String endDate = "";
	public String productCode = "";
	public String dealCode = "";
	public String channelCode = "";

	/**
	 * Column positions in the fund query reply. They stay -1 until parseFundInfo reads them from
	 * config, and each read falls back to the current value.
	 */
	public int fundCodeIndex = -1;
	public int fundNameIndex = -1;
	public int companyCodeIndex = -1;
	public int companyNameIndex = -1;
	boolean ready = true;

	/**
	 * Set by submit and cleared by onVisible when it sends the create or edit command, so each
	 * submit sends one such packet.
	 */
	private boolean submitPending;

	// 日期选择
	int beginYear;
	/**
	 * Months are zero-based, as Calendar and DatePickerDialog use them; the display code adds 1.
	 */
	int beginMonth;
	int beginDay;
	int endYear;
	int endMonth;
	int endDay;

	/**
	 * Each listener keeps this page and reads or writes the date fields above.
	 */
	View.OnClickListener beginClickListener = new FixedInvestBeginDateClickListener(this);
	View.OnClickListener endClickListener = new FixedInvestEndDateClickListener(this);
	DatePickerDialog.OnDateSetListener beginSetListener = new FixedInvestBeginDateSetListener(this);
	DatePickerDialog.OnDateSetListener endSetListener = new FixedInvestEndDateSetListener(this);

	// 修改定投
	public String deductWay;
	/**
	 * In edit mode these come from the saved row. populateSpinner matches them against spinner
	 * entries, and they are written into the submit packets.
	 */
	public String deductDate;
	public String investType;
	public String investAmount;

	private TextView titleView10;

	public FixedInvestPage(Activity activity, View view, int code, Bounds bounds)
	{

		super(activity, view, bounds, code, false);
		// The page code is kept in state.colorIndex, and every later branch switches on it: the
		// title, the spinner selection and the commands sent.
		state.colorIndex = code;
		switch (state.colorIndex)
		{
			case 2604 :// 定投申请
				fundCode = AppUtil.getParamValue("PARAM_JIJIN_CHAXUNDAIMA", true);
				companyCode = AppUtil.getParamValue("PARAM_JIJIN_GONGSIDAIMA", true);
				break;
			case 2605 :// 定投编辑
			{
				String s = AppUtil.getParamValue("PARAM_INFOSTRING", true);
				if (!AppUtil.isNullOrEmpty(s))
				{
					// The saved plan arrives as one packed row. parseTable with a row count of 1
					// gives cellValues[0], whose eleven columns are copied in a fixed order.
					ResponsePacket inPacket2 = new ResponsePacket(0, 0, null);
					state.cellValues = inPacket2.parseTable(s, 1);
					companyCode = state.cellValues[0][0];
					fundCode = state.cellValues[0][1];
					deductWay = state.cellValues[0][2];
					deductDate = state.cellValues[0][3];
					beginDate = state.cellValues[0][4];
					endDate = state.cellValues[0][5];
					investType = state.cellValues[0][6];
					investAmount = state.cellValues[0][7];
					productCode = state.cellValues[0][8];
					dealCode = state.cellValues[0][9];
					channelCode = state.cellValues[0][10];
				}
			}
				break;
			default :
				break;
		}
		// Order matters here: the rows must be parsed and onFinish must set the title before
		// onHide builds the views from both.
		loadGroupTable();
		onFinish();
		onHide();
	}

	private void loadGroupTable()
	{
		String paramName = "";
		switch (state.colorIndex)
		{
			case 2604 :
			case 2605 :
				paramName = "tzttradefunddingtoukaihu";
				break;
		}
		// Any other page code leaves paramName empty, so groupRows stays empty and onHide adds
		// only the title.
		if (!AppUtil.isNullOrEmpty(paramName))
		{
			ViewUtil.parseColumns(paramName, groupRows);
		}
	}

	void displayBeginDate(TextView textView)
	{
		// Example: beginMonth 2 and beginDay 5 print as 03 and 05 after the year.
		textView.setText(beginYear + "-" + padTwo(beginMonth + 1) + "-" + padTwo(beginDay));
	}

	// 填充下拉框并设置初始选项
	private void populateSpinner(String controlId, String paramName)
	{
		widthHint = 0;
		String s = MainConfig.getSystemSetting().getValue(paramName);
		if (!AppUtil.isNullOrEmpty(s))
		{
			// Each row of the setting grid is one option. Column 0 is the label shown, and for the
			// deduct-type setting column 1 is the value compared with deductWay.
			String tmp[][] = AppUtil.parseGrid(s);
			ArrayList list = new ArrayList();
			int i1 = 0;
			for (; i1 < tmp.length; i1++)
				list.add(tmp[i1][0]);

			ArrayAdapter adapter = new ArrayAdapter(MainConfig.activity, android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinner = (Spinner) findViewWithTag(controlId);
			// instanceof is false for null, so a missing view leaves the spinner untouched.
			if (spinner instanceof Spinner)
			{
				spinner.setAdapter(adapter);
				switch (state.colorIndex)
				{
					case 2604 :// 定投申请
						spinner.setSelection(0);
						break;
					case 2605 :// 定投编辑
						// 初始选项为与已保存值相同的一项，无相同项时为第一项
						if (paramName.equals("tzttradefunddtkhkoukuantype"))
						{
							if (tmp.length > 0)
							{
								// Selection starts at the first entry and each later match
								// overwrites it, so the last matching row wins; with no match the
								// first entry stays selected.
								spinner.setSelection(0);
								for (int k = 0; k < tmp.length; k++)
									if (tmp[k][1].equals(deductWay))
										spinner.setSelection(k);
							}
						}
						else if (paramName.equals("tzttradefunddtkhkoukuandatemonth") || paramName.equals("tzttradefunddtkhkoukuandateweek"))
						{
							if (tmp.length > 0)
							{
								// Same rule, matching column 0 against deductDate.
								spinner.setSelection(0);
								for (int k = 0; k < tmp.length; k++)
									if (tmp[k][0].equals(deductDate))
										spinner.setSelection(k);
							}
						}
						else if (paramName.equals("tzttradefunddtkhtouzitype"))
						{
							if (tmp.length > 0)
							{
								// Same rule, matching column 0 against investType.
								spinner.setSelection(0);
								for (int k = 0; k < tmp.length; k++)
									if (tmp[k][0].equals(investType))
										spinner.setSelection(k);
							}
						}
						break;
				}
				spinner.setOnItemSelectedListener(new FixedInvestSpinnerSelectListener(this, paramName, tmp));
			}

		}
	}

	void displayEndDate(TextView textView)
	{
		textView.setText(endYear + "-" + padTwo(endMonth + 1) + "-" + padTwo(endDay));
	}

	private String padTwo(int i)
	{
		// Example: 9 gives 09 and 12 stays 12.
		return i < 10 ? "0" + String.valueOf(i) : String.valueOf(i);
	}

	private String getInputText(String tag)
	{
		String s = "";
		EditText l1 = (EditText) findViewWithTag(tag);
		// A missing view yields an empty string, which submit treats as no input.
		if (l1 != null)
		{
			s = l1.getText().toString();
		}
		return s;
	}

	private String getTextViewText(String tag)
	{
		String s = "";
		TextView l1 = (TextView) findViewWithTag(tag);
		if (l1 != null)
		{
			s = l1.getText().toString();
		}
		return s;
	}

	// 返回提交完成消息框
	private boolean showResultMessage(ResponsePacket inPack)
	{
		// The reply body is shown as the message whatever the result code, and it is used for both
		// create and edit replies.
		showMessage(1941, "", inPack.body, 1);
		return true;
	}

	private boolean parseFundInfo(ResponsePacket inPacket)
	{
		// Each index is looked up in config under the packet's tag, with the current value as the
		// default.
		companyCodeIndex = app.getConfigInt(inPacket.tag, "jjgsdm", companyCodeIndex);
		fundCodeIndex = app.getConfigInt(inPacket.tag, "jjdmindex", fundCodeIndex);
		companyNameIndex = app.getConfigInt(inPacket.tag, "jjgsmc", companyNameIndex);
		fundNameIndex = app.getConfigInt(inPacket.tag, "jjmcindex", fundNameIndex);
		state.value = "\r\njjgsdm=" + companyCodeIndex + "\r\njjmcindex=" + fundCodeIndex + "\r\n";
		int code = inPacket.parseResultCode();
		// A negative result code reports the server body, or a fixed no-records message when the
		// body is empty.
		if (code < 0)
		{
			if (inPacket.body != null && !inPacket.body.equals(""))
				onError(inPacket.body, 3, inPacket);
			else
				onError("处理成功，查无记录!", 3, inPacket);
		}
		else
		{
			state.resultCode = code;
			String table = inPacket.readString(true);
			if (table != null)
			{
				// Rows are counted by carriage returns, and only the last row's values are kept.
				int rows = ResponsePacket.countChar(table, '\r');
				if (rows > 0)
					try
					{
						// Any failure here, such as an index still at -1, is caught and leaves the
						// fields not yet assigned as they were.
						state.cellValues = inPacket.parseTable(table, rows);
						companyCode = state.cellValues[rows - 1][companyCodeIndex];
						fundCode = state.cellValues[rows - 1][fundCodeIndex];
						companyName = state.cellValues[rows - 1][companyNameIndex];
						fundName = state.cellValues[rows - 1][fundNameIndex];
					}
					catch (Exception e)
					{}
			}
		}
		return true;
	}

	private boolean parseUsableMoney(ResponsePacket inPacket)
	{
		if (inPacket.parseResultCode() > 0)
		{
			String table = inPacket.readString(true);
			if (table != null)
			{
				
				// Unlike parseFundInfo, this counts rows by line feeds.
				String tmp[][] = inPacket.parseTable(table, ResponsePacket.countChar(table, '\n'));
				int index_usable = app.getConfigInt(inPacket.tag, "usableindex", 0);
				int index_currency = app.getConfigInt(inPacket.tag, "currencyindex", 0);

				// The value from the last row whose currency column equals the literal currency
				// name is kept. An out-of-range usable index skips every row and leaves
				// usableMoney unchanged.
				for (int i = 0; i < tmp.length; i++)
				{
					if (tmp[i][index_currency].equals("人民币") && index_usable >= 0 && index_usable < tmp[0].length)
					{
						usableMoney = tmp[i][index_usable];
					}
				}
			}

		}
		return true;
	}

	public void submit()
	{
		// Ignored while a request is in flight; the date listeners use the same guard.
		if (loading)
		{
			return;
		}
		String InvestMondy = getInputText("funddtkh_touzijine");
		if (AppUtil.isNullOrEmpty(InvestMondy))
		{
			showMessage(1941, "", "投资金额不能为空", 3);
		}
		else
		{
			// A leading dot such as .5 is rejected here; submit makes no other format check.
			if (InvestMondy.startsWith("."))
			{
				showMessage(1941, "", "投资金额不正确", 3);
				return;
			}
			// The dates are read back from the views, because the date listeners update them
			// there. They are compared as text, so only equality is checked, not order.
			beginDate = getTextViewText("funddtkh_begindate");
			endDate = getTextViewText("funddtkh_enddate");
			if (AppUtil.isNullOrEmpty(beginDate) || AppUtil.isNullOrEmpty(endDate))
			{
				showMessage(1941, "", "日期不能为空", 3);
				return ;
			}
			else if (beginDate.equals(endDate))
			{
				showMessage(1941, "", "日期不能相同", 3);
				return ;
			}
			// The flag is set first so that onVisible picks the submit command rather than the
			// query.
			submitPending = true;
			onVisible(false);
		}
	}

	public void showTitle()
	{
		showNotice(state.title, "", "");
	}

	@Override
	public void onPageSizeChanged(int code, int pageSize)
	{
		if (code != 1941 && pageSize == 23)
		{
			goBack();
		}
	}

	@Override
	public void handleAction(FormItem action)
	{
		switch (action.code)
		{
			case 1104 :
				submit();
				break;
			case 1105 :
				goBack();
				break;
		}
	}

	@Override
	public byte[] encode(ResponsePacket inPacket)
	{
		byte[] r = null;
		// Commands not listed here return null.
		switch (inPacket.command)
		{
			case 551 :
				r = buildInvestRequest(inPacket);
				break;
			case 615 :
				r = buildSubscribeRequest(inPacket);
				break;
			case 616 :
				r = buildQueryRequest(inPacket);
				break;
			case 132:
				r = buildPageRequest(inPacket);
				break;
		}
		return r;
	}

	@Override
	public synchronized void onDataLoaded(ResponsePacket inPacket)
	{
		switch (inPacket.command)
		{
			case 551 :
			case 615 :
				showResultMessage(inPacket);
				break;
			case 616 :
				parseFundInfo(inPacket);
				// 0x84 is 132, so this queues the request that buildPageRequest encodes and whose
				// reply parseUsableMoney reads.
				ResponsePacket requestPacket = new ResponsePacket(0x84, 1, this);
				if (requestPacket != null)
				{
					requestPacket.ready = true;
					LinkManager.getInstance(requestPacket.ready).addAction(requestPacket);
				}
				break;
			case 132:
				parseUsableMoney(inPacket);
				break;
		}
		// Every reply then goes through setItem, doWork and refreshView, whatever its command. A
		// doWork exception is only logged, so the view still refreshes.
		setItem(inPacket);
		try
		{
			doWork();
		}
		catch (Exception e)
		{
			LogUtil.logInfo("", "initData Error");
			String s = LogUtil.stackTraceToString(e);
			LogUtil.logError("error", s);
		}
		refreshView();
	}

	@Override
	public void onFinish()
	{
		if (state.colorIndex == 2604)
		{
			state.title = "定投申请";
		}
		else if (state.colorIndex == 2605)
		{
			state.title = "定投编辑";
		}
		showTitle();
	}

	@Override
	public void onPageSelected(int index)
	{
		ViewUtil.setViewText(this, "funddtkh_fundcode", fundCode);
		ViewUtil.setViewText(this, "funddtkh_fundcompanyname", companyName);
		ViewUtil.setViewText(this, "funddtkh_fundname", fundName);
		ViewUtil.setViewText(this, "funddtkh_canusemoney", usableMoney);
		requestRelayout();
	}

	@Override
	public void onVisible(boolean isReady)
	{
		// loading is set before the packet is queued; the date pickers and submit do nothing while
		// it is true.
		loading = true;
		ResponsePacket inPacket = null;
		switch (state.colorIndex)
		{
			case 2604 ://定投申请
				// A pending submit sends the create command 551 once and clears the flag;
				// otherwise the fund query 616 is sent.
				if (submitPending)
				{
					inPacket = new ResponsePacket(551, 1, this);
					submitPending = false;
				}
				else
					inPacket = new ResponsePacket(616, 1, this);
				break;
			case 2605 ://定投编辑
				if (submitPending)
				{
					inPacket = new ResponsePacket(615, 1, this);
					submitPending = false;
				}
				else
				{
					// Edit mode calls retryLoad before querying the fund again.
					retryLoad();
					inPacket = new ResponsePacket(616, 1, this);
				}
				break;
		}
		if (inPacket != null)
		{
			// isReady selects the LinkManager instance as well as setting the packet's ready flag.
			inPacket.enabled = false;
			inPacket.ready = isReady;
			LinkManager.getInstance(inPacket.ready).addAction(inPacket);
		}

	}

	public byte[] buildInvestRequest(ResponsePacket inPacket)
	{
		ByteWriter writer = ByteWriter.createBuffer();
		try
		{
			// After the packet header the fields follow a fixed order. Dates lose their dashes,
			// leaving eight digits.
			inPacket.writeFields(writer);
			ByteWriter.writeString(writer, MainConfig.tradeAccountA.value);
			ByteWriter.writeString(writer, companyCode);
			ByteWriter.writeString(writer, fundCode);
			ByteWriter.writeString(writer, deductDate);
			ByteWriter.writeString(writer, beginDate.replace("-", ""));
			ByteWriter.writeString(writer, endDate.replace("-", ""));
			ByteWriter.writeString(writer, getInputText("funddtkh_touzijine"));
			ByteWriter.writeString(writer, deductWay);// 扣款方式
			ByteWriter.writeString(writer, investType);// 定投方式
		}
		catch (Exception e)
		{
			// On error the trace is logged and the partly written buffer is still returned.
			String s = LogUtil.stackTraceToString(e);
			LogUtil.logError("error", s);
		}
		return writer.toByteArray();
	}

	public byte[] buildSubscribeRequest(ResponsePacket inPacket)
	{
		ByteWriter writer = ByteWriter.createBuffer();
		try
		{
			inPacket.writeFields(writer);
			ByteWriter.writeString(writer, MainConfig.tradeAccountA.value);
			ByteWriter.writeString(writer, companyCode);
			// Edit mode adds the product, channel and deal codes from the saved row, placed around
			// the fund code.
			ByteWriter.writeString(writer, productCode);
			ByteWriter.writeString(writer, fundCode);
			ByteWriter.writeString(writer, channelCode);
			ByteWriter.writeString(writer, dealCode);
			ByteWriter.writeString(writer, deductDate);
			ByteWriter.writeString(writer, beginDate.replace("-", ""));
			ByteWriter.writeString(writer, endDate.replace("-", ""));

			ByteWriter.writeString(writer, getInputText("funddtkh_touzijine"));
			ByteWriter.writeString(writer, deductWay);
			ByteWriter.writeString(writer, investType);
		}
		catch (Exception e)
		{
			String s = LogUtil.stackTraceToString(e);
			LogUtil.logError("error", s);
		}
		return writer.toByteArray();

	}

	public byte[] buildQueryRequest(ResponsePacket inPacket)
	{
		ByteWriter writer = ByteWriter.createBuffer();
		try
		{
			inPacket.writeFields(writer);
			ByteWriter.writeString(writer, companyCode);
			ByteWriter.writeString(writer, fundCode);
			// state.serial is sent as text, followed by a fixed 1.
			ByteWriter.writeString(writer, state.serial + "");
			ByteWriter.writeString(writer, "1");
		}
		catch (Exception e)
		{
			String s = LogUtil.stackTraceToString(e);
			LogUtil.logError("error", s);
		}
		return writer.toByteArray();
	}

	public byte[] buildPageRequest(ResponsePacket inPacket)
	{
		ByteWriter writer = ByteWriter.createBuffer();

		try
		{
			inPacket.writeFields(writer);
			ByteWriter.writeString(writer, "0");
			ByteWriter.writeString(writer, "100");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return writer.toByteArray();
	}

	@Override
	public void onHide()
	{
		// The form is rebuilt from scratch each time, so the widgets and listeners are recreated
		// and the field values are pushed back in below.
		removeAllViews();
		titleView10 = createTextView(state.title);
		addView(titleView10);
		if (groupRows != null && groupRows.size() > 0)
		{
			for (int i = 0; i < groupRows.size(); i++)
			{
				ItemData row[] = (ItemData[]) groupRows.get(i);
				if (row != null)
				{
					int backId = 0;
					int buttonPosition = 0;
					// The first row gets the header background and button position 1, the last row
					// gets position 2, and the rest get 0 with the center background; a single row
					// counts as first.
					if (i == 0)
					{
						backId = AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellheader");
						buttonPosition = 1;
					}
					else
					if (i == groupRows.size() - 1)
					{
						backId = AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter");
						buttonPosition = 2;
					}
					else
					{
						backId = AppUtil.getDrawableId(getContext(), "tzt_tablegroupcellcenter");
					}
					LinearLayout layout = createButtonRow(backId, buttonPosition);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					// Row ids are spaced by 1000, so the third row gets id 2000.
					layout.setId(i * 1000);
					for (int j = 0; j < row.length; j++)
					{
						ItemData item = row[j];
						if (item != null)
							ViewUtil.addFormItem(layout, item.url, item.name, item.text, item.start, item.end);
					}
					addView(layout);
				}
			}

			loadFooter();
			ViewUtil.setViewText(this, "funddtkh_fundcode", fundCode);
			if (state.colorIndex == 2605)
			{
				// The fund code cannot be changed while editing.
				EditText editText = (EditText) findViewWithTag("funddtkh_fundcode");
				editText.setEnabled(false);
			}
			ViewUtil.setViewText(this, "funddtkh_touzijine", investAmount);
			if (state.colorIndex == 2604)
			{
				// New plans use today as the default begin date.
				final Calendar c = Calendar.getInstance();
				beginYear = c.get(Calendar.YEAR);
				beginMonth = c.get(Calendar.MONTH);
				beginDay = c.get(Calendar.DAY_OF_MONTH);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM");
				try
				{
					// This moves the calendar to day 1 of the current month. If parsing fails the
					// calendar keeps today, which has the same month length.
					c.setTime(sdf1.parse(beginYear + "/" + (beginMonth + 1 < 10 ? "0" : "") + (beginMonth + 1)));
				}
				catch (Exception ex)
				{}
				// 得到本月最后一天
				int lastDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				endYear = beginYear;
				// The end date defaults to the day after the begin date. Day 30 of a 30-day month
				// rolls to day 1 of the next month, and the last day of month 11 rolls to month 0
				// of the next year.
				if (beginDay == lastDay)
				{
					// 开始日期是月末时，结束日期取下月一日
					if (beginMonth == 11)
					{
						endYear = endYear + 1;
						endMonth = 0;
						endDay = 1;
					}
					else
					{
						endMonth = beginMonth + 1;
						endDay = 1;
					}
				}
				else
				{
					endMonth = beginMonth;
					endDay = beginDay + 1;
				}
				// These strings are shown in the date views, and submit reads them back from
				// there.
				beginDate = (new StringBuilder().append(beginYear).append("-").append(beginMonth + 1 < 10 ? ("0" + (beginMonth + 1)) : ("" + (beginMonth + 1))).append("-").append(beginDay < 10 ? ("0" + beginDay) : beginDay)).toString();
				endDate = (new StringBuilder().append(endYear).append("-").append(endMonth + 1 < 10 ? ("0" + (endMonth + 1)) : ("" + (endMonth + 1))).append("-").append(endDay < 10 ? ("0" + endDay) : endDay)).toString();
			}
			else
			{
				try
				{
					// Saved dates are eight digits in yyyyMMdd form, so month digits 03 give
					// beginMonth 2, and the strings are rewritten with dashes. A short or null
					// string throws, and the catch keeps whatever was parsed before that.
					beginYear = AppUtil.parseIntOr(beginDate.substring(0, 4));
					beginMonth = AppUtil.parseIntOr(beginDate.substring(4, 6)) - 1;
					beginDay = AppUtil.parseIntOr(beginDate.substring(6, 8));
					endYear = AppUtil.parseIntOr(endDate.substring(0, 4));
					endMonth = AppUtil.parseIntOr(endDate.substring(4, 6)) - 1;
					endDay = AppUtil.parseIntOr(endDate.substring(6, 8));

					beginDate = (new StringBuilder().append(beginYear).append("-").append((beginMonth + 1 < 10 ? "0" + (beginMonth + 1) : "" + (beginMonth + 1))).append("-").append(beginDay < 10 ? "0" + beginDay : beginDay)).toString();
					endDate = (new StringBuilder().append(endYear).append("-").append((endMonth + 1 < 10 ? "0" + (endMonth + 1) : "" + (endMonth + 1))).append("-").append(endDay < 10 ? "0" + endDay : endDay)).toString();
				}
				catch (Exception ex)
				{}
			}
			ViewUtil.setViewText(this, "funddtkh_fundcompanyname", companyName);
			ViewUtil.setViewText(this, "funddtkh_fundname", fundName);
			populateSpinner("funddtkh_koukuantype", "tzttradefunddtkhkoukuantype");
			// 扣款日期按扣款方式分为按月或按周
			String dateType = "";
			// An empty or 0 deduct way selects the monthly date list; anything else selects the
			// weekly one.
			if (AppUtil.isNullOrEmpty(deductWay) || "0".equals(deductWay))
			{
				dateType = "tzttradefunddtkhkoukuandatemonth";
			}
			else
				dateType = "tzttradefunddtkhkoukuandateweek";
			populateSpinner("funddtkh_koukuandate", dateType);
			populateSpinner("funddtkh_touzitype", "tzttradefunddtkhtouzitype");
			ViewUtil.setViewText(this, "funddtkh_begindate", beginDate);
			TextView beginTextView = (TextView) findViewWithTag("funddtkh_begindate");
			beginTextView.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_querystock_srk"));
			beginTextView.setOnClickListener(beginClickListener);
			ViewUtil.setViewText(this, "funddtkh_enddate", endDate);
			TextView endTextView = (TextView) findViewWithTag("funddtkh_enddate");
			endTextView.setBackgroundResource(AppUtil.getDrawableId(getContext(), "tzt_querystock_srk"));
			endTextView.setOnClickListener(endClickListener);
			View v = (View) findViewWithTag("funddtkh_touzijine");
			if (v instanceof EditText)
			{
				EditText edittext = (EditText) v;
				
				// The amount field accepts digits and a decimal point.
				edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
		}
	}

}
