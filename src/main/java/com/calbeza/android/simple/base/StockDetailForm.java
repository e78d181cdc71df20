/*
 * Lays out and paints a stock chart form made of a price panel (mainRect), a volume panel
 * (volumeRect) and a lower panel (lastRect), with axis labels taken from summaryValues and text
 * bars taken from a two-row values table. layoutRects sizes the panels from the content height,
 * the font height and pageModel.colorIndex, and the frame painters call it lazily while their
 * rectangle is still null. The columns of values are split by groupSizes: the first group feeds
 * the cursor box, the second the bar above the price panel, the third the bar above the volume
 * panel and the rest the bar above the lower panel. Most drawing coordinates are shifted by
 * offsetX and offsetY before painting.
 */
package com.calbeza.android.simple.base;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.CanvasPainter;

public class StockDetailForm extends FormBase {
    public final int cellPadding;
    /**
     * Divisor read by toUnitText: only 10000 and 100000000 change the unit character, and any
     * other value leaves the text as it is.
     */
    public int unitFactor;
    public boolean invalidated;
    public BitmapWrapper indicatorButton;
    public int offsetX;
    public int offsetY;
    public byte scaleMode;
    public long volumeTotal;
    public long amountTotal;
    public boolean selectable;
    public boolean showHighlight;
    /**
     * Column weights for the grid and the label pairs. For page types 1003 and 1255 a two-entry
     * array splits the width in the ratio ratios[0]:ratios[1]; in drawLabelPairs for other types
     * only its length is used, as the number of equal columns.
     */
    public int[] ratios;
    /**
     * X of the cursor's vertical line before offsetX is added; drawSeparator and drawCursorInfo
     * draw the line there.
     */
    public int lineX;
    public int scrollX;
    public int scrollY;
    public int pageIndex;
    /**
     * Sizes of the first three column groups of the values table; the fourth group runs from their
     * sum up to values[0].length.
     */
    public int[] groupSizes;
    public int precision;
    public int bgColor;
    public int riseColor;
    public int fallColor;
    public int highlightColor;
    public int accentColor;
    public int hoverColor;
    public int flatColor;
    public int pendingCount;
    public long lastTick;
    public long lastTime;
    public long lastCount;
    public long lastClose;
    public long endTime;
    public int recordCount;
    public int splitCount;
    public int sortMode;
    public boolean hasColors;
    public int markStartRow;
    public int markStartCol;
    public int markEndRow;
    public int markEndCol;
    /**
     * Text pairs for drawLabelPairs: labels[2i] sits left-aligned at the start of column i and
     * labels[2i+1] right-aligned at its end, so it needs at least twice as many entries as ratios.
     */
    public String[] labels;
    /**
     * Besides the axis painters, measureDecimalWidth reads indexes 0–4 to size the label gutter
     * left of the panels.
     */
    public String[] summaryValues;
    public String[][] tableData2;
    /**
     * Colour per column of the values table, indexed the same way as values[0] and values[1].
     */
    public int[] textColors;
    public int rowLimit;
    public int priceDigits;
    /**
     * Rectangles set by layoutRects, which may share one object: for type 1255 all three are the
     * same rectangle, and the other layouts make lastRect the volumeRect, except 1604/1605, which
     * clears volumeRect and leaves lastRect unchanged.
     */
    public Bounds mainRect;
    public Bounds volumeRect;
    public Bounds lastRect;
    /**
     * Together with splitCount above zero, narrows the price and volume panels to two thirds of
     * getMaxScroll() in layoutRects.
     */
    public boolean splitEnabled;
    public int fixedCount;
    /**
     * Areas of the indicator buttons recorded by drawInfoBar: index 0 beside the caption above the
     * price panel, index 1 in the band above the volume panel.
     */
    public Bounds[] buttonRects;

    public StockDetailForm(Activity parent, View parentView, int parentFlag, Bounds bounds) {
        super(parent, parentView, bounds, parentFlag, false);
        this.invalidated = false;
        this.selectable = false;
        this.cellPadding = 8;
        this.showHighlight = false;
        this.scrollX = 0;
        this.scrollY = 0;
        this.precision = 2;
        this.lastTick = 0;
        this.lastTime = 0;
        this.lastCount = 0;
        this.bgColor = -22016;
        this.riseColor = AppUtil.colorUp;
        this.fallColor = 65535;
        this.highlightColor = 16776960;
        this.accentColor = 16711935;
        this.hoverColor = 32768;
        this.flatColor = 32768;
        this.lastClose = 0;
        this.endTime = 0;
        this.sortMode = 0;
        this.hasColors = false;
        // Model 1500 uses colorDown as fallColor instead of the default.
        switch (MainConfig.deviceInfo.maxRows) {
            case 1500:
                this.fallColor = AppUtil.colorDown;
                break;
        }
        // summaryValues is filled here because measureDecimalWidth and the axis painters index
        // into the array without checking it for null.
        initSummary();
        resetMarks();
    }

