/*
 * Screen form that requests a market risk reading and draws it as a five-level scale with matching
 * position advice and a paged text note. onVisible queues a new ResponsePacket with LinkManager,
 * encode builds its body through buildRequest, and onDataLoaded hands the reply to parseResponse.
 * parseResponse stores the score in pageModel.startPos and the note in content2, and clears
 * pageLines. onDraw loads the three bitmaps via doWork, then drawRiskInfo paints them, splitting
 * pageLines lazily. Vertical swipes in onTouchEvent step pageIndex through the note's pages.
 */
package com.calbeza.android.simple.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.CanvasPainter;
import com.calbeza.android.simple.tool.LogUtil;

import java.util.Vector;

public class MarketRiskForm extends FormBase {
    /**
     * Zero-based page of pageLines being shown; drawRiskInfo pulls it back when a new split yields
     * fewer pages.
     */
    int pageIndex = 0;
    /**
     * content2 wrapped to the border panel width; null means it must be re-split on the next draw.
     */
    Vector pageLines;
    int[] levelColors = {0x00F80000, 0x00C80000, 0x00800000, 0x00400000, 0x0000ff00};
    /**
     * Five levels ordered from highest risk to safest; index i matches positionLabels[i] and the
     * score bucket startPos / 20.
     */
    String[] riskLabels = {"高风险", "次风险", "适中", "较安全", "很安全"};
    String[] positionLabels = {"空仓", "20%以内", "40%以内", "65%以内", "85%以内"};
    String content2 = "";
    BitmapWrapper positionIcon, selectIcon, borderIcon;

    public MarketRiskForm(Activity paramContext, View paramHandler, int paramStyle, Bounds paramBounds) {
        super(paramContext, paramHandler, paramBounds, paramStyle, false);
        this.pageModel.colorIndex = paramStyle;
        // A startPos of -1 means no score yet, so drawRiskInfo skips the selection marker and the
        // text panel.
        this.pageModel.startPos = -1;
    }

    private byte[] buildRequest(ResponsePacket paramRequest) {
        ByteWriter writer = ByteWriter.createBuffer();
        try {
            paramRequest.writeFields(writer);
            // Any code other than the two index codes is replaced by the default index code
            String str = title.toUpperCase();
            // The match ignores case but the title is written as given, so a title of "2a01" is
            // sent in lower case.
            if ((str.equals("1A0001")) || (str.equals("2A01"))) {
                str = title;
            } else if ((appState.isStockType()) && (FormBase.accountType >= 32)) {
                str = "2A01";
            } else {
                str = "1A0001";
            }
            ByteWriter.writeString(writer, str);
            ByteWriter.writeString(writer, appState.getHqType());

        } catch (Exception localException) {
            LogUtil.logError("error", LogUtil.stackTraceToString(localException));
        }
        // Write errors are only logged; whatever bytes were written before the failure are still
        // returned.
        return writer.toByteArray();
    }

    private boolean parseResponse(ResponsePacket response) {
        try {
            // Reads follow the reply layout in order: a result code, then, if safeRead returns
            // more than 0, two 4-byte BCD fields for text and startPos, then a second result code
            // that gates quote parsing.
            this.pageModel.columnIndex = response.parseResultCode();
            if (response.safeRead(response.buffer, response.offset, 4) > 0) {
                this.pageModel.text = new StringBuilder(String.valueOf(response.readBcd(response.buffer, response.offset, 4))).toString();
                this.pageModel.startPos = response.readBcd(response.buffer, response.offset, 4);
            }
            this.content2 = response.body;
            // Dropping pageLines forces drawRiskInfo to wrap the new content2 and recount the
            // pages.
            this.pageLines = null;
            int count = response.parseResultCode();
            if (appState.refreshEnabled && count > 0) {
                appState.parseQuote(response);
            }
        } catch (Exception ex) {
        }
        // Parse errors are swallowed, leaving any fields already set, and the result is true in
        // every case.
        return true;
    }

