/*
 * Base view for the content pages. It holds the page bounds, paint presets, touch and scroll
 * tracking, and one polling task. Most requests become numbered messages posted to handler, so
 * they run later from its queue in posting order. Callers use handleAction, notifyState,
 * showMessage, sendState, postMessage and setRequest; each one first stores what the message needs
 * (refreshing, notice, busy, pendingUrl, pendingRequest) and then posts. Static title, subtitle,
 * accountType and the layout metrics are shared by every form, and the last setTitles or
 * initLayout call sets them. Subclasses fill in the empty hooks such as doWork, handleKey and
 * onDataLoaded.
 */
package com.calbeza.android.simple.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.app.PageNavigator;
import com.calbeza.android.simple.app.PhoneViewGroup;
import com.calbeza.android.simple.app.RefreshTask;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.TableState;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.CanvasPainter;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.ui.LiveReportView;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class FormBase extends View implements ContentPage {
    /**
     * These are static, so every form shares one title and subtitle.
     */
    public static String title;
    public static String subtitle;
    public static byte accountType;
    public boolean busy;
    public View parentView;
    public Bounds scrollBounds;
    public Bounds viewBounds;
    public FormBase self;
    public Bounds content;
    /**
     * The deltas are the press point minus the current point, so a positive deltaY means the
     * finger moved up and a positive deltaX means it moved left.
     */
    public int downY, downX, deltaY, deltaX;
    /**
     * In mode 1, dispatchSwipe sends vertical key codes. In mode 2 it sends horizontal ones and
     * updateScroll also scrolls. In mode 3 updateScroll scrolls but no key is sent. For any other
     * value updateScroll does nothing.
     */
    public int mode = 1;
    public boolean enabled;
    public boolean ready = false;
    public boolean loaded;
    public Scroller scroller;
    public CanvasPainter painter = new CanvasPainter();
    public String[][] tableData;
    public RefreshTask refreshTask;
    public ResponsePacket pendingRequest;
    public String pendingUrl;
    public final int margin = 10;
    public int lastAction = 0;
    public PromptDialog notice;
    public TableState pageModel = new TableState();
    public MainConfig appState = MainConfig.getInstance();
    public boolean initialized, refreshing;
    /**
     * These are static, are written by initLayout, and are read by every form.
     */
    private static int baseSize;
    private static int visibleRows;
    private static int rowHeight;
    private Handler handler = new FormHandler(this);
    public long touchTime;
    private int inset = 0;
    /**
     * The pixel value comes from appState.toPixels(2) and is subtracted in getCenterX.
     */
    public final int offset = appState.toPixels(2);

    public FormBase(Activity act, View parent, Bounds soft, int var, boolean titles) {
        super(act);
        parentView = parent;
        scroller = new Scroller(MainConfig.activity);
        self = this;
        // On supportsFeatureN devices, content is a new Bounds built from soft. Otherwise content
        // is the caller's own instance. initState and initLayout both read content, so they run
        // only after it is set.
        if (MainConfig.deviceInfo.supportsFeatureN) {
            content = new Bounds(soft);
        } else {
            content = soft;
        }
        initialized = false;
        enabled = true;
        initState();
        initLayout();
    }

    public FormBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setTitles(String ti, String su) {
        // A non-empty ti replaces title. It also clears subtitle unless su is non-empty, in which
        // case the trimmed su is stored instead. If both are empty, both fields stay unchanged.
        if (!AppUtil.isNullOrEmpty(ti)) {
            title = ti.trim();
            if (AppUtil.isNullOrEmpty(su)) {
                subtitle = "";
            }
        }
        if (!AppUtil.isNullOrEmpty(su)) {
            subtitle = su.trim();
        }
    }

    public static int measureScreen() {
        return CanvasPainter.defaultCharHeight();
    }

    public static int getBaseSize() {
        return baseSize;
    }

    public static int getVisibleRows() {
        return visibleRows;
    }

    public static int getRowHeight() {
        return rowHeight;
    }

    @Override
    public void onPageSizeChanged(int x, int y) {
    }

    @Override
    public View getView() {
        return parentView;
    }

    public final void initLayout() {
        baseSize = measureScreen();
        ViewGroupBase temp = appState.toViewGroup(parentView);
        if (temp != null) {
            temp.headerRect.getHeight();
            rowHeight = appState.getLineHeight();
            // For example, a content height of 480 with a line height of 40 gives 12 rows; a
            // height of 30 gives 0, which is raised to 1. If parentView has no view group, none of
            // the metrics change except baseSize.
            visibleRows = content.getHeight() / rowHeight;
            if (visibleRows == 0) {
                visibleRows = 1;
            }

            if (pageModel.colorIndex == 1505 && visibleRows == 5) {
            }
        }
    }

    public int getMaxScroll() {
        return content.getWidth() - inset;
    }

    @Override
    public void doWork() {
    }

    public void scheduleRefresh(ContentPage page, int seconds) {
        // Each form keeps at most one polling task, so any earlier one is cancelled before the new
        // one is scheduled.
        if (refreshTask != null) {
            cancelPolling();
        }
        appState.toViewGroup(parentView).timer.purge();
        refreshTask = new RefreshTask(page, 0, 0);
        long delayMs = seconds * 1000;
        // random jitter of about ±4000ms on the first run
        int jitterMs = new Random().nextInt(8000) - 4000;
        // The period is seconds*1000. The first run adds nextInt(8000)-4000, which is -4000 to
        // 3999 ms, and is clamped at 0. So 30 s first fires after 26000 to 33999 ms, and 2 s after
        // 0 to 5999 ms.
        appState.toViewGroup(parentView).timer.schedule(refreshTask, Math.max(0, jitterMs + delayMs), delayMs);
    }

    @Override
    public void computeScroll() {
        // Android calls this while drawing. Each call advances the animation started in
        // updateScroll, applies it through the overridden scrollTo, and posts another redraw until
        // the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            refreshView();
        }
    }

    public void initState() {
        // Both fields start as the content object itself. The horizontal range, scrollBounds width
        // minus viewBounds width, is therefore 0 until one of them is replaced.
        this.scrollBounds = this.content;
        this.viewBounds = this.content;
        sendRepaint();
    }

    public void sendRepaint() {
        handler.sendMessage(Message.obtain(handler, 5));
    }

    /**
     * There are three presets. On uses the main font with a 1-pixel antialiased stroke, Off uses a
     * hairline without antialiasing, and Text uses the quote font size. The drawing helpers below
     * switch presets and leave On or Off set when they return.
     */
    public void setupPaintOn() {
        painter.swapTextSize(appState.getMainFontSize());
        painter.swapStrokeWidth(1.0f);
        painter.setAntiAliasing(true);
    }

    public void setupPaintOff() {
        painter.swapStrokeWidth(0.0f);
        painter.setAntiAliasing(false);
    }

    public void setupPaintText() {
        painter.swapTextSize(appState.getHqFontSize());
        painter.swapStrokeWidth(0.0f);
        painter.setAntiAliasing(true);
    }

    public float measureText(String txt) {
        if (txt == null) {
            return 0.0f;
        }
        return painter.measureTextAtSize(txt, appState.getHqFontSize());
    }

    public int makeColor(int red, int green, int blue) {
        // Alpha is 0 here, so only the RGB bits carry a value.
        return Color.argb(0, red, green, blue);
    }

    public boolean isVerticalDrag() {
        // The threshold is 10 pixels of travel from the press point, in either direction.
        return Math.abs(deltaY) > 10;
    }

    public boolean isHorizontalDrag() {
        return Math.abs(deltaX) > 10;
    }

    public void finishRefresh() {
        try {
            // Errors from doWork are logged, not rethrown. busy is therefore cleared and a redraw
            // is posted even when doWork fails.
            doWork();
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        busy = false;
        refreshView();
    }

    public void openTradePage() {
        // Phone layouts (supportsFeatureA) open the detail page as well; the session for 1004 is the trade login.
        if (MainConfig.deviceInfo.supportsFeatureN || MainConfig.deviceInfo.supportsFeatureA) {
            if (pageModel.cellValues != null) {
                String codes = "";
                // Row 0 is skipped. Each later row contributes its last cell followed by '|', so
                // codes A and B give "A|B|".
                for (int row = 1; row < pageModel.cellValues.length; row++) {
                    codes = new StringBuilder(String.valueOf(codes))
                            .append(pageModel.cellValues[row][pageModel.cellValues[0].length - 1]).append("|").toString();
                }
                AppUtil.setParam("PARAM_STOCKCODE", codes);
                AppUtil.setParam("PARAM_ACCOUNT_TYPE", new StringBuilder(String.valueOf(accountType)).toString());
            }
            if (MainConfig.isTradeLoggedIn) {
                notifyState(1004, true);
            } else {
                notifyState(1600, true);
            }
        } else {
            // Devices with neither flag switch pages directly by accountType.
            appState.switchPage(accountType, appState.toViewGroup(parentView));
        }
    }

    @Override
    public void showMessage(int i, String title, String msg, int type) {
        // Messages that trim to empty are dropped. For the rest, notice is replaced, but message 8
        // is posted only when mode is positive.
        if (!AppUtil.isNullOrEmpty(msg.trim())) {
            notice = new PromptDialog();
            notice.mode = i;
            notice.title = title;
            notice.message = msg;
            notice.count = type;
            if (notice.mode > 0) {
                handler.sendMessage(Message.obtain(handler, 8));
            }
        }
    }

    public void openPage(int type, String url, boolean cc) {
        // The form is marked busy and polling is stopped before appState opens the page, so the
        // old task cannot fire during the switch.
        busy = true;
        cancelPolling();
        appState.openPage(MainConfig.activity, parentView, pageModel, content, type, url, cc, true);
    }

    @Override
    public void notifyState(int reqType, boolean cc) {
        // The code is recorded as MainConfig's last result code, and cc is stored in refreshing,
        // before message 9 is posted.
        MainConfig.setLastResultCode(reqType);
        refreshing = cc;
        handler.sendMessage(Message.obtain(handler, 9));
    }

    @Override
    public void handleAction(FormItem button) {
        // Menu state is reset for every code before dispatch. Codes 1100, 1101, 1104 and 1105
        // become handleKey calls, and 1000 unwinds the back stack to the entry tagged "1000".
        // Every code without its own case goes straight to notifyState.
        appState.resetMenuState(button.code);
        switch (button.code) {
            case 1000: {
                cancelPolling();
                PageNavigator navigator = appState.toViewGroup(this.parentView).navigator;
                navigator.popPagesUntil(navigator.getBackStack(), new StringBuilder(String.valueOf(button.code)).toString(), true);
                break;
            }
            case 1012:
                AppUtil.setParam("PARAM_TITLE", "");
                notifyState(button.code, true);
                break;
            case 1100:
                handleKey(1100);
                break;
            case 1101:
                handleKey(1101);
                break;
            case 1104:
                handleKey(23);
                break;
            case 1105:
                handleKey(4);
                break;
            case 1106:
                closeForm();
                break;
            case 1108:
                onVisible(false);
                break;
            case 1514:
                appState.showPopupView(button.code, this, (Bounds) null, appState.toViewGroup(parentView));
                break;
            case 2103:
                // The static title is passed as the trade stock code before the state is posted.
                MainConfig.setTradeStockCode(title);
                notifyState(button.code, true);
                break;
            default:
                notifyState(button.code, true);
                break;
        }
    }

    @Override
    public void onBind(Bounds b, String title) {
    }

    @Override
    public void onError(String msg, int action, ResponsePacket req) {
        // A busy form first leaves its loading state through status 100. A message follows only
        // when action is not -1, msg is non-empty and req is not ready. A negative req.result
        // opens a dialog; otherwise msg is posted under the action number.
        if (busy) {
            onPageAction(false, true, 100);
        }
        if (action != -1 && !AppUtil.isNullOrEmpty(msg) && !req.ready) {
            if (req.result < 0) {
                showMessage(pageModel.colorIndex, "", msg, 3);
            } else {
                postMessage(msg, action);
            }
        }
    }

    public void showAlert(String msg, String a, String b) {
        // The method does nothing without a parent view, or when appState does not allow sending
        // for this page id.
        if (parentView == null || !appState.canSend(this.pageModel.colorIndex, (ResponsePacket) null)) {
            return;
        }

        appState.setTitle(parentView, msg, a, b, this);
    }

    @Override
    public void setLoading(boolean toggle) {
        busy = toggle;
    }

    @Override
    public void onPageAction(boolean a, boolean b, int a2) {
        // Only the status code is read. 0 shows the loading state, 100 clears busy and hides it,
        // and any other value is ignored.
        if (a2 == 0) {
            sendState(true);
        } else if (a2 == 100) {
            busy = false;
            sendState(false);
        }
    }

    public void setColors(int[] bl) {
        if (bl != null) {
            pageModel.columnWidths = new int[bl.length];
            for (int i = 0; i < bl.length; i++) {
                int box = bl[i];
                // Each entry packs red in bits 7-5, green in bits 4-2 and blue in bits 1-0, each
                // scaled to 0..252. For 255, red is (7*8+7)*4 = 252, green is 252 and blue is
                // (3*16+3*4+3)*4 = 252. The colours are stored in pageModel.columnWidths.
                int r = ((((box >> 5) % 8 * 8) + (box >> 5) % 8) * 4);
                int g = ((((box >> 2) % 8 * 8) + (box >> 2) % 8) * 4);
                int b = ((((box % 4 * 16) + (box % 4) * 4)) + (box % 4)) * 4;
                pageModel.columnWidths[i] = makeColor(r, g, b);
            }
        }
    }

    public void refreshData(String[][] data) {
        // The method returns at once unless sending is allowed for this page, refresh is not
        // suspended and the device feature is off.
        if (!appState.canSend(pageModel.colorIndex, (ResponsePacket) null) || this.appState.refreshSuspended
                || MainConfig.deviceInfo.isFeatureOn()) {
            return;
        }
        // Only on supportsFeatureN devices does anything happen. The footer form of a MyScrollView
        // or PhoneViewGroup parent, or else the parent itself, receives this form's tableData; the
        // data argument is not read.
        if (MainConfig.deviceInfo.supportsFeatureN) {
            if (parentView != null) {
                if (appState.canSend(pageModel.colorIndex, (ResponsePacket) null)) {
                    FormBase topForm = null;
                    if (parentView instanceof MyScrollView) {
                        topForm = (FormBase) ((MyScrollView) parentView).viewGroup.footerView;
                    } else if (parentView instanceof PhoneViewGroup) {
                        topForm = (FormBase) ((PhoneViewGroup) parentView).footerView;
                    } else {
                        topForm = (FormBase) parentView;
                    }
                    if (topForm != null) {
                        topForm.refreshData(tableData);
                    }
                }
            }
            return;
        }
        return;
    }

    @Override
    public boolean handleKey(int keyCode) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as handled. Non-menu keys go to consumeKey, and the real dispatch
        // happens on key up.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                consumeKey(keyCode);
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Menu calls closeForm, except when maxRows is 2700.
                if (MainConfig.deviceInfo.maxRows != 2700) {
                    closeForm();
                }
                break;

            default:
                // A showing popup takes the key and nothing else runs. Otherwise a busy form hides
                // its loading state before handleKey.
                if (appState.isPopupShowing()) {
                    appState.dismissPopup();
                } else {
                    if (busy) {
                        sendState(false);
                    }
                    handleKey(keyCode);
                }
                break;
        }
        return true;
    }

    public void postMessage(String url, int action) {
        // The action number is also the handler message number. url is stored in pendingUrl before
        // the post.
        pendingUrl = url;
        handler.sendMessage(Message.obtain(handler, action));
    }

    public boolean consumeKey(int keyCode) {
        return true;
    }

    public int readScrollY() {
        return parentView instanceof MyScrollView ? (int) ((MyScrollView) parentView).dragOffset : 0;
    }

    @Override
    public int getPageId() {
        return pageModel.colorIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press point, press time and deltas are recorded here. Returning true keeps the
        // move and up events coming, and updateScroll and dispatchSwipe act on the stored values.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                touchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = downX - ((int) event.getX());
                deltaY = downY - ((int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                deltaX = downX - ((int) event.getX());
                deltaY = downY - ((int) event.getY());

                break;
        }
        return true;
    }

    public void onRequestFailed(ResponsePacket req) {

        try {
            doWork();
        } catch (Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
        // For a request that is not ready, a horizontal-mode scroll view is rewound to 0,0.
        if (!req.ready && mode == 2 && parentView instanceof MyScrollView) {
            ((MyScrollView) parentView).scrollTo(0, 0);
        }
        refreshView();
    }

    @Override
    public void showHint(String str) {
        ((LiveReportView) appState.toViewGroup(parentView).contentView).setCurrentText(str);
    }

    @Override
    public void onVisible(boolean discard) {

    }

    @Override
    public void goBack() {
        cancelPolling();
        handler.sendMessage(Message.obtain(handler, 4));
    }

    public void onFocus(boolean gained) {
    }

    @Override
    public byte[] encode(ResponsePacket sl) throws IOException {
        return null;
    }

    public boolean parseResult(ResponsePacket rep_o) {
        boolean parsed = true;
        // A null or empty result string returns false. Otherwise the result needs at least three
        // '|' characters. For "0|Title|Text|x" the title is "Title" and the message is "Text";
        // with fewer separators a substring call throws.
        String result = rep_o.readString(true);
        if (result != null && result.length() != 0) {
            // the message title and text are the second and third '|' separated fields
            String rest = result.substring(result.indexOf('|') + 1);
            String msgTitle = rest.substring(0, rest.indexOf('|'));
            String tail = rest.substring(rest.indexOf('|') + 1);
            String msg = tail.substring(0, tail.indexOf('|'));
            showMessage(pageModel.colorIndex, msgTitle, msg, 3);
        } else {
            parsed = false;
        }
        return parsed;
    }

    public byte[] serialize(ResponsePacket packet, String entrustId) throws IOException {
        // In the returned bytes, the packet's fields come first and entrustId last.
        ByteWriter writer = ByteWriter.createBuffer();
        packet.writeFields(writer);
        ByteWriter.writeString(writer, entrustId);
        return writer.toByteArray();
    }

    @Override
    public void cancelPolling() {
        // Nothing happens when no task is scheduled. Otherwise the task is cancelled, the
        // reference is dropped and the view group's timer is purged.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
            appState.toViewGroup(parentView).timer.purge();
        }
    }

    public float measureWidth(String text, int fontSize) {
        if (text == null) {
            return 0f;
        }
        return painter.measureTextAtSize(text, fontSize);
    }

    @Override
    public synchronized void onDataLoaded(ResponsePacket req) {
    }

    public final Vector splitLines(String text, int maxWidth) {
        Vector lines = new Vector<>();
        if (text != null) {
            char[] chars = new char[1];
            new Rect();
            int count = 0;
            int start = 0;
            float lineWidth = 0.0F;
            // Lines break at '\n', or when the summed width of single characters passes maxWidth;
            // '\r' is skipped. With 8-pixel characters and maxWidth 20, "abcd" reaches 24 at 'c',
            // so "ab" is emitted and 'c' starts "cd". Consecutive newlines give empty lines, and
            // null text gives an empty Vector.
            for (int idx = 0; idx < text.length(); idx++) {
                chars[0] = text.charAt(idx);
                if (chars[0] != '\r') {
                    if (chars[0] == '\n') {
                        lines.addElement(text.substring(start, count + start));
                        start = idx + 1;
                        count = 0;
                        lineWidth = 0.0F;
                    } else {
                        float charWidth = measureText(new StringBuilder(String.valueOf(chars[0])).toString());
                        lineWidth += charWidth;
                        // wrap before the character that no longer fits
                        if (lineWidth > maxWidth) {
                            lines.addElement(text.substring(start, count + start));
                            count = 0;
                            start = idx;
                            lineWidth = charWidth;
                        }
                        count++;
                    }
                }
            }
            // This flushes the last partial line, so text ending in '\n' adds no extra line.
            if (count > 0) {
                lines.addElement(text.substring(start, start + count));
            }
            return lines;
        }
        return lines;
    }

    public void drawContent(boolean doubleSize) {
        int offsetY = 0;
        if (parentView instanceof MyScrollView) {
            MyScrollView scrollView = (MyScrollView) parentView;
            offsetY = scrollView.getScrollY();
        }
        // The fill follows the parent's vertical scroll offset. Its colour depends on doubleSize,
        // the supportsFeatureN flag, and whether the content width equals the view group's
        // pageCount.
        if (!doubleSize) {
            if (MainConfig.deviceInfo.supportsFeatureN) {
                painter.setPaintColor(-15066598);
            } else if (content.getWidth() == appState.toViewGroup(parentView).pageCount) {
                painter.setPaintColor(-14935012);
            } else {
                painter.setPaintColor(-16777216);
            }
        } else {
            painter.setPaintColor(-15066598);
        }
        painter.fillRectSized(content.x - (content.getWidth()), offsetY, this.scrollBounds.y + content.getWidth() * 2, content.getHeight() + offsetY);
    }

    @Override
    public void refreshView() {
        handler.sendMessage(Message.obtain(handler, 0));
    }

    public int getContentHeight() {
        return content.getHeight();
    }

    @Override
    public void onSelectRow(int code) {

    }

    public void onTitleChanged(String s) {
    }


    @Override
    public void onDraw(Canvas canvas) {
        // This only binds the canvas, so the painter-based helpers draw onto it.
        painter.setCanvas(canvas);
    }

    @Override
    public void onRefresh(boolean on) {
        onFinish();
        onAfterLoad();
    }

    @Override
    public void onFinish() {
    }

    public void onHide() {
    }

    public void sendState(boolean show) {
        // busy is set to match, then 6 is posted to show the loading state or 7 to hide it.
        int msg = show ? 6 : 7;
        busy = show;
        handler.sendMessage(Message.obtain(handler, msg));
    }

    public void setRequest(ResponsePacket sl) {
        // The packet is stored before message 10 is posted.
        pendingRequest = sl;
        handler.sendMessage(Message.obtain(handler, 10));
    }

    public void drawImage(CanvasPainter g, Bounds b, int backColor, int fontColor) {
        setupPaintOff();
        g.setPaintColor(backColor);
        // The fill alpha is 255*3/4, which is 191. The rounded outline in fontColor follows, and
        // the Off preset stays set.
        g.fillBounds(b, 255 * 3 / 4);
        g.setPaintColor(fontColor);
        g.strokeRoundedRect(b);
    }

    public void drawRect(CanvasPainter g, int x, int y, int width, int height) {
        setupPaintOff();

        g.setPaintColor(AppUtil.colorNeutral);
        // The rectangle starts one pixel above y. The Off preset is used for the fill, and On is
        // restored afterwards.
        g.fillRectSized(x, y - 1, width, height);

        setupPaintOn();
    }


    public void drawHighlight(CanvasPainter g, int x, int y) {
        if (MainConfig.deviceInfo.supportsFeatureN) {

        }
        g.setPaintColor(-13948117);
        // The outline runs from x to the content's right edge, and from y+1 to the bottom of
        // scrollBounds.
        g.strokeRectSized(x, y + 1, content.getWidth() - x, scrollBounds.height - 1 - y);
    }

    public void drawLine(CanvasPainter g, int lineY, int fromX, int toX) {
        g.setPaintColor(-13948117);
        setupPaintOff();
        g.drawLine(fromX, lineY, toX, lineY);
        setupPaintOn();
    }

    public void dispatchSwipe() {
        if (mode == 1) {
            // The last drag becomes a key code. In mode 1, a downward move (negative deltaY) gives
            // 1100 and anything else gives 1101. In mode 2, a negative deltaX gives 21 and
            // anything else 22. Mode 3 sends nothing.
            handleKey(deltaY < 0 ? 1100 : 1101);
        } else if (mode == 2) {
            handleKey(deltaX < 0 ? 21 : 22);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // A negative x is replaced by deltaX plus the Scroller's current x, and a negative y
        // becomes 0.
        x = x < 0 ? deltaX + scroller.getCurrX() : x;
        y = y < 0 ? 0 : y;
        super.scrollTo(x, y);
    }

    public synchronized int updateScroll() {

        if (mode != 1 && mode != 2 && mode != 3) {
            return 0;
        }
        if (scrollBounds == null || viewBounds == null) {
            return 0;
        }
        // Only modes 2 and 3 start an animation; mode 1 just posts a redraw.
        if (mode == 2 || mode == 3) {
            int step = deltaX, distX = 0;

            distX = step + scroller.getCurrX();

            float rel = 0;
            // When the Scroller lies outside 0 to (scroll width minus view width), a fresh
            // Scroller snaps in 1 ms. It moves from 0 to 1 for a negative deltaX, or to the right
            // end otherwise.
            if (scroller.getCurrX() < 0 || scroller.getCurrX() > (scrollBounds.getWidth()) - viewBounds.getWidth()) {
                scroller = new Scroller(MainConfig.activity);

                if (deltaX < 0) {
                    scroller.startScroll(0, 0, 1, 0, 1);
                } else {
                    scroller.startScroll(0, 0, (scrollBounds.getWidth()) - viewBounds.getWidth(), 0, 1);
                }
            } else {
                float time = (System.currentTimeMillis() - touchTime);
                float step2 = 0.2f;
                // The fling distance grows with speed. A 100-pixel drag over 500 ms gives
                // |100/500/0.2|*100 = 100; over 250 ms it gives 200.
                rel = Math.abs((deltaX) / time / step2) * (deltaX);

                if (deltaX < 0) // 右滑
                {
                    if (getScrollX() <= 0) {
                        rel = -distX;
                    } else if ((getScrollX() + rel) <= scrollBounds.x) {
                        rel = -(getScrollX());
                    }
                } else if (deltaX >= 0) {
                    if (getScrollX() >= (scrollBounds.getWidth()) - viewBounds.getWidth()) {
                        // This sets the animation target distX+rel to exactly scroll width minus
                        // view width, so the view stops at the right end.
                        rel = (scrollBounds.getWidth()) - (distX + viewBounds.getWidth());
                    } else if (((scrollBounds.getWidth()) - getScrollX() - rel) < viewBounds.getWidth()) {
                        rel = (scrollBounds.getWidth()) - (distX + viewBounds.getWidth());
                    }
                }
                // The animation starts at distX and lasts 500 ms; computeScroll plays it out frame
                // by frame.
                scroller.startScroll(distX, 0, (int) rel, (int) 0, 500);
            }
        }

        refreshView();

        return 0;
    }

    public void addHistory(String stockCode) {
        if (MainConfig.tradeStockList != null) {
            // The list is kept most recent first, with at most 50 codes. An existing code moves to
            // the front, a missing list is created and loaded before the insert, and a 51st entry
            // falls off the end.
            if (MainConfig.tradeStockList.contains(stockCode)) {
                MainConfig.tradeStockList.removeElement(stockCode);
            }
        } else {
            MainConfig.tradeStockList = new Vector();
            appState.loadTradeStocks();
        }
        MainConfig.tradeStockList.insertElementAt(stockCode, 0);
        if (MainConfig.tradeStockList.size() > 50) {
            MainConfig.tradeStockList.removeElementAt(MainConfig.tradeStockList.size() - 1);
        }
    }

    public int measureHeight() {
        setupPaintText();
        // This switches to the Text preset, then adds 3 pixels to the default character height.
        return measureScreen() + 3;
    }

    public void onPrepare() {
    }

    public void onAfterLoad() {
    }

    public void saveAccount(boolean hq) {
        // The hq argument is not read; the account flag comes from appState.
        boolean trade = appState.isDefaultAccount();
        appState.updateSelfStock(trade, title);
    }

    public void clearRequest() {
        notice = null;
    }

    public void closeForm() {
        appState.openOptionsMenu();
    }

    public int getCenterX() {
        // With rowHeight 40, baseSize 20 and offset 4, this gives (40+20)/2 - 4 = 26.
        return ((getRowHeight() + FormBase.getBaseSize()) / 2) - offset;
    }
}