    @Override
    public void initState() {
        this.scrollBounds = this.content;
        this.viewBounds = this.content;
        sendRepaint();
    }

    /**
     * Called from the constructor so the marks start at -1 rather than the int default of 0.
     */
    public void resetMarks() {
        this.markStartCol = -1;
        this.markEndCol = -1;
        this.markStartRow = -1;
        this.markEndRow = -1;
    }

    public void initSummary() {
        // There are eleven slots. Indexes 0–4 are drawn by drawPriceAxis, 5–7 by drawVolumeAxis
        // and 8–10 by drawLowerLabels. These methods index up to 10 without checking the length.
        this.summaryValues = new String[]{"0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00"};
    }

    /**
     * Computes the panel rectangles; every branch sets mainRect and volumeRect again. Each panel's
     * left edge is the label gutter width from measureDecimalWidth and its right edge
     * getMaxScroll() - 1, and heights come from getContentHeight() minus text bands of two font
     * heights (measureScreen() * 2).
     */
    public void layoutRects() {
        int space1 = measureDecimalWidth();
        int top = 0;
        // Type 1255 uses one panel from two font heights below the top to two font heights above
        // the bottom. Example: content height 600 and font height 20 give 40 to 560, shared by all
        // three rectangles.
        if (pageModel.colorIndex == 1255) {
            setupPaintText();
            int screen = measureScreen() * 2;
            int h = 0 + (getContentHeight() - screen);
            int main_w = getMaxScroll() - 1;
            this.lastRect = null;
            this.lastRect = new Bounds(space1, screen, main_w, (h + screen) - screen);
            this.mainRect = this.lastRect;
            this.volumeRect = this.mainRect;
            return;
        } else if (pageModel.colorIndex == 1604 || pageModel.colorIndex == 1605) {
            setupPaintText();
            int screen2 = measureScreen() * 2;
            int h2 = (((getContentHeight() - screen2) - 3) - screen2) / 3;
            int w = h2;
            this.mainRect = null;
            this.mainRect = new Bounds(space1, screen2 + 3, getMaxScroll() - 1, (w * 3) + screen2 + 3);
            this.volumeRect = null;
            return;
        } else if (MainConfig.deviceInfo.supportsFeatureN) {
            setupPaintText();
            int screen3 = measureScreen() * 2;
            int h3;
            // Type 1003 starts the price panel 3 px from the top instead of under a text band, so
            // only two bands are taken from the height.
            if (pageModel.colorIndex == 1003) {
                h3 = ((getContentHeight() - (screen3 * 2)) - 3) / 3;
                top = 3;
            } else {
                // Example: content 600 and font 20 give bands of 40 and parts of (600 - 120) / 3 =
                // 160, so the price panel runs from 40 to 360 and the volume panel from 400 to
                // 560.
                h3 = (getContentHeight() - (screen3 * 3)) / 3;
                top = screen3;
            }
            int main_w2 = getMaxScroll() - 1;
            // When split, the panels take two thirds of the scroll width minus one; e.g. 900 gives
            // 599.
            if (this.splitCount > 0 && this.splitEnabled) {
                main_w2 = ((getMaxScroll() * 2) / 3) - 1;
            }
            int w2 = h3 * 2;
            this.mainRect = null;
            this.mainRect = new Bounds(space1, top, main_w2, top + w2);
            int lastTop = top + (screen3 + w2);
            this.volumeRect = null;
            this.volumeRect = new Bounds(space1, lastTop, main_w2, lastTop + h3);
            this.lastRect = this.volumeRect;
            return;
        } else {
            setupPaintText();
            int volume_top2 = measureScreen() * 2;
            int top2 = 0 + volume_top2;
            int h4 = (getContentHeight() - (volume_top2 * 3)) / 3;
            int main_w3 = getMaxScroll() - 1;
            if (this.splitCount > 0 && this.splitEnabled) {
                main_w3 = ((getMaxScroll() * 2) / 3) - 1;
            }
            int w3 = h4 * 2;
            this.mainRect = null;
            this.mainRect = new Bounds(space1, top2, main_w3, top2 + w3);
            int lastTop2 = top2 + volume_top2 + w3;
            this.volumeRect = null;
            this.volumeRect = new Bounds(space1, lastTop2, main_w3, lastTop2 + h4);
            this.lastRect = this.volumeRect;
            return;
        }
    }

