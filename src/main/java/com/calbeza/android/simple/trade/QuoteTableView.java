package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.QuoteTable;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.tool.ByteWriter;

import java.io.IOException;

/**
 * Strip of index cells, one PriceCell per data row of the index table (app.pageState), filled
 * from request 20401.
 */
public class QuoteTableView extends ContentLayout {
	public int rowHeight;

	public QuoteTableView(Activity activity, View host, Bounds bounds, boolean autoClose) {
		super(activity, host, bounds, 20401, autoClose);
		setOrientation(HORIZONTAL);
		for (int i = 1; i < app.pageState.stkname.length; i++)
			addView(new PriceCell(this, activity));
		showRows();
	}

	public int getViewWidth() {
		return getContentWidth();
	}

	@Override
	public void onVisible(boolean autoClose) {
		ResponsePacket request = new ResponsePacket(20401, 0, this);
		request.ready = autoClose;
		LinkManager.getInstance(request.ready).addAction(request);
	}

	@Override
	public byte[] encode(ResponsePacket packet) throws IOException {
		ByteWriter buf = ByteWriter.createBuffer();
		packet.writeFields(buf);
		ByteWriter.writeString(buf, "0");
		ByteWriter.writeString(buf, "2");
		ByteWriter.writeString(buf, "0");
		ByteWriter.writeString(buf, "1A0001,2A01");
		return buf.toByteArray();
	}

	@Override
	public synchronized void onDataLoaded(ResponsePacket packet) {
		parseQuoteResponse(packet);
	}

	/**
	 * The reply holds the total, the row count, a '|' table with a header row and the columns of
	 * QuoteTable type 0, a colour block, then the market type of each data row, '|'-separated.
	 * An empty table keeps the current rows.
	 */
	public void parseQuoteResponse(ResponsePacket packet) {
		QuoteTable table = app.pageState;
		packet.skipField();
		packet.skipField();
		String text = packet.readString(true);
		if (!AppUtil.isNullOrEmpty(text)) {
			table.stkname = packet.parseTable(text, ResponsePacket.countChar(text, '\r'));
			packet.skipField();
			table.size = AppUtil.splitByChar(packet.readString(false), '|');
		}
		showRows();
	}

	// Cells beyond the ones made at construction are not added.
	private void showRows() {
		QuoteTable table = app.pageState;
		for (int i = 1; i < table.stkname.length && i <= getChildCount(); i++) {
			String[] row = table.stkname[i];
			((PriceCell) getChildAt(i - 1)).setData(row[0], row[table.typecode], row[row.length - 1].trim(),
					table.size[i - 1], row[table.flagG], row[table.flagH]);
		}
	}
}