    @Override
    public void onBind(Bounds paramRequest, String paramContent) {
        // A null bounds argument keeps the previous content.
        if (paramRequest != null)
            this.content = paramRequest;
        onHide();
        initState();
    }

    public synchronized void drawRiskInfo(CanvasPainter painter) {
        painter.setPaintColor(0xFFF0F0F0);
        setupPaintOn();
        String str = "大盘风险提示：";
        painter.drawTextAligned(str, 9, this.getBaseSize() + 6, Paint.Align.LEFT);
        int baseX = 9;
        int baseY = this.getBaseSize() + 6;
        // A quarter of getMaxScroll() less 6; the first column holds the scale and the other three
        // hold the border panel, matching the widths doWork uses.
        int columnWidth = (this.getMaxScroll() - 6) / 4;
        int rowHeight = (this.getContentHeight() - baseY) / 5;
        int paddingLeft = baseX, paddingTop = baseY + 6;
        setupPaintText();
        painter.drawBitmap(positionIcon, paddingLeft, paddingTop, 0);
        painter.setPaintColor(0);
        // Score buckets of 20: startPos 0 to 19 gives level 0 (high risk), 45 gives 2, and 100 or
        // more is clamped to 4.
        int selectedIndex = this.pageModel.startPos / 20;
        if (selectedIndex >= 5)
            selectedIndex = 4;
        // Nudges labels vertically, top rows down and bottom rows up; rowHeight 40 gives offsets
        // 10, 5, 0, -5, -10.
        int[] riskOffsets = {rowHeight / 4, rowHeight / 8, 0, -rowHeight / 8, -rowHeight / 4};
        for (int i = 0, y = paddingTop; i < 5; i++) {
            painter.drawTextAligned(riskLabels[i], columnWidth / 2 + baseX, getBaseSize() + y + (rowHeight - getBaseSize()) / 2 + riskOffsets[i], Paint.Align.CENTER);
            // The marker needs a real score, since startPos -1 also divides to bucket 0.
            if ((i == selectedIndex) && (this.pageModel.startPos >= 0)) {
                painter.drawBitmap(selectIcon, baseX + columnWidth, y + (rowHeight - selectIcon.getHeight()) / 2 - 3, 0);
            }
            y += rowHeight;
        }
        // The panel starts to the right of the scale column and the marker's width.
        baseX += columnWidth + selectIcon.getWidth();
        int borderYOffset = getBaseSize() + 12;
        painter.drawBitmap(borderIcon, baseX, borderYOffset, 0);
        if (this.pageModel.startPos >= 0) {
            int textY = borderYOffset + (getBaseSize() + 3);
            painter.setPaintColor(0xFFFFAA00);
            painter.drawTextAligned("风险:" + riskLabels[selectedIndex], baseX + 3, (measureHeight() - getBaseSize()) / 2 + textY, Paint.Align.LEFT);
            painter.drawTextAligned("仓位:" + positionLabels[selectedIndex], columnWidth * 3 / 2 + baseX + 3 - 20, (measureHeight() - getBaseSize()) / 2 + textY, Paint.Align.LEFT);
            // Lines that fit in the border, less one for the header row; a height of 200 with line
            // height 17 gives 200 / 20 - 1 = 9.
            int visibleLines = borderIcon.getHeight() / (measureHeight() + 3) - 1;
            if (pageLines == null) {
                pageLines = splitLines(content2, borderIcon.getWidth() - 6 - 12);
                // Ceiling division: 20 lines at 9 per page gives 2 + 1 = 3 pages.
                pageModel.pageNo = pageLines.size() / visibleLines + ((pageLines.size() % visibleLines == 0) ? 0 : 1);
                if (pageIndex >= pageModel.pageNo)
                    pageIndex = Math.max(pageModel.pageNo - 1, 0);

            }
            textY += measureHeight() + 3;
            // Spreads the visible lines over the border height less one header line and 6 pixels.
            int rowOffset = (borderIcon.getHeight() - measureHeight() - 6) / visibleLines;
            painter.setPaintColor(0xFFF0F0F0);
            // Only the slice for pageIndex is drawn; the last page may be short, so indices past
            // the end are skipped.
            for (int i = pageIndex * visibleLines; i < (pageIndex + 1) * visibleLines; i++) {
                if (i < pageLines.size()) {
                    painter.drawTextAligned(pageLines.elementAt(i).toString(), baseX + 3, textY, Paint.Align.LEFT);
                    textY += rowOffset;
                }
            }
        }
    }

