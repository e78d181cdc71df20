/*
 * Presents a fixed page of contact and version details as stacked label/value rows. Construction
 * runs the base constructor and then onFinish, which may rename the title before showVersionInfo
 * posts a notice with it. Each onVisible tears the page down and rebuilds it through onHide, which
 * also sets phoneNumber to match the number row it adds. The back key leads to goBack, which
 * empties the page before the base class navigates away, and handleKey consumes every key it
 * receives.
 */
package com.calbeza.android.simple.trade;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.R;
import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ContentLayout;

/**
 * Static "about" page that lists contact and version rows. The rows are built in onHide, and which
 * rows appear, and in what order, depends on MainConfig.deviceInfo.maxRows.
 */
public class CompanyInfoView extends ContentLayout
{
	/**
	 * Every view field below is reassigned on each onHide call, so after a rebuild they refer only
	 * to the newest views; the previous build's views are detached by removeAllViews first.
	 */
	private LinearLayout userGroup;
	private LinearLayout nameGroup;
	private LinearLayout nameNumGroup;
	private LinearLayout inNameGroup;
	private LinearLayout phoneRow;
	private LinearLayout netRow;
	private LinearLayout thanksGroup;
	private LinearLayout phoneGroup;
	private LinearLayout emailGroup;
	private LinearLayout msnGroup;
	private LinearLayout qqGroup;
	private LinearLayout addressGroup;
	private LinearLayout copyrightGroup;
	private LinearLayout supportGroup;
	private TextView supportValue;
	private Button phoneButton;
	private Button netButton;
	private ImageView phoneIcon;
	private ImageView netIcon;
	private ImageView topImage;
	private ImageView bottomImage;
	private TextView userLabel;
	private TextView userValue;
	private TextView nameLabel;
	private TextView nameValue;
	private TextView nameNumLabel;
	private TextView nameNumValue;
	private TextView inNameLabel;
	private TextView inNameValue;
	private TextView phoneCaption;
	private TextView netCaption;
	private TextView thanksText;

	private TextView phoneValue;
	private TextView phoneLabel;
	private TextView emailLabel;
	private TextView emailValue;
	private TextView msnLabel;
	private TextView msnValue;
	private TextView qqLabel;
	private TextView qqValue;
	private TextView addressLabel;
	private TextView addressValue;
	private TextView copyrightLabel;
	private TextView copyrightValue;
	private TextView supportLabel; 

	/**
	 * Empty until onHide first runs; each branch of its closing switch then overwrites it, with
	 * the literal number for client type 1002 and the tzt_CompanyInfo_Phone string otherwise, so
	 * in every case it matches the text on phoneButton.
	 */
	String phoneNumber = "";

	/**
	 * onFinish runs right after the base constructor, so state.title is set before the first
	 * rebuild.
	 */
	public CompanyInfoView(Activity parentActivity, View parent,
			int IniTitleId, Bounds parentBound)
	{
		// The base class receives the bounds before the title id, the reverse of this
		// constructor's parameter order.
		super(parentActivity, parent, parentBound, IniTitleId, true);

		onFinish();
	}

	public void showVersionInfo()
	{
		// Only the title carries content and the other two arguments are empty strings, so client
		// type 1600 gets the title set in onFinish and other types whatever state.title already
		// held.
		showNotice(state.title, "", "");
	}