    /**
     * Width of the gutter left of the panels: the widest of the sample "88.88" and the non-empty
     * price labels summaryValues[0..4], measured with the text paint and with the same trailing
     * space that drawPriceAxis adds for maxRows 2900, plus 3 px when supportsFeatureS.
     */
    public int measureDecimalWidth() {
        setupPaintText();
        int space = 0;
        int w = (int) measureText("88.88");
        int count = Math.min(5, this.summaryValues.length);
        for (int i = 0; i < count; i++) {
            if (!AppUtil.isNullOrEmpty(this.summaryValues[i])) {
                int w2 = (int) measureText(String.valueOf(this.summaryValues[i]) + (MainConfig.deviceInfo.maxRows == 2900 ? " " : ""));
                if (w < w2) {
                    w = w2;
                }
            }
        }
        if (MainConfig.deviceInfo.supportsFeatureS) {
            space = 3;
        }
        return space + w;
    }

    /**
     * Buckets the quotient j / i into a digit count from 2 to 6 by thresholds of 100, 1000, 10000
     * and 100000. Example: i = 10 and j = 250000 give 25000, so 5. i must not be 0, or the long
     * division throws ArithmeticException.
     */
    public int calcScaleDigits(int i, long j) {
        int total = (int) (j / ((long) i));
        if (total > 100000) {
            return 6;
        }
        if (total > 10000) {
            return 5;
        }
        if (total > 1000) {
            return 4;
        }
        return total > 100 ? 3 : 2;
    }

    /**
     * Draws three vertical lines from y down to one pixel below rect's bottom (plus offsetY),
     * splitting width w from x into four columns.
     */
    public void drawGridLines(CanvasPainter canvas, int x, int y, int w, Bounds rect) {
        if (pageModel.colorIndex == 1003 || pageModel.colorIndex == 1255) {
            int[] ws = null;
            // With two weights, each weight's share of w is cut into two equal columns. Example:
            // ratios {2, 1} and w = 300 give w1 = 2*300*2/3/4 = 100 and w2 = 50, so lines at
            // x+100, x+200 and x+250; ws[3] is not drawn.
            if (this.ratios != null && this.ratios.length == 2) {
                int w1 = this.ratios[0] * w * 2 / (this.ratios[0] + this.ratios[1]) / 4;
                int w2 = this.ratios[1] * w * 2 / (this.ratios[0] + this.ratios[1]) / 4;
                ws = new int[]{w1, w1 * 2, w1 * 2 + w2, w1 * 2 + w2 * 2};
            } else {
                ws = new int[]{w / 4, (w * 2) / 4, (w * 3) / 4, w};
            }
            canvas.drawLine(ws[0] + x, y, ws[0] + x, rect.bottom + this.offsetY + 1);
            canvas.drawLine(ws[1] + x, y, ws[1] + x, rect.bottom + this.offsetY + 1);
            canvas.drawLine(ws[2] + x, y, ws[2] + x, rect.bottom + this.offsetY + 1);
            return;
        }
        // Other types use equal quarters, each line one quarter to the right of the previous one;
        // w = 400 gives x+100, x+200 and x+300.
        int wDelta = w / 4;
        canvas.drawLine(wDelta + x, y, wDelta + x, rect.bottom + this.offsetY + 1);
        int w4 = wDelta + x;
        canvas.drawLine(wDelta + w4, y, wDelta + w4, rect.bottom + this.offsetY + 1);
        int w5 = wDelta + w4;
        canvas.drawLine(wDelta + w5, y, wDelta + w5, rect.bottom + this.offsetY + 1);
    }

    /**
     * Draws the cursor line at lineX over rect's full height after switching the paint with
     * setupPaintOff.
     */
    public void drawSeparator(CanvasPainter canvas, Bounds rect) {
        setupPaintOff();
        canvas.setPaintColor(-986896);
        canvas.drawLine(this.lineX + this.offsetX, rect.top + this.offsetY, this.lineX + this.offsetX, rect.bottom + this.offsetY);
    }

    /**
     * Nothing is drawn when ratios is null or on supportsFeatureS devices. Labels sit on a
     * baseline 1.5 font heights minus 2 px below rect's bottom, and x advances by each column's
     * width so the right label ends where the next column starts.
     */
    public void drawLabelPairs(CanvasPainter canvas, Bounds rect, int x) {
        if (this.ratios != null && !MainConfig.deviceInfo.supportsFeatureS) {
            canvas.setPaintColor(-986896);
            int fontHeight = measureScreen();
            int top = fontHeight * 3 / 2 + rect.bottom - 2;
            int firstWidth;
            int otherWidth;
            // Other types use equal columns; 1003 and 1255 weight the first column by ratios[0]
            // and every later one by ratios[1]. Example: width 300 with {2, 1} gives 200 and 100.
            if (pageModel.colorIndex != 1003 && pageModel.colorIndex != 1255) {
                otherWidth = rect.width() / this.ratios.length;
                firstWidth = otherWidth;
            } else {
                firstWidth = rect.width() * this.ratios[0] / (this.ratios[0] + this.ratios[1]);
                otherWidth = rect.width() * this.ratios[1] / (this.ratios[0] + this.ratios[1]);
            }
            canvas.setPaintColor(-986896);
            for (int i = 0; i < this.ratios.length; i++) {
                if (this.labels[i * 2] != null) {
                    canvas.drawTextAligned(this.labels[i * 2], x + 1 + this.offsetX, this.offsetY + top, Paint.Align.LEFT);
                }
                x += i == 0 ? firstWidth : otherWidth;
                if (this.labels[i * 2 + 1] != null) {
                    canvas.drawTextAligned(this.labels[i * 2 + 1], this.offsetX + x, this.offsetY + top, Paint.Align.RIGHT);
                }
            }
        }
    }

