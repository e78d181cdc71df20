/*
 * Sends the application's log buffer as an error report each time onVisible is called. onVisible
 * reads and shortens the buffer, then queues a request with this page as owner. encode builds the
 * request body from that stored text. The reply body is read into a local and not used.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Page that sends the error report.
 */
public class ErrorReportPage extends ContentLayout {
	public ErrorReportPage(final Activity activity, final View parent,
			final int pageId, final Bounds widgetPosition) {
		super(activity, parent, widgetPosition, pageId, false);
		// Replaced with app.getLogBuffer() each time onVisible runs.
		reportContent = this.app.getLogBuffer();
		// onFinish sets and shows the title only when supportsFeatureP is set.
		onFinish();
	}

	/**
	 * Report text written by buildReportPacket; onVisible refreshes it from the log buffer.
	 */
	String reportContent;

	public void loadTitle() {
		showNotice(state.title, "", "");
	}

	/**
	 * Build the error report request body.
	 * 
	 * @param packet
	 *            the request packet
	 * @return a byte array containing the request body
	 */
	@Override
	public byte[] encode(final ResponsePacket packet) {
		return buildReportPacket(packet);
	}

	@Override
	public synchronized void onDataLoaded(final ResponsePacket packet) {
		final String content = packet.body;
	}

	@Override
	public void onFinish() {
		if (MainConfig.deviceInfo.supportsFeatureP) {
			state.title = "投资堂";
			loadTitle();
		}
	}

	@Override
	public void onVisible(boolean visible) {
		reportContent = app.getLogBuffer();

		// Keep the report to at most 1000 characters
		if (reportContent.length() > 1000)
			reportContent = reportContent.substring(0, 1000);
		ResponsePacket request = new ResponsePacket(41040, 0, this);
		if (request != null) {
			// The visible flag is stored as ready and also picks the LinkManager instance that
			// takes the request.
			request.ready = visible;
			LinkManager.getInstance(request.ready).addAction(request);
		}

		// The default page id is notified after the request is queued.
		this.notifyState(MainActivity.defaultPageId, false);
	}

	/**
	 * Body order is the packet's own fields, app.fromVersion, the report, an empty string, then
	 * the current local time as yyyy-MM-dd HH:mm:ss. If a write fails, the error is logged and the
	 * bytes written so far are returned. The size is logged either way.
	 */
	public byte[] buildReportPacket(final ResponsePacket packet) {
		ByteWriter request = ByteWriter.createBuffer();
		try {
			packet.writeFields(request);
			ByteWriter.writeString(request, app.fromVersion);
			// report content
			ByteWriter.writeString(request, reportContent);
			ByteWriter.writeString(request, "");
			// date/time
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ByteWriter.writeString(request, df.format(date));
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}

		LogUtil.logError("ErrorReportLayout", "setErrorReport="
				+ request.toByteArray().length);
		return request.toByteArray();
	}
}
