/*
 * Draws a candlestick chart of one security with up to three price moving averages and a
 * switchable sub-chart (volume, MACD, KDJ, RSI, WR, PSY or BOLL), and pages through the loaded
 * history. onVisible queues a request, encode and buildRequest write it, and onDataLoaded passes
 * the reply to parseResponse, which fills or extends the QuoteBuffer in data. doWork then runs
 * prepareVisibleData, which copies the visible window into the TickBuffer indicator and allocates
 * PixelData. It then computes x and y coordinates and runs recomputeIndicator, whose calc methods
 * write into those window-sized buffers, so that order must hold. drawAll paints from indicator
 * and pixels. Key and touch handlers move the cursor (rowLimit), the page (pageIndex2) and the
 * zoom level (spacingIndex), then call doWork or refreshView.
 */
package com.calbeza.android.simple.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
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
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.base.StockDetailForm;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.CanvasPainter;
import com.calbeza.android.simple.tool.LogUtil;

import java.io.IOException;

/**
 * rowLimit, inherited, is the absolute index in data of the bar under the cursor. Every table and
 * cursor routine turns it into a window slot by subtracting firstIndex.
 */
public class TechChartView extends StockDetailForm
{
	/**
	 * Static, so the cursor on/off state is shared by every instance of this view. reset and the
	 * back key clear it.
	 */
	public static boolean cursorActive;

	public long serverTime; // 服务器时间

	/**
	 * Absolute index in data of the leftmost visible bar. computeStartIndex derives it from
	 * pageIndex2, and it is also the offset between data indexes and indicator or pixels slots.
	 */
	public int firstIndex;

	/**
	 * Number of bar slots that fit across the chart at the current zoom, from calcBarWidth. It can
	 * exceed recordCount, which visibleBarCount caps.
	 */
	public int visibleCount;

	/**
	 * Page offset counted back from the newest bar. 0 shows the latest visibleCount bars, and each
	 * step shifts the window one full width older.
	 */
	public int pageIndex2;

	/**
	 * Highest value pageIndex2 may take, from computePageCount. When paging left reaches it and
	 * hasMoreHistory is false, scrollKey asks the server for older records.
	 */
	public int maxPage;

	/**
	 * Set by parseResponse when a full load comes back short. Once set, computePageCount counts
	 * every record and rounds up, and scrollKey stops requesting more history at the last page.
	 */
	public boolean hasMoreHistory; // 是否可以加载更多历史数据

	/**
	 * Written into every request by buildRequest. Nothing in this class assigns it, so it keeps
	 * its default unless set from outside.
	 */
	public int historyCount;

	/**
	 * Both zoom icons are created on the first drawZoomButtons call at measureScreen() * 4 pixels
	 * square, then reused.
	 */
	public BitmapWrapper bigIcon;

	public BitmapWrapper smallIcon;

	/**
	 * Code whose data is loaded. Each path compares it with the inherited title, and a difference
	 * starts a fresh load through onHide.
	 */
	private String currentCode;

	/**
	 * Whole loaded history, one element per bar in every column array, oldest first and newest
	 * last. parseResponse replaces it with a larger buffer when merged bars no longer fit.
	 */
	private QuoteBuffer data;

	/**
	 * Sized to the visible window by prepareVisibleData: slot j holds bar firstIndex + j, so
	 * readers index it with rowLimit - firstIndex.
	 */
	private TickBuffer indicator; // 该结构中的数组元素和data结构中的元素一一对应，专用于指标计算

	/**
	 * Screen coordinates for the visible window, slot for slot with indicator. A y of 0 means no
	 * point, and drawPolyline and drawVolumeBars skip it.
	 */
	private PixelData pixels;

	/**
	 * Finger x positions at the last pinch step, left finger first. Both being 0 means no baseline
	 * has been taken yet.
	 */
	private float pinchX1;

	private float pinchX2;

	/**
	 * Largest absolute value among the extra1..extra4 fields parsed so far, raised by trackMaxAbs.
	 */
	private long maxAbsValue = 0;

	/**
	 * Indexed by techType. drawAll rebuilds slots 7 and 8: slot 7 as firstPeriod followed by
	 * periodLabels[0], slot 8 as secondPeriod followed by periodLabels[9].
	 */
	public String[] periodLabels = new String[] { "日线", "5MIN", "15MIN", "30MIN", "60MIN", "周线", "月线", "", "", "MIN" };

	/**
	 * Pixel gap for each zoom level. A bar slot is gap + 1 pixels wide, so the default level 3
	 * (gap 7) gives 8-pixel slots and about 60 bars across 488 pixels.
	 */
	public int[] barSpacings = new int[] { 1, 3, 5, 7, 9, 13 };

	/**
	 * Index into barSpacings. zoomBars keeps it between 0 and the last index, and pads start at 0,
	 * the narrowest slots.
	 */
	public int spacingIndex = 3;

	/**
	 * Set by parseResponse after a full (not ready) load, so that doWork repaints once more at its
	 * end and then clears the flag.
	 */
	private boolean pendingRefresh = false;

	/**
	 * Period code sent to the server in every request. drawAll also uses it to pick the label from
	 * periodLabels.
	 */
	public int techType;

	/**
	 * Record count requested on a full load. reset sets it back to defaultCount(0), and paging
	 * left past the loaded history enlarges it.
	 */
	public int pageSize;

	/**
	 * Picks the period from the form id, sets up table layout and indicator settings, subscribes
	 * for timed refresh when allowed, and then calls onFinish for the first load.
	 */
	public TechChartView(Activity activity, View parentView, int formId, Bounds rect)
	{
		super(activity, parentView, formId, rect);

		// The form id is stored in pageModel.colorIndex, and every later form-specific branch in
		// this class tests that field.
		pageModel.colorIndex = formId;

		// pageIndex selects the sub-chart: 3 is volume and 4 to 9 are MACD, KDJ, RSI, WR, PSY and
		// BOLL, as switched in recomputeIndicator and drawAll.
		pageIndex = 3;
		switch (pageModel.colorIndex)
		{
		case 1004:
		case 1604:
		{
			// For these two ids, an app-wide parameter can preset the period. An empty value falls
			// back to 0.
			String fstype = AppUtil.getParamValue("PARAM_TECH_TYPE", false);
			if (!fstype.equals(""))
			{
				techType = Integer.parseInt(fstype);
			}
			else
			{
				techType = 0;
			}

			break;
		}
		case 1240:
			techType = 1;break;
		case 1241:
			techType = 2;break;
		case 1242:
			techType = 3;break;
		default:
			techType = 0;break;
		}

		// Initial request size: half the scroll width plus appState.maxDigits, the indicator
		// warm-up length (see defaultCount).
		this.pageSize = defaultCount(0);

		// Four hit rectangles. Indexes 0 and 1, when set, open the period and indicator menus in
		// onTouchEvent, and drawZoomButtons sets 2 and 3 for the zoom icons.
		buttonRects = new Bounds[4];

		String accountType = AppUtil.getParamValue("PARAM_ACCOUNT_TYPE", false);
		if (!accountType.equals(""))
		{
			try
			{
				// Any parse failure is swallowed, leaving the inherited accountType unchanged.
				this.accountType = (byte) AppUtil.parseIntOr(accountType);
			}
			catch (Exception e)
			{}
		}

		// groupSizes splits the phone info table into 7 price columns, 3 moving-average columns
		// and 3 sub-chart columns. updateInfoRows offsets into tableData2 with these sums.
		if (appState.isPad())
		{
			this.spacingIndex = 0;
			groupSizes = new int[] { 0, 2 };
		}
		else
		{
			groupSizes = new int[] { 7, 3, 3, 0 };
		}

		if (appState.techSetIndicate == null)
		{
			// Parsed only once and cached in the shared appState. Each row is one indicator's
			// setting: column 1 is used as a label, and columns from 2 on are numeric parameters
			// ended by "-1" (see getIndicatorParams).
			appState.techSetIndicate = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue("techsetindicate"));
		}

		// Display mode 0 means highlight colors off. handleAction switches it to 1 when
		// highlighting is turned on.
		appState.displayMode = 0;

		this.initDecimals();

		// Subscribes for updates only when no refresh task exists and the form is allowed. onFinish
		// then starts the first load on phones.
		if (this.refreshTask == null && MainConfig.isAllowedCode(pageModel.colorIndex))
		{
			scheduleRefresh(this, appState.hqRefreshTime);
		}