	@Override
	public boolean onKeyBack(int key)
	{
		// Only KEYCODE_BACK triggers navigation, through the overridden goBack; true is returned
		// for any key, including ignored ones, so each key reported here counts as handled.
		switch (key)
		{
		case KeyEvent.KEYCODE_BACK:
			goBack();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onFinish()
	{
		// The title must change before showVersionInfo reads state.title, or the notice would
		// carry the old title.
		if (MainConfig.deviceInfo.maxRows == 1600)
		{
			state.title = "版本信息";
		}
		showVersionInfo();
	}


	/**
	 * The first flag is ignored. Every time the page is shown, all rows are torn down and
	 * recreated, so values such as app.sysVersion are read again.
	 */
	@Override
	public void onVisible(boolean first)
	{
		// Rebuilding comes before retryLoad, so the new rows are already in place when it runs.
		onHide();
		retryLoad();
	}

	@Override
	public boolean handleKey(int key)
	{

		// The key is never inspected, so every key passed here counts as handled.
		return true;
	}

	@Override
	public void goBack()
	{
		// Clearing before the base class navigates away costs nothing on a later return, because
		// onVisible rebuilds every row from scratch.
		removeAllViews();
		super.goBack();
	}

	@Override
	public void onHide()
	{
		// Clearing first keeps repeated calls from appending a second set of rows under the first;
		// every view below is created anew on each call.
		removeAllViews();
		// Every table row follows one recipe: a horizontal LinearLayout of content width, centred,
		// with a header, centre or footer cell background chosen by its place in the block, then
		// padding.
		thanksGroup = new LinearLayout(MainConfig.activity);
		thanksGroup.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		thanksGroup.setGravity(Gravity.CENTER);
		thanksGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellheader"));
		// Padding comes after the background because setBackgroundResource can replace a view's
		// padding with the drawable's own; with padding at 5 the row gets 15 left and right, 10 on
		// top and 5 below.
		thanksGroup.setPadding(padding * 3, padding * 2, padding * 3, padding);

		thanksText = new TextView(MainConfig.activity);
		thanksText.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 2));
		thanksText.setTextSize(app.mainFont);
		thanksText.setText("感谢您使用示例android软件！");
		thanksGroup.addView(thanksText);

		// The contact rows from here through supportGroup, like thanksGroup, are built on every
		// call but added only in the 1002 branch of the closing switch.
		phoneGroup = new LinearLayout(MainConfig.activity);
		phoneGroup.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		phoneGroup.setGravity(Gravity.CENTER);
		phoneGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellcenter"));
		phoneGroup.setPadding(padding * 3, padding * 2, padding * 3, padding);
		phoneLabel = new TextView(MainConfig.activity);
		phoneLabel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 2));
		phoneLabel.setTextSize(app.mainFont);
		phoneLabel.setText("手机号码");

		phoneValue = new TextView(MainConfig.activity);
		phoneValue.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 3));
		phoneValue.setTextSize(app.mainFont);
		// Fully opaque ARGB colour (alpha 0xFF), used for every value column to set values apart
		// from their labels.
		phoneValue.setTextColor(0xFFFF9600);
		// Right gravity pushes the value text to the far edge of its weighted cell.
		phoneValue.setGravity(Gravity.RIGHT);
		phoneValue.setText("13800000000");

		phoneGroup.addView(phoneLabel);
		phoneGroup.addView(phoneValue);

		emailGroup = new LinearLayout(MainConfig.activity);
		emailGroup.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		emailGroup.setGravity(Gravity.CENTER);
		emailGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellcenter"));
		emailGroup.setPadding(padding * 3, padding * 2, padding * 3, padding);
		emailLabel = new TextView(MainConfig.activity);
		emailLabel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 2));
		emailLabel.setTextSize(app.mainFont);
		emailLabel.setText("E-mail");

		emailValue = new TextView(MainConfig.activity);
		emailValue.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 3));
		emailValue.setTextSize(app.mainFont);
		emailValue.setTextColor(0xFFFF9600);
		emailValue.setGravity(Gravity.RIGHT);
		emailValue.setText("contact@company.example");

		emailGroup.addView(emailLabel);
		emailGroup.addView(emailValue);
		
		msnGroup = new LinearLayout(MainConfig.activity);
		msnGroup.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		msnGroup.setGravity(Gravity.CENTER);
		msnGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellcenter"));
		msnGroup.setPadding(padding * 3, padding * 2, padding * 3, padding);
		msnLabel = new TextView(MainConfig.activity);
		msnLabel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 2));
		msnLabel.setTextSize(app.mainFont);
		msnLabel.setText("MSN");

		msnValue = new TextView(MainConfig.activity);
		msnValue.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 3));
		msnValue.setTextSize(app.mainFont);
		msnValue.setTextColor(0xFFFF9600);
		msnValue.setGravity(Gravity.RIGHT);
		msnValue.setText("msn@company.example");

		msnGroup.addView(msnLabel);
		msnGroup.addView(msnValue);

		qqGroup = new LinearLayout(MainConfig.activity);
		qqGroup.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		qqGroup.setGravity(Gravity.CENTER);
		qqGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellcenter"));
		qqGroup.setPadding(padding * 3, padding * 2, padding * 3, padding);
		qqLabel = new TextView(MainConfig.activity);
		qqLabel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 2));
		qqLabel.setTextSize(app.mainFont);
		qqLabel.setText("QQ");

		qqValue = new TextView(MainConfig.activity);
		qqValue.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 3));
		qqValue.setTextSize(app.mainFont);
		qqValue.setTextColor(0xFFFF9600);
		qqValue.setGravity(Gravity.RIGHT);
		qqValue.setText("100000000");

		qqGroup.addView(qqLabel);
		qqGroup.addView(qqValue);

		addressGroup = new LinearLayout(MainConfig.activity);
		addressGroup.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		addressGroup.setGravity(Gravity.CENTER);
		addressGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellcenter"));
		addressGroup
				.setPadding(padding * 3, padding * 2, padding * 3, padding);
		addressLabel = new TextView(MainConfig.activity);
		addressLabel.setLayoutParams(new LinearLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT, 2));
		addressLabel.setTextSize(app.mainFont);
		addressLabel.setText("地址");

		addressValue = new TextView(MainConfig.activity);
		addressValue.setLayoutParams(new LinearLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT, 3));
		addressValue.setTextSize(app.mainFont);
		addressValue.setTextColor(0xFFFF9600);
		addressValue.setGravity(Gravity.RIGHT);
		addressValue.setText("示例市示例区示例路1号 邮编：000000");

		addressGroup.addView(addressLabel);
		addressGroup.addView(addressValue);

		copyrightGroup = new LinearLayout(MainConfig.activity);
		copyrightGroup.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		copyrightGroup.setGravity(Gravity.CENTER);
		copyrightGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellcenter"));
		copyrightGroup.setPadding(padding * 3, padding * 2, padding * 3, padding);
		copyrightLabel = new TextView(MainConfig.activity);
		copyrightLabel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 2));
		copyrightLabel.setTextSize(app.mainFont);
		copyrightLabel.setText("版权所有");

		copyrightValue = new TextView(MainConfig.activity);
		copyrightValue.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 3));
		copyrightValue.setTextSize(app.mainFont);
		copyrightValue.setTextColor(0xFFFF9600);
		copyrightValue.setGravity(Gravity.RIGHT);
		copyrightValue.setText("示例科技有限公司");

		copyrightGroup.addView(copyrightLabel);
		copyrightGroup.addView(copyrightValue);

		supportGroup = new LinearLayout(MainConfig.activity);
		supportGroup.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		supportGroup.setGravity(Gravity.CENTER);
		// The footer background closes the contact block, since supportGroup is the last table row
		// added for client type 1002.
		supportGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellfooter"));
		supportGroup
				.setPadding(padding * 3, padding * 2, padding * 3, padding);
		supportLabel = new TextView(MainConfig.activity);
		supportLabel.setLayoutParams(new LinearLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT, 2));
		supportLabel.setTextSize(app.mainFont);
		supportLabel.setText("技术支持");

		supportValue = new TextView(MainConfig.activity);
		supportValue.setLayoutParams(new LinearLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT, 3));
		supportValue.setTextSize(app.mainFont);
		supportValue.setTextColor(0xFFFF9600);
		supportValue.setGravity(Gravity.RIGHT);
		supportValue.setText("示例信息技术有限公司 000-00000001");

		supportGroup.addView(supportLabel);
		supportGroup.addView(supportValue);
		
		// Both banner images span the parent's full width rather than the content width used by
		// rows, and only client type 1600 adds them, above and below everything else.
		topImage = new ImageView(getContext());
		topImage.setLayoutParams(new LinearLayout.LayoutParams(
				MATCH_PARENT, WRAP_CONTENT));
		topImage.setImageResource(AppUtil.getDrawableId(getContext(),
				"tztinfoaboutup"));
		bottomImage = new ImageView(getContext());
		bottomImage.setLayoutParams(new LinearLayout.LayoutParams(
				MATCH_PARENT, WRAP_CONTENT));
		bottomImage.setImageResource(AppUtil.getDrawableId(getContext(),
				"tztinfoaboutdown"));
		// userGroup opens the block with the header background in the 1600 and default layouts.
		userGroup = new LinearLayout(MainConfig.activity);
		userGroup.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		userGroup.setGravity(Gravity.CENTER);
		userGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellheader"));
		userGroup.setPadding(padding * 3, padding * 2, padding * 3, padding);
		userLabel = new TextView(MainConfig.activity);
		userLabel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 2));
		userLabel.setTextSize(app.mainFont);
		// This block takes its texts from string resources, while the contact rows above use
		// literals.
		userLabel.setText(getResources().getString(R.string.tzt_CompanyInfo_UserTitle));

		userValue = new TextView(MainConfig.activity);
		userValue.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 3));
		userValue.setTextSize(app.mainFont);
		userValue.setTextColor(0xFFFF9600);
		userValue.setGravity(Gravity.RIGHT);
		userValue.setText(getResources().getString(R.string.tzt_CompanyInfo_User));

		userGroup.addView(userLabel);
		userGroup.addView(userValue);

		nameGroup = new LinearLayout(MainConfig.activity);
		nameGroup.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		nameGroup.setGravity(Gravity.CENTER);
		nameGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellcenter"));
		nameGroup.setPadding(padding * 3, padding * 2, padding * 3, padding);
		nameLabel = new TextView(MainConfig.activity);
		nameLabel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 2));
		nameLabel.setTextSize(app.mainFont);
		nameLabel.setText(getResources().getString(R.string.tzt_CompanyInfo_NameTitle));

		nameValue = new TextView(MainConfig.activity);
		nameValue.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 3));
		nameValue.setTextSize(app.mainFont);
		nameValue.setTextColor(0xFFFF9600);
		nameValue.setGravity(Gravity.RIGHT);
		nameValue.setText(getResources().getString(R.string.tzt_CompanyInfo_Name));

		nameGroup.addView(nameLabel);
		nameGroup.addView(nameValue);

		nameNumGroup = new LinearLayout(MainConfig.activity);
		nameNumGroup.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		nameNumGroup.setGravity(Gravity.CENTER);
		nameNumGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellcenter"));
		nameNumGroup.setPadding(padding * 3, padding * 2, padding * 3, padding);
		nameNumLabel = new TextView(MainConfig.activity);
		nameNumLabel.setLayoutParams(new LinearLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT, 2));
		nameNumLabel.setTextSize(app.mainFont);
		nameNumLabel.setText(getResources().getString(R.string.tzt_CompanyInfo_NameNumTitle));

		nameNumValue = new TextView(MainConfig.activity);
		nameNumValue.setLayoutParams(new LinearLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT, 3));
		nameNumValue.setTextSize(app.mainFont);
		nameNumValue.setTextColor(0xFFFF9600);
		nameNumValue.setGravity(Gravity.RIGHT);
		// Read once at build time. A later change to app.sysVersion shows up only on the next
		// rebuild.
		nameNumValue.setText(app.sysVersion);

		nameNumGroup.addView(nameNumLabel);
		nameNumGroup.addView(nameNumValue);

		inNameGroup = new LinearLayout(MainConfig.activity);
		inNameGroup.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		inNameGroup.setGravity(Gravity.CENTER);
		// The footer background suits the 1600 and default layouts, where this row ends the table
		// block; the 1002 branch swaps it for the centre background because contact rows follow it
		// there.
		inNameGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_tablegroupcellfooter"));
		inNameGroup.setPadding(padding * 3, padding * 2, padding * 3, padding);
		inNameLabel = new TextView(MainConfig.activity);
		inNameLabel.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 2));
		inNameLabel.setTextSize(app.mainFont);
		// Top gravity keeps the label level with the first line of the value, which spans two
		// lines outside client type 1600.
		inNameLabel.setGravity(Gravity.TOP);
		inNameLabel.setText(getResources().getString(R.string.tzt_CompanyInfo_InNameNumTitle));

		inNameValue = new TextView(MainConfig.activity);
		inNameValue.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT, 3));
		inNameValue.setTextSize(app.mainFont);
		inNameValue.setTextColor(0xFFFF9600);
		inNameValue.setGravity(Gravity.RIGHT | Gravity.TOP);
		// For 1600 only the text up to and including the first ']' is kept: indexOf returns 9, so
		// substring(0, 10) keeps the bracketed prefix and drops the three trailing characters.
		// Other types show the whole literal on a second line.
		if (MainConfig.deviceInfo.maxRows == 1600)
		{
			inNameValue
					.setText(app.fromVersion
							+ "[20130815]001".substring(
									0,
									"[20130815]001".indexOf("]")+1));
		}
		else
		{
			inNameValue
					.setText(app.fromVersion
							+ "\n" + "[20130815]001");
		}

		inNameGroup.addView(inNameLabel);
		inNameGroup.addView(inNameValue);

		phoneRow = new LinearLayout(MainConfig.activity);
		phoneRow.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		phoneRow.setGravity(Gravity.CENTER);
		// These icon rows have no cell background, and their top gap is app.toPixels(20) rather
		// than a multiple of padding, setting them apart from the table above.
		phoneRow.setPadding(padding * 2, app.toPixels(20), padding * 2, padding);

		phoneIcon = new ImageView(MainConfig.activity);
		phoneIcon.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT));
		phoneIcon.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_infoaboutphone"));

		phoneCaption = new TextView(MainConfig.activity);
		// The fixed caption width app.toPixels(90) and button width app.toPixels(150), repeated in
		// netRow, keep the columns of the two icon rows aligned.
		phoneCaption.setLayoutParams(new LinearLayout.LayoutParams(
				app.toPixels(90), WRAP_CONTENT));
		phoneCaption.setTextSize(app.mainFont);
		phoneCaption.setGravity(Gravity.CENTER);
		phoneCaption.setText(getResources().getString(R.string.tzt_CompanyInfo_KeFu));

		phoneButton = new Button(MainConfig.activity);
		phoneButton.setLayoutParams(new LinearLayout.LayoutParams(
				app.toPixels(150), WRAP_CONTENT));
		phoneButton.setTextSize(app.mainFont);
		phoneButton.setGravity(Gravity.CENTER);
		phoneButton.setText(getResources().getString(R.string.tzt_CompanyInfo_Phone));

		// Only client type 1600 replaces the button background; other types keep the default
		// Button look.
		if (MainConfig.deviceInfo.maxRows == 1600)
		{
			phoneButton.setBackgroundResource(AppUtil.getDrawableId(
					getContext(), "tztloginbg"));
		}

		// The listener gets this view itself, and a new one is attached on every rebuild because
		// phoneButton is a new Button each time.
		phoneButton.setOnClickListener(new CallPhoneClickListener(this));

		phoneRow.addView(phoneIcon);
		phoneRow.addView(phoneCaption);
		phoneRow.addView(phoneButton);

		netRow = new LinearLayout(MainConfig.activity);
		netRow.setLayoutParams(new LinearLayout.LayoutParams(
				getContentWidth(), WRAP_CONTENT));
		netRow.setGravity(Gravity.CENTER);
		netRow.setPadding(padding * 2, app.toPixels(20), padding * 2, padding);

		netIcon = new ImageView(MainConfig.activity);
		netIcon.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,
				WRAP_CONTENT));
		netIcon.setBackgroundResource(AppUtil.getDrawableId(getContext(),
				"tzt_infoaboutnet"));

		netCaption = new TextView(MainConfig.activity);
		netCaption.setLayoutParams(new LinearLayout.LayoutParams(
				app.toPixels(90), LinearLayout.LayoutParams.WRAP_CONTENT));
		netCaption.setTextSize(app.mainFont);
		netCaption.setGravity(Gravity.CENTER);
		netCaption.setText(getResources().getString(R.string.tzt_CompanyInfo_PhoneNet));

		netButton = new Button(MainConfig.activity);
		netButton.setLayoutParams(new LinearLayout.LayoutParams(
				app.toPixels(150), WRAP_CONTENT));
		netButton.setTextSize(app.mainFont);
		netButton.setGravity(Gravity.CENTER);

		// Same background swap as on phoneButton, again for 1600 only.
		if (MainConfig.deviceInfo.maxRows == 1600)
		{
			netButton.setBackgroundResource(AppUtil.getDrawableId(getContext(),
					"tztloginbg"));
		}

		netButton.setText(getResources().getString(R.string.tzt_CompanyInfo_Href));

		netButton.setOnClickListener(new FundHelper(this));

		netRow.addView(netIcon);
		netRow.addView(netCaption);
		netRow.addView(netButton);

		// The rows shown and their order depend on the client type
		switch (MainConfig.deviceInfo.maxRows)
		{
		// Client type 1002 shows the thanks header, the version rows and the full contact table,
		// then only the phone row; netRow is built but never added.
		case 1002:
			addView(thanksGroup);
			addView(nameNumGroup);
			// inNameGroup sits mid-block here, so its footer background becomes the centre one,
			// and padding is set again because the background change can reset it.
			inNameGroup.setBackgroundResource(AppUtil.getDrawableId(getContext(),
					"tzt_tablegroupcellcenter"));
			inNameGroup.setPadding(padding * 3, padding * 2, padding * 3, padding);
			addView(inNameGroup);
			addView(phoneGroup);
			addView(emailGroup);
			addView(msnGroup);
			addView(qqGroup);
			addView(addressGroup);
			addView(copyrightGroup);
			addView(supportGroup);
			
			// Button text, caption and phoneNumber are overridden together with the same literal,
			// so the number shown matches the stored one.
			phoneButton.setText("000-00000002");
			phoneCaption.setText("电话号码");
			phoneNumber = "000-00000002";
			addView(phoneRow);
			break;
		// 1600 uses the default layout framed between the top and bottom images.
		case 1600:
			addView(topImage);
			addView(userGroup);
			addView(nameGroup);
			addView(nameNumGroup);
			addView(inNameGroup);
			// Same resource as phoneButton's text, keeping the stored number in step with the
			// shown one.
			phoneNumber = getResources().getString(R.string.tzt_CompanyInfo_Phone);
			addView(phoneRow);
			addView(netRow);
			addView(bottomImage);
			break;
		// Any other value of maxRows, unknown ones included, gets the user and version rows plus
		// both icon rows, with no images.
		default:
			addView(userGroup);
			addView(nameGroup);
			addView(nameNumGroup);
			addView(inNameGroup);
			phoneNumber = getResources().getString(R.string.tzt_CompanyInfo_Phone);
			addView(phoneRow);
			addView(netRow);
			break;
		}
	}

}
