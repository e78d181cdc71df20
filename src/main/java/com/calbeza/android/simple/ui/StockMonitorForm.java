/*
 * Requests monitor data from the server and turns each reply into the table shown by the parent
 * page. onVisible chooses a command from the page id and queues a ResponsePacket through
 * LinkManager. encode serialises that request for its command, and onDataLoaded parses the reply
 * by command. readHeaderBlock keeps the header row and its colours from the first reply (loadStage
 * 0 becomes 1) and places them in front of the rows of later replies. lastRequestKey,
 * pageModel.headers and baseColors carry state between requests.
 */
package com.calbeza.android.simple.ui;

import android.app.Activity;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

import java.io.IOException;

/**
 * Monitor page for page ids 1246, 1247, 1248 and 1254; onVisible maps them to commands 20116,
 * 20117 and 20118, while 1248 only recounts the rows it already holds.
 */
public class StockMonitorForm extends SelfStockPage {

    protected String[][] dataRows;
    /**
     * Title sent with the previous request; when the title changes, onVisible clears the table and
     * starts again from loadStage 0.
     */
    private String lastRequestKey = "";
    /**
     * Header-row colours saved on the first load that carried colours; they stay null until then.
     */
    private int[] baseColors = null;

    public StockMonitorForm(Activity hostActivity, View anchor, int pageId, Bounds contentBounds) {
        super(hostActivity, anchor, pageId, contentBounds);
        pageModel.loadStage = 0;
        // Row highlighting stays on only for page 1247.
        if (pageModel.colorIndex != 1247) {
            showHighlight = false;
        }
        // A refresh is scheduled only for push codes, and only once, because a non-null
        // refreshTask skips this step.
        if (refreshTask == null && MainConfig.isPushCode(pageModel.colorIndex)) {
            scheduleRefresh(this, appState.hqRefreshTime);
        }
    }

    /**
     * Field order is: packet fields, title, loadStage, pageIndex, extraParam. A write failure is
     * logged, and whatever was already written is still returned.
     */
    private byte[] buildActionPacket(ResponsePacket pkt) {
        ByteWriter out = ByteWriter.createBuffer();
        try {
            pkt.writeFields(out);
            ByteWriter.writeString(out, title);
            ByteWriter.writeString(out, "" + pageModel.loadStage);
            ByteWriter.writeString(out, "" + pageIndex);
            ByteWriter.writeString(out, extraParam);
        } catch (Exception ex) {
            LogUtil.logError("error", LogUtil.stackTraceToString(ex));
        }
        return out.toByteArray();
    }

    /**
     * Same layout as buildActionPacket; only the command number routed here differs.
     */
    private byte[] buildStockPacket(ResponsePacket pkt) {
        ByteWriter out = ByteWriter.createBuffer();
        try {
            pkt.writeFields(out);
            ByteWriter.writeString(out, title);
            int stage = pageModel.loadStage;
            ByteWriter.writeString(out, "" + stage);
            ByteWriter.writeString(out, "" + pageIndex);
            ByteWriter.writeString(out, extraParam);
        } catch (Exception ex) {
            LogUtil.logError("error", LogUtil.stackTraceToString(ex));
        }
        return out.toByteArray();
    }

    private void readCommonFields(ResponsePacket pkt) {
        readHeaderBlock(pkt, true, true);
    }

    /**
     * Splits pipe-separated text into columnTitles, so "1|2|3" gives three entries. Null or empty
     * text leaves columnTitles unchanged, and loadNextRowInfo runs only when feature P is
     * supported.
     */
    private void readCodeList(ResponsePacket pkt) {
        String codesText = pkt.readString(false);
        if (codesText != null && !codesText.equals("")) {
            pageModel.columnTitles = AppUtil.splitByChar(codesText, '|');
            if (MainConfig.deviceInfo.supportsFeatureP) {
                loadNextRowInfo();
            }
        }
    }

    /**
     * Same layout as the other builders, but with a fixed text in place of title.
     */
    private byte[] buildPricePacket(ResponsePacket pkt) {
        ByteWriter out = ByteWriter.createBuffer();
        try {
            pkt.writeFields(out);
            ByteWriter.writeString(out, "PRICE.0.1.0");
            ByteWriter.writeString(out, "" + pageModel.loadStage);
            ByteWriter.writeString(out, "" + pageIndex);
            ByteWriter.writeString(out, extraParam);
        } catch (Exception ex) {
            LogUtil.logError("error", LogUtil.stackTraceToString(ex));
        }
        return out.toByteArray();
    }

