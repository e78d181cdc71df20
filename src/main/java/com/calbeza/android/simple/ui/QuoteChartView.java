/*
 * Draws an intraday time-share chart for one instrument, together with a depth line, an order-book
 * side panel and a crosshair info table, and drives the quote requests behind them. onVisible
 * queues a 20109 packet through LinkManager, and encode/buildRequest write the stock code and the
 * start row (scrollX) into it. onDataLoaded hands each reply to parseResponse, which fills the
 * per-row arrays (sized pendingCount, filled up to recordCount) and the axis label strings. doWork
 * then lays out rects and x positions and rebuilds the table, and onDraw paints with drawAll or
 * drawTimeChart depending on colorIndex. Touch and key handlers move the selected row rowLimit and
 * the static crosshairOn flag, then call updateInfoTable and refreshView.
 */
package com.calbeza.android.simple.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.StockDetailForm;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.CanvasPainter;
import com.calbeza.android.simple.tool.LogUtil;

import java.io.IOException;

/**
 * Rows are minutes of the trading session: pendingCount is the capacity sent by the server,
 * recordCount is how many rows hold data, and every per-row array is indexed by that row number.
 */
public final class QuoteChartView extends StockDetailForm {

	/**
	 * Static, so every instance shares one crosshair state; touch, key and setSelected turn it on,
	 * while resetData, a data reset flag in a reply and the back key turn it off.
	 */
	public static boolean crosshairOn = false;
	/**
	 * Read as the last header field of a reply and divided by 100 with integer division.
	 */
	public long unitFactor;
	/**
	 * Read from the 8-digit header field; updateInfoTable divides the cumulative volume by it for
	 * the turnover column and shows "-.-%" when it is zero.
	 */
	public long totalVolume;
	/**
	 * Highest holding-line value in the latest packet; together with minPosition it sets the
	 * vertical scale of drawHoldingLine.
	 */
	public long maxPosition;
	public long minPosition;
	/**
	 * maxPosition minus minPosition, recomputed in doWork and in drawTimeChart before drawing the
	 * holding line; zero makes drawHoldingLine draw nothing.
	 */
	public long positionRange;
	/**
	 * Copied from volumeTotal in doWork; the price lines are centred on it and the table colours
	 * values against it.
	 */
	public long prevClose;
	/**
	 * Copied from priceDigits in doWork. It is the number of implied decimal digits in prices.
	 */
	public int decimals;
	/**
	 * The four bitmaps are created lazily on the first draw that needs them and are reused
	 * afterwards.
	 */
	public BitmapWrapper showMenuButton;
	public BitmapWrapper hideMenuButton;
	public BitmapWrapper pkSelectedTab;
	public BitmapWrapper pkUnselectedTab;
	/**
	 * Per-row series from the reply: netInflows and mainInflows are the two price lines,
	 * retailInflows the per-row volume, totalInflows its running sum, plus the optional leadFlags,
	 * holdingLine and markFlags.
	 */
	private FlowBuffer quoteData;
	/**
	 * Pixel x of each row, filled by layoutPoints; selection code maps a touch x back to a row
	 * through these values.
	 */
	private IntBuffer xPositions;
	/**
	 * Seven values per row: slot 1 is the sum of slots 2 and 3, slots 2 to 6 come from the depth
	 * block, and updateInfoTable shows slots 1 to 5 in columns 13 to 17.
	 */
	private long[][] depthData;
	/**
	 * Per-row copy of depthData slot 1; drawSegments draws it as a line in lastRect.
	 */
	private long[] depthTotals;
	/**
	 * Title of the instrument whose data is loaded; when title no longer matches, the handlers
	 * call onHide to reload from row 0.
	 */
	private String stockCode = "";
	/**
	 * Twice the larger distance from volumeTotal to the session high or low, set in doWork so
	 * drawPriceLine reaches the top or bottom of mainRect at the extreme.
	 */
	public long priceRange = 0L;
	/**
	 * Copy of lastTick, the largest per-row volume seen, used as the full height of the volume
	 * bars.
	 */
	public long volumeMax = 0L;

	public QuoteChartView(Activity paramActivity, View paramView,
			int paramInt, Bounds paramXYMinMax) {
		super(paramActivity, paramView, paramInt, paramXYMinMax);
		// colorIndex is the page type that the drawing and refresh code branches on (1003, 1255,
		// 1605).
		this.pageModel.colorIndex = paramInt;
		this.pageIndex = 0;
		this.groupSizes = new int[] { 8, 3, 2, 5 };
		// Phone layouts start with the side panel open.
		if ((MainConfig.deviceInfo.supportsFeatureA) && (!this.appState.isPad()))
			splitEnabled = true;
		// refreshTask is checked first so that only one periodic refresh gets scheduled per view.
		if (refreshTask == null && MainConfig.isAllowedCode(this.pageModel.colorIndex))
			scheduleRefresh(this, this.appState.hqRefreshTime);
		// onFinish issues a quote request on a phone, so the constructor asks for data right
		// after preparing.
		onPrepare();
		onFinish();
	}

	/**
	 * Builds the two-row info table: row 0 holds headers and is created once, row 1 holds values
	 * for the selected row rowLimit, and textColors gives one colour per column. Indexing out of
	 * range is caught and logged, leaving the table partly updated.
	 */
	private void updateInfoTable() {
		if (this.quoteData != null) {
			int i;
			// Falls back to priceDigits when doWork has not yet copied it.
			if (this.decimals <= 0)
				this.decimals = this.priceDigits;
			try {
				// k 最新
				long k = this.quoteData.netInflows[this.rowLimit];
				// j 涨跌
				int j = (int) (k - this.prevClose);
				if (this.tableData2 == null) {
					this.tableData2 = new String[2][18];
					this.tableData2[0] = new String[] { "时", "新", "昨", "涨",
							"幅", "高", "低", "换", "最新", "均价", "", "分时量", "", "净", "主",
							"大", "中", "散" };
				}
				this.tableData2[1][0] = timeAt(this.rowLimit);// 时间
				this.tableData2[1][1] = AppUtil.formatPlain(
						this.quoteData.netInflows[this.rowLimit], this.decimals,
						this.precision);
				this.tableData2[1][2] = AppUtil.formatPlain(this.prevClose,
						this.decimals, this.precision);
				this.tableData2[1][3] = AppUtil.formatPlain(j, this.decimals,
						this.precision);
				// The change percent keeps extra implied digits so the division by prevClose does
				// not truncate to zero. m grows by one when precision drops below 2, and by two
				// instead of one when prices carry no decimals. A zero prevClose gives 0 rather
				// than dividing by zero.
				if (this.precision < 2) {
					long d;
					int m = 2 - this.precision + (this.decimals != 0 ? 1 : 2);
					if (this.prevClose > 0L) {
						d = j * AppUtil.powersOfTen[(2 + m)]
								* AppUtil.powersOfTen[this.decimals]
								/ this.prevClose;
					} else
						d = 0L;
					this.tableData2[1][4] = (AppUtil
							.formatPlain(d, m + this.decimals, 2)+ "%");
				} else {
					// i adds two implied digits only when prices have no decimals, for the same
					// reason as m in the branch above.
					i = 0;
					long d;
					if (this.decimals == 0)
						i = 2;
					if (this.prevClose > 0L) {
						d = j * AppUtil.powersOfTen[(2 + i)]
								* AppUtil.powersOfTen[this.decimals]
								/ this.prevClose;
					} else
						d = 0L;
					this.tableData2[1][4] = (AppUtil.formatPlain(d,
							i + this.decimals, 2)+ "%");
				}
				// lastTime and lastCount hold the running session high and low from parseResponse,
				// so they fill the high and low columns.
				this.tableData2[1][5] = AppUtil.formatPlain(
						this.lastTime, this.decimals, this.precision);
				this.tableData2[1][6] = AppUtil.formatPlain(
						this.lastCount, this.decimals, this.precision);
				if (this.totalVolume > 0L) {
					// Turnover is cumulative volume up to the selected row times 10000 over
					// totalVolume, formatted with four implied digits.
					this.tableData2[1][7] = (AppUtil.formatPlain(
							this.quoteData.totalInflows[this.rowLimit] * 10000L
									/ this.totalVolume, 4, this.precision)+ "%");
				} else
					this.tableData2[1][7] = "-.-%";
				// Column 8 uses the last filled row instead of the selected one, so it shows the
				// current latest value whatever row is chosen.
				this.tableData2[1][8] = AppUtil.formatPlain(
						this.quoteData.netInflows[(-1 + this.recordCount)],
						this.decimals, this.precision);
				if (this.quoteData.mainInflows[this.rowLimit] > 0L) {
					this.tableData2[1][9] = AppUtil
							.formatPlain(
									this.quoteData.mainInflows[(-1 + this.recordCount)],
									this.decimals, this.precision);
				} else
					this.tableData2[1][9] = "-.-";
				this.tableData2[1][10] = "";
				this.tableData2[1][11] = AppUtil.formatUnits(
						this.quoteData.retailInflows[this.rowLimit], 0, 2);
				// The colours follow the column order of the header row; price columns compare
				// against prevClose and the change columns against the sign of j.
				this.textColors = new int[] {
						-986896,
						(this.quoteData.netInflows[this.rowLimit] >= this.prevClose) ? AppUtil.colorUp
								: AppUtil.colorDown, -986896,
						(j > 0) ? AppUtil.colorUp : AppUtil.colorDown,
						(j > 0) ? AppUtil.colorUp : AppUtil.colorDown,
						(this.lastTime >= this.prevClose) ? AppUtil.colorUp
								: AppUtil.colorDown,
						(this.lastCount >= this.prevClose) ? AppUtil.colorUp
								: AppUtil.colorDown,
						-986896,
						(this.quoteData.netInflows[this.rowLimit] >= this.prevClose) ? AppUtil.colorUp
								: AppUtil.colorDown,
						(this.quoteData.mainInflows[this.rowLimit] >= this.prevClose) ? AppUtil.colorUp
								: AppUtil.colorDown, -986896,
						-986896, this.highlightColor,
						this.accentColor, this.highlightColor, this.accentColor,
						this.hoverColor, this.accentColor };
				this.tableData2[0][11] = "分时量";
				this.tableData2[1][11] = AppUtil.formatUnits(
						this.quoteData.retailInflows[this.rowLimit], 0, 2);
				// Optional series get a header only when present in the reply, so columns 9 and 12
				// become blank headers for instruments without them.
				if (this.quoteData.holdingLine != null) {
					this.tableData2[0][12] = "持仓线";
					this.tableData2[1][12] = (this.quoteData.holdingLine[this.rowLimit]+ "");
				} else {
					this.tableData2[0][12] = "";
				}
				if (this.quoteData.leadFlags != null) {
					this.tableData2[0][9] = "领先";
				} else {
					this.tableData2[0][9] =  "";
				}
				if (this.recordCount == this.pendingCount) {
				}
				// Columns 13 to 17 take depthData slots 1 to 5. A negative value is shown with its
				// sign in front of the unit-formatted absolute value, and an empty result becomes
				// "-.-".
				for (int n = 13;n < 18; n++) {
					if (this.depthData != null) {
						String f = this.depthData[this.rowLimit][(n - 12)] < 0L ? "-"
								: "";
						this.tableData2[1][n] = (f+ toUnitText(AppUtil
										.formatUnits(Math.abs(this.depthData[this.rowLimit][(n - 12)]), 0, 2)));
					}
					if (AppUtil.isNullOrEmpty(this.tableData2[1][n]))
						this.tableData2[1][n] = "-.-";
				}
				return;
			} catch (Exception localException) {
				LogUtil.logError("error",
						LogUtil.stackTraceToString(localException));
			}
		}
	}

