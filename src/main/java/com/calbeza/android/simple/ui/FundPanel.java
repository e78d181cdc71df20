/*
 * Draws one of three market-detail pages, chosen by the id given to the constructor, which becomes
 * pageModel.colorIndex: page 1250 shows the best bid and ask queues, page 1251 the ten-level order
 * book with day statistics, and page 1252 big-order totals with a pie chart and a list. onPrepare
 * installs placeholder tables, onVisible sends command 20115, 43 or 20119 for the page, and encode
 * writes the body. onDataLoaded parses the reply into cellText, labels, colors and the queue
 * arrays, then recomputes column widths. onDraw picks a drawing routine by page and by
 * MainConfig.deviceInfo.supportsFeatureN, and the sellRegion and priceRegion it records drive
 * double taps in onTouchEvent. Page 1251 without extendedMode leaves drawing, key handling,
 * initState and doWork to the parent class.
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
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.CanvasPainter;
import com.calbeza.android.simple.tool.LogUtil;

import java.util.Arrays;
import java.util.Vector;

/**
 * 买卖队列、十档报价与大单监控面板
 */
public class FundPanel extends QuoteDetailView
{
    /**
     * Base price read by readQuote; depth prices equal to it keep the default 0xfff0f0f0, higher
     * ones get AppUtil.colorUp and lower ones AppUtil.colorDown, and resetPages passes it to
     * AppUtil.trendColor. buildTable shadows it with a local taken from quoteValues[0].
     */
    private int referencePrice;
    /**
     * Lines built by wrapLines from topPrices and bottomPrices, each short enough to fit
     * getMaxScroll() with a 6-pixel margin; both are rebuilt whenever resetPages or onPrepare for
     * page 1250 runs.
     */
    private Vector topLines;
    private Vector bottomLines;
    /**
     * Queue entries read by readQuote, at most 50 per side; topValues follow the buy-one block and
     * bottomValues the sell-one block, and each is null when its count is zero or less.
     */
    private long[] topValues;
    private long[] bottomValues;
    /**
     * Display strings for topValues and bottomValues, each the raw value divided by 100 with the
     * remainder dropped, so 12345 becomes "123"; drawQueue and drawSummaryGrid right-align them in
     * fixed-width cells.
     */
    private String[] topPrices;
    private String[] bottomPrices;
    /**
     * Down time of the last tap inside sellRegion or priceRegion, zero before the first. One value
     * serves both regions, so a second tap within 500 ms counts as a double tap even when it lands
     * in the other region.
     */
    private long lastClickTime = 0;
    /**
     * Down time of the gesture being lifted, compared with lastClickTime so one gesture is never
     * counted as two taps.
     */
    private long downTime = 0;
    /**
     * Text grid of the current page. After a reply its shape depends on the page: 5 rows of 4 for
     * 1250, 37 rows of 3 after buildTable for 1251, and for 1252 half the rows of the reply with
     * twice its columns. onPrepare installs placeholders of other shapes.
     */
    private String[][] cellText;
    /**
     * Per-cell colors for the page 1250 grid only, kept in step with cellText by resetPages; the
     * other pages color their cells through the inherited colors array.
     */
    private int[][] cellColors;
    /**
     * Widest text plus 6 pixels for each column of cellText, from computeColumnWidths; onDraw
     * draws nothing for these pages until this, colors and visibleWidths are all set.
     */
    private int[] columnWidths;
    /**
     * Window of cellText columns that fits getMaxScroll(), from firstColumn to lastColumn
     * inclusive; the left and right keys move firstColumn and computeVisibleColumns then finds
     * lastColumn.
     */
    private int firstColumn = 0;
    private int lastColumn = 0;
    /**
     * Widths of the columns inside that window, each widened by an equal share of the spare width.
     */
    private int[] visibleWidths;
    /**
     * True when every column from firstColumn to the end fits, in which case the right key does
     * nothing.
     */
    private boolean allFit = false;
    /**
     * Four widths for the statistics rows of page 1251, which are drawn two per line: left label,
     * left value, right label, right value. Set by buildTable only on devices without
     * supportsFeatureN.
     */
    private int[] columnPads;
    /**
     * True when the statistics pairs cannot fit side by side; drawTable then draws every table
     * row, statistics included, as plain three-column rows.
     */
    private boolean tooNarrow;

    public FundPanel(Activity act, View parent, int id, Bounds r)
    {
        super(act, parent, id, r);
        // The id picks the page, so it must be stored before onPrepare, which switches on it to
        // choose the placeholder table.
        this.pageModel.colorIndex = id;
        onPrepare();

        // Starts the periodic refresh unless one is already running or MainConfig does not allow
        // this page code; onRefresh and onDataLoaded make the same check.
        if (refreshTask == null && MainConfig.isAllowedCode(this.pageModel.colorIndex))
        {
            scheduleRefresh(this, appState.hqRefreshTime);
        }
    }

    /**
     * Reads the 27 extra order-book values sent with command 43 into extraValues; buildTable reads
     * indexes 0 to 19 as price and volume pairs for buy six to ten and sell six to ten. The field
     * must be exactly 108 bytes, 27 values of 4 bytes. Any other length turns extendedMode off and
     * returns false, so the page falls back to the parent's layout. A negative length also returns
     * false.
     */
    private boolean readPrices(ResponsePacket packet)
    {
        boolean result = false;
        // Replaced on every call, so values from an earlier reply never survive into this one.
        extraValues = new long[27];
        int fieldLen = packet.safeRead(packet.buffer, packet.offset, 4);
        if (fieldLen >= 0)
        {
            int fieldStart = packet.offset;
            if (extendedMode)
            {
                if (fieldLen != 108)
                {
                    extendedMode = false;
                    return result;
                }
                // 成对读取，下标 25 之后再多读一个值
                int next;
                // Pairs run (0,1), (2,3) and so on up to (24,25); the extra read after the pair
                // ending at 25 fills index 26 and next becomes 27, which ends the loop after
                // exactly 27 reads.
                for (int index = 0; index < 27; index = next)
                {
                    next = index + 1;
                    extraValues[index] = packet.readBcd(packet.buffer, packet.offset, 4);
                    extraValues[next] = packet.readBcd(packet.buffer, packet.offset, 4);
                    if (next == 25)
                    {
                        next++;
                        extraValues[next] = packet.readBcd(packet.buffer, packet.offset, 4);
                    }
                    next++;
                }
            }
            // Moves to the end of the field by its declared length rather than by what was read,
            // so the next field starts in the right place even when nothing was read.
            packet.offset = fieldLen + fieldStart;
            result = true;
        }
        return result;
    }

    /**
     * Fills the 1250 grid from the quoteValues that readQuote just parsed. Row 0 is total buy and
     * its average price from indexes 6 and 7, row 1 total buy minus total sell using index 8, and
     * row 2 total sell and its average from 8 and 9. Row 3 holds the buy-one price, lots and order
     * count from 0, 2 and 1, and row 4 the sell-one values from 3, 5 and 4. Volumes are divided by
     * 100, so 250000 shows as 2500. It must run after readQuote, since it reads the arrays that
     * call replaced.
     */
    private void resetPages()
    {
        // Reallocated only when missing or when the row count changed, for example after onPrepare
        // replaced cellText; every cell is then reset to 0xfff0f0f0 before the colored ones are
        // set.
        if (cellColors == null || cellColors.length != cellText.length)
        {
            cellColors = new int[cellText.length][cellText[0].length];
        }
        for (int i = 0; i < cellColors.length; i++)
        {
            for (int j = 0; j < cellColors[i].length; j++)
            {
                cellColors[i][j] = 0xfff0f0f0;
            }
        }
        cellText[0][1] = Long.toString(quoteValues[6] / 100L);
        cellColors[0][1] = AppUtil.colorUp;
        cellText[0][3] = AppUtil.formatSigned(quoteValues[7], false, true, priceScale, accountType);
        cellColors[0][3] = AppUtil.trendColor(quoteValues[7], referencePrice);

        // The difference is colored by its sign, through trendColor against zero.
        cellText[1][1] = Long.toString((quoteValues[6] - quoteValues[8]) / 100L);
        cellColors[1][1] = AppUtil.trendColor(quoteValues[6] - quoteValues[8], 0L);

        cellText[2][1] = Long.toString(quoteValues[8] / 100L);
        cellColors[2][1] = AppUtil.colorDown;
        cellText[2][3] = AppUtil.formatSigned(quoteValues[9], false, true, priceScale, accountType);
        cellColors[2][3] = AppUtil.trendColor(quoteValues[9], referencePrice);

        cellText[3][1] = AppUtil.formatSigned(quoteValues[0], false, true, priceScale, accountType);
        cellColors[3][1] = AppUtil.trendColor(quoteValues[0], referencePrice);
        cellText[3][2] = Long.toString(quoteValues[2] / 100L) + "手";
        cellColors[3][2] = 0xffffaa00;
        cellText[3][3] = Long.toString(quoteValues[1]) + "笔";
        cellColors[3][3] = 0xffffaa00;

        cellText[4][1] = AppUtil.formatSigned(quoteValues[3], false, true, priceScale, accountType);
        cellColors[4][1] = AppUtil.trendColor(quoteValues[3], referencePrice);
        cellText[4][2] = Long.toString(quoteValues[5] / 100L) + "手";
        cellColors[4][2] = 0xffffaa00;
        cellText[4][3] = Long.toString(quoteValues[4]) + "笔";
        cellColors[4][3] = 0xffffaa00;

        // Rewraps both queues at the current width so the line lists follow the newest reply.
        topLines = wrapLines(topPrices);

        bottomLines = wrapLines(bottomPrices);
    }

