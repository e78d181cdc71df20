/*
 * Settings page for push deliveries. The constructor copies the app's push flags, time window and
 * retry count into fields, onHide builds rows whose listeners edit those fields, and saveSettings
 * writes them back. When the page id is 1140, onVisible queues one of two requests: a 41037
 * request that loads the time window, or, while saveSettings has set saving, a 41034 request whose
 * encoded body carries the new times. onDataLoaded routes each reply by command to
 * applyServerTimes or handleSaveResult before the generic handling. Flags and retry count are
 * persisted on save, but the time window reaches app only once a save reply has a non-empty body.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.LinkManager;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.app.tztMsgService;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.LogUtil;

public class DeliverySettingsView extends ContentLayout {
    /**
     * Working copies loaded from app in the constructor; the toggle listeners flip them and only
     * saveSettings copies them back to app.
     */
    boolean receiveEnabled; // 是否接收快递(Recive delivery)
    boolean wifiOnly;       // 只在wifi下接收(Only receive delivery on wifi)
    boolean soundEnabled;   // 声音提示(Sound alert)
    boolean vibrateEnabled; // 震动提示(Vibration alert)

    /**
     * Every onHide call recreates these views, so the references point at the views currently
     * shown.
     */
    ImageView wifiToggle;
    ImageView receiveToggle; // 是否接收快递复选框
    ImageView soundToggle;   // 声音提示复选框
    ImageView vibrateToggle;  // 震动提示复选框
    TextView timeView; // 接收快递时间段TextView
    LinearLayout detailLayout; // 详细设置信息布局

    /**
     * Times are stored as hour digits followed by two minute digits, such as "800" for 8:00 or
     * "2030" for 20:30; getTimeRange adds the colon.
     */
    private String startTime; // 开始推送时间
    private String endTime; // 结束推送时间

    /**
     * Copied from and back to app.pushTimeSpan; setRetryCount keeps it within 1 to 10, and the
     * constructor replaces zero or negative values with 3.
     */
    private int retryCount; // 重传次数
    TextView retryCountView; // 重传次数
    /**
     * True only during the onVisible call inside saveSettings, which makes onVisible send the save
     * request instead of reloading.
     */
    private boolean saving = false;

    /**
     * 1937 is the code that saveSettings and handleSaveResult pass to showMessage. Once the result
     * is shown, the message service follows app.usePush, which saveSettings has already
     * written.
     */
    @Override
    public void onPageSizeChanged(int width, int height) {
        // 1937: 设置结果提示，根据是否接收快递启动或停止推送服务
        if (width == 1937 && app.usePush)
            app.startMsgService(app.toViewGroup(hostView));
        else if (width == 1937 && !app.usePush)
            app.stopMsgService();
    }

    public DeliverySettingsView(Activity activity, View hostView, int id, Bounds bounds) {
        super(activity, hostView, bounds, id, false);
        // onVisible reads state.colorIndex to pick its request and sends one only when it equals
        // 1140.
        state.colorIndex = id;
        // 获取保存的推送信息配置
        app.loadPushConfig();
        receiveEnabled = app.usePush;
        wifiOnly = app.pushOnlyWifi;
        soundEnabled = app.noticeWithSound;
        vibrateEnabled = app.noticeWithShake;
        retryCount = app.pushTimeSpan;
        startTime = app.pushBeginDate;
        endTime = app.pushEndDate;
        // Writing each default back into app keeps saveSettings from seeing an untouched default
        // as a changed time, since it compares against app.pushBeginDate and app.pushEndDate.
        if (AppUtil.isNullOrEmpty(startTime)) {
            startTime = "800";  // 开始时间默认值
            app.pushBeginDate = startTime;
        }
        if (AppUtil.isNullOrEmpty(endTime)) {
            endTime = "2000";  // 结束时间默认值
            app.pushEndDate = endTime;
        }
        if (retryCount <= 0) {
            retryCount = 3;
            app.pushTimeSpan = retryCount;
        }
        // Sets the title and calls requestSettings once the fields are ready.
        onFinish();
    }

    // 将 ResponsePacket 序列化为字节数组
    private byte[] serializeRequest(ResponsePacket request) {
        // If writeFields throws, the error is logged and whatever bytes were already written are
        // returned.
        ByteWriter writer = ByteWriter.createBuffer();
        try {
            request.writeFields(writer);
        } catch (Exception ex) {
            LogUtil.logError("error", LogUtil.stackTraceToString(ex));
        }
        return writer.toByteArray();
    }

    // 序列化请求包，包含起始和结束时间等字段
    private byte[] serializeRequestWithTimes(ResponsePacket request) {
        // Used only for command 41034, so the save request carries the packet's fields followed by
        // the start and end time strings.
        ByteWriter writer = ByteWriter.createBuffer();
        try {
            request.writeFields(writer);
            // Start goes before end; applyServerTimes reads the 41037 reply in the same order.
            ByteWriter.writeString(writer, startTime);
            ByteWriter.writeString(writer, endTime);
        } catch (Exception ex) {
            LogUtil.logError("error", LogUtil.stackTraceToString(ex));
        }
        return writer.toByteArray();
    }

    /**
     * Flags and retry count go to app and are persisted right away; the time window is sent to the
     * server only when it differs from app's stored times.
     */
    public void saveSettings() {
        app.usePush = receiveEnabled;
        app.pushOnlyWifi = wifiOnly;
        app.noticeWithSound = soundEnabled;
        app.noticeWithShake = vibrateEnabled;
        app.pushTimeSpan = retryCount;
        app.savePushConfig();
        // 判断时间是否有变化
        if (startTime.equals(app.pushBeginDate) && endTime.equals(app.pushEndDate)) {
            showMessage(1937, "", "设置成功", 1);
        } else {
            // 如果时间有变更，发送保存指令到服务器
            saving = true;
            onVisible(true);
            saving = false;
        }
    }

    // 获取时间段字符串
    public String getTimeRange() {

        // The last two characters are taken as minutes: "800" becomes "8:00" and "2000" becomes
        // "20:00", giving "8:00-20:00"; strings shorter than three characters are kept as they
        // are.
        String startFormatted = startTime;
        String endFormatted = endTime;
        //分隔时间
        if (startTime.length() >= 3)
            startFormatted = startTime.substring(0, startTime.length() - 2) + ":" + startTime.substring(startTime.length() - 2, startTime.length());
        if (endTime.length() >= 3)
            endFormatted = endTime.substring(0, endTime.length() - 2) + ":" + endTime.substring(endTime.length() - 2, endTime.length());
        return startFormatted + "-" + endFormatted;
    }

    public void requestSettings() {
        showNotice(state.title, "", "");
    }

    // 设置接收推送时间段
    public void setTimeRange(int cmd, int startH, int startM, int endH, int endM) {
        // Compares both times as minutes since midnight, e.g. 8:05 to 20:30 is 485 < 1230 and is
        // kept as given.
        boolean isValid = startH * 60 + startM < endH * 60 + endM;
        if (isValid) {
            // Minutes are padded to two digits but hours are not, so 8:05 gives "805".
            startTime = startH + (startM < 10 ? "0" : "") + startM;
            endTime = endH + (endM < 10 ? "0" : "") + endM;
        } else {
            // A reversed or equal range is swapped: 22:00 to 6:00 gives start "600" and end
            // "2200", and equal times give the same string twice.
            endTime = startH + (startM < 10 ? "0" : "") + startM;
            startTime = endH + (endM < 10 ? "0" : "") + endM;
        }
        try {
            // Hands an empty packet with the caller's command to setItem; any exception is
            // dropped.
            setItem(new ResponsePacket(cmd, 0, null));
        } catch (Exception ex) {
        }
    }

    // 设置重传次数
    public void setRetryCount(int cmd, String value) {
        // Only counts from 1 to 10 are taken; anything else leaves retryCount unchanged.
        int count = AppUtil.parseIntOr(value);
        if (count > 0 && count <= 10) {
            retryCount = count;
        }
        try {
            // As in setTimeRange, setItem gets an empty packet for cmd and exceptions are ignored.
            setItem(new ResponsePacket(cmd, 0, null));
        } catch (Exception ex) {
        }
    }

    // 对齐视图
    public void alignView(View view, int alignment) {
        if (view != null) {
            // The cast requires the view to already carry LinearLayout.LayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.weight = 1.0f;
            // Alignment 0 is left and 1 is right, each vertically centred; any other value centres
            // the view.
            params.gravity = alignment == 0 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : (alignment == 1 ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            view.setLayoutParams(params);
        }
    }

    @Override
    public void handleAction(FormItem item) {
        // 1104 and 1105 run the same save and back paths as the 确定 and 返回 buttons; other codes go
        // to the base class.
        switch (item.code) {
            case 1104: // 保存操作
                saveSettings();
                break;
            case 1105: // 取消操作
                goBack();
                break;
            default:
                super.handleAction(item);
        }
    }

    @Override
    public byte[] encode(ResponsePacket request) {
        // Only the save command 41034 needs the times appended; every other request, including the
        // 41037 load, is sent with the packet's own fields.
        switch (request.command) {
            case 41034:
                return serializeRequestWithTimes(request);

            default:
                return serializeRequest(request);
        }
    }

    @Override
    public synchronized void onDataLoaded(ResponsePacket response) {
        // Command-specific parsing runs first, so the fields are updated before setItem, doWork
        // and refreshView, which run for every response, matched or not.
        switch (response.command) {
            case 41034:
                handleSaveResult(response);
                break;
            case 41037:
                applyServerTimes(response);
                break;
        }
        this.setItem(response);
        this.doWork();
        this.refreshView();
    }

    @Override
    public void onFinish() {
        state.title = "快递设置";
        requestSettings();
    }

    @Override
    public void onPageSelected(int part) {
        // 1931 and 41037 redraw the time text and 1942 the retry count from the fields; every case
        // ends in requestRelayout.
        switch (part) {
            case 1931: // 时间选择状态
                timeView.setText(getTimeRange());
                break;
            case 1942: // 重传次数选择状态
                retryCountView.setText(retryCount + "");
                break;

            case 41037: // 加载设置数据
                timeView.setText(getTimeRange());
                break;
        }
        requestRelayout();
    }

    @Override
    public void onVisible(boolean firstTime) {
        // loading is set even when state.colorIndex is not 1140 and no request is sent.
        loading = true;
        ResponsePacket request = null;
        switch (state.colorIndex) {
            case 1140:
                // saving is set only while saveSettings calls this method, which turns this into
                // the 41034 save request.
                if (saving) {
                    request = new ResponsePacket(41034, 2, this);
                } else {
                    // A reload first rebuilds the whole view from the current fields, then asks
                    // the server for the time window with 41037.
                    onHide();
                    retryLoad();
                    request = new ResponsePacket(41037, 2, this);
                }
                break;
        }
        if (request != null) {
            // The same firstTime value is stored on the request and picks the LinkManager instance
            // that queues it.
            request.ready = firstTime;
            LinkManager.getInstance(request.ready).addAction(request);
        }
    }

    // 应用从服务器获取的设置
    public boolean applyServerTimes(ResponsePacket response) {
        // Reads start then end, the order encode writes them for 41034; a null or empty string
        // keeps the current value.
        String newStartTime = response.readString(false);
        if (!AppUtil.isNullOrEmpty(newStartTime))
            startTime = newStartTime;
        // This local shadows the field, so the assignment below names the field through
        // DeliverySettingsView.this.
        String endTime = response.readString(false);
        if (!AppUtil.isNullOrEmpty(endTime))
            DeliverySettingsView.this.endTime = endTime;
        // app is not updated here, so server times that differ from app's stored ones are sent
        // back by the next saveSettings.
        return true;
    }

    // 处理保存设置的结果
    public boolean handleSaveResult(ResponsePacket response) {
        // Only a non-empty body counts as a result: it is shown under 1937, and the times are
        // copied into app and persisted; an empty body leaves app's times as they were, so the
        // next save sends them again.
        if (!AppUtil.isNullOrEmpty(response.body)) {
            showMessage(1937, "", response.body, 1);
            app.pushBeginDate = startTime;
            app.pushEndDate = endTime;
            app.savePushConfig();
        }
        return true;
    }


    @Override
    public void onHide() {

        // Rebuilds every child from scratch (header, receive row, detail rows, then the button
        // bar), so toggle images reflect the fields at the moment of the call.
        this.removeAllViews();
        TextView headerView = this.createTextView("快递设置");
        // 初始化布局
        int iconSize = app.toPixels(70);
        // The four toggles share this one params object; alignView(..., 1) sets the same weight
        // and gravity on it each time.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, app.toPixels(24));
        // 第一行布局
        LinearLayout firstLine = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcelloneline"), 0);
        firstLine.setPadding(padding * 3, 0, 0, 0);
        firstLine.setOrientation(LinearLayout.HORIZONTAL);
        TextView firstRowTextView = this.createBorderedTextView("是否接收快递", Color.WHITE, app.mainFont, getContentWidth() / 2, 0);

        receiveToggle = new ImageView(MainConfig.activity);
        if (this.receiveEnabled)
            receiveToggle.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_toggle_on"));
        else
            receiveToggle.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_toggle_off"));
        receiveToggle.setLayoutParams(iconParams);
        receiveToggle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        receiveToggle.setOnClickListener(new ReceiveToggleListener(this));
        alignView(firstRowTextView, 0);
        alignView(receiveToggle, 1);
        firstLine.addView(firstRowTextView);
        firstLine.addView(receiveToggle);

        //详细设置布局
        detailLayout = new LinearLayout(MainConfig.activity);
        detailLayout.setLayoutParams(new LinearLayout.LayoutParams(getContentWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
        detailLayout.setGravity(Gravity.CENTER);
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        // 第二行布局: 是否在Wi-Fi网络下接收快递复选框
        LinearLayout secondLine = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellheader"), 1);
        secondLine.setPadding(padding * 3, padding*2, 0, padding*2);
        secondLine.setOrientation(LinearLayout.HORIZONTAL);
        TextView secondRowTextView = this.createBorderedTextView("只在Wifi下接收快递", Color.WHITE, app.mainFont, getContentWidth() / 2, 0);

        wifiToggle = new ImageView(MainConfig.activity);
        if (this.wifiOnly)
            wifiToggle.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_toggle_on"));
        else
            wifiToggle.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_toggle_off"));
        wifiToggle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        wifiToggle.setLayoutParams(iconParams);
        wifiToggle.setOnClickListener(new WifiToggleListener(this));
        alignView(secondRowTextView, 0);
        alignView(wifiToggle, 1);
        secondLine.addView(secondRowTextView);
        secondLine.addView(wifiToggle);
        // 第三行布局: 接收快递时间段
        LinearLayout thirdLine = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        thirdLine.setPadding(padding * 3, padding*2, padding * 3, padding*2);
        thirdLine.setOrientation(LinearLayout.HORIZONTAL);
        TextView thirdRowTextView = this.createBorderedTextView("接收快递时间", Color.WHITE, app.mainFont, getContentWidth() / 2, 0);
        // Tapping the time text opens the 1931 input through TimeClickListener.
        timeView = this.createBorderedTextView(getTimeRange(), Color.WHITE, app.mainFont, 150, 0);
        timeView.setGravity(Gravity.RIGHT);
        timeView.setPadding(0, 0, app.toPixels(20), 0);
        timeView.setOnClickListener(new TimeClickListener(this));
        alignView(thirdRowTextView, 0);
        alignView(timeView, 1);
        thirdLine.addView(thirdRowTextView);
        thirdLine.addView(timeView);


        // 第四行布局: （声音提示）
        LinearLayout fourthLine = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        fourthLine.setPadding(padding * 3, 0, 0, 0);
        fourthLine.setOrientation(LinearLayout.HORIZONTAL);
        TextView fourthRowTextView = this.createBorderedTextView("声音提示", Color.WHITE, app.mainFont, getContentWidth() / 2, 0);

        soundToggle = new ImageView(MainConfig.activity);
        if (this.soundEnabled)
            soundToggle.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_toggle_on"));
        else
            soundToggle.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_toggle_off"));
        soundToggle.setLayoutParams(iconParams);
        soundToggle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        soundToggle.setOnClickListener(new SoundToggleListener(this));
        alignView(fourthRowTextView, 0);
        alignView(soundToggle, 1);
        fourthLine.addView(fourthRowTextView);
        fourthLine.addView(soundToggle);
        // 第五行布局: （震动提示）
        LinearLayout fifthLine = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
        fifthLine.setPadding(padding * 3, 0, 0, 0);
        fifthLine.setOrientation(LinearLayout.HORIZONTAL);
        TextView fifthRowTextView = this.createBorderedTextView("震动提示", Color.WHITE, app.mainFont, getContentWidth() / 2, 0);

        vibrateToggle = new ImageView(MainConfig.activity);
        if (this.vibrateEnabled)
            vibrateToggle.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_toggle_on"));
        else
            vibrateToggle.setImageResource(AppUtil.getDrawableId(getContext(), "tzt_toggle_off"));
        vibrateToggle.setLayoutParams(iconParams);
        vibrateToggle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        vibrateToggle.setOnClickListener(new VibrateToggleListener(this));
        alignView(fifthRowTextView, 0);
        alignView(vibrateToggle, 1);
        fifthLine.addView(fifthRowTextView);
        fifthLine.addView(vibrateToggle);
        // 服务器地址布局
        LinearLayout addressPortLayout = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellfooter"), 2);
        addressPortLayout.setPadding(padding * 3, 0, 0, 0);
        addressPortLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView addressTextView = this.createBorderedTextView("快递服务器地址", Color.WHITE, app.mainFont, getContentWidth() / 2 - 15, 0);

        // Shows an empty server host when no tztMsgService instance exists.
        TextView serverTextView = this.createBorderedTextView(tztMsgService.getInstance() == null ? "" : tztMsgService.getInstance().getServerHost(), Color.WHITE, app.mainFont, getContentWidth() / 2 - 15, 0);
        serverTextView.setGravity(Gravity.RIGHT);
        serverTextView.setPadding(0, 0, app.toPixels(20), 0);
        alignView(addressTextView, 0);
        alignView(serverTextView, 1);

        addressPortLayout.addView(addressTextView);
        addressPortLayout.addView(serverTextView);

        // 将所有子布局添加到详细布局中
        detailLayout.addView(secondLine);
        detailLayout.addView(thirdLine);
        detailLayout.addView(fourthLine);
        detailLayout.addView(fifthLine);
        detailLayout.addView(addressPortLayout);
        this.addView(headerView);
        this.addView(firstLine);
        this.addView(detailLayout);


        // Starts hidden when receiving is off; ReceiveToggleListener toggles it afterwards.
        if(!receiveEnabled){
            detailLayout.setVisibility(View.GONE);
        }
        // Button bar, added last: 确定 saves through SaveClickListener and 返回 goes back through
        // DeliveryCancelClickListener.
        topBar = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcelloneline"), 0);
        topBar.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        leftButton = this.createButton("确定", app.toPixels(80), 0);
        leftButton.setOnClickListener(new SaveClickListener(this));
        rightButton = this.createButton("返回", app.toPixels(80), app.toPixels(40));
        rightButton.setOnClickListener(new DeliveryCancelClickListener(this));
        topBar.addView(leftButton);
        topBar.addView(rightButton);
        this.addView(topBar);
    }


}