	/**
	 * Each pair in labels is a start and end "HH:mm" (hour at chars 0-1, minute at 3-4),
	 * giving the slot length in minutes. For example, "09:30","11:30" gives 120. With an odd
	 * count, the last entry is ignored.
	 */
	private void parseTradingSlots() {
		// ratios gets one entry per label pair, and timeAt walks these slot lengths to turn a row
		// index into a clock time.
		int i = this.labels.length / 2;
		this.ratios = new int[i];
		for (int j = 0; j < i; j++) {
			int k = AppUtil.parseIntOr(this.labels[(j * 2)].substring(0, 2));
			int m = AppUtil.parseIntOr(this.labels[(j * 2)].substring(3, 5));
			int n = AppUtil.parseIntOr(this.labels[(j * 2 + 1)].substring(0, 2));
			int i1 = AppUtil.parseIntOr(this.labels[(j * 2 + 1)].substring(3, 5));
			this.ratios[j] = (n - k) * 60 + (i1 - m);
		}
	}

	/**
	 * Draws values[] as a polyline in the given rect. paramInt2 maps to the bottom and paramInt1
	 * to the top, so with bottom 300, height 100, low 10 and high 60, a value of 35 lands at y
	 * 250. Points are clamped to the rect, and drawing stops at the first row whose x position is
	 * not positive.
	 */
	private void drawSegments(CanvasPainter paramWrapCanvas,
			Bounds paramXYMinMax, int[] paramArrayOfInt,
			long[] paramArrayOfLong, int paramInt1, int paramInt2) {
		// Equal high and low would make the scale divide by zero, so the method returns early.
		if ((paramArrayOfLong == null) || (paramInt1 == paramInt2))
			return;
		int i = paramXYMinMax.bottom;
		int j = paramInt1 - paramInt2;
		// The scale is kept as pixels times powersOfTen[k] per unit, so the integer division keeps
		// sub-pixel accuracy until each point is computed.
		int k = calcScaleDigits(paramXYMinMax.height(), (long) j) + this.decimals;
		int m = (int) (paramXYMinMax.height() * AppUtil.powersOfTen[k] / j);
		int n = (int) (i - (paramArrayOfLong[0] - paramInt2) * m
				/ AppUtil.powersOfTen[k]);
		paramWrapCanvas.setPaintColor(-22016);
		int i1 = this.recordCount;
		if (this.recordCount == this.pendingCount)
			i1 = this.recordCount;
		this.painter.setAntiAliasing(true);
		for (int i2 = 1;; i2++) {
			if ((i2 >= i1) || (paramArrayOfInt[i2] <= 0))
				break;
			int i3 = (int) (i - (paramArrayOfLong[i2] - paramInt2) * m
					/ AppUtil.powersOfTen[k]);
			if (i3 > i)
				i3 = i;
			else if (i3 < paramXYMinMax.top)
				i3 = paramXYMinMax.top;
			paramWrapCanvas.drawLine(paramArrayOfInt[(i2 - 1)], n,
					paramArrayOfInt[i2], i3);
			n = i3;
		}
		this.painter.setAntiAliasing(false);
	}

	/**
	 * Returns {max, min} of column 1 across all rows, from which the depth line and its labels are
	 * scaled. The array must have at least one row; callers catch the exception otherwise.
	 */
	private long[] findMinMax(long[][] paramArrayOfLong) {
		long l2 = paramArrayOfLong[0][1];
		long l1 = paramArrayOfLong[0][1];
		for (int i = 1; i < paramArrayOfLong.length; i++) {
			long l3 = l2;
			if (l2 < paramArrayOfLong[i][1])
				l3 = paramArrayOfLong[i][1];
			long l4 = l1;
			if (l1 > paramArrayOfLong[i][1])
				l4 = paramArrayOfLong[i][1];
			l2 = l3;
			l1 = l4;
		}
		return new long[] { l2, l1 };
	}

	/**
	 * 把分钟序号换算成交易时段内的 "HH:mm" 时间
	 */
	private String timeAt(int paramInt) {
		if (this.ratios == null)
			parseTradingSlots();
		int j = 0;
		int i = 0;
		int k = 0;
		while (j < this.ratios.length) {
			k += this.ratios[j];
			// i ends up as the minutes in all slots before slot j, the amount subtracted once the
			// containing slot is found.
			if (j - 1 > 0) {
				i += this.ratios[(j - 1)];
			} else
				i = this.ratios[0];
			if (k < paramInt) {
				j++;
				continue;
			}
			if (j > 0)
				paramInt -= i;
			int n = AppUtil.parseIntOr(this.labels[(2 * j)].substring(0, 2));
			int m = AppUtil.parseIntOr(this.labels[(2 * j)].substring(3, 5));
			int hour = n + paramInt / 60;
			int minute = m + paramInt % 60;
			// Carries minute overflow into the hour, since the slot's start minute plus the
			// remaining minutes can reach 60 or more.
			if (minute >= 60) {
				hour++;
				minute -= 60;
			} else if (minute < 0) {
				hour--;
				minute += 60;
			}
			return (hour < 10 ? "0" + hour : "" + hour) + ":"
					+ (minute < 10 ? "0" + minute : "" + minute);
		}
		return "";
	}

	/**
	 * Values above 10000 become whole ten-thousands plus a unit character; "123456" becomes "12"
	 * plus the unit, while exactly 10000 stays as it is. Non-numeric text is returned unchanged.
	 */
	private String abbreviateVolume(String paramString) {
		try {
			long l = Long.parseLong(paramString);
			if (l > 10000L)
				paramString = l / 10000L + "\u4E07";
			return paramString;
		} catch (Exception localException1) {
			// do nothing
		}
		return paramString;
	}

	/**
	 * Writes the request body in a fixed order: the packet's own fields, the stock code, the start
	 * row as text, the constant "2" and the quote type. On an exception it still returns whatever
	 * bytes were written before the failure.
	 */
	private byte[] buildRequest(ResponsePacket paramResponsePacket) {
		if (AppUtil.isNullOrEmpty(this.title))
			setTitles("1A0001", "上证指数");
		// After a parse scrollX sits on the last filled row, and any value at or past that row is
		// reset to 0 here before it is written.
		if (this.scrollX >= -1 + this.recordCount)
			this.scrollX = 0;
		ByteWriter localByteWriter = ByteWriter.createBuffer();
		try {
			paramResponsePacket.writeFields(localByteWriter);
			ByteWriter.writeString(localByteWriter, this.stockCode);
			ByteWriter.writeString(localByteWriter, this.scrollX+"");
			// The start row is stored in the packet as well, so parseResponse knows where the
			// returned rows begin.
			paramResponsePacket.flags = this.scrollX;
			ByteWriter.writeString(localByteWriter, "2");
			ByteWriter.writeString(localByteWriter, this.appState.getHqType());
			return localByteWriter.toByteArray();
		} catch (Exception localException) {
			LogUtil.logError("error", LogUtil.stackTraceToString(localException));
		}
		return localByteWriter.toByteArray();
	}