    /**
     * Builds the 37-row, 3-column table that drawTable shows on page 1251. Rows 0 to 9 run from
     * sell ten down to sell one, rows 10 to 19 from buy one to buy ten, rows 20 to 35 hold day
     * statistics as label and value, and row 36 stays empty. Levels one to five come from
     * quoteValues and levels six to ten from extraValues filled by readPrices, so both must be
     * loaded. It also derives the order ratio and difference and, without supportsFeatureN, the
     * paddings for drawing the statistics in pairs.
     */
    private void buildTable()
    {
        cellText = new String[37][3];
        // This is the inherited colors array that drawTable reads; every cell starts at 0xfff0f0f0
        // with empty text, so cells not set below draw as nothing.
        colors = new int[cellText.length][cellText[0].length];
        for (int i = 0; i < colors.length; i++)
        {
            for (int j = 0; j < colors[i].length; j++)
            {
                colors[i][j] = 0xfff0f0f0;
                cellText[i][j] = "";
            }
        }
        // Prices on this page are colored against quoteValues[0], not against the referencePrice
        // field.
        long referencePrice = quoteValues[0];
        cellText[0][0] = "卖十";
        cellText[1][0] = "卖九";
        cellText[2][0] = "卖八";
        cellText[3][0] = "卖七";
        cellText[4][0] = "卖六";
        cellText[5][0] = "卖五";
        cellText[6][0] = "卖四";
        cellText[7][0] = "卖三";
        cellText[8][0] = "卖二";
        cellText[9][0] = "卖一";
        cellText[19][0] = "买十";
        cellText[18][0] = "买九";
        cellText[17][0] = "买八";
        cellText[16][0] = "买七";
        cellText[15][0] = "买六";
        cellText[14][0] = "买五";
        cellText[13][0] = "买四";
        cellText[12][0] = "买三";
        cellText[11][0] = "买二";
        cellText[10][0] = "买一";
        int i = 0;
        int i2 = 15;
        // extraValues 0 to 9 hold buy six to buy ten as price and volume pairs; the price at index
        // i goes to row 15 + i / 2, so index 0 lands on 买六 and index 8 on 买十.
        while (i < 10)
        {
            cellText[i2][1] = AppUtil.formatSigned(extraValues[i], false, true, priceScale, accountType);
            colors[i2][1] = AppUtil.trendColor(extraValues[i], referencePrice);
            cellText[i2][2] = Long.toString(extraValues[i + 1] / 100L);
            colors[i2][2] = 0xffffaa00;
            i += 2;
            i2++;
        }
        // extraValues 10 to 19 hold sell six to sell ten; rows count down from 4, so index 10
        // lands on 卖六 in row 4 and index 18 on 卖十 in row 0, matching rows 0 to 9 running from 卖十
        // to 卖一.
        i = 10;
        i2 = 4;
        while (i < 20)
        {
            cellText[i2][1] = AppUtil.formatSigned(extraValues[i], false, true, priceScale, accountType);
            colors[i2][1] = AppUtil.trendColor(extraValues[i], referencePrice);
            cellText[i2][2] = Long.toString(extraValues[i + 1] / 100L);
            colors[i2][2] = 0xffffaa00;
            i += 2;
            i2--;
        }
        // Levels one to five come from fixed quoteValues slots, each price followed by its volume:
        // sell five to sell one use indexes 25, 23, 17, 15 and 13, and buy one to buy five use 7,
        // 9, 11, 19 and 21.
        cellText[5][1] = AppUtil.formatSigned(quoteValues[25], false, true, priceScale, accountType);
        colors[5][1] = AppUtil.trendColor(quoteValues[25], referencePrice);
        cellText[5][2] = Long.toString(quoteValues[26] / 100L);
        colors[5][2] = 0xffffaa00;
        cellText[6][1] = AppUtil.formatSigned(quoteValues[23], false, true, priceScale, accountType);
        colors[6][1] = AppUtil.trendColor(quoteValues[23], referencePrice);
        cellText[6][2] = Long.toString(quoteValues[24] / 100L);
        colors[6][2] = 0xffffaa00;
        cellText[7][1] = AppUtil.formatSigned(quoteValues[17], false, true, priceScale, accountType);
        colors[7][1] = AppUtil.trendColor(quoteValues[17], referencePrice);
        cellText[7][2] = Long.toString(quoteValues[18] / 100L);
        colors[7][2] = 0xffffaa00;
        cellText[8][1] = AppUtil.formatSigned(quoteValues[15], false, true, priceScale, accountType);
        colors[8][1] = AppUtil.trendColor(quoteValues[15], referencePrice);
        cellText[8][2] = Long.toString(quoteValues[16] / 100L);
        colors[8][2] = 0xffffaa00;
        cellText[9][1] = AppUtil.formatSigned(quoteValues[13], false, true, priceScale, accountType);
        colors[9][1] = AppUtil.trendColor(quoteValues[13], referencePrice);
        cellText[9][2] = Long.toString(quoteValues[14] / 100L);
        colors[9][2] = 0xffffaa00;
        cellText[10][1] = AppUtil.formatSigned(quoteValues[7], false, true, priceScale, accountType);
        colors[10][1] = AppUtil.trendColor(quoteValues[7], referencePrice);
        cellText[10][2] = Long.toString(quoteValues[8] / 100L);
        colors[10][2] = 0xffffaa00;
        cellText[11][1] = AppUtil.formatSigned(quoteValues[9], false, true, priceScale, accountType);
        colors[11][1] = AppUtil.trendColor(quoteValues[9], referencePrice);
        cellText[11][2] = Long.toString(quoteValues[10] / 100L);
        colors[11][2] = 0xffffaa00;
        cellText[12][1] = AppUtil.formatSigned(quoteValues[11], false, true, priceScale, accountType);
        colors[12][1] = AppUtil.trendColor(quoteValues[11], referencePrice);
        cellText[12][2] = Long.toString(quoteValues[12] / 100L);
        colors[12][2] = 0xffffaa00;
        cellText[13][1] = AppUtil.formatSigned(quoteValues[19], false, true, priceScale, accountType);
        colors[13][1] = AppUtil.trendColor(quoteValues[19], referencePrice);
        cellText[13][2] = Long.toString(quoteValues[20] / 100L);
        colors[13][2] = 0xffffaa00;
        cellText[14][1] = AppUtil.formatSigned(quoteValues[21], false, true, priceScale, accountType);
        colors[14][1] = AppUtil.trendColor(quoteValues[21], referencePrice);
        cellText[14][2] = Long.toString(quoteValues[22] / 100L);
        colors[14][2] = 0xffffaa00;
        // Rows 20 to 22 are not drawn by drawTable's row loop; it passes their values to
        // drawColumnHeader instead.
        cellText[20][0] = "最新";
        colors[20][0] = 0xfff0f0f0;
        cellText[20][2] = AppUtil.formatSigned(quoteValues[4], false, true, priceScale, accountType);
        colors[20][2] = AppUtil.trendColor(quoteValues[4], referencePrice);
        cellText[21][0] = "涨跌";
        colors[21][0] = 0xfff0f0f0;
        cellText[21][2] = AppUtil.formatSigned(quoteValues[29], false, false, priceScale, accountType);
        colors[21][2] = AppUtil.trendColor(quoteValues[29], 0L);
        cellText[22][0] = "幅度";
        colors[22][0] = 0xfff0f0f0;
        cellText[22][2] = AppUtil.formatPercent(quoteValues[30], 10000, false);
        // Column 1 of row 22 is never set here, so this copies the 0xfff0f0f0 default.
        colors[22][2] = colors[22][1];
        cellText[23][0] = "换手";
        colors[23][0] = 0xfff0f0f0;
        cellText[23][2] = AppUtil.formatPercent(quoteValues[34], 10000, false);
        colors[23][2] = 0xffffaa00;
        cellText[24][0] = "现手";
        colors[24][0] = 0xfff0f0f0;
        cellText[24][2] = Long.toString(quoteValues[27] / 100L);
        colors[24][2] = 0xffffaa00;
        cellText[25][0] = "总手";
        colors[25][0] = 0xfff0f0f0;
        cellText[25][2] = Long.toString(quoteValues[5] / 100L);
        colors[25][2] = 0xffffaa00;
        cellText[26][0] = "总额";
        colors[26][0] = 0xfff0f0f0;
        cellText[26][2] = AppUtil.formatSigned(quoteValues[6] / 10L, false, true, priceScale, accountType);
        colors[26][2] = 0xff11ffff;
        cellText[27][0] = "均价";
        colors[27][0] = 0xfff0f0f0;
        cellText[27][2] = AppUtil.formatSigned(quoteValues[28], false, true, priceScale, accountType);
        colors[27][2] = AppUtil.trendColor(quoteValues[28], referencePrice);
        cellText[28][0] = "开盘";
        colors[28][0] = 0xfff0f0f0;
        cellText[28][2] = AppUtil.formatSigned(quoteValues[1], false, true, priceScale, accountType);
        colors[28][2] = AppUtil.trendColor(quoteValues[1], referencePrice);
        cellText[29][0] = "昨收";
        colors[29][0] = 0xfff0f0f0;
        cellText[29][2] = AppUtil.formatSigned(quoteValues[0], false, true, priceScale, accountType);
        colors[29][2] = AppUtil.trendColor(quoteValues[0], referencePrice);
        cellText[30][0] = "最高";
        colors[30][0] = 0xfff0f0f0;
        cellText[30][2] = AppUtil.formatSigned(quoteValues[2], false, true, priceScale, accountType);
        colors[30][2] = AppUtil.trendColor(quoteValues[2], referencePrice);
        cellText[31][0] = "最低";
        colors[31][0] = 0xfff0f0f0;
        cellText[31][2] = AppUtil.formatSigned(quoteValues[3], false, true, priceScale, accountType);
        colors[31][2] = AppUtil.trendColor(quoteValues[3], referencePrice);
        // Sums visible volume over all ten levels from the same slots the rows above display: the
        // buy side from quoteValues 8, 10, 12, 20 and 22 plus the odd extraValues 1 to 9, and the
        // sell side from quoteValues 14, 16, 18, 24 and 26 plus the odd extraValues 11 to 19.
        long totalBuy = quoteValues[8] + quoteValues[10] + quoteValues[12] + quoteValues[20] + quoteValues[22] + extraValues[1] + extraValues[3] + extraValues[5] + extraValues[7] + extraValues[9];
        long totalSell = quoteValues[14] + quoteValues[16] + quoteValues[18] + quoteValues[24] + quoteValues[26] + extraValues[11] + extraValues[13] + extraValues[15] + extraValues[17] + extraValues[19];
        // Order ratio on a scale where 10000 stands for 100%. It is skipped when both sides are
        // zero, so nothing divides by zero and quoteValues[31] keeps its earlier value. With 3000
        // bought and 1000 sold the second branch gives 2000 * 10000 / 4000 = 5000, half of full
        // scale.
        if (totalBuy + totalSell != 0L)
        {
            // Above a difference of 10000 the sum is divided by 100 first and the difference
            // multiplied by only 100. This keeps the same scale with a smaller product: 50000
            // bought and 10000 sold give 40000 * 100 / 600 = 6666.
            if (Math.abs(totalBuy - totalSell) > 10000L)
            {
                quoteValues[31] = (totalBuy - totalSell) * 100L / ((totalBuy + totalSell) / 100L);
            }
            else
            {
                quoteValues[31] = (totalBuy - totalSell) * 1000L * 10L / (totalBuy + totalSell);
            }
        }
        quoteValues[32] = (totalBuy - totalSell);
        // Range over previous close on the same 10000 scale: high 1100, low 1000 and close 1000
        // give 1000. It is skipped when the close is zero, which would throw an
        // ArithmeticException.
        if (quoteValues[0] != 0L)
        {
            quoteValues[33] = (quoteValues[2] - quoteValues[3]) * 1000L * 10L / quoteValues[0];
        }
        cellText[32][0] = "委比";
        colors[32][0] = 0xfff0f0f0;
        cellText[32][2] = AppUtil.formatPercent(quoteValues[31], 10000, false);
        colors[32][2] = AppUtil.trendColor(quoteValues[31], 0L);
        cellText[33][0] = "委差";
        colors[33][0] = 0xfff0f0f0;
        cellText[33][2] = Long.toString(quoteValues[32] / 100L);
        colors[33][2] = AppUtil.trendColor(quoteValues[32], 0L);
        cellText[34][0] = "内盘";
        colors[34][0] = 0xfff0f0f0;
        cellText[34][2] = Long.toString(quoteValues[35] / 100L);
        colors[34][2] = AppUtil.colorDown;
        cellText[35][0] = "外盘";
        colors[35][0] = 0xfff0f0f0;
        cellText[35][2] = Long.toString(quoteValues[36] / 100L);
        colors[35][2] = AppUtil.colorUp;

        // Computes the four paddings for statistics rows 23 onward, which drawTable places two per
        // line, odd rows on the left and even rows on the right.
        if (!MainConfig.deviceInfo.supportsFeatureN)
        {
            columnPads = new int[4];
            // All four slots start at the width of the 外盘 label, taken as the width of every
            // two-character label; the two value slots then grow to the widest value on their
            // side.
            Arrays.fill(columnPads, painter.textWidth(cellText[35][0]));
            int labelWidth = columnPads[0] * 2;
            for (int i3 = 23; i3 < cellText.length; i3++)
            {
                int swidth = painter.textWidth(cellText[i3][2]);
                // Even rows are drawn on the right, so their values size slot 3; odd rows size
                // slot 1.
                if (i3 % 2 == 0 && swidth > columnPads[3])
                {
                    columnPads[3] = swidth;
                }
                else if (i3 % 2 > 0 && swidth > columnPads[1])
                {
                    columnPads[1] = swidth;
                }
            }
            // A line takes 6 + left label + left value + 6 + right label + right value + 6 pixels,
            // hence the 18, and the leftover is shared among the four slots. With width 480,
            // labels of 28 and values of 60 and 70, the gap is (480 - 18 - 60 - 70 - 56) / 4 = 69,
            // and the padded slots plus 18 add back up to 480.
            int gap = (getMaxScroll() - 18 - columnPads[1] - columnPads[3] - labelWidth) / 4;
            tooNarrow = (gap < 0);
            if (!tooNarrow)
            {
                for (int k = 0; k < columnPads.length; k++)
                {
                    columnPads[k] = columnPads[k] + gap;
                }
            }
        }
    }