		onFinish();
	}

	/**
	 * Derives the warm-up length and the two custom periods used for techType 7 and 8 from
	 * techSetIndicate. It must run after techSetIndicate is parsed.
	 */
	private void initDecimals()
	{
		appState.maxDigits = 0;

		// appState.maxDigits ends up holding the largest numeric parameter in any row, skipping
		// columns 0 and 1. For example, rows with 5,10,20 and 12,26,9 give 26.
		for (int i = 0; i < appState.techSetIndicate.length; i++)
		{
			for (int j = 2; j < appState.techSetIndicate[i].length; j++)
			{
				int params = AppUtil.parseIntOr(appState.techSetIndicate[i][j]);

				if (appState.maxDigits < params)
				{
					appState.maxDigits = params;
				}
			}
		}

		// 补充系统最小数据要求的历史数据长度
		if (appState.maxDigits == 0)
		{
			appState.maxDigits = 25;
		}

		try
		{
			// Rows 0 and 1 supply the periods that buildRequest sends for techType 7 and 8. A
			// short row or a failed parse leaves the previous value in place.
			appState.firstPeriod = AppUtil.parseIntOr(appState.techSetIndicate[0][2]);
		}
		catch (Exception e)
		{}

		try
		{
			appState.secondPeriod = AppUtil.parseIntOr(appState.techSetIndicate[1][2]);
		}
		catch (Exception e)
		{}
	}

	/**
	 * Rebuilds the visible window for the current zoom and page, allocates fresh indicator and
	 * pixels buffers of that size, and copies the window's OHLCV into indicator while finding its
	 * price and volume extremes. Every calc and draw step reads these buffers, which is why doWork
	 * calls this first.
	 */
	private void prepareVisibleData()
	{
		visibleCount = calcBarWidth("");
		maxPage = computePageCount();

		// The clamp is to maxPage itself. computeStartIndex then pins a window that would start
		// before bar 0 to index 0.
		if (pageIndex2 >= maxPage)
		{
			pageIndex2 = maxPage;
		}

		firstIndex = computeStartIndex();
		try
		{
			// lastClose is the close just before the window, or the first close when the window
			// starts at bar 0. An index failure, such as empty data, is only logged.
			lastClose = data.closes[firstIndex - ((firstIndex > 0) ? 1 : 0)];
		}
		catch (Exception e)
		{
			LogUtil.logError("error",LogUtil.stackTraceToString(e));
		}

		indicator = null;
		indicator = new TickBuffer(visibleBarCount());

		pixels = null;
		pixels = new PixelData(visibleBarCount());

		// updateDateRange reads firstIndex and data.dates, so it must come after both are set.
		updateDateRange();

		// These are reset before the scan. lastTime becomes the window's highest high, lastCount
		// its lowest low, with 0 treated as unset, and lastTick its largest volume. They scale the
		// price axis, the candles and the volume axis.
		this.lastTime = 0;
		this.lastCount = 0;
		this.lastTick = 0;

		// i walks absolute indexes in data and j the matching slot in indicator. The loop covers
		// visibleBarCount() bars, so the window never reads past recordCount when fewer bars exist
		// than slots.
		for (int i = firstIndex, j = 0; i < firstIndex + visibleBarCount(); i++, j++)
		{
			if (this.data.highs[i] > this.lastTime)
			{
				this.lastTime = this.data.highs[i];
			}

			if (this.data.lows[i] < this.lastCount || this.lastCount == 0)
			{
				this.lastCount = this.data.lows[i];
			}

			if (this.data.volumes[i] > this.lastTick) // 最大成交量
			{
				this.lastTick = this.data.volumes[i];
			}

			this.indicator.dates[j] = this.data.dates[i];

			this.indicator.opens[j] = this.data.opens[i];

			this.indicator.highs[j] = this.data.highs[i];

			this.indicator.lows[j] = this.data.lows[i];

			this.indicator.closes[j] = this.data.closes[i];

			this.indicator.volumes[j] = this.data.volumes[i];
		}
	}

	/**
	 * Sets ratios to the shown bar count and the two axis labels to the dates of the first and
	 * last visible bars, each normalized to 8 characters.
	 */
	private void updateDateRange()
	{
		int showCount = (this.visibleCount > recordCount ? recordCount : visibleCount);

		this.ratios = new int[] { showCount };

		this.labels = new String[] { new StringBuilder(String.valueOf(this.data.dates[firstIndex])).toString(), "" };

		// A shorter string gets one leading "0" (1234567 becomes "01234567"), and a longer one
		// keeps its last 8 characters (123456789 becomes "23456789").
		if (this.labels[0].length() < 8)
		{
			this.labels[0] = "0" + this.labels[0];
		}
		else if (this.labels[0].length() > 8)
		{
			this.labels[0] = this.labels[0].substring(this.labels[0].length() - 8, this.labels[0].length());
		}

		// The last visible bar is firstIndex + showCount - 1. With firstIndex 205 and 60 shown,
		// that is bar 264.
		this.labels[1] = new StringBuilder(String.valueOf(this.data.dates[showCount + firstIndex - 1])).toString();

		if (this.labels[1].length() < 8)
		{
			this.labels[1] = "0" + this.labels[1];
		}
		else if (this.labels[1].length() > 8)
		{
			this.labels[1] = this.labels[1].substring(this.labels[1].length() - 8, this.labels[1].length());
		}
	}

	/**
	 * Number of bars actually drawn: visibleCount capped at recordCount. For example, 60 slots and
	 * 40 records give 40.
	 */
	private int visibleBarCount()
	{
		int result = 0;

		if (this.visibleCount > recordCount)
		{
			result = recordCount;
		}
		else
		{
			result = this.visibleCount; // 可见数据条数
		}

		return result;
	}

	/**
	 * Counts pages of visibleCount bars. With recordCount 265, appState.maxDigits 25 and
	 * visibleCount 60: while hasMoreHistory is false, 25 warm-up bars are held back and (265 - 25)
	 * / 60 = 4. Once it is true, all 265 count and the remainder of 25 rounds up to 5.
	 */
	private int computePageCount()
	{
		int result = 0;

		// Data no longer than the warm-up length always fits on one page.
		if (recordCount <= appState.maxDigits)
		{
			result = 1;
		}
		else
		{
			int processedCount = (this.hasMoreHistory ? 0 : appState.maxDigits);

			result = (recordCount - processedCount) / this.visibleCount;

			if ((this.hasMoreHistory) && ((recordCount - processedCount) % this.visibleCount > 0))
			{
				result++;
			}

			// At least one page is reported even when fewer than visibleCount bars remain after
			// holding back the warm-up bars.
			if (result < 1)
			{
				result = 1;
			}
		}

		return result;
	}

	/**
	 * First index of the page: recordCount - visibleCount * (pageIndex2 + 1), floored at 0. With
	 * 265 records and 60 slots, page 0 starts at 205, page 3 at 25, and page 4 would be -35, so it
	 * starts at 0.
	 */
	private int computeStartIndex()
	{
		int result = recordCount - this.visibleCount * (this.pageIndex2 + 1);

		if (result < 0)
		{
			result = 0;
		}

		return result;
	}

	/**
	 * Fills tableData2 (row 0 headers, row 1 values) and textColors for the bar at rowLimit, and
	 * sets lineX to that bar's x. It reads pixels and indicator at rowLimit - firstIndex, so it
	 * must follow prepareVisibleData and the calc methods. Any exception, such as a slot past the
	 * window, is logged and leaves the table partly updated.
	 */
	private void updateInfoRows()
	{
		try
		{
			// The cursor may not sit left of the window. A rowLimit past the right edge is handled
			// by doWork's clamp before this runs.
			if (this.rowLimit < firstIndex)
			{
				this.rowLimit = firstIndex;
			}

			lineX = pixels.xs[this.rowLimit - firstIndex];

			if (appState.isPad())
			{
				if (this.tableData2 == null)
				{
					// The pad layout has two columns, time and net value. tableData2 and
					// textColors are created once and reused while the view lives.
					this.tableData2 = new String[][] { new String[] { "时间", "净值" }, new String[] { "", "" } };

					this.textColors = new int[] { highlightColor, -986896 };
				}

				this.tableData2[0][0] = new StringBuilder(String.valueOf(this.data.dates[this.rowLimit])).toString();
				this.tableData2[1][0] = "";

				this.tableData2[1][1] = AppUtil.formatPlain(this.data.closes[this.rowLimit], this.priceDigits, this.precision);
			}
			else
			{
				long gRiseValue, news, preClose;

				// Change and percent come from refPrices when that array covers rowLimit and the
				// previous entry is nonzero, otherwise from closes. The sentinel -1000 *
				// 10^priceDigits marks a missing value, and the display code below prints it as
				// "-.-".
				if ((this.data.refPrices.length > 1) && (this.rowLimit > 0) && this.data.refPrices.length > this.rowLimit && (this.data.refPrices[this.rowLimit - 1] != 0))
				{
					gRiseValue = (this.rowLimit >= 1 ? (this.data.refPrices[this.rowLimit] - this.data.refPrices[this.rowLimit - 1]) : AppUtil.powersOfTen[this.priceDigits] * -1000);

					news = (this.rowLimit >= 1 ? (this.data.refPrices[this.rowLimit] - this.data.refPrices[this.rowLimit - 1]) * 100 * AppUtil.powersOfTen[this.priceDigits] / this.data.refPrices[this.rowLimit - 1] : -1000 * AppUtil.powersOfTen[this.priceDigits]);
				}
				else if ((this.data.closes.length > 1) && (this.rowLimit > 0) && (this.data.closes[this.rowLimit - 1] != 0))
				{
					gRiseValue = (this.rowLimit >= 1 ? (this.data.closes[this.rowLimit] - this.data.closes[this.rowLimit - 1]) : AppUtil.powersOfTen[this.priceDigits] * -1000);

					// Example with priceDigits 2: a previous close of 1000 and a close of 1050
					// give a change of 50 and a percent of 50 * 100 * 100 / 1000 = 500, which is 5
					// at two implied decimals.
					news = (this.rowLimit >= 1 ? (this.data.closes[this.rowLimit] - this.data.closes[this.rowLimit - 1]) * 100 * AppUtil.powersOfTen[this.priceDigits] / this.data.closes[this.rowLimit - 1] : -1000 * AppUtil.powersOfTen[this.priceDigits]);
				}
				else
				{
					gRiseValue = AppUtil.powersOfTen[this.priceDigits] * -1000;
					news = -1000 * AppUtil.powersOfTen[this.priceDigits];
				}

				// preClose is the previous bar's close, or the bar's own close for the first bar
				// or a one-element array. All price colors below compare against it.
				preClose = this.data.closes[this.rowLimit - ((this.data.closes.length == 1 || this.rowLimit == 0) ? 0 : 1)];

				if (this.tableData2 == null)
				{
					// Phone layout with 13 columns: 0 to 6 are time, open, high, low, close,
					// change and percent. Three MA columns start at groupSizes[0], and three
					// sub-chart columns start at groupSizes[0] + groupSizes[1].
					this.tableData2 = new String[][] { { "时", "开", "高", "低", "收", "涨", "幅", "", "", "", "", "", "" }, { "", "", "", "", "", "", "", "", "", "", "", "", "" } };

					this.textColors = new int[13];
				}

				// The time cell uses the same 8-character rule as the axis labels in
				// updateDateRange.
				this.tableData2[1][0] = new StringBuilder(String.valueOf(this.data.dates[this.rowLimit])).toString();

				// 变换成时间格式
				if (this.tableData2[1][0].length() < 8)
				{
					this.tableData2[1][0] = "0" + this.tableData2[1][0];
				}
				else if (this.tableData2[1][0].length() > 8)
				{
					this.tableData2[1][0] = this.tableData2[1][0].substring(this.tableData2[1][0].length() - 8, this.tableData2[1][0].length());
				}

				this.tableData2[1][1] = AppUtil.formatPlain(this.data.opens[this.rowLimit], this.priceDigits, this.precision);

				this.tableData2[1][2] = AppUtil.formatPlain(this.data.highs[this.rowLimit], this.priceDigits, this.precision);

				this.tableData2[1][3] = AppUtil.formatPlain(this.data.lows[this.rowLimit], this.priceDigits, this.precision);

				this.tableData2[1][4] = AppUtil.formatPlain(this.data.closes[this.rowLimit], this.priceDigits, this.precision);

				this.tableData2[1][5] = (gRiseValue > (-1000 * AppUtil.powersOfTen[this.priceDigits]) ? AppUtil.formatPlain(gRiseValue, this.priceDigits, this.precision) : "-.-");

				this.tableData2[1][6] = (news > (-1000 * AppUtil.powersOfTen[this.priceDigits]) ? new StringBuilder(String.valueOf(AppUtil.formatPlain(news, this.priceDigits, this.precision))).append("%").toString() : "-.-%");

				// 颜色
				this.textColors[0] = -986896;

				// Each price takes the up color when it is at or above preClose and the down color
				// otherwise. Change and percent follow the sign of the percent, so zero counts as
				// down.
				this.textColors[1] = (this.data.opens[this.rowLimit] >= preClose ? AppUtil.colorUp : AppUtil.colorDown);

				this.textColors[2] = (this.data.highs[this.rowLimit] >= preClose ? AppUtil.colorUp : AppUtil.colorDown);

				this.textColors[3] = (this.data.lows[this.rowLimit] >= preClose ? AppUtil.colorUp : AppUtil.colorDown);

				this.textColors[4] = (this.data.closes[this.rowLimit] >= preClose ? AppUtil.colorUp : AppUtil.colorDown);

				this.textColors[5] = (news > 0 ? AppUtil.colorUp : AppUtil.colorDown);

				this.textColors[6] = this.textColors[5];

				int index0 = 0, index1 = 0, index2 = 0;
				// An MA column shows only from the bar where at least one full period exists,
				// index >= period - 1, which matches where calcPriceMa starts producing averages.
				// A 5-bar MA first shows at bar 4.
				if (this.rowLimit >= AppUtil.parseIntOr(appState.techSetIndicate[2][2]) - 1)
				{
					index0 = 1;
				}

				if (this.rowLimit >= AppUtil.parseIntOr(appState.techSetIndicate[2][3]) - 1)
				{
					index1 = 1;
				}

				if (this.rowLimit >= AppUtil.parseIntOr(appState.techSetIndicate[2][4]) - 1)
				{
					index2 = 1;
				}

				this.tableData2[0][this.groupSizes[0] + 0] = (index0 == 1 ? appState.techSetIndicate[2][2] : "");

				this.tableData2[0][this.groupSizes[0] + 1] = (index1 == 1 ? appState.techSetIndicate[2][3] : "");

				this.tableData2[0][this.groupSizes[0] + 2] = (index2 == 1 ? appState.techSetIndicate[2][4] : "");

				// MA values come from indicator.ma1..ma3, which calcPriceMa fills on phones. Empty
				// headers leave the value blank as well.
				this.tableData2[1][this.groupSizes[0] + 0] = (!this.tableData2[0][this.groupSizes[0] + 0].equals("") ? AppUtil.formatPlain(indicator.ma1[this.rowLimit - firstIndex], this.priceDigits, this.precision) : "");

				this.tableData2[1][this.groupSizes[0] + 1] = (!this.tableData2[0][this.groupSizes[0] + 1].equals("") ? AppUtil.formatPlain(indicator.ma2[this.rowLimit - firstIndex], this.priceDigits, this.precision) : "");

				this.tableData2[1][this.groupSizes[0] + 2] = (!this.tableData2[0][this.groupSizes[0] + 2].equals("") ? AppUtil.formatPlain(indicator.ma3[this.rowLimit - firstIndex], this.priceDigits, this.precision) : "");

				this.textColors[this.groupSizes[0] + 0] = hoverColor;
				this.textColors[this.groupSizes[0] + 1] = accentColor;
				this.textColors[this.groupSizes[0] + 2] = highlightColor;

				// Sub-chart headers are cleared first, so switching to an indicator with fewer
				// lines does not leave headers from the previous one.
				this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] = "";
				this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 1] = "";
				this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 2] = "";
				this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 0] = "";

				// In highlight mode with a selectable list, the sub-chart column shows
				// data.percents with a "%" instead of an indicator, matching calcRatio.
				if (showHighlight && selectable)
				{
					this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] = " ";

					this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 0] = new StringBuilder(String.valueOf(this.data.percents[this.rowLimit])).append("%").toString();
					this.textColors[this.groupSizes[0] + this.groupSizes[1] + 1] = -986896;
					this.textColors[this.groupSizes[0] + this.groupSizes[1] + 0] = -986896;
				}
				else
				{
					// Each case reads the lines written by the matching branch of
					// recomputeIndicator at slot rowLimit - firstIndex. KDJ, RSI, WR and PSY are
					// stored with 10^priceDigits as full scale and are multiplied by 100 before
					// formatting, as the axis labels in drawAll are.
					switch (pageIndex)
					{
					case 3: // 标题以及数据
					{
						// Volume: the header is row 3's label, and the value is line1, the bar
						// volume. Its color follows close against preClose, and the two volume MA
						// columns (line2, line3) appear once the bar index reaches each period
						// minus one.
						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] = (this.rowLimit >= 0) ? appState.techSetIndicate[pageIndex][1] : "";

						if (!this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0].equals(""))
						{
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 0] = AppUtil.formatUnits(indicator.line1[this.rowLimit - firstIndex], 0, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 0] = ((this.data.closes[this.rowLimit] >= preClose) ? riseColor : fallColor);
						}

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 1] = (this.rowLimit >= AppUtil.parseIntOr(appState.techSetIndicate[pageIndex][2]) - 1 ? appState.techSetIndicate[pageIndex][2] : "");
						if (!this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 1].equals(""))
						{
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 1] = AppUtil.formatUnits(indicator.line2[this.rowLimit - firstIndex], 0, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 1] = accentColor;
						}

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 2] = (this.rowLimit >= AppUtil.parseIntOr(appState.techSetIndicate[pageIndex][3]) - 1 ? appState.techSetIndicate[pageIndex][3] : "");
						if (!this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 2].equals(""))
						{
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 2] = AppUtil.formatUnits(indicator.line3[this.rowLimit - firstIndex], 0, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 2] = highlightColor;
						}
						break;
					}
					case 4: // 表头以及数据
					{
						// MACD: the header carries the parameter list, for example
						// "MACD(12,26,9)". The first value is line1, the bar value, "DIF" shows
						// line3 and "DEA" shows line2, as calcMacd stores them. Every row after
						// the first shows all three.
						String indiName = "MACD" + formatParams(pageIndex);

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] = indiName;
						if (this.rowLimit >= 1)
						{
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 0] = AppUtil.formatPlain(indicator.line1[this.rowLimit - firstIndex], this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 0] = -986896;
						}

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 1] = (this.rowLimit >= 1 ? "DIF" : "");
						if (!this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 1].equals(""))
						{
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 1] = AppUtil.formatPlain(indicator.line3[this.rowLimit - firstIndex], this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 1] = accentColor;
						}

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 2] = (this.rowLimit >= 1 ? "DEA" : "");
						if (!this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 2].equals(""))
						{
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 2] = AppUtil.formatPlain(indicator.line2[this.rowLimit - firstIndex], this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 2] = highlightColor;
						}
						break;
					}
					case 5: // 表头以及数据
					{
						// KDJ: " K" is appended to the header from the second bar on. The three
						// columns are line1, line2 and line3 from calcKdj.
						String indiName = "KDJ" + formatParams(pageIndex);

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] = indiName;
						if (this.rowLimit >= 1)
						{
							this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] = this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] + " K";
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 0] = AppUtil.formatPlain(this.indicator.line1[this.rowLimit - firstIndex] * 100, this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 0] = highlightColor;
						}

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 1] = (this.rowLimit >= 1 ? "D" : "");
						if (!this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 1].equals(""))
						{
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 1] = AppUtil.formatPlain(this.indicator.line2[this.rowLimit - firstIndex] * 100, this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 1] = accentColor;
						}

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 2] = (this.rowLimit >= 1 ? "J" : "");
						if (!this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 2].equals(""))
						{
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 2] = AppUtil.formatPlain(this.indicator.line3[this.rowLimit - firstIndex] * 100, this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 2] = hoverColor;
						}
						break;
					}
					case 6: // 表头以及数据
					{
						// RSI: the first column header becomes, for example, "RSI(6,12) RSI6" once
						// rowLimit reaches the first period minus one. The second column appears
						// under the same rule for the second period.
						String indiName = "RSI" + formatParams(pageIndex);

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] = indiName;
						if (this.rowLimit >= AppUtil.parseIntOr(appState.techSetIndicate[pageIndex][2]) - 1)
						{
							this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] = this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] + " RSI" + appState.techSetIndicate[pageIndex][2];
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 0] = AppUtil.formatPlain(this.indicator.line1[this.rowLimit - firstIndex] * 100, this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 0] = highlightColor;
						}

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 1] = (this.rowLimit >= AppUtil.parseIntOr(appState.techSetIndicate[pageIndex][3]) - 1 ? "RSI" + appState.techSetIndicate[pageIndex][3] : "");
						if (!this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 1].equals(""))
						{
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 1] = AppUtil.formatPlain(this.indicator.line2[this.rowLimit - firstIndex] * 100, this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 1] = accentColor;
						}
						break;
					}
					case 7: // 表头以及数据
					{
						// WR has one line. Its value is already scaled in calcWr, so only the ×100
						// for display is applied here.
						String indiName = "WR" + formatParams(pageIndex);

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] = indiName;
						if (this.rowLimit >= AppUtil.parseIntOr(appState.techSetIndicate[pageIndex][2]) - 1)
						{
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 0] = AppUtil.formatPlain(this.indicator.line1[this.rowLimit - firstIndex] * 100, this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 0] = highlightColor;
						}
						break;
					}
					case 8: // 表头以及数据
					{
						// PSY has one line, shown from the second bar on.
						String indiName = "PSY" + formatParams(pageIndex);

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] = indiName;
						if (this.rowLimit >= 1)
						{
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 0] = AppUtil.formatPlain(this.indicator.line1[this.rowLimit - firstIndex] * 100, this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 0] = highlightColor;
						}
						break;
					}
					case 9: // 表头以及数据
					{
						// BOLL: " MID" is appended from bar period - 1, but the MID, UP and LOW
						// values only fill from bar period on. So at exactly period - 1, the
						// header shows without values.
						String indiName = "BOLL" + formatParams(pageIndex);

						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] = indiName;
						this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] = this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 0] + (this.rowLimit >= AppUtil.parseIntOr(appState.techSetIndicate[pageIndex][2]) - 1 ? " MID" : "");
						if (this.rowLimit >= AppUtil.parseIntOr(appState.techSetIndicate[pageIndex][2]))
						{
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 0] = AppUtil.formatPlain(this.indicator.line1[this.rowLimit - firstIndex], this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 0] = highlightColor;

							this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 1] = "UP";
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 1] = AppUtil.formatPlain(this.indicator.line2[this.rowLimit - firstIndex], this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 1] = accentColor;

							this.tableData2[0][this.groupSizes[0] + this.groupSizes[1] + 2] = "LOW";
							this.tableData2[1][this.groupSizes[0] + this.groupSizes[1] + 2] = AppUtil.formatPlain(this.indicator.line3[this.rowLimit - firstIndex], this.priceDigits, 2);
							this.textColors[this.groupSizes[0] + this.groupSizes[1] + 2] = flatColor;
						}
						break;
					}
					default:
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			LogUtil.logError("error",LogUtil.stackTraceToString(e));
		}
	}

	/**
	 * Maps a signed extra value to a color: positive gives the up color, negative the down color,
	 * and zero the fixed value -781. parseResponse stores one result per bar and per extra field.
	 */
	private long toSignColor(long change)
	{
		long lResult = 0;
		if (change > 0)
		{
			lResult = AppUtil.colorUp;
		}
		else if (change < 0)
		{
			lResult = AppUtil.colorDown;
		}
		else
		{
			lResult = -781L;
		}
		return lResult;
	}

	/**
	 * Exponential smoothing in integer math. Callers pass the new value as period and the
	 * smoothing length as cur, giving (2 * value + (N - 1) * previous) / (N + 1). For example,
	 * value 1100, N 12 and previous 1000 give 13200 / 13 = 1015 after truncation.
	 */
	private final long smoothEma(long period, long cur, long prev)
	{
		return ((2 * period) + (cur - 1) * prev) / (cur + 1);
	}

	/**
	 * Weighted smoothing (value * current + (weight - current) * previous) / weight. KDJ calls it
	 * with current 1, giving (value + (weight - 1) * previous) / weight. For example, 800, 3, 1
	 * and 500 give (800 + 1000) / 3 = 600.
	 */
	private final long smoothWeighted(long value, long weight, long current, long previous)
	{
		return ((value * current) + (weight - current) * previous) / weight;
	}

	/**
	 * Draws one candle per visible slot inside rect, with prices measured upward from lastCount,
	 * the window's lowest low, over maxValue, the high-low range. num is the window buffer, so it
	 * is indexed by i - startIndex, while data.barColors is indexed by the absolute i. It returns
	 * early when there is no buffer or the range is 0.
	 */
	private void drawCandles(CanvasPainter g, Bounds rect, TickBuffer num, int[] xs, long maxValue, int startIndex, int barWidth, int upColor, int downColor)
	{
		if ((num == null) || maxValue == 0)
		{
			return;
		}

		// Fixed-point scaling: pxPerScale is pixels per price unit multiplied by 10^digits, and
		// each y divides by 10^digits again. With height 200, range 400 and digits 2, pxPerScale
		// is 50, and a price 100 above lastCount lands 50 pixels above the bottom.
		int digits = calcScaleDigits(rect.height(), maxValue) + priceDigits;
		int pxPerScale = (int) (rect.height() * AppUtil.powersOfTen[digits] / maxValue);
		int baseY = rect.top + rect.height();
		// xStep moves the body left so it is centered on x. A 1-pixel spacing draws no offset.
		int xStep = barWidth == 1 ? 0 : barWidth / 2;

		setupPaintOff();

		for (int i = startIndex; i < xs.length + startIndex; i++)
		{
			int pxOpen = (int) (baseY - pxPerScale * (num.opens[i - startIndex] - lastCount) / AppUtil.powersOfTen[digits]);
			int pxHigh = (int) (baseY - pxPerScale * (num.highs[i - startIndex] - lastCount) / AppUtil.powersOfTen[digits]);
			int pxLow = (int) (baseY - pxPerScale * (num.lows[i - startIndex] - lastCount) / AppUtil.powersOfTen[digits]);
			int pxClose = (int) (baseY - pxPerScale * (num.closes[i - startIndex] - lastCount) / AppUtil.powersOfTen[digits]);

			int x = xs[i - startIndex];

			// In highlight mode the color comes from the server-sent bar color and is not changed
			// below, because each setPaintColor there is guarded by !showHighlight.
			if (showHighlight)
			{
				g.setPaintColor(data.barColors[i]); // 自选股标记颜色
			}

			// A rising candle has a hollow body. The upper wick runs from the high to the close
			// and the lower wick from the open to the low, so neither crosses the body outline.
			if (num.closes[i - startIndex] > num.opens[i - startIndex]) // 收盘-开盘
			{
				int candleHeight;

				// The body is at least 2 pixels tall. pxClose moves up one pixel so a nearly flat
				// body still shows.
				if (pxOpen - pxClose < 2)
				{
					candleHeight = 2;
					pxClose--;
				}
				else
				{
					candleHeight = pxOpen - pxClose;
				}

				if (!showHighlight)
				{
					g.setPaintColor(upColor); // 股票涨跌状态
				}

				g.drawLine(this.offsetX + x, pxHigh + this.offsetY, this.offsetX + x, this.offsetY + pxClose);

				g.drawLine(this.offsetX + x, pxOpen + this.offsetY - 1, x + this.offsetX, pxLow + this.offsetY);

				g.strokeRectSized(xs[i - startIndex] - xStep + this.offsetX, pxClose + this.offsetY, barWidth + 1, candleHeight);
			}
			else
			{
				// A falling or flat candle draws one wick from high to low and then a filled body
				// over it. The same 2-pixel minimum applies, with pxOpen moved up.
				int candleHeight;

				if (pxClose - pxOpen < 2)
				{
					candleHeight = 2;
					pxOpen--;
				}
				else
				{
					candleHeight = pxClose - pxOpen;
				}

				if (!showHighlight)
				{
					// A flat candle (close equals open) is colored by its close against the
					// previous slot's close. Slots 0 and 1 use the neutral value -986896 instead.
					if (num.closes[i - startIndex] == num.opens[i - startIndex])
					{
						if (i - startIndex > 1)
						{
							if (num.closes[i - startIndex] > num.closes[i - startIndex - 1])
							{
								g.setPaintColor(upColor); // 股票涨跌状态
							}
							else if (num.closes[i - startIndex] < num.closes[i - startIndex - 1])
							{
								g.setPaintColor(downColor); // 股票涨跌状态
							}
							else
							{
								g.setPaintColor(-986896); // 股票涨跌状态
							}
						}
						else
						{
							g.setPaintColor(-986896); // 股票涨跌状态
						}
					}
					else
					{
						g.setPaintColor(downColor); // 股票涨跌状态
					}
				}

				g.drawLine(this.offsetX + x, pxHigh + this.offsetY, x + this.offsetX, pxLow + this.offsetY);

				g.fillRectSized(xs[i - startIndex] - xStep + this.offsetX - 1, pxOpen + this.offsetY, barWidth + 1, candleHeight);
			}
		}
	}

	/**
	 * Draws OHLC bars in rect: a high-low line, a left tick at the open and a right tick at the
	 * close, scaled between minValue and maxValue as in drawCandles. drawAll passes opens and
	 * closes as dataHighs and dataLows, so a bar with open at or below close gets upColor. It
	 * returns early on a zero range.
	 */
	private void drawOhlcBars(CanvasPainter g, Bounds rect, int[] xs, TickBuffer num, long[] dataHighs, long[] dataLows, int barWidth, int startIndex, int maxValue, int minValue, int upColor, int downColor)
	{
		if (minValue == maxValue)
		{
			return;
		}

		int baseY = rect.top + rect.height();
		int range = maxValue - minValue;
		int plainMaxCount = calcScaleDigits(rect.height(), (long) range);
		int nDivider = priceDigits + plainMaxCount;
		int pxPerScale = (int) (rect.height() * AppUtil.powersOfTen[nDivider] / range);
		int xStep = barWidth == 1 ? 0 : barWidth / 2 + 1;

		for (int i = 0; i < xs.length; i++)
		{
			if (dataHighs[i] <= dataLows[i])
			{
				g.setPaintColor(upColor); // 股票涨跌状态
			}
			else
			{
				g.setPaintColor(downColor); // 股票涨跌状态
			}

			int pxHigh = (int) (baseY - (num.highs[i] - minValue) * pxPerScale / AppUtil.powersOfTen[nDivider]);
			int pxLow = (int) (baseY - (num.lows[i] - minValue) * pxPerScale / AppUtil.powersOfTen[nDivider]);
			int pxClose = (int) (baseY - (num.closes[i] - minValue) * pxPerScale / AppUtil.powersOfTen[nDivider]);
			int pxOpen = (int) (baseY - (num.opens[i] - minValue) * pxPerScale / AppUtil.powersOfTen[nDivider]);

			g.drawLine(xs[i] + this.offsetX, pxHigh + this.offsetY, xs[i] + this.offsetX, pxLow + this.offsetY);

			g.drawLine(xs[i] - xStep + this.offsetX, this.offsetY + pxOpen, xs[i] + this.offsetX, pxOpen + this.offsetY);

			g.drawLine(xs[i] + this.offsetX, this.offsetY + pxClose, xs[i] + xStep + this.offsetX, pxClose + this.offsetY);
		}
	}

	/**
	 * Draws one vertical bar per slot from the zero line to the value, colored by sign, with
	 * values mapped linearly between minValue and maxValue. It returns on a zero range, which
	 * would otherwise divide by zero.
	 */
	private void drawZeroBars(CanvasPainter g, Bounds rect, int[] xs, long[] numValues, int maxValue, int minValue, int positiveColor, int negativeColor)
	{
		if (maxValue == minValue)
		{
			return;
		}

		int top = rect.top;

		int baseY = rect.height() + top;

		int range = maxValue - minValue;

		int digits = calcScaleDigits(rect.height(), (long) range) + priceDigits;

		// 零轴所在位置
		int pxZero = baseY - (0 - minValue) * rect.height() / range;

		// The zero line sits at baseY - (0 - min) * height / range. With height 100, min -50 and
		// max 150 it is 25 pixels above the bottom. When min is above 0 the line would fall below
		// the rect, so it is pinned to the bottom.
		if (pxZero > baseY)
		{
			pxZero = baseY;
		}

		for (int i = 0; i < xs.length; i++)
		{
			int pxValue = (int) (baseY - (numValues[i] - minValue) * rect.height() / range);

			if (numValues[i] >= 0)
			{
				g.setPaintColor(positiveColor); // 股票涨跌状态
			}
			else
			{
				g.setPaintColor(negativeColor); // 股票涨跌状态
			}

			g.drawLine(xs[i] + this.offsetX, this.offsetY + pxZero, xs[i] + this.offsetX, pxValue + this.offsetY);
		}
	}

	/**
	 * Computes MACD lines for calculableDays bars starting at data index startI. It needs exactly
	 * three parameters (fast, slow and smoothing lengths) and returns without writing otherwise.
	 */
	private void calcMacd(QuoteBuffer Data, int startI, int calculableDays, int[] dParams)
	{
		if ((dParams == null)
				|| (dParams.length != 3))
		{
			return;
		}

		long dea = 0;
		long dif = 0;
		long ewma1 = 0;

		// The loop starts at bar 0 whatever startI is, because each EMA depends on every earlier
		// close. Only bars from startI are written, and it stops after calculableDays of them.
		for (int k = 0, index = 0; k < recordCount; k++)
		{
			if (k > 0)
			{
				// 计算指数移动平均值
				ewma1 = smoothEma(Data.closes[k], dParams[0], ewma1);
				dea = smoothEma(Data.closes[k], dParams[1], dea);
				dif = smoothEma(ewma1 - dea, dParams[2], dif);
			}
			else
			{
				// 计算指数移动平均值
				ewma1 = smoothEma(Data.closes[k], dParams[0], Data.closes[k]);
				dea = smoothEma(Data.closes[k], dParams[1], Data.closes[k]);
				dif = smoothEma(ewma1 - dea, dParams[2], ewma1 - dea);
			}

			if (k >= startI)
			{
				// line3 is the fast EMA minus the slow one (shown as DIF), line2 is its smoothing
				// (DEA), and line1 is twice their difference, drawn as bars by drawZeroBars. For
				// example, line3 30 and line2 20 give line1 20.
				indicator.line3[index] = ewma1 - dea;

				indicator.line2[index] = dif;

				indicator.line1[index] = (indicator.line3[index] - indicator.line2[index]) * 2;

				index++;

				if (index >= calculableDays)
				{
					break;
				}
			}
		}
	}

	/**
	 * For highlight mode, copies each visible bar's percent into line1 and places it height / 100
	 * pixels per percent above the bottom. With a height of 150 the integer scale is 1, so 40
	 * percent lands 40 pixels up.
	 */
	private void calcRatio(QuoteBuffer Data, Bounds rect, int curPageCount, int dmi1)
	{
		if ((dmi1 == 0) || (Data == null))
		{
			return;
		}

		// Integer division makes the scale drop to 0 for a rect under 100 pixels tall, which
		// flattens every point onto the bottom.
		int clampScale = rect.height() / 100;

		int baseY = rect.top + rect.height();

		int index = 0;
		for (int i = curPageCount; i < curPageCount + dmi1; i++, index++)
		{
			indicator.line1[index] = Data.percents[i];

			pixels.volumeYs[index] = (int) (baseY - clampScale * Data.percents[i]);
		}
	}

	/**
	 * Pad net-value line: copies each visible close into indicator.ma1 and its y into
	 * pixels.ma1Ys, scaled from lastCount over the range nYMax with the fixed-point method of
	 * drawCandles. drawAll draws it with drawPolyline.
	 */
	private void calcClosePixels(QuoteBuffer curData, Bounds rect, int curPageCount, int dmi1, long nYMax)
	{
		if ((nYMax == 0) || (curData == null))
		{
			return;
		}

		int nDivider = calcScaleDigits(rect.height(), nYMax) + priceDigits;

		int pxPerScale = (int) (rect.height() * AppUtil.powersOfTen[nDivider] / nYMax);
		int baseY = rect.top + rect.height();

		int index = 0;

		for (int i = curPageCount; i < curPageCount + dmi1; i++, index++)
		{
			long volume = curData.closes[i];

			int pxVolume = 0;

			// A y left at 0 is treated as no point by drawPolyline.
			if ((volume > lastCount) || (volume < lastTime))
			{
				pxVolume = (int) (baseY - pxPerScale * (volume - lastCount) / AppUtil.powersOfTen[nDivider]);
			}

			indicator.ma1[index] = volume;

			pixels.ma1Ys[index] = pxVolume;
		}
	}

	/**
	 * Returns {max, min} over line1, line2 and line3, starting from {0, 0}. Null lines are
	 * skipped.
	 */
	private long[] findRange(TickBuffer curData)
	{
		long[] arrT = new long[2];

		arrT = updateRange(curData.line1, arrT);
		arrT = updateRange(curData.line2, arrT);
		arrT = updateRange(curData.line3, arrT);

		return arrT;
	}

	/**
	 * Folds one array into a running {max, min}. 0 doubles as the unset minimum, so a real 0 is
	 * replaced by the next value, and a max that starts at 0 stays 0 when every value is negative.
	 */
	private long[] updateRange(long[] data, long[] arr)
	{
		long maxValue = arr[0];
		long minValue = arr[1];

		if (data != null)
		{
			for (int i = 0; i < data.length; i++)
			{
				if (maxValue < data[i])
				{
					maxValue = data[i];
				}

				if (minValue > data[i] || minValue == 0)
				{
					minValue = data[i];
				}
			}
		}

		return new long[] { maxValue, minValue };
	}

	/**
	 * Raises maxAbsValue to |value| when larger, so the field only ever grows until the view is
	 * rebuilt.
	 */
	private void trackMaxAbs(long value)
	{
		long absVal = Math.abs(value);

		if (this.maxAbsValue < absVal)
		{
			this.maxAbsValue = absVal;
		}
	}

	/**
	 * Computes K, D and J for dmi1 bars starting at data index curPageCount, using the window
	 * length N = dParams[0] and smoothing weights dParams[1] and dParams[2]. Like MACD, it runs
	 * from bar 0 so that the smoothed K and D carry their full history.
	 */
	private void calcKdj(QuoteBuffer curData, int curPageCount, int dmi1, int[] dParams)
	{
		long k = 0, d = 0;
		long rsv;
		long nHHV = 0, nLLV = 0;

		for (int i = 0, index = 0; i < recordCount; i++)
		{
			long j;

			if (i != 0)
			{
				// 计算RSV:(收盘价 - N日的LLV值)／(N日的HHV值 - N日的LLV值)

				if (i <= (dParams[0] - 1))
				{
					for (int nIndex = 0; nIndex <= i; nIndex++)
					{
						if (nIndex == 0)
						{
							nHHV = curData.highs[nIndex];
							nLLV = curData.lows[nIndex];
						}
						else
						{
							if (nHHV < curData.highs[nIndex])
							{
								nHHV = curData.highs[nIndex];
							}
							if (nLLV > curData.lows[nIndex])
							{
								nLLV = curData.lows[nIndex];
							}
						}
					}

					// RSV is the close's position inside the window's high-low range, scaled so
					// that 10^priceDigits is the top. With priceDigits 2, a low of 1000, a high of
					// 1200 and a close of 1150 give 150 * 100 / 200 = 75. An equal high and low
					// gives 0.
					rsv = nHHV != nLLV ? (curData.closes[i] - nLLV) * AppUtil.powersOfTen[priceDigits] / (nHHV - nLLV) : 0;

					// K smooths RSV and D smooths K, and J = 3K - 2D, so J can leave the
					// 0..full-scale band. For example, K 60 and D 50 give J 80.
					k = smoothWeighted(rsv, dParams[1], 1, k);

					d = smoothWeighted(k, dParams[2], 1, d);

					j = k * 3 - d * 2;
				}
				else
				{
					for (int nIndex = i + 1 - dParams[0]; nIndex <= i; nIndex++)
					{
						if (nIndex == i + 1 - dParams[0])
						{
							nHHV = curData.highs[nIndex];
							nLLV = curData.lows[nIndex];
						}
						else
						{
							if (nHHV < curData.highs[nIndex])
							{
								nHHV = curData.highs[nIndex];
							}
							if (nLLV > curData.lows[nIndex])
							{
								nLLV = curData.lows[nIndex];
							}
						}
					}

					rsv = nHHV != nLLV ? (curData.closes[i] - nLLV) * AppUtil.powersOfTen[priceDigits] / (nHHV - nLLV) : 0;

					k = smoothWeighted(rsv, dParams[1], 1, k);

					d = smoothWeighted(k, dParams[2], 1, d);

					j = k * 3 - d * 2;
				}
			}
			else
			{
				// The first bar uses its own high-low range and previous K and D of 0.
				rsv = curData.highs[i] != curData.lows[i] ? (curData.closes[i] - curData.lows[i]) * AppUtil.powersOfTen[priceDigits] / (curData.highs[i] - curData.lows[i]) : 0;

				k = smoothWeighted(rsv, dParams[1], 1, 0);

				d = smoothWeighted(k, dParams[2], 1, 0);

				j = k * 3 - d * 2;
			}

			if (i >= curPageCount) // 需要显示的数据
			{
				indicator.line1[index] = k;

				indicator.line2[index] = d;

				indicator.line3[index] = j;
				// index stays 0 until curPageCount, so earlier bars only overwrite slot 0, and the
				// first shown bar then replaces it. The loop stops once dmi1 slots are filled.
				if (++index >= dmi1)
				{
					break;
				}
			}
		}
	}

	/**
	 * Computes up to three simple moving averages of the close, one per period in row 2 columns 2
	 * to 4, and their y pixels in rect, scaled from lastCount over the range nYMax. It keeps a
	 * running sum: add the new close and, after the first full period, subtract the close that
	 * drops out.
	 */
	private void calcPriceMa(QuoteBuffer curData, Bounds rect, int curPageCount, int dmi1, long nYMax)
	{
		if ((nYMax == 0) || (curData == null))
		{
			return;
		}

		int nDivider = calcScaleDigits(rect.height(), nYMax) + priceDigits;

		int pxPerScale = (int) (rect.height() * AppUtil.powersOfTen[nDivider] / nYMax);

		int curSelPageCount = 0;

		int baseY = rect.top + rect.height();

		for (int param = 2; param <= 4; param++)
		{
			// "-1" disables a period. A skipped entry does not advance curSelPageCount, so the
			// enabled periods fill ma1, ma2 and ma3 in order.
			if (appState.techSetIndicate[2][param].equals("-1"))
			{
				continue;
			}

			int days = AppUtil.parseIntOr(appState.techSetIndicate[2][param]);

			long dVolumeTotal = 0;

			int validDays = 0;
			int showIndex = 0;

			// With enough history, the scan starts days - 1 bars before the window, so the first
			// visible bar already has a full average. Otherwise it starts at bar 0.
			for (int k = (curPageCount - days) >= 0 ? curPageCount - (days - 1) : 0; k < curPageCount + dmi1; k++)
			{
				validDays++;

				dVolumeTotal = dVolumeTotal + curData.closes[k];

				long dAverage = 0;

				if (validDays == days)
				{
					dAverage = dVolumeTotal / days;
				}
				else if (validDays > days)
				{
					dVolumeTotal = dVolumeTotal - curData.closes[k - days];

					dAverage = dVolumeTotal / days;
				}
				else
				{
					// showIndex keeps outputs aligned with window slots when the scan starts at
					// bar 0. With curPageCount 2 and days 5, bars 0 and 1 advance showIndex to 2,
					// and bar 4's average lands in slot 2, which is bar 4. With curPageCount 10,
					// no warm-up bar advances it and bar 10 lands in slot 0.
					showIndex = (k + curPageCount) < (days - 1) ? showIndex + 1 : showIndex;
					continue;
				}

				int y = 0;

				if ((dAverage > lastCount) || (dAverage < lastTime))
				{
					y = (int) (baseY - pxPerScale * (dAverage - lastCount) / AppUtil.powersOfTen[nDivider]);
				}

				// An average outside the rect vertically gets y 0, which drawPolyline skips, so
				// the line breaks rather than drawing off-chart.
				if (y < rect.top)
				{
					y = 0;
				}
				else if (y > rect.bottom)
				{
					y = 0;
				}

				switch (curSelPageCount)
				{
				case 0:
				{
					indicator.ma1[showIndex] = dAverage;

					pixels.ma1Ys[showIndex] = y;
					break;
				}
				case 1:
				{
					indicator.ma2[showIndex] = dAverage;

					pixels.ma2Ys[showIndex] = y;
					break;
				}
				case 2:
				{
					indicator.ma3[showIndex] = dAverage;

					pixels.ma3Ys[showIndex] = y;
					break;
				}
				}

				showIndex++;
			}

			curSelPageCount++;
		}
	}

	/**
	 * Computes two RSI lines, line1 over dParams[0] bars and line2 over dParams[1], writing dmi1
	 * values from data index curPageCount. Both run from bar 0 because the smoothed gains and
	 * losses carry all earlier moves.
	 */
	private void calcRsi(QuoteBuffer curData, int curPageCount, int dmi1, int[] dParams)
	{
		// multPower is 10^(priceDigits + 1). Adding 5 and dividing by 10 rounds the result to
		// 10^priceDigits full scale.
		int multPower = (int) AppUtil.powersOfTen[priceDigits + 1];
		int index = 0;

		long summ = 0, sump = 0;
		long sumb = 0, sumc = 0;

		long sBar = 0, sbBar = 0;
		long sBar2 = 0, sbBar2 = 0;

		for (int i = 0; i < recordCount; i++)
		{
			if (i == 0)
			{
				indicator.line1[index] = 0;
				indicator.line2[index] = 0;
			}
			else
			{
				// Until the period is reached, rises and falls are only summed and the output is
				// 0.
				if (i < dParams[0])
				{
					if (curData.closes[i] > curData.closes[i - 1])
					{
						summ += curData.closes[i] - curData.closes[i - 1];
					}
					else if (curData.closes[i] < curData.closes[i - 1])
					{
						sump += curData.closes[i - 1] - curData.closes[i];
					}
					indicator.line1[index] = 0;
				}
				else if (i == dParams[0])
				{
					if (curData.closes[i] > curData.closes[i - 1])
					{
						summ += curData.closes[i] - curData.closes[i - 1];
					}
					else if (curData.closes[i] < curData.closes[i - 1])
					{
						sump += curData.closes[i - 1] - curData.closes[i];
					}
					sBar = 10 * summ / dParams[0];
					sbBar = 10 * sump / dParams[0];
					if (sBar + sbBar != 0)
					{
						// The first value is the share of gains in total movement. With
						// priceDigits 2, gains of 30 and losses of 10 give 1000 * 30 / 40 = 750,
						// and (750 + 5) / 10 = 75.
						indicator.line1[index] = (multPower * summ / (summ + sump) + 5) / 10;
					}
					else
					{
						indicator.line1[index] = 0;
					}
				}
				else
				{
					// After the seed, gains and losses are kept ten times larger and smoothed as
					// (previous * (N - 1) + move * 10) / N. A bar with no change still decays
					// both.
					if (curData.closes[i] > curData.closes[i - 1])
					{
						sBar = sBar * (dParams[0] - 1) + (curData.closes[i] - curData.closes[i - 1]) * 10;
						sbBar = sbBar * (dParams[0] - 1);
					}
					else if (curData.closes[i] < curData.closes[i - 1])
					{
						sBar = sBar * (dParams[0] - 1);
						sbBar = sbBar * (dParams[0] - 1) + (curData.closes[i - 1] - curData.closes[i]) * 10;
					}
					else
					{
						sBar = sBar * (dParams[0] - 1);
						sbBar = sbBar * (dParams[0] - 1);
					}
					sBar /= dParams[0];
					sbBar /= dParams[0];
					if (sBar + sbBar != 0)
					{
						indicator.line1[index] = (multPower * sBar / (sBar + sbBar) + 5) / 10;
					}
					else
					{
						indicator.line1[index] = 0;
					}
				}

				// This repeats the same three phases for the second period, with its own sums and
				// averages feeding line2.
				if (i < dParams[1])
				{
					if (curData.closes[i] > curData.closes[i - 1])
					{
						sumb += curData.closes[i] - curData.closes[i - 1];
					}
					else if (curData.closes[i] < curData.closes[i - 1])
					{
						sumc += curData.closes[i - 1] - curData.closes[i];
					}
					indicator.line2[index] = 0;
				}
				else if (i == dParams[1])
				{
					if (curData.closes[i] > curData.closes[i - 1])
					{
						sumb += curData.closes[i] - curData.closes[i - 1];
					}
					else if (curData.closes[i] < curData.closes[i - 1])
					{
						sumc += curData.closes[i - 1] - curData.closes[i];
					}
					sBar2 = 10 * sumb / dParams[1];
					sbBar2 = 10 * sumc / dParams[1];
					if (sBar2 + sbBar2 != 0)
					{
						indicator.line2[index] = (multPower * sumb / (sumb + sumc) + 5) / 10;
					}
					else
					{
						indicator.line2[index] = 0;
					}
				}
				else
				{
					if (curData.closes[i] > curData.closes[i - 1])
					{
						sBar2 = sBar2 * (dParams[1] - 1) + (curData.closes[i] - curData.closes[i - 1]) * 10;
						sbBar2 = sbBar2 * (dParams[1] - 1);
					}
					else if (curData.closes[i] < curData.closes[i - 1])
					{
						sBar2 = sBar2 * (dParams[1] - 1);
						sbBar2 = sbBar2 * (dParams[1] - 1) + (curData.closes[i - 1] - curData.closes[i]) * 10;
					}
					else
					{
						sBar2 = sBar2 * (dParams[1] - 1);
						sbBar2 = sbBar2 * (dParams[1] - 1);
					}
					sBar2 /= dParams[1];
					sbBar2 /= dParams[1];
					if (sBar2 + sbBar2 != 0)
					{
						indicator.line2[index] = (multPower * sBar2 / (sBar2 + sbBar2) + 5) / 10;
					}
					else
					{
						indicator.line2[index] = 0;
					}
				}
			}

			// index advances only from curPageCount on, so every earlier bar overwrites slot 0,
			// which the first shown bar then replaces.
			if (i >= curPageCount)
			{
				index++;
				if (index >= dmi1)
				{
					break;
				}
			}
		}
	}

	/**
	 * Copies each visible volume into line1 with its y measured up from 0 over nYMax, then
	 * computes volume moving averages from row 3 in the same way as calcPriceMa, storing them in
	 * line2 and line3 with volMa1Ys and volMa2Ys.
	 */
	private void calcVolume(QuoteBuffer curData, Bounds rect, int curPageCount, int dmi1, long nYMax)
	{
		if ((nYMax == 0) || (curData == null))
		{
			return;
		}

		int nDivider = calcScaleDigits(rect.height(), nYMax) + priceDigits;

		int pxPerScale = (int) (rect.height() * AppUtil.powersOfTen[nDivider] / nYMax);
		int baseY = rect.top + rect.height();
		int index = 0;

		for (int i = curPageCount; i < curPageCount + dmi1; i++, index++)
		{
			indicator.line1[index] = curData.volumes[i];
			pixels.volumeYs[index] = (int) (baseY - pxPerScale * curData.volumes[i] / AppUtil.powersOfTen[nDivider]);
		}

		// The slot counter starts at 1, so the first enabled period goes to line2, the second to
		// line3, and a third matches no case, so its averages are computed but not stored.
		int curSelPageCount = 1;

		for (int param = 2; param <= 4; param++)
		{
			if (this.appState.techSetIndicate[3][param].equals("-1"))
			{
				continue;
			}

			int days = AppUtil.parseIntOr(this.appState.techSetIndicate[3][param]);

			long dVolumeTotal = 0;

			int validDays = 0;
			int showIndex = 0;

			for (int k = (curPageCount - days) >= 0 ? curPageCount - (days - 1) : 0; k < curPageCount + dmi1; k++)
			{
				validDays++;

				dVolumeTotal = dVolumeTotal + curData.volumes[k];

				long dAverage = 0;

				if (validDays == days)
				{
					dAverage = dVolumeTotal / days;
				}
				else if (validDays > days)
				{
					dVolumeTotal = dVolumeTotal - curData.volumes[k - days];

					dAverage = dVolumeTotal / days;
				}
				else
				{
					showIndex = (k + curPageCount) < (days - 1) ? showIndex + 1 : showIndex;
					continue;
				}

				// Unlike the price MAs, these y values are not checked against the rect, so no
				// point is turned into a break.
				int y = (int) (baseY - pxPerScale * dAverage / AppUtil.powersOfTen[nDivider]);

				switch (curSelPageCount)
				{
				case 1:
				{
					indicator.line2[showIndex] = dAverage;
					pixels.volMa1Ys[showIndex] = y;
					break;
				}
				case 2:
				{
					indicator.line3[showIndex] = dAverage;
					pixels.volMa2Ys[showIndex] = y;
					break;
				}
				}

				showIndex++;
			}

			curSelPageCount++;
		}
	}

	/**
	 * Computes one WR line over the last dParams[0] bars, writing dmi1 values from data index
	 * curPageCount. A non-positive period writes zeros into slot 0.
	 */
	private void calcWr(QuoteBuffer curData, int curPageCount, int dmi1, int[] dParams)
	{
		int nDivPower = (int) AppUtil.powersOfTen[priceDigits - 2];

		int index = 0;

		long nHHV = 0, nLLV = 0;

		for (int pageIndex = 0; pageIndex < 1; pageIndex++)
		{
			if (dParams[pageIndex] <= 0)
			{
				for (int i = 0; i < recordCount; i++)
				{
					indicator.line1[index] = 0;
				}
			}
			else
			{
				for (int i = 0; i < recordCount; i++)
				{
					if (i >= dParams[pageIndex] - 1)
					{
						for (int nIndex = i + 1 - dParams[pageIndex]; nIndex <= i; nIndex++)
						{
							if (nIndex == i + 1 - dParams[pageIndex])
							{
								nHHV = curData.highs[nIndex];
								nLLV = curData.lows[nIndex];
							}
							else
							{
								if (nHHV < curData.highs[nIndex])
								{
									nHHV = curData.highs[nIndex];
								}
								if (nLLV > curData.lows[nIndex])
								{
									nLLV = curData.lows[nIndex];
								}
							}
						}

						if (nHHV != nLLV)
						{
							// WR is how far the close sits below the window high, as a percent of
							// the range. A high of 1200, a low of 1000 and a close of 1150 give 50
							// * 100 / 200 = 25.
							indicator.line1[index] = (nHHV - curData.closes[i]) * 100 / (nHHV - nLLV);
						}
						else
						{
							indicator.line1[index] = 0;
						}
					}
					else
					{
						indicator.line1[index] = 0;
					}

					// Only shown bars are multiplied by 10^(priceDigits - 2), which turns the
					// 0..100 percent into the 10^priceDigits full scale shared with KDJ, RSI and
					// PSY.
					if (i >= curPageCount)
					{
						indicator.line1[index] *= nDivPower;
						if (++index >= dmi1)
						{
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Computes PSY: the share of rising closes among the N = dParams[0] bars ending at each shown
	 * bar, scaled so that 10^priceDigits is the whole. The loop runs N - 1 warm-up steps plus dmi1
	 * output steps, and also stops at recordCount or when line1 is full.
	 */
	private void calcPsy(QuoteBuffer curData, int curPageCount, int dmi1, int[] dParams)
	{
		int nDivPower = (int) AppUtil.powersOfTen[priceDigits];
		int numRightRise = dParams[0] - 1;
		int index = 0;
		// convertPageCount + i is the data index of the bar the window ends on. With curPageCount
		// 20 and N 12 it is 9 + i, so the step i = 11 covers bars 9..20 and ends on bar 20, the
		// first shown bar.
		int convertPageCount = (curPageCount - numRightRise);

		for (int i = 0; i < numRightRise + dmi1 && i < recordCount && index < indicator.line1.length; i++)
		{
			int numRise = 0;

			if (i >= numRightRise) // 需要显示的数据
			{
				for (int j = i - numRightRise; j <= i; j++)
				{
					if (convertPageCount + j > 0 && convertPageCount + j < curData.closes.length)
					{
						if (curData.closes[convertPageCount + j] > curData.closes[convertPageCount + j - 1])
						{
							numRise++;
						}
					}
				}
				// For example, 9 rises in a 12-bar window at priceDigits 2 give 9 * 100 / 12 = 75.
				// Comparisons that would reach index 0 or run past the array are skipped rather
				// than counted.
				indicator.line1[index] = numRise * nDivPower / dParams[0];

				index++;
			}
			else
			{
				// When the window would start before bar 0, a partial value is written using the
				// rises among bars 1..i over i + 1 bars. The first step counts as one rise.
				if (convertPageCount + i < 0)
				{
					if (i == 0)
					{
						numRise = 1;
					}

					for (int j = 1; j <= i; j++)
					{
						if (j < curData.closes.length && curData.closes[j] > curData.closes[j - 1])
						{
							numRise++;
						}
					}
					indicator.line1[index] = numRise * nDivPower / (i + 1);

					index++;
				}
			}
		}
	}

	/**
	 * Computes Bollinger lines for dmi1 shown bars: MID is the mean of the last N = dParams[0]
	 * closes, and UP and LOW are MID plus and minus dParams[1] standard deviations. It uses the
	 * same window indexing as calcPsy.
	 */
	private void calcBoll(QuoteBuffer curData, int curPageCount, int dmi1, int[] dParams)
	{
		int numRightRise = dParams[0] - 1;

		int index = 0;
		int convertPageCount = (curPageCount - numRightRise);

		for (int i = 0; i < numRightRise + dmi1 && i < recordCount; i++)
		{
			long sum = 0;
			long mean = 0;

			if (i >= dParams[0] - 1) // 需要显示的数据
			{
				for (int j = i - numRightRise; j <= i; j++)
				{
					if (convertPageCount + j < 0 || convertPageCount + j >= curData.closes.length)
					{
						continue;
					}
					sum += curData.closes[convertPageCount + j];
				}

				// The sum is always divided by N, even when out-of-range indexes near the start of
				// data were skipped.
				indicator.line1[index] = sum / dParams[0];

				for (int j = i - numRightRise; j <= i; j++)
				{
					if (convertPageCount + j < 0 || convertPageCount + j >= curData.closes.length)
					{
						continue;
					}
					mean += (curData.closes[convertPageCount + j] - indicator.line1[index]) * (curData.closes[convertPageCount + j] - indicator.line1[index]);
				}

				// The deviation is the truncated integer square root of the mean squared
				// deviation.
				mean = (long) Math.sqrt(mean / dParams[0]);

				// For example, MID 1000, a deviation of 15 and a multiplier of 2 give UP 1030 and
				// LOW 970.
				indicator.line2[index] = indicator.line1[index] + dParams[1] * mean;
				indicator.line3[index] = indicator.line1[index] - mean * dParams[1];

				index++;
			}
			else
			{
				// Warm-up steps write zeros into the current slot without advancing index, so the
				// first real value overwrites them.
				indicator.line1[index] = 0;

				indicator.line2[index] = 0;
				indicator.line3[index] = 0;
			}
		}
	}

	/**
	 * Writes the K-line request: packet header, code, start and count, period, period parameter,
	 * history count, toggle state, a constant "2", two copies of one device flag, and the quote
	 * type, all as strings in that order.
	 */
	private byte[] buildRequest(ResponsePacket pack)
	{
		// When there is no title, a default code and name are set first. buildRequest itself
		// writes currentCode.
		if (AppUtil.isNullOrEmpty(title))
		{
			setTitles("1A0001", "上证指数");
		}

		ByteWriter w = ByteWriter.createBuffer();

		try
		{
			pack.writeFields(w); // package header

			ByteWriter.writeString(w, currentCode);

			// A refresh (ready) with data already loaded asks from "0" for defaultCount(2)
			// records, which is 1. Otherwise it asks from scrollX for pageSize records.
			if (pack.ready && recordCount > 0)
			{
				ByteWriter.writeString(w, "0");
				ByteWriter.writeString(w, new StringBuilder(String.valueOf(defaultCount(2))).toString());
			}
			else
			{
				ByteWriter.writeString(w, new StringBuilder(String.valueOf(this.scrollX)).toString());
				ByteWriter.writeString(w, new StringBuilder(String.valueOf(pageSize)).toString());
			}

			ByteWriter.writeString(w, new StringBuilder(String.valueOf(this.techType)).toString());// 周期

			// The extra period field is secondPeriod for techType 8, firstPeriod for techType 7,
			// and 0 otherwise.
			ByteWriter.writeString(w, new StringBuilder(String.valueOf((this.techType == 8 ? appState.secondPeriod : (this.techType == 7 ? appState.firstPeriod : 0)))).toString());

			ByteWriter.writeString(w, new StringBuilder(String.valueOf(this.historyCount)).toString());

			ByteWriter.writeString(w, new StringBuilder(String.valueOf(appState.toggleState)).toString());

			ByteWriter.writeString(w, "2");

			ByteWriter.writeString(w, MainConfig.deviceInfo.supportsFeatureP ? "1" : "0");
			ByteWriter.writeString(w, MainConfig.deviceInfo.supportsFeatureP ? "1" : "0");

			ByteWriter.writeString(w, appState.getHqType());
		}
		catch (Exception e)
		{
			LogUtil.logError("error",LogUtil.stackTraceToString(e));
		}

		// When writing fails partway, the exception is logged and the bytes written so far are
		// still returned.
		return w.toByteArray();
	}

	/**
	 * Parses a K-line reply into data. A full (not ready) reply resets and rebuilds everything,
	 * while a refresh merges the newest records onto the end. Readers advance response.offset, and
	 * each length-prefixed block is left by jumping to its start plus its length, so unread fields
	 * are skipped. It returns false only for a non-positive record count and true otherwise, even
	 * when parsing throws.
	 */
	private boolean parseResponse(ResponsePacket response)
	{
		boolean parsed = true;
		boolean refresh = false;

		try
		{
			if (response.result <= 0)
			{
				return false;
			}

			if (!response.ready) // 数据初始化
			{
				// reset sets data to null, so a full reply always takes the first-load branch
				// below.
				this.reset();
			}

			// reset has just set scrollX to 0, so this fires when the full reply holds no more
			// than pageSize records.
			if ((this.hasMoreHistory == false) && !response.ready && (response.result < this.pageSize - this.scrollX + 1))
			{
				this.hasMoreHistory = true;
			}

			response.readString(false);
			response.readString(false);

			// Header block: subtitle (16 bytes), a digits flag and, when the flag is below 4, the
			// precision, price digits, 4 skipped bytes, the 8-byte server time and a 4-byte value
			// that can raise lastTime.
			int captionSize = response.safeRead(response.buffer, response.offset, 4);
			int captionStart = response.offset;

			if (captionSize > 0)
			{
				this.subtitle = response.readStringAt(response.buffer, response.offset, 16, true);

				if (!AppUtil.isNullOrEmpty(this.subtitle))
				{
					this.addHistory(title);
				}

				int digitsFlag = response.readBcd(response.buffer, response.offset, 1);

				if (digitsFlag < 4)
				{
					precision = digitsFlag;

					priceDigits = response.readBcd(response.buffer, response.offset, 1);

					response.offset += 4;

					this.serverTime = response.readBcd(response.buffer, response.offset, 8); // 服务器时间

					long timePlain = response.readBcd(response.buffer, response.offset, 4);

					if (this.lastTime < timePlain)
					{
						this.lastTime = timePlain;
					}
				}

				// The offset jumps past the whole header block whatever was read.
				response.offset = captionSize + captionStart;
			}

			// A negative length for the record block ends parsing with true, leaving data as it
			// was.
			if (response.safeRead(response.buffer, response.offset, 4) < 0)
			{
				return parsed;
			}

			int newDataEnd;
			int newDataStart;
			int extraStart;

			if (this.data != null)
			{
				// The first pass reads only each record's date. Records are 24 bytes, a 4-byte
				// date plus 20 more, and the offset is then rewound to limit.
				int[] dates = new int[response.result];
				int limit = response.offset;
				for (int i = 0; i < response.result; i++)
				{
					dates[i] = response.readBcd(response.buffer, response.offset, 4);

					response.offset += 20;
				}

				if (!response.ready)
				{
					for (int i = 0; i < response.result; i++)
					{
						if (dates[i] == this.data.dates[0])
						{
							response.result = i;
							break;
						}
					}

					this.recordCount += response.result;
					newDataEnd = response.result;
					response.offset = limit;
					extraStart = 0;
					newDataStart = 0;
				}
				else
				{
					// The refresh merge finds the first received record whose date equals the
					// stored last date and drops the records before it. With received dates [A, X,
					// B] and a stored last date X, matched is 1, result becomes 2, reading starts
					// at X and overwrites the last stored bar, and B is appended, so recordCount
					// grows by 1.
					int matched;
					for (matched = 0; matched < response.result; matched++)
					{
						if (dates[matched] == this.data.dates[this.data.dates.length - 1])
						{
							response.result -= matched;
							break;
						}
					}

					extraStart = recordCount - 1;
					this.recordCount += response.result - 1;
					newDataEnd = recordCount;
					response.offset = matched * 24 + limit;
					newDataStart = extraStart;
				}

				int shift;
				if (response.ready)
				{
					shift = 0;
				}
				else
				{
					shift = response.result;
				}

				// When the merged count exceeds the array length, a QuoteBuffer of recordCount is
				// allocated and every column is copied (shift is 0 here) while the old columns are
				// released. indicator and pixels are dropped for the next doWork to rebuild.
				if (shift == 0 && this.data.dates.length < this.recordCount) // 数据可能发生移动，需要重新调整
				{
					this.indicator = null;
					this.pixels = null;

					final QuoteBuffer copy = this.data;
					this.data = null;
					this.data = new QuoteBuffer(this.recordCount);

					int length = copy.dates.length;
					System.arraycopy(copy.dates, 0, this.data.dates, shift, length);
					copy.dates = null;
					System.arraycopy(copy.opens, 0, this.data.opens, shift, length);
					copy.opens = null;
					System.arraycopy(copy.highs, 0, this.data.highs, shift, length);
					copy.highs = null;
					System.arraycopy(copy.lows, 0, this.data.lows, shift, length);
					copy.lows = null;
					System.arraycopy(copy.closes, 0, this.data.closes, shift, length);
					copy.closes = null;
					System.arraycopy(copy.volumes, 0, this.data.volumes, shift, length);
					copy.volumes = null;

					System.arraycopy(copy.percents, 0, this.data.percents, shift, length);
					copy.percents = null;
					System.arraycopy(copy.refPrices, 0, this.data.refPrices, shift, length);
					copy.refPrices = null;
					System.arraycopy(copy.barColors, 0, this.data.barColors, shift, length);
					copy.barColors = null;

					System.arraycopy(copy.extra2, 0, this.data.extra2, shift, length);
					copy.extra2 = null;
					System.arraycopy(copy.extra4, 0, this.data.extra4, shift, length);
					copy.extra4 = null;
					System.arraycopy(copy.extra3, 0, this.data.extra3, shift, length);
					copy.extra3 = null;
					System.arraycopy(copy.extra1, 0, this.data.extra1, shift, length);
					copy.extra1 = null;
					System.arraycopy(copy.extraSums, 0, this.data.extraSums, shift, length);
					copy.extraSums = null;

					System.arraycopy(copy.extra2Colors, 0, this.data.extra2Colors, shift, length);
					copy.extra2Colors = null;
					System.arraycopy(copy.extra4Colors, 0, this.data.extra4Colors, shift, length);
					copy.extra4Colors = null;
					System.arraycopy(copy.extra3Colors, 0, this.data.extra3Colors, shift, length);
					copy.extra3Colors = null;
					System.arraycopy(copy.extra1Colors, 0, this.data.extra1Colors, shift, length);
					copy.extra1Colors = null;

					// The cursor moves to the newest bar of the current page.
					this.rowLimit = recordCount - this.visibleCount * this.pageIndex2 - 1;
				}
			}
			else
			{
				// First load: recordCount is scrollX plus the records received, and scrollX is 0
				// after reset.
				this.recordCount = this.scrollX + response.result;
				newDataEnd = response.result;

				this.data = new QuoteBuffer(this.recordCount);
				newDataStart = 0;
				extraStart = 0;
			}

			// Each record is read as date, open, high, low and close, each a 4-byte BCD value,
			// then the volume as an unsigned 4-byte integer. Only indexes from newDataStart to
			// newDataEnd are written.
			for (int i = newDataStart; i < newDataEnd; i++)
			{
				this.data.dates[i] = response.readBcd(response.buffer, response.offset, 4);

				if (i > 0)
				{
					LogUtil.logError("TechDate",new StringBuilder(String.valueOf(this.data.dates[i] - this.data.dates[i - 1])).toString());
				}

				this.data.opens[i] = response.readBcd(response.buffer, response.offset, 4);

				this.data.highs[i] = response.readBcd(response.buffer, response.offset, 4);

				this.data.lows[i] = response.readBcd(response.buffer, response.offset, 4);

				this.data.closes[i] = response.readBcd(response.buffer, response.offset, 4);

				this.data.volumes[i] = response.readUInt32(response.buffer, response.offset, 4);
			}

			// The extra sections are parsed only when this reply wrote new bars. extraStart marks
			// the first of them.
			if (extraStart < newDataEnd)
			{
				this.accountType = ((byte) response.parseResultCode());

				if (appState.isPad())
				{
					spacingIndex = 0;
				}

				captionSize = response.safeRead(response.buffer, response.offset, 4);

				// Reference prices (refPrices) form a length-prefixed block with one 4-byte value
				// per new bar. An empty block leaves them untouched.
				if (captionSize > 0)
				{
					int limit = response.offset;

					for (int i = extraStart; i < newDataEnd; i++)
					{
						this.data.refPrices[i] = response.readBcd(response.buffer, response.offset, 4);
					}

					response.offset = limit + captionSize;
				}

				String extraFlag = response.readString(false);

				captionSize = response.safeRead(response.buffer, response.offset, 4);

				// The four extra values per bar are read only when the preceding flag string is
				// "2" and the block is non-empty. Their sums, sign colors and maxAbsValue are kept
				// alongside.
				boolean extraIndicator = (extraFlag != null && extraFlag.equals("2"));

				int limit = response.offset;

				if (extraIndicator && captionSize > 0)
				{
					for (int i = extraStart - 1; ++i < newDataEnd;)
					{
						this.data.extra1[i] = response.readBcd(response.buffer, response.offset, 4);
						this.trackMaxAbs(this.data.extra1[i]);
						this.data.extra2[i] = response.readBcd(response.buffer, response.offset, 4);
						this.trackMaxAbs(this.data.extra2[i]);
						this.data.extra3[i] = response.readBcd(response.buffer, response.offset, 4);
						this.trackMaxAbs(this.data.extra3[i]);
						this.data.extra4[i] = response.readBcd(response.buffer, response.offset, 4);
						this.trackMaxAbs(this.data.extra4[i]);

						this.data.extraSums[i] = this.data.extra1[i] + this.data.extra2[i];

						this.data.extra1Colors[i] = this.toSignColor(this.data.extra1[i]);

						this.data.extra2Colors[i] = this.toSignColor(this.data.extra2[i]);

						this.data.extra3Colors[i] = this.toSignColor(this.data.extra3[i]);

						this.data.extra4Colors[i] = this.toSignColor(this.data.extra4[i]);
					}
				}

				response.offset = limit + captionSize;

				captionSize = response.safeRead(response.buffer, response.offset, 4);

				// A non-empty color block gives every new bar a color from a 1-byte code: 1 is the
				// up color, codes 0 and 2 are fixed values, and anything else is the down color.
				// An empty block turns highlight mode off because no colors exist.
				if (captionSize > 0)
				{
					this.hasColors = true;

					int colorStart = response.offset;

					for (; extraStart < newDataEnd; extraStart++)
					{
						long value = response.readBcd(response.buffer, response.offset, 1); // 股票涨跌状态

						this.data.barColors[extraStart] = (value == 0 ? -986896 : (value == 1 ? AppUtil.colorUp : (value == 2 ? -22016 : AppUtil.colorDown)));
					}

					response.offset = colorStart + captionSize;
				}
				else
				{
					this.hasColors = false;

					this.showHighlight = false;
				}

				// Two fields are skipped without being read, and selectable is cleared, so
				// highlight mode shows bar colors rather than percents.
				response.skipField();

				this.selectable = false;

				response.skipField();

				int dataSize = response.parseResultCode();

				// A trailing quote record is parsed into the shared appState only when extra data
				// is enabled and its size is positive.
				if (appState.hasExtraData && dataSize > 0)
				{
					this.appState.parseQuote(response);
					// The quote strip above the K-line shows the record just read.
					this.appState.repaintTopHq(1601);
				}
			}
		}
		catch (Exception e)
		{
			LogUtil.logError("error",LogUtil.stackTraceToString(e));
		}

		// A full reply leaves pendingRefresh set, so the next doWork ends with one more repaint.
		if (!response.ready)
		{
			refresh = true;
		}

		this.pendingRefresh = refresh;

		return parsed;
	}

	/**
	 * Clears loaded data, paging, cursor and extremes, and sets the request size back to
	 * defaultCount(0). The next doWork sees recordCount from the base class, and indicator and
	 * pixels are rebuilt only after new data arrives.
	 */
	public void reset()
	{
		scrollX = 0;
		lastTick = 0;
		lastTime = 0;
		lastCount = 0;
		pageModel.label = "";

		data = null;
		cursorActive = false;
		pageIndex2 = 0;
		rowLimit = 0;
		pageSize = this.defaultCount(0);

		indicator = null;

		// 初始化汇总信息
		this.initSummary();

		pixels = null;
		hasMoreHistory = false;
	}

	/**
	 * Shows the parent group's stock title through showAlert. onFinish calls this as the
	 * first-load step when supportsFeatureA is set.
	 */
	public void requestData()
	{
		showAlert(appState.toViewGroup(parentView).getStockTitle(), "", "");
	}

	/**
	 * Reallocates the three sub-chart lines to the visible bar count and fills them for the
	 * selected sub-chart, then refreshes the info table. indicator must already exist from
	 * prepareVisibleData, or the first line throws.
	 */
	public void recomputeIndicator()
	{
		indicator.line1 = null;
		indicator.line2 = null;
		indicator.line3 = null;

		indicator.line1 = new long[visibleBarCount()];
		indicator.line2 = new long[visibleBarCount()];
		indicator.line3 = new long[visibleBarCount()];

		// Form 1604 has no sub-chart, matching drawAll, which skips the volume frame and sub-chart
		// for it. Only the info rows are refreshed.
		if (pageModel.colorIndex != 1604)
		{
			if (this.showHighlight && this.selectable)
			{
				this.calcRatio(this.data, this.volumeRect, firstIndex, this.visibleBarCount());
			}
			else
			{
				switch (this.pageIndex)
				{
				case 3:
				{
					this.calcVolume(data, this.volumeRect, firstIndex, this.visibleBarCount(), this.lastTick);
					break;
				}
				case 4:
				{
					this.calcMacd(data, firstIndex, this.visibleBarCount(), getIndicatorParams(this.pageIndex));
					break;
				}
				case 5:
				{
					this.calcKdj(data, firstIndex, this.visibleBarCount(), getIndicatorParams(this.pageIndex));
					break;
				}
				case 6:
				{
					this.calcRsi(data, firstIndex, this.visibleBarCount(), getIndicatorParams(this.pageIndex));
					break;
				}
				case 7:
				{
					this.calcWr(data, firstIndex, this.visibleBarCount(), getIndicatorParams(this.pageIndex));
					break;
				}
				case 8:
				{
					this.calcPsy(data, firstIndex, this.visibleBarCount(), getIndicatorParams(this.pageIndex));
					break;
				}
				case 9:
				{
					this.calcBoll(data, firstIndex, this.visibleBarCount(), getIndicatorParams(this.pageIndex));
					break;
				}
				default:
				{
					// An unknown pageIndex falls back to volume and recomputes. The recursion ends
					// because 3 is handled.
					this.pageIndex = 3;
					this.recomputeIndicator();
					break;
				}
				}
			}
		}

		this.updateInfoRows();
	}

	/**
	 * Lays out the pad rectangles: a title strip of measureScreen() * 2 at the top, the price
	 * chart below it, then a sub-chart two strips tall. With measureScreen 10 and content height
	 * 400: title 20, chart 20 to 340, sub-chart 340 to 380.
	 */
	public void updateCoords()
	{
		int tittleHeight = measureScreen() * 2;

		int techHeight = this.getContentHeight() - tittleHeight * 4;

		int left = getBaseSize();

		int right = this.getMaxScroll() - 1;

		this.mainRect = null;

		this.mainRect = new Bounds(left, tittleHeight, right, tittleHeight + techHeight);

		int volumeTop = techHeight + tittleHeight;

		this.volumeRect = null;

		this.volumeRect = new Bounds(left, volumeTop, right, tittleHeight * 2 + volumeTop);
	}

	/**
	 * Moves the cursor to the bar under x. Each bar owns the span from its own x minus half a gap
	 * up to the next bar's x minus half a gap, and anything right of the last bar's span start
	 * selects the last bar. An x left of the first span leaves rowLimit unchanged.
	 */
	public void selectBarAt(int x, int y, MotionEvent e)
	{
		if ((recordCount > 0) && (this.volumeRect != null) && (this.volumeRect != null))
		{
			int x1;

			if (barSpacings[spacingIndex] == 1)
			{
				x1 = 0;
			}
			else
			{
				x1 = barSpacings[spacingIndex] / 2;
			}

			if (x < pixels.xs[this.visibleBarCount() - 1] - x1)
			{
				for (int i = 0; i < this.visibleBarCount() - 1; i++)
				{
					if ((x >= pixels.xs[i] - x1) && (x <= pixels.xs[i + 1] - x1))
					{
						rowLimit = firstIndex + i;
						break;
					}
				}
			}
			else
			{
				rowLimit = this.visibleBarCount() - 1 + firstIndex;
			}

			this.updateInfoRows();

			refreshView();
		}
	}

	/**
	 * Action 1119 toggles highlight mode. Turning it on switches the period to 0 and only stays on
	 * when the last reply carried bar colors, in which case the lines and table are recomputed.
	 * Other actions go to the base form.
	 */
	@Override
	public void handleAction(FormItem item)
	{
		if (item.code == 1119)
		{
			showHighlight = !showHighlight;

			if (showHighlight)
			{
				this.techType = 0;
				showHighlight = hasColors;
				if (hasColors)
				{
					recomputeIndicator();
					this.updateInfoRows();
				}
			}

			appState.displayMode = (showHighlight == false ? 0 : 1);

			refreshView();
		}
		else
		{
			super.handleAction(item);
		}
	}

	/**
	 * Fills pixels.xs for dmi1 bars: the first bar at rect.left plus half a slot plus 1, each next
	 * one barWidth further. With left 40 and barWidth 8 this gives 45, 53, 61 and so on.
	 */
	public void calcXCoords(Bounds rect, int curPageCount, int dmi1, int barWidth)
	{
		int index = 0;

		int chartLeftX = rect.left + (barWidth == 1 ? 0 : barWidth / 2) + 1;

		for (int i = curPageCount; i < curPageCount + dmi1; i++)
		{
			if (i == curPageCount)
			{
				pixels.xs[index] = chartLeftX;
			}
			else
			{
				pixels.xs[index] = pixels.xs[index - 1] + barWidth;
			}
			index++;
		}
	}

	/**
	 * Takes a new content rect when one is given. When the title no longer matches the loaded
	 * code, it adopts the title, starts a reload through onHide and resets base state through
	 * initState.
	 */
	@Override
	public void onBind(Bounds rect, String tmp)
	{
		if (rect != null)
		{
			this.content = rect;
		}

		if (!currentCode.equals(title))
		{
			this.currentCode = title;
			onHide();
			this.initState();
		}
	}

	/**
	 * Fills the sub-chart axis labels (summaryValues 5 to 7) and then paints everything. Pads show
	 * a net-value line with titles, and phones show candles, three MA lines and the chosen
	 * sub-chart. It is synchronized with onDataLoaded so a reply cannot swap buffers mid-paint.
	 */
	public synchronized void drawAll(CanvasPainter g)
	{
		int nMax = 0, nMin = 0;

		try
		{
			// Axis labels: highlight percents use a fixed 100/50/0, volume uses the largest
			// volume, its half and 0, and other sub-charts use their values' range. nMax and nMin
			// set here also scale the sub-chart lines below.
			if (showHighlight && selectable)
			{
				this.summaryValues[5] = "100%";

				this.summaryValues[6] = "50%";

				this.summaryValues[7] = "0%";
			}
			else if (pageIndex == 3)
			{
				long nValue = (lastTick);
				this.summaryValues[5] = AppUtil.formatUnits(nValue, 0, 2);

				nValue = (lastTick / 2);
				this.summaryValues[6] = AppUtil.formatUnits(nValue, 0, 2);

				this.summaryValues[7] = "0";
			}
			else if (pageIndex == 5 || pageIndex == 6 || pageIndex == 7 || pageIndex == 8)
			{
				// KDJ, RSI, WR and PSY all store 10^priceDigits as the full value, so the axis is
				// fixed from 0 to that value rather than taken from the data.
				nMax = (int) AppUtil.powersOfTen[this.priceDigits];
				nMin = (0);

				this.summaryValues[5] = AppUtil.formatPlain(nMax * 100, this.priceDigits, 2);

				this.summaryValues[6] = AppUtil.formatPlain((nMax + nMin) / 2 * 100, this.priceDigits, 2);

				this.summaryValues[7] = AppUtil.formatPlain(nMin, this.priceDigits, 2);
			}
			else
			{
				if (showHighlight && selectable)
				{
					long[] arr = findRange(indicator);

					nMax = (int) arr[0];
					nMin = (int) arr[1];

					this.summaryValues[5] = new StringBuilder(String.valueOf(nMax)).append("%").toString();

					this.summaryValues[6] = new StringBuilder(String.valueOf((nMax + nMin) / 2)).append("%").toString();

					this.summaryValues[7] = new StringBuilder(String.valueOf(nMin)).append("%").toString();
				}
				else
				{
					long[] arr = findRange(indicator);

					nMax = (int) arr[0];
					nMin = (int) arr[1];

					this.summaryValues[5] = AppUtil.formatPlain(nMax, this.priceDigits, 2);

					this.summaryValues[6] = AppUtil.formatPlain((nMax + nMin) / 2, this.priceDigits, 2);

					this.summaryValues[7] = AppUtil.formatPlain(nMin, this.priceDigits, 2);
				}
			}
		}
		catch (Exception e)
		{
			LogUtil.logError("error",LogUtil.stackTraceToString(e));
		}

		// The pad draws only the grid, the net-value polyline in ma1Ys, the info bar and the
		// titles, plus the cursor box when the cursor is on.
		if (appState.isPad())
		{
			setupPaintOff();

			drawGrid(g);

			setupPaintText();

			drawPriceAxis(g, mainRect, Paint.Align.RIGHT);
			drawVolumeAxis(g, volumeRect, Paint.Align.LEFT);

			drawLabelPairs(g, volumeRect, 0);

			if (recordCount > 0)
			{
				drawPolyline(g, mainRect, pixels.xs, pixels.ma1Ys, hoverColor);

				drawInfoBar(g, mainRect, this.tableData2, "");

				drawTitles(g);

				if (cursorActive)
				{
					drawCursorInfo(g, mainRect, volumeRect, tableData2, ((rowLimit - firstIndex) <= visibleCount / 2));
				}
			}
		}
		else
		{
			setupPaintOff();

			drawMainFrame(g, false);

			if (pageModel.colorIndex != 1604)
			{
				drawVolumeFrame(g, false);
			}

			// With no data, only the frames, axes and date labels are drawn.
			if (recordCount <= 0)
			{
				setupPaintText();

				drawPriceAxis(g, mainRect, Paint.Align.RIGHT);

				if (pageModel.colorIndex != 1604)
				{
					drawVolumeAxis(g, volumeRect, Paint.Align.LEFT);
				}

				drawLabelPairs(g, volumeRect, volumeRect.left);
			}
			else if (indicator != null)
			{
				// tempValue is the window's price range from the lowest low to the highest high,
				// the scale drawCandles needs.
				long tempValue = lastTime - lastCount;

				switch (pageModel.colorIndex)
				{
				// Form 1607 draws the closes' line in ma1Ys instead of candles and MAs.
				case 1607:
				{
					drawPolyline(g, mainRect, pixels.xs, pixels.ma1Ys, hoverColor);
					break;
				}
				default:
				{
					this.drawCandles(g, mainRect, indicator, pixels.xs, tempValue, firstIndex, barSpacings[spacingIndex], riseColor, fallColor);
					this.drawPolyline(g, mainRect, pixels.xs, pixels.ma3Ys, highlightColor);
					this.drawPolyline(g, mainRect, pixels.xs, pixels.ma2Ys, accentColor);

					this.drawPolyline(g, mainRect, pixels.xs, pixels.ma1Ys, hoverColor);
					break;
				}
				}

				if (pageModel.colorIndex != 1604)
				{
					try
					{
						if (this.showHighlight && this.selectable)
						{
							drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line1, 100, 0, -986896);
						}
						else
						{
							switch (pageIndex)
							{
							case 3:// 成交量
							{
								drawVolumeBars(g, volumeRect, pixels.xs, pixels.volumeYs, indicator.opens, indicator.closes, firstIndex, barSpacings[spacingIndex], riseColor, fallColor);

								drawPolyline(g, volumeRect, pixels.xs, pixels.volMa1Ys, accentColor);
								drawPolyline(g, volumeRect, pixels.xs, pixels.volMa2Ys, highlightColor);
								break;
							}
							case 4:// macd
							{
								drawZeroBars(g, volumeRect, pixels.xs, indicator.line1, nMax, nMin, AppUtil.colorUp, fallColor);

								drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line2, nMax, nMin, highlightColor);

								drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line3, nMax, nMin, accentColor);
								break;
							}
							case 5:// KDJ
							{
								drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line1, nMax, nMin, highlightColor);

								drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line2, nMax, nMin, accentColor);

								drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line3, nMax, nMin, hoverColor);
								break;
							}
							case 6:// RSI
							{
								drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line1, nMax, nMin, highlightColor);

								drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line2, nMax, nMin, accentColor);
								break;
							}
							case 7:// WR
							{
								drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line1, nMax, nMin, highlightColor);

								break;
							}
							case 8:// PSY
							{
								drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line1, nMax, nMin, highlightColor);

								break;
							}
							case 9:// BOLL
							{
								// BOLL shares the axis with price bars, so the range is widened to
								// include the window's high and low before the lines and the OHLC
								// bars are drawn.
								if (nMax < lastTime)
								{
									nMax = (int) lastTime;
								}

								if (nMin > lastCount || nMin == 0)
								{
									nMin = (int) lastCount;
								}

								drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line1, nMax, nMin, highlightColor);

								drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line2, nMax, nMin, accentColor);

								drawIndicatorLine(g, volumeRect, pixels.xs, indicator.line3, nMax, nMin, flatColor);

								drawOhlcBars(g, volumeRect, pixels.xs, indicator, indicator.opens, indicator.closes, barSpacings[spacingIndex], firstIndex, nMax, nMin, riseColor, fallColor);

								break;
							}
							default:
							{
								// An unknown sub-chart resets to volume and recomputes. Painting
								// continues with the rest of the chart and the new lines show on
								// the next draw.
								this.pageIndex = 3;
								this.recomputeIndicator();
								break;
							}
							}
						}
					}
					catch (Exception e)
					{}
				}

				setupPaintText();
				drawPriceAxis(g, mainRect, Paint.Align.RIGHT);
				if (pageModel.colorIndex != 1604)
				{
					drawVolumeAxis(g, volumeRect, Paint.Align.LEFT);
					drawLabelPairs(g, volumeRect, volumeRect.left);
				}
				else
				{
					drawLabelPairs(g, mainRect, mainRect.left);
				}

				this.drawZoomButtons(g, mainRect);

				// The periods for techType 7 and 8 come from configuration, so their labels are
				// rebuilt on every draw, for example secondPeriod 15 giving "15MIN".
				if (techType == 7)
				{
					periodLabels[techType] = new StringBuilder(String.valueOf(appState.firstPeriod)).append(periodLabels[0]).toString();
				}
				else if (techType == 8)
				{
					periodLabels[techType] = new StringBuilder(String.valueOf(appState.secondPeriod)).append(periodLabels[9]).toString();
				}
				drawInfoBar(g, mainRect, this.tableData2, (appState.isPad() ? "" : periodLabels[techType]));

				if (cursorActive)
				{
					// The last argument is true when the cursor is in the left half of the window.
					// With visibleCount 60, slot 25 gives true and slot 40 false.
					drawCursorInfo(g, mainRect, volumeRect, this.tableData2, ((rowLimit - firstIndex) <= visibleCount / 2));
				}
			}
		}
	}

	/**
	 * Joins consecutive points within rect. A segment is skipped when either end has y 0, the
	 * no-point marker, and ends above rect.top are clamped in place in the caller's array.
	 */
	public void drawPolyline(CanvasPainter g, Bounds rect, int[] pixels1, int[] pixels2, int drawColor)
	{
		g.clipRect(rect.left, rect.top, rect.width(), rect.height());

		g.setPaintColor(drawColor);

		for (int i = 1; i < pixels1.length; i++)
		{
			if (pixels2[i - 1] != 0 && pixels2[i] != 0)
			{
				if (pixels2[i - 1] < rect.top)
				{
					pixels2[i - 1] = rect.top;
				}
				if (pixels2[i] < rect.top)
				{
					pixels2[i] = rect.top;
				}
				g.drawLine(pixels1[i - 1] + this.offsetX, pixels2[i - 1] + this.offsetY, pixels1[i] + this.offsetX, pixels2[i] + this.offsetY);
			}
		}
	}

	/**
	 * Draws one volume bar per slot from y down to the baseline. Callers pass opens and closes, so
	 * a bar with open at or below close is a hollow outline and others are filled. Zero y is
	 * skipped, and y values past the baseline are clamped in the caller's array.
	 */
	public void drawVolumeBars(CanvasPainter g, Bounds rect, int[] pixels1, int[] pixels2, long[] nDataHigh, long[] nDataLow, int startIndex, int barWidth, int riseColor, int fallColor)
	{
		int baseY = rect.top + rect.height();

		int xStep = (barWidth == 1 ? 0 : barWidth / 2);

		for (int i = 0; i < pixels1.length; i++)
		{
			if (pixels2[i] != 0)
			{
				if (nDataHigh[i] <= nDataLow[i])
				{
					g.setPaintColor(riseColor); // 股票涨跌状态

					if (pixels2[i] >= baseY)
					{
						pixels2[i] = baseY - 1;
					}

					g.strokeRectSized(pixels1[i] + this.offsetX - xStep, pixels2[i] + this.offsetY, barWidth + 1, (baseY + 1 - pixels2[i]));
				}
				else
				{
					g.setPaintColor(fallColor); // 股票涨跌状态

					if (pixels2[i] > baseY)
					{
						pixels2[i] = baseY;
					}

					g.fillRectSized(pixels1[i] + this.offsetX - xStep - 1, pixels2[i] + this.offsetY, barWidth + 1, (baseY - pixels2[i]));
				}
			}
		}
	}

	/**
	 * Draws numValues as a line mapped linearly with curPageCount as the top value and dmi1 as the
	 * bottom, clamping every point into rect. It returns when values are missing or the two bounds
	 * are equal. With top 100, bottom 0 and height 50, a value of 40 lands 20 pixels above the
	 * bottom.
	 */
	public void drawIndicatorLine(CanvasPainter g, Bounds rect, int[] pixels1, long[] numValues, int curPageCount, int dmi1, int color)
	{
		if ((numValues == null) || (curPageCount == dmi1))
		{
			return;
		}

		int top = rect.top;

		int clampTop = rect.height() + top;

		int nYMaxMappingValus = curPageCount - dmi1;
		int nDivider = calcScaleDigits(rect.height(), (long) nYMaxMappingValus) + priceDigits;

		int pxPerScale = (int) (rect.height() * AppUtil.powersOfTen[nDivider] / nYMaxMappingValus);

		g.setPaintColor(color);

		int y = (int) (clampTop - (numValues[0] - dmi1) * pxPerScale / AppUtil.powersOfTen[nDivider]);
		if (y > clampTop)
		{
			y = clampTop;
		}
		else if (y < rect.top)
		{
			y = rect.top;
		}

		for (int i = 1; i < pixels1.length; i++)
		{
			int tmpY = (int) (clampTop - (numValues[i] - dmi1) * pxPerScale / AppUtil.powersOfTen[nDivider]);

			if (tmpY > clampTop)
			{
				tmpY = clampTop;
			}
			else if (tmpY < rect.top)
			{
				tmpY = rect.top;
			}

			g.drawLine(pixels1[i - 1] + this.offsetX, y + this.offsetY, pixels1[i] + this.offsetX, this.offsetY + tmpY);

			y = tmpY;
		}
	}

	/**
	 * When the feature flag, the debug flag and landscape all hold, the key is answered with a
	 * request to rotate to portrait. Otherwise, unless input is ignored, it moves one step and
	 * repaints when not busy. The key is always reported as handled.
	 */
	@Override
	public boolean handleKey(int key)
	{
		if (MainConfig.deviceInfo.supportsFeatureA && MainConfig.isDebugFlag() && appState.isLandscape())
		{
			postMessage("请旋转手机到竖屏", 0);
		}
		else if (!shouldIgnoreInput(key))
		{
			scrollKey(key, 1);

			if (!(this.busy))
			{
				refreshView();
			}
		}
		return true;
	}

	@Override
	public byte[] encode(ResponsePacket pack) throws IOException
	{
		// Command 10116 is serialized by the base form with "1007", and every other command gets
		// the K-line request from buildRequest.
		return pack.command == 10116 ? this.serialize(pack, "1007") : buildRequest(pack);
	}

	/**
	 * Handles one navigation key with step dmi1: back, zoom (up, down, 1100, 1101), cursor left
	 * and right with paging, and center. Paging calls doWork to rebuild the window, and plain
	 * cursor moves only refresh the info rows.
	 */
	public void scrollKey(int key, int dmi1)
	{
		switch (key)
		{
		case KeyEvent.KEYCODE_BACK:
		{
			if (cursorActive)
			{
				cursorActive = false;
			}
			else
			{
				this.goBack();
			}
			break;
		}
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case 1100:
		case 1101:
		{
			zoomBars(key);
			break;
		}
		case KeyEvent.KEYCODE_DPAD_LEFT: // LEFT
		{
			if (recordCount > 0)
			{
				if (cursorActive) // 前移游标
				{
					// The cursor steps left while it is right of the page start recordCount -
					// visibleCount * (pageIndex2 + 1), or when everything fits on one page. With
					// 265 records and 60 slots on page 0, rowLimit 206 moves to 205, and at 205
					// the next press moves one page older.
					if (rowLimit > recordCount - this.visibleCount * (pageIndex2 + 1) || recordCount <= this.visibleCount)
					{
						rowLimit -= dmi1;
						if (rowLimit < firstIndex)
						{
							rowLimit = firstIndex;
						}
					}
					else
					{
						pageIndex2++;

						// Past the last page with more history expected, scrollX is set to just
						// beyond the loaded records, the request size grows by one screen of bars,
						// and a full reload is queued instead of paging.
						if (pageIndex2 >= maxPage && !hasMoreHistory)
						{
							pageIndex2 = maxPage;
							scrollX = recordCount + 1;
							pageSize = this.scrollX + defaultCount(1);
							onVisible(false);
							break;
						}

						firstIndex = computeStartIndex();

						if (firstIndex > 0)
						{
							// After paging older, the cursor lands on the rightmost bar of the new
							// page, unless the page starts at 0.
							rowLimit = firstIndex + visibleCount - 1;
						}

						this.doWork();
						break;
					}
				}
				else // 移动游标至最右边
				{
					// The first left press only turns the cursor on, at the newest bar of the
					// current page.
					cursorActive = true;

					rowLimit = recordCount - this.visibleCount * pageIndex2 - 1;
				}

				this.updateInfoRows();
			}
			break;
		}
		case KeyEvent.KEYCODE_DPAD_RIGHT: // RIGHT
		{
			if (recordCount > 0)
			{
				if (cursorActive) // 游标右移
				{
					// The cursor steps right up to the window's last bar. At that edge it moves
					// one page newer if one exists and lands on that page's first bar when the old
					// position falls outside it.
					if (rowLimit < firstIndex + this.visibleBarCount() - 1)
					{
						rowLimit += dmi1;
						if (rowLimit > firstIndex + this.visibleBarCount() - 1)
						{
							rowLimit = firstIndex + this.visibleBarCount() - 1;
						}
					}
					else
					{
						if (pageIndex2 > 0)
						{
							pageIndex2--;
							firstIndex = computeStartIndex();

							if (rowLimit < firstIndex || rowLimit >= firstIndex + this.visibleBarCount() - 1)
							{
								rowLimit = firstIndex;
							}

							this.doWork();
							break;
						}
					}
				}
				else
				{
					cursorActive = true;

					// The first right press turns the cursor on at the page's first bar, or at bar
					// 0 when all data fits.
					if (this.recordCount < this.visibleCount)
					{
						this.rowLimit = 0;
					}
					else
					{
						this.rowLimit = (recordCount - this.visibleCount * (pageIndex2 + 1));
					}
				}

				this.updateInfoRows();
			}
			break;
		}
		case KeyEvent.KEYCODE_DPAD_CENTER:
		{
			// Center goes back on pads and sends state 1002 on phones.
			if (appState.isPad())
			{
				goBack();
			}
			else
			{
				notifyState(1002, false);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Routes replies. Command 10116 goes to the base parser. Replies for the loaded code either
	 * clear busy (command 32) or are parsed, stored with setRequest and followed by refresh
	 * scheduling. A reply for another code adopts the title and reloads through onHide.
	 */
	@Override
	public synchronized void onDataLoaded(ResponsePacket cpack)
	{
		if (cpack.command == 10116)
		{
			parseResult(cpack);
		}
		else if (!AppUtil.isNullOrEmpty(currentCode) && currentCode.equals(title))
		{
			if (cpack.command == 32)
			{
				this.busy = false;
			}
			else
			{
				parseResponse(cpack);

				setRequest(cpack);

				if (refreshTask == null && !MainConfig.deviceInfo.supportsFeatureA && MainConfig.isAllowedCode(pageModel.colorIndex))
				{
					scheduleRefresh(this, appState.hqRefreshTime);
				}
			}
		}
		else
		{
			this.currentCode = title;
			this.onHide();
		}
	}

	/**
	 * Pad grid: outlines both rectangles and draws one horizontal line halfway between their
	 * bottoms, for example at 361 for bottoms of 340 and 380.
	 */
	public void drawGrid(CanvasPainter g)
	{
		g.setPaintColor(-9632250);

		g.strokeRectSized(mainRect.left + this.offsetX, mainRect.top + this.offsetY, mainRect.width() + 1, mainRect.height() + 2);

		g.strokeRectSized(volumeRect.left + this.offsetX, volumeRect.top + this.offsetY, volumeRect.width() + 1, volumeRect.height() + 2);

		int baseY = (mainRect.bottom + volumeRect.bottom) / 2 + 1;

		g.drawLine(volumeRect.left + this.offsetX, this.offsetY + baseY, volumeRect.left + this.offsetX + volumeRect.width(), baseY + this.offsetY);
	}

	/**
	 * Draws the two zoom icons side by side at the horizontal center of rect, the small one left
	 * of center and the big one right of it, overlapping its bottom by three quarters of the icon
	 * height. Their hit rectangles are stored once in buttonRects 3 and 2, so a later resize does
	 * not move them.
	 */
	public void drawZoomButtons(CanvasPainter g, Bounds rect)
	{
		int bitmapWidth = measureScreen() * 4;

		if (bigIcon == null)
		{
			bigIcon = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_tech2big"), bitmapWidth, bitmapWidth);
		}

		if (smallIcon == null)
		{
			smallIcon = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_tech2small"), bitmapWidth, bitmapWidth);
		}

		int left = rect.left + rect.width() / 2 - bitmapWidth;
		int left2 = rect.left + rect.width() / 2;

		int top = rect.bottom - bigIcon.getHeight() * 3 / 4;

		if (this.buttonRects[2] == null)
		{
			this.buttonRects[2] = new Bounds(left2, top, left2 + bitmapWidth, rect.bottom);
		}

		if (this.buttonRects[3] == null)
		{
			this.buttonRects[3] = new Bounds(left, top, bitmapWidth + left, rect.bottom);
		}

		g.drawBitmap(bigIcon, left2, top, 0);
		g.drawBitmap(smallIcon, left, top, 0);
	}

	/**
	 * Makes sure a refresh subscription exists, lets the base form refresh, then requests data
	 * with the given flag.
	 */
	@Override
	public void onRefresh(boolean nNeedData)
	{
		if (this.refreshTask == null && MainConfig.isAllowedCode(pageModel.colorIndex))
		{
			scheduleRefresh(this, appState.hqRefreshTime);// 监听刷新
		}

		super.onRefresh(nNeedData);

		// 请求指标数据
		onVisible(nNeedData);
	}

	@Override
	public void onFinish()
	{
		// Only devices with supportsFeatureA start a load here. Others are driven by onRefresh and
		// onVisible.
		if (MainConfig.deviceInfo.supportsFeatureA)
		{
			requestData();
		}
	}

	/**
	 * Pad titles in the sub-chart area: the name label with the subtitle from the reply header,
	 * then the latest net value, the last element of data.closes, in the rise color.
	 */
	public void drawTitles(CanvasPainter g)
	{
		int top = volumeRect.top + measureScreen();

		int measureLeftStartPixel = (int) measureText("基金名称:");

		g.setPaintColor(-986896);

		g.drawTextAligned("基金名称", this.offsetX + 1, this.offsetY + top, Paint.Align.LEFT);

		g.setPaintColor(highlightColor);

		g.drawTextAligned(this.subtitle, this.offsetX + 1 + measureLeftStartPixel, top + this.offsetY, Paint.Align.LEFT);

		top = (volumeRect.top + volumeRect.top + volumeRect.height()) / 2 + measureScreen();

		g.setPaintColor(-986896);

		g.drawTextAligned("最新净值", this.offsetX + 1, this.offsetY + top, Paint.Align.LEFT);

		g.setPaintColor(riseColor);

		g.drawTextAligned(AppUtil.formatPlain(this.data.closes[this.data.closes.length - 1], this.priceDigits, this.precision), measureLeftStartPixel + (this.offsetX + 1), top + this.offsetY, Paint.Align.LEFT);
	}

	/**
	 * Claims every key, so none pass on to other handlers.
	 */
	@Override
	public boolean consumeKey(int key)
	{
		return true;
	}

	/**
	 * DPAD_DOWN and 1101 widen the bar gap (fewer bars), and DPAD_UP and 1100 narrow it. At either
	 * end of barSpacings it returns without redrawing. After a change it recomputes the visible
	 * count, returns to the newest page when there is enough data, and rebuilds through doWork.
	 */
	public void zoomBars(int key)
	{
		if (key != 1101 && key != KeyEvent.KEYCODE_DPAD_DOWN)
		{
			if (key == 1100 || key == KeyEvent.KEYCODE_DPAD_UP)
			{
				if (spacingIndex <= 0)
				{
					return;
				}
				spacingIndex--;
			}
		}
		else
		{
			if (spacingIndex >= barSpacings.length - 1)
			{
				return;
			}
			spacingIndex++;
		}

		this.visibleCount = this.calcBarWidth("");

		// The page reset applies only when records exceed one screen plus the warm-up length. The
		// cursor is pulled into the newest page, for example 265 records with 60 slots moving any
		// rowLimit below 205 to 205.
		if ((recordCount > this.visibleCount + appState.maxDigits))
		{
			maxPage = this.computePageCount();

			pageIndex2 = (recordCount - rowLimit - 1) / this.visibleCount;

			this.pageIndex2 = 0;
			if (rowLimit < recordCount - this.visibleCount)
			{
				rowLimit = recordCount - this.visibleCount;
			}
		}

		doWork();
	}

	/**
	 * Queues a K-line load unless the login check takes over. When the title differs from the
	 * loaded code, onHide is called instead. It calls back here with the code already updated, so
	 * the second pass queues the load.
	 */
	@Override
	public void onVisible(boolean nNeedData)
	{
		if (this.appState.checkLogin(pageModel.colorIndex, nNeedData, appState.toViewGroup(this.parentView)))
		{
			return;
		}

		if (MainConfig.isDebugFlag())
		{
			MainConfig.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		if (AppUtil.isNullOrEmpty(this.currentCode))
		{
			currentCode = title;
		}

		if (!AppUtil.isNullOrEmpty(this.currentCode) && !this.currentCode.equals(title))
		{
			this.currentCode = title;
			onHide();
		}
		else
		{
			this.busy = true;
			// busy stays set until doWork runs or a command 32 reply arrives. handleKey skips its
			// repaint while it is set.
			ResponsePacket cpack = new ResponsePacket(64, 0, this);

			if (cpack != null)
			{
				cpack.ready = nNeedData;
				LinkManager.getInstance(cpack.ready).addAction(cpack);
			}
		}
	}

	/**
	 * Handles a menu pick. Values below 100 set the period and reload. 100 to 9999 select a
	 * sub-chart by the last two digits, so 105 gives 5, KDJ. 10001 flips toggleState between 0 and
	 * 1 and reloads, and 10101 toggles highlight through handleAction and reloads. Every
	 * non-negative id ends with a repaint.
	 */
	public void selectMenu(int pageId)
	{
		if (pageId < 0)
		{
			return;
		}
		else if (pageId < 100) // 切换周期
		{
			this.techType = pageId;

			this.techType = this.techType;

			this.appState.displayMode = 0;

			showHighlight = false;

			onHide();
		}
		else if (pageId < 10000)
		{
			this.pageIndex = (int) (pageId % 100);

			this.recomputeIndicator();
		}
		else if (pageId == 10001)
		{
			this.appState.toggleState = (this.appState.toggleState + 1) % 2;

			onHide();
		}
		else if (pageId == 10101)
		{
			handleAction(new FormItem("", "1119", null, 0));

			onHide();
		}
		refreshView();
	}

	/**
	 * Bars that fit: (getMaxScroll() - getBaseSize() - half a slot)/(spacing + 1). Example: 488
	 * before the half slot and spacing 7 give (488 - 4)/8 = 60.
	 */
	public int calcBarWidth(String data)
	{
		int nTotalWidth = getBaseSize();

		nTotalWidth = getMaxScroll() - nTotalWidth - (barSpacings[spacingIndex] + 1) / 2;

		int nResult = nTotalWidth / (barSpacings[spacingIndex] + 1);

		return nResult;
	}

	/**
	 * True while no indicator buffer exists and the key is anything but BACK. Touch code passes 0,
	 * so touches are ignored until data has been shown once.
	 */
	public boolean shouldIgnoreInput(int key)
	{
		return (indicator == null && ((key == 0) || ((key != 0) && (key != KeyEvent.KEYCODE_BACK))));
	}

	/**
	 * Record counts for requests. Kind 0 is half the scroll width plus the warm-up length, for
	 * example 480 and 25 giving 265. Kind 1 is the bars that fit plus one, for example 480 / 7 + 1
	 * = 69. Kind 2 is 1, and any other kind is half the scroll width.
	 */
	public final int defaultCount(int kind)
	{
		int dateCount = 1;
		if (kind == 0)
		{
			dateCount = getMaxScroll() / 2 + this.appState.maxDigits;
		}
		else if (kind == 1)
		{
			dateCount = (getMaxScroll() / barSpacings[spacingIndex]) + 1;
		}
		else if (kind != 2)
		{
			dateCount = getMaxScroll() / 2;
		}

		return dateCount;
	}

	/**
	 * Returns the numeric parameters of one techSetIndicate row: the columns from 2 on, up to the
	 * first "-1" or the row end. For example, a row "...,12,26,9,-1" gives {12, 26, 9}. An
	 * out-of-range index gives null.
	 */
	public int[] getIndicatorParams(int pageIndex)
	{
		if ((pageIndex < 0) || (pageIndex > appState.techSetIndicate.length - 1))
		{
			return null;
		}

		int numParams = 2;

		while (numParams < appState.techSetIndicate[pageIndex].length)
		{
			if (!appState.techSetIndicate[pageIndex][numParams].equals("-1"))
			{
				numParams++;
			}
			else
			{
				break;
			}
		}

		numParams -= 2;

		int[] params = new int[numParams];

		for (int i = 2; i < params.length + 2; i++)
		{
			params[i - 2] = AppUtil.parseIntOr(appState.techSetIndicate[pageIndex][i]);
		}

		return params;
	}

	/**
	 * Joins the row's parameters in parentheses, for example {12, 26, 9} giving "(12,26,9)", and
	 * "()" when there are none.
	 */
	public String formatParams(int pageIndex)
	{
		int[] params = getIndicatorParams(pageIndex);
		String result = "(";
		for (int i = 0; i < params.length; i++)
		{
			if (i == 0)
			{
				result += params[i];
			}
			else
			{
				result += "," + params[i];
			}
		}
		return result + ")";
	}

	/**
	 * Each frame draws the base content, then the chart with offsets reset to 0. Paint errors are
	 * swallowed so one bad frame does not stop later ones.
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		painter.setCanvas(canvas);

		this.drawContent(true);

		offsetX = 0;
		offsetY = 0;

		try
		{
			this.drawAll(painter);
		}
		catch (Exception e)
		{}

		// sortMode counts 0 to 5 and wraps, advancing once per frame.
		this.sortMode++;

		if (this.sortMode > 5)
		{
			this.sortMode = 0;
		}
	}

	/**
	 * Two pointers (without supportsFeatureA) drive pinch zoom. Otherwise a tap hits the menu and
	 * zoom buttons or selects a bar, and a release may toggle the cursor, swipe or cycle the
	 * sub-chart. A move can drag the cursor. The base handler runs first, and when it returns
	 * false the event is refused.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) // 处理点击事件
	{
		if (!super.onTouchEvent(event))
		{
			return false;
		}
		else if (!MainConfig.deviceInfo.supportsFeatureA && event.getPointerCount() == 2) // 处理多点触屏
		{
			float x1 = event.getX(0);
			float x2 = event.getX(1);
			// The swap without a temporary orders the fingers so x1 is the left one. For example,
			// 300 and 100 become 100 and 300.
			if (x1 > x2)
			{
				x1 += x2;
				x2 = x1 - x2;
				x1 = x1 - x2;
			}

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			{
				this.pinchX1 = x1;
				this.pinchX2 = x2;

				break;
			}
			case MotionEvent.ACTION_UP:
			{
				this.pinchX1 = 0;
				this.pinchX2 = 0;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if (this.pinchX1 == 0 && this.pinchX2 == 0)
				{
					this.pinchX1 = x1;
					this.pinchX2 = x2;
					break;
				}

				// direction is the change in the gap between the fingers. Growing from 200 to 215
				// gives 15, past the 10-pixel threshold, so it zooms in with wider gaps. The
				// baseline then moves to the new positions, so a long pinch zooms in repeated
				// steps.
				float direction = (x2 - x1) - this.pinchX2 + this.pinchX1;

				if (direction < -10)
				{
					this.pinchX1 = x1;
					this.pinchX2 = x2;

					// 缩小
					handleKey(KeyEvent.KEYCODE_DPAD_UP);
				}
				else if (direction > 10)
				{
					this.pinchX1 = x1;
					this.pinchX2 = x2;

					// 放大
					handleKey(KeyEvent.KEYCODE_DPAD_DOWN);
				}
				break;
			}
			default:
				break;
			}

			return true;
		}
		else
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			{
				if (shouldIgnoreInput(0))
				{
					break;
				}

				// In full touch mode, buttons 0 and 1 open the period and indicator menus, and 2
				// and 3 zoom. A hit repaints and consumes the tap. The simple mode below handles
				// only the zoom buttons.
				if (!appState.simpleTouch)
				{
					// 游标固有的按钮显示
					for (int i = 0; i < this.buttonRects.length; i++)
					{
						if (this.buttonRects[i] != null && this.buttonRects[i].contains((int) event.getX(), (int) event.getY()))
						{
							if (i < 2)
							{
								cursorActive = false;

								int menuType = i == 1 ? pageIndex + 100 : techType;

								AppUtil.setParam("PARAM_MENU_PAGETYPE", new StringBuilder(String.valueOf(menuType)).toString());

								Bounds pbr;

								if (MainConfig.deviceInfo.supportsFeatureA)
								{
									pbr = appState.toViewGroup(parentView).contentRect;
								}
								else
								{
									pbr = ((PadViewGroup) appState.toViewGroup(parentView)).menuBounds;
								}

								String tmpPath = (i == 0 ? "techcycle" : "techindicate");
								String[][] tmpArr = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue(tmpPath));

								setupPaintText();

								// The menu height is two text lines plus a small margin per entry,
								// and its width fits the widest label plus 20 pixels.
								int curPageCount = tmpArr.length * FormBase.measureScreen() * 2 + appState.toPixels(tmpArr.length * 2);

								int tmpWidth = (int) measureText("自定义分钟线") + 20;

								int x, y;
								if (MainConfig.deviceInfo.supportsFeatureA)
								{
									// With supportsFeatureA, the menu opens under the button and
									// is lifted to end at the screen bottom when it would not fit.
									// Otherwise it is placed from the menu area bounds of the
									// parent pad group.
									if (curPageCount > MainConfig.getScreenHeight() - appState.getTopOffset() - content.top - this.buttonRects[i].bottom)
									{
										x = this.buttonRects[i].width() + (pbr.left + pbr.width);
										y = MainConfig.getScreenHeight() - curPageCount + this.buttonRects[i].height() - 3;
									}
									else
									{
										x = pbr.width + pbr.left;
										y = appState.getTopOffset() + content.top + this.buttonRects[i].bottom;
									}
								}
								else
								{
									x = pbr.width + pbr.left;
									y = appState.getTopOffset() + pbr.height + this.buttonRects[i].bottom;
								}

								Bounds rect2 = new Bounds(x, y, tmpWidth + x, curPageCount + y);

								this.appState.showPopupView(i == 0 ? 1538 : 1539, this, rect2, appState.toViewGroup(this.parentView));
							}
							else if (i == 2)
							{
								zoomBars(KeyEvent.KEYCODE_DPAD_DOWN);
							}
							else if (i == 3)
							{
								zoomBars(KeyEvent.KEYCODE_DPAD_UP);
							}

							refreshView();
							return true;
						}
					}

					// A tap outside the buttons moves the cursor to the tapped bar. Without
					// supportsFeatureA it also toggles cursor display.
					this.selectBarAt((int) event.getX(), (int) event.getY(), event);

					if (!MainConfig.deviceInfo.supportsFeatureA)
					{
						cursorActive = !cursorActive;

						refreshView();
					}
				}
				else
				{
					for (int i = 0; i < this.buttonRects.length; i++)
					{
						if (this.buttonRects[i] != null && this.buttonRects[i].contains((int) event.getX(), (int) event.getY()))
						{
							if (i == 2)
							{
								zoomBars(KeyEvent.KEYCODE_DPAD_DOWN);
							}
							else if (i == 3)
							{
								zoomBars(KeyEvent.KEYCODE_DPAD_UP);
							}

							refreshView();
							return true;
						}
					}

					this.selectBarAt((int) event.getX(), (int) event.getY(), event);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				// Lifting the finger ends any pinch baseline.
				this.pinchX1 = 0;
				this.pinchX2 = 0;
				if (!shouldIgnoreInput(0))
				{
					if (loaded)
					{
						// After a vertical drag, a release whose vertical movement is over three
						// times the horizontal movement dispatches a swipe.
						if (Math.abs(deltaY) > Math.abs(deltaX) * 3)
						{
							dispatchSwipe();
						}
					}
					else if (!isHorizontalDrag())
					{
						boolean switchResult;

						if (!appState.simpleTouch)
						{
							switchResult = true;

							for (int i = 0; i < this.buttonRects.length; i++)
							{
								if (this.buttonRects[i] != null && this.buttonRects[i].contains((int) event.getX(), (int) event.getY()))
								{
									switchResult = false;
								}
							}
						}
						else
						{
							// In simple touch mode on form 1004, a tap in the sub-chart with the
							// cursor off steps to the next sub-chart. Stepping past BOLL (9)
							// reaches the default case of recomputeIndicator, which resets to
							// volume.
							if (pageModel.colorIndex == 1004 && !cursorActive && (volumeRect.contains((int) event.getX(), (int) event.getY())))
							{
								pageIndex++;

								if (pageIndex > 109)
								{
									pageIndex = 103;
								}

								this.recomputeIndicator();
								break;
							}

							switchResult = true;
						}

						// With supportsFeatureA, a tap inside the chart's horizontal span that hit
						// no button toggles the cursor.
						if (MainConfig.deviceInfo.supportsFeatureA && switchResult && (int) event.getX() >= mainRect.left && ((int) event.getX() <= mainRect.right))
						{
							cursorActive = !cursorActive;

							refreshView();
						}
					}
				}

				// Drag state is cleared on every release, so the next gesture starts fresh.
				loaded = false;
				deltaX = 0;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				// A vertical drag marks the gesture, and without supportsFeatureA it also turns
				// the cursor on so the drag can move it.
				if (isVerticalDrag())
				{
					loaded = true;

					// 拖拽游标
					if (!MainConfig.deviceInfo.supportsFeatureA)
					{
						cursorActive = true;
					}
				}

				if (cursorActive)
				{
					if (isHorizontalDrag() && !shouldIgnoreInput(0))
					{
						this.selectBarAt((int) event.getX(), (int) event.getY(), event); // 显示游标
					}
				}
				break;
			}
			default:
				break;
			}
		}

		return true;
	}

	@Override
	public void onHide()
	{
		// Repaints, then starts a full reload through onVisible(false), which also handles a
		// changed code.
		refreshView();
		onVisible(false);
	}

	/**
	 * Rebuilds everything derived from data for the current page, zoom and cursor: axis labels,
	 * visible window, layout, x coordinates, MAs and sub-chart lines. Callers use it after a load,
	 * zoom or page change, and it ends by repainting once more when a full load just arrived.
	 */
	@Override
	public void doWork()
	{
		busy = false;

		super.doWork();

		try
		{
			// 无可显示的数据
			if (recordCount <= 0)
			{
				// With no records, only the layout and a blank chart are prepared, and onFinish
				// may start a load.
				if (appState.isPad())
				{
					this.updateCoords();
				}
				else
				{
					this.layoutRects();
				}

				this.drawAll(null);

				if (this.appState.canSend(pageModel.colorIndex, pendingRequest))
				{
					this.onFinish();
				}
				return;
			}

			// 最大成交量
			long curPageCount = (showHighlight && selectable ? 100 : lastTick);
			// This first pass uses the extremes of the previous window. The same labels are set
			// again after prepareVisibleData refreshes lastTick.
			this.summaryValues[5] = AppUtil.formatUnits(curPageCount, 0, 2);

			curPageCount = (showHighlight && selectable ? 50 : lastTick / 2);

			this.summaryValues[6] = AppUtil.formatUnits(curPageCount, 0, 2);

			this.summaryValues[7] = "0";

			long showPrices = (lastTime - lastCount) / 4;

			prepareVisibleData();

			// 最大成交量
			curPageCount = (showHighlight && selectable ? 100 : lastTick);

			this.summaryValues[5] = AppUtil.formatUnits(curPageCount, 0, 2);

			curPageCount = (showHighlight && selectable ? 50 : lastTick / 2);

			this.summaryValues[6] = AppUtil.formatUnits(curPageCount, 0, 2);

			this.summaryValues[7] = "0";

			long nDataRange = lastTime - lastCount;

			// 价格刻度按四等分
			showPrices = nDataRange / 4;

			// The price axis shows five labels from lastCount up in quarters of the range. A low
			// of 1000 and a high of 1400 give 1400, 1300, 1200, 1100 and 1000.
			this.summaryValues[0] = AppUtil.formatPlain(lastCount + (4 * showPrices), this.priceDigits, this.precision);

			this.summaryValues[1] = AppUtil.formatPlain(lastCount + (3 * showPrices), this.priceDigits, this.precision);

			this.summaryValues[2] = AppUtil.formatPlain(lastCount + (showPrices * 2), this.priceDigits, this.precision);

			this.summaryValues[3] = AppUtil.formatPlain(showPrices + lastCount, this.priceDigits, this.precision);

			this.summaryValues[4] = AppUtil.formatPlain((lastCount), this.priceDigits, this.precision);

			if (appState.isPad())
			{
				this.updateCoords();
			}
			else
			{
				this.layoutRects();
			}

			// prepareVisibleData runs again after layout, so the window size, fresh buffers and
			// extremes match the rectangles that the coordinate steps below use.
			prepareVisibleData();

			// 绘制区域初始化
			if (appState.isPad())
			{
				this.updateCoords();
			}
			else
			{
				this.layoutRects();
			}

			try
			{
				// With the cursor off, rowLimit follows the newest bar of the page, or the last
				// record when all data fits. With the cursor on, it is kept inside the window, and
				// one left of the window jumps to the last record.
				if (!cursorActive)
				{
					// 数据不足一页
					if (recordCount < visibleCount)
					{
						rowLimit = recordCount - 1;
					}
					else
					{
						rowLimit = recordCount - this.visibleCount * pageIndex2 - 1;
					}
				}
				// 界面游标显示
				else
				{
					if (rowLimit < firstIndex)
					{
						rowLimit = recordCount - 1;
					}
					else if (rowLimit > firstIndex + this.visibleBarCount() - 1)
					{
						rowLimit = firstIndex + this.visibleBarCount() - 1;
					}
				}

				// The slot width is gap + 1, the same width calcBarWidth divides by, so the x
				// positions span the space it measured.
				int nScaleCount = barSpacings[spacingIndex] + 1;

				calcXCoords(mainRect, firstIndex, visibleBarCount(), nScaleCount); // 计算X坐标

				// Phones compute price MAs and the sub-chart, which also refreshes the table. Pads
				// compute only the net-value line and then the table.
				if (!appState.isPad())
				{
					calcPriceMa(data, mainRect, firstIndex, this.visibleBarCount(), nDataRange); // 计算均线坐标

					recomputeIndicator(); // 重新计算指标
				}
				else
				{
					calcClosePixels(data, mainRect, firstIndex, this.visibleBarCount(), nDataRange); // 计算净值坐标

					this.updateInfoRows();
				}
			}
			catch (Exception e)
			{
				LogUtil.logError("error",LogUtil.stackTraceToString(e));
			}

			// When the app state allows sending for this form and the pending request, onFinish is
			// called, which starts a load on supportsFeatureA devices.
			if (this.appState.canSend(pageModel.colorIndex, this.pendingRequest))
			{
				this.onFinish();
			}
		}
		catch (Exception e)
		{
			LogUtil.logError("error",LogUtil.stackTraceToString(e));
		}

		// enabled is cleared on every exit that reaches the end, including after an exception. The
		// early return for empty data skips this and the extra repaint.
		enabled = false;

		if (pendingRefresh) // 待刷新
		{
			pendingRefresh = false;
			refreshView();
		}
	}
}