	/**
	 * Decodes one reply in strict stream order: label table, result code, header block,
	 * price/volume rows, lead flags, holding line, marks, account type, depth block, then an
	 * optional extra quote. Each optional section begins with a 4-digit field that must be
	 * positive for it to be read. Exceptions are logged and the method still returns true.
	 */
	private synchronized boolean parseResponse(ResponsePacket paramResponsePacket) {
		try {
			if (paramResponsePacket.result < 0)
				return false;
			// A reply to a non-ready request that started past row 0 is discarded, and the series
			// is requested again from row 0.
			if ((!paramResponsePacket.ready) && (paramResponsePacket.flags > 0)) {
				this.scrollX = 0;
				onVisible(false);
				return false;
			}
			String pageVersionString = paramResponsePacket.readString(false);
			if (pageVersionString.endsWith("|")) {
				pageVersionString = pageVersionString + "\r\n";
			}
			// Only the first row of the table is used: it holds the session slot labels that
			// parseTradingSlots and timeAt read.
			String[][] rows = AppUtil.parseTable(pageVersionString, '|');
			this.labels = new String[rows[0].length];
			for (int i = 0; i < this.labels.length; i++) {
				this.labels[i] = rows[0][i];
			}
			// A non-ready reply may carry new session times, so the slot lengths are rebuilt from
			// the new labels.
			if (!paramResponsePacket.ready) {
				this.ratios = null;
			}
			if (this.ratios == null) {
				parseTradingSlots();
			}
			this.scrollX = paramResponsePacket.flags;
			// pendingCount is the session's total row count and sizes every per-row array
			// allocated below and in resetData.
			this.pendingCount = paramResponsePacket.parseResultCode();
			if (!paramResponsePacket.ready) {
				resetData();
			}
			long high = 0L;
			long low = 0L;
			// Header fields are read in this order: name, base price (volumeTotal), amountTotal,
			// precision, priceDigits, low, total volume, high, reset flag and unitFactor. The
			// offset is then set to the block end, so extra header bytes are skipped.
			int blockLength = paramResponsePacket.readBcd(paramResponsePacket.buffer,
					paramResponsePacket.offset, 4);
			int blockStart = paramResponsePacket.offset;
			if (blockLength > 0) {
				// The first reply since resetData (which clears pageModel.title) puts the stock in the
				// title bar, whatever page the stock was chosen on.
				boolean bool3 = AppUtil.isNullOrEmpty(this.pageModel.title);
				this.subtitle = paramResponsePacket.readStringAt(paramResponsePacket.buffer,
								paramResponsePacket.offset, 16, true);
				this.pageModel.title = this.subtitle;
				if (!AppUtil.isNullOrEmpty(this.subtitle))
					addHistory(this.title);
				if (bool3)
					this.appState.setTitle(this.parentView,
							this.appState.toViewGroup(this.parentView).getStockTitle(), "", "", this);
				this.volumeTotal = paramResponsePacket.readBcd(paramResponsePacket.buffer,
								paramResponsePacket.offset, 4);
				this.amountTotal = paramResponsePacket.readBcd(paramResponsePacket.buffer,
								paramResponsePacket.offset, 4);
				this.precision = paramResponsePacket.readBcd(paramResponsePacket.buffer,
								paramResponsePacket.offset, 1);
				this.priceDigits = paramResponsePacket.readBcd(paramResponsePacket.buffer,
								paramResponsePacket.offset, 1);
				low = paramResponsePacket.readBcd(paramResponsePacket.buffer,
						paramResponsePacket.offset, 4);
				// lastCount tracks the session low; zero marks it as unset, so the first low seeds
				// it.
				if (this.lastCount == 0L) {
					this.lastCount = low;
				}
				this.totalVolume = paramResponsePacket.readBcd(paramResponsePacket.buffer,
								paramResponsePacket.offset, 8);
				high = paramResponsePacket.readBcd(paramResponsePacket.buffer,
						paramResponsePacket.offset, 4);
				// A reset flag of 1 drops the stored series and selection, which forces the
				// reallocation below.
				if (paramResponsePacket.readBcd(paramResponsePacket.buffer,
						paramResponsePacket.offset, 1) == 1L) {
					this.quoteData = null;
					this.scrollX = 0;
					crosshairOn = false;
					this.rowLimit = 0;
				}
				this.unitFactor = (paramResponsePacket.readBcd(
						paramResponsePacket.buffer,paramResponsePacket.offset, 4) / 100);
				paramResponsePacket.offset = (blockLength + blockStart);
			}
			// Arrays are reallocated when there is no data yet or the reply starts at row 0, so a
			// full reload never mixes with older rows.
			if ((this.quoteData == null) || (this.scrollX == 0)
					|| (paramResponsePacket.flags == 0)) {
				this.quoteData = new FlowBuffer(this.pendingCount);
				this.xPositions = new IntBuffer(this.pendingCount);
				this.depthData = new long[this.pendingCount][7];
				this.depthTotals = new long[this.pendingCount];
			}
			// result is the number of rows in this packet. With scrollX 120 and result 5, rows 120
			// to 124 are filled and recordCount becomes 125.
			this.recordCount = (this.scrollX + paramResponsePacket.result);
			//保存最大量
			long maxVolume = 0L;
			if (paramResponsePacket.readBcd(paramResponsePacket.buffer,
					paramResponsePacket.offset, 4) > 0) {
				// Prices arrive as offsets from the session low: with low 1000 and a raw value of
				// 25, the row stores 1025. Negative volumes are clamped to 0.
				for (int i = this.scrollX; i < this.recordCount; i++) {
					this.quoteData.netInflows[i] = (paramResponsePacket.readBcd(paramResponsePacket.buffer,
									paramResponsePacket.offset,	4) + low);
					this.quoteData.mainInflows[i] = (paramResponsePacket.readBcd(paramResponsePacket.buffer,
									paramResponsePacket.offset,4) + low);
					long l1 = paramResponsePacket.readBcd(paramResponsePacket.buffer,
							paramResponsePacket.offset, 4);
					if (l1 < 0L) {
						l1 = 0L;
					}
					maxVolume = maxVolume < l1 ? l1 : maxVolume;
					this.quoteData.retailInflows[i] = l1;
					// Running volume total: volumes 5, 3, 4 give 5, 8, 12. A later packet
					// continues from the row before scrollX, so that row must already be filled.
					this.quoteData.totalInflows[i] = (i > 0 ? this.quoteData.totalInflows[i - 1] : 0L) + l1;
				}
			}
			if (paramResponsePacket.readBcd(paramResponsePacket.buffer,
					paramResponsePacket.offset, 4) > 0) {
				if (this.quoteData.leadFlags == null) {
					this.quoteData.leadFlags = new int[this.pendingCount];
				}
				for (int j = this.scrollX; j < this.recordCount; j++) {
					this.quoteData.leadFlags[j] = paramResponsePacket
							.readBcd( paramResponsePacket.buffer,
									paramResponsePacket.offset,4);
				}
			} else if (this.quoteData.leadFlags != null) {
				this.quoteData.leadFlags = null;
			}
			if (paramResponsePacket.readBcd(paramResponsePacket.buffer,
					paramResponsePacket.offset, 4) > 0) {
				if (this.quoteData.holdingLine == null) {
					this.quoteData.holdingLine = new long[this.pendingCount];
				}
				this.maxPosition = 0L;
				this.minPosition = 0L;
				for (int j = this.scrollX; j < this.recordCount; j++) {
					this.quoteData.holdingLine[j] = paramResponsePacket
							.readBcd(paramResponsePacket.buffer,
									paramResponsePacket.offset, 4);
					if (this.maxPosition < this.quoteData.holdingLine[j]) {
						this.maxPosition = this.quoteData.holdingLine[j];
					}
					// minPosition starts at 0, so the first row of the packet seeds it; otherwise
					// the minimum would stay 0 for all-positive data.
					if ((this.minPosition > this.quoteData.holdingLine[j])
							|| (j == this.scrollX)) {
						this.minPosition = this.quoteData.holdingLine[j];
					}
				}
			} else {
				this.maxPosition = 0L;
				this.minPosition = 0L;
				if (this.quoteData.holdingLine != null)
					this.quoteData.holdingLine = null;
			}

			// Marks arrive as a count followed by 2-digit row offsets relative to scrollX. A mark
			// is only ever set here; the array is cleared only when it is reallocated.
			if (paramResponsePacket.readBcd(paramResponsePacket.buffer,
					paramResponsePacket.offset, 4) > 0) {
				if (this.quoteData.markFlags == null)
					this.quoteData.markFlags = new boolean[this.pendingCount];
				int m = paramResponsePacket.readBcd(
						paramResponsePacket.buffer,
						paramResponsePacket.offset, 4);
				while (m > 0) {
					m--;
					int n = this.scrollX
							+ paramResponsePacket
									.readBcd(paramResponsePacket.buffer,
											paramResponsePacket.offset, 2);
					this.quoteData.markFlags[n] = true;
				}
			}
			this.accountType = (byte) paramResponsePacket.parseResultCode();
			// cycleSubview compares scaleMode with 70 to decide whether the side panel can switch
			// views.
			this.scaleMode = this.accountType;
			// splitCount is the number of side-panel views: stocks get the order book and the
			// five-level table, and other types only the order book.
			if (this.appState.isStockType())
				this.splitCount = 2;
			else {
				this.splitCount = 1;
			}
			String str = paramResponsePacket.readString(false);
			// The depth block is parsed only when this string is "2"; its length field is always
			// read so the offset can skip it.
			boolean bool = (str != null) && (str.equals("2"));
			int depthLength = paramResponsePacket.readBcd(paramResponsePacket.buffer,
					paramResponsePacket.offset, 4);
			int depthStart = paramResponsePacket.offset;
			if (bool && depthLength > 0) {
				this.endTime = paramResponsePacket.readBcd(
						paramResponsePacket.buffer,
						paramResponsePacket.offset, 4);
				int rowsStart = paramResponsePacket.offset;
				if (depthLength > 0) {
					for (int i = this.scrollX; i < this.recordCount; i++) {
						// 数据块已读完时沿用上一行的数据
						if (paramResponsePacket.offset >= depthLength + rowsStart) {
							System.arraycopy(this.depthData[(i - 1)], 0,
									this.depthData[i], 0,
									this.depthData[i].length);
							this.depthTotals[i] = 0L;
						} else {
							this.depthData[i][0] = paramResponsePacket
									.readBcd(paramResponsePacket.buffer,
											paramResponsePacket.offset, 4);
							// Row 0 and rows with a nonzero first value read five values. Slot 1
							// becomes slot 2 plus slot 3, and an all-zero row after the first
							// repeats the previous row.
							if ((i == 0) || (this.depthData[i][0] != 0L)) {
								this.depthData[i][1] = 0L;

								for (int k = 2; (k < this.depthData[i].length); k++) {
									this.depthData[i][k] = paramResponsePacket
											.readBcd(paramResponsePacket.buffer,
													paramResponsePacket.offset, 4);
									if (k < 4) {
										this.depthData[i][1] += this.depthData[i][k];
									}
								}
								if ((i != 0)
										&& (this.depthData[i][2] == 0L)
										&& (this.depthData[i][3] == 0L)
										&& (this.depthData[i][4] == 0L)
										&& (this.depthData[i][5] == 0L)) {
									System.arraycopy(this.depthData[(i - 1)], 1,
											this.depthData[i], 1,
											this.depthData[i].length - 1);
								}
								this.depthTotals[i] = this.depthData[i][1];
								continue;
							}
							// A zero first value means no new depth for this row: the previous row
							// is repeated and the 20 bytes of its fields are skipped.
							System.arraycopy(this.depthData[(i - 1)], 1,
									this.depthData[i], 1,
									this.depthData[i].length - 1);
							paramResponsePacket.offset += 20;
							this.depthTotals[i] = this.depthTotals[(i - 1)];
						}
					}
				}
				// The depth axis labels are max, midpoint and min of slot 1; with 800 and 200 they
				// are 800, 500 and 200.
				long[] arr = findMinMax(this.depthData);
				this.summaryValues[8] = toUnitText(AppUtil.formatUnits(arr[0], 0, 2));
				this.summaryValues[9] = toUnitText(AppUtil.formatUnits(
						(arr[0] + arr[1]) / 2L, 0, 2));
				this.summaryValues[10] = toUnitText(AppUtil.formatUnits(arr[1], 0, 2));
			}
			// The offset jumps past the depth block whether or not it was parsed, so the result
			// code below is read from the right place.
			paramResponsePacket.offset = (depthLength + depthStart);
			int code = paramResponsePacket.parseResultCode();
			if ((this.appState.hasExtraData) && (code > 0)) {
				this.appState.parseQuote(paramResponsePacket);
				// The quote strip above the chart shows the record just read.
				this.appState.repaintTopHq(1600);
			}
			// The volume axis labels change only when this packet sets a new peak or has no volume
			// at all: peak, half peak, 0.
			if ((this.lastTick < maxVolume) || (maxVolume == 0L)) {
				this.summaryValues[5] = AppUtil.formatUnits(maxVolume, 0, 2);
				this.summaryValues[6] = AppUtil.formatUnits(maxVolume / 2L, 0, 2);
				this.summaryValues[7] = "0";
			}
			// Price labels are symmetric around the base price, with step half the larger distance
			// to high or low. With base 1000, high 1060 and low 980, step is 30 and the labels are
			// 1060, 1030, 1000, 970, 940.
			if ((this.lastTime < high) || (this.lastCount > low) || (low == 0L)
					|| (high == 0L)) {
				long l8 = Math.abs(this.volumeTotal - high);
				long l1 = Math.abs(this.volumeTotal - low);
				long step = (l8 < l1 ? l1 : l8) / 2L;
				this.summaryValues[0] = AppUtil.formatPlain(this.volumeTotal + 2L * step,
						this.priceDigits, this.precision);
				this.summaryValues[1] = AppUtil.formatPlain(this.volumeTotal + step,
						this.priceDigits, this.precision);
				this.summaryValues[2] = AppUtil.formatPlain(this.volumeTotal, this.priceDigits,
						this.precision);
				this.summaryValues[3] = AppUtil.formatPlain(this.volumeTotal - step,
						this.priceDigits, this.precision);
				this.summaryValues[4] = AppUtil.formatPlain(this.volumeTotal - step * 2L,
						this.priceDigits, this.precision);
			}
			// Running session extremes: lastTick is the peak volume, lastTime the highest high and
			// lastCount the lowest low; resetData zeroes all three.
			if (this.lastTick < maxVolume)
				this.lastTick = maxVolume;
			if (this.lastTime < high)
				this.lastTime = high;
			if (this.lastCount > low)
				this.lastCount = low;
		} catch (Exception localException) {
			LogUtil.logError("error", LogUtil.stackTraceToString(localException));
		}
		if (this.recordCount > 0)
			this.scrollX = (-1 + this.recordCount);
		return true;
	}