    @Override
    public byte[] encode(ResponsePacket paramRequest) {
        return buildRequest(paramRequest);
    }

    @Override
    public synchronized void onDataLoaded(ResponsePacket paramResponse) {
        parseResponse(paramResponse);
        setRequest(paramResponse);
    }

    @Override
    public void onRequestFailed(ResponsePacket paramRequest) {
        if (MainConfig.deviceInfo.supportsFeatureA && appState.refreshEnabled)
            appState.repaintTopHq(1600);
        super.onRequestFailed(paramRequest);
    }

    @Override
    public void onVisible(boolean error) {
        // busy stays true until doWork, run from onDraw, clears it.
        this.busy = true;
        ResponsePacket packet = new ResponsePacket(20124, 0, this);
        if (packet != null) {
            // The flag passed in is stored on the packet and also selects the LinkManager
            // instance.
            packet.ready = error;
            LinkManager.getInstance(packet.ready).addAction(packet);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        painter.setCanvas(canvas);
        drawContent(true);
        try {
            if (positionIcon == null) {
            }
            // doWork must create the bitmaps before drawRiskInfo uses them; errors in either step
            // are swallowed so one failure does not stop the other.
            doWork();
        } catch (Exception e) {
        }
        try {
            drawRiskInfo(painter);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (super.onTouchEvent(event)) {
            // With extraFlags 3 the event is consumed without paging.
            if (this.pageModel.extraFlags == 3)
                return true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A vertical drag marks the gesture in loaded, which the ACTION_UP branch
                    // checks.
                    if (isVerticalDrag()) {
                        loaded = true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                    if ((loaded) && (this.pageModel.pageNo > 1)) {
                        // A positive deltaY moves to the next page, otherwise to the previous one,
                        // held within 0 to pageNo - 1.
                        if (this.deltaY > 0) {
                            if (pageIndex < this.pageModel.pageNo - 1)
                                pageIndex++;
                        } else if (pageIndex > 0)
                            pageIndex--;
                        refreshView();
                    }
                    // Deltas are reset after each lift so the next gesture starts from zero.
                    this.deltaX = this.deltaY = 0;
                    break;
                default:
                    break;
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void doWork() {
        busy = false;
        int columnWidth = (this.getMaxScroll() - 6) / 4;
        setupPaintOn();
        // Bitmaps span the content height less the title row and 12 pixels.
        int height0 = getContentHeight() - getBaseSize() - 12;
        // Each bitmap is decoded only when it is missing or empty, so later draws reuse it even if
        // the view size changes.
        if (positionIcon == null || positionIcon.isEmpty()) {
            positionIcon = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_dapancangwei"), columnWidth, height0);
        }

        if (selectIcon == null || selectIcon.isEmpty()) {
            selectIcon = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_dapancangweiselect"));
        }

        // The border width subtracts selectIcon's width, so selectIcon has to be loaded first.
        if (borderIcon == null || borderIcon.isEmpty()) {
            borderIcon = new BitmapWrapper(MainConfig.activity, AppUtil.getDrawableId(getContext(), "tzt_dapancangweiborder"), columnWidth * 3 - selectIcon.getWidth() - 6, height0);
        }
    }
}
