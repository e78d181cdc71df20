/*
 * Builds and shows AlertDialogs for input prompts, choice lists, time ranges and messages. The
 * constructor overload and the mode pick the layout, and the mode is kept as requestId. Replies
 * come back through the package's listener classes to onItemSelected or onButtonClick, which call
 * into parentView according to requestId, so parentView must be the view type that mode expects.
 * Those listeners read and write this object's package fields directly: inputField, endTimeField,
 * the start and end times, and the page vectors with pageIndex. The handled flag lets only the
 * first button click, message tap or dismissal take effect.
 */
package com.calbeza.android.simple.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.PadViewGroup;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.trade.DeliverySettingsView;
import com.calbeza.android.simple.trade.TradeLoginView;

import java.lang.reflect.Field;
import java.util.Vector;

public class PromptDialog {
    /**
     * titles, contents and extras are parallel page lists. pageIndex is 1-based, so page n is at
     * element n - 1, and clearPages sets it to -1.
     */
    private Vector titles;
    Vector contents;
    private Vector extras;
    int pageIndex;
    View parentView;//父级控件
    int requestId;
    public String title;
    public String message;
    public int mode;
    public int count;
    AlertDialog dialog;
    /**
     * Holds the phone number or interval text in modes 1929 and 1942. In mode 1931 it holds the
     * start time, while endTimeField holds the end time.
     */
    tztEditText inputField;//输入
    private TextView messageView;
    public String code;
    /**
     * These are parsed from content in mode 1931, updated by the time-set listeners, and passed to
     * setTimeRange when the user confirms.
     */
    int startHour = 0;
    int startMinute = 0;
    int endHour = 0;
    int endMinute = 0;
    tztEditText endTimeField;

    /**
     * The first onButtonClick call sets this, and later calls return at once. So a dismissal that
     * follows a button click in mode 1158 is not acted on twice.
     */
    boolean handled = false;

    public PromptDialog() {
    }

