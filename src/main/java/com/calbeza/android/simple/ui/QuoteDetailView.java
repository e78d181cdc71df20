/*
 * Requests, decodes and paints a panel of numeric quote fields. onVisible queues a command 43
 * request through LinkManager, encode serialises it with buildRequestPacket, and onDataLoaded
 * passes the reply to parseQuoteData, which fills quoteValues, priceScale and extendedMode. doWork
 * turns those numbers into three parallel label and color columns, and initState sizes the scroll
 * area from how many titles were chosen. onDraw paints the columns as stacked rows with
 * drawDepthRows when supportsFeatureN is set, and as a table with drawDepthTable otherwise,
 * rebuilding the sellRegion, priceRegion and arrowRegion hit areas on every pass.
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
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.CanvasPainter;
import com.calbeza.android.simple.tool.LogUtil;

/**
 * The labels and colors arrays are the hand-off between doWork, which fills them, and the two draw
 * methods, which only read them; until doWork has run, labels[0] is null and every drawing path
 * returns early.
 */
public class QuoteDetailView extends FormBase {
    /**
     * Filled by parseQuoteData through packet.readTime at the byte right after priceScale.
     */
    protected String stockCode;
    /**
     * Read from a single byte of the response, at offset 140 in both account layouts, and passed
     * as the scale argument to every formatSigned call in doWork.
     */
    protected int priceScale;
    /**
     * setDefaultLevel resets this to 3 after every handled response; above 1 the table shows the
     * second value column, above 2 the third, and in drawDepthRows above 2 gives the layout with a
     * separate volume column.
     */
    protected int depthLevel;
    /**
     * Holds 31 slots for account types 16 and 32 and 37 slots otherwise; some slots are read from
     * the packet and others are derived from them in parseQuoteData, for example slot 29 is the
     * difference and slot 30 the ratio between slots 4 and 0.
     */
    protected long[] quoteValues;
    /**
     * Read only by doWork, when extendedMode is set and the account type is at most 70: even
     * indices become formatted values in column 1 and odd indices become amounts divided by 100 in
     * column 2, for label rows 27 to 36.
     */
    protected long[] extraValues;

    /**
     * Feeds the depthIndexStart and depthIndexEnd calculations; with 0 and depthLevel 3 these give
     * rows 1 and 2 of labels, the volume and main value columns.
     */
    protected int rowsPerLevel;
    /**
     * Three columns sharing one row index: [0] holds the row titles from AppUtil.columnTitles, [1]
     * secondary values and [2] main values; doWork sizes [1] and [2] to the length of [0], so rows
     * it does not assign stay null.
     */
    protected String[][] labels = new String[3][];
    /**
     * Parallel to labels, one ARGB color per cell; doWork sets every entry of column 0 to the same
     * light grey.
     */
    protected int[][] colors = new int[3][];
    /**
     * Set only from the response trailer "2" for account types other than 16 and 32; it makes
     * doWork pick title set 4 and makes initState count two titles per screen row.
     */
    protected boolean extendedMode = false;

    /**
     * Built while drawing, from the top of the scrolled content down to the row where the
     * separator line is drawn; onDraw clears it first, so a pass that never reaches that row
     * leaves it null.
     */
    protected Bounds sellRegion;
    /**
     * Starts at sellRegion.bottom, so it can only be built after sellRegion has been set earlier
     * in the same draw pass.
     */
    protected Bounds priceRegion;

    /**
     * Extra vertical space added after each row in drawDepthRows and counted twice in the height
     * of the header band drawn by drawHeaderLabel.
     */
    public int rowHeight2;
    /**
     * Tap area of the icon beside the header price, 30 pixels wide and as tall as the two-row
     * header band; set only when arrowIcon exists.
     */
    protected Bounds arrowRegion;
    /**
     * Created by initIcon after each doWork; drawHeaderLabel skips the icon and leaves arrowRegion
     * null while this is null.
     */
    protected BitmapWrapper arrowIcon;

    /**
     * Y position of the row that follows the title "卖一" in drawDepthTable, recorded during the
     * table layout.
     */
    private int sellY;
    /**
     * Y position of the row that follows the title "买五" in drawDepthTable, recorded the same way
     * as sellY.
     */
    private int buyY;

    /**
     * The boolean passed to the base constructor is always false here; pageId becomes colorIndex,
     * which decides whether onVisible sends anything and whether refreshes may be scheduled.
     */
    public QuoteDetailView(Activity activity, View view, int pageId, Bounds bounds) {
        super(activity, view, bounds, pageId, false);

        // onVisible builds a request only for 1002, buildRequestPacket asks for mode "2" only for
        // 1251, and MainConfig.isAllowedCode uses the same value to permit refreshes.
        pageModel.colorIndex = pageId;

        // A refresh is scheduled only when none exists and the page is not blocked. onRefresh and
        // onDataLoaded use the same guard.
        if (refreshTask == null && MainConfig.isAllowedCode(pageModel.colorIndex)) {
            scheduleRefresh(this, appState.hqRefreshTime);
        }

        // With supportsFeatureN this sets the page title and shows the alert right away, before
        // any data has arrived.
        onFinish();
    }

    /**
     * Keeps a single page, so onKeyNavigate's wrap-around keeps pageIndex at 0 once it is 0: up
     * gives -1 and wraps to pageCount - 1 = 0, and down gives 1 and wraps back to 0.
     */
    private void resetPages() {
        pageModel.pageCount = 1;
    }

    /**
     * Makes the scroll area tall enough for every title row, one row of text height plus a 6 pixel
     * gap each; for example 27 titles at text height 20 give (27 + 1) * 26 = 728 pixels, and 37
     * titles in extended mode give (18 + 2) * 26 = 520.
     */
    @Override
    public void initState() {
        // Before doWork has filled the titles there is nothing to measure, so the base class
        // layout is used instead.
        if (labels == null || labels[0] == null) {
            super.initState();
            return;
        }

        final int TOTAL_EXTRA = 2;
        final int HORIZONTAL_GAP = 6;

        int height = extendedMode ?
                (labels[0].length / 2 + TOTAL_EXTRA) * (this.measureHeight() + HORIZONTAL_GAP) :
                (labels[0].length + 1) * (this.measureHeight() + HORIZONTAL_GAP);

        // A short list is stretched to the visible height, so the scroll range never ends above
        // the bottom of the content area.
        if (height < content.getHeight()) {
            height = content.getHeight();
        }

        this.scrollBounds = new Bounds(content.left, content.top, content.right, height + content.top);
        // viewBounds and content now refer to the same Bounds object, so a later change to one is
        // seen through the other.
        this.viewBounds = this.content;

        sendRepaint();
    }

    /**
     * Chooses one of two drawables by name according to appState.isDefaultAccount and wraps it for
     * drawHeaderLabel; doWork calls this on every data update, so the icon follows the current
     * account state.
     */
    public void initIcon() {
        int icon = appState.isDefaultAccount() ?
                AppUtil.getDrawableId(getContext(), "tzt_padquerydelstock") :
                AppUtil.getDrawableId(getContext(), "tzt_padqueryaddstock");

        arrowIcon = new BitmapWrapper(MainConfig.activity, icon);
    }

    /**
     * Shows the title taken from the parent's view group, with the other two alert texts empty.
     */
    public void showQuoteTitle() {
        showAlert(appState.toViewGroup(parentView).getStockTitle(), "", "");
    }

    /**
     * Called from onDataLoaded after every response, so depthLevel returns to 3 no matter what it
     * was before.
     */
    protected void setDefaultLevel() {
        depthLevel = 3;
    }

