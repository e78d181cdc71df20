/*
 * Builds a screen where the user picks a begin and an end date, then submits them as a query.
 * onHide builds the two date rows and fills them with defaults: today as the end and 30 days
 * earlier as the begin. The four helper listener classes open pickers seeded from this view's
 * fields and write choices back into beginDate or endDate through the shared picked fields and
 * showDate. submitQuery checks that begin is not after end, stores both as yyyyMMdd parameters and
 * moves to the next state.
 */
package com.calbeza.android.simple.trade;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.FormItem;

import java.util.Calendar;

public class DateRangeQueryView extends ContentLayout {

	private LinearLayout beginGroup;
	private LinearLayout endGroup;
	TextView endDateText;
	TextView beginDateText;
	// Dates are kept as yyyyMMdd numbers
	long beginDate = 0L;
	long endDate = 0L;
	/**
	 * Default begin date (30 days before today, month zero-based), set in onHide and used to seed
	 * the begin picker.
	 */
	int beginYearMin;
	int beginMonthMin;
	int beginDayMin;
	/**
	 * Scratch date read by showDate; every caller writes it just before showDate, so these hold
	 * whichever date was shown last.
	 */
	int pickedYear;
	int pickedMonth;
	int pickedDay;
	/**
	 * Despite the name, these hold today's date and seed the end picker.
	 */
	int beginYearMax;
	int beginMonthMax;
	int beginDayMax;
	/**
	 * Created once per view; onHide reattaches the click listeners to each newly built date row.
	 */
	DatePickerDialog.OnDateSetListener beginDateListener = new BeginDateSetListener(this);
	DatePickerDialog.OnDateSetListener endDateListener = new EndDateSetListener(this);
	View.OnClickListener beginClickListener = new BeginDateClickListener(this);
	View.OnClickListener endClickListener = new EndDateClickListener(this);
	private TextView tipTitle;
	private TextView tipDetail;
	private TextView beginLabel;
	private TextView endLabel;
	private TextView titleView7;

	public DateRangeQueryView(Activity parent, View hostView, int barId, Bounds layoutMetrics) {
		super(parent, hostView, layoutMetrics, barId, false);
		this.state.colorIndex = barId;
		onFinish();
	}

	/**
	 * Formats the picked fields as year-MM-dd; pickedMonth 2 and pickedDay 7 give "-03-07" after
	 * the year.
	 */
	void showDate(TextView dateView) {
		String date = (new StringBuilder()).append(pickedYear).append("-").append(pad2(pickedMonth + 1)).append("-").append(pad2(pickedDay)).toString();
		dateView.setText(date);
	}

	private String pad2(int i) {
		return i < 10 ? "0" + String.valueOf(i) : String.valueOf(i);
	}

	public void submitQuery() {
		this.app.dismissPopup();

		// yyyyMMdd numbers sort in date order, so a numeric comparison is enough; equal dates are
		// accepted.
		if (beginDate > endDate) {
			setPendingText("开始日期不能大于结束日期!", 0);
		} else {
			// Both dates are stored as their decimal yyyyMMdd text before the state change reads
			// them.
			AppUtil.setParam("PARAM_DATE_BEGIN", new StringBuilder(String.valueOf(beginDate)).toString());
			AppUtil.setParam("PARAM_DATE_END", new StringBuilder(String.valueOf(endDate)).toString());
			this.app.hideSoftInputs();
			this.notifyState(MainConfig.consumeResultCode(2101), false);
		}
	}

	public void showTitleBar() {
		this.showNotice(this.state.title, "", "");
	}

	@Override
	public void handleAction(FormItem button) {
		switch (button.code) {
		case 1104:
			submitQuery();
			break;
		case 1105:
			// Cancel goes back on layouts with supportsFeatureA and otherwise just closes the
			// popup.
			if (MainConfig.deviceInfo.supportsFeatureA) {
				goBack();
			} else {
				app.dismissPopup();
			}
			break;
		default:
			super.handleAction(button);
		}
	}

	@Override
	public void onFinish() {
		if (MainConfig.deviceInfo.supportsFeatureA) {
			this.state.title = "时间设置";
			this.showTitleBar();
		}
	}

	@Override
	public void onVisible(boolean refreshing) {
		// Each showing rebuilds all rows through onHide, so both dates return to their defaults.
		onHide();
		retryLoad();
	}

	@Override
	public void onHide() {
		removeAllViews();
		titleView7 = createTextView("设置查询日期");
		// The divider exists only without supportsFeatureA; it is added below only when not null.
		if (!MainConfig.deviceInfo.supportsFeatureA) {
			contentBar = createDivider();
		}
		beginGroup = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellheader"), 1);
		beginGroup.setOrientation(LinearLayout.VERTICAL);
		beginLabel = createLabel("开始日期");
		beginDateText = createLabel("开始日期");
		beginDateText.setOnClickListener(beginClickListener);
		beginDateText.setBackgroundResource(AppUtil.getDrawableId(this.getContext(), "tzt_querystock_srk"));
		beginGroup.addView(beginLabel);
		beginGroup.addView(beginDateText);
		endGroup = createButtonRow(AppUtil.getDrawableId(this.getContext(), "tzt_tablegroupcellcenter"), 0);
		endGroup.setOrientation(LinearLayout.VERTICAL);
		endLabel = createLabel("结束日期");
		endDateText = createLabel("结束日期");
		endDateText.setOnClickListener(endClickListener);
		endDateText.setBackgroundResource(AppUtil.getDrawableId(this.getContext(), "tzt_querystock_srk"));
		endGroup.addView(endLabel);
		endGroup.addView(endDateText);
		tipTitle = createLabel("温馨提示");
		tipTitle.setPadding(this.padding * 3, 0, this.padding, 0);
		tipDetail = createFooterText("1.开市时间,查询间隔不能大于30天\r\n2.闭市时间,查询间隔不能大于360天。");
		tipDetail.setPadding(this.padding * 3, 0, this.padding, 0);
		addView(titleView7);
		if (contentBar != null) {
			addView(contentBar);
		}
		addView(beginGroup);
		addView(endGroup);
		loadFooter();
		addView(tipTitle);
		addView(tipDetail);
		// End date defaults to today, begin date to 30 days earlier
		Calendar current = Calendar.getInstance();
		Calendar beginCal = Calendar.getInstance();
		beginCal.add(5, -30);
		beginYearMax = current.get(1);
		beginMonthMax = current.get(2);
		beginDayMax = current.get(5);
		// Today becomes the end date in yyyyMMdd form.
		endDate = beginYearMax * 10000 + (beginMonthMax + 1) * 100 + beginDayMax;
		pickedYear = beginYearMax;
		pickedMonth = beginMonthMax;
		pickedDay = beginDayMax;
		// The end text must be drawn before the picked fields are overwritten with the begin date.
		showDate(endDateText);
		beginYearMin = beginCal.get(1);
		beginMonthMin = beginCal.get(2);
		beginDayMin = beginCal.get(5);
		beginDate = beginYearMin * 10000 + (beginMonthMin + 1) * 100 + beginDayMin;
		pickedYear = beginYearMin;
		pickedMonth = beginMonthMin;
		pickedDay = beginDayMin;
		showDate(beginDateText);
	}

	public void loadFooter() {
		String ruleCode = null;
		// Result code 4117 selects a different footer button set from the system settings.
		if (MainConfig.getResultCode() == 4117) {
			ruleCode = "inquirytellermoneybar";
		} else {
			ruleCode = "commonyes";
		}
		footerButtons = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue(ruleCode));
		buildFooterButtons(footerButtons);
	}

}