    /**
     * Page 1247 always sets accountType to 0 and returns true. Other pages need at least one data
     * row and a rowIndex below the last row index. They read columnTitles[rowIndex] as an int and
     * cast it to byte, so "300" becomes 44. A missing list, a parse failure or an index past the
     * list's end sets accountType to -1. The method returns false only when no row qualifies.
     */
    @Override
    public boolean loadNextRowInfo() {
        boolean hasNext = true;
        if (pageModel.colorIndex == 1247) {
            accountType = 0;
        } else if (pageModel != null && pageModel.cellValues != null && pageModel.cellValues.length > 1 && pageModel.rowIndex < pageModel.cellValues.length - 1) {
            try {
                if (pageModel.columnTitles != null) {
                    accountType = (byte) AppUtil.parseIntOr(pageModel.columnTitles[pageModel.rowIndex]);
                } else {
                    accountType = -1;
                }
            } catch (Exception ex) {
                accountType = -1;
            }
        } else {
            hasNext = false;
        }
        return hasNext;
    }

    /**
     * The row count comes either from the packet or from counting newline characters (10) in the
     * cell text; both callers here pass true, true.
     */
    protected void readHeaderBlock(ResponsePacket pkt, boolean includeResultCode, boolean includeColors) {
        String cellText;
        pageModel.resultCode = pkt.parseResultCode();
        if (includeResultCode) {
            pageModel.rowIndex = pkt.parseResultCode();
            cellText = pkt.readString(true);
        } else {
            cellText = pkt.readString(true);
            pageModel.rowIndex = ResponsePacket.countChar(cellText, 10);
        }
        // If parsing returns null, the previous cellValues are kept.
        dataRows = pkt.parseTable(cellText, pageModel.rowIndex);
        if (dataRows != null) {
            pageModel.cellValues = dataRows;
        }
        if (includeColors) {
            // A size below 2 or beyond the bytes left ends the method here, which also skips the
            // header merge below.
            int colorDataSize = pkt.safeRead(pkt.buffer, pkt.offset, 4);
            if (colorDataSize < 2 || pkt.buffer == null || colorDataSize > pkt.buffer.length - pkt.offset) {
                return;
            }
            // consumes the two-byte length prefix of the colour block
            int len = pkt.readBcd(pkt.buffer, pkt.offset, 1) * 100 + pkt.readBcd(pkt.buffer, pkt.offset, 1);
            // One colour per byte after the two-byte prefix, so a size of 5 gives three colours; a
            // zero byte becomes the default colour.
            cellColors = new int[colorDataSize - 2];
            for (int i = 0; i < colorDataSize - 2; i++) {
                cellColors[i] = pkt.readBcd(pkt.buffer, pkt.offset, 1);
                if (cellColors[i] == 0) {
                    cellColors[i] = -986896;
                }
            }
        }
        if (pageModel.cellValues == null) {
            return;
        }
        if (pageModel.loadStage != 0) {
            // later loads: put the saved header row and its colours in front
            String[][] merged = new String[pageModel.cellValues.length + 1][pageModel.cellValues[0].length];
            for (int i = 0; i < pageModel.headers.size(); i++) {
                merged[0][i] = (String) pageModel.headers.get(i);
            }
            System.arraycopy(pageModel.cellValues, 0, merged, 1, pageModel.cellValues.length);
            pageModel.cellValues = merged;
            if (includeColors) {
                // The saved header colours go first, so colour indices line up with the header row
                // placed at index 0.
                int[] mergedColors = new int[cellColors.length + baseColors.length];
                System.arraycopy(baseColors, 0, mergedColors, 0, baseColors.length);
                System.arraycopy(cellColors, 0, mergedColors, baseColors.length, cellColors.length);
                cellColors = mergedColors;
            }
        } else {
            // first load: remember the header row and its colours
            pageModel.loadStage = 1;
            // Headers are captured only while the list is empty, so a reset to loadStage 0 keeps
            // the first header list.
            if (pageModel.headers.size() == 0) {
                for (int i = 0; i < pageModel.cellValues[0].length; i++) {
                    pageModel.headers.add(pageModel.cellValues[0][i]);
                }
            }
            if (includeColors) {
                // Keeps as many colours as there are headers, so cellColors must be at least that
                // long.
                baseColors = new int[pageModel.headers.size()];
                System.arraycopy(cellColors, 0, baseColors, 0, baseColors.length);
            }
        }
    }

    /**
     * Without feature P, column widths and state are set up first. onHide then calls
     * onVisible(false), which can send a new request before initState runs again.
     */
    @Override
    public void onBind(Bounds viewport, String tag) {
        if (viewport != null) {
            content = viewport;
        }
        if (!MainConfig.deviceInfo.supportsFeatureP) {
            computeColumnWidths(pageModel.cellValues);
            initState();
        }
        onHide();
        initState();
    }