	/**
	 * Clears selection and running extremes and reallocates every per-row array at the current
	 * pendingCount. Clearing pageModel.title makes the next reply put the stock back in the title
	 * bar.
	 */
	public void resetData() {
		this.scrollX = 0;
		this.lastTick = 0L;
		this.lastTime = 0L;
		this.lastCount = 0L;
		crosshairOn = false;
		this.pageModel.title = "";
		this.rowLimit = 0;
		this.quoteData = new FlowBuffer(this.pendingCount);
		this.xPositions = new IntBuffer(this.pendingCount);
		initSummary();
		this.depthData = new long[this.pendingCount][7];
		this.depthTotals = new long[this.pendingCount];
	}

	/**
	 * Steps the side panel to the next view: with splitCount 2, fixedCount goes 0, 1, 0. A
	 * scaleMode of 70 or more keeps it on view 0 (the order book).
	 */
	public void cycleSubview() {
		if (this.scaleMode < 70) {
			this.fixedCount = ((1 + this.fixedCount) % this.splitCount);
		} else {
			this.fixedCount = 0;
		}
		this.splitEnabled = true;
		doWork();
		refreshView();
	}

	public void showMainView() {
		this.splitEnabled = false;
		doWork();
		refreshView();
	}

	/**
	 * Only when supportsFeatureA is off, where the parent must be a PadViewGroup; it receives the
	 * selected row, the crosshair state and whether this is page 1003.
	 */
	public void refreshMenu() {
		if (!MainConfig.deviceInfo.supportsFeatureA)
			((PadViewGroup) this.parentView).syncCrosshair(
							this.pageModel.colorIndex == 1003 ? true : false,
							this.rowLimit, crosshairOn);
	}

	public void requestQuote() {
		// Shows an alert titled with the parent group's stock title; no packet is built here.
		String i = this.appState.toViewGroup(this.parentView).getStockTitle();
		showAlert(i, "", "");
	}

	/**
	 * Maps a touch to a row. When x falls between the positions of rows i-1 and i, row i-1 is
	 * chosen: positions 10, 12, 14 and x 13 select row 1. x at or past the last position selects
	 * the last row. A touch outside mainRect.top to lastRect.bottom, or with x not positive,
	 * clears the crosshair and selects the last row.
	 */
	public void selectAtPoint(int paramInt1, int paramInt2, MotionEvent paramMotionEvent) {
		if (this.quoteData == null)
			return;
		if ((this.xPositions == null) || (this.xPositions.values == null)
				|| (this.mainRect == null) || (this.volumeRect == null)
				|| (this.recordCount <= 0))
			return;
		if ((paramInt1 > 0) && (paramInt2 >= this.mainRect.top)&& (paramInt2 <= this.lastRect.bottom)) {
			if (paramInt1 < this.xPositions.values[(-1 + this.recordCount)])
				for (int i = 1;; i++) {
					if (i >= this.recordCount)
						break;
					if ((paramInt1 >= this.xPositions.values[(i - 1)])
							&& (paramInt1 <= this.xPositions.values[i])) {
						if (this.rowLimit != i -1)
							this.rowLimit = (i -1);
						// On a phone, a touch within one text height of the main rect's top on a
						// marked row raises state 1511 and leaves the table as it is.
						if ((!MainConfig.deviceInfo.supportsFeatureA)
								|| (paramInt2 >= measureScreen() + this.mainRect.top)
								|| (this.quoteData.markFlags == null)
								|| (!this.quoteData.markFlags[this.rowLimit]))
							break;
						notifyState(1511, true);
						return;
					}
				}
			else
				this.rowLimit = (-1 + this.recordCount);
			this.lineX = this.xPositions.values[this.rowLimit];
			// A non-move tap in the last rect switches pageIndex between 0 and 1, only for the
			// listed trade types on a phone.
			if ((MainConfig.deviceInfo.supportsFeatureA)&& ((MainConfig.deviceInfo.maxRows == 1000)|| (MainConfig.deviceInfo.maxRows == 1001)|| (MainConfig.deviceInfo.maxRows == 1002))
					&& (paramMotionEvent.getAction() != 2)
					&& (MainConfig.deviceInfo.maxRows != 2700)
					&& (paramInt2 >= this.lastRect.top)
					&& (paramInt2 <= this.lastRect.top
							+ this.lastRect.height()))
				this.pageIndex = ((1 + this.pageIndex) % 2);
			// The table is rebuilt after rowLimit changes so it shows the newly selected row.
			updateInfoTable();
		} else {
			if (crosshairOn)
				crosshairOn = false;
			this.rowLimit = (-1 + this.recordCount);
			updateInfoTable();
		}
		refreshMenu();
		refreshView();
	}

	/**
	 * Spreads pendingCount rows evenly across mainRect's width, rounding each x to the nearest
	 * pixel. With a divisor of 100, width 240 and 241 rows, the step is 99, so row 3 gets 297/100
	 * = 2 remainder 97, which rounds up to 3 pixels from the left edge.
	 */
	public void layoutPoints(Bounds paramXYMinMax) {
		if (this.xPositions == null)
			return;
		int m = calcScaleDigits(paramXYMinMax.height(),
				(long) this.pendingCount);
		int k = (int) (this.mainRect.width()
				* AppUtil.powersOfTen[m]
				/ this.pendingCount);
		int i = paramXYMinMax.left;
		int divisor = (int) AppUtil.powersOfTen[m];
		int n = (int) (AppUtil.powersOfTen[m] / 2L);
		int j = 0;
		try {
			for (; j < this.recordCount; j++) {
				int i1 = k * j;
				long l = i1 / divisor;
				if ((long) (i1 % divisor) >= n)
					l += 1L;
				this.xPositions.values[j] = ((int) (l + i));
			}
		} catch (Exception localException) {
			// Only the failure is logged; positions computed before it are kept.
			LogUtil.logInfo(
					"",
					"m_pXYPos=" + this.xPositions
							+ "m_pXYPos.m_x="
							+ this.xPositions.values.length
							+ "m_pXYPos=" + this.xPositions);
		}
	}

	@Override
	public void onBind(Bounds paramXYMinMax, String paramString) {
		if (paramXYMinMax != null)
			this.content = paramXYMinMax;
		if ((this.stockCode == null)|| (!this.stockCode .equals(this.title))) {
			this.stockCode = this.title;
			onHide();
			initState();
		}

	}