    /**
     * Draws the 1251 table built by buildTable and returns the baseline below the last line drawn.
     * drawColumnHeader draws the latest price, change and amplitude from rows 20 to 22 and reports
     * a spacing and a start y. The book rows follow, and the visible column window decides which
     * of label, price and volume appear. Along the way it records sellRegion over the sell rows
     * and priceRegion over the buy rows for onTouchEvent.
     */
    private synchronized int drawTable(CanvasPainter canvas, int top, int start, int end, String[][] table)
    {
        int leftX = 0;
        int midX = 0;
        int rightX = 0;
        // Labels start 6 pixels from the left, prices end at three fifths of the width and volumes
        // end 6 pixels from the right edge.
        if (!MainConfig.deviceInfo.supportsFeatureN)
        {
            leftX = 6;
            midX = getMaxScroll() * 3 / 5;
            rightX = getMaxScroll() - 6;
        }
        int startY = top - readScrollY();
        if (!MainConfig.deviceInfo.supportsFeatureN)
        {
            drawHighlight(canvas, 3, 0);
        }
        int[] header = drawColumnHeader(canvas, table[20][2], table[21][2], table[22][2], colors[20][2], 6, startY, 24);
        // Row spacing is header[0] clamped to 0..6: a header value of 10 gives 6, 4 gives 4, and
        // zero or less gives 0.
        int gap;
        if (header[0] > 0)
        {
            if (header[0] > 6)
            {
                gap = 6;
            }
            else
            {
                gap = header[0];
            }
        }
        else
        {
            gap = 0;
        }
        int rowStep = measureHeight() + gap;
        // Text is drawn on its baseline, so a separator one text height above the first baseline
        // sits over the first row.
        int offsetY = header[1] + rowStep;
        canvas.setPaintColor(0xff2b2b2b);
        canvas.drawLine(leftX, offsetY - measureHeight(), rightX, offsetY - measureHeight());
        int x = 0;
        // Only the 20 book rows are drawn here when the statistics fit in pairs; when tooNarrow
        // the loop runs through all 37 rows, drawing the statistics as plain rows too.
        for (int row = 0; row < (tooNarrow ? table.length : 20); row++)
        {
            // 第 20 至 22 行已由表头绘制
            if (row == 20)
            {
                row += 3;
            }
            int col = firstColumn;
            int usedWidth = 0;
            for (; col <= lastColumn; col++)
            {
                canvas.setPaintColor(colors[row][col]);
                int width = visibleWidths[col - firstColumn];
                // Only columns inside firstColumn..lastColumn are drawn, but each keeps a fixed
                // anchor: column 0 left-aligned at leftX, column 1 right-aligned at midX and
                // column 2 right-aligned at rightX.
                if (col == 0)
                {
                    x = leftX;
                }
                else if (col == 1)
                {
                    x = midX;
                }
                else
                {
                    x = rightX;
                }
                canvas.drawTextAligned(table[row][col], x, offsetY, col != 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                usedWidth += width;
            }
            // After 卖一 the sell block ends, so sellRegion spans from the scrolled top to this
            // baseline and a separator goes below it; after 买十, priceRegion spans from there to
            // this baseline. onDraw clears both before each draw.
            if (row == 9)
            {
                sellRegion = new Bounds(0, 0 - readScrollY() + 0, getMaxScroll(), offsetY);
                canvas.setPaintColor(0xff2b2b2b);
                canvas.drawLine(leftX, offsetY + gap, rightX, offsetY + gap);
            }
            else if (row == 19)
            {
                priceRegion = new Bounds(0, sellRegion.bottom, getMaxScroll(), offsetY);
                canvas.setPaintColor(0xff2b2b2b);
                canvas.drawLine(leftX, offsetY + gap, rightX, offsetY + gap);
            }
            offsetY += rowStep;
        }
        if (!tooNarrow)
        {
            // Draws the statistics two per line. An odd row sets x to 6 and draws its label and
            // value, the following even row continues from that x, and only after the even row
            // does the baseline move down, so rows 23 and 24 share a line, as do 25 and 26.
            for (int row = 23; row < table.length; row++)
            {
                if (row % 2 != 0)
                {
                    x = 6;
                }
                for (int col = 0; col < 3; col += 2)
                {
                    canvas.setPaintColor(colors[row][col]);
                    canvas.drawTextAligned(table[row][col], x, offsetY, col > 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    // After a label, x moves past the label and value slots of its side, so the
                    // right-aligned value ends at that side's right edge; after the value x is
                    // left alone.
                    x = col == 0 ? (row % 2 != 0 ? columnPads[0] + columnPads[1] : columnPads[2] + columnPads[3]) + x : x;
                }
                x += 6;
                offsetY = row % 2 == 0 ? offsetY + rowStep : offsetY;
            }
            return offsetY;
        }
        return offsetY;
    }

    /**
     * Joins items, each followed by a space, into lines no wider than getMaxScroll() minus a
     * 6-pixel margin, closing the current line before the item that would overflow it. Null or
     * empty input gives an empty Vector, and the final partial line is kept only if it is
     * non-empty.
     */
    private Vector wrapLines(String[] items)
    {
        Vector lines;
        if (items != null && items.length != 0)
        {
            lines = new Vector<>();
            String line = "";
            for (int i = 0; i < items.length; i++)
            {
                if (measureText(line + items[i] + " ") + 6.0F > getMaxScroll())
                {
                    lines.addElement(line);
                    line = "";
                }
                line = line + items[i] + " ";
            }
            if (!line.equals(""))
            {
                lines.addElement(line);
            }
            return lines;
        }
        lines = new Vector<>();
        return lines;
    }

    /**
     * Finds how many columns from firstColumn fit in getMaxScroll(), stores the last in lastColumn
     * and sets allFit when the end of widths is reached. It returns the window's widths, each
     * widened by an equal share of the spare space minus 3. For widths 50, 80 and 80 in a width of
     * 300, all three fit with 90 spare, so each gains 90 / 3 - 3 = 27, giving 77, 107 and 107.
     */
    private int[] computeVisibleColumns(int[] widths)
    {
        int i = 0;
        allFit = true;
        int col = firstColumn;
        int total = 0;
        for (; col < widths.length; col++)
        {
            total += widths[col];
            if (total > getMaxScroll())
            {
                lastColumn = col - 1;
                // The overflowing column is taken back out of total, so the spare space counts
                // only the columns kept.
                total -= widths[col];
                allFit = false;
                break;
            }
        }
        if (allFit)
        {
            lastColumn = widths.length - 1;
        }
        int[] result = new int[lastColumn - firstColumn + 1];
        int extra = (getMaxScroll() - total) / result.length - 3;
        for (; i < result.length; i++)
        {
            result[i] = widths[firstColumn + i] + extra;
        }
        return result;
    }

    /**
     * Measures every cell and keeps the widest text plus 6 pixels for each column, counting null
     * cells as 0. The column count comes from row 0, so every row must be at least that long. A
     * null table returns null, and onDraw then draws nothing for the page.
     */
    private int[] computeColumnWidths(String[][] table)
    {
        if (table != null)
        {
            int[] widths = new int[table[0].length];
            for (int i = 0; i < widths.length; i++)
            {
                widths[i] = 0;
                for (int j = 0; j < table.length; j++)
                {
                    int width;
                    if (table[j][i] == null)
                    {
                        width = 0;
                    }
                    else
                    {
                        width = (int) measureText(table[j][i]) + 6;
                    }
                    if (width > widths[i])
                    {
                        widths[i] = width;
                    }
                }
            }
            return widths;
        }
        return null;
    }

    /**
     * Draws page 1250 on devices with supportsFeatureN as a 20-row grid split at half the width.
     * The left half shows the sell-one summary and sell queue in rows 1 to 10 and the buy-one
     * summary and buy queue below. The right half shows the twenty depth levels from labels.
     * initState sizes the scroll area to the same 20 rows.
     */
    private synchronized void drawSummaryGrid(CanvasPainter canvas)
    {
        int half = getMaxScroll() / 2;
        // Cells are five digits wide, and if the space left beyond whole cells is over half a
        // cell, one more cell is squeezed in: with half 240 and a cell of 50, 4 cells leave 40,
        // which is over 25, so 5 cells of 48 are used.
        int cellWidth = (int) measureText("88888");
        int perLine = half / cellWidth;
        if (half % cellWidth > cellWidth / 2)
        {
            perLine++;
            cellWidth = half / perLine;
        }
        int rowHeight = measureHeight() + 3;
        setupPaintOff();
        canvas.setPaintColor(0xff2b2b2b);
        canvas.drawLine(content.left + half - 1, 0, content.left + half - 1, 20 * rowHeight);
        canvas.drawLine(0, 1, content.width(), 1);
        canvas.drawLine(0, 20 * rowHeight, content.width(), 20 * rowHeight);
        setupPaintText();
        int startX = 0;
        int offsetY = 0 + rowHeight;
        if (cellText != null && cellText.length > 4)
        {
            String joined = "";
            for (int i = 0; i < cellText[4].length; i++)
            {
                joined = joined + cellText[4][i];
            }
            // Spreads the summary cells across the half by dividing the space left after their
            // joined text evenly among them.
            int spacing = (half - (int) measureText(joined)) / cellText[4].length;
            for (int i = 0; i < cellText[4].length; i++)
            {
                canvas.setPaintColor(cellColors[4][i]);
                canvas.drawTextAligned(cellText[4][i], startX, offsetY - 3, Paint.Align.LEFT);
                startX += (int) measureText(cellText[4][i]) + spacing;
            }
        }
        setupPaintOff();
        canvas.setPaintColor(0xff2b2b2b);
        canvas.drawLine(0, offsetY, half, offsetY);
        setupPaintText();
        offsetY += rowHeight;
        canvas.setPaintColor(AppUtil.colorDown);
        if (bottomPrices != null)
        {
            int xStep = 0;
            // Nine queue lines fit in the ten-row block below its summary row, so entries past 9 *
            // perLine are not drawn. Each entry is right-aligned at the end of its cell, and a new
            // line starts after every perLine entries.
            for (int i = 0; i < Math.min(9 * perLine, bottomPrices.length); i++)
            {
                xStep += cellWidth - 3;
                canvas.drawTextAligned(bottomPrices[i], xStep, offsetY - 3, Paint.Align.RIGHT);
                if (i > 0 && (i + 1) % perLine == 0)
                {
                    offsetY += rowHeight;
                    xStep = 0;
                }
            }
        }
        setupPaintOff();
        // The buy side always starts at row 10, however many sell lines were drawn.
        offsetY = rowHeight * 10;
        canvas.setPaintColor(0xff2b2b2b);
        canvas.drawLine(0, offsetY, half, offsetY);
        setupPaintText();
        startX = 0;
        offsetY += rowHeight;
        canvas.setPaintColor(AppUtil.colorUp);
        if (cellText != null && cellText.length > 4)
        {
            String joined = "";
            for (int i = 0; i < cellText[3].length; i++)
            {
                joined = joined + cellText[3][i];
            }
            int spacing = (half - (int) measureText(joined)) / cellText[3].length;
            for (int i = 0; i < cellText[3].length; i++)
            {
                canvas.setPaintColor(cellColors[3][i]);
                canvas.drawTextAligned(cellText[3][i], startX, offsetY - 3, Paint.Align.LEFT);
                startX += (int) measureText(cellText[3][i]) + spacing;
            }
        }
        setupPaintOff();
        canvas.setPaintColor(0xff2b2b2b);
        canvas.drawLine(0, offsetY, half, offsetY);
        setupPaintText();
        offsetY += rowHeight;
        canvas.setPaintColor(AppUtil.colorUp);
        if (topPrices != null)
        {
            int xStep = 0;
            for (int i = 0; i < Math.min(9 * perLine, topPrices.length); i++)
            {
                xStep += cellWidth - 3;
                canvas.drawTextAligned(topPrices[i], xStep, offsetY - 3, Paint.Align.RIGHT);
                if (i > 0 && (i + 1) % perLine == 0)
                {
                    offsetY += rowHeight;
                    xStep = 0;
                }
            }
        }
        setupPaintOff();
        offsetY = rowHeight * 10;
        canvas.setPaintColor(0xff2b2b2b);
        canvas.drawLine(0, offsetY, half, offsetY);
        // labels and the inherited colors come from readQuote's depth section: twenty rows from
        // sell ten to buy ten. A price stored as -1 is drawn as --, and a volume starting with a
        // minus sign is drawn as 0.
        if (labels != null)
        {
            setupPaintText();
            int colWidth = half / 3;
            String[] names = {"卖十", "卖九", "卖八", "卖七", "卖六",
                    "卖五", "卖四", "卖三", "卖二", "卖一", "买一",
                    "买二", "买三", "买四", "买五", "买六", "买七",
                    "买八", "买九", "买十"};
            int rowY = rowHeight;
            for (int i = 0; i < 20; i++)
            {
                canvas.setPaintColor(colors[i][0]);
                canvas.drawTextAligned(names[i], half, rowY - 3, Paint.Align.LEFT);
                canvas.setPaintColor(colors[i][1]);
                canvas.drawTextAligned(labels[i][0].startsWith("-") ? "--" : labels[i][0], half + colWidth, rowY - 3, Paint.Align.LEFT);
                canvas.setPaintColor(colors[i][2]);
                canvas.drawTextAligned(labels[i][1].startsWith("-") ? "0" : labels[i][1], colWidth * 3 + half - 3, rowY - 3, Paint.Align.RIGHT);
                if (i == 9)
                {
                    setupPaintOff();
                    canvas.setPaintColor(0xff2b2b2b);
                    canvas.drawLine(half, rowY, half * 2, rowY);
                    setupPaintText();
                }
                rowY += rowHeight;
            }
        }
    }

    /**
     * Turns taps into actions once the parent has accepted the event. A move that isVerticalDrag
     * reports sets loaded, so the lift that ends a scroll is not taken as a tap; every lift clears
     * it again. A tap on arrowRegion toggles title in appState's stock list. Two taps within 500
     * ms on sellRegion call onBuyClick on a PadViewGroup parent or post state 2103; on priceRegion
     * they call onSellClick or post 2104.
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        if (!super.onTouchEvent(evt))
        {
            return false;
        }
        switch (evt.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                if (isVerticalDrag())
                    loaded = true;
                break;
            case MotionEvent.ACTION_UP:
                deltaX = 0;
                deltaY = 0;
                downTime = evt.getDownTime();
                if (!loaded)
                {
                    if (arrowRegion != null && arrowRegion.contains((int) evt.getX(), (int) evt.getY()))
                    {
                        boolean added = appState.isInStockList(title);
                        appState.updateSelfStock(added, title);
                        initIcon();
                        refreshView();
                    }
                    else if (sellRegion != null && sellRegion.contains((int) evt.getX(), (int) evt.getY()))
                    {
                        // A first tap down at time 1000 is only recorded. A second down at 1300
                        // comes 300 ms later, under 500, and differs from 1000, so the action
                        // runs. The downTime check keeps two lifts of the same gesture from
                        // counting twice.
                        if (lastClickTime != 0L && lastClickTime != downTime && evt.getDownTime() - lastClickTime < 500L)
                        {
                            ViewGroupBase vgt = appState.toViewGroup(parentView);
                            if (vgt instanceof PadViewGroup)
                            {
                                ((PadViewGroup) vgt).onBuyClick();
                            }
                            else
                            {
                                notifyState(2103, false);
                            }
                        }
                        lastClickTime = downTime;
                    }
                    else if (priceRegion != null && priceRegion.contains((int) evt.getX(), (int) evt.getY()))
                    {
                        if (lastClickTime != 0L && lastClickTime != downTime && evt.getDownTime() - lastClickTime < 500L)
                        {
                            ViewGroupBase vgt = appState.toViewGroup(parentView);
                            if (vgt instanceof PadViewGroup)
                            {
                                ((PadViewGroup) vgt).onSellClick();
                            }
                            else
                            {
                                notifyState(2104, false);
                            }
                        }
                        lastClickTime = downTime;
                    }
                }
                loaded = false;
                break;
            default:
        }
        return true;
    }

    /**
     * Parses the command 20115 reply for page 1250. It reads the stock name into title, a header
     * with subtitle, referencePrice and priceScale, and a stock-data field with two fixed-size
     * queue blocks and four totals. An optional section of twenty depth levels and notices
     * follows. Returns true whenever the header length is non-negative; onDataLoaded then runs
     * resetPages.
     */
    private boolean readQuote(ResponsePacket packet)
    {
        boolean result = false;
        title = packet.readString(false);
        int outPacketType = packet.parseResultCode();
        int fieldLen = packet.safeRead(packet.buffer, packet.offset, 4);
        int fieldStart = packet.offset;
        if (fieldLen >= 0)
        {
            subtitle = packet.readStringAt(packet.buffer, packet.offset, 16, true);
            referencePrice = packet.readBcd(packet.buffer, packet.offset, 4);
            priceScale = packet.readBcd(packet.buffer, packet.offset, 1);
            // Only a reply with a non-empty subtitle adds title to the history.
            if (subtitle != null && subtitle.length() > 0)
            {
                addHistory(title);
            }
            quoteValues = new long[40];
            fieldLen = packet.safeRead(packet.buffer, packet.offset, 4);
            int stockDataLen = packet.offset + fieldLen;
            // Each queue block skips 4 bytes, then reads a volume, a 1-byte string and a 4-byte
            // value that are dropped, a price and an entry count.
            int buyPosition = packet.offset;
            packet.offset = buyPosition + 4;
            quoteValues[2] = packet.readBcd(packet.buffer, packet.offset, 4);
            packet.readStringAt(packet.buffer, packet.offset, 1, false);
            packet.readBcd(packet.buffer, packet.offset, 4);
            quoteValues[0] = packet.readBcd(packet.buffer, packet.offset, 4);
            quoteValues[1] = packet.readBcd(packet.buffer, packet.offset, 4);
            // Entries are capped at 50 even when the count is larger. Each block spans a fixed
            // 2093 bytes from its start, so the jump after the loop lands on the next block
            // whether 3 or 50 entries were read.
            int count = quoteValues[1] > 50L ? 50 : (int) quoteValues[1];
            topValues = null;
            topPrices = null;
            if (count > 0)
            {
                topValues = new long[count];
                topPrices = new String[count];
                for (int j = 0; j < count; j++)
                {
                    topValues[j] = packet.readBcd(packet.buffer, packet.offset, 4);
                    topPrices[j] = Long.toString(topValues[j] / 100L);
                }
            }
            packet.offset = buyPosition + 2093;
            buyPosition = packet.offset;
            packet.offset = buyPosition + 4;
            quoteValues[5] = packet.readBcd(packet.buffer, packet.offset, 4);
            packet.readStringAt(packet.buffer, packet.offset, 1, false);
            packet.readBcd(packet.buffer, packet.offset, 4);
            quoteValues[3] = packet.readBcd(packet.buffer, packet.offset, 4);
            quoteValues[4] = packet.readBcd(packet.buffer, packet.offset, 4);
            count = quoteValues[4] > 50L ? 50 : (int) quoteValues[4];
            bottomValues = null;
            bottomPrices = null;
            if (count > 0)
            {
                bottomValues = new long[count];
                bottomPrices = new String[count];
                for (int j = 0; j < count; j++)
                {
                    bottomValues[j] = packet.readBcd(packet.buffer, packet.offset, 4);
                    bottomPrices[j] = Long.toString(bottomValues[j] / 100L);
                }
            }
            // buyPosition now holds the start of the second block, so this jump lands on the four
            // totals after it: total buy, its average price, total sell and its average price,
            // which resetPages shows in rows 0 to 2.
            packet.offset = buyPosition + 2093;
            quoteValues[6] = packet.readBcd(packet.buffer, packet.offset, 4);
            quoteValues[7] = packet.readBcd(packet.buffer, packet.offset, 4);
            quoteValues[8] = packet.readBcd(packet.buffer, packet.offset, 4);
            quoteValues[9] = packet.readBcd(packet.buffer, packet.offset, 4);
            // Skips whatever is left of the stock-data field, using its declared end offset.
            packet.offset = stockDataLen;
            int rowCount = packet.parseResultCode();
            labels = null;
            colors = null;
            // Depth levels come only with result code 1 or 2; otherwise the field is skipped and
            // labels and colors stay null, so onDraw draws nothing for this page.
            if (rowCount != 2 && rowCount != 1)
            {
                packet.skipField();
            }
            else if (packet.readBcd(packet.buffer, packet.offset, 4) == 160)
            {
                // Reached only when the section length is 160, which is twenty levels of a 4-byte
                // price and a 4-byte volume; any other length leaves the depth unparsed.
                String[][] lab = new String[20][2];
                int[][] col = new int[20][3];
                for (int i2 = 0; i2 < lab.length; i2++)
                {
                    int price = packet.readBcd(packet.buffer, packet.offset, 4);
                    // Prices of zero or less become -1, which drawSummaryGrid shows as --; other
                    // prices are formatted with priceScale.
                    lab[i2][0] = String.valueOf(price <= 0 ? (Object) Integer.valueOf(-1) : (Object) AppUtil.formatPlain(price, 3, priceScale));
                    lab[i2][1] = (new StringBuilder(String.valueOf(packet.readBcd(packet.buffer, packet.offset, 4))).toString());
                    col[i2][0] = 0xfff0f0f0;
                    col[i2][1] = price == referencePrice ? 0xfff0f0f0 : price > referencePrice ? AppUtil.colorUp : AppUtil.colorDown;
                    col[i2][2] = 0xffffaa00;
                }
                labels = lab;
                colors = col;
            }
            rowCount = packet.parseResultCode();
            if (appState.messageEnabled && rowCount > 0)
            {
                appState.parseQuote(packet);
            }
            result = true;
        }
        return result;
    }

    /**
     * Request body for command 20115: the packet's own fields, then the stock title, the string
     * "2" and the quote type from appState. A failure while writing is logged, and whatever was
     * written before it is still returned.
     */
    private byte[] buildQuoteBytes(ResponsePacket packet)
    {
        ByteWriter writer = ByteWriter.createBuffer();
        try
        {
            packet.writeFields(writer);
            ByteWriter.writeString(writer, title);
            ByteWriter.writeString(writer, "2");
            ByteWriter.writeString(writer, appState.getHqType());
        }
        catch (Exception e)
        {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        return writer.toByteArray();
    }

    /**
     * Request body for command 20119: the packet's fields, the title, the number of visible rows
     * as text, "0" and the quote type.
     */
    private byte[] buildTradeBytes(ResponsePacket packet)
    {
        ByteWriter writer = ByteWriter.createBuffer();
        try
        {
            packet.writeFields(writer);
            ByteWriter.writeString(writer, title);
            ByteWriter.writeString(writer, new StringBuilder(String.valueOf(getVisibleRows())).toString());
            ByteWriter.writeString(writer, "0");
            ByteWriter.writeString(writer, appState.getHqType());
        }
        catch (Exception e)
        {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        return writer.toByteArray();
    }

    @Override
    public byte[] encode(ResponsePacket packet)
    {
        byte[] bs;
        // Only commands 43, 20115 and 20119 produce a body here; any other returns null. They are
        // the commands onVisible sends for pages 1251, 1250 and 1252.
        switch (packet.command)
        {
            case 43:
                bs = super.encode(packet);
                break;
            case 20115:
                bs = buildQuoteBytes(packet);
                break;
            case 20119:
                bs = buildTradeBytes(packet);
                break;
            default:
                bs = null;
                break;
        }
        return bs;
    }

    /**
     * Parses the command 20119 reply for page 1252. The first table holds a buy half stacked above
     * a sell half, and this folds them side by side: a 12-row, 3-column table becomes 6 rows of 6,
     * with row i of the sell half in columns 3 to 5 of row i. The second table becomes
     * pageModel.cellValues, the list drawPieChart shows, with one color byte per row when present.
     * Always returns true.
     */
    private boolean readTable(ResponsePacket packet)
    {
        int i0 = 0;
        pageModel.rowCount = packet.parseResultCode();
        String data = packet.readString(true);
        String[][] table = packet.parseTable(data, pageModel.rowCount);
        try
        {
            cellText = new String[table.length / 2][table[0].length * 2];
        }
        catch (Exception e)
        {
        }
        colors = new int[table.length / 2][table[0].length * 2];
        for (int i = 0; i < table.length / 2; i++)
        {
            for (int j = 0; j < table[i].length; j++)
            {
                cellText[i][j] = table[i][j];
                cellText[i][table[i].length + j] = table[table.length / 2 + i][j];
                // Column 0 of every data row gets 0xfff0f0f0 as a label; the header row and every
                // value get 0xffffaa00.
                int c = (j == 0 && i != 0) ? 0xfff0f0f0 : 0xffffaa00;
                colors[i][j + table[i].length] = c;
                colors[i][j] = c;
            }
        }
        // Halved to match the folded rows.
        pageModel.rowCount /= 2;
        int resultCode = packet.parseResultCode();
        if (resultCode > 0)
        {
            pageModel.totalRows += resultCode;
            data = packet.readString(true);
            pageModel.cellValues = packet.parseTable(data, resultCode);
            int[] rowColors = new int[pageModel.cellValues.length];
            for (int i = 0; i < rowColors.length; i++)
            {
                rowColors[i] = 0xfff0f0f0;
            }
            // When this length is positive, one color byte is read for each list row and passed to
            // setColors; without it every row keeps 0xfff0f0f0.
            if (packet.safeRead(packet.buffer, packet.offset, 4) > 0)
            {
                int colorCount = packet.readBcd(packet.buffer, packet.offset, 1) * 100 + packet.readBcd(packet.buffer, packet.offset, 1);
                for (; i0 < rowColors.length; i0++)
                {
                    rowColors[i0] = packet.readBcd(packet.buffer, packet.offset, 1);
                }
                setColors(rowColors);
            }
        }
        else
        {
            // With no list, the two fields that would hold its data and colors are skipped, so the
            // notice count below is read from the right place.
            packet.skipField();
            packet.skipField();
        }
        resultCode = packet.parseResultCode();
        if (appState.messageEnabled && resultCode > 0)
        {
            appState.parseQuote(packet);
        }
        return true;
    }

    /**
     * Shortens a digit string for display. Over 8 characters it becomes 亿 with two truncated
     * decimals, so "123456789" gives "1.23亿". Six to eight characters drop the last four digits
     * and add 万, so "1234567" gives "123万". Shorter strings such as "--" are returned unchanged.
     */
    private String formatAmount(String value)
    {
        if (value.length() > 8)
        {
            value = value.substring(0, value.length() - 8) + "." + value.substring(value.length() - 8, value.length() - 6) + "亿";
        }
        else if (value.length() > 5)
        {
            value = value.substring(0, value.length() - 4) + "万";
        }
        return value;
    }

    /**
     * Draws page 1250 on devices without supportsFeatureN in two halves: the sell queue under 委卖队列
     * on the left and the buy queue under 委买队列 on the right. Each half is headed by its best-level
     * summary, cellText row 4 or 3, and queue entries are right-aligned in five-digit cells,
     * perLine to a line.
     */
    private synchronized void drawQueue(CanvasPainter canvas)
    {
        int cellWidth = (int) measureText("88888");
        // perLine counts the cells in half the width, and lineCount is the deeper queue's line
        // count, at least 1, plus the header and summary lines; initState uses the same figure for
        // the scroll height. With width 480 and cells of 40, perLine is 6 and 30 entries give 5
        // lines, so lineCount is 7.
        int perLine = getMaxScroll() / (cellWidth * 2);
        int lineCount = Math.max(topPrices == null ? 1 : Math.max(topPrices.length / perLine, 1),
                bottomPrices != null ? Math.max(bottomPrices.length / perLine, 1) : 1) + 2;
        int blank = measureHeight();
        int offsetY = 3 - readScrollY();
        setupPaintOff();
        if (MainConfig.deviceInfo.supportsFeatureN) {}
        canvas.setPaintColor(0xff2b2b2b);
        canvas.strokeRectSized(0, offsetY, content.width(), scrollBounds.bottom - offsetY);
        canvas.drawLine(content.width() / 2, offsetY, content.width() / 2, scrollBounds.bottom);
        for (int i = 0; i < lineCount + 3; i++)
        {
            offsetY += blank;
            canvas.drawLine(0, offsetY, content.width() - 3, offsetY);
        }
        setupPaintText();
        offsetY = blank - readScrollY();
        canvas.setPaintColor(0xffffaa00);
        canvas.drawTextAligned("委卖队列", 3, offsetY, Paint.Align.LEFT);
        offsetY += blank;
        int startX;
        int sellSpace;
        if (cellText != null && cellText.length > 4)
        {
            // Summary cells are spaced an eighth of the width apart, four to each half.
            sellSpace = content.width() / 8;
            startX = 3;
            for (int i = 0; i < cellText[4].length; i++)
            {
                canvas.setPaintColor(cellColors[4][i]);
                canvas.drawTextAligned(cellText[4][i], startX, offsetY, Paint.Align.LEFT);
                startX += sellSpace;
            }
        }
        offsetY += blank;
        canvas.setPaintColor(AppUtil.colorDown);
        if (bottomPrices != null)
        {
            int xStep = 0;
            for (int i = 0; i < bottomPrices.length; i++)
            {
                xStep += cellWidth - 3;
                canvas.drawTextAligned(bottomPrices[i], xStep, offsetY, Paint.Align.RIGHT);
                if (i > 0 && (i + 1) % perLine == 0)
                {
                    offsetY += blank;
                    xStep = 0;
                }
            }
        }
        startX = content.width() / 2 + 3;
        offsetY = blank - readScrollY();
        canvas.setPaintColor(0xffffaa00);
        canvas.drawTextAligned("委买队列", startX, offsetY, Paint.Align.LEFT);
        offsetY += blank;
        if (cellText != null && cellText.length > 4)
        {
            sellSpace = content.width() / 8;
            for (int i = 0; i < cellText[3].length; i++)
            {
                canvas.setPaintColor(cellColors[3][i]);
                canvas.drawTextAligned(cellText[3][i], startX, offsetY, Paint.Align.LEFT);
                startX += sellSpace;
            }
        }
        // Buy entries restart from the middle, and each entry moves its right edge on by one cell
        // minus 3 pixels.
        startX = content.width() / 2;
        offsetY += blank;
        canvas.setPaintColor(AppUtil.colorUp);
        if (topPrices != null)
        {
            for (int i = 0; i < topPrices.length; i++)
            {
                startX += cellWidth - 3;
                canvas.drawTextAligned(topPrices[i], startX, offsetY, Paint.Align.RIGHT);
                if (i > 0 && (i + 1) % perLine == 0)
                {
                    offsetY += blank;
                    startX = content.width() / 2;
                }
            }
        }
    }

    /**
     * Draws page 1252: a pie chart at the top left with the pageModel.cellValues list beside it.
     * Below them come the 总买 and 总卖 columns from cellText, where each share row is marked by a
     * swatch in the color of its slice. The top block is listHeight tall: one row per list entry,
     * at least five, but never more than half of getMaxScroll().
     */
    private synchronized void drawPieChart(CanvasPainter canvas)
    {
        if (cellText == null)
            return;
        setupPaintOff();
        int halfW = content.width() / 6;
        int rowCount = cellText.length;
        int blank = measureHeight() + 6;

        // With 8 list entries and rows of 30 pixels listHeight is 240, cut to 200 if
        // getMaxScroll() is 400.
        int listLen = pageModel.cellValues == null ? 5 : (pageModel.cellValues.length >= 5 ? pageModel.cellValues.length : 5);
        int listHeight = blank * listLen;
        listHeight = Math.min(listHeight, getMaxScroll() / 2);
        int offsetY = listHeight + 3 - readScrollY();
        setupPaintOff();
        if (MainConfig.deviceInfo.supportsFeatureN) {}
        canvas.setPaintColor(0xff2b2b2b);
        if (MainConfig.deviceInfo.supportsFeatureN)
        {
            int count = blank * rowCount + 3 + 1;
            canvas.drawLine(0, offsetY, content.width(), offsetY);
            canvas.drawLine(content.width() / 2, offsetY, content.width() / 2, blank * 6 + offsetY);
            for (int i = 0; i < rowCount; i++)
            {
                offsetY += blank;
                canvas.drawLine(0, offsetY, content.width() - 3, offsetY);
            }
        }
        else
        {
            canvas.strokeRectSized(0, offsetY, content.width(), scrollBounds.bottom - offsetY);
            canvas.drawLine(content.width() / 2, offsetY, content.width() / 2, blank * 6 + offsetY);
            for (int i = 0; i < rowCount; i++)
            {
                offsetY += blank;
                canvas.drawLine(0, offsetY, content.width() - 3, offsetY);
            }
        }
        setupPaintText();
        int startX = content.width() / 4;
        offsetY = listHeight + blank - readScrollY();
        canvas.setPaintColor(0xffffaa00);
        canvas.drawTextAligned(cellText[0][1], startX, offsetY - 3, Paint.Align.CENTER);
        offsetY += blank;
        int priceStart = 3 + halfW;
        int valueStart = priceStart + halfW;
        // Slice colors: indexes 0 to 3 belong to buy rows 2 to 5 and 4 to 7 to sell rows 2 to 5.
        // The swatches below use the same indexes, so each row matches its slice.
        int[] pieColors = new int[]{5246762, 209787968, 11874408, 14173059, 537905, 1403494, 2205853, 3002042};
        if (cellText != null)
        {
            canvas.setPaintColor(0xfff0f0f0);
            canvas.drawTextAligned(cellText[1][0], 3, offsetY - 3, Paint.Align.LEFT);
            canvas.setPaintColor(0xffffaa00);
            canvas.drawTextAligned(formatAmount(cellText[1][1]), priceStart, offsetY - 3, Paint.Align.LEFT);
            canvas.drawTextAligned(cellText[1][2], valueStart, offsetY - 3, Paint.Align.LEFT);
            offsetY += blank;
            // Row 1 gets no swatch. From row 2 on, the swatch is drawn first in the row about to
            // be written, and the label starts one row height further right to make room for it.
            canvas.fillRect(3, offsetY - blank + 6, 3 + blank - 3, offsetY, pieColors[0]);
            canvas.setPaintColor(0xfff0f0f0);
            canvas.drawTextAligned(cellText[2][0], 3 + blank, offsetY - 3, Paint.Align.LEFT);
            canvas.setPaintColor(0xffffaa00);
            canvas.drawTextAligned(formatAmount(cellText[2][1]), priceStart, offsetY - 3, Paint.Align.LEFT);
            canvas.drawTextAligned(cellText[2][2], valueStart, offsetY - 3, Paint.Align.LEFT);
            offsetY += blank;
            canvas.fillRect(3, offsetY - blank + 6, 3 + blank - 3, offsetY, pieColors[1]);
            canvas.setPaintColor(0xfff0f0f0);
            canvas.drawTextAligned(cellText[3][0], 3 + blank, offsetY - 3, Paint.Align.LEFT);
            canvas.setPaintColor(0xffffaa00);
            canvas.drawTextAligned(formatAmount(cellText[3][1]), priceStart, offsetY - 3, Paint.Align.LEFT);
            canvas.drawTextAligned(cellText[3][2], valueStart, offsetY - 3, Paint.Align.LEFT);
            offsetY += blank;
            canvas.fillRect(3, offsetY - blank + 6, 3 + blank - 3, offsetY, pieColors[2]);
            canvas.setPaintColor(0xfff0f0f0);
            canvas.drawTextAligned(cellText[4][0], 3 + blank, offsetY - 3, Paint.Align.LEFT);
            canvas.setPaintColor(0xffffaa00);
            canvas.drawTextAligned(formatAmount(cellText[4][1]), priceStart, offsetY - 3, Paint.Align.LEFT);
            canvas.drawTextAligned(cellText[4][2], valueStart, offsetY - 3, Paint.Align.LEFT);
            offsetY += blank;
            canvas.fillRect(3, offsetY - blank + 6, 3 + blank - 3, offsetY, pieColors[3]);
            canvas.setPaintColor(0xfff0f0f0);
            canvas.drawTextAligned(cellText[5][0], 3 + blank, offsetY - 3, Paint.Align.LEFT);
            canvas.setPaintColor(0xffffaa00);
            canvas.drawTextAligned(formatAmount(cellText[5][1]), priceStart, offsetY - 3, Paint.Align.LEFT);
            canvas.drawTextAligned(cellText[5][2], valueStart, offsetY - 3, Paint.Align.LEFT);
        }
        startX = content.width() * 3 / 4;
        offsetY = listHeight + blank - readScrollY();
        canvas.setPaintColor(0xffffaa00);
        canvas.drawTextAligned(cellText[0][4], startX, offsetY - 3, Paint.Align.CENTER);
        offsetY += blank;
        startX = content.width() / 2 + 3;
        priceStart = startX + halfW;
        valueStart = halfW + priceStart;
        if (cellText != null)
        {
            canvas.setPaintColor(0xfff0f0f0);
            canvas.drawTextAligned(cellText[1][3], startX, offsetY - 3, Paint.Align.LEFT);
            canvas.setPaintColor(0xffffaa00);
            canvas.drawTextAligned(formatAmount(cellText[1][4]), priceStart, offsetY - 3, Paint.Align.LEFT);
            canvas.drawTextAligned(cellText[1][5], valueStart, offsetY - 3, Paint.Align.LEFT);
            offsetY += blank;
            canvas.fillRect(startX, offsetY - blank + 6, startX + blank - 3, offsetY, pieColors[4]);
            canvas.setPaintColor(0xfff0f0f0);
            canvas.drawTextAligned(cellText[2][3], startX + blank, offsetY - 3, Paint.Align.LEFT);
            canvas.setPaintColor(0xffffaa00);
            canvas.drawTextAligned(formatAmount(cellText[2][4]), priceStart, offsetY - 3, Paint.Align.LEFT);
            canvas.drawTextAligned(cellText[2][5], valueStart, offsetY - 3, Paint.Align.LEFT);
            offsetY += blank;
            canvas.fillRect(startX, offsetY - blank + 6, startX + blank - 3, offsetY, pieColors[5]);
            canvas.setPaintColor(0xfff0f0f0);
            canvas.drawTextAligned(cellText[3][3], startX + blank, offsetY - 3, Paint.Align.LEFT);
            canvas.setPaintColor(0xffffaa00);
            canvas.drawTextAligned(formatAmount(cellText[3][4]), priceStart, offsetY - 3, Paint.Align.LEFT);
            canvas.drawTextAligned(cellText[3][5], valueStart, offsetY - 3, Paint.Align.LEFT);
            offsetY += blank;
            canvas.fillRect(startX, offsetY - blank + 6, startX + blank - 3, offsetY, pieColors[6]);
            canvas.setPaintColor(0xfff0f0f0);
            canvas.drawTextAligned(cellText[4][3], startX + blank, offsetY - 3, Paint.Align.LEFT);
            canvas.setPaintColor(0xffffaa00);
            canvas.drawTextAligned(formatAmount(cellText[4][4]), priceStart, offsetY - 3, Paint.Align.LEFT);
            canvas.drawTextAligned(cellText[4][5], valueStart, offsetY - 3, Paint.Align.LEFT);
            offsetY += blank;
            canvas.fillRect(startX, offsetY - blank + 6, startX + blank - 3, offsetY, pieColors[7]);
            canvas.setPaintColor(0xfff0f0f0);
            canvas.drawTextAligned(cellText[5][3], startX + blank, offsetY - 3, Paint.Align.LEFT);
            canvas.setPaintColor(0xffffaa00);
            canvas.drawTextAligned(formatAmount(cellText[5][4]), priceStart, offsetY - 3, Paint.Align.LEFT);
            canvas.drawTextAligned(cellText[5][5], valueStart, offsetY - 3, Paint.Align.LEFT);
            offsetY += blank;
        }
        int[] leftWidths = new int[3];
        if (pageModel.cellValues != null)
        {
            int itemHeight = blank;
            offsetY = itemHeight + 3 - readScrollY();
            // Each list column is as wide as its widest text plus 10.
            for (int i = 0; i < 3; i++)
            {
                for (int i3 = 0; i3 < pageModel.cellValues.length; i3++)
                {
                    if (leftWidths[i] < measureText(pageModel.cellValues[i3][i]))
                    {
                        leftWidths[i] = (int) measureText(pageModel.cellValues[i3][i]) + 10;
                    }
                }
            }
            int totalWidth = leftWidths[0] + leftWidths[1] + leftWidths[2];
            int col1;
            // A list narrower than half the width is widened evenly to fill the right half and
            // starts at the middle; a wider one is right-aligned, starting at getMaxScroll() minus
            // its width.
            if (totalWidth < getMaxScroll() / 2)
            {
                int extra = (getMaxScroll() / 2 - totalWidth) / 3;
                leftWidths[0] = leftWidths[0] + extra;
                leftWidths[1] = leftWidths[1] + extra;
                leftWidths[2] = extra + leftWidths[2];
                col1 = getMaxScroll() / 2;
            }
            else
            {
                col1 = getMaxScroll() - totalWidth;
            }
            offsetY -= 3;
            // Only as many list rows as fit in listHeight are drawn, and the first row that throws
            // ends the list.
            int rows = Math.min(listHeight / blank, pageModel.cellValues.length);
            int i = 0;
            while (i < rows)
            {
                try
                {
                    canvas.setPaintColor(0xfff0f0f0);
                    canvas.drawTextAligned(pageModel.cellValues[i][0], col1 + 3, offsetY, Paint.Align.LEFT);
                    canvas.setPaintColor(pageModel.columnWidths[i]);
                    canvas.drawTextAligned(pageModel.cellValues[i][1], leftWidths[0] + col1 + 3, offsetY, Paint.Align.LEFT);
                    canvas.drawTextAligned(pageModel.cellValues[i][2], content.width() - 6, offsetY, Paint.Align.RIGHT);
                    offsetY += blank;
                    i++;
                }
                catch (Exception e)
                {
                    break;
                }
            }
        }
        offsetY = 3 - readScrollY();
        // The pie is drawn in a square of side pieRadius at the top left, no larger than
        // listHeight and no wider than the space left of the list.
        int pieRadius = Math.min(blank * listLen, getMaxScroll() / 2);
        if (leftWidths != null)
        {
            pieRadius = Math.min(pieRadius, getMaxScroll() - (leftWidths[0] + leftWidths[1] + leftWidths[2]));
        }
        // If every share on both sides reads 0.00%, the chart shows eight equal slices of 45
        // degrees, so the circle is still filled.
        boolean isZero = true;
        for (int i = 2; i < cellText.length; i++)
        {
            if (!cellText[i][2].equals("0.00%") || !cellText[i][5].equals("0.00%"))
            {
                isZero = false;
                break;
            }
        }
        float[] percents = new float[8];
        String[] titles = new String[8];
        if (!isZero)
        {
            // A share such as 25.00% loses its percent sign and becomes 25 * 360 / 100 = 90
            // degrees. Buy row i goes to slot i - 2 and sell row i to slot i + 2, so rows 2 to 5
            // fill slots 0 to 3 and 4 to 7.
            for (int i = 2; i < cellText.length; i++)
            {
                percents[i - 2] = Float.parseFloat(cellText[i][2].substring(0, cellText[i][2].length() - 1)) * 360.0F / 100.0F;
                percents[i + 2] = Float.parseFloat(cellText[i][5].substring(0, cellText[i][5].length() - 1)) * 360.0F / 100.0F;
                titles[i - 2] = cellText[i][2];
                titles[i + 2] = cellText[i][5];
            }
        }
        else
        {
            for (int i = 2; i < cellText.length; i++)
            {
                percents[i - 2] = 360.0F * 12.5F / 100.0F;
                percents[i + 2] = 360.0F * 12.5F / 100.0F;
                titles[i - 2] = String.valueOf(12.5F);
                titles[i + 2] = String.valueOf(12.5F);
            }
        }
        // Slices start at -90, and each later start adds the truncated sweep of the slice before.
        // Eight equal slices start at -90, -45 and so on up to 225, and the last runs to 270,
        // covering 45 degrees; fractions lost to truncation all end up in the last slice.
        int startAngle = -90;
        for (int i = 0; i < 8; i++)
        {
            if (i >= 1)
            {
                startAngle += (int) percents[i - 1];
            }
            // 最后一块补足到整圆
            int sweepAngle = i < 7 ? (int) percents[i] : 270 - startAngle;
            canvas.setPaintColor(pieColors[i]);
            canvas.drawArc(new Bounds(3, offsetY, 3 + pieRadius, offsetY + pieRadius), startAngle, sweepAngle, true);
        }
    }

    /**
     * Draws page 1251 on devices with supportsFeatureN from the inherited labels and colors, which
     * must have at least three rows of 37 or more columns, indexed as labels[row][column]. Screen
     * rows 2 to 15 show a pair on the left, and screen rows up to 19 show a triple from rows 0, 1
     * and 2 on the right; rows from 20 on draw nothing. It records sellRegion after screen row 9
     * and priceRegion after row 19, and any exception ends drawing for this frame.
     */
    public synchronized void drawRows(CanvasPainter canvas)
    {
        if (labels != null && labels[0] != null)
        {
            int top = 0 - readScrollY();
            // The width is split in fifths: the left pair sits at 3 and at one fifth, and the
            // right triple at two fifths, at three fifths, and right-aligned 6 pixels from the
            // edge.
            int nameWidth = getMaxScroll() / 5;
            int startX = 0 + nameWidth;
            int valueX = 0 + nameWidth * 2;
            int pctX = 0 + (getMaxScroll() - 6);
            int priceX = 0 + nameWidth * 3;
            int startLevelRow = rowsPerLevel * (depthLevel - 1) + 2;
            int endLevelRow = labels.length - 1;
            if (depthLevel == 3 && startLevelRow > endLevelRow) {}
            int colCount = labels[0] != null ? labels[0].length : 0;
            setupPaintText();
            int rowHeight = measureHeight() + 6;
            int priceIdx = 0;
            int i = 0;
            int offset = 0;
            while (i < 100)
            {
                try
                {
                    int offsetY = (i + 1) * rowHeight + top + offset;
                    // With fewer than 37 columns nothing is drawn, though the loop still runs all
                    // 100 steps.
                    if (colCount >= 37)
                    {
                        // Screen row 0 also draws the header label, and its right triple uses the
                        // fixed baseline top + rowHeight.
                        if (i == 0)
                        {
                            drawHeaderLabel(canvas, offsetY, top, valueX, rowHeight);
                            setupPaintText();
                            int headerY = top + rowHeight;
                            canvas.setPaintColor(colors[0][i + 27]);
                            canvas.drawTextAligned(labels[0][i + 27], valueX, headerY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[1][i + 27]);
                            canvas.drawTextAligned(labels[1][i + 27], priceX, headerY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[2][i + 27]);
                            canvas.drawTextAligned(labels[2][i + 27], pctX, headerY, Paint.Align.RIGHT);
                        }
                        else if (i == 1)
                        {
                            canvas.setPaintColor(colors[0][i + 27]);
                            canvas.drawTextAligned(labels[0][i + 27], valueX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[1][i + 27]);
                            canvas.drawTextAligned(labels[1][i + 27], priceX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[2][i + 27]);
                            canvas.drawTextAligned(labels[2][i + 27], pctX, offsetY, Paint.Align.RIGHT);
                        }
                        else if (i == 2)
                        {
                            canvas.setPaintColor(colors[2][2]);
                            canvas.drawTextAligned(labels[2][2], 3, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[2][3]);
                            canvas.drawTextAligned(labels[2][3], startX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[0][i + 27]);
                            canvas.drawTextAligned(labels[0][i + 27], valueX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[1][i + 27]);
                            canvas.drawTextAligned(labels[1][i + 27], priceX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[2][i + 27]);
                            canvas.drawTextAligned(labels[2][i + 27], pctX, offsetY, Paint.Align.RIGHT);
                        }
                        else if (i < 5)
                        {
                            if (i + 1 < 17)
                            {
                                canvas.setPaintColor(colors[0][i + 1]);
                                canvas.drawTextAligned(labels[0][i + 1], 3, offsetY, Paint.Align.LEFT);
                                canvas.setPaintColor(colors[2][i + 1]);
                                canvas.drawTextAligned(labels[2][i + 1], startX, offsetY, Paint.Align.LEFT);
                            }
                            // Right-hand columns by screen row: rows 0 to 4 use columns 27 to 31,
                            // and rows 5 to 14 use i + 12, so 17 to 26.
                            canvas.setPaintColor(colors[0][i + 27]);
                            canvas.drawTextAligned(labels[0][i + 27], valueX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[1][i + 27]);
                            canvas.drawTextAligned(labels[1][i + 27], priceX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[2][i + 27]);
                            canvas.drawTextAligned(labels[2][i + 27], pctX, offsetY, Paint.Align.RIGHT);
                        }
                        else if (i < 10)
                        {
                            if (i + 1 < 17)
                            {
                                canvas.setPaintColor(colors[0][i + 1]);
                                canvas.drawTextAligned(labels[0][i + 1], 3, offsetY, Paint.Align.LEFT);
                                canvas.setPaintColor(colors[2][i + 1]);
                                canvas.drawTextAligned(labels[2][i + 1], startX, offsetY, Paint.Align.LEFT);
                            }
                            canvas.setPaintColor(colors[0][i + (17 - 5)]);
                            canvas.drawTextAligned(labels[0][i + (17 - 5)], valueX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[1][i + (17 - 5)]);
                            canvas.drawTextAligned(labels[1][i + (17 - 5)], priceX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[2][i + (17 - 5)]);
                            canvas.drawTextAligned(labels[2][i + (17 - 5)], pctX, offsetY, Paint.Align.RIGHT);
                            // The separator under row 9 is drawn 6 pixels lower; the shift changes
                            // only this local baseline, not the rows that follow.
                            if (i == 9)
                            {
                                sellRegion = new Bounds(valueX, 0 - readScrollY(), getMaxScroll(), offsetY);
                                canvas.setPaintColor(0xff2b2b2b);
                                int lineY = offsetY + 6;
                                int lineEnd = getMaxScroll() - 3;
                                offsetY += 6;
                                canvas.drawLine(valueX, lineY, lineEnd, offsetY);
                            }
                        }
                        else if (i < 15)
                        {
                            if (i + 1 < 17)
                            {
                                canvas.setPaintColor(colors[0][i + 1]);
                                canvas.drawTextAligned(labels[0][i + 1], 3, offsetY, Paint.Align.LEFT);
                                canvas.setPaintColor(colors[2][i + 1]);
                                canvas.drawTextAligned(labels[2][i + 1], startX, offsetY, Paint.Align.LEFT);
                            }
                            canvas.setPaintColor(colors[0][i + (17 - 5)]);
                            canvas.drawTextAligned(labels[0][i + (17 - 5)], valueX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[1][i + (17 - 5)]);
                            canvas.drawTextAligned(labels[1][i + (17 - 5)], priceX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[2][i + (17 - 5)]);
                            canvas.drawTextAligned(labels[2][i + (17 - 5)], pctX, offsetY, Paint.Align.RIGHT);
                        }
                        else if (i < 20)
                        {
                            // Rows 15 to 19 run backwards through columns 36 to 32. At row 15
                            // priceIdx becomes 15, giving 15 + 36 - 15 = 36; priceIdx then grows
                            // by 2 while i grows by 1, so row 16 gives 35 and row 19 gives 32.
                            if (i == 15)
                            {
                                priceIdx = i;
                            }
                            if (i + 1 < 17)
                            {
                                canvas.setPaintColor(colors[0][i + 1]);
                                canvas.drawTextAligned(labels[0][i + 1], 3, offsetY, Paint.Align.LEFT);
                                canvas.setPaintColor(colors[2][i + 1]);
                                canvas.drawTextAligned(labels[2][i + 1], startX, offsetY, Paint.Align.LEFT);
                            }
                            canvas.setPaintColor(colors[0][i + 36 - priceIdx]);
                            canvas.drawTextAligned(labels[0][i + 36 - priceIdx], valueX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[1][i + 36 - priceIdx]);
                            canvas.drawTextAligned(labels[1][i + 36 - priceIdx], priceX, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[2][i + 36 - priceIdx]);
                            canvas.drawTextAligned(labels[2][i + 36 - priceIdx], pctX, offsetY, Paint.Align.RIGHT);
                            priceIdx += 2;
                            if (i == 19)
                            {
                                priceRegion = new Bounds(valueX, sellRegion.bottom, getMaxScroll(), offsetY);
                            }
                        }
                        else if (i + 1 < 17)
                        {
                            canvas.setPaintColor(colors[0][i + 1]);
                            canvas.drawTextAligned(labels[0][i + 1], 3, offsetY, Paint.Align.LEFT);
                            canvas.setPaintColor(colors[2][i + 1]);
                            canvas.drawTextAligned(labels[2][i + 1], startX, offsetY, Paint.Align.LEFT);
                        }
                    }
                    // Each row adds rowHeight2 on top of rowHeight, so the extra gap grows down
                    // the page.
                    offset = rowHeight2 + offset;
                    i++;
                }
                catch (Exception e)
                {
                    return;
                }
            }
        }
    }

    /**
     * Sets the scrollable height for the page, then repaints. Each height follows its drawing
     * routine: 20 rows of text height plus 3 for drawSummaryGrid, the queue line count for
     * drawQueue, 21 or 31 rows of text height plus 6 for page 1251, and 13 such rows for 1252. The
     * result is never less than the content height. Page 1251 without extendedMode uses the
     * parent's initState and returns.
     */
    @Override
    public void initState()
    {
        int defaultHeight = content.height();
        switch (pageModel.colorIndex)
        {
            case 1250:
                // Until a reply has produced colors and both width arrays, page 1250 keeps the
                // content height.
                if (colors != null && columnWidths != null && visibleWidths != null)
                {
                    if (MainConfig.deviceInfo.supportsFeatureN)
                    {
                        setupPaintText();
                        defaultHeight = 20 * (measureHeight() + 3);
                        break;
                    }
                    int cellWidth = (int) measureText("88888");
                    int perLine = getMaxScroll() / (cellWidth * 2);
                    defaultHeight = (Math.max(topPrices == null ? 1 : Math.max(topPrices.length / perLine, 1),
                            bottomPrices != null ? Math.max(bottomPrices.length / perLine, 1) : 1) + 2) * measureHeight() + 3;
                }
                break;
            case 1251:
                if (extendedMode)
                {
                    int rowCount = MainConfig.deviceInfo.supportsFeatureN ? 21 : 31;
                    defaultHeight = rowCount * (measureHeight() + 6);
                    break;
                }
                super.initState();
                return;
            case 1252:
                defaultHeight = (measureHeight() + 6) * 13;
                break;
            default:
                break;
        }
        if (defaultHeight < content.height())
        {
            defaultHeight = content.height();
        }
        scrollBounds = new Bounds(content.left, content.top, content.right, defaultHeight + content.top);
        viewBounds = content;
        sendRepaint();
    }

    /**
     * Shows the parent view group's stock title through showAlert, with empty second and third
     * texts.
     */
    @Override
    public void showQuoteTitle()
    {
        showAlert(appState.toViewGroup(parentView).getStockTitle(), "", "");
    }

    /**
     * Codes 1100 and 1101 become key codes 19 and 20, the values of KeyEvent.KEYCODE_DPAD_UP and
     * KEYCODE_DPAD_DOWN. Codes 1002 and 1021 go to notifyState, and anything else goes to the
     * parent.
     */
    @Override
    public void handleAction(FormItem pageItem)
    {
        switch (pageItem.code)
        {
            case 1002:
            case 1021:
                notifyState(pageItem.code, false);
                break;
            case 1100:
                handleKey(19);
                break;
            case 1101:
                handleKey(20);
                break;
            default:
                super.handleAction(pageItem);
                break;
        }
    }

    /**
     * Applies new bounds, if given, and recomputes the layout.
     *
     * @param bounds new bounds
     * @param text   not used
     */
    @Override
    public void onBind(Bounds bounds, String text)
    {
        // A null bounds keeps the current content; onHide runs before initState rebuilds
        // scrollBounds and viewBounds from content.
        if (bounds != null)
            this.content = bounds;
        onHide();
        initState();
    }

    /**
     * Called when a network request fails.
     *
     * @param message error message
     * @param code    error code
     * @param pkg     the failed request
     */
    @Override
    public void onError(String message, int code, ResponsePacket pkg)
    {
        // A failed request first clears the busy state through onPageAction; code -1 then stops
        // all further handling.
        if (this.busy)
            onPageAction(false, true, 100);
        if (code != -1)
        {
            // An error reply to 20119 still carries notices: the five skips step over the fields
            // readTable reads before its notice count, and any parse failure here is ignored.
            if (pkg.command == 20119)
            {
                try
                {
                    pkg.skipField();
                    pkg.skipField();
                    pkg.skipField();
                    pkg.skipField();
                    pkg.skipField();
                    int noticeCount = pkg.parseResultCode();
                    if (appState.messageEnabled && noticeCount > 0)
                    {
                        appState.parseQuote(pkg);
                    }
                }
                catch (Exception e)
                {
                }
            }
            // Nothing is shown for an empty message or for a request sent with ready set, which
            // onVisible copies from its other flag. A negative result goes to showMessage for this
            // page; any other result goes through postMessage.
            if (!AppUtil.isNullOrEmpty(message) && !pkg.ready)
            {
                if (pkg.result < 0)
                {
                    showMessage(this.pageModel.colorIndex, "", message, 3);
                }
                else
                    postMessage(message, code);
            }
        }
    }

    /**
     * Called when a network request has completed.
     *
     * @param pkg request
     */
    @Override
    public synchronized void onDataLoaded(ResponsePacket pkg)
    {
        // Runs the parser that matches the reply's command, then recomputes columnWidths and
        // visibleWidths from the new cellText, which onDraw needs before it can draw; command 43
        // skips that step when it falls back to setDefaultLevel. For command 43 the book is built
        // only when parseQuoteData succeeds, extendedMode is on and readPrices accepts the extra
        // field. With supportsFeatureN the parent's doWork replaces buildTable. Synchronized like
        // the drawing helpers, so a reply is not parsed while they read the same arrays.
        switch (pkg.command)
        {
            case 43:
                if (parseQuoteData(pkg) && extendedMode && readPrices(pkg))
                {
                    if (MainConfig.deviceInfo.supportsFeatureN)
                    {
                        super.doWork();
                        columnWidths = computeColumnWidths(cellText);
                        visibleWidths = computeVisibleColumns(columnWidths);
                        break;
                    }
                    buildTable();
                    columnWidths = computeColumnWidths(cellText);
                    visibleWidths = computeVisibleColumns(columnWidths);
                    break;
                }
                setDefaultLevel();
                break;
            case 20115:
                // Widths are recomputed even when readQuote fails, from whatever cellText holds.
                if (readQuote(pkg))
                    resetPages();
                columnWidths = computeColumnWidths(cellText);
                visibleWidths = computeVisibleColumns(columnWidths);
                break;
            case 20119:
                readTable(pkg);
                columnWidths = computeColumnWidths(cellText);
                visibleWidths = computeVisibleColumns(columnWidths);
                break;
            default:
                columnWidths = computeColumnWidths(cellText);
                visibleWidths = computeVisibleColumns(columnWidths);
                break;
        }
        // A finished load starts the periodic refresh only without supportsFeatureN; in every case
        // setRequest receives the packet last.
        if (this.refreshTask == null && !MainConfig.deviceInfo.supportsFeatureN && MainConfig.isAllowedCode(this.pageModel.colorIndex))
        {
            scheduleRefresh(this, appState.hqRefreshTime);
        }
        setRequest(pkg);
    }

    @Override
    public void onRefresh(boolean other)
    {
        // Make sure the periodic refresh runs, let the parent refresh, then send this page's
        // request through onVisible.
        if (this.refreshTask == null && MainConfig.isAllowedCode(this.pageModel.colorIndex))
        {
            scheduleRefresh(this, appState.hqRefreshTime);
        }
        super.onRefresh(other);
        onVisible(other);
    }

    @Override
    public void onFinish()
    {
        // Only with supportsFeatureN: the page title becomes the subtitle from readQuote plus the
        // page name, and showQuoteTitle follows; other page codes use the parent's onFinish first.
        if (MainConfig.deviceInfo.supportsFeatureN)
        {
            switch (this.pageModel.colorIndex)
            {
                case 1250:
                    this.pageModel.title = new StringBuilder(String.valueOf(subtitle)).append("-买卖队列").toString();
                    break;
                case 1251:
                    this.pageModel.title = new StringBuilder(String.valueOf(subtitle)).append("-十档报价").toString();
                    break;
                case 1252:
                    this.pageModel.title = new StringBuilder(String.valueOf(subtitle)).append("-大单监控").toString();
                    break;
                default:
                    super.onFinish();
                    break;
            }
            showQuoteTitle();
        }
    }

    @Override
    public void onPrepare()
    {
        // Installs placeholder tables so each page has text to measure and draw before its first
        // reply: dashes for 1251 and 1252, and empty queues for 1250, whose one-entry queues are
        // also wrapped. Other codes leave cellText untouched.
        switch (this.pageModel.colorIndex)
        {
            case 1250:
            {
                cellText = new String[][]{
                        {"总买:", "", "均价:", ""},
                        {"单差:", "", "", ""},
                        {"总卖:", "", "均价:", ""},
                        {"买一", "", "手", "笔"},
                        {"卖一", "", "手", "笔"}
                };
                topPrices = new String[]{""};
                topLines = wrapLines(topPrices);
                bottomPrices = new String[]{""};
                bottomLines = wrapLines(bottomPrices);
            }
            break;
            case 1251:
            {
                cellText = new String[][]{
                        {"", "买盘", "", "卖盘", ""},
                        {"-.-", "--", "一", "-.-", "--"},
                        {"-.-", "--", "二", "-.-", "--"},
                        {"-.-", "--", "三", "-.-", "--"},
                        {"-.-", "--", "四", "-.-", "--"},
                        {"-.-", "--", "五", "-.-", "--"},
                        {"-.-", "--", "六", "-.-", "--"},
                        {"-.-", "--", "七", "-.-", "--"},
                        {"-.-", "--", "八", "-.-", "--"},
                        {"-.-", "--", "九", "-.-", "--"},
                        {"-.-", "--", "十", "-.-", "--"},
                        {"最新", "--", "", "现手", "--"},
                        {"均价", "--", "", "总手", "--"},
                        {"涨跌", "--", "", "总额", "--"},
                        {"幅度", "--", "", "换手", "--"},
                        {"开盘", "--", "", "昨收", "-.-"},
                        {"最高", "--", "", "最低", "-.-"},
                        {"委比", "--", "", "委差", "--"},
                        {"内盘", "--", "", "外盘", "--"}
                };
            }
            break;
            case 1252:
            {
                cellText = new String[][]{
                        {"", "总买", "", "", "总卖", ""},
                        {"共", "--", "--%", "共", "--", "--%"},
                        {"特大", "--", "--%", "特大", "--", "--%"},
                        {"大单", "--", "--%", "大单", "--", "--%"},
                        {"中单", "--", "--%", "中单", "--", "--%"},
                        {"小单", "--", "--%", "小单", "--", "--%"},
                        {"大笔买入", "0", "", "", "特大被动买", "405手"},
                        {"大笔卖出", "0", "", "", "特大主动买", "405手"},
                        {"急速拉升", "0", "", "", "特大被动买", "405手"},
                        {"猛烈打压", "0", "", "", "特大主动卖", "405手"},
                        {"特大主动买", "0", "1553手", "", "特大被动买", "405手"},
                        {"特大主动卖", "0", "", "", "特大被动买", "405手"},
                        {"特大被动买", "0", "", "", "特大被动买", "405手"},
                        {"特大被动卖", "0", "", "", "特大被动卖", "405手"},
                        {"特大挂买", "0", "", "", "特大被动买", "405手"},
                        {"特大挂卖", "0", "", "", "特大挂卖", "405手"},
                        {"拖拉机挂买", "0", "", "", "特大挂卖", "405手"},
                        {"拖拉机挂卖", "0", "", "", "拖拉机挂卖", "405手"}
                };
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void doWork()
    {
        // Page 1251 without extendedMode uses the parent's doWork. Otherwise the page marks itself
        // idle, recomputes its scroll height, and calls onFinish when appState.canSend accepts the
        // page code and pendingRequest.
        if (!extendedMode && this.pageModel.colorIndex == 1251)
        {
            super.doWork();
        }
        else
        {
            this.busy = false;
            initState();
            if (appState.canSend(this.pageModel.colorIndex, pendingRequest))
            {
                onFinish();
            }
        }
    }

    @Override
    public void onKeyNavigate(int key)
    {
        // Up and down move pageModel.selectedIndex with wraparound over itemCount, so up from 0
        // goes to itemCount - 1. Left and right scroll the visible column window and recompute
        // visibleWidths.
        if (!extendedMode && this.pageModel.colorIndex == 1251)
        {
            super.onKeyNavigate(key);
        }
        else
        {
            switch (key)
            {
                case KeyEvent.KEYCODE_BACK:
                    goBack();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    this.pageModel.selectedIndex--;
                    if (this.pageModel.selectedIndex < 0)
                    {
                        this.pageModel.selectedIndex = (this.pageModel.itemCount - 1);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    this.pageModel.selectedIndex++;
                    if (this.pageModel.selectedIndex >= this.pageModel.itemCount)
                    {
                        this.pageModel.selectedIndex = 0;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    firstColumn--;
                    if (firstColumn < 0)
                        firstColumn = 0;
                    visibleWidths = computeVisibleColumns(columnWidths);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right advances firstColumn only while some column is hidden; once the window
                    // reaches the last column allFit is true and further presses do nothing, while
                    // left moves it back no lower than 0.
                    if (!allFit)
                    {
                        firstColumn++;
                        if (lastColumn == columnWidths.length - 1 || (firstColumn >= columnWidths.length))
                            firstColumn = 0;
                        visibleWidths = computeVisibleColumns(columnWidths);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onVisible(boolean other)
    {
        // Sends this page's request only when appState.checkLogin returns false, marking the page
        // busy first: command 20115 for 1250, 43 for 1251 and 20119 for 1252. Page 1253 stops
        // polling and refreshing and sends nothing. The packet's ready flag copies the argument
        // and also selects which LinkManager instance queues it.
        if (!appState.checkLogin(this.pageModel.colorIndex, other, appState.toViewGroup(this.parentView)))
        {
            this.busy = true;
            ResponsePacket pkg = null;
            switch (this.pageModel.colorIndex)
            {
                case 1250:
                    pkg = new ResponsePacket(20115, 0, this);
                    break;
                case 1251:
                    pkg = new ResponsePacket(43, 0, this);
                    break;
                case 1252:
                    pkg = new ResponsePacket(20119, 0, this);
                    break;
                case 1253:
                    cancelPolling();
                    finishRefresh();
                    return;
                default:
                    break;
            }
            if (pkg != null)
            {
                pkg.ready = other;
                LinkManager.getInstance(pkg.ready).addAction(pkg);
            }
        }
    }

    /**
     * Draws the current page.
     *
     * @param canvas Canvas given to draw this view
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        // The parent's drawContent runs first for every page. Page 1251 without extendedMode draws
        // through the parent. Every other page draws only once colors, columnWidths and
        // visibleWidths are all set, and any exception thrown while drawing is swallowed, so a
        // partly parsed reply leaves a partly drawn frame.
        painter.setCanvas(canvas);
        setupPaintOn();
        drawContent(true);
        if (!extendedMode && pageModel.colorIndex == 1251)
        {
            super.onDraw(canvas);
        }
        else if (colors != null && columnWidths != null && visibleWidths != null)
        {
            try
            {
                switch (this.pageModel.colorIndex)
                {
                    case 1250:
                        if (MainConfig.deviceInfo.supportsFeatureN)
                        {
                            drawSummaryGrid(painter);
                            break;
                        }
                        drawQueue(painter);
                        break;
                    case 1251:
                        if (!MainConfig.deviceInfo.supportsFeatureN)
                        {
                            drawContent(true);
                        }
                        // Regions are cleared before drawing so touches can only hit regions drawn
                        // in this frame; the drawing routine below sets sellRegion and priceRegion
                        // again.
                        arrowRegion = null;
                        sellRegion = null;
                        priceRegion = null;
                        if (MainConfig.deviceInfo.supportsFeatureN)
                        {
                            drawRows(painter);
                            break;
                        }
                        drawTable(painter, 0, 0, cellText.length, cellText);
                        break;
                    case 1252:
                        drawPieChart(painter);
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e)
            {
            }
        }
    }
}