    /**
     * Action codes 1100 and 1101 are turned into up and down key presses; onKeyNavigate also
     * accepts the raw codes, so both routes page the same way.
     */
    @Override
    public void handleAction(FormItem action) {
        switch (action.code) {
            case 1100:
                onKeyNavigate(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case 1101:
                onKeyNavigate(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            default:
                super.handleAction(action);
                break;
        }
    }

    /**
     * A null content keeps the previous bounds. onHide runs before initState, so a new request is
     * queued before the layout is measured again.
     */
    @Override
    public void onBind(Bounds content, String itemInfo) {
        if (content != null) {
            this.content = content;
        }

        this.onHide();
        initState();
    }

    /**
     * Lays the fields out as rows: the left part holds title and summary cells, and the right part
     * holds price, volume and amount cells. Column starts come from one fifth of getMaxScroll():
     * at 500 pixels with depthLevel above 2 the price starts at 200, volume at 300 and the
     * right-aligned amount ends at 494; at lower levels volume is -1 and the amount ends at 300.
     */
    public synchronized void drawDepthRows(CanvasPainter painter) {
        if (labels == null || labels[0] == null) {
            return;
        }

        // Rows are placed relative to the scroll offset, so scrolling down moves every row up by
        // the same amount.
        int top = 0 - readScrollY();

        int colWidth = getMaxScroll() / 5;

        int priceStart;
        int volumeStart;
        int amountStart;
        int amountStart2;
        if (depthLevel > 2) {
            priceStart = colWidth * 2;
            amountStart = getMaxScroll() - 6;
            volumeStart = colWidth * 3;
            amountStart2 = colWidth;
        } else {
            priceStart = colWidth * 2;
            volumeStart = -1;
            amountStart = colWidth * 3;
            amountStart2 = colWidth;
        }

        int depthIndexStart = rowsPerLevel * (this.depthLevel - 1) + 1;
        int depthIndexEnd = rowsPerLevel * (this.depthLevel - 1) + 2;
        if (this.depthLevel == 3 && depthIndexEnd > labels.length - 1) {
            depthIndexEnd = labels.length - 1;
            depthIndexStart = depthIndexEnd - 1;
        }

        // More than 18 titles selects the fixed layout whose right part reads from row 17 onward;
        // shorter title sets split their rows into two halves, computed as rowCount below.
        int totalRows = labels[0] != null ? labels[0].length : 0;

        setupPaintText();

        // Same row pitch as initState, text height plus 6, so the drawn rows match the computed
        // scroll height.
        int rowH = this.measureHeight() + 6;
        int i = 0;
        int offset = 0;
        // Allows at most 100 rows; drawing normally stops by returning once the titles run out,
        // and any exception, such as an index past the end of a column, also ends the pass
        // quietly.
        while (i < 100) {
            try {
                // Each row adds rowH plus rowHeight2: with rowH 26, rowHeight2 4 and no scroll,
                // rows 0, 1 and 2 sit at 26, 56 and 86.
                int y = (i + 1) * rowH + top + offset;
                // Rows 0 to 9 show titles 17 to 26 on the right, row 2 adds the change and percent
                // cells (column 2 entries 2 and 3) on the left, and rows 3 to 9 show titles 4 to
                // 10 on the left.
                if (totalRows > 18) {
                    if (i == 0) {
                        // The header band covers the left two fifths, up to priceStart, because
                        // priceStart is passed as the area width.
                        drawHeaderLabel(painter, y, top, priceStart, rowH);

                        this.setupPaintText();
                        // Row 0's right-hand cells share the baseline top + rowH, which equals row
                        // 0's y because no rowHeight2 offset has been added yet.
                        int headerY = top + rowH;

                        painter.setPaintColor(this.colors[0][i + 17]);
                        painter.drawTextAligned(this.labels[0][i + 17], priceStart, headerY, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[1][i + 17]);
                        painter.drawTextAligned(this.labels[1][i + 17], volumeStart, headerY, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[2][i + 17]);
                        painter.drawTextAligned(this.labels[2][i + 17], amountStart, headerY, Paint.Align.RIGHT);
                    } else if (i == 1) {
                        painter.setPaintColor(this.colors[0][i + 17]);
                        painter.drawTextAligned(this.labels[0][i + 17], priceStart, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[1][i + 17]);
                        painter.drawTextAligned(this.labels[1][i + 17], volumeStart, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[2][i + 17]);
                        painter.drawTextAligned(this.labels[2][i + 17], amountStart, y, Paint.Align.RIGHT);
                    } else if (i == 2) {
                        painter.setPaintColor(this.colors[2][2]);
                        painter.drawTextAligned(this.labels[2][2], 3, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[2][3]);
                        painter.drawTextAligned(this.labels[2][3], amountStart2, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[0][i + 17]);
                        painter.drawTextAligned(this.labels[0][i + 17], priceStart, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[1][i + 17]);
                        painter.drawTextAligned(this.labels[1][i + 17], volumeStart, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[2][i + 17]);
                        painter.drawTextAligned(this.labels[2][i + 17], amountStart, y, Paint.Align.RIGHT);
                    } else if (i < 10) {
                        painter.setPaintColor(this.colors[0][i + 1]);
                        painter.drawTextAligned(this.labels[0][i + 1], 3, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[2][i + 1]);
                        painter.drawTextAligned(this.labels[2][i + 1], amountStart2, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[0][i + 17]);
                        painter.drawTextAligned(this.labels[0][i + 17], priceStart, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[1][i + 17]);
                        painter.drawTextAligned(this.labels[1][i + 17], volumeStart, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[2][i + 17]);
                        painter.drawTextAligned(this.labels[2][i + 17], amountStart, y, Paint.Align.RIGHT);

                        // The separator after row 4 splits the right-hand block; row 4's y becomes
                        // the bottom of sellRegion, and row 9's y later becomes the bottom of
                        // priceRegion.
                        if (i == 4) {
                            painter.setPaintColor(0xFF2B2B2B);
                            painter.drawLine(priceStart, y + 6, amountStart, y + 6);

                            this.sellRegion = new Bounds(priceStart, 0 - readScrollY(), getMaxScroll(), y);
                        } else if (i == 9) {
                            this.priceRegion = new Bounds(priceStart, this.sellRegion.bottom, getMaxScroll(), y);
                        }
                    } else if (i < 17) {
                        if (((i - 10) * 2 + i) - 1 >= this.labels[0].length - 10) {
                            return;
                        }

                        painter.setPaintColor(this.colors[0][((i - 10) * 2 + i) - 1]);
                        painter.drawTextAligned(this.labels[0][((i - 10) * 2 + i) - 1], 3, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[2][((i - 10) * 2 + i) - 1]);
                        painter.drawTextAligned(this.labels[2][((i - 10) * 2 + i) - 1], amountStart2, y, Paint.Align.LEFT);

                        if ((i - 10) * 2 + i >= this.labels[0].length - 10) {
                            painter.setPaintColor(this.colors[0][0]);
                            painter.drawTextAligned(this.labels[0][0], priceStart, y, Paint.Align.LEFT);

                            painter.setPaintColor(this.colors[2][0]);
                            painter.drawTextAligned(this.labels[2][0], amountStart, y, Paint.Align.RIGHT);
                            return;
                        }

                        painter.setPaintColor(this.colors[0][(i - 10) * 2 + i]);
                        painter.drawTextAligned(this.labels[0][(i - 10) * 2 + i], priceStart, y, Paint.Align.LEFT);

                        if (this.labels[1][(i - 10) * 2 + i] != null) {
                            painter.setPaintColor(this.colors[1][(i - 10) * 2 + i]);
                            painter.drawTextAligned(this.labels[1][(i - 10) * 2 + i], volumeStart, y, Paint.Align.LEFT);
                        }

                        painter.setPaintColor(this.colors[2][(i - 10) * 2 + i]);
                        painter.drawTextAligned(this.labels[2][(i - 10) * 2 + i], amountStart, y, Paint.Align.RIGHT);
                    }
                } else {
                    int rowCount = ((this.labels[0].length - 1) / 2) + (((this.labels[0].length - 1) % 2 > 0 ? 1 : 0) + 1);

                    // The right half starts at title rowCount: with 18 titles rows 0, 1 and 2 show
                    // titles 10, 11 and 12 there.
                    if (i == 0) {
                        drawHeaderLabel(painter, y, top, priceStart, rowH);

                        this.setupPaintText();
                        int headerY = top + rowH;

                        painter.setPaintColor(this.colors[0][rowCount]);
                        painter.drawTextAligned(this.labels[0][rowCount], priceStart, headerY, Paint.Align.LEFT);

                        if (this.labels[1][rowCount] != null) {
                            painter.setPaintColor(this.colors[1][rowCount]);
                            painter.drawTextAligned(this.labels[1][rowCount], volumeStart, headerY, Paint.Align.LEFT);
                        }

                        painter.setPaintColor(this.colors[2][rowCount]);
                        painter.drawTextAligned(this.labels[2][rowCount], amountStart, headerY, Paint.Align.RIGHT);
                    } else if (i == 1) {
                        painter.setPaintColor(this.colors[0][i + rowCount]);
                        painter.drawTextAligned(this.labels[0][i + rowCount], priceStart, y, Paint.Align.LEFT);

                        if (this.labels[1][i + rowCount] != null) {
                            painter.setPaintColor(this.colors[1][i + rowCount]);
                            painter.drawTextAligned(this.labels[1][i + rowCount], volumeStart, y, Paint.Align.LEFT);
                        }

                        painter.setPaintColor(this.colors[2][i + rowCount]);
                        painter.drawTextAligned(this.labels[2][i + rowCount], amountStart, y, Paint.Align.RIGHT);
                    } else if (i == 2) {
                        painter.setPaintColor(this.colors[2][2]);
                        painter.drawTextAligned(this.labels[2][2], 3, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[2][3]);
                        painter.drawTextAligned(this.labels[2][3], amountStart2, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[0][i + rowCount]);
                        painter.drawTextAligned(this.labels[0][i + rowCount], priceStart, y, Paint.Align.LEFT);

                        if (this.labels[1][i + rowCount] != null) {
                            painter.setPaintColor(this.colors[1][i + rowCount]);
                            painter.drawTextAligned(this.labels[1][i + rowCount], volumeStart, y, Paint.Align.LEFT);
                        }

                        painter.setPaintColor(this.colors[2][i + rowCount]);
                        painter.drawTextAligned(this.labels[2][i + rowCount], amountStart, y, Paint.Align.RIGHT);
                    } else if ((1 + i) < rowCount) {
                        if ((1 + i) >= this.labels[0].length) {
                            return;
                        }

                        painter.setPaintColor(this.colors[0][1 + i]);
                        painter.drawTextAligned(this.labels[0][1 + i], 3, y, Paint.Align.LEFT);

                        painter.setPaintColor(this.colors[2][1 + i]);
                        painter.drawTextAligned(this.labels[2][1 + i], amountStart2, y, Paint.Align.LEFT);

                        if ((i + rowCount) >= this.labels[0].length) {
                            painter.setPaintColor(this.colors[0][0]);
                            painter.drawTextAligned(this.labels[0][0], priceStart, y, Paint.Align.LEFT);

                            painter.setPaintColor(this.colors[2][0]);
                            painter.drawTextAligned(this.labels[2][0], amountStart, y, Paint.Align.RIGHT);
                            return;
                        }

                        painter.setPaintColor(this.colors[0][i + rowCount]);
                        painter.drawTextAligned(this.labels[0][i + rowCount], priceStart, y, Paint.Align.LEFT);

                        if (this.labels[1][i + rowCount] != null) {
                            painter.setPaintColor(this.colors[1][i + rowCount]);
                            painter.drawTextAligned(this.labels[1][i + rowCount], volumeStart, y, Paint.Align.LEFT);
                        }

                        painter.setPaintColor(this.colors[2][i + rowCount]);
                        painter.drawTextAligned(this.labels[2][i + rowCount], amountStart, y, Paint.Align.RIGHT);
                    }
                }
                // rowHeight2 accumulates per row, so a non-zero value stretches the list
                // progressively downward.
                offset += rowHeight2;
                i++;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Always reports the key as handled; the view is refreshed only when no request is
     * outstanding, because busy stays true from onVisible until doWork clears it.
     */
    @Override
    public boolean handleKey(int keyCode) {
        onKeyNavigate(keyCode);
        if (!busy) {
            refreshView();
        }
        return true;
    }

    @Override
    public byte[] encode(ResponsePacket packet) {
        return buildRequestPacket(packet);
    }

    /**
     * Draws a title at the left and two smaller lines beside it, shrinking the text until
     * everything fits within getMaxScroll() - 9. It returns the height left for each of winterLine
     * rows below the header and the header height itself; a winterLine of 0 makes the integer
     * division throw, and onDraw's catch ends the frame.
     */
    public synchronized int[] drawColumnHeader(CanvasPainter painter, String title, String subtitle, String value, int color, int left, int lineCount, int winterLine) {
        setupPaintText();

        int headerH = appState.getMainFontSize() + measureScreen() + 3;

        int height = headerH;

        int textWidth;

        // Shrink the font until the title and the two side lines fit the width
        do {
            // The first size tried is already one below headerH, and the side lines always use
            // half the title size minus 3; the loop stops at size 1 even if the text still does
            // not fit.
            height--;

            painter.swapTextSize(height);
            textWidth = (int) measureWidth(title, height);

            painter.swapTextSize(height / 2 - 3);
        } while (height > 1 && (int) (textWidth + Math.max(measureWidth(subtitle, height / 2 - 3), measureWidth(value, height / 2 - 3))) > getMaxScroll() - 9);

        painter.swapTextSize(height);
        painter.setPaintColor(color);
        painter.drawTextAt(title, left, (headerH - measureScreen()) / 2);

        // Short titles still push the side column to the middle: on a 400 pixel view a 120 pixel
        // title gives midX 200 and, with left 6, colX 209.
        int midX = (int) measureWidth(title, height);
        if (midX <= getWidth() / 2) {
            midX = getWidth() / 2;
        }
        int colX = midX + 3 + left;

        painter.swapTextSize(height / 2 - 3);
        // Centres the two side lines in the header; the second line starts one text height plus
        // colTop below the first.
        int colTop = (headerH - measureScreen() * 2) / 2;
        painter.drawTextAt(subtitle, colX, colTop);
        painter.drawTextAt(value, colX, colTop + (measureScreen() + colTop));

        // Restores the normal text paint so the caller's rows are not drawn at the header sizes.
        setupPaintText();
        return new int[] {
                (getContentHeight() - headerH - measureScreen()) / winterLine,
                headerH
        };
    }

    /**
     * Only command 43 is parsed; the depth level is reset and setRequest runs for every packet.
     * Unlike the constructor and onRefresh, the refresh here is also skipped when supportsFeatureN
     * is set.
     */
    @Override
    public synchronized void onDataLoaded(ResponsePacket packet) {
        switch (packet.command) {
            case 43:
                parseQuoteData(packet);
                break;
            default:
                break;
        }

        setDefaultLevel();
        setRequest(packet);

        if (refreshTask == null && !MainConfig.deviceInfo.supportsFeatureN && MainConfig.isAllowedCode(pageModel.colorIndex)) {
            scheduleRefresh(this, appState.hqRefreshTime);
        }
    }

    /**
     * Draws the fields as a table: the title column at x 6, column depthIndexStart right-aligned
     * at midX and column depthIndexEnd at the right edge, below a header built by
     * drawColumnHeader. With depthLevel 2 or less, midX is the right edge itself, so only one
     * value column is drawn.
     */
    public synchronized void drawDepthTable(CanvasPainter painter) {
        if (labels == null || labels[0] == null) {
            return;
        }

        int top = 0 - readScrollY();

        if (!MainConfig.deviceInfo.supportsFeatureN) {
            drawHighlight(painter, 3, 0);
        }

        int rightX = getMaxScroll() - 3;
        // With three columns the middle column ends just past the centre, pushed right by the
        // width of "卖", which leaves room for the title column.
        int midX = depthLevel > 2 ? getMaxScroll() / 2 + (int) measureText("卖") : rightX;

        // With rowsPerLevel 0 and depthLevel 3 this gives columns 1 and 2; the clamp keeps
        // depthIndexEnd within the three columns when rowsPerLevel is larger.
        int depthIndexStart = rowsPerLevel * (this.depthLevel - 1) + 1;
        int depthIndexEnd = rowsPerLevel * (this.depthLevel - 1) + 2;
        if (this.depthLevel == 3 && depthIndexEnd > labels.length - 1) {
            depthIndexEnd = labels.length - 1;
            depthIndexStart = depthIndexEnd - 1;
        }

        int rowH = this.measureHeight() + 6;

        // Label rows in display order: depth rows first, then the summary rows
        int[] columnSecond = new int[] { 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 0, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
        int columnSecondLineNum;
        if (this.labels[0] != null) {
            // At most 24 rows are walked, and fewer when the chosen title set is shorter.
            columnSecondLineNum = columnSecond.length > this.labels[0].length ? this.labels[0].length : columnSecond.length;
        } else {
            columnSecondLineNum = 0;
        }

        // With depthIndexEnd 2 these are the cells doWork fills from slots 4, 29 and 30, so the
        // header shows the value, its change and the ratio in the color of the value.
        String headerTitle = this.labels[depthIndexEnd][1];
        String headerSubtitle = this.labels[depthIndexEnd][2];
        String headerValue = this.labels[depthIndexEnd][3];
        int headerColor = this.colors[depthIndexEnd][1];

        int[] headerResult = drawColumnHeader(painter, headerTitle, headerSubtitle, headerValue, headerColor, 6, 9, columnSecondLineNum);

        int height2 = this.measureHeight() + 6;

        int titlteHeight = headerResult[1];

        painter.setPaintColor(0xFF2B2B2B);
        // The header height returned by drawColumnHeader is the starting y for the rows, with a
        // separator drawn just below it.
        painter.drawLine(6, titlteHeight + 6, rightX, titlteHeight + 6);

        int i = 0;
        try {
            while (i < columnSecondLineNum) {
                // Short title sets skip the first ten order entries: with 17 titles, i runs 0 to
                // 16 and reads order entries 10 to 26, and the check below drops entries past 23,
                // leaving titles 0 and 4 to 16. With 18 titles, entry 0 (title 17) is shown first
                // and the rest continue from entry 11; longer sets follow the order from the
                // start.
                int lineIndex = columnSecondLineNum <= 17 ? i + 10 : (columnSecondLineNum <= 18 && i > 0) ? i + 10 : i;

                if (lineIndex < columnSecond.length && columnSecond[lineIndex] < this.labels[0].length) {
                    // The row position advances only for rows that are actually drawn, so skipped
                    // entries leave no gaps.
                    titlteHeight += height2;

                    if (this.labels[0][columnSecond[lineIndex]] != null) {
                        painter.setPaintColor(this.colors[0][columnSecond[lineIndex]]);
                        painter.drawTextAligned(this.labels[0][columnSecond[lineIndex]], 6, titlteHeight, Paint.Align.LEFT);
                    }

                    if (this.depthLevel > 1) {
                        if (this.labels.length > 1 && this.labels[depthIndexStart][columnSecond[lineIndex]] != null) {
                            painter.setPaintColor(this.colors[depthIndexStart][columnSecond[lineIndex]]);
                            painter.drawTextAligned(this.labels[depthIndexStart][columnSecond[lineIndex]], midX, titlteHeight, Paint.Align.RIGHT);
                        }

                        if (this.depthLevel > 2 && this.labels.length > 1 && this.labels[depthIndexEnd][columnSecond[lineIndex]] != null) {
                            painter.setPaintColor(this.colors[depthIndexEnd][columnSecond[lineIndex]]);
                            painter.drawTextAligned(this.labels[depthIndexEnd][columnSecond[lineIndex]], rightX, titlteHeight, Paint.Align.RIGHT);
                        }
                    }

                    // The separator and region checks look at the title of the previous order
                    // entry, so the line is drawn above the first row after the matching title;
                    // this runs only for sets of more than 17 titles.
                    int x = lineIndex - 1;
                    if (columnSecondLineNum > 17) {
                        if (x < 0) {
                            x = 0;
                        }

                        if (this.labels[0][columnSecond[x]] == "卖一" || this.labels[0][columnSecond[x]] == "买五") {
                            painter.setPaintColor(0xFF2B2B2B);
                            painter.drawLine(6, titlteHeight - height2 + 6, rightX, titlteHeight - height2 + 6);

                            if (this.labels[0][columnSecond[x]] == "卖一") {
                                this.sellRegion = new Bounds(0, 0 - readScrollY(), getMaxScroll(), titlteHeight - rowH + 3);
                            } else if (this.labels[0][columnSecond[x]] == "买五") {
                                // Uses sellRegion.bottom, so the "卖一" row must come earlier in the
                                // order than the "买五" row within the same pass.
                                this.priceRegion = new Bounds(0, this.sellRegion.bottom, getMaxScroll(), titlteHeight - rowH + 3);
                            }

                            if (this.labels[0][columnSecond[x]] == "卖一") {
                                this.sellY = titlteHeight;
                            }
                            if (this.labels[0][columnSecond[x]] == "买五") {
                                this.buyY = titlteHeight;
                            }
                        }
                    }
                }
                i += 1;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Draws the main value, column 2 entry 1, centred together with a 30 pixel icon in a band two
     * rows tall on the left of the area. For an area of 200 and a text width of 100 the text
     * starts at 35 and the icon at 135, ending at 165 and leaving 35 pixels on each side.
     */
    public void drawHeaderLabel(CanvasPainter painter, int y, int top, int areaWidth, int rowH) {
        int TxtSize = 31;
        this.painter.swapTextSize(32);
        this.painter.swapStrokeWidth(2.0F);

        // The band is (rowHeight2 + rowH) * 2 high: with rowH 26, rowHeight2 4 and a text height
        // of 20, this is 60 + top - 20, placing the text 40 pixels below the scrolled top.
        int TxtTop = (rowHeight2 + rowH) * 2 + top - ((rowHeight2 + rowH) * 2 - this.measureScreen()) / 2;

        painter.setPaintColor(colors[2][1]);
        int txtWidth = (int) painter.paint.measureText(labels[2][1]);

        // Reduce the text size until the price fits beside the icon
        if (txtWidth + 30 > areaWidth) {
            while (true) {
                int nextSize = TxtSize - 1;
                this.painter.swapTextSize(TxtSize);
                txtWidth = (int) painter.paint.measureText(labels[2][1]);

                if (txtWidth + 30 < areaWidth) {
                    break;
                }
                TxtSize = nextSize;
            }
        }

        painter.drawTextAligned(labels[2][1], (areaWidth - txtWidth - 30) / 2, TxtTop, Paint.Align.LEFT);

        // arrowRegion is set only when the icon is drawn, and it covers the full band height so
        // taps above or below the icon still hit it.
        if (arrowIcon != null) {
            int iconTop = ((rowHeight2 + rowH) * 2 - this.measureScreen()) / 2 + top;
            painter.drawBitmap(arrowIcon, (areaWidth + txtWidth - 30) / 2, iconTop, 0);
            arrowRegion = new Bounds((areaWidth + txtWidth - 30) / 2, top, (txtWidth + areaWidth - 30) / 2 + 30, (rowHeight2 + rowH) * 2 + top);
        }
    }

    /**
     * Schedules the next refresh under the same guard as the constructor, then lets the base class
     * refresh and sends a new request through onVisible.
     */
    @Override
    public void onRefresh(boolean quick) {
        if (refreshTask == null && MainConfig.isAllowedCode(pageModel.colorIndex)) {
            scheduleRefresh(this, appState.hqRefreshTime);
        }

        super.onRefresh(quick);
        this.onVisible(quick);
    }

    /**
     * Runs only when supportsFeatureN is set; it is called from the constructor and at the end of
     * doWork when appState.canSend allows it.
     */
    @Override
    public void onFinish() {
        if (MainConfig.deviceInfo.supportsFeatureN) {
            pageModel.title = "最新报价";
            showQuoteTitle();
        }
    }

    /**
     * Every key is reported as consumed, so none reaches the handlers behind this view.
     */
    @Override
    public boolean consumeKey(int keyCode) {
        return true;
    }

    /**
     * Codes 1100 and 1101 are the action codes from handleAction. Paging wraps: with pageCount 1,
     * moving up from index 0 gives -1, which wraps back to 0.
     */
    public void onKeyNavigate(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case 1100:
                pageModel.pageIndex = pageModel.pageIndex - 1;
                if (pageModel.pageIndex < 0) {
                    pageModel.pageIndex = pageModel.pageCount - 1;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case 1101:
                pageModel.pageIndex = pageModel.pageIndex + 1;
                if (pageModel.pageIndex >= pageModel.pageCount) {
                    pageModel.pageIndex = 0;
                }
                break;
            // The centre key only passes state 1600 on through notifyState; it does not change
            // pageIndex.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                notifyState(1600, false);
                break;
            default:
                break;
        }
    }

    /**
     * With supportsFeatureN and appState.hqRefresh, a failure of command 43, 20119 or 20115 asks
     * appState to repaint the top area with 1600; the base class handles every failure afterwards.
     */
    @Override
    public void onRequestFailed(ResponsePacket packet) {
        int command = packet.command;
        if (MainConfig.deviceInfo.supportsFeatureN && (command == 43 || command == 20119 || command == 20115) && appState.hqRefresh) {
            appState.repaintTopHq(1600);
        }

        super.onRequestFailed(packet);
    }

    /**
     * busy is set even when no packet is built, which happens for any colorIndex other than 1002;
     * handleKey then skips refreshView until doWork clears busy again.
     */
    @Override
    public void onVisible(boolean forPrev) {
        busy = true;

        ResponsePacket packet = null;

        switch (pageModel.colorIndex) {
            case 1002:
                packet = new ResponsePacket(43, 0, this);
                break;
            default:
                break;
        }
        if (packet != null) {
            // The same flag is stored on the packet and chooses which LinkManager instance queues
            // it.
            packet.ready = forPrev;
            LinkManager.getInstance(packet.ready).addAction(packet);
        }
    }

    /**
     * Writes the packet's own fields, then the current title, the mode string ("2" only for page
     * 1251 on devices with maxRows of at least 1, otherwise empty) and the quote type. A failure
     * is logged, and whatever was written so far is still returned.
     */
    protected byte[] buildRequestPacket(ResponsePacket packet) {
        ByteWriter BW = ByteWriter.createBuffer();
        try {
            packet.writeFields(BW);
            ByteWriter.writeString(BW, this.title);

            String extMode = "";
            if (MainConfig.deviceInfo.maxRows >= 1 && this.pageModel.colorIndex == 1251) {
                extMode = "2";
            }
            ByteWriter.writeString(BW, extMode);

            ByteWriter.writeString(BW, appState.getHqType());

        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        return BW.toByteArray();
    }

    /**
     * Reads a 4-byte length and copies that many bytes, from the offset that was not advanced,
     * into a private buffer. The buffer is decoded as subtitle in bytes 1 to 16, account type in
     * byte 17, title in bytes 18 to 23, then fields from byte 24 onward whose layout depends on
     * the account type. Every path returns true, and failures are only logged.
     */
    protected boolean parseQuoteData(ResponsePacket packet) {
        try {
            int len = packet.safeRead(packet.buffer, packet.offset, 4);
            int pos = packet.offset;
            // A negative length returns true and leaves every field as it was.
            if (len < 0) {
                return true;
            }

            byte[] buf = new byte[len];
            System.arraycopy(packet.buffer, packet.offset, buf, 0, len);
            this.subtitle = packet.readStringAt(buf, 1, 16, true);
            this.accountType = buf[17];
            this.title = packet.readStringAt(buf, 18, 6, false);
            int off = 24;

            // The title is added to the history only when the subtitle is present and not empty.
            if (this.subtitle != null && this.subtitle.length() > 0) {
                addHistory(this.title);
            }

            // Account types 16 and 32 use a compact layout: six 4-byte BCD values at bytes 24 to
            // 47, a float at 48, two 2-byte BCD values at 52 and 54, two 4-byte values at 58 and
            // 62, a 2-byte value at 82, the scale byte at 140 and the code from 141 on.
            if (this.accountType == 16 || this.accountType == 32) {
                this.quoteValues = new long[31];
                int i = 0;
                while (i < 6) {
                    this.quoteValues[i] = packet.readBcd(buf, off, 4);
                    i++;
                    off += 4;
                }

                // In this layout the float is multiplied by 10; the other layout stores it
                // unscaled.
                this.quoteValues[6] = packet.readFloat(buf, off) * 10L;
                int off2 = off + 4;

                this.quoteValues[7] = packet.readBcd(buf, off2, 2);
                int off3 = off2 + 2;

                this.quoteValues[8] = packet.readBcd(buf, off3, 2);
                int off4 = off3 + 2 + 2;

                this.quoteValues[9] = packet.readBcd(buf, off4, 4);
                int off5 = off4 + 4;

                this.quoteValues[10] = packet.readBcd(buf, off5, 4);
                int off6 = off5 + 4 + 16;

                int i2 = packet.readBcd(buf, off6, 2);
                int off7 = off6 + 2 + 56;
                this.priceScale = buf[off7];
                this.stockCode = packet.readTime(buf, off7 + 1);

                if (this.quoteValues[9] + this.quoteValues[10] != 0) {
                    // The ratio is scaled by 10000 to match formatPercent's divisor: slots 9 and
                    // 10 of 300 and 100 give 10000 * 200 / 400 = 5000.
                    this.quoteValues[13] = (1000 * (this.quoteValues[9] - this.quoteValues[10]) * 10) / (this.quoteValues[9] + this.quoteValues[10]);
                }
                this.quoteValues[14] = this.quoteValues[9] - this.quoteValues[10];
                // The 2-byte value at 82 minus slots 7 and 8 can go negative, and doWork shows
                // "--" in that case.
                this.quoteValues[15] = ((long) i2) - this.quoteValues[7] - this.quoteValues[8];

                this.quoteValues[29] = this.quoteValues[4] - this.quoteValues[0];
                if (this.quoteValues[1] != 0 && this.quoteValues[0] != 0) {
                    // Same 10000 scale: a reference of 1000 and a current value of 1050 give 500;
                    // it stays 0 when slot 0 or slot 1 is 0.
                    this.quoteValues[30] = (1000 * (this.quoteValues[4] - this.quoteValues[0]) * 10) / this.quoteValues[0];
                }
            } else {
                // The full layout reads 27 four-byte fields from byte 24 to 131, with field 6 read
                // as a float, then skips four bytes and reads slot 27 at 136, the scale byte at
                // 140, the code at 141 and slots 34 to 36 at 143, 147 and 151.
                this.quoteValues = new long[37];
                int i3 = 0;
                while (i3 < 27) {
                    if (i3 == 6) {
                        this.quoteValues[i3] = packet.readFloat(buf, off);
                    } else {
                        this.quoteValues[i3] = packet.readBcd(buf, off, 4);
                    }
                    i3++;
                    off += 4;
                }

                int off8 = off + 4;
                this.quoteValues[27] = packet.readBcd(buf, off8, 4);
                int off9 = off8 + 4;

                this.priceScale = buf[off9];
                int off10 = off9 + 1;
                this.stockCode = packet.readTime(buf, off10);
                int off11 = off10 + 2;

                this.quoteValues[34] = packet.readBcd(buf, off11, 4);
                int off12 = off11 + 4;

                this.quoteValues[35] = packet.readBcd(buf, off12, 4);
                int off13 = off12 + 4;

                this.quoteValues[36] = packet.readBcd(buf, off13, 4);

                if (this.quoteValues[5] / 100 != 0) {
                    // Slot 5 is divided by 100 before dividing slot 6, and the result is
                    // multiplied by 10: slot 6 of 5000 and slot 5 of 1000 give 5000 / 10 * 10 =
                    // 5000. Slot 5 values below 100 leave it at 0.
                    this.quoteValues[28] = this.quoteValues[6] / (this.quoteValues[5] / 100) * 10;
                }

                if (this.quoteValues[4] == 0 || this.quoteValues[0] == 0) {
                    this.quoteValues[29] = 0;
                } else {
                    this.quoteValues[29] = this.quoteValues[4] - this.quoteValues[0];
                }
                if (this.quoteValues[1] != 0 && this.quoteValues[0] != 0) {
                    // Computes the change ratio at 100000 scale, then rounds half up to 10000
                    // scale: a reference of 1500 and a value of 1501 give 66, so 6 rounded up to
                    // 7. A negative remainder is never 5 or more, so negative ratios are truncated
                    // instead.
                    long temp = AppUtil.parseIntOr(new StringBuilder().append((1000 * (this.quoteValues[4] - this.quoteValues[0]) * 100) / this.quoteValues[0]).toString());
                    long rate = temp / 10;
                    if ((int) (temp % 10) >= 5) {
                        rate += 1;
                    }
                    this.quoteValues[30] = rate;
                }

                // Slots 8, 10, 12, 20 and 22 are summed against slots 14, 16, 18, 24 and 26; the
                // ratio is again scaled by 10000.
                long in = this.quoteValues[8] + this.quoteValues[10] + this.quoteValues[12] + this.quoteValues[20] + this.quoteValues[22];
                long out = this.quoteValues[14] + this.quoteValues[16] + this.quoteValues[18] + this.quoteValues[24] + this.quoteValues[26];
                if (in + out != 0) {
                    // For large differences the sum is divided by 100 first, which keeps the
                    // intermediate product smaller and gives the same result: 30000 against 10000
                    // yields 2000000 / 400 = 5000, the same as 10000 * 20000 / 40000.
                    if (Math.abs(in - out) > 10000) {
                        this.quoteValues[31] = ((in - out) * 100) / ((in + out) / 100);
                    } else {
                        this.quoteValues[31] = (1000 * (in - out) * 10) / (in + out);
                    }
                }
                this.quoteValues[32] = in - out;
                if (this.quoteValues[0] != 0) {
                    // Spread between slots 2 and 3 relative to slot 0, also at 10000 scale; it
                    // stays 0 when slot 0 is 0.
                    this.quoteValues[33] = (1000 * (this.quoteValues[2] - this.quoteValues[3]) * 10) / this.quoteValues[0];
                }
            }

            // The mode string follows the length-prefixed block, so the offset is moved past it
            // before reading. Without maxRows of at least 1, extendedMode keeps whatever value it
            // had before.
            if (this.accountType != 16 && this.accountType != 32) {
                if (MainConfig.deviceInfo.maxRows >= 1) {
                    packet.offset = pos + len;
                    String extModeX = packet.readString(false);
                    this.extendedMode = extModeX != null && extModeX.equals("2");
                }
            } else {
                this.extendedMode = false;
            }
            return true;
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
            return true;
        }
    }

    /**
     * Clears all three hit regions before drawing, so a frame that stops early or throws never
     * leaves stale tap areas; any exception during drawing is swallowed and the frame ends.
     */
    @Override
    public void onDraw(Canvas canvas) {
        painter.setCanvas(canvas);
        this.setupPaintOn();
        this.drawContent(true);

        try {
            this.arrowRegion = null;
            this.sellRegion = null;
            this.priceRegion = null;
            if (MainConfig.deviceInfo.supportsFeatureN) {
                drawDepthRows(painter);
            } else {
                drawDepthTable(painter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A drag that the base class reports as vertical sets loaded, and lifting the finger resets
     * the drag deltas and loaded; events the base class rejects return false untouched.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!super.onTouchEvent(event)) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (this.isVerticalDrag()) {
                    this.loaded = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                this.deltaX = 0;
                this.deltaY = 0;
                this.loaded = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Builds the label and color columns from the parsed values. The title set is chosen by mode
     * and account type: extended gives 4, types 16 and 32 give 1, up to 70 gives 0, 81 to 83 give
     * 2, and everything else gives 3, so 75 or 90 map to 3.
     */
    @Override
    public void doWork() {
        this.busy = false;
        int typeIndex = this.extendedMode ? 4 : (this.accountType == 16 || this.accountType == 32) ? 1 : this.accountType <= 70 ? 0 : (this.accountType <= 80 || this.accountType >= 84) ? 3 : 2;
        // The title row is assigned from AppUtil.columnTitles, not rebuilt, and its length sets
        // the size of every other column.
        this.labels[0] = AppUtil.columnTitles[typeIndex];
        int i = 0;
        int count = this.labels[0].length;
        this.colors[0] = new int[count];
        while (i < count) {
            this.colors[0][i] = 0xfff0f0f0;
            i++;
        }
        this.labels[1] = new String[count];
        this.colors[1] = new int[count];
        this.labels[2] = new String[count];
        this.colors[2] = new int[count];

        // Most prices are colored by comparing them with slot 0, while changes and ratios are
        // compared with 0.
        long base = this.quoteValues[0];
        this.labels[2][0] = this.title;
        this.colors[2][0] = -22016;
        this.labels[2][1] = AppUtil.formatSigned(this.quoteValues[4], false, true, this.priceScale, this.accountType);
        this.colors[2][1] = AppUtil.trendColor(this.quoteValues[4], base);
        this.labels[2][2] = AppUtil.formatSigned(this.quoteValues[29], false, false, this.priceScale, this.accountType);
        this.colors[2][2] = AppUtil.trendColor(this.quoteValues[29], 0L);
        this.labels[2][3] = AppUtil.formatPercent(this.quoteValues[30], 10000, false);
        this.colors[2][3] = this.colors[2][2];
        this.labels[2][4] = AppUtil.formatSigned(this.quoteValues[0], false, true, this.priceScale, this.accountType);
        this.colors[2][4] = AppUtil.trendColor(this.quoteValues[0], base);
        this.labels[2][5] = AppUtil.formatSigned(this.quoteValues[1], false, true, this.priceScale, this.accountType);
        this.colors[2][5] = AppUtil.trendColor(this.quoteValues[1], base);
        this.labels[2][6] = AppUtil.formatSigned(this.quoteValues[2], false, true, this.priceScale, this.accountType);
        this.colors[2][6] = AppUtil.trendColor(this.quoteValues[2], base);
        this.labels[2][7] = AppUtil.formatSigned(this.quoteValues[3], false, true, this.priceScale, this.accountType);
        this.colors[2][7] = AppUtil.trendColor(this.quoteValues[3], base);

        // Each branch writes a fixed range of rows: up to 16 for types 16 and 32, up to 10 for 81
        // to 83, up to 26 (36 in extended mode) for types up to 70, and up to 17 for the rest. The
        // chosen title set must be at least that long.
        switch (this.accountType) {
            case 16:
            case 32:
                // Types 16 and 32 never use extended mode, even if it was set by an earlier
                // response.
                this.extendedMode = false;
                this.labels[2][8] = Long.toString(this.quoteValues[5]);
                this.colors[2][8] = -22016;
                this.labels[2][9] = AppUtil.formatSigned(this.quoteValues[6], false, true, this.priceScale, this.accountType);
                this.colors[2][9] = -15597569;
                this.labels[2][10] = Long.toString(this.quoteValues[9]);
                this.colors[2][10] = AppUtil.colorUp;
                this.labels[2][11] = Long.toString(this.quoteValues[10]);
                this.colors[2][11] = AppUtil.colorDown;
                this.labels[2][12] = AppUtil.formatPercent(this.quoteValues[13], 10000, false);
                this.colors[2][12] = AppUtil.trendColor(this.quoteValues[13], 0L);
                this.labels[2][13] = Long.toString(this.quoteValues[14]);
                this.colors[2][13] = this.colors[2][12];
                this.labels[2][14] = Long.toString(this.quoteValues[7]);
                this.colors[2][14] = AppUtil.colorUp;
                // A negative derived count from parseQuoteData is shown as "--" instead of a
                // number.
                this.labels[2][15] = this.quoteValues[15] < 0 ? "--" : Long.toString(this.quoteValues[15]);
                this.colors[2][15] = -781;
                this.labels[2][16] = Long.toString(this.quoteValues[8]);
                this.colors[2][16] = AppUtil.colorDown;
                break;
            case 81:
            case 82:
            case 83:
                this.labels[2][8] = AppUtil.formatPercent(this.quoteValues[33], 10000, false);
                this.colors[2][8] = AppUtil.trendColor(this.quoteValues[33], 0L);
                this.labels[2][9] = AppUtil.formatSigned(this.quoteValues[13], false, true, this.priceScale, this.accountType);
                this.colors[2][9] = AppUtil.trendColor(this.quoteValues[13], base);
                this.labels[2][10] = AppUtil.formatSigned(this.quoteValues[7], false, true, this.priceScale, this.accountType);
                this.colors[2][10] = AppUtil.trendColor(this.quoteValues[7], base);
                break;
            default:
                // Rows 17 to 26 hold value and amount pairs taken from odd and even slots in the
                // order 25, 23, 17, 15, 13, 7, 9, 11, 19, 21, with each amount divided by 100.
                if (this.accountType <= 70) {
                    this.labels[2][8] = AppUtil.formatSigned(this.quoteValues[28], false, true, this.priceScale, this.accountType);
                    this.colors[2][8] = AppUtil.trendColor(this.quoteValues[28], base);
                    this.labels[2][9] = Long.toString(this.quoteValues[5] / 100);
                    this.colors[2][9] = -22016;
                    this.labels[2][10] = AppUtil.formatSigned(this.quoteValues[6] / 10, false, true, this.priceScale, this.accountType);
                    this.colors[2][10] = -15597569;
                    this.labels[2][11] = Long.toString(this.quoteValues[27] / 100);
                    this.colors[2][11] = -22016;
                    this.labels[2][12] = AppUtil.formatPercent(this.quoteValues[34], 10000, false);
                    this.colors[2][12] = -22016;
                    this.labels[2][13] = AppUtil.formatPercent(this.quoteValues[31], 10000, false);
                    this.colors[2][13] = AppUtil.trendColor(this.quoteValues[31], 0L);
                    this.labels[2][14] = Long.toString(this.quoteValues[32] / 100);
                    this.colors[2][14] = this.colors[2][13];
                    this.labels[2][15] = Long.toString(this.quoteValues[35] / 100);
                    this.colors[2][15] = AppUtil.colorDown;
                    this.labels[2][16] = Long.toString(this.quoteValues[36] / 100);
                    this.colors[2][16] = AppUtil.colorUp;

                    this.labels[1][17] = AppUtil.formatSigned(this.quoteValues[25], false, true, this.priceScale, this.accountType);
                    this.colors[1][17] = AppUtil.trendColor(this.quoteValues[25], base);
                    this.labels[2][17] = Long.toString(this.quoteValues[26] / 100);
                    this.colors[2][17] = -22016;
                    this.labels[1][18] = AppUtil.formatSigned(this.quoteValues[23], false, true, this.priceScale, this.accountType);
                    this.colors[1][18] = AppUtil.trendColor(this.quoteValues[23], base);
                    this.labels[2][18] = Long.toString(this.quoteValues[24] / 100);
                    this.colors[2][18] = -22016;
                    this.labels[1][19] = AppUtil.formatSigned(this.quoteValues[17], false, true, this.priceScale, this.accountType);
                    this.colors[1][19] = AppUtil.trendColor(this.quoteValues[17], base);
                    this.labels[2][19] = Long.toString(this.quoteValues[18] / 100);
                    this.colors[2][19] = -22016;
                    this.labels[1][20] = AppUtil.formatSigned(this.quoteValues[15], false, true, this.priceScale, this.accountType);
                    this.colors[1][20] = AppUtil.trendColor(this.quoteValues[15], base);
                    this.labels[2][20] = Long.toString(this.quoteValues[16] / 100);
                    this.colors[2][20] = -22016;
                    this.labels[1][21] = AppUtil.formatSigned(this.quoteValues[13], false, true, this.priceScale, this.accountType);
                    this.colors[1][21] = AppUtil.trendColor(this.quoteValues[13], base);
                    this.labels[2][21] = Long.toString(this.quoteValues[14] / 100);
                    this.colors[2][21] = -22016;
                    this.labels[1][22] = AppUtil.formatSigned(this.quoteValues[7], false, true, this.priceScale, this.accountType);
                    this.colors[1][22] = AppUtil.trendColor(this.quoteValues[7], base);
                    this.labels[2][22] = Long.toString(this.quoteValues[8] / 100);
                    this.colors[2][22] = -22016;
                    this.labels[1][23] = AppUtil.formatSigned(this.quoteValues[9], false, true, this.priceScale, this.accountType);
                    this.colors[1][23] = AppUtil.trendColor(this.quoteValues[9], base);
                    this.labels[2][23] = Long.toString(this.quoteValues[10] / 100);
                    this.colors[2][23] = -22016;
                    this.labels[1][24] = AppUtil.formatSigned(this.quoteValues[11], false, true, this.priceScale, this.accountType);
                    this.colors[1][24] = AppUtil.trendColor(this.quoteValues[11], base);
                    this.labels[2][24] = Long.toString(this.quoteValues[12] / 100);
                    this.colors[2][24] = -22016;
                    this.labels[1][25] = AppUtil.formatSigned(this.quoteValues[19], false, true, this.priceScale, this.accountType);
                    this.colors[1][25] = AppUtil.trendColor(this.quoteValues[19], base);
                    this.labels[2][25] = Long.toString(this.quoteValues[20] / 100);
                    this.colors[2][25] = -22016;
                    this.labels[1][26] = AppUtil.formatSigned(this.quoteValues[21], false, true, this.priceScale, this.accountType);
                    this.colors[1][26] = AppUtil.trendColor(this.quoteValues[21], base);
                    this.labels[2][26] = Long.toString(this.quoteValues[22] / 100);
                    this.colors[2][26] = -22016;

                    if (this.extendedMode) {
                        this.labels[1][27] = AppUtil.formatSigned(this.extraValues[18], false, true, this.priceScale, this.accountType);
                        this.colors[1][27] = AppUtil.trendColor(this.extraValues[18], base);
                        this.labels[2][27] = Long.toString(this.extraValues[19] / 100);
                        this.colors[2][27] = -22016;
                        this.labels[1][28] = AppUtil.formatSigned(this.extraValues[16], false, true, this.priceScale, this.accountType);
                        this.colors[1][28] = AppUtil.trendColor(this.extraValues[16], base);
                        this.labels[2][28] = Long.toString(this.extraValues[17] / 100);
                        this.colors[2][28] = -22016;
                        this.labels[1][29] = AppUtil.formatSigned(this.extraValues[14], false, true, this.priceScale, this.accountType);
                        this.colors[1][29] = AppUtil.trendColor(this.extraValues[14], base);
                        this.labels[2][29] = Long.toString(this.extraValues[15] / 100);
                        this.colors[2][29] = -22016;
                        this.labels[1][30] = AppUtil.formatSigned(this.extraValues[12], false, true, this.priceScale, this.accountType);
                        this.colors[1][30] = AppUtil.trendColor(this.extraValues[12], base);
                        this.labels[2][30] = Long.toString(this.extraValues[13] / 100);
                        this.colors[2][30] = -22016;
                        this.labels[1][31] = AppUtil.formatSigned(this.extraValues[10], false, true, this.priceScale, this.accountType);
                        this.colors[1][31] = AppUtil.trendColor(this.extraValues[10], base);
                        this.labels[2][31] = Long.toString(this.extraValues[11] / 100);
                        this.colors[2][31] = -22016;
                        this.labels[1][32] = AppUtil.formatSigned(this.extraValues[8], false, true, this.priceScale, this.accountType);
                        this.colors[1][32] = AppUtil.trendColor(this.extraValues[8], base);
                        this.labels[2][32] = Long.toString(this.extraValues[9] / 100);
                        this.colors[2][32] = -22016;
                        this.labels[1][33] = AppUtil.formatSigned(this.extraValues[6], false, true, this.priceScale, this.accountType);
                        this.colors[1][33] = AppUtil.trendColor(this.extraValues[6], base);
                        this.labels[2][33] = Long.toString(this.extraValues[7] / 100);
                        this.colors[2][33] = -22016;
                        this.labels[1][34] = AppUtil.formatSigned(this.extraValues[4], false, true, this.priceScale, this.accountType);
                        this.colors[1][34] = AppUtil.trendColor(this.extraValues[4], base);
                        this.labels[2][34] = Long.toString(this.extraValues[5] / 100);
                        this.colors[2][34] = -22016;
                        this.labels[1][35] = AppUtil.formatSigned(this.extraValues[2], false, true, this.priceScale, this.accountType);
                        this.colors[1][35] = AppUtil.trendColor(this.extraValues[2], base);
                        this.labels[2][35] = Long.toString(this.extraValues[3] / 100);
                        this.colors[2][35] = -22016;
                        this.labels[1][36] = AppUtil.formatSigned(this.extraValues[0], false, true, this.priceScale, this.accountType);
                        this.colors[1][36] = AppUtil.trendColor(this.extraValues[0], base);
                        this.labels[2][36] = Long.toString(this.extraValues[1] / 100);
                        this.colors[2][36] = -22016;
                    }
                    break;
                }
                // Types above 70 outside 81 to 83, and 16 and 32, land here; they show the in and
                // out ratio and difference, two value pairs in rows 10 and 11, and further amounts
                // divided by 100 up to row 17.
                this.labels[2][8] = AppUtil.formatPercent(this.quoteValues[31], 10000, false);
                this.colors[2][8] = AppUtil.trendColor(this.quoteValues[31], 0L);
                this.labels[2][9] = Long.toString(this.quoteValues[32] / 100);
                this.colors[2][9] = this.colors[2][8];
                this.labels[1][10] = AppUtil.formatSigned(this.quoteValues[13], false, true, this.priceScale, this.accountType);
                this.colors[1][10] = AppUtil.trendColor(this.quoteValues[13], base);
                this.labels[2][10] = Long.toString(this.quoteValues[14] / 100);
                this.colors[2][10] = -22016;
                this.labels[1][11] = AppUtil.formatSigned(this.quoteValues[7], false, true, this.priceScale, this.accountType);
                this.colors[1][11] = AppUtil.trendColor(this.quoteValues[7], base);
                this.labels[2][11] = Long.toString(this.quoteValues[8] / 100);
                this.colors[2][11] = -22016;
                this.labels[2][12] = Long.toString(this.quoteValues[5] / 100);
                this.colors[2][12] = -22016;
                this.labels[2][13] = Long.toString(this.quoteValues[9] / 100);
                this.colors[2][13] = -22016;
                this.labels[2][14] = Long.toString(this.quoteValues[27] / 100);
                this.colors[2][14] = -22016;
                this.labels[2][15] = Long.toString(this.quoteValues[19] / 100);
                this.colors[2][15] = AppUtil.trendColor(this.quoteValues[19], 0L);
                this.labels[2][16] = Long.toString(this.quoteValues[15] / 100);
                this.colors[2][16] = -22016;
                this.labels[2][17] = Long.toString(this.quoteValues[17] / 100);
                this.colors[2][17] = -22016;
                break;
        }

        this.busy = false;
        // The new title count is measured before the page is reset and the icon is chosen again;
        // onFinish then runs only if appState.canSend accepts the page and the pending request.
        initState();
        resetPages();
        initIcon();
        if (appState.canSend(pageModel.colorIndex, pendingRequest)) {
            onFinish();
        }
    }

    /**
     * Hiding sends a new request through onVisible, which also marks the view busy until the next
     * doWork.
     */
    @Override
    public void onHide() {
        onVisible(false);
    }
}