	/**
	 * Page 1255 view: the depth line across lastRect with its labels and the info table in
	 * volumeRect. Drawing the line is skipped when there is no depth data or no layout yet.
	 */
	public synchronized void drawAll(CanvasPainter paramWrapCanvas) {
		setupPaintOff();
		drawAmountGrid(paramWrapCanvas, true);
		try {
			long[] arr = findMinMax(this.depthData);
			drawSegments(paramWrapCanvas,this.lastRect, this.xPositions.values, this.depthTotals, (int)arr[0],(int)arr[1]);
		} catch (Exception localException) {
		}
		setupPaintText();
		drawLowerLabels(paramWrapCanvas, this.lastRect, Paint.Align.LEFT);
		drawTableRows(paramWrapCanvas, this.volumeRect, this.tableData2);
		drawLabelPairs(paramWrapCanvas, this.lastRect, this.lastRect.left);
		if (crosshairOn)
			drawSeparator(paramWrapCanvas, this.lastRect);
	}

	/**
	 * 绘制柱状标记
	 *
	 * @param flags 标记值（正负决定方向）
	 * @param xys x坐标集合
	 * @param upColor 绘制正值的颜色
	 * @param downColor 绘制负值的颜色
	 */
	public void drawBarMarkers(CanvasPainter canvas,Bounds xyMinMax, int[] flags, int[] xys,
			int upColor, int downColor) {
		if (flags != null) {
			int basis = xyMinMax.height() / 2;
			int centerY = xyMinMax.top + basis;
			for (int i = 0; i < this.recordCount; i++) {
				if(flags[i]!=0){
				int crossLen = centerY - flags[i] * basis / 100;
				if (flags[i] >= 0)
					canvas.setPaintColor(upColor);
				else
					canvas.setPaintColor(downColor);
				canvas.drawLine(xys[i] + this.offsetX, crossLen + this.offsetY,
						xys[i] + this.offsetX, centerY + this.offsetY);
				}
			}
		}
	}

	/**
	 * 价格线
	 *
	 * @param data 价格数据
	 * @param xys x坐标集合
	 * @param range 最大最小差值
	 * @param color 线的颜色
	 */
	public void drawPriceLine(CanvasPainter canvas, Bounds xyMinMax,long[] data, int[] xys, long range, int color) {
		if ((range == 0L) || (data == null) || (xys == null))
			return;
		this.painter.setAntiAliasing(true);
		int i = calcScaleDigits(xyMinMax.height(), range);
		int j = (int) (xyMinMax.height() * AppUtil.powersOfTen[(this.decimals + i)]/ range);
		canvas.setPaintColor(color);
		int crossLen = xyMinMax.top + xyMinMax.height() / 2;
		int i2 = 0;
		for (int i3 = 0; i3 < this.recordCount; i3++) {
			if (data[i3] != 0L) {
				int crossLenEO = (int) (crossLen - j* (data[i3] - this.prevClose)/ AppUtil.powersOfTen[(this.decimals + i)]);
				if (i3 > 0)
					canvas.drawLine(xys[(i3 - 1)] + this.offsetX,i2 + this.offsetY, xys[i3] + this.offsetX,crossLenEO + this.offsetY);
				i2 = crossLenEO;
			}
		}
		this.painter.setAntiAliasing(false);
	}
	
	
	/**
	 * 绘制柱线（成交量)
	 *
	 * @param priceData 价格
	 * @param volumeData 量
	 * @param xys x坐标集合
	 * @param range 最大最小差值
	 * @param upColor 上涨颜色
	 * @param downColor 下跌颜色
	 */
	public void drawVolumeBars(CanvasPainter canvas, Bounds xyMinMax,long[] priceData, long[] volumeData, int[] xys, long range,int upColor, int downColor) {
		if ((range == 0L) || (priceData == null) || (volumeData == null)|| (xys == null))
			return;
		int y = calcScaleDigits(xyMinMax.height(), range)+ this.decimals;
		int i = (int) (xyMinMax.height() * AppUtil.powersOfTen[y]/ range);
		// 短线最大长度
		int x = xyMinMax.bottom -1;
		long h = AppUtil.powersOfTen[y] * (x);
		for (int j = 0; j < this.recordCount; j++) {
			if (volumeData[j] != 0L) {
				int w = (int) ((h - i * volumeData[j])/ AppUtil.powersOfTen[y]) + 1;
				if (w >= x)
					w = x;
				if (j == 0)
					canvas.setPaintColor(upColor);
				else if(priceData[j] >= priceData[(j - 1)])
					canvas.setPaintColor(upColor);
				else {
					canvas.setPaintColor(downColor);
				}
				canvas.drawLine(xys[j] + this.offsetX, w + this.offsetY,xys[j] + this.offsetX, this.offsetY + x + 1);
			}
		}
	}

	/**
	 * 在标记位置绘制 "*"
	 *
	 * @param flags 是否标记
	 * @param xys x坐标集合
	 * @param color 颜色
	 */
	public void drawMarkers(CanvasPainter canvas,Bounds xyMinMax, boolean[] flags,int[] xys, int color) {
		if ((flags == null) || (xys == null))
			return;
		setupPaintText();
		canvas.setPaintColor(color);
		int y = xyMinMax.top - 1;
		int i = measureScreen()
				+ y;
		for (int j = 0; j < this.recordCount; j++)
			if (flags[j])
				canvas.drawTextAligned("*",
						xys[j] + this.offsetX, i + this.offsetY,
						Paint.Align.CENTER);
		setupPaintOff();
	}

	@Override
	public boolean handleKey(int keyCode) {
		if (!isPendingRequest(keyCode)) {
			handleKey2(keyCode);
			if (busy)
				return true;
			refreshView();
		}
		return true;
	}

	@Override
	public byte[] encode(ResponsePacket responsePacket) throws IOException {
		// Command 10116 is serialized with "1004"; every other command gets the quote request
		// body.
		if (responsePacket.command == 10116)
			return serialize(responsePacket, "1004");
		return buildRequest(responsePacket);
	}

	/**
	 * Returns the button zone under a point: 0 is the show button when the panel is hidden, 1 the
	 * hide button and 2 the panel itself when it is shown, and -1 otherwise. buttonRects is built
	 * by drawMenuButtons, so before the first draw there is no zone.
	 */
	public int hitTestZone(int paramInt1, int paramInt2) {
		if ((this.splitCount <= 0) || (this.buttonRects == null))
			return -1;
		if (this.splitEnabled) {
			if ((this.buttonRects[1] != null)
					&& (this.buttonRects[1].contains(paramInt1, paramInt2)))
				return 1;
			if ((this.buttonRects[2] != null)
					&& (this.buttonRects[2].contains(paramInt1, paramInt2)))
				return 2;
		} else {
			if ((this.buttonRects[0] != null)
					&& (this.buttonRects[0].contains(paramInt1, paramInt2)))
				return 0;
		}
		return -1;
	}

	/**
	 * Selects a row from outside the view; rows at or past recordCount are ignored.
	 */
	public void setSelected(int paramInt, boolean paramBoolean) {
		if (paramInt >= this.recordCount)
			return;
		if (this.xPositions == null)
			return;
		QuoteChartView.crosshairOn = paramBoolean;
		this.rowLimit = paramInt;
		this.lineX = this.xPositions.values[this.rowLimit];
		updateInfoTable();
		refreshView();
	}

	/**
	 * 网络请求返回后处理数据的地方
	 */
	@Override
	public synchronized void onDataLoaded(
			ResponsePacket responsePacket) {
		// Command 10116 goes to the failure handler. If the title changed since the request, the
		// reply is dropped and a reload starts. Command 32 only clears busy. Other replies are
		// parsed and a periodic refresh is scheduled once when supportsFeatureA is off.
		if (responsePacket.command == 10116) {
			onRequestFailed(responsePacket);
		}else{
			if ((AppUtil.isNullOrEmpty(this.stockCode))|| (!this.stockCode.equals(this.title))) {
				this.stockCode = this.title;
				onHide();
			}else{
				if (responsePacket.command == 32) {
					this.busy = false;
				} else {
					parseResponse(responsePacket);
					setRequest(responsePacket);
					if ((this.refreshTask == null) && (!MainConfig.deviceInfo.supportsFeatureA)&&  MainConfig.isAllowedCode(this.pageModel.colorIndex)){
						scheduleRefresh(this, this.appState.hqRefreshTime);
					}
				} 
			}
		}
	}

