/*
 * Stock lookup list for a pad layout. setCode stores an upper-cased code and, when it qualifies,
 * posts a DelayedQueryTask that calls onVisible(true) half a second later. onVisible queues
 * command 32, and parseStockList turns the reply into rows of code, name and type. onPageSelected
 * either draws one table row per result, wired to RowClickListener and ColumnClickListener, or
 * opens a single full-length match directly through handleFunctionKey. Command 47 sends the chosen
 * code and tradeType through app.buildUserStockRequest, and its reply goes to
 * app.notifyFormResult.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calbeza.R;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.tool.VirtualKeyboard;

public class StockQueryForm extends ContentLayout {

	TableLayout tableLayout = null;
	/**
	 * Four views per result row, in order: code text, name text, col3 icon, col4 icon; row i
	 * starts at index i * 4.
	 */
	View[] cells = null;

	public String code;

	// 发送47号请求时附带的类型
	int tradeType;

	/**
	 * Parsed results, one entry per stock: code, name and a type number as text; null until the
	 * first command 32 reply.
	 */
	String[][] rows;

	private View.OnClickListener cellClickListener = new ColumnClickListener(this);
	private View.OnClickListener rowClickListener = new RowClickListener(this);
	View rootView;
	VirtualKeyboard callback;

	public StockQueryForm(Activity activity, View parent, View root_view,
			VirtualKeyboard ca, int pageType, Bounds b) {
		super(activity, parent, b, pageType, false);
		state.colorIndex = pageType;
		rootView = root_view;
		callback = ca;
		onHide();
	}

	private byte[] buildSubmitBytes(ResponsePacket res) {
		ByteWriter datas = ByteWriter.createBuffer();
		try {
			res.writeFields(datas);
			ByteWriter.writeString(datas, code);
			ByteWriter.writeString(datas, "1");
		} catch (Exception ex2) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex2));
		}
		byte[] postData;
		postData = datas.toByteArray();
		return postData;
	}

	/**
	 * Commits an empty string to the keyboard callback. In a PadViewGroup host, the next page
	 * comes from the number in the web view's tag, which is read only in mode 4: 1510 and 1021
	 * open the F9 and F10 info pages, and 1544 reloads the web page. Any other value, including a
	 * missing tag or another mode, returns to mode 1512.
	 */
	public void handleFunctionKey() {
		if (callback != null)
			callback.commitInput("");
		if (hostView instanceof PadViewGroup) {
			app.hideSoftInputs();
			PadViewGroup padVW = (PadViewGroup) hostView;
			int nextMode = 0;
			if (padVW.mode == 4) {
				String str = "";
				if (padVW.webView != null && padVW.webView.getTag() != null)
					str = padVW.webView.getTag().toString();
				if (!AppUtil.isNullOrEmpty(str))
					nextMode = AppUtil.parseIntOr(str);
			}
			switch (nextMode) {
			case 1510:// F9
				padVW.showUrlPage("F9info", 1510);
				break;
			case 1544:
				((WebPageView) padVW.webView).reloadUrls();
				break;
			case 1021://F10
				padVW.showUrlPage("F10info", 1021);
				break;
			default:
				padVW.backToMode(1512);
			}
		}
	}

	public void selectRow(View view) {
		// The view's tag is the row index. An index outside rows is ignored and leaves code
		// unchanged, and rows must already be set.
		int i = AppUtil.parseIntOr(view.getTag().toString());
		if (i >= 0 && i < rows.length) {
			code = rows[i][0];
			FormBase.title = code;
			FormBase.subtitle = rows[i][1];
			FormBase.accountType = (byte) AppUtil.parseIntOr(rows[i][2]);
		}
	}

	/**
	 * 按代码切换两个按钮的显示
	 * 
	 * @param btn
	 *            containsCode为false时显示的按钮
	 * @param nbtn
	 *            containsCode为true时显示的按钮
	 * @param newcode
	 *            代码
	 */
	void updateToggleIcons(final ImageView btn, final ImageView nbtn,
			final String newcode) {
		if (btn == null || nbtn == null)
			return;
		if (app.isInStockList(newcode)) {
			nbtn.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
		} else {
			nbtn.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public byte[] encode(ResponsePacket eve) {
		switch (eve.command) {
		case 32:
			return buildSubmitBytes(eve);
		case 47:
			// Command 47 sends the trimmed code with the tradeType that ColumnClickListener set;
			// commands other than 32 and 47 get null.
			return app.buildUserStockRequest(eve, code.trim(), tradeType);
		}
		return null;
	}

	@Override
	synchronized public void onDataLoaded(ResponsePacket es) {
		// Command 32 has no break, so after parsing it runs the default setItem, doWork and
		// refreshView path. Command 47 skips that path and only clears loading before passing the
		// reply on.
		switch (es.command) {
		case 32:
			parseStockList(es);
			// 继续执行默认处理
		default:
			setItem(es);
			try {
				doWork();
			} catch (Exception ex) {
				LogUtil.logError("initData Error", LogUtil.stackTraceToString(ex));
			}
			refreshView();
			break;
		case 47:
			loading = false;
			app.notifyFormResult(es, this);
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (rows == null)// 没有拿回数据则不做处理
			return;
		// A single result whose trimmed code has at least 6 characters is opened directly;
		// anything else is listed. Example: a single row "600000" jumps straight on, while a
		// single row "600" or any two rows are drawn as a table.
		if (rows.length != 1 || rows[0][0].trim().length() < 6) {
			tableLayout.removeAllViews();// 先清理tablelayout
			PadViewGroup padVW = hostView instanceof PadViewGroup ? (PadViewGroup) hostView : null;
			cells = new View[rows.length * 4];
			for (int i = 0; i < rows.length; i++) {
				TableRow tabRow = (TableRow) app
						.inflate("tzt_pad_querystock_list_items");
				cells[i * 4] = (TextView) tabRow
						.findViewById(R.id.tzt_querystock_list_col1);
				cells[i * 4 + 1] = (TextView) tabRow
						.findViewById(R.id.tzt_querystock_list_col2);
				cells[i * 4 + 2] = (ImageView) tabRow
						.findViewById(R.id.tzt_querystock_list_col3);
				cells[i * 4 + 3] = (ImageView) tabRow
						.findViewById(R.id.tzt_querystock_list_col4);

				((TextView) cells[i * 4]).setText("");
				((TextView) cells[i * 4 + 1]).setText("");
				// 4 is View.INVISIBLE; updateToggleIcons below then shows exactly one of the two
				// icons.
				cells[i * 4 + 2].setVisibility(4);
				cells[i * 4 + 2].setTag(i);
				cells[i * 4 + 2].setOnClickListener(cellClickListener);
				cells[i * 4 + 3].setVisibility(4);
				cells[i * 4 + 3].setTag(i);
				cells[i * 4 + 3].setOnClickListener(cellClickListener);

				tableLayout.addView(tabRow);
				// The same index tag on the row, its first cell and both icons is what selectRow
				// later parses.
				tabRow.setTag(i);
				tabRow.setOnClickListener(rowClickListener);
				if (rows != null && rows.length > i && rows[i] != null) {
					((TextView) cells[i * 4]).setText("(" + rows[i][0] + ")");
					cells[i * 4].setTag(i);
					((TextView) cells[i * 4 + 1]).setText(rows[i][1]);

					updateToggleIcons((ImageView) cells[i * 4 + 2],
							(ImageView) cells[i * 4 + 3], rows[i][0]);
				} else {
					((TextView) cells[i * 4]).setText("");
					cells[i * 4].setTag(i);
					((TextView) cells[i * 4 + 1]).setText("");
					cells[i * 4 + 2].setVisibility(View.VISIBLE);
					cells[i * 4 + 3].setVisibility(View.GONE);
				}
			}
			tableLayout.setStretchAllColumns(true);
			requestRelayout();
		} else {
			FormBase.title = rows[0][0];
			FormBase.subtitle = rows[0][1];
			FormBase.accountType = (byte) AppUtil.parseIntOr(rows[0][2]);
			handleFunctionKey();
		}
	}

	protected String parseStockList(ResponsePacket es) {
		String po_info;
		po_info = es.readString(false);
		// 以|分隔，依次为各行的类型
		String accounts[] = null;
		if (!AppUtil.isNullOrEmpty(po_info))
			accounts = AppUtil.splitToArray(po_info, "|");
		// Length of the record block; a negative value is treated as no records.
		int length = es.safeRead(es.buffer, es.offset, 4);

		if (length < 0) {
			po_info = "";
		} else {
			byte[] data = new byte[length];
			System.arraycopy(es.buffer, es.offset, data, 0, length);
			// Each record is 22 bytes, a 6-byte code followed by a 16-byte name; bytes past the
			// last whole record are ignored, so a length of 70 gives 3 records.
			int count = data.length / 22;
			int offset = 0;
			if (count > 0) {
				rows = new String[count][3];
				po_info = "";
				int[] sp = new int[] { 6, 16 };
				for (int i = 0; i < count; i++) {
					// code
					po_info = es.readStringAt(data, offset, sp[0], false);
					rows[i][0] = po_info;
					offset += sp[0];
					// name
					po_info = es.readStringAt(data, offset, sp[1], true);
					rows[i][1] = po_info;
					offset += sp[1];
					// A single record takes its type from the packet's result code. Otherwise the
					// type is the i-th entry of the |-separated list read first, so that list
					// needs one entry per record.
					rows[i][2] = count == 1 ? es.parseResultCode() + ""
							: accounts[i];
					LogUtil.logError("getSearch", rows[i][2]);
				}
			} else {
				po_info = "";
			}
		}
		return po_info;
	}

	@Override
	public void onVisible(boolean ready) {
		// loading is set even when code is empty and no packet is sent.
		loading = true;
		ResponsePacket es = null;
		if (AppUtil.isNullOrEmpty(code)) {

		} else
			es = new ResponsePacket(32, 0, this);

		if (es != null) {
			es.ready = ready;
			LinkManager.getInstance(es.ready).addAction(es);
		}
	}

	/**
	 * 设置输入值并延时查询
	 * 
	 * @param newcode
	 */
	public void setCode(String newcode) {
		code = newcode;
		code = code.toUpperCase();
		// Because && binds before ||, any code of three or more characters qualifies. Each
		// qualifying call posts its own task, and earlier pending tasks are not removed here.
		boolean iscoder = code != null && code.length() >= 3 || code.trim().equals("2A01") || code.equals("1A0001");
		if (iscoder) {
			handler.postDelayed(new DelayedQueryTask(this), 500);
		}
	}

	@Override
	public void onHide() {
		// onPageSelected draws its rows into the table found here.
		if (rootView != null) {
			tableLayout = (TableLayout) rootView
					.findViewById(R.id.tzt_padqueryvklist);
		}
	}

}