    /**
     * Input dialog with OK and Cancel buttons; needRefresh is not read. Modes 1929, 1942 and 1931
     * cast parentView to ContentLayout, and any other mode shows an empty layout. An exception
     * before show(), such as from a null title or a parent of another type, is only logged, and no
     * dialog appears.
     */
    public PromptDialog(Context context, View parentView, boolean needRefresh, int mode, String title,
        String content) {
        try {
            this.parentView = parentView;
            requestId = mode;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // A blank title falls back to the default prompt "请输入" (please enter).
            builder.setTitle(AppUtil.isNullOrEmpty(title.trim()) ? "请输入" : title);
            LinearLayout layout = new LinearLayout(MainConfig.activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(5, 0, 5, 0);
            layout.setOrientation(LinearLayout.VERTICAL);
            if (mode == 1929) {
                inputField = ((ContentLayout) parentView).createEditText("", ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                inputField.setHint("手机号:用于接收动态口令");
                inputField.setText(content);
                inputField.setGravity(Gravity.LEFT);
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputField.addTextChangedListener(new PhoneWatcher(this));
                layout.addView(inputField);
            } else if (mode == 1942) {
                inputField = ((ContentLayout) parentView).createEditText("", ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                inputField.setHint("推送间隔(分钟)");
                inputField.setText(content);
                inputField.setGravity(Gravity.LEFT);
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputField.addTextChangedListener(new IntervalWatcher(this, context, parentView));
                layout.addView(inputField);
            } else if(mode == 1931) {
                //解析"起始-结束"形式的时间段
                int startIndex = content.indexOf("-");
                // Content must have the form start-end. For each side, the hour text is everything
                // except the last three characters and the minute text is the last two. For
                // example, with "9:30-15:00" the '-' is at index 4, so "9:30" gives "9" and "30",
                // and "15:00" gives "15" and "00". Without a '-' after the first character, both
                // times stay 0:00.
                if(startIndex > 0) {
                    String start = content.substring(0, startIndex);
                    if(start.length() >= 3) {
                        startHour = AppUtil.parseIntOr(start.substring(0, start.length() - 3));
                        startMinute = AppUtil.parseIntOr(start.substring(start.length() - 2, start.length()));
                    }

                    startIndex++;
                    String end = content.substring(startIndex, content.length());
                    if(end.length() >= 3) {
                        endHour = AppUtil.parseIntOr(end.substring(0, end.length() - 3));
                        endMinute = AppUtil.parseIntOr(end.substring(end.length() - 2, end.length()));
                    }
                }
                ContentLayout host = (ContentLayout) parentView;
                LinearLayout currentLayout = new LinearLayout(MainConfig.activity);
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                currentLayout.setLayoutParams(layoutParams);
                currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                currentLayout.setGravity(Gravity.CENTER);
                TextView textView = host.createBorderedTextView("起始时间", android.graphics.Color.WHITE, host.app.mainFont, 120, 0);
                textView.setGravity(Gravity.LEFT);
                currentLayout.addView(textView);
                textView = host.createBorderedTextView("结束时间", android.graphics.Color.WHITE, host.app.mainFont, 120, 0);
                textView.setGravity(Gravity.LEFT);
                currentLayout.addView(textView);

                layout.addView(currentLayout);

                currentLayout = new LinearLayout(MainConfig.activity);
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                currentLayout.setLayoutParams(layoutParams);
                currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                currentLayout.setGravity(Gravity.CENTER);
                this.inputField = host.createEditText("", 120, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.inputField.setGravity(Gravity.LEFT);
                // The field is not focusable, so a tap opens a time picker through the click
                // listener instead of starting text entry.
                this.inputField.setFocusable(false);
                this.inputField.setText(formatTime(startHour, startMinute));
                this.inputField.setOnClickListener(new StartTimeClickListener(this));
                currentLayout.addView(this.inputField);

                this.endTimeField = host.createEditText("", 120, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.endTimeField.setGravity(Gravity.LEFT);
                this.endTimeField.setFocusable(false);
                this.endTimeField.setText(formatTime(endHour, endMinute));
                this.endTimeField.setOnClickListener(new EndTimeClickListener(this));
                currentLayout.addView(this.endTimeField);
                layout.addView(currentLayout);
            }
            builder.setView(layout);
            // positiveListener and closeListener are declared at the end of the class, but field
            // initializers run before any constructor body, so they are not null here.
            builder.setPositiveButton("确定", this.positiveListener);
            builder.setNeutralButton("取消", this.closeListener);
            builder.create();
            builder.show();
        } catch(Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
    }

    /**
     * List dialog with no buttons that sends a tapped item's index to onItemSelected. The context
     * argument is not used.
     */
    public PromptDialog(Context context, View parentView, int mode, String title,
               String[] items) {
        this.parentView = parentView;
        requestId = mode;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainConfig.activity);
        builder.setItems(items,new ItemClickListener(this));
        builder.setTitle(title);
        builder.create();
        builder.show();
    }

    /**
     * Scrollable message dialog. The positive button and a tap on the text both reach
     * onButtonClick with choice 0, which for a 1932 request submits codeText. Because messageView
     * is set, showPage writes pages into it instead of into the dialog's message.
     */
    public PromptDialog(Context context, View parentView, int mode, String title, String content, String codeText) {
        this.parentView = parentView;
        requestId = mode;
        this.code = codeText;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(0);
        builder.setTitle(title);
        builder
                .setPositiveButton("进入个股", this.positiveListener);
        builder.setNeutralButton("关闭", this.closeListener);
        ScrollView sView = new ScrollView(MainConfig.activity);
        sView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        messageView = new TextView(MainConfig.activity);
        messageView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        messageView.setTextSize(18.0F);
        messageView.setText(content);
        messageView.setTextColor(-986896);
        messageView.setPadding(15, 10, 15, 10);
        messageView.setOnClickListener(new MessageClickListener(this));
        sView.addView(messageView);
        this.dialog = builder.create();
        this.dialog.setView(sView);
        this.dialog.show();
    }

    /**
     * Message dialog. Blank content shows nothing and leaves parentView and requestId unset, and a
     * null title or content is caught and logged.
     */
    public PromptDialog(Context context, View parentView, int mode, String title,
        String content, int count) {
        try {
            if (!AppUtil.isNullOrEmpty(content.trim())) {
                this.parentView = parentView;
                requestId = mode;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(AppUtil.isNullOrEmpty(title.trim()) ? "提示信息" : title);
                builder.setMessage(content);
                // count picks the buttons: 0 gives OK and Cancel, 1 gives OK only, 2 gives Back, 3
                // gives Close, and any other value gives none, as in IntervalWatcher's -1
                // warnings. Every non-OK button reports choice 2.
                switch (count) {
                case 0:
                    builder.setPositiveButton("确定", positiveListener);
                    builder.setNeutralButton("取消", closeListener);
                    break;
                case 1:
                    builder.setPositiveButton("确定", positiveListener);
                    break;
                case 2:
                    builder.setNeutralButton("返回", closeListener);
                    break;
                case 3:
                    builder.setNeutralButton("关闭", closeListener);
                    break;
                default:
                    break;
                }
                this.dialog = builder.create();
                this.dialog.show();
                // Only mode 1158 treats dismissal as choice 0. A button click also dismisses the
                // dialog, and handled keeps that second call from acting.
                if (mode == 1158) {
                    this.dialog.setOnDismissListener(new DismissListener(this));
                }
            }
        } catch(Exception e) {
            LogUtil.logError("error", LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Titles the dialog with the page title and its position, so page 2 of 5 shows as
     * "title(2/5)". The content goes into messageView when there is one, otherwise into the dialog
     * message. pageIndex must be between 1 and contents.size().
     */
    final void showPage() {
        this.dialog.setTitle((String) this.titles.elementAt(this.pageIndex - 1) + "(" + this.pageIndex + "/"
                + this.titles.size() + ")");
        if (this.messageView == null) {
            this.dialog.setMessage((CharSequence) this.contents.elementAt(this.pageIndex - 1));
        } else {
            this.messageView.setText((CharSequence) this.contents.elementAt(this.pageIndex - 1));
        }
    }

    /**
     * Empties all three page lists and sets pageIndex to -1, so showPage must not run until pages
     * are added and pageIndex is reset.
     */
    final void clearPages() {
        this.contents.removeAllElements();
        this.titles.removeAllElements();
        this.extras.removeAllElements();
        this.pageIndex = -1;
    }

    private DialogInterface.OnClickListener prevListener = new PrevButtonListener(this);

    private DialogInterface.OnClickListener nextListener = new NextButtonListener(this);

    private DialogInterface.OnClickListener resetListener = new ResetButtonListener(this);

    /**
     * Pads an hour or minute below 10 with a leading zero: (9, 5) gives "09:05" and (15, 30) gives
     * "15:30".
     */
    public String formatTime(int hour, int minute) {
        String currentTime = "";
        currentTime += hour < 10 ? "0" : "";
        currentTime += hour;
        currentTime += ":";
        currentTime += minute < 10 ? "0" : "";
        currentTime += minute;

        return currentTime;
    }

    /**
     * Only a ContentPage parent receives the selection, as onPageSizeChanged(requestId, index);
     * other parents ignore it.
     */
    protected void onItemSelected(int which) {
        if(parentView instanceof ContentPage)
            ((ContentPage)parentView).onPageSizeChanged(requestId, which);
    }

    /**
     * Choice 0 runs the action for requestId. Any other choice (1 for negative, 2 for close)
     * reports command 4 to a FormBase parent or, failing that, to a ContentLayout parent. dialog
     * is null when the call comes from a message tap or a dismissal.
     */
    protected void onButtonClick(DialogInterface dialog, int which) {
        if (!handled) {
            handled = true;
            if(which == 0) {
                switch(requestId) {
                    // Modes 1929, 1931 and 1942 cast parentView to TradeLoginView or
                    // DeliverySettingsView, so those dialogs need a parent of that type.
                    case 1929:
                        if (inputField != null) {
                            String num = inputField.getText().toString();
                            ((TradeLoginView)parentView).onPhoneNumber(requestId, num);
                        }
                        return;
                    case 1931:
                        ((DeliverySettingsView)parentView).setTimeRange(requestId, startHour, startMinute, endHour, endMinute);
                        return;
                    case 1932: {
                        String stockCode = this.code;
                        // Only a non-empty code of at most six characters is submitted. A longer
                        // code does nothing, and since handled is already set, later taps are
                        // ignored too.
                        if (!AppUtil.isNullOrEmpty(stockCode) && stockCode.length() <= 6) {
                            FormBase.accountType = 0;
                            FormBase.title = "";
                            FormBase.subtitle = "";
                            submitCode(stockCode);
                            if (dialog != null) {
                                try {
                                    // mShowing is forced to true so that dismiss() closes the
                                    // dialog even if Prev or Next left it false.
                                    Field field = dialog.getClass().getSuperclass()
                                            .getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    LogUtil.logError("error", LogUtil.stackTraceToString(e));
                                }
                                dialog.dismiss();
                            }
                        }
                        return;
                    }
                    case 1942:
                        if (inputField != null) {
                            String num = inputField.getText().toString();
                            ((DeliverySettingsView)parentView).setRetryCount(requestId, num);
                        }
                        return;
                    default:
                        // Other modes report command 23 to a ContentPage parent, otherwise to a
                        // ViewGroupBase parent; any other parent type gets nothing.
                        if(parentView instanceof ContentPage) {
                            ((ContentPage)parentView).onPageSizeChanged(requestId, 23);
                            return;
                        } else if(parentView instanceof ViewGroupBase) {
                            ((ViewGroupBase)parentView).handleKeyCommand(requestId, 23);
                            return;
                        }
                        break;
                }
            } else {
                int currentId = requestId;
                if(parentView instanceof FormBase)
                    ((FormBase)parentView).onPageSizeChanged(requestId, 4);
                else if(parentView instanceof ContentLayout)
                    ((ContentLayout)parentView).onPageSizeChanged(requestId, 4);
            }
        }
    }

    /**
     * Empty codes do nothing. Alphanumeric codes set the form title and reload: via
     * notifyState(1600, true) on a phone, on a pad through the PadViewGroup of the parent's page.
     * Other codes show an error toast, and only to ContentPage parents.
     */
    protected void submitCode(String c) {
        if (!AppUtil.isNullOrEmpty(c)) {
            if (AppUtil.isAlphanumeric(c)) {
                FormBase.setTitles(c, "");
                if(parentView instanceof ContentPage) {
                    if(!MainConfig.deviceInfo.supportsFeatureN) {
                        ((ContentPage)parentView).notifyState(1600, true);
                    } else {
                        ((PadViewGroup) MainConfig.getInstance().toViewGroup(((ContentPage)parentView).getView()))
                                .postReload();
                    }
                }
            } else if(parentView instanceof ContentPage)
                MainConfig.getInstance().showToast("输入有误，请重新输入!");
        }
    }

    /**
     * The positive, negative and close listeners report choices 0, 1 and 2 to onButtonClick.
     */
    private DialogInterface.OnClickListener positiveListener = new PositiveButtonListener(this);

    private DialogInterface.OnClickListener negativeListener = new NegativeButtonListener(this);

    private DialogInterface.OnClickListener closeListener = new CloseButtonListener(this);

}