	/**
	 * Paints frames first, then the series (lead bars, both price lines, marks), then axes, labels
	 * and the info bar on top. Page 1605 has no volume area, and with no rows only the empty axes
	 * are drawn.
	 */
	public synchronized void drawTimeChart(CanvasPainter canvas) {
		setupPaintOff();
		drawMainFrame(canvas, true);
		if (this.pageModel.colorIndex != 1605) {
			drawVolumeFrame(canvas, true);
			if (MainConfig.deviceInfo.supportsFeatureA)
				drawAmountGrid(canvas, true);
		}
		if (this.recordCount <= 0) {
			setupPaintText();
			drawPriceAxis(canvas, this.mainRect, Paint.Align.RIGHT);
			if (this.pageModel.colorIndex != 1605)
				drawVolumeAxis(canvas, this.volumeRect, Paint.Align.LEFT);
		} else if (this.quoteData != null) {
			drawBarMarkers(canvas, this.mainRect, this.quoteData.leadFlags, this.xPositions.values,
					this.riseColor, this.fallColor);
			drawPriceLine(canvas, this.mainRect, this.quoteData.mainInflows, this.xPositions.values,
					this.priceRange, this.bgColor);
			drawPriceLine(canvas, this.mainRect, this.quoteData.netInflows, this.xPositions.values,
					this.priceRange, -781);
			drawMarkers(canvas, this.mainRect, this.quoteData.markFlags, this.xPositions.values, -65281);
			// pageIndex 0 shows volume and the holding line; pageIndex 1 shows the depth line in
			// on a phone.
			if (this.pageIndex == 0) {
				if (this.pageModel.colorIndex != 1605) {
					drawVolumeBars(canvas, this.volumeRect, this.quoteData.netInflows,
							this.quoteData.retailInflows, this.xPositions.values, this.volumeMax,
							this.riseColor, this.fallColor);
					this.positionRange = (this.maxPosition - this.minPosition);
					drawHoldingLine(canvas, this.volumeRect, this.quoteData.holdingLine,
							this.xPositions.values, this.positionRange, this.highlightColor);
				}
				setupPaintText();
				drawPriceAxis(canvas, this.mainRect, Paint.Align.RIGHT);
				if (this.pageModel.colorIndex != 1605) {
					drawVolumeAxis(canvas, this.volumeRect, Paint.Align.LEFT);
					drawLabelPairs(canvas, this.volumeRect, this.volumeRect.left);
				} else {
					drawLabelPairs(canvas, this.mainRect, this.mainRect.left);
				}
			} else {
				try {
					if (MainConfig.deviceInfo.supportsFeatureA) {
						long[] arr = findMinMax(this.depthData);
						drawSegments(canvas, this.lastRect, this.xPositions.values, this.depthTotals,
								(int) arr[0], (int) arr[1]);
					}
				} catch (Exception localException) {
				}
				setupPaintText();
				drawPriceAxis(canvas, this.mainRect, Paint.Align.RIGHT);
				if (MainConfig.deviceInfo.supportsFeatureA) {
					drawLowerLabels(canvas, this.lastRect, Paint.Align.LEFT);
					drawLabelPairs(canvas, this.lastRect, this.lastRect.left);
				} else {
					drawVolumeAxis(canvas, this.volumeRect, Paint.Align.LEFT);
					drawLabelPairs(canvas, this.volumeRect, this.volumeRect.left);
				}
			}
			drawInfoBar(this.painter, this.mainRect, this.tableData2, "");
			if (crosshairOn)
				drawCursorInfo(this.painter, this.mainRect, this.volumeRect, this.tableData2,
						this.rowLimit < this.pendingCount / 2);
			if (MainConfig.deviceInfo.supportsFeatureA && !this.appState.isPad())
				drawMenuButtons(canvas, this.content);
		}
	}

	/**
	 * Builds the button and panel rects on first use. The panel covers the right third of content,
	 * so content from 0 to 900 puts it from 600. The hide button sits just left of it and the show
	 * button at the right edge, both centred vertically. With the panel open, fixedCount picks the
	 * order book (0) or the detail table (1).
	 */
	public void drawMenuButtons(CanvasPainter canvas, Bounds paramXYMinMax) {
		if (this.splitCount <= 0)
			return;
		if (this.buttonRects == null) {
			this.showMenuButton = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_showmenu"), getMaxScroll()/13, getContentHeight()/4);
			this.hideMenuButton = new BitmapWrapper(MainConfig.activity,AppUtil.getDrawableId(getContext(), "tzt_hidemenu"),getMaxScroll() / 13, getContentHeight() / 4);
			this.buttonRects = new Bounds[3];
			this.buttonRects[2] = new Bounds(this.content.left + this.content.width() * 2 / 3,
					this.content.top, this.content.right, this.content.bottom - 1);
			if ((this.hideMenuButton != null)&& (!this.hideMenuButton.isEmpty()))
				this.buttonRects[1] = new Bounds(
						this.buttonRects[2].left - this.hideMenuButton.getWidth(),
						(this.content.top + this.content.bottom) / 2- this.hideMenuButton.getHeight() / 2,
						this.buttonRects[2].left,
						(this.content.top + this.content.bottom) / 2 +this.hideMenuButton.getHeight() / 2);
			if ((this.showMenuButton != null) && (!this.showMenuButton.isEmpty()))
				this.buttonRects[0] = new Bounds(
						this.content.right - this.showMenuButton.getWidth(),
						(this.content.top + this.content.bottom) / 2- this.showMenuButton.getHeight() / 2,
						this.content.right,
						(this.content.top + this.content.bottom) / 2+ this.showMenuButton.getHeight() / 2);
		}
		if (this.splitEnabled) {
			this.painter.setPaintColor(-15066598);
			this.painter.fillRectSized(this.buttonRects[2].left,
					this.buttonRects[2].top,
					this.buttonRects[2].width(),
					this.buttonRects[2].height());
			if (this.buttonRects[2] != null) {
				setupPaintOff();
				this.painter.strokeRectWithColor(this.buttonRects[2].left,
						3 + this.buttonRects[2].top,
						this.buttonRects[2].right,
						this.buttonRects[2].bottom, -13948117);
				if (this.fixedCount == 0)
					drawOrderBook(canvas, this.buttonRects[2]);
				else if (this.fixedCount == 1) {
					drawDetailTable(canvas, this.buttonRects[2]);
				}
				if ((this.hideMenuButton != null)
						&& (!this.hideMenuButton.isEmpty())
						&& (this.buttonRects[1] != null))
					canvas.drawBitmap(this.hideMenuButton,
							this.buttonRects[1].left,
							this.buttonRects[1].top, 0);
			}
		} else if ((this.showMenuButton != null)
				&& (!this.showMenuButton.isEmpty())
				&& (this.buttonRects[0] != null))
			canvas.drawBitmap(this.showMenuButton,
					1 + this.buttonRects[0].left,
					this.buttonRects[0].top, 0);
	}

	/**
	 * 绘制持仓线
	 *
	 * @param xyMinMax XY坐标信息
	 * @param priceDates 持仓数据
	 * @param xys x轴坐标值
	 * @param range 最大最小差值
	 * @param color 持仓线颜色
	 */
	public void drawHoldingLine(CanvasPainter canvas, Bounds xyMinMax,long[] priceDates, int[] xys, long range, int color) {
		if ((range == 0L) || (priceDates == null) || (xys == null))
			return;

		int i = calcScaleDigits(xyMinMax.height(), range);
		int j = (int) (xyMinMax.height() * AppUtil.powersOfTen[(this.decimals
				+ 2 + i)]
				/ range);
		canvas.setPaintColor(color);
		int c = xyMinMax.top + xyMinMax.height();
		// 用于记录上一次Y坐标的位置
		int i3 = 0;
		for (int k = 0; k < this.recordCount; k++) {
			// i1本次Y轴坐标，无数据时沿用上一次坐标
			int i1;
			if (priceDates[k] == 0L) {
				if (k > 0) {
					i1 = i3;
				} else {
					i1 = c;
				}
			} else {
				i1 = (int) (c - j * (priceDates[k] - this.minPosition)/ AppUtil.powersOfTen[(this.decimals + 2 + i)]);
			}
			if (k > 0)
				canvas.drawLine(xys[(k - 1)] + this.offsetX,
						i3 + this.offsetY, xys[k] + this.offsetX,
						i1 + this.offsetY);
			i3 = i1;
		}
	}

	@Override
	public void onRefresh(boolean paramBoolean) {
		// Ensures the periodic refresh exists before the base refresh, then re-requests data with
		// the given ready flag.
		if ((refreshTask == null) && MainConfig.isAllowedCode(this.pageModel.colorIndex))
			scheduleRefresh(this, this.appState.hqRefreshTime);
		super.onRefresh(paramBoolean);
		onVisible(paramBoolean);
	}

	@Override
	public void onFinish() {
		// On a phone, pausing also requests a fresh quote.
		if (MainConfig.deviceInfo.supportsFeatureA)
			requestQuote();
	}

