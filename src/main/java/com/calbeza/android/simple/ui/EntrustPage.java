package com.calbeza.android.simple.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.TableForm;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

/**
 * Column index fields start at -1, meaning the column is not known yet; the readers and onPrepare2
 * set them, and the dialogs and packet builders index row startPos + 1 with them, row 0 being the
 * header row.
 */
public class EntrustPage extends TableForm {

	boolean fundSubscribe;

	/**
	 * Filled only by readBondSubscribeIndexes from configuration with a default of 0, and read
	 * back by saveOrderInfo when it packs the selected row for page 2607.
	 */
	public int bondBuybackCodeIndex = -1, bondBuybackDateIndex = -1;
	// 起始日期和终止日期
	public int beginDateIndex = -1, endDateIndex = -1;
	/**
	 * tzytIndex and tzjeIndex follow the same path as the date indexes above: a configuration
	 * lookup defaulting to 0 in readBondSubscribeIndexes, then use in saveOrderInfo only.
	 */
	public int tzytIndex = -1, tzjeIndex = -1;

	/**
	 * Java runs the field initializers right after super returns, so stockCode and fundCode are
	 * already initialized when the switch runs, and the values read here are not reset by the
	 * declarations further down. The switch tests the page argument, not pageModel.colorIndex, and
	 * onFinish runs first so every page gets its title.
	 */
	public EntrustPage(Activity activity, View parentView, int page,
			Bounds pageParams) {
		super(activity, parentView, page, pageParams);

		// 初始化标题
		onFinish();

		switch (page) {
		case 3004:
			// For page 3004 these two values become the stock code and the YXMMLB text that
			// buildYxmmPacket writes into the request.
			stockCode = AppUtil.getParamValue("PARAM_STOCKCODE", true);
			fundCode = AppUtil.getParamValue("PARAM_SANBAN_TYPE", true);
			break;
		default:
			break;
		}
	}

	// 股票代码
	public String stockCode = "";
	// 关联代码
	public String relatedCode = "";
	/**
	 * comboCodeColumn and comboValueColumn pick the code and value cells that readZhuheData joins
	 * into "code,value;" pairs; readYijianWeights also sets comboCodeColumn from its reply.
	 */
	int comboCodeColumn, comboValueColumn;

	// 股票账户索引
	public int accountIndex = -1;
	// 撤单合同号
	public int contactIndex = -1;
	// 撤单标志
	public int drawIndex = -1;
	// 银行账号
	public int bankAccountIndex = -1;
	// 银行名称
	public int bankNameIndex = -1;
	// 币种代码
	public int currencyCodeIndex = -1;
	// 分红方式
	public int currentSetIndex = -1;
	// 交易类型
	public int tradeTypeIndex = -1;
	// 价格类型
	public int priceTypeIndex = -1;
	// 委托日期
	public int dateIndex = -1;
	// 数量
	public int amountIndex = -1;
	// 基金代码
	public String fundCode = "";
	// 市场代码和基金代码
	public int marketIndex = -1, fundCodeIndex = -1, fundNameIndex = -1;
	/**
	 * Set by readFundCompanyList, where values of -1 or less are raised to 0; it is the column
	 * compared when dropping repeated rows.
	 */
	public int keyColumnIndex = -1;

	// 价格
	public int priceIndex = -1;
	// 委托号
	public int entrustNoIndex = -1;
	/**
	 * Together with entrustNoIndex, set from the 553 reply in readBondSubscribeIndexes and read by
	 * showAccountConfirm, saveOrderInfo and buildFundDetailPacket.
	 */
	public int entrustSideIndex = -1;

	// 优先取值,没有值时取默认
	private boolean readStockAccountIndexes(ResponsePacket res) {
		// Serves command 117, sent by pages 2107 and 2146. The stock and account columns come from
		// the reply's result codes in this order, highlightColumn from configuration under ykindex
		// with its current value as fallback, and all three are then written to pageModel.value so
		// onPrepare2 can restore them with getConfigInt.
		primaryColumn = res.parseResultCode();
		accountIndex = res.parseResultCode();
		highlightColumn = appState
				.getConfigInt(res.tag, "ykindex", highlightColumn);
		// For example, stock column 0, account column 3 and ykindex 5 give
		// "\r\nstockindex=0\r\naccountindex=3\r\nykindex=5\r\n", the same keys onPrepare2 reads
		// for pages 2000 to 2499.
		pageModel.value = "\r\n" + "stockindex" + "=" + primaryColumn + "\r\n"
				+ "accountindex" + "=" + accountIndex + "\r\n" + "ykindex"
				+ "=" + highlightColumn + "\r\n";
		return handleResponse(res);
	}

	// 优先取值,没有值时取默认
	private boolean readJjdmIndex(ResponsePacket res) {
		// Serves commands 135 and 136 (pages 2520, 2521, 4157 and 4158). pageModel.value is
		// replaced, not appended to, so after this reply it holds only the jjdmindex entry.
		primaryColumn = appState
				.getConfigInt(res.tag, "jjdmindex", primaryColumn);
		pageModel.value = "\r\n" + "jjdmindex" + "=" + primaryColumn + "\r\n";
		return handleResponse(res);
	}

	// 优先取值,没有值时取默认
	private boolean readFundAccountIndexes(ResponsePacket res) {
		// Serves command 194, the list request of pages 2139, 2141 and 2142. The three keys
		// written to pageModel.value are the ones onPrepare2 reads back for pages 2139 and 2142,
		// and accountIndex and currencyCodeIndex later pick the cells buildOutFundPacket sends.
		accountIndex = appState.getConfigInt(res.tag, "fundaccountindex",
				accountIndex);
		bankNameIndex = appState
				.getConfigInt(res.tag, "banknameindex", bankNameIndex);
		currencyCodeIndex = appState.getConfigInt(res.tag, "currencycodeindex",
				currencyCodeIndex);

		pageModel.value = "\r\n" + "fundaccountindex" + "=" + accountIndex
				+ "\r\n" + "banknameindex" + "=" + bankNameIndex + "\r\n"
				+ "currencycodeindex" + "=" + currencyCodeIndex + "\r\n";
		return handleResponse(res);
	}

	// 优先取值,没有值时取默认
	private boolean readFundCompanyInfo(ResponsePacket res) {
		// Serves command 154 (pages 2526 and 4161). secondaryColumn and selectedIndex become the
		// columns openAccountDetail copies into PARAM_ACCOUNT_DEPART and PARAM_ACCOUNT_COMPANY.
		secondaryColumn = appState
				.getConfigInt(res.tag, "jjgsdm", secondaryColumn);
		selectedIndex = appState.getConfigInt(res.tag, "jjgsmc", selectedIndex);

		pageModel.value = "\r\n" + "jjgsdm" + "=" + secondaryColumn + "\r\n"
				+ "jjgsmc" + "=" + selectedIndex + "\r\n";

		return handleResponse(res);
	}

	// 优先取值,没有值时取默认
	private boolean readFundCodeIndexes(ResponsePacket res) {
		// Serves command 616, the list request of page 2603; openFundQuery later reads the
		// selected row through primaryColumn and secondaryColumn.
		secondaryColumn = appState
				.getConfigInt(res.tag, "jjgsdm", secondaryColumn);
		primaryColumn = appState.getConfigInt(res.tag, "jjdmindex", primaryColumn);

		pageModel.value = "\r\n" + "jjgsdm" + "=" + secondaryColumn + "\r\n"
				+ "jjdmindex" + "=" + primaryColumn + "\r\n";

		return handleResponse(res);
	}

	/**
	 * Serves command 553, the list request of page 2607. Unlike most readers here it calls
	 * handleResponse first and only then reads four result codes into entrustNoIndex,
	 * entrustSideIndex, primaryColumn and dateIndex. The remaining indexes fall back to 0 rather
	 * than to their current value, so a missing key points at column 0 instead of leaving -1 for
	 * saveOrderInfo to index.
	 */
	private boolean readBondSubscribeIndexes(ResponsePacket res) {
		boolean ret = handleResponse(res);

		this.entrustNoIndex = res.parseResultCode();
		this.entrustSideIndex = res.parseResultCode();
		this.primaryColumn = res.parseResultCode();
		this.dateIndex = res.parseResultCode();

		secondaryColumn = appState
				.getConfigInt(res.tag, "jjgsdm", secondaryColumn);

		bondBuybackCodeIndex = appState.getConfigInt(res.tag, "kgzqindex", 0);

		bondBuybackDateIndex = appState.getConfigInt(res.tag, "kgrqindex", 0);

		beginDateIndex = appState.getConfigInt(res.tag, "begindateindex", 0);

		endDateIndex = appState.getConfigInt(res.tag, "enddateindex", 0);

		tzytIndex = appState.getConfigInt(res.tag, "tzytindex", 0);

		tzjeIndex = appState.getConfigInt(res.tag, "tzjeindex", 0);

		pageModel.value = "\r\n" + "jjgsdm" + "=" + secondaryColumn + "\r\n"
				+ "kgzqindex" + "=" + bondBuybackCodeIndex + "\r\n" + "kgrqindex"
				+ "=" + bondBuybackDateIndex + "\r\n" + "begindateindex"
				+ "=" + beginDateIndex + "\r\n" + "enddateindex" + "="
				+ endDateIndex + "\r\n" + "tzytindex" + "=" + tzytIndex
				+ "\r\n" + "tzjeindex" + "=" + tzjeIndex + "\r\n";

		return ret;
	}

	/**
	 * Serves command 114 for page 2109; only the contract column is read before the table is
	 * filled.
	 */
	private boolean readContactIndex(ResponsePacket res) {
		contactIndex = res.parseResultCode();

		pageModel.value = "\r\n" + "contactindex" + "=" + contactIndex + "\r\n";

		return handleResponse(res);
	}