    @Override
    public void onError(String reason, int severity, ResponsePacket pkt) {
        // For 20116 and 20117 without feature P, a busy page is ended through onPageAction. The
        // message is posted only when severity is not -1, the reason is not empty and the request
        // was not automatic. Every other case goes to the parent.
        if (!MainConfig.deviceInfo.supportsFeatureP && (pkt.command == 20116 || pkt.command == 20117)) {
            if (busy) {
                onPageAction(false, true, 100);
            }
            if (severity != -1 && !AppUtil.isNullOrEmpty(reason) && !pkt.ready) {
                postMessage(reason, severity);
            }
        } else {
            super.onError(reason, severity, pkt);
        }
    }

    /**
     * Commands other than the three monitor commands are encoded by the parent.
     */
    @Override
    public byte[] encode(ResponsePacket pkt) throws IOException {
        switch (pkt.command) {
            case 20116:
                return buildStockPacket(pkt);
            case 20117:
                return buildPricePacket(pkt);
            case 20118:
                return buildActionPacket(pkt);
            default:
                return super.encode(pkt);
        }
    }

    /**
     * Synchronized, so replies are parsed one at a time. A 20116 reply also carries a subtitle
     * after the table, and a 20117 reply carries a code list. Unknown commands go to the parent
     * and skip setRequest and the refresh scheduling.
     */
    @Override
    public synchronized void onDataLoaded(ResponsePacket pkt) {
        switch (pkt.command) {
            case 20116:
                readCommonFields(pkt);
                subtitle = pkt.readString(true);
                break;
            case 20117:
                readCommonFields(pkt);
                readCodeList(pkt);
                break;
            case 20118:
                readCommonFields(pkt);
                break;
            default:
                super.onDataLoaded(pkt);
                return;
        }
        setRequest(pkt);
        if (refreshTask == null && !MainConfig.deviceInfo.supportsFeatureP && MainConfig.isPushCode(pageModel.colorIndex)) {
            scheduleRefresh(this, appState.hqRefreshTime);
        }
    }

    /**
     * The timer is scheduled before the parent refresh, and onVisible then sends a fresh request.
     */
    @Override
    public void onRefresh(boolean isAuto) {
        if (refreshTask == null && MainConfig.isPushCode(pageModel.colorIndex)) {
            scheduleRefresh(this, appState.hqRefreshTime);
        }
        super.onRefresh(isAuto);
        onVisible(isAuto);
    }

    /**
     * Runs only with feature P and an empty title. It builds the title from subtitle plus a suffix
     * chosen by page id; any other id leaves the title empty.
     */
    @Override
    public void onFinish() {
        if (MainConfig.deviceInfo.supportsFeatureP && (pageModel.title == null || pageModel.title.equals(""))) {
            switch (pageModel.colorIndex) {
                case 1246:
                    pageModel.title = subtitle + "-个股监控";
                    break;
                case 1247:
                    pageModel.title = subtitle + "-全盘监控";
                    break;
                case 1248:
                    pageModel.title = subtitle + "-累计数据";
                    break;
                case 1254:
                    pageModel.title = subtitle + "-资金流向";
                    break;
            }
        }
    }

    @Override
    public void onVisible(boolean isAuto) {
        com.calbeza.android.simple.app.ResponsePacket request = null;
        // Nothing happens when checkLogin returns true.
        if (!appState.checkLogin(pageModel.colorIndex, isAuto, appState.toViewGroup(parentView))) {
            if (!lastRequestKey.equals(title)) {
                pageModel.cellValues = null;
                pageModel.rowIndex = 0;
                pageModel.loadStage = 0;
            }
            lastRequestKey = title;
            // busy is set before the request goes out, so onError can end the busy state through
            // onPageAction.
            mode = 2;
            busy = true;
            switch (pageModel.colorIndex) {
                case 1246:
                    request = new com.calbeza.android.simple.app.ResponsePacket(20116, 0, this);
                    break;
                case 1247:
                    request = new com.calbeza.android.simple.app.ResponsePacket(20117, 0, this);
                    break;
                case 1248:
                    // No request is sent; rowIndex becomes the number of data rows without the
                    // header, so 11 rows give 10.
                    pageModel.rowIndex = pageModel.cellValues == null ? 0 : pageModel.cellValues.length - 1;
                    finishRefresh();
                    return;
                case 1254:
                    request = new com.calbeza.android.simple.app.ResponsePacket(20118, 0, this);
                    break;
            }
            if (request != null) {
                // ready records whether the request is automatic; it picks the LinkManager
                // instance and makes onError suppress the message.
                request.ready = isAuto;
                com.calbeza.android.simple.app.LinkManager.getInstance(request.ready).addAction(request);
            }
        }
    }

    @Override
    public void onBack(int reserved) {
        goBack();
    }

    @Override
    public void onHide() {
        // Hiding calls onVisible(false), which runs the same login check and request path as a
        // manual refresh.
        onVisible(false);
    }
}