	/**
	 * Picks the panel's label set by instrument type: index or bond uses section 2, futures or
	 * option 1, stock 4, anything else 3. The values and colours are parallel arrays, and
	 * sectionTitles[section] must have no more entries than they do, because the loop indexes all
	 * three by title.
	 */
	public void drawOrderBook(CanvasPainter paramWrapCanvas,Bounds paramXYMinMax) {
		int section;
		String[] firsts;
		int[] seconds;
		if ((!this.appState.isIndexType()) && (!this.appState.isBondType())) {
			if ((!this.appState.isFuturesType()) && (!this.appState.isOptionType())) {
				if (this.appState.isStockType()) {
					section = 4;
					firsts = new String[] {
							this.appState.quoteData.getLatestPrice(),
							this.appState.quoteData.getChange(),
							this.appState.quoteData.getChangeRate(),
							this.appState.quoteData.getOpenPrice(),
							this.appState.quoteData.getHighPrice(),
							this.appState.quoteData.getLowPrice(),
							this.appState.quoteData.getSellPrice1(),
							this.appState.quoteData.getBuyPrice1(),
							this.appState.quoteData.getVolume(),
							this.appState.quoteData.getTurnover(),
							this.appState.quoteData.getOuterVolume(),
							this.appState.quoteData.getInnerVolume(),
							this.appState.quoteData.getVolumeRatio(),
							this.appState.quoteData.getAmplitude() };
					seconds = new int[] { this.appState.quoteData.getLatestPriceColor(),
							this.appState.quoteData.getChangeColor(),
							this.appState.quoteData.getChangeRateColor(),
							this.appState.quoteData.getOpenPriceColor(),
							this.appState.quoteData.getHighPriceColor(),
							this.appState.quoteData.getLowPriceColor(),
							this.appState.quoteData.getSellPrice1Color(),
							this.appState.quoteData.getBuyPrice1Color(),
							this.appState.quoteData.getVolumeColor(),
							this.appState.quoteData.getTurnoverColor(),
							this.appState.quoteData.getOuterVolumeColor(),
							this.appState.quoteData.getInnerVolumeColor(),
							this.appState.quoteData.getVolumeRatioColor(),
							this.appState.quoteData.getAmplitudeColor() };
				} else {
					section = 3;
					firsts = new String[] {
							this.appState.quoteData.getLatestPrice(),
							this.appState.quoteData.getChange(),
							this.appState.quoteData.getChangeRate(),
							this.appState.quoteData.getOpenPrice(),
							this.appState.quoteData.getAmount(),
							this.appState.quoteData.getSellPrice1(),
							this.appState.quoteData.getBuyPrice1() };
					seconds = new int[] { this.appState.quoteData.getLatestPriceColor(),
							this.appState.quoteData.getChangeColor(),
							this.appState.quoteData.getChangeRateColor(),
							this.appState.quoteData.getOpenPriceColor(),
							this.appState.quoteData.getAmountColor(),
							this.appState.quoteData.getSellPrice1Color(),
							this.appState.quoteData.getBuyPrice1Color() };
				}
			} else {
				section = 1;
				firsts = new String[] {
						this.appState.quoteData.getSettlementPrice(),
						this.appState.quoteData.getOuterVolume(),
						this.appState.quoteData.getVolume(),
						this.appState.quoteData.getOpenInterest(),
						this.appState.quoteData.getPrevSettlement(),
						this.appState.quoteData.getPositionChange(),
						this.appState.quoteData.getLimitUp(),
						this.appState.quoteData.getLimitDown(),
						this.appState.quoteData.getPrevClose(),
						this.appState.quoteData.getHighPrice(),
						this.appState.quoteData.getLowPrice(),
						this.appState.quoteData.getVolumeRatio(),
						this.appState.quoteData.getAmplitude() };
				seconds = new int[] { this.appState.quoteData.getSettlementPriceColor(),
						this.appState.quoteData.getOuterVolumeColor(),
						this.appState.quoteData.getVolumeColor(),
						this.appState.quoteData.getOpenInterestColor(),
						this.appState.quoteData.getPrevSettlementColor(),
						this.appState.quoteData.getPositionChangeColor(),
						this.appState.quoteData.getLimitUpColor(),
						this.appState.quoteData.getLimitDownColor(),
						this.appState.quoteData.getPrevCloseColor(),
						this.appState.quoteData.getHighPriceColor(),
						this.appState.quoteData.getLowPriceColor(),
						this.appState.quoteData.getVolumeRatioColor(),
						this.appState.quoteData.getAmplitudeColor() };
			}
		} else {
			section = 2;
			firsts = new String[] { this.appState.quoteData.getLatestPrice(),
					this.appState.quoteData.getChange(),
					this.appState.quoteData.getAmount(),
					this.appState.quoteData.getVolume(),
					this.appState.quoteData.getHighPrice(),
					this.appState.quoteData.getLowPrice(),
					this.appState.quoteData.getRiseCount(),
					this.appState.quoteData.getFlatCount(),
					this.appState.quoteData.getFallCount(),
					this.appState.quoteData.getOrderRatio(),
					this.appState.quoteData.getOrderDiff() };
			seconds = new int[] { this.appState.quoteData.getLatestPriceColor(),
					this.appState.quoteData.getChangeColor(),
					this.appState.quoteData.getAmountColor(),
					this.appState.quoteData.getVolumeColor(),
					this.appState.quoteData.getHighPriceColor(),
					this.appState.quoteData.getLowPriceColor(),
					this.appState.quoteData.getRiseCountColor(),
					this.appState.quoteData.getFlatCountColor(),
					this.appState.quoteData.getFallCountColor(),
					this.appState.quoteData.getOrderRatioColor(),
					this.appState.quoteData.getOrderDiffColor() };
		}


		String[][] StStrings = {AppUtil.sectionTitles[section], firsts};
		if ((StStrings != null)&& (StStrings[0] != null)&& (StStrings[1] != null)){
			int j;
			setupPaintText();

			// With two views a tab strip two text heights tall sits on top, and j reserves that
			// space.
			if (this.splitCount == 2)
				j = 2 * measureScreen();
			else
				j = 0;
			int x = paramXYMinMax.left;
			int y = paramXYMinMax.top + 3;
			int z = paramXYMinMax.width() / 2;
			// Row height is the remaining height less a 1-pixel gap per row, divided by the row
			// count: height 306, no tabs and 14 rows give (306 - 6 - 14) / 14 = 20. The text size
			// is capped one below the quote font size.
			int m = (paramXYMinMax.height() - 6 - j
					- StStrings[0].length)
					/ StStrings[0].length;
			int k = 0;
			if (m >= appState.getHqFontSize())
				k = appState.getHqFontSize() - 1;
			else {
				k = m;
			}
			if (this.splitCount == 2) {
				if (this.pkSelectedTab == null)
					this.pkSelectedTab = new BitmapWrapper(
							MainConfig.activity,
							AppUtil.getDrawableId(getContext(),"tzt_newpkselected"), z, j);
				if (this.pkUnselectedTab == null)
					this.pkUnselectedTab = new BitmapWrapper(MainConfig.activity,
							AppUtil.getDrawableId(getContext(), "tzt_newpkunselect"), z, j);
				// The selected-tab bitmap is on the left here because this panel is the first
				// view; drawDetailTable puts it on the right.
				paramWrapCanvas.drawBitmapAligned(this.pkSelectedTab, x,y, Paint.Align.LEFT);
				paramWrapCanvas.drawBitmapAligned(this.pkUnselectedTab, x + z,y, Paint.Align.LEFT);
				paramWrapCanvas.setPaintColor(-986896);
				int n = paramXYMinMax.top+(measureHeight() + j) / 2;
				paramWrapCanvas.drawTextAligned("盘口", z / 2 + x, n,Paint.Align.CENTER);
				paramWrapCanvas.drawTextAligned("五档", x + z + z / 2, n,Paint.Align.CENTER);
			}
			
			
			final int label_right = paramXYMinMax.right - 3;
			int label_second_tmp = 3 + paramXYMinMax.left;
			int label_first = j + (paramXYMinMax.top + 3);
			int label_second = (m + k) / 2 + label_first;
			paramWrapCanvas.swapTextSize(k);
			for (int i1 = 0; i1 < StStrings[0].length; i1++) {
				paramWrapCanvas.setPaintColor(-986896);
				// 左边文字
				paramWrapCanvas.drawTextAligned(StStrings[0][i1],label_second_tmp, label_second,Paint.Align.LEFT);
				paramWrapCanvas.setPaintColor(seconds[i1]);
				// 右边数据
				paramWrapCanvas.drawTextAligned(StStrings[1][i1], label_right,label_second, Paint.Align.RIGHT);
				label_second += (m + 1);
			}

		}
	}

	@Override
	public boolean consumeKey(int paramInt) {
		return true;
	}

	/**
	 * Applies a tap on a button zone: 0 opens the panel and clears the crosshair, 1 closes it, 2
	 * cycles its view. Returns false when no zone was hit so the touch handler can treat the tap
	 * as a chart tap.
	 */
	public boolean switchMode(int paramInt1, int paramInt2) {
		switch (hitTestZone(paramInt1, paramInt2)) {

		case 0:
			this.splitEnabled = true;
			crosshairOn = false;
			doWork();
			refreshView();
			break;
		case 1:
			this.splitEnabled = false;
			doWork();
			refreshView();
			break;
		case 2:
			cycleSubview();
			break;
		default:
			return false;
		}
		return true;
	}