	/**
	 * Serves the list replies 113, 134, 137, 145, 152, 157 and 179. Four result codes give the
	 * stock, account, contract and cancel-flag columns. Pages 2000 to 2499 store the four in
	 * pageModel.value and the reply tag in pageModel.label, where showCancelDialog later looks up
	 * the name, price, direction and amount columns; pages 2500 to 2999 and status-code pages keep
	 * the tag as pageModel.value and fill only still-unknown columns from configuration. After
	 * handleResponse the flag column is turned into text for the listed page codes.
	 */
	private boolean readOrderColumns(ResponsePacket res) {
		primaryColumn = res.parseResultCode();

		accountIndex = res.parseResultCode();
		contactIndex = res.parseResultCode();
		drawIndex = res.parseResultCode();

		if ((pageModel.colorIndex >= 2000 && pageModel.colorIndex < 2500)) {
			pageModel.value = "\r\n" + "stockindex" + "=" + primaryColumn + "\r\n"
					+ "accountindex" + "=" + accountIndex + "\r\n" + "contactindex"
					+ "=" + contactIndex + "\r\n" + "drawindex" + "=" + drawIndex
					+ "\r\n";

			pageModel.label = res.tag;
		} else if ((pageModel.colorIndex >= 2500 && pageModel.colorIndex < 3000) || AppUtil.isStatusCode(pageModel.colorIndex)) {
			pageModel.value = res.tag;
			// Each lookup runs only when the reply gave -1, so a column sent in the reply wins
			// over configuration; for the account, contract and flag columns the reply value is
			// instead appended to pageModel.value so onPrepare2 restores it.
			if (primaryColumn == -1)
				primaryColumn = appState.getConfigInt(res.tag, "jjdmindex", primaryColumn);
			if (pendingRow == -1)
				pendingRow = appState.getConfigInt(res.tag, "jjmcindex", pendingRow);
			if (secondaryColumn == -1)
				secondaryColumn = appState.getConfigInt(res.tag, "jjgsdm", secondaryColumn);

			if (accountIndex == -1)
				accountIndex = appState.getConfigInt(res.tag, "jjaccountindex", accountIndex);
			else {
				pageModel.value += "\r\naccountindex=" + accountIndex + "\r\n";
			}

			if (contactIndex == -1)
				contactIndex = appState.getConfigInt(res.tag, "contactindex", contactIndex);
			else {
				pageModel.value += "\r\ncontactindex=" + contactIndex + "\r\n";
			}

			if (drawIndex == -1)
				drawIndex = appState.getConfigInt(res.tag, "drawindex", drawIndex);
			else {
				pageModel.value += "\r\ndrawindex=" + drawIndex + "\r\n";
			}

			if (dateIndex == -1)
				dateIndex = appState.getConfigInt(res.tag, "dateindex", dateIndex);

			if (amountIndex == -1)
				amountIndex = appState.getConfigInt(res.tag, "amountindex", amountIndex);

			if (currentSetIndex == -1)
				currentSetIndex = appState.getConfigInt(res.tag, "currentset", currentSetIndex);
		}

		// The table must be filled before the flag conversion below, which rewrites the cells
		// handleResponse produced.
		boolean ret = handleResponse(res);

		// 转换撤单标志
		if (pageModel.cellValues != null && pageModel.cellValues[0] != null
				&& (pageModel.colorIndex == 2105 || pageModel.colorIndex == 2108
						|| pageModel.colorIndex == 2522
						|| pageModel.colorIndex == 3001 || pageModel.colorIndex == 3002
						|| pageModel.colorIndex == 2519
						|| pageModel.colorIndex == 4155
						|| pageModel.colorIndex == 4156
						))
		{
			// drawIndex must be above 0 and inside the header row. Every row including the header
			// is scanned; a flag of "1" becomes "可撤" and "0" becomes "不可撤", the label the cancel
			// dialogs refuse. Other values stay as they are.
			if (drawIndex > 0 && drawIndex < pageModel.cellValues[0].length) {
				for (int i = 0; i < pageModel.cellValues.length; i++) {
					if (pageModel.cellValues[i][drawIndex].equals("0")) {
						pageModel.cellValues[i][drawIndex] = "不可撤";
					} else if (pageModel.cellValues[i][drawIndex].equals("1")) {
						pageModel.cellValues[i][drawIndex] = "可撤";
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Serves command 624 for page 2613. The second result code is the row count; when it is
	 * negative the number of newlines in the text is used instead. Each data row gets two extra
	 * cells from PARAM_YIJIAN_QUANZHONGJINE, whose entries are "weight,amount" pairs separated by
	 * ';', matched to rows in order. Returns true whether or not text arrived, and does not call
	 * handleResponse.
	 */
	private boolean readYijianWeights(ResponsePacket res) {
		comboCodeColumn = res.parseResultCode();
		int resultCode = res.parseResultCode();

		String text = res.readString(true);
		if (text != null) {
			if (resultCode < 0) {
				resultCode = ResponsePacket.countChar(text, '\n');
			}
			// 解析表格
			String tableValues[][] = res.parseTable(text, resultCode);
			String params = AppUtil.getParamValue(
					"PARAM_YIJIAN_QUANZHONGJINE", false);
			// 获取权重金额
			String scalemoney[] = AppUtil.splitByChar(params, ';');
			if (tableValues != null && tableValues.length > 1) {
				// For example, a header plus two rows and the parameter "0.5,1000;0.5,2000" give
				// row 1 the cells 0.5 and 1000 and row 2 the cells 0.5 and 2000, with the two new
				// header cells labelled "基金权重" and "基金金额".
				String newValues[][] = new String[tableValues.length][tableValues[0].length + 2];
				newValues[0][newValues[0].length - 2] = "基金权重";
				newValues[0][newValues[0].length - 1] = "基金金额";
				for (int i = 0; i < tableValues.length; i++) {
					// Math.max keeps the index at 0 for the header row, which splits the first
					// entry but never stores it; data row i takes entry i - 1, so the parameter
					// needs at least as many entries as data rows, each with two parts.
					String[] temp = AppUtil.splitByChar(scalemoney[Math.max(i - 1, 0)], ',');
					for (int j = 0; j < tableValues[0].length; j++) {
						newValues[i][j] = tableValues[i][j];
					}
					if (i != 0) {
						newValues[i][newValues[0].length - 2] = temp[0];
						newValues[i][newValues[0].length - 1] = temp[1];
					}

				}
				pageModel.cellValues = newValues;
			} else {
				// With only a header row, or none, the table is shown as parsed, without the extra
				// columns.
				pageModel.cellValues = tableValues;
			}

			params = AppUtil.getParamValue(
					"PARAM_YIJIAN_XIANSHI", true);
			// The modify icon is shown unless the display parameter is exactly "1120". onFinish
			// reads the same parameter for the title.
			if (!params.equals("1120")) {
				this.showModifyIcon = true;
			}
		}
		return true;
	}

	/**
	 * Serves commands 622 and 623, sent by startQueryRequest. The first result code is skipped,
	 * the second names the status column and the third is the row count. With no text the body, if
	 * any, is shown under code 1937, which onPageSizeChanged turns into goBack for pages 2613 and
	 * 2614. Otherwise every data row whose status cell is "-1" contributes all its header:value
	 * pairs to one message shown under code 1941.
	 */
	private boolean readYijianBalances(ResponsePacket res) {
		res.parseResultCode();
		int nodestatus = res.parseResultCode();
		int resultCode = res.parseResultCode();

		String text = res.readString(true);
		if (text == null) {
			if (!AppUtil.isNullOrEmpty(res.body)) {
				showMessage(1937, "", res.body, 1);
			}
		} else {
			if (resultCode < 0) {
				resultCode = ResponsePacket.countChar(text, '\n');
			}
			String tableValues[][] = res.parseTable(text, resultCode);
			if (tableValues.length > 1) {
				// 收集状态为-1的行
				String errorColumn = "";
				for (int i = 1; i < tableValues.length; i++) {
					for (int j = 0; j < tableValues[0].length; j++) {
						// The status test sits inside the column loop but does not depend on j, so
						// a matching row adds each of its columns; for example header [code,
						// status] and row [000001, -1] add "code:000001\r\nstatus:-1\r\n".
						if (tableValues[i][nodestatus].equals("-1")) {
							errorColumn = errorColumn + tableValues[0][j] + ":"
									+ tableValues[i][j] + "\r\n";
						}
					}
				}
				if (!AppUtil.isNullOrEmpty(errorColumn)) {
					showMessage(1941, "", errorColumn, 1);
				}
				return true;
			}
		}
		return true;
	}

	/**
	 * Serves command 625 for page 2614. A non-empty body is shown as an error under 1937, which
	 * leads back a page; otherwise the reply gives the code column, the value column and the row
	 * count.
	 */
	private boolean readZhuheData(ResponsePacket res) {
		if (!AppUtil.isNullOrEmpty(res.body)) {
			this.showMessage(1937, "", res.body, 1);
		} else {
			comboCodeColumn = res.parseResultCode();
			comboValueColumn = res.parseResultCode();
			int resultCode = res.parseResultCode();

			String text = res.readString(true);
			if (resultCode < 0) {
				resultCode = ResponsePacket.countChar(text, '\n');
			}

			pageModel.cellValues = res.parseTable(text, resultCode);

			// With at least one data row, the reply text followed by "code,value;" for each row is
			// stored in PARAM_YIJIAN_ZHUHESHUJU, which buildYijianPacket sends with commands 622
			// and 623. For example code column 0 and value column 2 turn row [000001, x, 100] into
			// "000001,100;".
			if (pageModel.cellValues.length >= 2)
			{
				// 追加在原始返回文本之后
				String term = text;

				if (pageModel.cellValues != null
						&& pageModel.cellValues.length > 1) {
					for (int i = 1; i < pageModel.cellValues.length; i++) {
						term += pageModel.cellValues[i][comboCodeColumn] + ","
								+ pageModel.cellValues[i][comboValueColumn] + ";";
					}
					// 保存组合基金数据
					AppUtil.setParam("PARAM_YIJIAN_ZHUHESHUJU", term);
				}
				this.showModifyIcon = true;
			}

		}
		return true;
	}

	/**
	 * Serves command 620 from page 2612 and 621 from startCancelQuery. The first two result codes
	 * name the key and name columns, each raised to 0 when -1 or less. With no text or a row count
	 * below 2 nothing is parsed and, if PARAM_YIJIAN_PAGETYPE holds 2608 or 2609, notifyState gets
	 * 2610 or 2611; a value that does not parse counts as 0 and sends nothing.
	 */
	private boolean readFundCompanyList(ResponsePacket res) {
		// 代码列
		int stockcodeindex = res.parseResultCode();
		keyColumnIndex = stockcodeindex <= -1 ? 0 : stockcodeindex;

		// 名称列
		stockcodeindex = res.parseResultCode();
		stockcodeindex = stockcodeindex <= -1 ? 0 : stockcodeindex;

		int nodeindex = 0;
		if (res.command == 620) {
			// 状态列
			nodeindex = res.parseResultCode();
			nodeindex = nodeindex <= -1 ? 0 : nodeindex;
		}

		int resultCode = res.parseResultCode();

		String text = res.readString(true);
		int type = 0;
		if (text == null) {
			try {
				type = Integer.valueOf(AppUtil.getParamValue(
						"PARAM_YIJIAN_PAGETYPE", true));
			} catch (Exception e) {
				type = 0;
			}
			switch (type) {
			case 2608:
			case 2609:
				this.notifyState(type + 2, false);
				break;
			default:
				break;
			}
		} else {
			if (resultCode < 0) {
				resultCode = ResponsePacket.countChar(text, '\n');
			}
			if (resultCode < 2) {
				try {
					type = Integer.valueOf(AppUtil.getParamValue(
							"PARAM_YIJIAN_PAGETYPE", true));
				} catch (Exception e) {
					type = 0;
				}
				switch (type) {
				case 2608:
				case 2609:
					this.notifyState(type + 2, false);
					break;
				default:
					break;
				}
			} else {
				pageModel.cellValues = res.parseTable(text, resultCode);
				String pre = "";
				int index = 0;
				String params = "";
				// Otherwise the rows become "key,name;" pairs saved in PARAM_YIJIAN_FUNDGS for
				// buildYijianPacket to send with command 621. The repeat test compares each key
				// with the last key kept, so only neighbouring repeats go: keys A, A, B, A give A,
				// B, A. Command 621 also keeps only rows whose status cell is "-1".
				switch (res.command) {
				case 620:
					if (pageModel.cellValues != null
							&& pageModel.cellValues.length > 1) {
						for (int i = 1; i < pageModel.cellValues.length; i++) {
							// 去重复
							if (!pre.equals(pageModel.cellValues[i][keyColumnIndex])) {
								pre = pageModel.cellValues[i][keyColumnIndex];
								index = i;
								params += pageModel.cellValues[index][keyColumnIndex] + ","
										+ pageModel.cellValues[index][stockcodeindex] + ";";
							}
						}
					}
					break;
				case 621:
					if (pageModel.cellValues != null
							&& pageModel.cellValues.length > 1) {
						for (int i = 1; i < pageModel.cellValues.length; i++) {
							// 只取状态为-1的行并去重复
							if (pageModel.cellValues[i][nodeindex].equals("-1")
									&& !pre.equals(pageModel.cellValues[i][keyColumnIndex])) {
								pre = pageModel.cellValues[i][keyColumnIndex];
								index = i;
								params += pageModel.cellValues[index][keyColumnIndex] + ","
										+ pageModel.cellValues[index][stockcodeindex] + ";";
							}
						}
					}
					break;

				default:
					break;
				}

				AppUtil.setParam("PARAM_YIJIAN_FUNDGS", params);
			}
		}
		return true;
	}

	/**
	 * Serves command 25024. Five leading result codes are read and dropped, the sixth is the row
	 * count; the table is set directly, without handleResponse.
	 */
	private boolean readTableData(ResponsePacket res) {
		res.parseResultCode();
		res.parseResultCode();
		res.parseResultCode();
		res.parseResultCode();
		res.parseResultCode();
		int resultCode = res.parseResultCode();
		String text = res.readString(true);
		if (text != null) {
			if (resultCode < 0) {
				resultCode = ResponsePacket.countChar(text, '\n');
			}
			pageModel.cellValues = res.parseTable(text, resultCode);
		}
		return true;
	}

	/**
	 * Serves command 522, the list request of page 4254. Every index falls back to 0 when not
	 * configured; buildPurchasePacket and showCancelDialogAlt read the selected row with them.
	 * Returns true whatever handleResponse reports.
	 */
	private boolean readEtfIndexes(ResponsePacket res) {
		primaryColumn = appState.getConfigInt(res.tag, "stockindex", 0);
		accountIndex = appState.getConfigInt(res.tag, "accountindex", 0);
		marketIndex = appState.getConfigInt(res.tag, "marketindex", 0);
		drawIndex = appState.getConfigInt(res.tag, "drawindex", 0);
		fundCodeIndex = appState.getConfigInt(res.tag, "jjdmindex", 0);
		fundNameIndex = appState.getConfigInt(res.tag, "jjmcindex", 0);
		priceIndex = appState.getConfigInt(res.tag, "priceindex", 0);
		amountIndex = appState.getConfigInt(res.tag, "stocknumindex", 0);
		handleResponse(res);
		return true;
	}

	/**
	 * Handles the replies to action commands 120, 195, 198, 343, 383, 384, 385, 401, 431 and 521.
	 * A non-empty body is treated as an error text: onError runs and the text is shown under 1941,
	 * whose confirmation makes resetAndRequest reload the list. An empty body goes to
	 * handleResponse, and an exception from it is dropped so the page stays as it was.
	 */
	private boolean handleCommitResult(ResponsePacket res) {
		if (res.body != null && res.body.length() > 0) {
			onError(res.body, 0, res);
			showMessage(1941, "", res.body, 1);
		} else {
			try {
				handleResponse(res);
			} catch (Exception e) {
				// 解析失败时忽略
			}
		}
		return true;
	}

	/**
	 * Action body for pages 3502, 3503, 3509, 3510, 3511, 3512 and 3516 once loading is set. After
	 * the header fields it writes the selected row's contract cell; 3502 adds the date cell, 3510
	 * adds account A's fund account, branch and an "ENTRUSTDATE=" line, and 3511 or 3512 add "0"
	 * or "1" and the date cell. Other pages send only the contract. An exception is logged and the
	 * bytes written so far are returned.
	 */
	private byte[] buildRepoActionPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);
			ByteWriter.writeString(writer,
					String.valueOf(pageModel.cellValues[pageModel.startPos + 1][contactIndex]));
			if (pageModel.colorIndex == 3502 && loading) {
				ByteWriter.writeString(writer,
						String.valueOf(pageModel.cellValues[pageModel.startPos + 1][dateIndex]));
			} else if (pageModel.colorIndex == 3510 && loading) {
				ByteWriter.writeString(writer, MainConfig.tradeAccountA.fundAccount);
				ByteWriter.writeString(writer, MainConfig.tradeAccountA.branchNo);
				ByteWriter.writeString(writer, "\r\nENTRUSTDATE="
						+ pageModel.cellValues[pageModel.startPos + 1][dateIndex] + "\r\n");
			} else if ((pageModel.colorIndex == 3511 || pageModel.colorIndex == 3512) && loading) {
				ByteWriter.writeString(writer, pageModel.colorIndex == 3511 ? "0"
						: pageModel.colorIndex == 3512 ? "1" : "0");
				ByteWriter.writeString(writer,
						String.valueOf(pageModel.cellValues[pageModel.startPos + 1][dateIndex]));
			}
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * Serves page 3505. Writes pageModel.text and pageModel.url, then the page step and page size
	 * as decimal strings; onVisible runs loadDateParams just before this request is queued.
	 */
	private byte[] buildDateRangePacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);
			ByteWriter.writeString(writer, pageModel.text);
			ByteWriter.writeString(writer, pageModel.url);
			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * List body for the 40xx pages in encode's shared group: account C's fund account, then page
	 * step and page size.
	 */
	private byte[] buildFundPacketWithSeq(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);
			ByteWriter.writeString(writer, MainConfig.tradeAccountC.fundAccount);
			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");

		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * Serves command 404, the list request of pages 4007 and 4010. The reply gives the account,
	 * contract and flag columns; the stock column is not in the reply, so pageModel.value carries
	 * primaryColumn as it stands. Unlike readOrderColumns the flag conversion here is not limited
	 * to certain page codes.
	 */
	private boolean readCancelColumns(ResponsePacket res) {
		accountIndex = res.parseResultCode();
		contactIndex = res.parseResultCode();
		drawIndex = res.parseResultCode();
		pageModel.value = "\r\nstockindex=" + primaryColumn + "\r\naccountindex=" + accountIndex
				+ "\r\ncontactindex=" + contactIndex + "\r\ndrawindex=" + drawIndex
				+ "\r\ncontactindex=" + contactIndex + "\r\n";
		pageModel.label = res.tag;
		boolean ret = handleResponse(res);

		// 转换撤单标志
		if (pageModel.cellValues != null && pageModel.cellValues[0] != null
				&& drawIndex > 0 && drawIndex < pageModel.cellValues[0].length) {
			for (int i = 0; i < pageModel.cellValues.length; i++) {
				if (pageModel.cellValues[i][drawIndex].equals("0")) {
					pageModel.cellValues[i][drawIndex] = "不可撤";
				} else if (pageModel.cellValues[i][drawIndex].equals("1")) {
					pageModel.cellValues[i][drawIndex] = "可撤";
				}
			}
		}
		return ret;
	}

	/**
	 * Serves commands 413 and 420. The table is filled first; then six result codes are read:
	 * flag, contract, account, one skipped, amount, one skipped.
	 */
	private boolean readCreditColumns(ResponsePacket res) {
		boolean ret = handleResponse(res);
		drawIndex = res.parseResultCode();
		contactIndex = res.parseResultCode();
		accountIndex = res.parseResultCode();
		res.parseResultCode();
		amountIndex = res.parseResultCode();
		res.parseResultCode();
		return ret;
	}

	/**
	 * Serves command 380 for page 3508, with stockcodeindex defaulting to 0.
	 */
	private boolean readStockCodeIndex(ResponsePacket res) {
		primaryColumn = appState.getConfigInt(res.tag, "stockcodeindex", 0);
		return handleResponse(res);
	}

	/**
	 * Serves the date-based list commands. After handleResponse the first result code is the
	 * contract column. Command 388 takes the date column from configuration, 390 reads a flag
	 * column and then the date, 391 and 392 take only the date, and any other command reads the
	 * flag column; a configured date defaults to 0. showTerminateConfirm and showRebuyConfirm need
	 * both contactIndex and dateIndex to be at least 0.
	 */
	private boolean readDateAndDrawIndex(ResponsePacket res) {
		boolean ret = handleResponse(res);
		contactIndex = res.parseResultCode();

		if (res.command == 388) {
			dateIndex = appState.getConfigInt(res.tag, "dateindex", 0);
		} else if (res.command == 390) {
			this.drawIndex = res.parseResultCode();
			dateIndex = appState.getConfigInt(res.tag, "dateindex", 0);
		} else if (res.command == 391 || res.command == 392) {
			dateIndex = appState.getConfigInt(res.tag, "dateindex", 0);
		} else {
			drawIndex = res.parseResultCode();
		}
		// 转换撤单标志
		if (pageModel.cellValues != null && pageModel.cellValues[0] != null
				&& (pageModel.colorIndex == 3509 || pageModel.colorIndex == 3503
						|| pageModel.colorIndex == 3510))
		{
			// The flag cells are converted only for pages 3503, 3509 and 3510, whose withdraw and
			// terminate dialogs follow this list.
			if (drawIndex > 0 && drawIndex < pageModel.cellValues[0].length) {
				for (int i = 0; i < pageModel.cellValues.length; i++) {
					if (pageModel.cellValues[i][drawIndex].equals("0")) {
						pageModel.cellValues[i][drawIndex] = "不可撤";
					} else if (pageModel.cellValues[i][drawIndex].equals("1")) {
						pageModel.cellValues[i][drawIndex] = "可撤";
					}
				}
			}
		}
		return ret;
	}

	private boolean handleSimpleRequest(ResponsePacket res) {
		return handleResponse(res);
	}

	/**
	 * Serves page 4012 with the same layout as buildFundPacketWithSeq: account C's fund account,
	 * page step and page size.
	 */
	private byte[] buildAccountPagePacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);
			ByteWriter.writeString(writer, MainConfig.tradeAccountC.fundAccount);
			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	private boolean readDbblIndexes(ResponsePacket res) {
		appState.getConfigInt(res.tag, "DBBLIndex", this.primaryColumn);
		appState.getConfigInt(res.tag, "FZZJEIndex", this.primaryColumn);
		appState.getConfigInt(res.tag, "FZJEIndex", this.primaryColumn);
		appState.getConfigInt(res.tag, "FZLXIndex", this.primaryColumn);
		appState.getConfigInt(res.tag, "ZJHKIndex", this.primaryColumn);
		appState.getConfigInt(res.tag, "RZRQIndex", this.primaryColumn);
		return handleResponse(res);
	}

	/**
	 * Serves pages 4007 and 4028 when loading is set. On devices whose maxRows is 1600 the account
	 * comes from the selected row's account cell, elsewhere from account C; the contract cell of
	 * the selected row follows.
	 */
	private byte[] buildRedeemPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);

			if (MainConfig.deviceInfo.maxRows == 1600) {
				ByteWriter.writeString(writer,
						pageModel.cellValues[pageModel.startPos + 1][accountIndex]);
			} else {
				ByteWriter.writeString(writer, MainConfig.tradeAccountC.fundAccount);
			}
			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][contactIndex]);

		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * Runs after a 1941 message is confirmed. Clearing loading makes the next onVisible and encode
	 * pick the list command again; the listed pages reload at once, the others keep their table.
	 * onVisible returns without queuing while busy is set.
	 */
	private void resetAndRequest() {
		loading = false;
		switch (pageModel.colorIndex) {
		case 2105:
		case 2108:
		case 2519:
		case 3001:
		case 3002:
		case 3502:
		case 3503:
		case 3509:
		case 3510:
		case 3511:
		case 3512:
		case 4156:
			onVisible(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Confirmation for page 2607 when the menu source is 2606. A table of exactly one header cell
	 * and one data row counts as empty. Each line pairs a header cell with the selected row's
	 * cell, for the pendingRow, primaryColumn, entrustNoIndex, entrustSideIndex and dateIndex
	 * columns that are known; an index outside the table is caught and reported. Code 2606 leads
	 * to refreshOnSuccessAlt and so to command 552.
	 */
	private void showAccountConfirm() {
		if (pageModel.cellValues.length == 2 && pageModel.cellValues[0].length == 1) {
			showMessage(1941, "", "没有可撤委托!", 1);
			return;
		}
		String message;
		try {

			message = "销户确认信息" + "\r\n";
			if (pendingRow >= 0) {
				message = message + pageModel.cellValues[0][pendingRow] + ":"
						+ pageModel.cellValues[pageModel.startPos + 1][pendingRow]
						+ "\r\n";
			}

			if (primaryColumn >= 0) {
				message = message + pageModel.cellValues[0][primaryColumn] + ":"
						+ pageModel.cellValues[pageModel.startPos + 1][primaryColumn]
						+ "\r\n";
			}

			if (entrustNoIndex >= 0) {
				message = message + pageModel.cellValues[0][entrustNoIndex] + ":"
						+ pageModel.cellValues[pageModel.startPos + 1][entrustNoIndex]
						+ "\r\n";
			}

			if (entrustSideIndex >= 0) {
				message = message + pageModel.cellValues[0][entrustSideIndex]
						+ ":"
						+ pageModel.cellValues[pageModel.startPos + 1][entrustSideIndex] + "\r\n";
			}

			if (dateIndex >= 0) {
				message = message + pageModel.cellValues[0][dateIndex] + ":"
						+ pageModel.cellValues[pageModel.startPos + 1][dateIndex]
						+ "\r\n";
			}

			message = message + "是否同意发出请求?" + "\r\n";
		} catch (Exception ex) {
			showMessage(1941, "", "销户参数错误!", 1);
			return;
		}

		this.showMessage(2606, "销户确认信息", message, 0);

	}

	/**
	 * The command parameter carries the page code. Page 3508 gets one blank field before page step
	 * and size; pages 3510, 3511 and 3512 get three.
	 */
	private byte[] buildBlankFieldsPacket(ResponsePacket res, int command) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);

			ByteWriter.writeString(writer, "");
			if (command != 3508) {
				ByteWriter.writeString(writer, "");
				ByteWriter.writeString(writer, "");
			}
			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");

		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * Only page 3516 adds two blank fields; pages 3502, 3503, 3507 and 3509 send just the page
	 * step and size.
	 */
	private byte[] buildOptionalBlankPacket(ResponsePacket res, int command) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);
			if (command == 3516) {
				ByteWriter.writeString(writer, "");
				ByteWriter.writeString(writer, "");
			}

			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");

		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * Serves page 4018 when account C exists. encode calls it only for 4018, so the last field is
	 * the first entry of fundAccountList, or "0" when that list is null or empty; the accountList
	 * choice above is replaced.
	 */
	private byte[] buildSanbanPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {

			res.writeFields(writer);
			ByteWriter.writeString(writer, MainConfig.tradeAccountC.fundAccount);
			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");
			ByteWriter.writeString(writer, "");
			String fundaccount = "0";
			if ((appState.accountList != null && appState.accountList.length > 0)) {
				fundaccount = appState.accountList[0];
			}
			if (pageModel.colorIndex == 4018) {
				fundaccount = "0";
				if (appState.fundAccountList != null && appState.fundAccountList.length > 0) {
					fundaccount = appState.fundAccountList[0];
				}
			}

			ByteWriter.writeString(writer, fundaccount);
		}

		catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * Serves pages 2612, 2613 and 2614. The text field depends on the command: 621 sends
	 * PARAM_YIJIAN_FUNDGS from readFundCompanyList, 622 and 623 send PARAM_YIJIAN_ZHUHESHUJU from
	 * readZhuheData and hide the modify icon until a later reply sets it again, and the rest send
	 * PARAM_YIJIAN_FUNDCODE. Account A's fund account precedes it.
	 */
	private byte[] buildYijianPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		String text = AppUtil.getParamValue("PARAM_YIJIAN_FUNDCODE", false);
		switch (res.command) {
		case 621:
			text = AppUtil.getParamValue("PARAM_YIJIAN_FUNDGS", true);
			break;
		case 622:
		case 623:
			text = AppUtil.getParamValue("PARAM_YIJIAN_ZHUHESHUJU", false);
			this.showModifyIcon = false;
			break;
		case 624:
		case 625:
			text = AppUtil.getParamValue("PARAM_YIJIAN_FUNDCODE", false);

			break;
		default:
			break;
		}

		try {
			res.writeFields(writer);

			ByteWriter.writeString(writer, MainConfig.tradeAccountA.fundAccount);
			ByteWriter.writeString(writer, text);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return writer.toByteArray();
	}

	/**
	 * Action body for pages 3001 and 3002 (command 198): the literal "sbaccount" then the selected
	 * row's contract cell.
	 */
	private byte[] buildSbaccountPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();

		try {
			res.writeFields(writer);

			ByteWriter.writeString(writer, "sbaccount");
			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][contactIndex]);
		} catch (Exception e) {

			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * Action body for page 4254 (command 521). Seven fields follow the header: the selected row's
	 * account, market, fund code, primary, price and amount cells, then "S". The indexes come from
	 * readEtfIndexes and default to 0.
	 */
	private byte[] buildPurchasePacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);

			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][accountIndex]);

			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][marketIndex]);

			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][fundCodeIndex]);

			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][primaryColumn]);

			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][priceIndex]);

			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][amountIndex]);

			String s = "S";

			ByteWriter.writeString(writer, s);
		} catch (Exception e) {

			LogUtil.logError("error", LogUtil.stackTraceToString(e));

		}
		return writer.toByteArray();
	}

	/**
	 * Action body for pages 2139, 2141 and 2142. It reads row 1, the first data row, not the
	 * selected one, matching showFundCollectConfirm. For example account "F1" and currency "C1"
	 * give "\r\nOUTFUNDACCOUNT=F1\r\nMONEYTYPE=C1\r\nCASHCHECK=\r\n".
	 */
	private byte[] buildOutFundPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);

			String bodyStr;

			bodyStr = "\r\nOUTFUNDACCOUNT=" + pageModel.cellValues[1][accountIndex]
					+ "\r\nMONEYTYPE="
					+ pageModel.cellValues[1][currencyCodeIndex] + "\r\nCASHCHECK="
					+ "\r\n";

			ByteWriter.writeString(writer, bodyStr);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * List body for pages 2139 and 2142: fixed "0", "100" and a blank field, with no paging taken
	 * from pageModel.
	 */
	private byte[] buildEmptyPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);

			ByteWriter.writeString(writer, "0");
			ByteWriter.writeString(writer, "100");
			ByteWriter.writeString(writer, "");

		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * List body for page 2106: the page step and a fixed "100".
	 */
	private byte[] buildGPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);

			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, "100");

		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();

	}

	/**
	 * Action body for encode's first page group when loading is set, such as 2105 with command
	 * 120. After page step and size it writes one ",account,contract;" item; for example account
	 * "A1" and contract "77" give ",A1,77;".
	 */
	private byte[] buildSimpleIdPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);
			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");

			ByteWriter.writeString(writer,
					","
							+ pageModel.cellValues[pageModel.startPos + 1][accountIndex]
							+ ","
							+ pageModel.cellValues[pageModel.startPos + 1][contactIndex]
							+ ";");

		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();

	}

	/**
	 * Action body for pages 2519, 2522, 4155 and 4156 (command 141), built as CRLF key=value lines
	 * from the selected row plus account A's fund account. Every column used, including
	 * secondaryColumn, must be known, or the exception is logged and a short body is sent.
	 */
	private byte[] buildContactPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);

			String bodyStr;

			bodyStr = "\r\nContactID="
					+ pageModel.cellValues[pageModel.startPos + 1][contactIndex]
					+ "\r\nFundAccount=" + MainConfig.tradeAccountA.fundAccount
					+ "\r\nENTRUSTDATE="
					+ pageModel.cellValues[pageModel.startPos + 1][dateIndex]
					+ "\r\nFUNDCODE="
					+ pageModel.cellValues[pageModel.startPos + 1][primaryColumn]
					+ "\r\nJJDJGSDM="
					+ pageModel.cellValues[pageModel.startPos + 1][secondaryColumn] + "\r\n";

			ByteWriter.writeString(writer, bodyStr);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * List body for page 2132, and for 4018 through encode's fall-through. Page 4018 takes
	 * customer, fund account, branch and market from account C, other pages from account A. The
	 * account field after paging follows the same rule as in buildSanbanPacket, then three blanks
	 * and "27" close the body.
	 */
	private byte[] buildTypedPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {

			res.writeFields(writer);

			// 4018使用另一个账户
			ByteWriter.writeString(writer, (pageModel.colorIndex == 4018 ? MainConfig.tradeAccountC.customerNo
					: MainConfig.tradeAccountA.customerNo));

			ByteWriter.writeString(writer, (pageModel.colorIndex == 4018 ? MainConfig.tradeAccountC.fundAccount
					: MainConfig.tradeAccountA.fundAccount));

			ByteWriter.writeString(writer, (pageModel.colorIndex == 4018 ? MainConfig.tradeAccountC.branchNo
					: MainConfig.tradeAccountA.branchNo));

			ByteWriter.writeString(writer, (pageModel.colorIndex == 4018 ? MainConfig.tradeAccountC.marketCode
					: MainConfig.tradeAccountA.marketCode));

			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");

			String fundaccount = "0";
			if ((appState.accountList != null && appState.accountList.length > 0)) {
				fundaccount = appState.accountList[0];
			}
			if (pageModel.colorIndex == 4018) {
				fundaccount = "0";
				if (appState.fundAccountList != null && appState.fundAccountList.length > 0) {
					fundaccount = appState.fundAccountList[0];
				}
			}

			ByteWriter.writeString(writer, fundaccount);
			ByteWriter.writeString(writer, "");
			ByteWriter.writeString(writer, "");
			ByteWriter.writeString(writer, "");
			ByteWriter.writeString(writer, "27");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();

	}

	/**
	 * Copies the selected row's codes into stockCode and relatedCode before another page opens. It
	 * leaves both unchanged when there is no data row, primaryColumn lies outside the header row
	 * or startPos points past the last row, and it returns true in every case. For example code
	 * "600000" with an empty pendingRow cell sets stockCode and clears relatedCode; an empty code
	 * with pendingRow cell "X" keeps the old stockCode and sets relatedCode "X".
	 */
	@Override
	public boolean loadNextRowInfo() {
		if (pageModel.cellValues == null)
			return true;
		if (pageModel.cellValues.length <= 1)
			return true;

		// 有效性检查
		if (primaryColumn > pageModel.cellValues[0].length - 1 || primaryColumn < 0)
			return true;
		if (pageModel.startPos >= pageModel.cellValues.length - 1)
			return true;
		String code = pageModel.cellValues[pageModel.startPos + 1][primaryColumn];
		String code2 = "";
		// pendingRow must be a column of the table; a pendingRow outside it is ignored.
		if (pendingRow >= 0 && pendingRow < pageModel.cellValues[0].length) {
			code2 = pageModel.cellValues[pageModel.startPos + 1][pendingRow];
		}
		// 数据为空
		if (AppUtil.isNullOrEmpty(code) && AppUtil.isNullOrEmpty(code2))
			return true;

		if (!AppUtil.isNullOrEmpty(code)) {
			stockCode = code.trim();
			if (AppUtil.isNullOrEmpty(code2)) {
				relatedCode = "";
			}
		}

		if (!AppUtil.isNullOrEmpty(code2)) {
			relatedCode = code2.trim();
		}

		return true;
	}

	/**
	 * Called by onRefresh after the base refresh. It clears busy so onVisible can send again, and
	 * restores column indexes from the key=value text the readers left in pageModel.value, each
	 * key falling back to the current field. Pages 2139 and 2142 use the fund account, bank and
	 * currency keys instead of the stock keys.
	 */
	@Override
	public void onPrepare2() {
		busy = false;

		if ((pageModel.colorIndex >= 2000 && pageModel.colorIndex < 2500)) {
			if (pageModel.colorIndex != 2139 && pageModel.colorIndex != 2142) {
				primaryColumn = appState.getConfigInt(pageModel.value, "stockindex", primaryColumn);
				accountIndex = appState.getConfigInt(pageModel.value, "accountindex", accountIndex);
				contactIndex = appState.getConfigInt(pageModel.value, "contactindex", contactIndex);
				drawIndex = appState.getConfigInt(pageModel.value, "drawindex", drawIndex);
				highlightColumn = appState.getConfigInt(pageModel.value, "ykindex", highlightColumn);
			} else {// 资金归集
				accountIndex = appState.getConfigInt(pageModel.value, "fundaccountindex", accountIndex);
				bankNameIndex = appState.getConfigInt(pageModel.value, "banknameindex", bankNameIndex);
				currencyCodeIndex = appState.getConfigInt(pageModel.value, "currencycodeindex",
						currencyCodeIndex);
			}
		} else if (pageModel.colorIndex >= 2500 && pageModel.colorIndex < 3000) {
			primaryColumn = appState.getConfigInt(pageModel.value, "jjdmindex", primaryColumn);
			pendingRow = appState.getConfigInt(pageModel.value, "jjmcindex", pendingRow);

			accountIndex = appState.getConfigInt(pageModel.value, "jjaccountindex", accountIndex);
			contactIndex = appState.getConfigInt(pageModel.value, "contactindex", contactIndex);
			drawIndex = appState.getConfigInt(pageModel.value, "drawindex", drawIndex);
			secondaryColumn = appState.getConfigInt(pageModel.value, "jjgsdm", secondaryColumn);

			dateIndex = appState.getConfigInt(pageModel.value, "dateindex", dateIndex);
			amountIndex = appState.getConfigInt(pageModel.value, "amountindex", amountIndex);
			currentSetIndex = appState.getConfigInt(pageModel.value, "currentset", currentSetIndex);
		}
		// 用户选择
		String sel = AppUtil.getParamValue("PARAM_ORDERCANCLE_SELECT", true);
		// A non-empty PARAM_ORDERCANCLE_SELECT holds a chosen row: it becomes startPos and the
		// action for the page code runs straight away. For the 2519 group the menu source in
		// PARAM_MENU_PAGETYPE picks the action, and a source matching none of the tests does
		// nothing.
		if (sel.length() > 0) {
			// 设置选择项目
			pageModel.startPos = AppUtil.parseIntOr(sel);
			String infosource = AppUtil.getParamValue("PARAM_MENU_PAGETYPE", true);

			switch (pageModel.colorIndex) {
			case 2105:
			case 2108:
			case 3001:
			case 3002:
				showCancelDialog();
				break;
			case 2141:
			case 2142:
			case 2139:
				showFundCollectConfirm();
				break;
			case 2515:
			case 4160:
				openAccountPage();
				break;
			case 2519:
			case 2522:
			case 2533:
			case 4155:
			case 4156:
			case 4159:
				// 根据来源页面选择不同入口
				if ("2522".equals(infosource) || "2519".equals(infosource)
						|| "4156".equals(infosource)) {
					showRevokeConfirm();
				} else if ("2502".equals(infosource)) {
					openStockCodePage();
				} else if ("2503".equals(infosource)) {
					openDetailPage();
				}

				break;
			case 2603:
			case 2604:
				openFundQuery();
				break;

			case 2607:
				if ("2605".equals(infosource)) {
					saveOrderInfo();
				} else if ("2606".equals(infosource)) {
					showAccountConfirm();
				}
				break;
			case 4007:
			case 4010:
			case 4028:
			case 4254:
				showCancelDialog();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Needs a header and at least one data row with more than one column. The whole table is
	 * flattened to cells ending in '|' and rows ending in CRLF, so [[a, b], [1, 2]] becomes
	 * "a|b|\r\n1|2|\r\n". PARAM_STOCKDETAIL_ACTION carries rowIndex, page code, startPos, keyword,
	 * primaryColumn and contactIndex, each followed by '|', plus an empty field. Page codes for
	 * which isCreditCode holds open 4042, others 2115.
	 */
	public void showDetailRecord() {
		if (pageModel.cellValues == null || pageModel.cellValues.length <= 1
				|| pageModel.cellValues[0].length <= 1) {
			showMessage(1941, "", "无可显示的记录!", 3);
			return;
		}

		String results = "";
		for (int i = 0; i < pageModel.cellValues.length; i++) {
			for (int j = 0; j < pageModel.cellValues[i].length; j++) {
				results = results + pageModel.cellValues[i][j] + "|";
			}
			results = results + "\r\n";
		}
		// 设置参数
		AppUtil.setParam(
				"PARAM_STOCKDETAIL_ACTION",
				pageModel.rowIndex + "|" + pageModel.colorIndex + "|"
						+ pageModel.startPos + "|" + pageModel.keyword + "|" + primaryColumn
						+ "|" + this.contactIndex + "|" + "" + "|");
		// 显示详情
		AppUtil.setParam("PARAM_STOCKDETAIL_CONTENT", results);

		notifyState(MainConfig.isCreditCode(pageModel.colorIndex) ? 4042 : 2115, true);
	}

	/**
	 * Refreshes stockCode from the selected row before passing it on through PARAM_STOCKCODE.
	 */
	public void openStockQuery() {
		loadNextRowInfo();

		AppUtil.setParam("PARAM_STOCKCODE", stockCode);

		notifyState(2104, true);
	}

	/**
	 * Serves pages 2515 and 4160. Company and info cells are read only when their column is inside
	 * the header row; otherwise empty strings are passed. PARAM_ACCOUNT_DEPART receives the
	 * secondaryColumn number itself, not a cell value.
	 */
	public void openAccountPage() {
		loadNextRowInfo();
		String company = "";
		String infoString = "";
		if (pageModel.cellValues != null && pageModel.cellValues.length > 1) {
			if (pendingRow <= pageModel.cellValues[0].length - 1
					&& pendingRow >= 0) {
				company = pageModel.cellValues[pageModel.startPos + 1][pendingRow];
			}

			if (currentSetIndex <= pageModel.cellValues[0].length - 1
					&& currentSetIndex >= 0) {
				infoString = pageModel.cellValues[pageModel.startPos + 1][currentSetIndex];
			}
		}
		AppUtil.setParam("PARAM_STOCKCODE", stockCode);
		AppUtil.setParam("PARAM_ACCOUNT_COMPANY", company);
		AppUtil.setParam("PARAM_INFOSTRING", infoString);
		AppUtil.setParam("PARAM_ACCOUNT_DEPART", secondaryColumn + "");

		notifyState(2516, true);
	}

	// 详情页面跳转
	public void onActionButton() {
		switch (pageModel.colorIndex) {
		case 2105:
		case 2108:
			showDetailRecord();
			break;
		case 2107:
		case 2533:
		case 4009:
		case 4159:
			if (MainConfig.deviceInfo.supportsFeatureP) {
				showDetailRecord();
				break;
			}
			// A phone has no form pane for the stock's page: it shows the record too.
			if (!(appState.toViewGroup(parentView) instanceof PadViewGroup)) {
				showDetailRecord();
				break;
			}
			AppUtil.setParam("PARAM_STOCKCODE", stockCode);
			((PadViewGroup) appState.toViewGroup(parentView)).showFormUrl(stockCode);
			break;
		case 2139:
			showDetailRecord();
			break;
		case 2142:
			showDetailRecord();
			break;
		case 2146:
			notifyState(1531, true);
			break;
		case 2515:
		case 2602:
		case 2603:
		case 2607:
		case 4155:
		case 4156:
		case 4160:
			showDetailRecord();
			break;
		case 2519:
		case 2522:
			showDetailRecord();
			break;
		case 2526:
		case 4161:
			break;
		case 2613:
		case 2614:
			showAmountDialog();
			break;
		case 3502:
			showRebuyConfirm();
			break;
		case 3503:
		case 3509:
			showWithdrawConfirm();
			break;
		case 3508:
			AppUtil.setParam("PARAM_BJHGSTOCKCODE", stockCode);
			((PadViewGroup) appState.toViewGroup(parentView)).refreshInfoPage();
			break;
		case 3510:
		case 3511:
		case 3512:
			showTerminateConfirm();
			break;
		case 4007:
		case 4010:
			showDetailRecord();
			break;
		default:
			showDetailRecord();
			break;
		}
	}

	/**
	 * Confirm dialog for cancelling the selected order. Unknown flag, account and contract columns
	 * are first taken from pageModel.value. The order is refused when its flag cell reads "不可撤",
	 * "否" or "0", covering converted and raw flags alike. Name, price, direction and amount
	 * columns come from the tag kept in pageModel.label, defaulting to 0, 1, 2 and 3; the local
	 * priceIndex hides the field of that name. Confirming code 2105 reaches refreshOnSuccess,
	 * which sends the page's action command.
	 */
	public void showCancelDialog() {
		if (drawIndex < 0) {
			drawIndex = appState.getConfigInt(pageModel.value, "drawindex",
					drawIndex);
		}

		if (pageModel.cellValues.length == 2
				&& pageModel.cellValues[0].length == 1) {

			showMessage(1941, "", "没有可撤委托!", 3);
			return;
		} else if (drawIndex >= 0
				&& (pageModel.cellValues[pageModel.startPos + 1][drawIndex].equals("不可撤")
				|| pageModel.cellValues[pageModel.startPos + 1][drawIndex].equals("否") || pageModel.cellValues[pageModel.startPos + 1][drawIndex]
				.equals("0"))) {

			showMessage(1941, "", "该委托不可撤!", 1);
			return;
		}

		String message = "";
		int stocknameIndex = appState.getConfigInt(pageModel.label,
				"stocknameindex", 0);
		int priceIndex = appState.getConfigInt(pageModel.label, "priceindex",
				1);
		int stocktypeIndex = appState.getConfigInt(pageModel.label,
				"buydirectionindex", 2);

		int optionalIndex = appState.getConfigInt(pageModel.label,
				"amountindex", 3);

		if (accountIndex < 0) {
			accountIndex = appState.getConfigInt(pageModel.value,
					"accountindex", accountIndex);
		}

		if (contactIndex < 0) {
			contactIndex = appState.getConfigInt(pageModel.value,
					"contactindex", contactIndex);
		}

		try {
			// The title line is added only together with the account line, so with no account
			// column the message starts with the stock code line.
			if (accountIndex >= 0) {
				message = "撤单确认信息" + "\r\n" + "帐号:"
						+ pageModel.cellValues[pageModel.startPos + 1][accountIndex] + "\r\n";
			}

			if (primaryColumn >= 0) {
				message = message + "股票代码:"
						+ pageModel.cellValues[pageModel.startPos + 1][primaryColumn] + "\r\n";
			}

			if (stocknameIndex >= 0) {
				message = message + "股票名称:"
						+ pageModel.cellValues[pageModel.startPos + 1][stocknameIndex] + "\r\n";
			}

			if (stocktypeIndex >= 0) {
				message = message + "方向:"
						+ pageModel.cellValues[pageModel.startPos + 1][stocktypeIndex] + "\r\n";
			}

			if (priceIndex >= 0) {
				message = message + "价格:"
						+ pageModel.cellValues[pageModel.startPos + 1][priceIndex] + "\r\n";
			}

			if (optionalIndex >= 0) {
				message = message + "数量:"
						+ pageModel.cellValues[pageModel.startPos + 1][optionalIndex] + "\r\n";
			}

			message = message + "是否同意发出该笔委托?" + "\r\n";
		} catch (Exception ex) {
			showMessage(1941, "", "撤单参数错误!", 1);
			return;
		}
		this.showMessage(2105, "撤单确认信息", message, 0);
	}

	/**
	 * Cancel dialog for page 4254, using the columns from readEtfIndexes. It tolerates null flag
	 * cells, and the account line is always added, so an accountIndex of -1 ends in the "撤单参数错误!"
	 * message.
	 */
	public void showCancelDialogAlt() {
		if (pageModel.cellValues.length == 2
				&& pageModel.cellValues[0].length == 1) {

			showMessage(1941, "", "没有可撤委托!", 3);
			return;
		} else {
			if (drawIndex >= 0
					&& ((pageModel.cellValues[pageModel.startPos + 1][drawIndex] != null && (pageModel.cellValues[pageModel.startPos
					+ 1][drawIndex].equals("不可撤"))
					|| (pageModel.cellValues[pageModel.startPos + 1][drawIndex] != null && pageModel.cellValues[pageModel.startPos
					+ 1][drawIndex].equals("否")) || (pageModel.cellValues[pageModel.startPos + 1][drawIndex] != null && pageModel.cellValues[pageModel.startPos
					+ 1][drawIndex].equals("0"))))) {
				showMessage(1941, "", "该委托不可撤!", 1);
				return;
			}
		}

		String message;
		try {
			message = "撤单确认信息" + "\r\n" + "帐号:"
					+ pageModel.cellValues[pageModel.startPos + 1][accountIndex] + "\r\n";

			if (fundCodeIndex >= 0) {
				message = message + "基金代码:"
						+ pageModel.cellValues[pageModel.startPos + 1][fundCodeIndex] + "\r\n";
			}

			if (fundNameIndex >= 0) {
				message = message + "基金名称:"
						+ pageModel.cellValues[pageModel.startPos + 1][fundNameIndex] + "\r\n";
			}

			if (priceIndex >= 0) {
				message = message + "价格:" + pageModel.cellValues[pageModel.startPos + 1][priceIndex]
						+ "\r\n";
			}

			if (amountIndex >= 0) {
				message = message + "数量:"
						+ pageModel.cellValues[pageModel.startPos + 1][amountIndex] + "\r\n";
			}

			message = message + "是否同意发出该笔委托?" + "\r\n";
		} catch (Exception ex) {
			showMessage(1941, "", "撤单参数错误!", 1);
			return;
		}
		this.showMessage(2105, "撤单确认信息", message, 0);
	}

	/**
	 * Amount prompt for pages 2613 and 2614 with a numeric, decimal keyboard;
	 * ParamSaveClickListener receives this page and the field for the OK button, and Cancel just
	 * closes.
	 */
	public void showAmountDialog() {

		final EditText editText = new EditText(MainConfig.activity);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainConfig.activity);

		builder.setTitle("请输入基金金额");

		builder.setIcon(android.R.drawable.ic_dialog_info);

		builder.setView(editText);

		builder.setPositiveButton("确定", new ParamSaveClickListener(this,
				editText));
		builder.setNegativeButton("取消", null);

		builder.show();

	}

	/**
	 * Confirmation for pages 3510 to 3512. Without a contract or date column it returns silently;
	 * the page code doubles as the message code, so confirming reaches the matching case in
	 * onPageSizeChanged, which calls refreshOnSuccess.
	 */
	public void showTerminateConfirm() {
		if (this.contactIndex < 0 || dateIndex < 0) {
			return;
		}

		String message = "您确定对所选证券进行终止处理吗？";
		this.showMessage(pageModel.colorIndex, "终止确认信息", message, 0);
	}

	/**
	 * Same pattern for page 3502, whose confirmed request is command 384 built by
	 * buildRepoActionPacket.
	 */
	public void showRebuyConfirm() {
		if (this.contactIndex < 0 || dateIndex < 0) {
			return;
		}

		String message = "您确定对所选证券进行提前回购处理吗？";
		this.showMessage(pageModel.colorIndex, "购回确认信息", message, 0);
	}

	/**
	 * Pages 3503 and 3509: refuses empty tables and orders flagged not cancellable, then confirms
	 * under the page code, leading to command 383.
	 */
	public void showWithdrawConfirm() {
		if (pageModel.cellValues.length == 2 && pageModel.cellValues[0].length == 1) {
			showMessage(1941, "", "没有可撤委托!", 3);
			return;
		} else {
			if (drawIndex >= 0
					&& (pageModel.cellValues[pageModel.startPos + 1][drawIndex].equals("不可撤")
					|| pageModel.cellValues[pageModel.startPos + 1][drawIndex].equals("否") || pageModel.cellValues[pageModel.startPos + 1][drawIndex]
					.equals("0"))) {
				this.showMessage(1941, "", "该委托不可撤!", 1);
				return;
			}
		}
		String message = "您确定对所选证券进行撤单处理吗？";
		this.showMessage(pageModel.colorIndex, "撤单确认信息", message, 0);
	}

	/**
	 * Setting loading before onVisible makes both onVisible and encode choose the action request
	 * instead of the list request for the current page.
	 */
	public void refreshOnSuccess() {
		loading = true;
		onVisible(false);
	}

	/**
	 * Used for the 2606 confirmation; for page 2607 it sends command 552, and encode clears
	 * loading again while building it.
	 */
	public void refreshOnSuccessAlt() {
		loading = true;
		onVisible(false);
	}

	/**
	 * Revoke dialog reached through handleAction codes 2519 and 4156 and through onPrepare2,
	 * labelling each line with the header cell of its column. The message is shown only for pages
	 * 2519, 2522 and 4156; confirming code 2519 or 4156 calls resendFundRequest, which sends
	 * command 141.
	 */
	public void showRevokeConfirm() {
		if (pageModel.cellValues.length == 2 && pageModel.cellValues[0].length == 1) {
			showMessage(1941, "", "没有可撤委托!", 1);
			return;
		} else {
			if (drawIndex >= 0
					&& (pageModel.cellValues[pageModel.startPos + 1][drawIndex].equals("不可撤")
					|| pageModel.cellValues[pageModel.startPos + 1][drawIndex].equals("否") || pageModel.cellValues[pageModel.startPos + 1][drawIndex]
					.equals("0"))) {
				showMessage(1941, "", "该委托不可撤!", 1);
				return;
			}
		}

		String message;
		try {

			message = "撤单确认信息" + "\r\n";
			if (pendingRow >= 0) {
				message = message + pageModel.cellValues[0][pendingRow] + ":"
						+ pageModel.cellValues[pageModel.startPos + 1][pendingRow]
						+ "\r\n";
			}

			if (primaryColumn >= 0) {
				message = message + pageModel.cellValues[0][primaryColumn] + ":"
						+ pageModel.cellValues[pageModel.startPos + 1][primaryColumn]
						+ "\r\n";
			}

			if (this.amountIndex >= 0) {
				message = message + pageModel.cellValues[0][amountIndex] + ":"
						+ pageModel.cellValues[pageModel.startPos + 1][amountIndex]
						+ "\r\n";
			}

			message = message + "是否同意发出该笔委托?" + "\r\n";
		} catch (Exception ex) {
			showMessage(1941, "", "撤单参数错误!", 1);
			return;
		}
		if (pageModel.colorIndex == 2519 || pageModel.colorIndex == 2522) {
			this.showMessage(2519, "撤单确认信息", message, 0);
		} else if (pageModel.colorIndex == 4156) {
			this.showMessage(4156, "撤单确认信息", message, 0);
		}

	}

	/**
	 * The arg values handled here match the codes this class passes to showMessage: 1937 goes back
	 * on pages 622, 623, 2613 and 2614, 1941 resets through resetAndRequest, the listed order page
	 * codes run their action through refreshOnSuccess, and 2139, 2519 and 4156 resend through
	 * resendFundRequest.
	 */
	@Override
	public void onPageSizeChanged(int arg, int type) {
		// Only events of type 23 are handled.
		if (type == 23) {
			switch (arg) {
			case 1937:
				switch (pageModel.colorIndex) {
				case 622:
				case 623:
				case 2613:
				case 2614:
					this.goBack();
					break;
				default:
					break;
				}

				break;

			case 1941:
				resetAndRequest();
				break;

			case 2105:
			case 2108:
			case 3001:
			case 3002:
			case 3502:
			case 3503:
			case 3509:
			case 3510:
			case 3511:
			case 3512:
			case 4007:
			case 4010:
			case 4028:
			case 4254:
				// 执行撤单后刷新
				refreshOnSuccess();
				break;
			case 2139:
				resendFundRequest();
				break;
			case 2519:
			case 4156:
				resendFundRequest();
				break;
			case 2606:
				refreshOnSuccessAlt();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Routes form actions by sender.code. Codes 1021 and 1600 take the selected row's stock code
	 * as title and set PARAM_INFO_SELEETED to "0" or "1" before notifying the same code; 1108
	 * reloads the list; 1121 starts the 622 or 623 query only when the table has a data row.
	 * Unlisted codes go to the base class.
	 */
	@Override
	public void handleAction(FormItem sender) {
		switch (sender.code) {
		case 1021:
			loadNextRowInfo();
			setTitles(stockCode, "");
			AppUtil.setParam("PARAM_INFO_SELEETED", "0");
			notifyState(sender.code, true);
			break;
		case 1108:
			loading = false;
			onVisible(false);
			break;
		case 1121:
			if (pageModel.cellValues != null && pageModel.cellValues.length > 1) {
				this.startQueryRequest();
			} else {
				showMessage(1941, "", "该组合策略的股票代码为空", 1);
			}

			break;
		case 1122:
			this.startCancelQuery();
			break;
		case 1531:
			loadNextRowInfo();
			setTitles(stockCode, "");
			notifyState(1531, true);
			break;
		case 1600:
			loadNextRowInfo();
			setTitles(stockCode, "");
			AppUtil.setParam("PARAM_INFO_SELEETED", "1");
			notifyState(sender.code, true);
			break;
		case 2104:
			openStockQuery();
			break;
		case 2105:
			switch (pageModel.colorIndex) {
			case 4254:
				showCancelDialogAlt();
				return;
			default:
				showCancelDialog();
				return;
			}
		case 2115:
		case 4042:
			showDetailRecord();
			break;
		case 2139:
			showFundCollectConfirm();
			break;
		case 2142:
			resendFundRequest();
			break;
		case 2502:
			this.openStockCodePage();
			break;
		case 2503:
			this.openDetailPage();
			break;
		case 2516:
			openAccountPage();
			break;
		case 2519:
		case 4156:
			showRevokeConfirm();
			break;
		case 2527:
		case 4161:
			openAccountDetail();
			break;
		case 2604:
			openFundQuery();
			break;
		case 2605:
			saveOrderInfo();
			break;
		case 2606:
			showAccountConfirm();
			break;
		case 4007:
		case 4010:
			showCancelDialog();
			break;
		default:
			super.handleAction(sender);
			break;
		}
	}

	/**
	 * While busy is set, onPageAction runs first. A negative result shows the text as a 1941
	 * message, which resets the page on confirmation; any other result posts it at the given
	 * level. Empty text shows nothing.
	 */
	@Override
	public void onError(String message, int level, ResponsePacket res) {
		if (busy) {
			onPageAction(false, true, 100);
		}
		if (!AppUtil.isNullOrEmpty(message)) {
			if (res.result < 0) {
				showMessage(1941, "", message, 3);
			} else {
				postMessage(message, level);
			}
		}
	}

	/**
	 * Builds the body for the request onVisible queued, chosen by page code and, for action pages,
	 * by loading. An unlisted page code returns null.
	 */
	@Override
	public byte[] encode(ResponsePacket res) {
		int queryType = 0;
		// Status-code pages ask for 200 rows; the size is set before the builders write pageSize.
		if (AppUtil.isStatusCode(pageModel.colorIndex)) {
			pageSize = 200;
		}
		byte[] content;
		switch (pageModel.colorIndex) {
		case 2105:
		case 2107:
		case 2108:
		case 2109:
		case 2126:
		case 2146:
		case 2515:
		case 2533:
		case 4159:
		case 4160:
			// The loading flag chooses between the action packet and the list packet. It must
			// match the branch onVisible took when it chose the command; for example, page 2105
			// with loading set sends command 120 with buildSimpleIdPacket.
			if (loading) {
				content = buildSimpleIdPacket(res);
			} else {
				content = buildPageRequest(res);
			}
			break;
		case 2106:
			content = buildGPacket(res);
			break;
		case 2121:
		case 2123:
		case 2124:
		case 2125:
		case 2520:
		case 2521:
		case 4157:
		case 4158:
			content = buildDetailRequest(res);
			break;
		case 4018:
			// With no margin account, this case falls through to 2132. onVisible likewise sends
			// 127 in that case.
			if (MainConfig.tradeAccountC != null) {
				content = buildSanbanPacket(res);
				break;
			}
			// 无该账户时按2132处理
		case 2132:
			content = buildTypedPacket(res);
			break;
		case 2137:
			content = buildBasicPacket(res);
			break;
		case 2139:
		case 2142:
			if (loading) {
				content = buildOutFundPacket(res);
			} else {
				content = buildEmptyPacket(res);
			}
			break;
		case 2141:
			if (loading) {
				content = buildOutFundPacket(res);
			} else {
				content = buildBasicPacket(res);
			}
			break;
		case 2519:
		case 2522:
		case 4155:
		case 4156:
			if (loading) {
				content = buildContactPacket(res);
			} else {
				content = buildPageRequest(res);
			}
			break;
		case 2525:
		case 2526:
		case 2602:
		case 4161:
			content = buildTextRequest(res, "\r\nFUNDCODE=" + fundCode + "\r\n");
			break;
		case 2528:
			content = buildPageRequest(res);
			break;
		case 2603:
			content = buildEmptyTwoPacket(res);
			break;
		case 2607:
			// Page 2607 clears loading while building the 552 body, so the next request is the
			// list again even without resetAndRequest.
			if (loading) {
				loading = false;
				content = buildFundDetailPacket(res);
				break;
			}
			content = buildFourEmptyPacket(res);
			break;
		case 2612:
		case 2613:
		case 2614:
			content = buildYijianPacket(res);
			break;
		// Page 3002 sets queryType 1 and falls into 3001, which leaves it at 0; with loading set
		// both send the sbaccount body.
		case 3002:
			queryType = 1;
			// 与3001共用请求
		case 3001:
			if (loading) {
				content = buildSbaccountPacket(res);
			} else {
				content = buildActionRequest(res, queryType);
			}
			break;
		case 3004:
			content = buildYxmmPacket(res);
			break;
		case 3502:
		case 3507:
			if (pageModel.colorIndex == 3502 && loading) {
				content = buildRepoActionPacket(res);
			} else {
				content = buildOptionalBlankPacket(res, pageModel.colorIndex);
			}
			break;
		case 3503:
		case 3509:
		case 3516:
			if (!loading) {
				content = buildOptionalBlankPacket(res, pageModel.colorIndex);
			} else {
				content = buildRepoActionPacket(res);
			}
			break;
		case 3505:
			content = buildDateRangePacket(res);
			break;
		case 3508:
			content = buildBlankFieldsPacket(res, pageModel.colorIndex);
			break;
		case 3510:
			if (!loading) {
				content = buildBlankFieldsPacket(res, pageModel.colorIndex);
			} else {
				content = buildRepoActionPacket(res);
			}
			break;
		case 3511:
		case 3512:
			if (loading) {
				content = buildRepoActionPacket(res);
			} else {
				content = buildBlankFieldsPacket(res, pageModel.colorIndex);
			}
			break;
		case 4007:
		case 4028:
			if (loading) {
				content = buildRedeemPacket(res);
			} else {
				content = buildFundPacketWithSeq(res);
			}
			break;
		case 4008:
		case 4009:
		case 4010:
		case 4011:
		case 4013:
		case 4014:
		case 4033:
		case 4035:
		case 4036:
		case 4037:
		case 4038:
		case 4051:
		case 4052:
		case 4053:
		case 4054:
		case 4055:
			content = buildFundPacketWithSeq(res);
			break;
		case 4012:
			content = buildAccountPagePacket(res);
			break;
		case 4029:
		case 4030:
		case 4031:
		case 4032:
		case 4034:
		case 4039:
		case 4040:
		case 4057:
			content = buildSortRequest(res);
			break;
		case 4050:
		case 4056:
			if (loading) {
				content = buildAkPacket(res);
			} else {
				content = buildFundPacketWithSeq(res);
			}
			break;
		case 4102:
			content = buildFundRequest(res);
			break;
		case 4106:
			content = buildPageRequest(res);
			break;
		case 4254:
			if (loading) {
				content = buildPurchasePacket(res);
			} else {
				content = buildPageRequest(res);
			}
			break;
		default:
			content = null;
			break;
		}

		return content;
	}

	/**
	 * Pages 2139 and 2142. It needs a data row and an account column, and a bank column except on
	 * devices whose maxRows is 1900; row 1 is shown, the same row buildOutFundPacket sends.
	 * Confirming code 2139 calls resendFundRequest.
	 */
	public void showFundCollectConfirm() {
		if (this.pageModel.cellValues == null || this.pageModel.cellValues.length < 2 || accountIndex < 0
				|| (bankNameIndex < 0 && MainConfig.deviceInfo.maxRows != 1900)) {
			showMessage(1941, "", "资金归集参数错误!", 1);
		} else {
			String message = "资金归集确认信息" + "\r\n";
			if (accountIndex >= 0) {
				message = message + pageModel.cellValues[0][accountIndex] + ":"
						+ pageModel.cellValues[1][accountIndex] + "\r\n";
			}

			if (bankNameIndex >= 0) {
				message = message + pageModel.cellValues[0][bankNameIndex] + ":"
						+ pageModel.cellValues[1][bankNameIndex] + "\r\n";
			}

			message = message + "是否同意发出该笔资金归集委托?";
			this.showMessage(2139, "确认信息", message, 0);
		}
	}

	/**
	 * Sets loading so pages 2139 and 2141 send 343, page 2142 sends 195, and pages 2519 and 4156
	 * send 141.
	 */
	public void resendFundRequest() {
		loading = true;
		onVisible(false);
	}

	public void openStockCodePage() {
		AppUtil.setParam("PARAM_STOCKCODE", stockCode);
		notifyState(2502, true);
	}

	/**
	 * Copies the selected row's cells at secondaryColumn and selectedIndex, when those columns are
	 * known, into PARAM_ACCOUNT_DEPART and PARAM_ACCOUNT_COMPANY before notifying 2527.
	 */
	public void openAccountDetail() {
		if (secondaryColumn >= 0 && secondaryColumn < pageModel.cellValues[0].length
				&& pageModel.startPos < pageModel.cellValues.length) {
			AppUtil.setParam("PARAM_ACCOUNT_DEPART",
					pageModel.cellValues[pageModel.startPos + 1][secondaryColumn]);
		}

		if (selectedIndex >= 0 && selectedIndex < pageModel.cellValues[0].length
				&& pageModel.startPos < pageModel.cellValues.length) {
			AppUtil.setParam("PARAM_ACCOUNT_COMPANY",
					pageModel.cellValues[pageModel.startPos + 1][selectedIndex]);
		}

		notifyState(2527, true);
	}

	/**
	 * Copies the selected row's cells at primaryColumn and secondaryColumn into
	 * PARAM_JIJIN_CHAXUNDAIMA and PARAM_JIJIN_GONGSIDAIMA, each only when its column exists in row
	 * startPos, then notifies 2604.
	 */
	public void openFundQuery() {
		if (primaryColumn >= 0
				&& (pageModel.startPos >= 0 && pageModel.startPos < pageModel.cellValues.length)
				&& primaryColumn < pageModel.cellValues[pageModel.startPos].length) {
			AppUtil.setParam("PARAM_JIJIN_CHAXUNDAIMA",
					pageModel.cellValues[pageModel.startPos + 1][primaryColumn]);
		}

		if (secondaryColumn >= 0
				&& (pageModel.startPos >= 0 && pageModel.startPos < pageModel.cellValues.length)
				&& secondaryColumn < pageModel.cellValues[pageModel.startPos].length) {
			AppUtil.setParam("PARAM_JIJIN_GONGSIDAIMA",
					pageModel.cellValues[pageModel.startPos + 1][secondaryColumn]);
		}
		notifyState(2604, true);
	}

	/**
	 * Page 2614 queries with 623, others with 622; the body comes from buildYijianPacket and the
	 * reply goes to readYijianBalances. It bypasses onVisible, so busy is set here directly.
	 */
	public void startQueryRequest() {
		busy = true;
		ResponsePacket req = null;
		switch (pageModel.colorIndex) {
		case 2614:
			req = new ResponsePacket(623, 1, this);
			break;
		default:
			req = new ResponsePacket(622, 1, this);
			break;
		}

		if (req != null) {
			req.ready = false;
			// The request is queued without sending the ready flag from onVisible.
			LinkManager.getInstance(req.ready).addAction(req);
		}

	}

	/**
	 * Sends command 621, whose body carries PARAM_YIJIAN_FUNDGS and whose reply goes to
	 * readFundCompanyList.
	 */
	public void startCancelQuery() {
		busy = true;
		ResponsePacket req = new ResponsePacket(621, 1, this);
		if (req != null) {
			req.ready = false;
			LinkManager.getInstance(req.ready).addAction(req);
		}
	}

	/**
	 * Packs eleven cells of the selected row, each followed by '|', then CRLF, into
	 * PARAM_INFOSTRING in this order: secondaryColumn, primaryColumn, bondBuybackCodeIndex,
	 * bondBuybackDateIndex, beginDateIndex, endDateIndex, tzytIndex, tzjeIndex, entrustNoIndex,
	 * entrustSideIndex and dateIndex. Any bad index aborts with "参数错误" and nothing is saved.
	 */
	public void saveOrderInfo() {
		String message = "";
		try {
			message = message + pageModel.cellValues[pageModel.startPos + 1][this.secondaryColumn] + "|";
			message = message + pageModel.cellValues[pageModel.startPos + 1][this.primaryColumn] + "|";
			message = message + pageModel.cellValues[pageModel.startPos + 1][bondBuybackCodeIndex]
					+ "|";
			message = message + pageModel.cellValues[pageModel.startPos + 1][bondBuybackDateIndex]
					+ "|";
			message = message + pageModel.cellValues[pageModel.startPos + 1][beginDateIndex] + "|";
			message = message + pageModel.cellValues[pageModel.startPos + 1][endDateIndex] + "|";
			message = message + pageModel.cellValues[pageModel.startPos + 1][tzytIndex] + "|";
			message = message + pageModel.cellValues[pageModel.startPos + 1][tzjeIndex] + "|";
			message = message + pageModel.cellValues[pageModel.startPos + 1][entrustNoIndex] + "|";
			message = message + pageModel.cellValues[pageModel.startPos + 1][entrustSideIndex]
					+ "|";
			message = message + pageModel.cellValues[pageModel.startPos + 1][dateIndex] + "|";

			message = message + "\r\n";
		} catch (Exception ex) {
			showMessage(1941, "", "参数错误", 3);
			return;
		}
		AppUtil.setParam("PARAM_INFOSTRING", message);

		notifyState(2605, true);
	}

	/**
	 * The jjkyindex column of the selected row, defaulting to 0, becomes the detail content before
	 * notifying 2503.
	 */
	public void openDetailPage() {
		AppUtil.setParam("PARAM_STOCKCODE", stockCode);
		int page = appState.getConfigInt(pageModel.value, "jjkyindex", 0);
		if (page >= 0 && page < pageModel.cellValues[0].length
				&& pageModel.startPos < pageModel.cellValues.length) {
			AppUtil.setParam("PARAM_STOCKDETAIL_CONTENT",
					pageModel.cellValues[pageModel.startPos + 1][page]);
		}
		notifyState(2503, true);
	}

	public void updateTitleProgress() {
		String info = "";
		// For example, startPos 20, pageStep 20 and columnIndex 95 show "40/95". With no row count
		// the text is empty.
		if (pageModel.columnIndex > 0) {
			info = (pageModel.startPos + pageModel.pageStep) + "/" + pageModel.columnIndex;
		}
		showAlert(pageModel.keyword, "", info);
	}

	/**
	 * Each case pairs with a command chosen in onVisible, startQueryRequest or startCancelQuery.
	 * For example page 2105's list request 152 ends in readOrderColumns and its cancel request 120
	 * in handleCommitResult. setRequest runs after the reader, and also for commands with no case.
	 */
	@Override
	synchronized public void onDataLoaded(ResponsePacket res) {

		// A non-empty body on command 128 is an error and skips every reader and setRequest.
		if (res.command == 128 && res.body != null && !res.body.equals("")) {
			onError(res.body, 3, res);
		} else {
			switch (res.command) {
			case 113:
			case 134:
			case 137:
			case 145:
			case 157:
			case 179:
				readOrderColumns(res);
				break;
			case 114:
				readContactIndex(res);
				break;
			case 115:
			case 116:
			case 121:
			case 122:
			case 123:
			case 125:
			case 127:
			case 141:
			case 149:
			case 197:
			case 341:
			case 387:
			case 388:
			case 390:
			case 391:
			case 392:
			case 393:
			case 394:
			case 426:
				readDateAndDrawIndex(res);
				break;
			case 117:
				readStockAccountIndexes(res);
				break;
			case 120:
			case 195:
			case 198:
			case 343:
			case 383:
			case 384:
			case 385:
			case 401:
			case 431:
			case 521:
				handleCommitResult(res);
				break;
			case 135:
			case 136:
				readJjdmIndex(res);
				break;
			case 152:
				readOrderColumns(res);
				break;
			case 154:
				readFundCompanyInfo(res);
				break;
			case 194:
				readFundAccountIndexes(res);
				break;
			case 199:
			case 411:
			case 433:
			case 437:
			case 445:
			case 446:
				handleResponse(res);
				break;
			case 380:
				readStockCodeIndex(res);
				break;
			case 389:
				handleResponse(res);
				break;
			case 402:
			case 403:
			case 405:
			case 407:
			case 408:
			case 412:
			case 414:
			case 415:
			case 416:
			case 417:
			case 418:
			case 419:
			case 434:
			case 448:
			case 463:
				handleSimpleRequest(res);
				break;
			case 404:
				readCancelColumns(res);
				break;
			case 406:
			case 442:
			case 462:
				readDbblIndexes(res);
				break;
			case 413:
			case 420:
				readCreditColumns(res);
				break;
			case 522:
				readEtfIndexes(res);
				break;
			// 552 returns early, so setRequest does not run for it.
			case 552:
				this.showMessage(1941, "", res.body, 1);
				return;
			case 553:
				readBondSubscribeIndexes(res);
				break;
			case 571:
				handleResponse(res);
				break;
			case 616:
				readFundCodeIndexes(res);
				break;
			case 620:
			case 621:
				readFundCompanyList(res);
				break;
			case 622:
			case 623:
				readYijianBalances(res);
				break;
			case 624:
				readYijianWeights(res);
				break;
			case 625:
				readZhuheData(res);
				break;
			case 25024:
				readTableData(res);
				break;
			default:
				break;
			}
			setRequest(res);
		}

	}

	/**
	 * The title text is parsed as the page code. Page step resets to 0 and firstLoad is set; pages
	 * that need confirmation show popup 2116 instead of loading.
	 */
	@Override
	public void onTitleChanged(String title) {
		pageModel.colorIndex = AppUtil.parseIntOr(title);
		pageModel.pageStep = 0;
		firstLoad = true;

		if (MainConfig.needsConfirm(pageModel.colorIndex)) {
			appState.showPopupView(2116, null, null, appState.toViewGroup(parentView));
		} else {
			onVisible(false);
		}

	}

	/**
	 * onPrepare2 runs after the base refresh and clears busy; pages 2515 and 4160 then reload at
	 * once on devices whose maxRows is 1600.
	 */
	@Override
	public void onRefresh(boolean closeSocket) {
		super.onRefresh(closeSocket);

		onPrepare2();
		if (pageModel.colorIndex == 4160 || pageModel.colorIndex == 2515) {
			if (MainConfig.deviceInfo.maxRows == 1600) {
				this.busy = false;
				onVisible(closeSocket);
			}
		}

	}

	/**
	 * Sets a title only when pageModel.keyword is empty: PARAM_TITLE first, then a fixed title per
	 * page code, with page 2613 checking PARAM_YIJIAN_XIANSHI for "1120" as readYijianWeights
	 * does. Unless the page is selectable the progress text follows.
	 */
	@Override
	public void onFinish() {
		String storedCommand = "";
		// 重载标题
		if (pageModel.keyword == null || pageModel.keyword.equals("")) {
			pageModel.keyword = AppUtil.getParamValue("PARAM_TITLE", false);
			if (pageModel.keyword == null || pageModel.keyword.equals("")) {

				switch (pageModel.colorIndex) {
				case 2105:
					pageModel.keyword = "查撤委托";
					break;

				case 2106:
					pageModel.keyword = "查询资金";
					break;

				case 2121:
					pageModel.keyword = "历史成交";
					break;
				case 2123:
					pageModel.keyword = "资金流水";
					break;
				case 2124:
					pageModel.keyword = "查询交割";
					break;
				case 2125:
					pageModel.keyword = "查询配号";
					break;

				case 2146:
					pageModel.keyword = "持仓产品";
					break;
				case 2515:
				case 4160:
					pageModel.keyword = "分红设置";
					break;
				case 2520:
				case 4158:
					pageModel.keyword = "历史委托";
					break;
				case 2521:
				case 4157:
					pageModel.keyword = "历史成交";
					break;
				case 2525:
					pageModel.keyword = "基金净值";
					break;
				case 2526:
				case 4161:
					pageModel.keyword = "基金开户";
					break;
				case 2528:
					pageModel.keyword = "基金帐户";
					break;

				case 2533:
				case 4159:
					pageModel.keyword = "持仓产品";
					break;

				case 2603:
					pageModel.keyword = "可定投基金";
					break;
				case 2607:
					pageModel.keyword = "已定投基金";
					break;

				case 2612:
					pageModel.keyword = "一键式开户";
					break;
				case 2613:
					storedCommand = AppUtil.getParamValue("PARAM_YIJIAN_XIANSHI", false);
					if (storedCommand.equals("1120")) {
						pageModel.keyword = "组合基金";
					} else {
						pageModel.keyword = "组合申购";
					}
					break;
				case 2614:
					pageModel.keyword = "组合赎回";
					break;
				case 4029:
					pageModel.keyword = "融资融券历史成交查询";
					break;
				case 4030:
					pageModel.keyword = "融资融券历史委托查询";
					break;
				case 4031:
					pageModel.keyword = "融资融券资金流水";
					break;
				case 4034:
					pageModel.keyword = "融资融券信用合约已平仓查询";
					break;
				case 4039:
					pageModel.keyword = "融资融券交割单查询";
					break;
				case 4040:
					pageModel.keyword = "融资融券对账单查询";
					break;
				case 4254:
					pageModel.keyword = "ETF委托撤单";
					break;
				default:
					pageModel.keyword = AppUtil.getParamValue("PARAM_TITLE", false);
					break;
				}

			}
		}

		if (!selectable) {
			updateTitleProgress();
		}
	}

	/**
	 * On devices without supportsFeatureP, checkLogin may take over, and a logged-out user is sent
	 * to login popup 2050 after the page code is recorded. Nothing is sent while busy or on page
	 * 2100; otherwise busy is set until onPrepare2 clears it, the command is picked from the page
	 * code and loading, and the request goes to LinkManager with ready equal to shouldClose.
	 */
	@Override
	public void onVisible(boolean shouldClose) {
		if (!MainConfig.deviceInfo.supportsFeatureP) {
			if (appState.checkLogin(pageModel.colorIndex, shouldClose, appState.toViewGroup(parentView))) {
				return;
			}
			if (!MainConfig.isLoggedIn) {
				// 记录当前页面后转入登录
				MainConfig.setLastResultCode(pageModel.colorIndex);
				appState.showPopupView(2050, null, null, appState.toViewGroup(parentView));
				return;
			}
		}

		if (busy || pageModel.colorIndex == 2100) {
			return;
		}
		mode = 2;
		busy = true;

		ResponsePacket req = null;
		// A page step of 1 is sent as 0.
		if (pageModel.pageStep == 1) {
			pageModel.pageStep = 0;
		}
		switch (pageModel.colorIndex) {
		case 2105:
			if (!loading) {
				req = new ResponsePacket(152, 1, this);
			} else {
				req = new ResponsePacket(120, 1, this);
			}
			break;
		case 2106:
			req = new ResponsePacket(116, 1, this);
			break;
		case 2107:
			req = new ResponsePacket(117, 1, this);
			break;
		case 2108:
			if (!loading) {
				req = new ResponsePacket(113, 1, this);
			} else {
				req = new ResponsePacket(120, 1, this);
			}
			break;
		case 2109:
			req = new ResponsePacket(114, 1, this);
			break;
		case 2121:
			loadDateParams();
			req = new ResponsePacket(115, 1, this);
			break;
		case 2123:
			loadDateParams();
			req = new ResponsePacket(125, 1, this);
			break;
		case 2124:
			loadDateParams();
			req = new ResponsePacket(121, 1, this);
			break;
		case 2125:
			loadDateParams();
			req = new ResponsePacket(123, 1, this);
			break;
		case 2126:
			req = new ResponsePacket(122, 1, this);
			break;
		case 2132:
			req = new ResponsePacket(127, 1, this);
			break;
		case 2137:
			req = new ResponsePacket(341, 1, this);
			break;
		case 2139:
			if (loading) {
				req = new ResponsePacket(343, 1, this);
			} else {
				req = new ResponsePacket(194, 1, this);
			}
			break;
		case 2141:
			if (loading) {
				req = new ResponsePacket(343, 1, this);
			} else {
				req = new ResponsePacket(194, 1, this);
			}
			break;
		case 2142:
			if (loading) {
				req = new ResponsePacket(195, 1, this);
			} else {
				req = new ResponsePacket(194, 1, this);
			}
			break;
		case 2146:
			req = new ResponsePacket(117, 1, this);
			break;
		case 2515:
		case 4160:
			req = new ResponsePacket(137, 1, this);
			break;
		case 2519:
		case 4156:
			if (!loading) {
				req = new ResponsePacket(157, 1, this);
			} else {
				req = new ResponsePacket(141, 1, this);
			}
			break;
		case 2520:
		case 4158:
			loadDateParams();
			req = new ResponsePacket(135, 1, this);
			break;
		case 2521:
		case 4157:
			loadDateParams();
			req = new ResponsePacket(136, 1, this);
			break;
		case 2522:
		case 4155:
			if (!loading) {
				req = new ResponsePacket(134, 1, this);
			} else {
				req = new ResponsePacket(141, 1, this);
			}
			break;
		case 2525:
			fundCode = AppUtil.getParamValue("PARAM_JIJIN_CHAXUNDAIMA", false);
			req = new ResponsePacket(145, 1, this);
			break;
		case 2526:
		case 4161:
			fundCode = AppUtil.getParamValue("PARAM_JIJIN_CHAXUNDAIMA", false);
			req = new ResponsePacket(154, 1, this);
			break;
		case 2528:
			req = new ResponsePacket(149, 1, this);
			break;
		case 2533:
		case 4159:
			if (!loading) {
				req = new ResponsePacket(137, 1, this);
			} else {
				req = new ResponsePacket(141, 1, this);
			}
			break;
		case 2602:
			req = new ResponsePacket(145, 1, this);
			break;
		case 2603:
			fundSubscribe = true;
			req = new ResponsePacket(616, 1, this);
			break;
		case 2607:
			if (loading) {
				req = new ResponsePacket(552, 1, this);
			} else {
				req = new ResponsePacket(553, 1, this);
			}
			break;
		case 2612:
			req = new ResponsePacket(620, 1, this);
			break;
		case 2613:
			req = new ResponsePacket(624, 1, this);
			break;
		case 2614:
			req = new ResponsePacket(625, 1, this);
			break;
		case 3001:
		case 3002:
			if (!loading) {
				req = new ResponsePacket(179, 1, this);
			} else {
				req = new ResponsePacket(198, 1, this);
			}
			break;
		case 3004:
			req = new ResponsePacket(199, 1, this);
			break;
		case 3502:
		case 3507:
			if (pageModel.colorIndex == 3502 && loading) {
				req = new ResponsePacket(384, 1, this);
			} else {
				req = new ResponsePacket(388, 1, this);
			}
			break;
		case 3503:
			if (!loading) {
				req = new ResponsePacket(387, 1, this);
			} else {
				req = new ResponsePacket(383, 1, this);
			}
			break;
		case 3505:
			loadDateParams();
			req = new ResponsePacket(389, 1, this);
			break;
		case 3508:
			req = new ResponsePacket(380, 1, this);
			break;
		case 3509:
			if (!loading) {
				if (MainConfig.deviceInfo.maxRows == 1600) {
					req = new ResponsePacket(387, 1, this);
				} else {
					req = new ResponsePacket(393, 1, this);
				}
			} else {
				req = new ResponsePacket(383, 1, this);
			}
			break;
		case 3510:
			if (loading) {
				req = new ResponsePacket(383, 1, this);
			} else {
				req = new ResponsePacket(390, 1, this);
			}
			break;
		case 3511:
			if (loading) {
				req = new ResponsePacket(385, 1, this);
			} else {
				req = new ResponsePacket(391, 1, this);
			}
			break;
		case 3512:
			if (loading) {
				req = new ResponsePacket(385, 1, this);
			} else {
				if (MainConfig.deviceInfo.maxRows == 1600) {
					req = new ResponsePacket(388, 1, this);
				} else {
					req = new ResponsePacket(392, 1, this);
				}
			}
			break;
		case 3516:
			req = new ResponsePacket(394, 1, this);
			break;
		case 4007:
			if (!loading) {
				// Pages 4007 to 4057 use the four-argument ResponsePacket constructor with a
				// trailing 1.
				req = new ResponsePacket(404, 1, this, 1);
			} else {
				req = new ResponsePacket(401, 1, this, 1);
			}
			break;
		case 4008:
			req = new ResponsePacket(402, 1, this, 1);
			break;
		case 4009:
			req = new ResponsePacket(403, 1, this, 1);
			break;
		case 4010:
			if (!loading) {
				req = new ResponsePacket(404, 1, this, 1);
			} else {
				req = new ResponsePacket(401, 1, this, 1);
			}
			break;
		case 4011:
			req = new ResponsePacket(405, 1, this, 1);
			break;
		case 4012:
			req = new ResponsePacket(406, 1, this, 1);
			break;
		case 4013:
			req = new ResponsePacket(407, 1, this, 1);
			break;
		case 4014:
			req = new ResponsePacket(408, 1, this, 1);
			break;
		case 4018:
			// Without account C page 4018 sends 127, and encode builds that body as it does for
			// page 2132.
			if (MainConfig.tradeAccountC != null) {
				req = new ResponsePacket(426, 1, this, 1);
			} else {
				req = new ResponsePacket(127, 1, this, 1);
			}
			break;
		case 4028:
		case 4056:
			if (loading) {
				req = new ResponsePacket(431, 1, this, 1);
			} else {
				req = new ResponsePacket(420, 1, this, 1);
			}
			break;
		case 4029:
			loadDateParams();
			req = new ResponsePacket(433, 1, this, 1);
			break;
		case 4030:
			loadDateParams();
			req = new ResponsePacket(446, 1, this, 1);
			break;
		case 4031:
			loadDateParams();
			req = new ResponsePacket(411, 1, this, 1);
			break;
		case 4032:
			req = new ResponsePacket(437, 1, this, 1);
			break;
		case 4033:
			req = new ResponsePacket(407, 1, this, 1);
			break;
		case 4034:
			loadDateParams();
			req = new ResponsePacket(445, 1, this, 1);
			break;
		case 4035:
			req = new ResponsePacket(442, 1, this, 1);
			break;
		case 4036:
			req = new ResponsePacket(462, 1, this, 1);
			break;
		case 4037:
			req = new ResponsePacket(448, 1, this, 1);
			break;
		case 4038:
			req = new ResponsePacket(414, 1, this, 1);
			break;
		case 4039:
			loadDateParams();
			req = new ResponsePacket(412, 1, this, 1);
			break;
		case 4040:
			loadDateParams();
			req = new ResponsePacket(463, 1, this, 1);
			break;
		case 4050:
			if (loading) {
				req = new ResponsePacket(431, 1, this, 1);
			} else {
				req = new ResponsePacket(413, 1, this, 1);
			}
			break;
		case 4051:
			req = new ResponsePacket(415, 1, this, 1);
			break;
		case 4052:
			req = new ResponsePacket(416, 1, this, 1);
			break;
		case 4053:
			req = new ResponsePacket(417, 1, this, 1);
			break;
		case 4054:
			req = new ResponsePacket(418, 1, this, 1);
			break;
		case 4055:
			req = new ResponsePacket(419, 1, this, 1);
			break;
		case 4057:
			loadDateParams();
			req = new ResponsePacket(434, 1, this, 1);
			break;
		case 4102:
			req = new ResponsePacket(571, 1, this);
			break;
		case 4106:
			req = new ResponsePacket(134, 1, this);
			break;
		case 4254:
			if (!loading) {
				req = new ResponsePacket(522, 1, this);
			} else {
				req = new ResponsePacket(521, 1, this);
			}
			break;
		default:
			break;
		}

		if (req != null) {
			req.ready = shouldClose;
			LinkManager.getInstance(req.ready).addAction(req);
		}
	}

	/**
	 * A row change runs the page action straight away.
	 */
	@Override
	public void onRowChanged(int row) {
		onActionButton();
	}


	@Override
	public void onBack(int row) {
		this.goBack();
	}

	/**
	 * Page 3004 body: page step and size, "sbaccount", stockCode and a "YXMMLB=" line carrying
	 * fundCode, both read in the constructor from PARAM_STOCKCODE and PARAM_SANBAN_TYPE.
	 */
	public byte[] buildYxmmPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);
			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");

			ByteWriter.writeString(writer, "sbaccount");
			ByteWriter.writeString(writer, stockCode);
			ByteWriter.writeString(writer, "\r\n" + "YXMMLB="
					+ fundCode + "\r\n");
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}

		return writer.toByteArray();
	}

	/**
	 * Page 2603 list body: two blanks then page step and size.
	 */
	public byte[] buildEmptyTwoPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);

			ByteWriter.writeString(writer, "");
			ByteWriter.writeString(writer, "");

			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");

		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}


	/**
	 * Page 2607 list body for command 553: four blanks then paging.
	 */
	public byte[] buildFourEmptyPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);

			ByteWriter.writeString(writer, "");
			ByteWriter.writeString(writer, "");
			ByteWriter.writeString(writer, "");
			ByteWriter.writeString(writer, "");

			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");

		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * Page 2607 action body for command 552: account A's fund account, then the selected row's
	 * cells at secondaryColumn, entrustNoIndex, primaryColumn, dateIndex and entrustSideIndex, the
	 * columns readBondSubscribeIndexes fixed.
	 */
	public byte[] buildFundDetailPacket(ResponsePacket res) {

		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);

			ByteWriter.writeString(writer, MainConfig.tradeAccountA.fundAccount);

			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][secondaryColumn]);

			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][entrustNoIndex]);

			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][primaryColumn]);

			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][dateIndex]);

			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][entrustSideIndex]);

		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * Page step and size only; used by page 2137 and by page 2141's list request.
	 */
	public byte[] buildBasicPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);

			ByteWriter.writeString(writer, pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");

		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

	/**
	 * Pages 4050 and 4056 with loading set (command 431): account C's fund account and market, the
	 * selected row's contract cell, then account C's branch.
	 */
	public byte[] buildAkPacket(ResponsePacket res) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			res.writeFields(writer);

			ByteWriter.writeString(writer, MainConfig.tradeAccountC.fundAccount);

			ByteWriter.writeString(writer, MainConfig.tradeAccountC.marketCode);

			ByteWriter.writeString(writer,
					pageModel.cellValues[pageModel.startPos + 1][contactIndex]);

			ByteWriter.writeString(writer, MainConfig.tradeAccountC.branchNo);

		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		return writer.toByteArray();
	}

}