    /**
     * Writes summaryValues[0..4] at rect's top, quarter, middle, three-quarter and bottom heights;
     * inner baselines sit about half a font height below their grid line so the text centres on
     * it. Labels 1 and 3 are left out unless rect is taller than eight font heights. Example: top
     * 40, height 320 and font 20 give baselines 59, 130, 208, 290 and 359.
     */
    public void drawPriceAxis(CanvasPainter canvas, Bounds rect, Paint.Align align) {
        int percent = 0;
        int fontHeight = measureScreen();
        int h = rect.height() / 4;
        boolean flag = fontHeight * 2 * 4 < rect.height();
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                percent = rect.top + fontHeight - 1;
                canvas.setPaintColor(AppUtil.colorUp);
            } else if (i == 1) {
                percent = rect.top + h - (fontHeight / 2) + fontHeight;
                canvas.setPaintColor(AppUtil.colorUp);
                if (!flag) {
                    continue;
                }
            } else if (i == 2) {
                percent = (rect.top + rect.top + rect.height()) / 2 - (fontHeight / 2) + fontHeight - 2;
                // Upper labels use colorUp; without supportsFeatureP the middle one takes a fixed
                // colour and the lower two colorDown.
                canvas.setPaintColor(MainConfig.deviceInfo.supportsFeatureP ? AppUtil.colorUp : -781);
            } else if (i == 3) {
                percent = rect.top + h * 3 - (fontHeight / 2) + fontHeight;
                canvas.setPaintColor(MainConfig.deviceInfo.supportsFeatureP ? AppUtil.colorUp : AppUtil.colorDown);
                if (!flag) {
                    continue;
                }
            } else if (i == 4) {
                percent = (rect.top + rect.height()) - fontHeight + fontHeight - 1;
                canvas.setPaintColor(MainConfig.deviceInfo.supportsFeatureP ? AppUtil.colorUp : AppUtil.colorDown);
            }
            if (this.summaryValues[i] != null) {
                canvas.drawTextAligned(String.valueOf(this.summaryValues[i]) + (MainConfig.deviceInfo.maxRows == 2900 ? " " : ""), rect.left + this.offsetX, this.offsetY + percent, align);
            }
        }
    }

    /**
     * Sizes a box from the widest label (values[0]) and the widest value (values[1]) among the
     * first groupSizes[0] columns: its width is their sum plus 5, its height that many rows of 1.5
     * font heights plus 4. Example: four rows with font 20 give rows of 30 and a height of 124.
     * The box sits at x = 0, or against rect's right edge when underLine.
     */
    public void drawCursorInfo(CanvasPainter canvas, Bounds rect, Bounds rect2, String[][] values, boolean underLine) {
        if (values != null && values.length > 0) {
            float w0 = 0.0f;
            float w1 = 0.0f;
            int h = (measureScreen() * 3) / 2;
            for (int i = 0; i < this.groupSizes[0]; i++) {
                float w = measureText(values[0][i]);
                if (w0 < w) {
                    w0 = w;
                }
                float w2 = measureText(values[1][i]);
                if (w1 < w2) {
                    w1 = w2;
                }
            }
            int w3 = (int) (w0 + w1 + 5.0f);
            int h2 = (this.groupSizes[0] * h) + 2 + 2;
            int left = 0;
            if (underLine) {
                left = rect.right - w3 - 1;
            }
            setupPaintOff();
            canvas.setPaintColor(-986896);
            // The cursor line is drawn only when it is not left of rect; without supportsFeatureP
            // it also crosses rect2 and, with supportsFeatureN, lastRect.
            if (this.lineX + this.offsetX >= rect.left) {
                canvas.drawLine(this.lineX + this.offsetX, rect.top + this.offsetY, this.lineX + this.offsetX, rect.bottom + this.offsetY);
                if (!MainConfig.deviceInfo.supportsFeatureP && rect2 != null) {
                    canvas.drawLine(this.lineX + this.offsetX, rect2.top + this.offsetY, this.lineX + this.offsetX, rect2.bottom + this.offsetY);
                    if (MainConfig.deviceInfo.supportsFeatureN) {
                        canvas.drawLine(this.lineX + this.offsetX, this.lastRect.top + this.offsetY, this.lineX + this.offsetX, this.lastRect.bottom + this.offsetY);
                    }
                }
            }
            // Without supportsFeatureP the box is filled through drawImage, then each row shows
            // its label left-aligned in a fixed colour and its value right-aligned in that
            // column's textColors entry, the first baseline h - 2 below rect's top.
            if (!MainConfig.deviceInfo.supportsFeatureP) {
                int top = 0 + rect.top;
                drawImage(canvas, new Bounds(left + 1 + this.offsetX, top + this.offsetY, left + w3 + this.offsetX, top + h2 + this.offsetY), -15066598, AppUtil.colorUp);
                setupPaintText();
                int top2 = top + (h - 2);
                for (int i2 = 0; i2 < this.groupSizes[0]; i2++) {
                    canvas.setPaintColor(4784127);
                    if (values[0][i2] != null) {
                        canvas.drawTextAligned(values[0][i2], left + 1 + this.offsetX, top2 + this.offsetY, Paint.Align.LEFT);
                    }
                    canvas.setPaintColor(this.textColors[i2]);
                    if (values[1][i2] != null) {
                        canvas.drawTextAligned(values[1][i2], ((left + w3) - 1) + this.offsetX, top2 + this.offsetY, Paint.Align.RIGHT);
                    }
                    top2 += h;
                }
            }
        }
    }

    /**
     * Writes the fourth column group on one line above lastRect, each item as its label or
     * "label:value" when the value is non-empty, moving right by the item's width plus 3 px; empty
     * labels take no space. Example: mainRect ending at 360, lastRect starting at 400 and font 20
     * give a baseline of 400 - (40 - 20) / 2 = 390.
     */
    public void drawTableRows(CanvasPainter canvas, Bounds rect, String[][] values) {
        if (values != null && values.length > 0) {
            int[] szs = this.groupSizes;
            int h = measureScreen();
            int left2 = 0 + this.lastRect.left;
            // Centres a line of font height h in the gap between the bottom of mainRect and the
            // top of lastRect. For 1255 it is centred in the band above lastRect instead.
            int top = this.lastRect.top - ((this.lastRect.top - this.mainRect.bottom - h) / 2);
            if (pageModel.colorIndex == 1255) {
                top = this.lastRect.top - ((this.lastRect.top - h) / 2);
            }
            for (int i = szs[0] + szs[1] + szs[2]; i < values[0].length; i++) {
                if (!values[0][i].equals("")) {
                    String item = values[0][i];
                    if (!(values[1][i] == null || values[1][i].equals(""))) {
                        item = String.valueOf(item) + ":" + values[1][i];
                    }
                    canvas.setPaintColor(this.textColors[i]);
                    canvas.drawTextAligned(item, this.offsetX + left2, this.offsetY + top, Paint.Align.LEFT);
                    left2 = (int) (measureText(item) + 3.0f + left2);
                }
            }
        }
    }

    /**
     * Draws the text bars. With a non-empty caption, the band above mainRect starts with an
     * indicator button and the caption, the bitmap being created on first use and kept in
     * indicatorButton. The second column group follows on that line for the listed page types, and
     * without supportsFeatureP either the third group goes above volumeRect or the fourth above
     * lastRect.
     */
    public void drawInfoBar(CanvasPainter canvas, Bounds rect, String[][] values, String caption) {
        if (values != null && values.length > 0) {
            int h = measureScreen();
            int left = 3;
            // Centres a line of font height h in the band above mainRect; e.g. mainRect.top 40 and
            // font 20 give 40 - (40 - 20) / 2 = 30.
            int top2 = this.mainRect.top - ((this.mainRect.top - h) / 2);
            int captionWidth = appState.toPixels(45);
            if (caption.length() > 0) {
                try {
                    if (!MainConfig.deviceInfo.supportsFeatureS) {
                        if (this.indicatorButton == null) {
                            this.indicatorButton = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_indicatebtn"), 0, measureScreen() * 2 - 2);
                        }
                        this.buttonRects[0] = new Bounds(3, 0, this.indicatorButton.getWidth() + 3, this.indicatorButton.getHeight());
                        canvas.drawBitmap(this.indicatorButton, 3, 1, 0);
                    }
                    canvas.setPaintColor(-986896);
                    int captionItemWidth = (int) measureText(caption);
                    // Captions narrower than appState.toPixels(45) are centred within that width;
                    // wider ones are placed from two thirds of the button's width minus the
                    // caption width, halved.
                    if (captionItemWidth >= captionWidth) {
                        canvas.drawTextAligned(caption, (((this.buttonRects[0].width() * 2) / 3) - captionItemWidth) / 2 + this.offsetX + 3, this.offsetY + top2 - 2, Paint.Align.LEFT);
                    } else {
                        canvas.drawTextAligned(caption, this.offsetX + 3 + (captionWidth / 2), this.offsetY + top2 - 2, Paint.Align.CENTER);
                    }
                    // Items start 3 px after the button, or one font height right of mainRect's
                    // left when no button is drawn.
                    if (!MainConfig.deviceInfo.supportsFeatureS) {
                        left = 3 + (this.indicatorButton.getWidth() + 3);
                    } else {
                        left = measureScreen() + this.mainRect.left;
                    }
                } catch (Exception e) {
                    canvas.setPaintColor(AppUtil.colorUp);
                    canvas.drawTextAligned(caption, this.offsetX + 3, this.offsetY + top2, Paint.Align.LEFT);
                    left = (int) (3 + (measureText(caption) + 3.0f));
                }
            }
            int[] szs = this.groupSizes;
            // Only these page types show the second group, and type 1003 only without
            // supportsFeatureN; items run left to right, each "label:value" when a value exists.
            if (pageModel.colorIndex == 1004 || pageModel.colorIndex == 1607 || pageModel.colorIndex == 1588 || pageModel.colorIndex == 1604 || pageModel.colorIndex == 1605 || (pageModel.colorIndex == 1003 && !MainConfig.deviceInfo.supportsFeatureN)) {
                for (int i = szs[0]; i < szs[0] + szs[1]; i++) {
                    if (!(values[0][i] == null || values[0][i].equals(""))) {
                        String item2 = values[0][i];
                        if (!(values[1][i] == null || values[1][i].equals(""))) {
                            item2 = String.valueOf(item2) + ":" + values[1][i];
                        }
                        canvas.setPaintColor(this.textColors[i]);
                        canvas.drawTextAligned(item2, this.offsetX + left, this.offsetY + top2, Paint.Align.LEFT);
                        left = (int) (measureText(item2) + 3.0f + left);
                    }
                }
            }
            if (!MainConfig.deviceInfo.supportsFeatureP) {
                // The volume band is used for type 1003 on page 0 and for 1607, 1004 and 1588;
                // this path returns, so the bar above lastRect is not drawn then.
                if ((pageModel.colorIndex == 1003 && this.pageIndex == 0) || pageModel.colorIndex == 1607 || pageModel.colorIndex == 1004 || pageModel.colorIndex == 1588) {
                    int volumeLeft = 3;
                    // Centres the line in the gap between mainRect and volumeRect; e.g. 360 and
                    // 400 with font 20 give 390.
                    int top3 = this.volumeRect.top - ((this.volumeRect.top - this.mainRect.bottom - h) / 2);
                    for (int i = szs[0] + szs[1]; i < szs[0] + szs[1] + szs[2]; i++) {
                        if (!values[0][i].equals("")) {
                            String item3 = values[0][i];
                            // When a caption exists, the group's first item gets its own indicator
                            // button and a caption cut before its first "(" not at index 0, e.g.
                            // "VOL(5,10)" becomes "VOL". Exceptions here are dropped, and the full
                            // item is still drawn after the button.
                            if (caption.length() > 0 && i == szs[0] + szs[1]) {
                                String item;
                                if (item3.indexOf("(") > 0) {
                                    item = item3.substring(0, item3.indexOf("("));
                                } else {
                                    item = item3;
                                }
                                try {
                                    if (!MainConfig.deviceInfo.supportsFeatureS) {
                                        if (this.indicatorButton == null) {
                                            this.indicatorButton = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_indicatebtn"), 0, measureScreen() * 2 - 2);
                                        }
                                        this.buttonRects[1] = new Bounds(volumeLeft, this.mainRect.bottom, this.indicatorButton.getWidth() + volumeLeft, this.volumeRect.top);
                                        canvas.drawBitmap(this.indicatorButton, volumeLeft, this.mainRect.bottom + 2, 0);
                                    }
                                    canvas.setPaintColor(-986896);
                                    // With both showHighlight and selectable set, a fixed label
                                    // replaces that caption.
                                    if (this.showHighlight && this.selectable) {
                                        item = "指标";
                                    }
                                    int itemWidth = (int) measureText(item);
                                    if (itemWidth >= captionWidth) {
                                        canvas.drawTextAligned(item, (((this.buttonRects[1].width() * 2) / 3) - itemWidth) / 2 + this.offsetX + volumeLeft, this.offsetY + top3 + 3 - 2, Paint.Align.LEFT);
                                    } else {
                                        canvas.drawTextAligned(item, this.offsetX + volumeLeft + (captionWidth / 2), this.offsetY + top3 + 3 - 2, Paint.Align.CENTER);
                                    }
                                    if (!MainConfig.deviceInfo.supportsFeatureS) {
                                        volumeLeft += this.indicatorButton.getWidth() + 3;
                                    } else {
                                        volumeLeft = measureScreen() + this.mainRect.left;
                                    }
                                } catch (Exception e2) {
                                }
                            }
                            if (!(values[1][i] == null || values[1][i].equals(""))) {
                                item3 = String.valueOf(item3) + ":" + values[1][i];
                            }
                            canvas.setPaintColor(this.textColors[i]);
                            canvas.drawTextAligned(item3, this.offsetX + volumeLeft, this.offsetY + top3, Paint.Align.LEFT);
                            volumeLeft = (int) (volumeLeft + (measureText(item3) + 3.0f));
                        }
                    }
                    return;
                }
                // Otherwise the fourth group goes above lastRect as in drawTableRows, but starting
                // 3 px from the left; nothing is drawn while lastRect is null.
                if (this.lastRect == null) {
                    return;
                }
                int lastLeft = 3;
                int top4 = this.lastRect.top - ((this.lastRect.top - this.mainRect.bottom - h) / 2);
                if (pageModel.colorIndex == 1255) {
                    top4 = this.lastRect.top - ((this.lastRect.top - h) / 2);
                }
                for (int i = szs[0] + szs[1] + szs[2]; i < values[0].length; i++) {
                    if (!values[0][i].equals("")) {
                        String item4 = values[0][i];
                        if (!(values[1][i] == null || values[1][i].equals(""))) {
                            item4 = String.valueOf(item4) + ":" + values[1][i];
                        }
                        canvas.setPaintColor(this.textColors[i]);
                        canvas.drawTextAligned(item4, this.offsetX + lastLeft, this.offsetY + top4, Paint.Align.LEFT);
                        lastLeft = (int) (lastLeft + (measureText(item4) + 3.0f));
                    }
                }
            }
        }
    }

    /**
     * Outlines mainRect one pixel wider and two taller than its size, then draws horizontal lines
     * at one, two and three quarters of its height; flag adds the vertical grid. layoutRects runs
     * first while mainRect is null.
     */
    public void drawMainFrame(CanvasPainter canvas, boolean flag) {
        if (this.mainRect == null) {
            layoutRects();
        }
        int h = this.mainRect.height() / 4;
        int w = this.mainRect.width();
        int top = this.mainRect.top + this.offsetY;
        int left = this.mainRect.left + this.offsetX;
        canvas.setPaintColor(-9632250);
        canvas.strokeRectSized(left, top, w + 1, this.mainRect.height() + 2);
        canvas.drawLine(left, h * 2 + top + 1, left + w, h * 2 + top + 1);
        canvas.drawLine(left, h + top + 1, left + w, h + top + 1);
        canvas.drawLine(left, h * 3 + top + 1, left + w, h * 3 + top + 1);
        if (flag) {
            drawGridLines(canvas, left, top, w, this.mainRect);
        }
    }

    /**
     * Writes summaryValues[5..7] at rect's top, middle and bottom, the middle one only when rect
     * is taller than four font heights. A value wider than summaryValues[0] is drawn at x = 1 with
     * align and without offsetX, otherwise right-aligned at rect's left edge. Example: top 400,
     * height 160 and font 20 give baselines 420, 490 and 560.
     */
    public void drawVolumeAxis(CanvasPainter canvas, Bounds rect, Paint.Align align) {
        int fontHeight = measureScreen();
        int h = rect.height() / 2;
        boolean flag = fontHeight * 2 * 2 < rect.height();
        for (int i = 5; i < 8; i++) {
            int percent = 0;
            if (i == 5) {
                percent = rect.top + fontHeight;
                canvas.setPaintColor(AppUtil.colorUp);
            } else if (i == 6) {
                percent = rect.top + h - (fontHeight / 2) + fontHeight;
                canvas.setPaintColor(AppUtil.colorUp);
                if (!flag) {
                    continue;
                }
            } else {
                percent = (rect.top + rect.height()) - fontHeight + fontHeight;
                canvas.setPaintColor(AppUtil.colorUp);
            }
            if (this.summaryValues[i] != null) {
                if (measureText(this.summaryValues[i]) > measureText(this.summaryValues[0])) {
                    canvas.drawTextAligned(String.valueOf(this.summaryValues[i]) + (MainConfig.deviceInfo.maxRows == 2900 ? " " : ""), 1, percent + this.offsetY, align);
                } else {
                    canvas.drawTextAligned(String.valueOf(this.summaryValues[i]) + (MainConfig.deviceInfo.maxRows == 2900 ? " " : ""), rect.left + this.offsetX, percent + this.offsetY, Paint.Align.RIGHT);
                }
            }
        }
    }

    /**
     * Same frame as drawMainFrame for volumeRect but with one middle line; without
     * supportsFeatureN it also outlines the strip from volumeRect's bottom to the content's
     * bottom.
     */
    public void drawVolumeFrame(CanvasPainter canvas, boolean flag) {
        if (this.volumeRect == null) {
            layoutRects();
        }
        int h = this.volumeRect.height() / 2;
        int w = this.volumeRect.width();
        int top = this.volumeRect.top + this.offsetY;
        int left = this.volumeRect.left + this.offsetX;
        canvas.setPaintColor(-9632250);
        canvas.strokeRectSized(left, top, w + 1, this.volumeRect.height() + 2);
        setupPaintOff();
        canvas.drawLine(left, h + top + 1, left + w, h + top + 1);
        if (flag) {
            drawGridLines(canvas, left, top, w, this.volumeRect);
        }
        if (!MainConfig.deviceInfo.supportsFeatureN) {
            canvas.strokeRectSized(this.volumeRect.left + this.offsetX, this.volumeRect.bottom + this.offsetY, w + 1, this.content.bottom - this.volumeRect.bottom);
        }
    }

    /**
     * Same placement as drawVolumeAxis, but the colour depends on the sign of the value.
     */
    public void drawLowerLabels(CanvasPainter canvas, Bounds rect, Paint.Align align) {
        int fontHeight = measureScreen();
        int h = rect.height() / 2;
        boolean flag = fontHeight * 2 * 2 < rect.height();
        for (int i = 8; i < 11; i++) {
            // Null entries are skipped before any placement, and the middle label needs rect
            // taller than four font heights. Example of the sign rule: "-1.25" gets colorDown and
            // "1.25" colorUp.
            if (this.summaryValues[i] != null) {
                int percent = 0;
                if (i == 8) {
                    percent = rect.top + fontHeight;
                } else if (i == 9) {
                    percent = rect.top + h - (fontHeight / 2) + fontHeight;
                    if (!flag) {
                        continue;
                    }
                } else {
                    percent = (rect.top + rect.height()) - fontHeight + fontHeight;
                }
                canvas.setPaintColor(this.summaryValues[i].startsWith("-") ? AppUtil.colorDown : AppUtil.colorUp);
                if (this.summaryValues[i] != null) {
                    if (measureText(this.summaryValues[i]) > measureText(this.summaryValues[0])) {
                        canvas.drawTextAligned(this.summaryValues[i], 1, percent + this.offsetY, align);
                    } else {
                        canvas.drawTextAligned(this.summaryValues[i], rect.left + this.offsetX, percent + this.offsetY, Paint.Align.RIGHT);
                    }
                }
            }
        }
    }

    /**
     * Frame for lastRect like drawVolumeFrame, but the strip below it down to the content's bottom
     * is outlined on every device. layoutRects runs while lastRect is null, though the 1604/1605
     * layout does not set lastRect.
     */
    public void drawAmountGrid(CanvasPainter canvas, boolean flag) {
        if (this.lastRect == null) {
            layoutRects();
        }
        int h = this.lastRect.height() / 2;
        int w = this.lastRect.width();
        int top = this.lastRect.top + this.offsetY;
        int left = this.lastRect.left + this.offsetX;
        canvas.setPaintColor(-9632250);
        canvas.strokeRectSized(left, top, w + 1, this.lastRect.height() + 2);
        setupPaintOff();
        canvas.drawLine(left, h + top + 1, left + w, h + top + 1);
        if (flag) {
            drawGridLines(canvas, left, top, w, this.lastRect);
        }
        canvas.strokeRectSized(this.lastRect.left + this.offsetX, this.lastRect.bottom + this.offsetY, w + 1, this.content.bottom - this.lastRect.bottom);
    }

    /**
     * After the base handling, phones reshow the parent view group while
     * pendingRequest is not ready. Tablets repaint a panel only when refreshEnabled: 1600 for type
     * 1003, and 1601 otherwise.
     */
    @Override
    public void onRequestFailed(ResponsePacket response) {
        super.onRequestFailed(response);
        if (!MainConfig.deviceInfo.supportsFeatureN) {
            if (!this.pendingRequest.ready) {
                appState.toViewGroup(this.parentView).onShow();
            }
        } else if (appState.refreshEnabled) {
            if (pageModel.colorIndex == 1003) {
                appState.repaintTopHq(1600);
            } else {
                appState.repaintTopHq(1601);
            }
        }
    }

    // Adjusts the 万/亿 unit in the text to the current unitFactor.
    public String toUnitText(String str) {
        StringBuffer buf = new StringBuffer();
        int idx = str.indexOf(19975);
        buf.append(str);
        if (idx > -1) {
            if (this.unitFactor == 10000) {
                buf.setCharAt(idx, '\u4ebf');
            } else if (this.unitFactor == 100000000) {
                buf.insert(idx + 1, '\u4ebf');
            }
        } else {
            int idx2 = str.indexOf(20159);
            if (idx2 > -1) {
                if (this.unitFactor == 10000) {
                    buf.insert(idx2, '\u4e07');
                } else if (this.unitFactor == 100000000) {
                    buf.insert(idx2, '\u4ebf');
                }
            }
        }
        return buf.toString();
    }
}