	public void handleKey2(int paramInt) {
		switch (paramInt) {
		// The first back press only clears the crosshair; the next one clears the stored stock
		// code and leaves the page.
		case KeyEvent.KEYCODE_BACK:
			if (crosshairOn) {
				crosshairOn = false;
			} else {
				AppUtil.setParam("PARAM_STOCKCODE", "");
				goBack();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case 1100:
		case 1101:
			if (this.busy) {
			}
			break;
		// The first left press turns the crosshair on at the last row. Later presses step one row
		// back and stop at row 0.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if(this.recordCount > 0) {
				if(crosshairOn) {
					if(this.rowLimit > 0)
						this.rowLimit--;
				}else{
					crosshairOn = true;
					this.rowLimit = (-1 + this.recordCount);
				}
				this.lineX = this.xPositions.values[this.rowLimit];
				updateInfoTable();
			}
			break;
		// The first right press starts the crosshair at row 0. Later presses step forward and stop
		// at the last filled row.
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(this.recordCount > 0) {
				if(crosshairOn) {
					if(this.rowLimit < this.recordCount-1)
						this.rowLimit++;
				}else{
					crosshairOn = true;
					this.rowLimit = 0;
				}
				this.lineX = this.xPositions.values[this.rowLimit];
				updateInfoTable();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			notifyState(1004, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Ten rows: sell levels 5 down to 1, then buy levels 1 to 5, each with label, coloured price
	 * and volume in ten-thousands. A divider is drawn under the fifth row between the sell and buy
	 * sides.
	 */
	public void drawDetailTable(CanvasPainter paramWrapCanvas,Bounds paramXYMinMax) {
		String[][] localObject = {
				{ AppUtil.sectionTitles[0][0], this.appState.quoteData.getSellPrice5(),
						abbreviateVolume(this.appState.quoteData.getSellVolume5()) },
				{ AppUtil.sectionTitles[0][1], this.appState.quoteData.getSellPrice4(),
						abbreviateVolume(this.appState.quoteData.getSellVolume4()) },
				{ AppUtil.sectionTitles[0][2], this.appState.quoteData.getSellPrice3(),
						abbreviateVolume(this.appState.quoteData.getSellVolume3()) },
				{ AppUtil.sectionTitles[0][3], this.appState.quoteData.getSellPrice2(),
						abbreviateVolume(this.appState.quoteData.getSellVolume2()) },
				{ AppUtil.sectionTitles[0][4], this.appState.quoteData.getSellPrice1(),
						abbreviateVolume(this.appState.quoteData.getSellVolume1()) },
				{ AppUtil.sectionTitles[0][5], this.appState.quoteData.getBuyPrice1(),
						abbreviateVolume(this.appState.quoteData.getBuyVolume1()) },
				{ AppUtil.sectionTitles[0][6], this.appState.quoteData.getBuyPrice2(),
						abbreviateVolume(this.appState.quoteData.getBuyVolume2()) },
				{ AppUtil.sectionTitles[0][7], this.appState.quoteData.getBuyPrice3(),
						abbreviateVolume(this.appState.quoteData.getBuyVolume3()) },
				{ AppUtil.sectionTitles[0][8], this.appState.quoteData.getBuyPrice4(),
						abbreviateVolume(this.appState.quoteData.getBuyVolume4()) },
				{ AppUtil.sectionTitles[0][9], this.appState.quoteData.getBuyPrice5(),
						abbreviateVolume(this.appState.quoteData.getBuyVolume5()) } };
		int[] arrayOfInt = { this.appState.quoteData.getSellPrice5Color(),
				this.appState.quoteData.getSellPrice4Color(),
				this.appState.quoteData.getSellPrice3Color(),
				this.appState.quoteData.getSellPrice2Color(),
				this.appState.quoteData.getSellPrice1Color(),
				this.appState.quoteData.getBuyPrice1Color(),
				this.appState.quoteData.getBuyPrice2Color(),
				this.appState.quoteData.getBuyPrice3Color(),
				this.appState.quoteData.getBuyPrice4Color(),
				this.appState.quoteData.getBuyPrice5Color() };
		 if (localObject != null&& localObject[0] != null&& localObject[1] != null) {
			int j;
			setupPaintText();
			
			if (splitCount == 2)
				j = 2 * measureScreen();
			else
				j = 0;
			// 左上角x轴
			int i=paramXYMinMax.left;
			
			int m = paramXYMinMax.top + 3; 
			int x = paramXYMinMax.width() / 2;// 中间x轴
			int i1 = (paramXYMinMax.height() - 6 - j)/ localObject.length;
			// The text size comes from the length of section 1's title list rather than the ten
			// rows here, and is capped one below the quote font size.
			int k = (paramXYMinMax.height() - 6 - j)/ AppUtil.sectionTitles[1].length;
			if (k >= appState.getHqFontSize())
				k = appState.getHqFontSize() - 1;
			if (this.splitCount == 2) {
				if (pkSelectedTab == null)
					pkSelectedTab = new BitmapWrapper(MainConfig.activity,AppUtil.getDrawableId(getContext(),"tzt_newpkselected"), x, j);
				if (pkUnselectedTab == null)
					pkUnselectedTab = new BitmapWrapper(MainConfig.activity,AppUtil.getDrawableId(getContext(),"tzt_newpkunselect"), x, j);
				paramWrapCanvas.drawBitmapAligned(this.pkSelectedTab, i
						+ x, m, Paint.Align.LEFT);
				paramWrapCanvas.drawBitmapAligned(this.pkUnselectedTab, i,
						m, Paint.Align.LEFT);
				paramWrapCanvas.setPaintColor(-986896);
				int n = paramXYMinMax.top + (measureHeight() + j) / 2;
				paramWrapCanvas.drawTextAligned("盘口", x / 2 + i,
						n, Paint.Align.CENTER);
				paramWrapCanvas.drawTextAligned("五档", x / 2 + (i + x),
					n, Paint.Align.CENTER);
			}
			
			final int label_right = paramXYMinMax.right - 3;
			// The price column starts 3 pixels after the width of the first label, so it lines up
			// for labels of equal width.
			int label_second_tmp = i + (int) measureText(localObject[0][0]) + 3;
			int label_first = paramXYMinMax.left+3;
			int label_second = j + (paramXYMinMax.top + 3) + (i1 + k) / 2;
			paramWrapCanvas.swapTextSize(k);
			for (int i2 = 0; i2 < localObject.length; i2++) {
				paramWrapCanvas.setPaintColor(-986896);
				paramWrapCanvas.drawTextAligned(localObject[i2][0],label_first, label_second, Paint.Align.LEFT);
				paramWrapCanvas.setPaintColor(arrayOfInt[i2]);
				paramWrapCanvas.drawTextAligned(localObject[i2][1],
						label_second_tmp, label_second, Paint.Align.LEFT);
				paramWrapCanvas.setPaintColor(-986896);
				paramWrapCanvas.drawTextAligned(localObject[i2][2],
						label_right, label_second, Paint.Align.RIGHT);
				// 卖盘与买盘之间的分隔线
				if (i2 == 4) {
					paramWrapCanvas.setPaintColor(-9632250);
					this.painter.setAntiAliasing(false);
					paramWrapCanvas.drawLine(paramXYMinMax.left,
							(i1 - measureScreen()) / 2 + label_second,
							paramXYMinMax.right,
							(i1 - measureScreen()) / 2 + label_second);
					this.painter.setAntiAliasing(true);
				}
				label_second += i1;
			}

		}
	}

	@Override
	public void onVisible(boolean paramBoolean) {
		if (this.appState.checkLogin(this.pageModel.colorIndex,paramBoolean, this.appState.toViewGroup(this.parentView))){
			return;
		}
		if (AppUtil.isNullOrEmpty(this.stockCode))
			this.stockCode = this.title;
		if (!this.stockCode.equals(this.title)) {
			this.stockCode = this.title;
			onHide();
		}else {
			busy = true;
			ResponsePacket localResponsePacket = new ResponsePacket(20109, 0,
					this);
			if (localResponsePacket != null) {
				localResponsePacket.ready = paramBoolean;
				LinkManager.getInstance(localResponsePacket.ready).addAction(
						localResponsePacket);
			}
		}
	}

	public boolean isPendingRequest(int paramInt) {
		if (quoteData == null) {
			// The condition holds only for code 4 (KeyEvent.KEYCODE_BACK), so before data arrives
			// every other key and every touch, which passes 0, is treated as pending and ignored.
			if ((paramInt != 0) && ((paramInt == 0) || (paramInt == 4)))
				return false;
			return true;
		}
		return false;
	}

	@Override
	public void onDraw(Canvas paramCanvas) {
		// Offsets are reset and drawing is clipped to the view each frame. Page 1255 draws the
		// depth view and all others the time chart, and drawing exceptions are swallowed so a bad
		// frame does not stop later ones.
		painter.setCanvas(paramCanvas);
		drawContent(true);
		this.offsetX = 0;
		this.offsetY = 0;
		Canvas localCanvas = this.painter.getCanvas();
		localCanvas.save();
		localCanvas.clipRect(0, 0, getWidth(), getHeight());
		try {
			if (this.pageModel.colorIndex == 1255) {
				drawAll(this.painter);
			} else {
				drawTimeChart(this.painter);
			}
		} catch (Exception localException) {
		}
		localCanvas.restore();
		// scrollY counts frames from 0 to 5 and wraps.
		this.scrollY += 1;
		if (this.scrollY > 5)
			this.scrollY = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean bool = false;
		if (super.onTouchEvent(motionEvent)) {
			switch (motionEvent.getAction()) {
			default:
				break;
			case MotionEvent.ACTION_DOWN:// 按下
				if (isPendingRequest(0))
					break;
				// A touch down on a button zone is left for action up, where switchMode handles
				// it.
				if (hitTestZone((int) motionEvent.getX(),(int) motionEvent.getY()) >= 0)
					break;
				selectAtPoint((int) motionEvent.getX(), (int) motionEvent.getY(), motionEvent);
				refreshMenu();
				// On a pad, each touch down toggles the crosshair.
				if (!MainConfig.deviceInfo.supportsFeatureA) {
					boolean bool2 = true;
					if (crosshairOn)
						bool2 = false;
					crosshairOn = bool2;
					refreshView();
				}
				break;
			case MotionEvent.ACTION_MOVE://滑动
				// A vertical drag marks the gesture as a possible swipe; with supportsFeatureA off
				// it also forces the crosshair on.
				if (isVerticalDrag()) {
					this.loaded = true;
					if (!MainConfig.deviceInfo.supportsFeatureA)
						crosshairOn = true;
				}
				if ((!crosshairOn) || (!isHorizontalDrag()) || (isPendingRequest(0)))
					break;
				selectAtPoint((int) motionEvent.getX(), (int) motionEvent.getY(), motionEvent);
				break;
			case MotionEvent.ACTION_UP://弹起
				if (!isPendingRequest(0) && !switchMode((int) motionEvent.getX(), (int) motionEvent.getY())) {
					if (this.loaded) {
						// A mostly vertical drag becomes a page swipe: deltaY 40 with deltaX 10
						// passes because 40 > 30. Page 1255 never swipes.
						if ((Math.abs(this.deltaY) > 3 * Math.abs(this.deltaX))&&(pageModel.colorIndex!=1255))
							dispatchSwipe();
					}
					else if ((!isHorizontalDrag()) && (MainConfig.deviceInfo.supportsFeatureA)&& ((int) motionEvent.getX() >= this.mainRect.left)&& ((int) motionEvent.getX() <= this.mainRect.right)) {
						crosshairOn = !crosshairOn;
						refreshView();
					}
				}

				// Gesture state is cleared at the end of every action up so the next gesture
				// starts fresh.
				this.loaded = false;
				this.deltaX = 0;
			}

			bool = true;
		}
		return bool;
	}

	@Override
	public void doWork() {
		this.busy = false;
		try {
			layoutRects();
			layoutPoints(this.mainRect);
			if ((!crosshairOn) && (this.recordCount > 0))
				this.rowLimit = (-1 + this.recordCount);
			// prevClose and decimals are refreshed first, so this table uses the current values.
			this.prevClose = this.volumeTotal;
			this.decimals = this.priceDigits;
			updateInfoTable();
			long tem1 = Math.abs(this.volumeTotal - this.lastTime);
			long tem2 = Math.abs(this.volumeTotal - this.lastCount);
			if (tem1 < tem2)
				tem1 = tem2;
			// With base 1000, high 1060 and low 980, the larger distance is 60 and priceRange
			// becomes 120.
			this.priceRange = (2L * tem1);
			this.volumeMax = this.lastTick;
			
			this.positionRange = (this.maxPosition - this.minPosition);
			if (this.appState.canSend(this.pageModel.colorIndex,
					pendingRequest)){
				onFinish();
			}
		} catch (Exception localException) {
			LogUtil.logError("error", LogUtil.stackTraceToString(localException));
		}
		this.invalidated = false;
	}

	@Override
	public void onHide() {
		// Restarts the series from row 0 and sends a non-ready request, which makes parseResponse
		// rebuild the slots and arrays.
		this.scrollX = 0;
		onVisible(false);
	}
	
	

}
