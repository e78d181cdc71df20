/*
 * Keeps the app's process-wide settings and session state in one lazily built instance, alongside
 * static helpers that sort page codes and decide which login they need. The constructor seeds
 * defaults, applies edition overrides keyed by deviceInfo.maxRows, then reads saved settings, link
 * addresses and push options from numbered ConfigFile slots and ini text from the assets. The save
 * methods write the same CRLF-ended key=value lines back. Other methods build and track a single
 * PopupWindow, route page requests between the phone and pad layouts, and decode quote records
 * from response packets into the shared QuoteData.
 */
package com.calbeza.android.simple.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.base.ConfigFile;
import com.calbeza.android.simple.base.ConnectState;
import com.calbeza.android.simple.base.ContentLayout;
import com.calbeza.android.simple.base.ContentPage;
import com.calbeza.android.simple.base.FormBase;
import com.calbeza.android.simple.base.IniReader;
import com.calbeza.android.simple.base.ItemData;
import com.calbeza.android.simple.base.ItemGroup;
import com.calbeza.android.simple.base.QuoteData;
import com.calbeza.android.simple.base.SystemSettings;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.ImageCache;
import com.calbeza.android.simple.tool.ItemConfig;
import com.calbeza.android.simple.tool.VirtualKeyboard;
import com.calbeza.android.simple.tool.LogUtil;
import com.calbeza.android.simple.trade.AddAccountView;
import com.calbeza.android.simple.trade.DateRangeQueryView;
import com.calbeza.android.simple.trade.ErrorReportPage;
import com.calbeza.android.simple.trade.LoginView;
import com.calbeza.android.simple.trade.QuotePanel;
import com.calbeza.android.simple.trade.SelfStockView;
import com.calbeza.android.simple.trade.TechPanel;
import com.calbeza.android.simple.trade.ToolbarMenu;
import com.calbeza.android.simple.trade.TradeLoginView;
import com.calbeza.android.simple.trade.TrendPage;
import com.calbeza.android.simple.trade.MenuPage;
import com.calbeza.android.simple.net.LocalHttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

/**
 * The only instance is reached through getInstance, and the private constructor does all the
 * loading. So the first getInstance call performs every config-file and asset read that the
 * constructor lists.
 */
public class MainConfig {
	public static ItemConfig tradeAccountA;
	public static ItemConfig tradeAccountB;
	public static ItemConfig tradeAccountC;
	public static boolean hasTradeSession;
	/**
	 * Created on the first getInstance call and kept for the life of the process; getInstance does
	 * no locking.
	 */
	private static MainConfig instance;
	/**
	 * Host activity used for system services, inflating layouts and showing popups and toasts.
	 * getDeviceId returns an empty string while it is null, but most other methods dereference it
	 * directly.
	 */
	public static Activity activity;
	/**
	 * Set by startMsgService and cleared by stopMsgService. A non-null value means this class
	 * started the message service and still holds the intent needed to stop it.
	 */
	public static Intent msgServiceIntent;
	/**
	 * Starts true; the constructor's reflection check lowers it to false only when the Pub class
	 * loads, instantiates and casts to AppUtil.
	 */
	private static boolean bPackageWithProguard = true;
	/**
	 * Grows with each appendLog call; getLogBuffer returns it and nothing in this class clears it.
	 */
	private static String logBuffer = "";
	/**
	 * -10000 is the "no pending code" sentinel: hasResultCode tests for a value above it, and
	 * resetResultCode puts it back.
	 */
	private static int lastResultCode = -10000;
	/**
	 * Set by the constructor from the SSL entry of the system settings; true only when that entry
	 * is exactly "1".
	 */
	public static boolean useSsl = false;
	public static int lastMenuId = -1;
	public static Vector recentStocks = new Vector<>();
	public static Vector tradeStockList = new Vector<>();
	/**
	 * Codes of the user's own stock list, kept as strings. loadSelfStocks fills it from file 25,
	 * and updateSelfStock moves or removes entries and saves straight away.
	 */
	public static Vector selfStockList = new Vector<>();
	/**
	 * Default that the constructor replaces per edition: "3" for 1002 and 1003, "0" for 1500, 1600
	 * and 2300, and "2" for 2600.
	 */
	public static String zxType = "1";
	/**
	 * Filled by loadMobilePass from file 18, or from the device id in editions 2600 and 2700.
	 * saveMobilePass writes it back and logout empties it.
	 */
	public static String mobileCode = "";
	public static String checkKey = "";
	/**
	 * Login flags shared by the whole process. openPage, checkLogin and getLoginPageFor read them
	 * to decide which login view to show before a page opens.
	 */
	public static boolean isLoggedIn = false;
	public static boolean isTradeLoggedIn = false;
	public static boolean isCreditLoggedIn = false;
	public static boolean isOptionLoggedIn = false;
	/**
	 * Edition description. Its maxRows value selects the edition-specific branches throughout this
	 * class. supportsFeatureA separates the phone layout (true) from the pad layout (false, see
	 * isPad).
	 */
	public static AppConfigLoader deviceInfo = new AppConfigLoader();
	/**
	 * Loaded lazily by getSystemSetting from the tzt_SystermSetting.ini asset; stays null while
	 * that asset cannot be read.
	 */
	private static SystemSettings systemSettings = null;
	/**
	 * Text fields whose soft keyboards hideSoftInputs closes; null means none are registered.
	 */
	public static Vector editTexts = null;

	public int proxyPort;
	public int proxyType;
	/**
	 * Technical-indicator settings held as a grid. loadConfig fills it from the saved config or
	 * the system default, and saveConfig writes it back as comma-separated cells with each row
	 * ended by "|".
	 */
	public String[][] techSetIndicate;
	public int selectedIndex;
	public int selectedRow;
	public int selectedColumn;
	public int connectType;
	public boolean isWifiOn;
	public ArrayList menuTitles;
	public boolean menuLoaded;
	public ArrayList menuCodes;
	public String[] tradeMenuTitles;
	public String[] tradeMenuCodes;
	public String[] hqMenuTitles;
	public String[] hqMenuCodes;
	public String[] infoMenuTitles;
	public String[] infoMenuCodes;
	public Vector menuItems;
	public String[] toolbarTitles;
	public boolean toolbarLoaded;
	public String[] toolbarCodes;
	public String[] marketNames;
	public String[] marketCodes;
	public String[] sortTitles;
	public String[] sortCodes;
	public String[] indexNames;
	public Vector indexItems;
	public String accountName;
	public BrokerInfo brokerInfo; // the customer's broker; null until a reply gives one
	public String accountType;
	public String branchCode;
	public String branchName;
	public String customerId;
	public String sessionId;
	public String lastMenuParam;
	public boolean pushOnlyWifi;
	public boolean noticeWithShake;
	public int pushTimeSpan;
	public String pushBeginDate;
	public String pushEndDate;
	public String hqMenuCrc;
	public int hqMenuCount;
	public String[][] bO;
	public String[][] riskTable;
	/**
	 * Full-screen guide image that drawFeatureTip paints and showFlagOverlay displays, so the draw
	 * call has to come first.
	 */
	public Bitmap popupBitmap;
	public String serverTime;
	public String serverDate;
	public Object pageEntry;
	public String imei;
	public String imsi;
	public String hqMenuVersion;
	public int popupType;
	/**
	 * The one popup this class tracks. showPopupView dismisses the current one before building a
	 * new one, and dismissPopup clears the field.
	 */
	public PopupWindow popupWindow;
	public Object pageController;
	public Toast toast;
	/**
	 * Screen density in dots per inch, set by initScreen. toPixels scales by densityDpi/160, so
	 * every pixel size computed before initScreen runs is 0.
	 */
	public int densityDpi;
	public float density;
	public int screenHeight;
	public int screenWidth;
	/**
	 * Raw display height in pixels from DisplayMetrics, whereas screenHeight and screenWidth come
	 * from the bounds passed to initScreen.
	 */
	public int displayHeight;
	public String proxyHost;
	/**
	 * Link addresses that loadAddressConfig builds with types 0 (hq), 1 (jy), 2 (zx) and 3 (jh),
	 * and that saveAddressConfig writes.
	 */
	public LinkAddress addressHq;
	public LinkAddress addressJy;
	public LinkAddress addressZx;
	public LinkAddress addressJh;
	public boolean initialized = false;
	public boolean started = false;
	// Seconds a link waits for its reply before the watchdog closes it (0 = no watchdog).
	public int timeoutSeconds = 30;
	public boolean demoMode = false;
	/**
	 * Fixed popup offsets, set once in the constructor.
	 */
	public final int popupOffsetY;
	public final int popupOffsetX;
	public int topOffset;
	public int sideOffset;
	public int titleHeight;
	public int toolbarHeight;
	public boolean showTitleBar;
	public boolean landscapeMode;
	public String lastError;
	public boolean autoRefreshAddress;
	public String lastMessage;
	public boolean showGrid;
	public boolean hqRefresh;
	public int hqRefreshTime;
	public int kLineFuquan;
	public int kLineType;
	public int kLineCount;
	public boolean showVolume;
	public int mainFont;
	public int hqFont;
	public int lineHeight;
	public String fromVersion;
	public String channelId;
	public String remark;
	/**
	 * resetMenuState sets this to null, so readers must allow for null as well as for an empty
	 * list.
	 */
	public ArrayList menuHistory;
	public ArrayList proxyList;
	public int runCount;
	public String accountText;
	/**
	 * Fixed keys set in the constructor; accountKey and rzrqAccountKey differ only by the "rzrq"
	 * prefix.
	 */
	public final String accountKey;
	public final String accountLabel;
	public final String rzrqAccountKey;
	public String lastTradeAccount;
	public String lastTradeComPw;
	public String lastRzrqAccount;
	public String lastTradeType;
	public String jiaoyiAccount;
	public boolean saveTradeAccount;
	public boolean saveRzrqAccount;
	public boolean saveComPw;
	public int accountIndex;
	public String currentCode;
	public String currentName;
	public String phoneModel;
	public String osVersion;
	public String ipAddress;
	public int showDongTai;
	public int indexType;
	public boolean showNewHq;
	public boolean registered;
	public String activeSmsInfo;
	public String zxId;
	public boolean usePush;
	public boolean noticeWithSound;
	public int lastPageId;
	public final int maxRecentCount;
	public QuoteTable pageState;
	/**
	 * Two first-use tip flags, at index 0 and 1. loadFeaturesTips turns them on from the
	 * FeaturesTips setting and then applies the saved state from file 31. showFlagOverlay clears a
	 * flag once its tip has been shown.
	 */
	public boolean[] featureTips;
	public boolean hideBars;
	public Menu optionsMenu;
	public String pushTitle;
	public String pushContent;
	public String fromCode;
	public String sysVersion;
	public String sysName;
	public QuoteData quoteData;
	public ModuleFlags configLoader;
	// Startup: while set, the layout and scroll listeners are not attached.
	public boolean isLocked;
	// Trade login replies (accounts, currencies, funds) and the transfer bank list.
	public String[] accountList, fundAccountList, accountTypes, accountNumbers, currencyNames, currencyAccountTypes,
			currencyAccountNumbers, rzrqCurrencyCodes, rzrqCurrencyNames, rzrqAccountTypes, rzrqAccountNumbers,
			rzrqCurrencyAccountTypes, rzrqCurrencyAccountNumbers, rzrqPasswordFlags, fundAccountNames, fundAccountCodes,
			fundIds, fundNames, fundSubIds, fundSubNames, fundSubValues, tradeAccountNames, tradeAccountCodes, tradeIds,
			tradeNames, tradeSubIds, tradeSubNames, tradeSubValues;
	public String[] currencyCodes, currencies, bankNames, banks, fundAccounts, passwordFlags;
	public String[] altCurrencyCodes, currencyNamesE, bankNamesE, bankCodesE, flagsE;
	public Vector stockAccounts, rzrqStockAccounts, fundTable, tradeTable, infoIds;
	public boolean noCurrency, rzrqNoCurrency, noFundAccount, noTradeAccount;
	public String mainAccount, loginMessage, fundAccount, fundCommPassword, creditFund, lastLoginTime, lastNetAddr,
			lastResponse, selectedBank, selectedCurrency, pendingData, pendingCodes, pendingTitle, osKey,
			updateUrl;
	public String[][] cachedStockList;
	public int dynamicPasswordType, marginPermission;
	public ServerInfo serverInfo;
	public LocalHttpServer localServer;
	public static String opType = "", accountCode = "", accountToken = "";
	public static int lastResult;
	public static boolean isTradeReady;
	// First-use guides: a flag per guide still to show and the screen areas it points at.
	public static boolean[] guideFlags = new boolean[4];
	public static Bounds[][] guideAreas = new Bounds[4][];

	/**
	 * Stores the areas for one guide index; guideAreas has four slots, so an index outside 0 to 3
	 * throws.
	 */
	public static void setGuideAreas(int guide, Bounds[] areas, View view) {
		guideAreas[guide] = areas;
	}

	/**
	 * Marks the guide as shown by clearing its flag in guideFlags.
	 */
	public static void showGuide(int pageId, int guide) {
		guideFlags[guide] = false;
	}
	private static String cachedText = "";
	// Disclaimer and home page.
	public int dutyShownCount, homeLayoutType, firstScreenMode, runMode;
	public boolean dutyAccepted, loginRequired, loginTimedOut, needStartMain, loginCheckDisabled, loginReady, fromCache,
			showLog, showNotice;
	public String defaultTitle;
	// UI state.
	public boolean pending, panMode, stopped, quietMode, locked, refreshSuspended, refreshEnabled, messageEnabled,
			debugMode, hasExtraData, simpleTouch, pendingReset;
	public int topInset, bottomInset, displayMode, toggleState, maxDigits, firstPeriod, secondPeriod, currentIndicator,
			itemGap, iconNormal, iconPressed, styleNormal, styleHighlight, pageMode;
	public String pageTag;

	/**
	 * Field defaults are assigned first because loadConfig and loadPushConfig pass the current
	 * field values to getConfigInt as fallbacks, so a key missing from the saved file keeps the
	 * default set here. Order matters further down too. featureTips is allocated before
	 * loadFeaturesTips writes to it, and the system settings load before SSL and FeaturesTips are
	 * read.
	 */
	private MainConfig() {
		popupOffsetY = -80;
		popupOffsetX = 0;
		topOffset = 0;
		this.sideOffset = 0;
		titleHeight = 40;
		toolbarHeight = 60;
		showTitleBar = true;
		landscapeMode = false;
		lastError = "";
		autoRefreshAddress = true;
		lastMessage = "";
		showGrid = true;
		hqRefresh = true;
		// The detail pages' replies end with the quote record that the quote strip 1257 shows.
		hasExtraData = true;
		hqRefreshTime = 20;
		kLineFuquan = 0;
		kLineType = 0;
		kLineCount = 6;
		showVolume = false;
		mainFont = 16;
		hqFont = 14;
		// List text sizes: rows and highlighted rows in the main font, digests and phone menu rows in the quote font.
		styleNormal = styleHighlight = iconNormal = mainFont;
		iconPressed = hqFont;
		lineHeight = 40;
		fromVersion = "";
		channelId = "";
		remark = "";
		menuHistory = new ArrayList<>();
		proxyList = new ArrayList<>();
		runCount = 0;
		accountText = "";
		accountKey = "zjaccount";
		accountLabel = "\u96c6\u4e2d\u4ea4\u6613";
		rzrqAccountKey = "rzrqzjaccount";
		lastTradeAccount = "";
		lastTradeComPw = "";
		lastRzrqAccount = "";
		lastTradeType = "";
		jiaoyiAccount = "";
		saveTradeAccount = true;
		saveRzrqAccount = false;
		// Saving the communication password defaults to on only in edition 1600; a saved savecompw
		// entry replaces this in loadConfig.
		saveComPw = deviceInfo.maxRows == 1600;
		accountIndex = 0;
		currentCode = "";
		currentName = "";
		phoneModel = "";
		osVersion = "";
		ipAddress = "";
		showDongTai = 0;
		indexType = 0;
		showNewHq = false;
		registered = false;
		activeSmsInfo = "";
		zxId = "1";
		usePush = true;
		noticeWithSound = true;
		lastPageId = -1;
		maxRecentCount = 6;
		pageState = new QuoteTable(0);
		featureTips = new boolean[2];
		hideBars = false;
		optionsMenu = null;
		pushTitle = "";
		pushContent = "";
		// zxType and the AppUtil colours are static, so building the instance also changes state
		// shared across the process.
		switch (deviceInfo.maxRows) {
		case 1000:
			// Edition 1000 halves the refresh interval to 10 seconds, and only for the
			// "newandroidwp" UI.
			if (deviceInfo.uiName.equals("newandroidwp")) {
				hqRefreshTime = 10;
			}
			break;
		case 1002:
		case 1003:
			zxType = "3";
			break;
		case 1500:
			zxType = "0";
			// Edition 1500 also replaces the shared up, down and neutral colours in AppUtil for
			// the whole process.
			AppUtil.colorUp = Color.rgb(204, 33, 0);
			AppUtil.colorDown = Color.rgb(0, 204, 99);
			AppUtil.colorNeutral = Color.rgb(42, 42, 42);
			break;
		case 1600:
			zxType = "0";
			break;
		case 2300:
			zxType = "0";
			break;
		case 2600:
			zxType = "2";
			break;
		default:
			break;
		}
		// Hiding the title and tool bars follows the edition's supportsFeatureS flag; when it is
		// true, initScreen later sets both bar heights to 0.
		this.hideBars = deviceInfo.supportsFeatureS;
		// The edition's home: 1 is the tabbed eight-grid, whose index list (20401) the splash loads.
		homeLayoutType = firstScreenMode = deviceInfo.minColumns;
		// Reads the saved settings from file 8 over the defaults above; a missing or empty file
		// leaves the defaults in place.
		loadConfig();
		// Creates the four link addresses and reads file 33, or writes the current defaults there
		// when the file is empty.
		this.loadAddressConfig();
		this.loadPushConfig();
		// getConfigString finds keys only at the start of the text or right after a CRLF. When the
		// asset is absent, all four strings become empty.
		String str = readAssetText("tzt_Tztfrom.ini");
		if (!AppUtil.isNullOrEmpty(str)) {
			this.fromCode = getConfigString(str, "cfrom", "");
			this.sysVersion = getConfigString(str, "sysver", "");
			this.sysName = getConfigString(str, "sysname", "");
			this.fromVersion = getConfigString(str, "fromver", "");
		} else {
			this.fromCode = "";
			this.sysVersion = "";
			this.sysName = "";
			this.fromVersion = "";
		}
		// Called only to force the system settings to load before the reads below; the result is
		// discarded.
		getSystemSetting();
		quoteData = new QuoteData();
		this.configLoader = new ModuleFlags("");
		useSsl = getSystemSetting().getValue("SSL").equals("1");
		this.loadFeaturesTips();
		if (isDemoMode())
			demoMode = true;
		loadSelfStocks();

		try {
			// The flag ends up false only when the Pub class exists, can be instantiated and casts
			// to AppUtil. Any exception leaves it true.
			AppUtil myPub = (AppUtil) Class.forName(
					AppUtil.getBasePackage() + ".android.simple.app.Pub")
					.newInstance();
			if (myPub == null) {
				bPackageWithProguard = true;
			} else {
				bPackageWithProguard = false;
				LogUtil.logError("bPackageWithProguard", "myPub.hashCode="
						+ myPub.hashCode());
			}
		} catch (Exception ex) {
			bPackageWithProguard = true;
		}
		LogUtil.logError("bPackageWithProguard", "bPackageWithProguard="
				+ bPackageWithProguard);
	}

	/**
	 * Default quote menu from the assets, decoded with the platform charset; readHqMenu falls back
	 * to it when file 11 holds nothing.
	 */
	public static String readDefaultHqMenu() {
		return new String(readAssetBytes(MainApplication.getInstance(),
				"tzt_defaultHqMenu.ini"));
	}

	/**
	 * 启动服务，如果服务已在运行则不再启动
	 * 
	 * @return 启动服务所用的Intent；服务已在运行时返回null
	 */
	public static Intent startServiceOnce(Context context, Class serviceClass) {
		Intent intent = null;
		// Looks the service up by class name among at most 100 running services. When it is found,
		// nothing is started and null is returned.
		if (!isServiceRunning(context, serviceClass.getName())) {
			intent = new Intent();
			intent.setClass(context, serviceClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(intent);
		}
		return intent;
	}

	/**
	 * Null when the device has no network of that type. isWifiConnected compares the state with
	 * CONNECTED, so null counts as not connected.
	 */
	private static NetworkInfo.State getNetworkState(Context context, int networkType) {
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
				.getNetworkInfo(networkType);
		return networkInfo == null ? null : networkInfo.getState();
	}

	/**
	 * The first caller runs the whole constructor, including its file and asset reads.
	 */
	public static MainConfig getInstance() {
		if (instance == null) {
			instance = new MainConfig();
		}
		return instance;
	}

	/**
	 * An absent MAC address becomes an empty string, so getDeviceId's fallback chain ends with a
	 * non-null value.
	 */
	public static String getMacAddress(Context context) {
		WifiInfo connectionInfo = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
		return connectionInfo.getMacAddress() == null ? "" : connectionInfo.getMacAddress();
	}

	// 取 key 后面 "=" 与行尾之间的值；前面紧挨 ";" 的匹配被跳过
	public static String getConfigValue(String source, String key) {
		// Worked example: for source "a=1\r\nmobilecode=abc\r\n" and key "mobilecode", the key is
		// found at 5 after a line break. rest is "=abc\r\n", k is 1 and the CRLF is at 4, so "abc"
		// is returned. When the text lacks a final line break, "\r\n" (or "\n" after a lone "\r")
		// is appended first, so "mobilecode=abc" also yields "abc". A null or empty source, or a
		// key not found, gives "".
		if (source != null && !source.equals("")) {
			while (source.length() >= key.length()) {
				int i = source.indexOf(key);
				if (i < 0) {
					return "";
				}
				int start;
				if (i > 0) {
					// A match right after ";" is skipped by cutting the source just past it and
					// searching again. So "x;mobilecode=1\r\nmobilecode=2\r\n" reads "2".
					if (source.substring(i - 1, i).equals(";")) {
						source = source.substring(i + key.length(), source.length());
						continue;
					}
					start = i + key.length();
				} else {
					start = i + key.length();
				}
				String rest = source.substring(start, source.length());
				// k points just past the first "=" in the remainder; for a well-formed line that
				// is the "=" right after the key.
				int k = rest.indexOf("=") + 1;
				if (!rest.endsWith("\n")) {
					if (!rest.endsWith("\r")) {
						rest = rest + "\r\n";
					} else {
						rest = rest + "\n";
					}
				}
				int m = rest.indexOf("\r\n");
				return m < 0 ? "" : rest.substring(k, m);
			}
			return "";
		}
		return "";
	}

	/*
	 * 查找位于行首的"key="，返回该行"="之后的内容，找不到时返回"-1"
	 */
	public static String findConfigLine(String source, String key,
			boolean WireReturn) {
		// Worked example: for "runcount=3\r\nhqfont=14\r\n" and key "hqfont", the match at 12
		// follows "\r\n" and is followed by "=". The text from 19 up to the next CRLF at 21, "14",
		// is returned. When no match qualifies, the loop ends with "-1". That is why getConfigInt,
		// getConfigString and isConfigOn treat "-1" as "missing".
		String tmp = "-1";
		if (source != null) {
			int line = 0;
			source.indexOf(key, 0);
			while (key.length() + line < source.length()) {
				int i = source.indexOf(key, line);
				line = i < 0 ? source.length() : key.length() + i;
				// The first test accepts a match only at offset 0 or right after a CRLF. The
				// second requires "=" right after the key, so "hqfont" does not match a line that
				// starts "hqfontsize=".
				if (i != 0 && (i < 2 || !source.substring(i - 2, i).equals("\r\n"))
						|| !source.substring(key.length() + i, key.length() + i + 1).equals("=")) {
					continue;
				}
				if (i >= 0) {
					int j = source.indexOf("\r\n", i);
					// The last line may lack a CRLF; its value then runs to the end of the text.
					if (j < 0) {
						j = source.length();
					}
					if (j > 0) {
						try {
							return source.substring(i + key.length() + 1, j);
						} catch (Exception ex) {
							return tmp;
						}
					}
				}
				return "-1";
			}
		}
		return tmp;
	}

	/**
	 * Stamps each entry with Date.getDay (the day of the week, 0 to 6), the hour and the minute,
	 * without padding, e.g. "[3 9:5]text\r\n".
	 */
	public static void appendLog(String str) {
		Date date = new Date();
		int d = date.getDay();
		int h = date.getHours();
		int m = date.getMinutes();
		logBuffer += "[" + d + " " + h + ":" + m + "]" + str + "\r\n";
	}

	/**
	 * @fun isServiceRunning 判断服务是否开启
	 * @param context
	 * @return ture 运行中 false 服务停止
	 */
	public static boolean isServiceRunning(Context context, String serviceClass) {
		// A SecurityException from the activity manager is printed, and the method then reports
		// false.
		boolean isRunning = false;
		try {
			ActivityManager manager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(100);
			if (infos.size() > 0) {
				for (int i = 0; i < infos.size(); i++) {
					ActivityManager.RunningServiceInfo serviceInfo = infos.get(i);
					String className = serviceInfo.service.getClassName();
					if (className.equals(serviceClass)) {
						isRunning = true;
						break;
					}
				}
			} else {
				isRunning = false;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		return isRunning;
	}

	/**
	 * Retries the asset load on every call while the settings are still null. Callers get null
	 * only when the asset is missing or unreadable.
	 */
	public static SystemSettings getSystemSetting() {
		if (systemSettings == null) {
			loadSystemSetting();
		}
		return systemSettings;
	}

	/**
	 * Parses the asset as GBK ini text and keeps only the "systemsetting" section. An existing
	 * SystemSettings object is reused and its values replaced. Returns true only when that section
	 * has at least one entry.
	 */
	public static boolean loadSystemSetting() {
		boolean loaded = false;
		byte[] data = readAssetBytes(MainApplication.getInstance(), "tzt_SystermSetting.ini");
		if (data != null && data.length > 0) {
			IniReader reader = new IniReader(data, 0, data.length, "GBK");
			if (systemSettings == null) {
				systemSettings = new SystemSettings();
			}
			systemSettings.values = reader.getSection("systemsetting");
			if (systemSettings.count() > 0) {
				loaded = true;
			}
		}
		return loaded;
	}

	/**
	 * Sets connectType to 2 when wifi is on and connected, when airplane mode is on, or when no
	 * system proxy is set. Sets it to 1 when a default proxy host and port exist, and then also
	 * stores them in proxyHost and proxyPort. isWifiOn is cleared first and set again only in the
	 * wifi case.
	 */
	public static void detectConnectType() {
		Context context = MainApplication.getInstance();
		MainConfig appContext = getInstance();
		appContext.isWifiOn = false;
		int oldType = appContext.connectType;
		boolean detected;
		if (Settings.System.getInt(context.getContentResolver(), "wifi_on", 0) == 1 && isWifiConnected(context)) {
			appContext.isWifiOn = true;
			appContext.connectType = 2;
			detected = true;
		} else {
			detected = false;
		}
		if (!detected && Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) == 1) {
			appContext.connectType = 2;
			detected = true;
		}
		if (!detected) {
			if (Proxy.getDefaultHost() != null && Proxy.getDefaultPort() != -1) {
				appContext.proxyHost = Proxy.getDefaultHost();
				appContext.proxyPort = Proxy.getDefaultPort();
				appContext.connectType = 1;
			} else {
				appContext.connectType = 2;
			}
		}
		// A change of type makes the open links quit through LinkManager so that they reconnect
		// the new way; an unchanged type leaves them alone.
		if (oldType != appContext.connectType) {
			LinkManager.getInstance(false).quitLink(-1);
		}
		LogUtil.logInfo("getAPNList", "ConnectType:" + appContext.connectType);
	}

	// The warning button opens page 1527, which shows the tztyujingurl page.
	public static boolean isWarningHidden() {
		return AppUtil.isNullOrEmpty(getSystemSetting().getValue("tztyujingurl"));
	}

	// No statistics request is known to the protocol, so the code is only logged.
	public static void sendStatistic(int code) {
		LogUtil.logInfo("statistic", String.valueOf(code));
	}

	/**
	 * Editions 1501 and 2600 run in demo mode. There, hideKeyboardAndExit finishes the activity
	 * instead of killing the process, and showToast also shows empty text.
	 */
	public static boolean isDemoMode() {
		switch (deviceInfo.maxRows) {
		case 1501:
		case 2600:
			return true;
		default:
			return false;
		}
	}

	public static boolean isDebugFlag() {
		if (!deviceInfo.supportsFeatureA)
			return false;
		return false;
	}

	/**
	 * Edition 1501 counts as logged in without a login; every other edition uses isLoggedIn.
	 */
	public static boolean isTradeLogged() {
		if (deviceInfo.maxRows == 1501)
			return true;
		return isLoggedIn;
	}

	/**
	 * Worked example: FeaturesTips "0|1\r\n" loses its CRLF, and both flags are turned on. The
	 * saved state in file 31, e.g. "0,1|1,0", then overrides them, leaving tip 0 on and tip 1 off.
	 * A malformed saved entry throws and ends the loop, keeping the flags already set. An empty
	 * setting skips the saved file as well.
	 */
	private void loadFeaturesTips() {
		int i = 0;
		String value = getSystemSetting().getValue("FeaturesTips");
		if (value.length() != 0) {
			String[] items = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value)
					.split("\\|");
			for (int k = 0; k < items.length; k++) {
				if (items[k].equals("0")) {
					featureTips[0] = true;
				} else if (items[k].equals("1")) {
					featureTips[1] = true;
				}
			}
			try {
				ConfigFile configFile = new ConfigFile(31, false);
				byte[] data = configFile.read();
				configFile.close();
				if (data != null && data.length > 0) {
					String saved = new String(data);
					if (!AppUtil.isNullOrEmpty(saved)) {
						String[] entries = saved.split("\\|");
						for (; i < entries.length; i++) {
							String[] pair = entries[i].split("\\,");
							featureTips[AppUtil.parseIntOr(pair[0])] = pair[1].equals("1");
						}
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Replaces the first occurrence only: replaceOnce("a##b##", "##", "X") gives "aXb##". A
	 * missing target returns the source unchanged.
	 */
	public static String replaceOnce(String source, String target, String replacement) {
		int index = source.indexOf(target);
		return index >= 0
				? source.substring(0, index) + replacement + source.substring(index + target.length(), source.length())
				: source;
	}

	/**
	 * Sizes the buffer from available() and fills it with a single read. Any exception, including
	 * a missing asset, is logged and gives null.
	 */
	public static byte[] readAssetBytes(Context context, String fileName) {
		try {
			InputStream stream = context.getAssets().open(fileName);
			if (stream != null) {
				byte[] data = new byte[stream.available()];
				stream.read(data);
				stream.close();
				return data;
			}
			LogUtil.logInfo("", "m_pActivity is null");
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
		return null;
	}

	/**
	 * Puts the code into the first "######" slot of the template, using "1A0001" when the code is
	 * null or empty.
	 */
	public static String fillStockCode(String template, String code) {
		return replaceOnce(template, "######", AppUtil.isNullOrEmpty(code) ? "1A0001" : code);
	}

	/**
	 * openPage stores the requested code here before it shows a login view. consumeResultCode
	 * hands the code back once and then resets the sentinel.
	 */
	public static void setLastResultCode(int orderType) {
		lastResultCode = orderType;
	}

	/**
	 * Editions 2600 and 2700 use the device id as the mobile code, with no check key. Other
	 * editions read the "mobilecode" and "checkkey" lines from file 18 with getConfigValue; a
	 * value found in the file replaces the current one, and a missing one keeps it. A read failure
	 * is logged and queues an ErrorReportPage request (41040) on LinkManager.
	 */
	public static void loadMobilePass(Context context) {
		if ((deviceInfo.maxRows != 2600) && (deviceInfo.maxRows != 2700)) {
			String log = "GetMobilePass()\r\n";
			try {
				ConfigFile configFile = new ConfigFile(18, false);
				byte[] arrayOfByte = configFile.read();
				configFile.close();
				String ret = "";
				if ((arrayOfByte != null) && (arrayOfByte.length > 0)) {
					ret = new String(arrayOfByte);
				}
				if (!ret.equals("")) {
					String mobileCode1 = getConfigValue(ret, "mobilecode");
					if (!AppUtil.isNullOrEmpty(mobileCode1)) {
						mobileCode = mobileCode1;
					}
					if (mobileCode == null) {
						mobileCode = "";
					}
					String checkKey1 = getConfigValue(ret, "checkkey");
					if (!AppUtil.isNullOrEmpty(checkKey1)) {
						checkKey = checkKey1;
					}
					if (checkKey == null) {
						checkKey = "";
					}
				}
				log += "mobilecode=" + mobileCode + "\r\n";
				log += ("checkkey=***\r\n");
				appendLog(log);
			} catch (Exception e) {
				log += LogUtil.stackTraceToString(e);
				appendLog(log);

				ErrorReportPage errorReportPage = new ErrorReportPage(activity,
						null, 1523, null);
				ResponsePacket myPacket = new ResponsePacket(41040, 0,
						errorReportPage);
				if (myPacket != null) {
					myPacket.ready = true;
					LinkManager linkManager = LinkManager.getInstance(myPacket.ready);
					linkManager.addAction(myPacket);
				}
			}
		} else {
			mobileCode = getDeviceId();
			checkKey = "";
		}
	}

	public static boolean isPackageWithProguard() {
		return bPackageWithProguard;
	}

	/**
	 * Worked example: after setLastResultCode(2105), consumeResultCode(0) returns 2105 and resets
	 * the sentinel, so a second call returns its own argument, 0.
	 */
	public static int consumeResultCode(int code) {
		if (hasResultCode()) {
			code = lastResultCode;
			resetResultCode();
		}
		return code;
	}

	public static boolean isWifiConnected(Context context) {
		return getNetworkState(context, 1) == NetworkInfo.State.CONNECTED;
	}

	// The stock pages FlowPage swipes between.
	public static boolean isCannotTrade(int code) {
		switch (code) {
		// These three codes are also accepted by isWebCode.
		case 1600:
		case 1601:
		case 1602:
			return true;
		default:
			return false;
		}
	}

	public static boolean isQueryCode(int code) {
		switch (code) {
		case 1012:
		case 1513:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The web codes are this list plus every code that isPushCode accepts.
	 */
	public static boolean isWebCode(int code) {
		switch (code) {
		case 1208:
		case 1243:
		case 1244:
		case 1245:
		case 1246:
		case 1247:
		case 1248:
		case 1249:
		case 1250:
		case 1251:
		case 1252:
		case 1253:
		case 1254:
		case 1255:
		case 1256:
		case 1505:
		case 1518:
		case 1599:
		case 1600:
		case 1601:
		case 1602:
			return true;
		default:
			return isPushCode(code);
		}
	}

	public static boolean isPushCode(int code) {
		switch (code) {
		case 1001:
		case 1022:
		case 1023:
		case 1171:
		case 1172:
		case 1173:
		case 1174:
		case 1175:
		case 1176:
		case 1177:
		case 1178:
		case 1179:
		case 1180:
		case 1193:
		case 1194:
		case 1195:
		case 1196:
		case 1197:
		case 1198:
		case 1199:
		case 1205:
		case 1206:
		case 1207:
		case 1516:
			return true;
		}
		return false;
	}

	/**
	 * Tries the telephony device id, then the ANDROID_ID setting, then the wifi MAC, moving on
	 * whenever the previous value is null or empty. With no activity it returns "".
	 */
	public static String getDeviceId() {
		String id = null;
		if (activity != null) {
			id = ((TelephonyManager) activity.getSystemService("phone")).getDeviceId();
			if (id == null) {
				id = "";
			}
			if (id.length() <= 0) {
				id = Settings.Secure.getString(activity.getContentResolver(), "android_id");
			}
			if (id == null) {
				id = "";
			}
			if (id.length() <= 0) {
				id = getMacAddress(activity);
			}
		}
		return id == null ? "" : id;
	}

	/**
	 * Stores the trimmed code in PARAM_STOCKCODE, or an empty value when the cannottradecode
	 * setting contains it. The test is a substring search, so with a setting of "600001|600002"
	 * the code "6000" is cleared too. A null or empty code leaves the parameter unchanged.
	 */
	public static void setTradeStockCode(String code) {
		if (!AppUtil.isNullOrEmpty(code)) {
			String blockedCodes = getSystemSetting().getValue("cannottradecode");
			String trimmed = code.trim();
			AppUtil.setParam("PARAM_STOCKCODE",
					!AppUtil.isNullOrEmpty(blockedCodes) && blockedCodes.indexOf(trimmed) >= 0 ? "" : trimmed);
		}
	}

	public static boolean isAlertCode(int code) {
		switch (code) {
		case 1536:
		case 1534:
		case 1535:
		case 1527:
		case 1543:
		case 1610:
		case 1619:
		case 1612:
		case 1614:
		case 1617:
		case 1618:
		case 1608:
		case 1609:
		case 1620:
		case 1621:
			return true;
		}
		return false;
	}

	// 解析 "名称,类型,子项数,值|" 格式的一项
	private ItemData parseItem(String text) {
		// Worked example: "Quote,3,2,7|..." gives title "Quote", x 3, y 2 and flags 7; 44 and 124
		// are the character codes of "," and "|". A missing separator makes substring throw, and
		// parseItemList catches that.
		ItemData item = new ItemData();
		int comma = text.indexOf(44, 0);
		item.title = text.substring(0, comma);
		int start = comma + 1;
		int comma1 = text.indexOf(44, start);
		item.x = (short) AppUtil.parseIntOr(text.substring(start, comma1));
		int start1 = comma1 + 1;
		int comma2 = text.indexOf(44, start1);
		item.y = AppUtil.parseIntOr(text.substring(start1, comma2));
		int start2 = comma2 + 1;
		item.flags = AppUtil.parseIntOr(text.substring(start2, text.indexOf(124, start2)));
		return item;
	}

	/**
	 * Reads the instance field directly, so getInstance must have run first. While hideBars is
	 * set, no code is restricted.
	 */
	public static boolean isRestrictedCode(int code) {
		return !instance.hideBars && deviceInfo.isPageEnabled(code);
	}

	/**
	 * Edition 1600 needs a trade login for codes 2100 to 102099, except the credit range 4000 to
	 * 4099. Other editions need one for 2100 to 3999 and 4100 to 102099, and edition 2700 also for
	 * five alert codes. For example, code 4050 in edition 1000 falls in no range and gives false.
	 */
	public static boolean needsTradeLogin(int code) {
		boolean result = false;
		if (deviceInfo.maxRows == 1600) {
			if (!isCreditCode(code) && code >= 2100 && code < 102100) {
				result = true;
			}
		} else if (code >= 2100 && code < 4000) {
			result = true;
		} else if (code >= 4100 && code < 102100) {
			result = true;
		} else if (deviceInfo.maxRows == 2700) {
			switch (code) {
			case 1609:
			case 1612:
			case 1614:
			case 1617:
			case 1618:
				result = true;
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Credit commands are the codes 4000 to 4099.
	 */
	public static boolean isCreditCode(int code) {
		return code >= 4000 && code < 4100;
	}

	public static int getTitleHeight() {
		return getInstance().titleHeight;
	}

	public static boolean needsConfirm(int code) {
		switch (code) {
		case 2121:
		case 2123:
		case 2124:
		case 2125:
		case 2520:
		case 2521:
		case 3505:
		case 3506:
		case 4029:
		case 4030:
		case 4031:
		case 4034:
		case 4039:
		case 4040:
		case 4057:
		case 4117:
		case 4157:
		case 4158:
			return true;
		default:
			return false;
		}
	}

	public static int getToolbarHeight() {
		return getInstance().toolbarHeight;
	}

	/**
	 * Gives -1 when no login is needed, which is always the case on the phone layout
	 * (supportsFeatureA) and for local codes. Otherwise it gives 2001 when the user is not logged
	 * in. For codes 2100 to 2499 it gives 2050 without a trade login and 2116 for the codes
	 * needsConfirm lists. For example, code 2121 with both logins gives 2116.
	 */
	public static int getLoginPageFor(int code) {
		int page = -1;
		if (!deviceInfo.supportsFeatureA && !isLocalCode(code)) {
			if (!isTradeLogged()) {
				page = 2001;
			} else if (code >= 2100 && code < 2500) {
				if (!isTradeLoggedIn) {
					page = 2050;
				} else if (needsConfirm(code)) {
					page = 2116;
				}
			}
		}
		return page;
	}

	/**
	 * On the phone layout a code is allowed unless isRestrictedCode flags it; on the pad layout
	 * every code is allowed.
	 */
	public static boolean isAllowedCode(int code) {
		return !deviceInfo.supportsFeatureA || !isRestrictedCode(code);
	}

	/**
	 * Local codes are the menu codes plus any code the edition marks visible; openPage and
	 * getLoginPageFor let them through without a login.
	 */
	public static boolean isLocalCode(int code) {
		boolean bool = isMenuCode(code);
		if (!bool)
			bool = deviceInfo.isItemVisible(code);
		return bool;
	}

	public static int getScreenWidth() {
		return getInstance().screenWidth;
	}

	/**
	 * Code 1000 counts as a menu code in every edition except 1002.
	 */
	public static boolean isMenuCode(int code) {
		switch (code) {
		case 1000:
			if (deviceInfo.maxRows != 1002) {
				return true;
			}
			return false;
		case 1006:
		case 1011:
		case 1014:
		case 1015:
		case 1017:
		case 1018:
		case 1019:
		case 1026:
		case 1035:
		case 1036:
		case 1038:
		case 1098:
		case 1099:
		case 1107:
		case 1115:
		case 1140:
		case 1152:
		case 1153:
		case 1154:
		case 1155:
		case 1193:
		case 1194:
		case 1196:
		case 1197:
		case 1198:
		case 1199:
		case 1200:
		case 1202:
		case 1203:
		case 1204:
		case 1206:
		case 1207:
		case 1209:
		case 1257:
		case 1283:
		case 1285:
		case 1286:
		case 1287:
		case 1501:
		case 1502:
		case 1503:
		case 1504:
		case 1507:
		case 1511:
		case 1513:
		case 1522:
		case 1523:
		case 1524:
		case 1525:
		case 1528:
		case 1529:
		case 1532:
		case 1533:
		case 1534:
		case 1535:
		case 1536:
		case 1537:
		case 1538:
		case 1539:
		case 1542:
		case 1543:
		case 1544:
		case 1550:
		case 1551:
		case 1552:
		case 1553:
		case 1621:
		case 1947:
		case 1970:
		case 1971:
		case 2000:
		case 2001:
		case 2002:
		case 2004:
			return true;
		}
		return false;
	}

	public static int getScreenHeight() {
		return getInstance().screenHeight;
	}

	public static void resetResultCode() {
		lastResultCode = -10000;
	}

	public static boolean hasResultCode() {
		return lastResultCode > -10000;
	}

	public static int getResultCode() {
		return hasResultCode() ? lastResultCode : 0;
	}

	/**
	 * The field is cleared only after dismiss returns. If dismiss throws, the exception is dropped
	 * and the reference stays.
	 */
	public void dismissPopup() {
		if (popupWindow != null) {
			try {
				popupWindow.dismiss();
				popupWindow = null;
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Clears the service's running flag even when no intent is held. activity must be set whenever
	 * an intent is held.
	 */
	public void stopMsgService() {
		tztMsgService.running = false;
		if (msgServiceIntent != null) {
			activity.stopService(msgServiceIntent);
			msgServiceIntent = null;
		}
	}

	/**
	 * Writes file 8 as key=value lines with CRLF endings. The keys, including the spellings
	 * "lasttradeacompw" and "lingheight", are exactly the ones loadConfig reads, so both methods
	 * must change together. If opening with the create flag throws, the first handle is used. No
	 * USE key is written, so loadConfig accepts the file.
	 */
	public void saveConfig() {
		try {
			ConfigFile configFile = new ConfigFile(8, false);
			try {
				configFile = new ConfigFile(8, true);
			} catch (Exception ex) {
			}
			String text = "runcount=" + runCount + "\r\n";
			text += "autorefreshaddress=" + (autoRefreshAddress ? 1 : 0) + "\r\n";
			text += "savetradeaccount=" + (saveTradeAccount ? 1 : 0) + "\r\n";
			if (saveTradeAccount) {
				text += "lasttradeaccount=" + lastTradeAccount + "\r\n";
			}
			text += "savecompw=" + (saveComPw ? 1 : 0) + "\r\n";
			// 日志中不输出通讯密码
			String logPrefix = text;
			if (saveComPw) {
				text += "lasttradeacompw=" + lastTradeComPw + "\r\n";
			}
			// The log shows the text before the password line (logPrefix) plus everything after
			// pwEnd, so the lasttradeacompw line is the only one left out.
			int pwEnd = text.length();
			text += "savetraderzrqaccount=" + (saveRzrqAccount ? 1 : 0) + "\r\n";
			if (saveRzrqAccount) {
				text += "lasttraderzrqaccount=" + lastRzrqAccount + "\r\n";
			}
			text += "jiaoyizhanghaoaccout=" + jiaoyiAccount + "\r\n";
			text += "autopushmsg=" + (usePush ? 1 : 0) + "\r\n";
			text += "hqrefresh=" + (hqRefresh ? 1 : 0) + "\r\n";
			text += "hqrefreshtime=" + hqRefreshTime + "\r\n";
			text += "klinefuquan=" + kLineFuquan + "\r\n";
			text += "techsetindicate=";
			// When no grid has been loaded yet, the system default is parsed and kept in the
			// field.
			if (techSetIndicate == null) {
				techSetIndicate = AppUtil.parseGrid(getSystemSetting().getValue("techsetindicate"));
			}
			// Each row is written as cells joined by "," and ended by "|", so
			// {{"MA","5"},{"VOL","10"}} becomes "MA,5|VOL,10|".
			for (int i = 0; i < techSetIndicate.length; i++) {
				for (int k = 0; k < techSetIndicate[i].length - 1; k++) {
					text += techSetIndicate[i][k] + ",";
				}
				text += techSetIndicate[i][techSetIndicate[i].length - 1] + "|";
			}
			text += "\r\n";
			text += "mainfont=" + mainFont + "\r\n";
			text += "hqfont=" + hqFont + "\r\n";
			text += "lingheight=" + lineHeight + "\r\n";
			text += "zxid=" + zxId + "\r\n";
			text += "hqmenuversion=" + hqMenuVersion + "\r\n";
			text += "hqmenucrc=" + hqMenuCrc + "\r\n";
			text += "hqmenucount=" + hqMenuCount + "\r\n";
			text += "activesmsinfo=" + activeSmsInfo + "\r\n";
			LogUtil.logInfo("saveconfig", logPrefix + text.substring(pwEnd));
			configFile.write(text.getBytes());
			configFile.close();
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
	}

	/**
	 * The keys must match the ones loadPushConfig reads, including the spelling "pushonlywify".
	 */
	public void savePushConfig() {
		try {
			ConfigFile configFile = new ConfigFile(26, false);
			try {
				configFile = new ConfigFile(26, true);
			} catch (Exception ex) {
			}
			String text = "autopushmsg=" + (usePush ? 1 : 0) + "\r\n";
			text += "pushonlywify=" + (pushOnlyWifi ? 1 : 0) + "\r\n";
			text += "noticewithsound=" + (noticeWithSound ? 1 : 0) + "\r\n";
			text += "noticewithshake=" + (noticeWithShake ? 1 : 0) + "\r\n";
			text += "pushtimespan=" + pushTimeSpan + "\r\n";
			text += "pushbegindate=" + pushBeginDate + "\r\n";
			configFile.write((text + "pushenddate=" + pushEndDate + "\r\n").getBytes());
			configFile.close();
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
	}

	/**
	 * A missing or unreadable file 26 leaves the push defaults untouched. With text present, a
	 * missing flag key reads as on (see isConfigOn), and pushtimespan defaults to 5.
	 */
	public void loadPushConfig() {
		try {
			ConfigFile configFile = new ConfigFile(26, false);
			byte[] arrayOfByte = configFile.read();
			configFile.close();

			if ((arrayOfByte != null) && (arrayOfByte.length > 0)) {
				String text = new String(arrayOfByte);
				if (!AppUtil.isNullOrEmpty(text)) {
					this.usePush = isConfigOn(text, "autopushmsg");
					this.pushOnlyWifi = isConfigOn(text, "pushonlywify");
					this.noticeWithSound = isConfigOn(text, "noticewithsound");
					this.noticeWithShake = isConfigOn(text, "noticewithshake");
					this.pushTimeSpan = getConfigInt(text, "pushtimespan", 5);
					this.pushBeginDate = getConfigString(text, "pushbegindate", "");
					this.pushEndDate = getConfigString(text, "pushenddate", "");
				}
			}
		} catch (Exception ex) {
		}
	}

	public String readMessageList() {
		return readConfigText(27);
	}

	public void clearMessageList() {
		saveMessageList("", true);
	}

	public String readCustomData() {
		return readConfigText(28);
	}

	public String readStockHistory() {
		return readConfigText(29);
	}

	public String readAccountData() {
		return readConfigText(30);
	}

	/**
	 * Shared reader for the text slots: 27 messages, 28 custom data, 29 stock history, 30 account
	 * data and 32 local data. An empty or unreadable file gives "".
	 */
	private String readConfigText(int fileId) {
		try {
			ConfigFile configFile = new ConfigFile(fileId, false);
			byte[] data = configFile.read();
			configFile.close();
			if (data != null && data.length > 0) {
				return new String(data);
			}
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * File 22 stores the version of the current welcome image, and file 23 holds the image itself.
	 * The phone layout picks its URL setting by height: 533 and up, 480 and up, or lower. The pad
	 * layout uses 600 and below, 1024 and below, or higher. The request is the URL plus the stored
	 * version, or plus "0" when none is stored.
	 */
	public void updateWelcomeImage() {
		ConfigFile configFile = new ConfigFile(22, false);
		String version = "";
		try {
			version = configFile.readString(0, configFile.getLength());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		int height = toPixels(displayHeight);
		String url;
		if (deviceInfo.supportsFeatureA) {
			if (height >= 533) {
				url = getSystemSetting().getValue("tztwelcomeurl800");
			} else if (height >= 480) {
				url = getSystemSetting().getValue("tztwelcomeurl480");
			} else {
				url = getSystemSetting().getValue("tztwelcomeurl320");
			}
		} else if (height <= 600) {
			url = getSystemSetting().getValue("tztwelcomeurl600");
		} else if (height <= 1024) {
			url = getSystemSetting().getValue("tztwelcomeurl1024");
		} else {
			url = getSystemSetting().getValue("tztwelcomeurl1280");
		}
		if (!AppUtil.isNullOrEmpty(url)) {
			String result = AppUtil.fetchRedirectUrl(version.equals("") ? url + "0" : url + version);
			if (!result.equals("")) {
				String[] parts = result.split("\\|");
				// 返回 "图片地址|版本号"，版本变化时才更新
				if (parts != null && parts.length > 1 && !parts[1].equals(version)) {
					Bitmap bitmap = AppUtil.downloadBitmap(parts[0]);
					if (bitmap != null) {
						try {
							AppUtil.saveBitmap(23, bitmap);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// The version is recorded only after a bitmap has been downloaded, so a
						// failed download is retried on the next call.
						try {
							configFile.write(parts[1]);
							configFile.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}

	public String readLocalData() {
		return readConfigText(32);
	}

	/**
	 * File 8 is accepted only when its USE entry is absent, empty or "-1"; any other value deletes
	 * the file and keeps the defaults. Missing keys keep the current field values through
	 * getConfigInt's fallback. There are two exceptions: isConfigOn reads a missing flag as on,
	 * and the account strings fall back to "".
	 */
	public void loadConfig() {
		try {
			ConfigFile configFile = new ConfigFile(8, false);
			byte[] arrayOfByte = configFile.read();
			configFile.close();
			if ((arrayOfByte == null) || (arrayOfByte.length <= 0)) {
				return;
			}
			String ret = new String(arrayOfByte);

			if (AppUtil.isNullOrEmpty(ret)) {
				return;
			}

			boolean b_end = getConfigString(ret, "USE", "").equals("")
					|| getConfigString(ret, "USE", "").equals("-1");

			if (!b_end) {
				configFile.delete();
				return;
			}

			// 日志中不输出通讯密码
			String logText = ret;
			String comPw = getConfigString(ret, "lasttradeacompw", "");
			if (comPw.length() > 0) {
				logText = logText.replace("lasttradeacompw=" + comPw, "lasttradeacompw=***");
			}
			LogUtil.logInfo("getconfig", logText);

			this.runCount = getConfigInt(ret, "runcount", this.runCount);
			this.autoRefreshAddress = isConfigOn(ret, "autorefreshaddress");
			this.lastTradeAccount = getConfigString(ret, "lasttradeaccount", "");
			this.lastRzrqAccount = getConfigString(ret, "lasttraderzrqaccount", "");
			this.saveRzrqAccount = isConfigOn(ret, "savetraderzrqaccount");
			this.saveTradeAccount = isConfigOn(ret, "savetradeaccount");
			this.saveComPw = isConfigOn(ret, "savecompw");
			this.lastTradeComPw = getConfigString(ret, "lasttradeacompw", "");
			this.jiaoyiAccount = getConfigString(ret, "jiaoyizhanghaoaccout", "");

			this.usePush = isConfigOn(ret, "autopushmsg");
			this.hqRefresh = isConfigOn(ret, "hqrefresh");
			this.hqRefreshTime = getConfigInt(ret, "hqrefreshtime", this.hqRefreshTime);
			this.kLineFuquan = getConfigInt(ret, "klinefuquan", this.kLineFuquan);

			String str = getConfigString(ret, "techsetindicate", "");
			String techSetIndicate = getSystemSetting().getValue("techsetindicate");
			// The saved grid is used only when it is present, is not "-1" and has as many rows as
			// the system default. Otherwise the default replaces it, so a change in the default's
			// row count discards the saved indicator settings.
			if ((str == null) || (str.length() == 0) || str.equals("-1")
					|| (AppUtil.parseGrid(str).length != AppUtil
							.parseGrid(techSetIndicate).length))
				str = techSetIndicate;
			this.techSetIndicate = AppUtil.parseGrid(str);
			this.mainFont = getConfigInt(ret, "mainfont", this.mainFont);
			this.hqFont = getConfigInt(ret, "hqfont", this.hqFont);
			this.lineHeight = getConfigInt(ret, "lingheight", this.lineHeight);
			// Worked example: a stored "zxid=0" gives "0", and a missing key gives "-1". Both are
			// below 1, so zxId falls back to "1".
			this.zxId = (""
					+ getConfigInt(ret, "zxid", -1));

			if (zxId == null || zxId.length() < 1
					|| AppUtil.parseIntOr(zxId) < 1)
				zxId = "1";
			this.hqMenuVersion = getConfigString(ret, "hqmenuversion", "");
			this.hqMenuCrc = getConfigString(ret, "hqmenucrc", "");
			this.hqMenuCount = getConfigInt(ret, "hqmenucount", 0);
			this.activeSmsInfo = getConfigString(ret, "activesmsinfo", "");
		} catch (Exception localException) {
		}

	}

	/**
	 * Creates any missing address object first, so the fields are non-null even when the file read
	 * fails. With saved text, each link gets its force-port flag, host, prefixed address and port
	 * (default 7778), then buildHoleAddress runs. An empty or missing file 33 is replaced with the
	 * current values through saveAddressConfig.
	 */
	public void loadAddressConfig() {
		try {
			if (this.addressHq == null)
				this.addressHq = new LinkAddress(0);
			if (this.addressJh == null)
				this.addressJh = new LinkAddress(3);
			if (this.addressJy == null)
				this.addressJy = new LinkAddress(1);
			if (this.addressZx == null)
				this.addressZx = new LinkAddress(2);

			ConfigFile configFile = new ConfigFile(33, false);
			byte[] arrayOfByte = configFile.read();
			configFile.close();
			if ((arrayOfByte != null) && (arrayOfByte.length > 0)) {
				String ret = new String(arrayOfByte);
				if (!AppUtil.isNullOrEmpty(ret)) {
					LogUtil.logError("AddressConfig", "========GetAddressConfig()\r\n"
							+ ret);

					this.addressHq.forcePort = isConfigOn(ret,
							"forcehqaddressport");
					this.addressHq.lastHost = getConfigString(ret, "commhqaddress",
							this.addressHq.host);
					// Hosts are kept with a trailing "&", which is added when absent. So "hostA"
					// becomes "hostA&", and an absent jh host becomes "&".
					if (!this.addressHq.lastHost.endsWith("&")) {
						this.addressHq.lastHost = (this.addressHq.lastHost + "&");
					}
					this.addressHq.host = this.addressHq.lastHost;
					LogUtil.logError("RefreshAddress",
							"AddressConfig:GetAddressConfig,HoleAddress="
									+ this.addressHq.lastHost);

					this.addressHq.qzAddress = getConfigString(ret, "qzhqaddress",
							"");
					this.addressHq.port = getConfigInt(ret, "hqport", 7778);
					this.addressHq.buildHoleAddress();

					this.addressJh.forcePort = isConfigOn(ret,
							"forcejhaddressport");
					this.addressJh.lastHost = getConfigString(ret, "commjhaddress",
							"");
					if (!this.addressJh.lastHost.endsWith("&")) {
						this.addressJh.lastHost = (this.addressJh.lastHost + "&");
					}
					this.addressJh.host = this.addressJh.lastHost;

					this.addressJh.qzAddress = getConfigString(ret, "qzjhaddress",
							"");
					this.addressJh.port = getConfigInt(ret, "jhport", 7778);
					this.addressJh.buildHoleAddress();

					this.addressJy.forcePort = isConfigOn(ret,
							"forcejyaddressport");
					// The jy and zx hosts fall back to addressHq.host, which by now holds the hq
					// value just read, so an unset link shares the hq host.
					this.addressJy.lastHost = getConfigString(ret, "commjyaddress",
							this.addressHq.host);
					if (!this.addressJy.lastHost.endsWith("&")) {
						this.addressJy.lastHost = (this.addressJy.lastHost + "&");
					}
					this.addressJy.host = this.addressJy.lastHost;

					this.addressJy.qzAddress = getConfigString(ret, "qzjyaddress",
							"");
					this.addressJy.port = getConfigInt(ret, "jyport", 7778);
					this.addressJy.buildHoleAddress();

					this.addressZx.forcePort = isConfigOn(ret,
							"forcezxaddressport");
					this.addressZx.lastHost = getConfigString(ret, "commzxaddress",
							this.addressHq.host);
					if (!this.addressZx.lastHost.endsWith("&")) {
						this.addressZx.lastHost = (this.addressZx.lastHost + "&");
					}
					this.addressZx.host = this.addressZx.lastHost;
					this.addressZx.qzAddress = getConfigString(ret, "qzzxaddress",
							"");
					this.addressZx.port = getConfigInt(ret, "zxport", 7778);
					this.addressZx.buildHoleAddress();
				}
			} else {
				saveAddressConfig();
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * The keys mirror the ones loadAddressConfig reads; each link's lastHost is written, not its
	 * host.
	 */
	public void saveAddressConfig() {
		try {
			ConfigFile configFile = new ConfigFile(33, false);
			try {
				configFile = new ConfigFile(33, true);
			} catch (Exception ex) {
			}
			String text = "forcehqaddressport=" + (addressHq.forcePort ? "1" : "0") + "\r\n";
			text += "qzhqaddress=" + addressHq.qzAddress + "\r\n";
			text += "commhqaddress=" + addressHq.lastHost + "\r\n";
			text += "hqport=" + addressHq.port + "\r\n";
			text += "forcejhaddressport=" + (addressJh.forcePort ? "1" : "0") + "\r\n";
			text += "qzjhaddress=" + addressJh.qzAddress + "\r\n";
			text += "commjhaddress=" + addressJh.lastHost + "\r\n";
			text += "jhport=" + addressJh.port + "\r\n";
			text += "forcejyaddressport=" + (addressJy.forcePort ? "1" : "0") + "\r\n";
			text += "qzjyaddress=" + addressJy.qzAddress + "\r\n";
			text += "commjyaddress=" + addressJy.lastHost + "\r\n";
			text += "jyport=" + addressJy.port + "\r\n";
			text += "forcezxaddressport=" + (addressZx.forcePort ? "1" : "0") + "\r\n";
			text += "qzzxaddress=" + addressZx.qzAddress + "\r\n";
			text += "commzxaddress=" + addressZx.lastHost + "\r\n";
			text += "zxport=" + addressZx.port + "\r\n";
			LogUtil.logError("AddressConfig", "========SaveAddressConfig()\r\n" + text);
			configFile.write(text.getBytes());
			configFile.close();
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
	}

	/**
	 * File 24 holds the trade stock list and file 25 the self-stock list, both as comma-terminated
	 * codes.
	 */
	public void saveTradeStocks() {
		saveStockList(tradeStockList, 24, false);
	}

	public void loadTradeStocks() {
		tradeStockList = readStockList(24);
	}

	/**
	 * Clearing saves with force, so the empty list overwrites the stored one.
	 */
	public void clearTradeStocks() {
		tradeStockList = new Vector<>();
		saveStockList(tradeStockList, 24, true);
	}

	/**
	 * When the list holds exactly the default codes from defaultselfstock, in any order, an empty
	 * list is saved instead. The match requires the same size and every default to be found in the
	 * list.
	 */
	public void saveSelfStocks() {
		Vector toSave = selfStockList;
		if (selfStockList != null) {
			String defaults = getSystemSetting().getValue("defaultselfstock");
			if (!AppUtil.isNullOrEmpty(defaults)) {
				String[] codes = AppUtil.splitToArray(defaults, "|");
				// 自选股与默认自选股完全相同时不保存
				if (codes.length == selfStockList.size()) {
					int matched = 0;
					for (int i = 0; i < codes.length; i++) {
						for (int k = 0; k < selfStockList.size(); k++) {
							if (codes[i].equals(selfStockList.elementAt(k))) {
								matched++;
								break;
							}
						}
					}
					if (codes.length == matched) {
						toSave = new Vector<>();
					}
				}
			}
		}
		// Without force, saveStockList writes an empty list only when the stored list has at most
		// one entry, so an older stored copy can remain.
		saveStockList(toSave, 25, false);
	}

	public void loadSelfStocks() {
		selfStockList = readStockList(25);
	}

	public void clearSelfStocks() {
		selfStockList = new Vector<>();
		saveStockList(selfStockList, 25, true);
	}

	/**
	 * Prepends the stored log file to the in-memory log and rewrites file 14 with the result, so
	 * the file accumulates across saves. The in-memory log is emptied only after a successful
	 * write.
	 */
	public void saveLog() {
		LogUtil.logTag = (readLogFile() + LogUtil.logTag);
		try {
			ConfigFile configFile = new ConfigFile(14, true);
			configFile.write(LogUtil.logTag.getBytes());
			configFile.close();
			LogUtil.logTag = "";
		} catch (Exception localException) {
			LogUtil.logError("error", LogUtil.stackTraceToString(localException));
		}
	}

	public String readLogFile() {
		try {
			ConfigFile configFile = new ConfigFile(14, false);
			byte[] data = configFile.read();
			configFile.close();
			if (data != null && data.length > 0) {
				return new String(data);
			}
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
		return "";
	}

	public void clearLog() {
		ConfigFile.deleteAll();
		LogUtil.logTag = "";
	}

	/**
	 * Returns the menu saved in file 11, or the tzt_defaultHqMenu.ini asset when that file is
	 * empty or cannot be read.
	 */
	public String readHqMenu() {
		String text = "";
		try {
			ConfigFile configFile = new ConfigFile(11, false);
			byte[] data = configFile.read();
			configFile.close();
			if (data != null && data.length > 0) {
				return new String(data);
			}
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
		if (AppUtil.isNullOrEmpty("")) {
			text = readDefaultHqMenu();
		}
		return text;
	}

	/**
	 * Integer conversion from dp to pixels with 160 dpi as the baseline. At densityDpi 240, 40
	 * becomes 60; before initScreen sets densityDpi, every result is 0.
	 */
	public int toPixels(int dip) {
		return densityDpi * dip / 160;
	}

	/**
	 * A stored value of exactly -1 cannot be told apart from a missing key and also yields the
	 * default.
	 */
	public int getConfigInt(String source, String key, int defaultInt) {
		String val = findConfigLine(source, key, true);
		if (!val.equals("-1")) {
			return AppUtil.parseIntOr(val);
		}

		return defaultInt;
	}

	/**
	 * A MyScrollView is unwrapped to its view group, and null passes through as null. Any other
	 * view is cast and must be a ViewGroupBase.
	 */
	public ViewGroupBase toViewGroup(View view) {
		return view instanceof MyScrollView ? ((MyScrollView) view).viewGroup : (ViewGroupBase) view;
	}

	public String getConfigString(String source, String key,
			String defaultValue) {
		String ret = findConfigLine(source, key, true);
		if (!ret.equals("-1")) {
			return ret;
		}

		return defaultValue;
	}

	/**
	 * Null and empty entries are removed from the list in place while joining, and each kept entry
	 * is followed by ",". So ["a", "", "b"] becomes "a,b," and the list shrinks to ["a", "b"]. A
	 * null list gives "".
	 */
	public String joinList(Vector list) {
		String text = "";
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String item = (String) list.elementAt(i);
				if (!AppUtil.isNullOrEmpty(item)) {
					text = text + item + ",";
				} else {
					list.remove(i);
					i--;
				}
			}
			if (text.startsWith(",")) {
				text = text.substring(1, text.length());
			}
			return text;
		}
		new Vector<>();
		return text;
	}

	/**
	 * Shows each tip once: the flag is cleared and persisted before the image appears, so the tip
	 * does not come back on the next run. popupBitmap must already have been drawn by
	 * drawFeatureTip. The image fills the screen at reduced opacity in a focusable popup whose key
	 * and touch listeners receive this object.
	 */
	public synchronized void showFlagOverlay(int type, int pos) {
		if (featureTips[pos]) {
			ImageView imageView = new ImageView(activity);
			imageView.setOnKeyListener(new DialogKeyListener(this));
			imageView.setOnTouchListener(new DialogTouchListener(this));

			featureTips[pos] = false;
			saveFeaturesTips();
			imageView.setImageBitmap(this.popupBitmap);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth, screenHeight));
			imageView.setAlpha(160);
			popupWindow = new PopupWindow(imageView, screenWidth, screenHeight,
					true);

			popupWindow.showAtLocation(imageView, Gravity.CENTER, 0, 0);
			popupType = type;
			if (popupWindow == null) {
			}
		}
	}

	/**
	 * Stores the info parameter for the chosen row. Most codes take column 4 of that row. 20193
	 * stores a fixed "56", 20194 and 20198 store an empty value, and 20195 leaves the parameter
	 * unchanged.
	 */
	public void setInfoParam(int code, int row, String[][] table) {
		switch (code) {
		case 20191:
			AppUtil.setParam("PARAM_INFOSTRING", table[row][4]);
			break;
		case 20192:
			AppUtil.setParam("PARAM_INFOSTRING", table[row][4]);
			break;
		case 20193:
			AppUtil.setParam("PARAM_INFOSTRING", "56");
			break;
		case 20194:
			AppUtil.setParam("PARAM_INFOSTRING", "");
			break;
		case 20195:
			break;
		case 20196:
			AppUtil.setParam("PARAM_INFOSTRING", table[row][4]);
			break;
		case 20197:
			AppUtil.setParam("PARAM_INFOSTRING", table[row][4]);
			break;
		case 20198:
			AppUtil.setParam("PARAM_INFOSTRING", "");
			break;
		default:
			AppUtil.setParam("PARAM_INFOSTRING", table[row][4]);
			break;
		}
	}

	/**
	 * Any positive type first closes the current popup, even a type the switch does not handle,
	 * which then returns without showing anything. The default width is the smaller of two fifths
	 * of the screen width and 337 dp. The default height is the smaller of 497 dp and the screen
	 * height. For example, a 1280 by 800 screen at 160 dpi gives 337 by 497.
	 */
	public synchronized void showPopupView(int type, View view, Bounds bounds, ViewGroupBase base) {
		int pageCode = 0;
		if (type > 0) {
			dismissPopup();
			int width;
			if (getInstance().screenWidth * 2 / 5 < toPixels(337)) {
				width = getInstance().screenWidth * 2 / 5;
			} else {
				width = toPixels(337);
			}
			int height = Math.min(toPixels(497), screenHeight);
			View popupView;
			// Types 1512 and 1514 override this size: 1512 takes the search background's intrinsic
			// size, and 1514 spans the screen width.
			switch (type) {
			case 1152:
			case 1153:
			case 1513:
				popupView = base.navigator.createPage(activity, base, type, new Bounds(0, 0, width, height), false, true);
				((ContentLayout) popupView).onVisible(false);
				break;
			case 1512:
				width = activity.getResources().getDrawable(AppUtil.getDrawableId(activity, "tzt_padquerysearchbg"))
						.getIntrinsicWidth();
				height = activity.getResources().getDrawable(AppUtil.getDrawableId(activity, "tzt_padquerysearchbg"))
						.getIntrinsicHeight();
				popupView = inflate(AppUtil.getLayoutId(activity, "tzt_padquerykeyboard"));
				break;
			case 1514:
				if (view instanceof ContentLayout) {
					pageCode = ((ContentLayout) view).state.colorIndex;
				} else if (view instanceof FormBase) {
					pageCode = ((FormBase) view).pageModel.colorIndex;
				}
				popupView = new ToolbarMenu(activity, base, pageCode);
				width = getInstance().screenWidth;
				break;
			case 1518:
				popupView = new SelfStockView(activity, base, type, new Bounds(0, 0, width, height));
				((ContentLayout) popupView).onVisible(false);
				break;
			case 1538:
			case 1539:
				popupView = new TechPanel(activity, base, type,
						new Bounds(0, 0, bounds.getWidth(), bounds.getHeight()));
				((TechPanel) popupView).setMenuView(view);
				((ContentLayout) popupView).onVisible(false);
				break;
			case 2001:
				popupView = new LoginView(activity, base, type, new Bounds(0, 0, width, height));
				if (!AppUtil.isNullOrEmpty(mobileCode) && deviceInfo.maxRows == 2600) {
					((ContentLayout) popupView).onVisible(false);
				}
				break;
			case 2050:
				if (deviceInfo.maxRows != 2502 && deviceInfo.maxRows != 2500) {
					popupView = new TradeLoginView(activity, base, type, new Bounds(0, 0, width, height));
				} else {
					popupView = deviceInfo.createView(activity, base, type, new Bounds(0, 0, width, height));
				}
				((ContentLayout) popupView).onVisible(false);
				break;
			case 4020: // the credit login, after a credit command's session expired
				popupView = new TradeLoginView(activity, base, type, new Bounds(0, 0, width, height));
				((ContentLayout) popupView).onVisible(false);
				break;
			case 2051:
				popupView = new AddAccountView(activity, base, type, new Bounds(0, 0, width, height));
				((ContentLayout) popupView).onVisible(false);
				break;
			case 2116:
				popupView = new DateRangeQueryView(activity, base, type, new Bounds(0, 0, width, height));
				((ContentLayout) popupView).onVisible(false);
				break;
			default:
				return;
			}
			// Placement depends on the type. 1512 gets a virtual keyboard and sits at the top
			// right when bounds are empty, otherwise it drops down offset by them. 1514 sits at
			// the bottom above the toolbar. 1538 and 1539 sit at the given bounds, so bounds must
			// be non-null for them. 1513, 1153, 1152 and 1518 are centred as they are, and all
			// others are wrapped in a scroll view and centred.
			if (popupView != null) {
				if (type == 1512) {
					popupWindow = new PopupWindow(popupView, width, height, true);
					new VirtualKeyboard(popupView, activity, base.contentView);
					popupWindow.setBackgroundDrawable(activity.getResources()
							.getDrawable(AppUtil.getDrawableId(activity, "tzt_padquerysearchbg")));
					if (Bounds.isEmpty(bounds)) {
						popupWindow.showAtLocation(popupView, 0, getScreenWidth() - width, titleHeight + getTopOffset());
					} else {
						popupWindow.showAsDropDown(popupView, bounds.right - width, bounds.getHeight() + getTopOffset());
					}
				} else if (type == 1514) {
					// Returning here leaves no popup open, since the previous one was dismissed
					// above.
					if (AppUtil.isNullOrEmpty(((ToolbarMenu) popupView).getMenuCode())) {
						return;
					}
					popupWindow = new PopupWindow(popupView, width, -2, true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.showAtLocation(popupView, 80, 0, getToolbarHeight());
					((ToolbarMenu) popupView).setPopup(popupWindow);
				} else if (type != 1513 && type != 1153 && type != 1152 && type != 1518) {
					if (type != 1538 && type != 1539) {
						ScrollView scrollView = new ScrollView(activity);
						scrollView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
						scrollView.addView(popupView);
						popupWindow = new PopupWindow(scrollView, width, height, true);
						popupWindow.setBackgroundDrawable(activity.getResources()
								.getDrawable(AppUtil.getDrawableId(activity, "tzt_popupwindowbg")));
						popupWindow.showAtLocation(scrollView, 17, 0, 0);
					} else {
						popupWindow = new PopupWindow(popupView, bounds.getWidth(), bounds.getHeight(), true);
						popupWindow.setBackgroundDrawable(activity.getResources()
								.getDrawable(AppUtil.getDrawableId(activity, "tzt_techmenubg")));
						popupWindow.showAtLocation(popupView, 51, bounds.left, bounds.top);
					}
				} else {
					popupWindow = new PopupWindow(popupView, width, height, true);
					popupWindow.setBackgroundDrawable(activity.getResources()
							.getDrawable(AppUtil.getDrawableId(activity, "tzt_popupwindowbg")));
					popupWindow.showAtLocation(popupView, 17, 0, 0);
				}
				this.popupType = type;
				if (popupWindow != null) {
					popupWindow.setOnDismissListener(new PopupDismissHandler(this, type, base));
				}
			}
		}
	}

	public void switchPage(int pageId, ViewGroupBase base) {
		if (base != null) {
			((PadViewGroup) base).backToMode(pageId);
		}
	}

	/**
	 * Paints the tip images for guide 0 or 1 onto a new full-screen RGB_565 bitmap. Each rect's
	 * top is first moved down by the bottom of the view's content area, which changes the caller's
	 * array. Guide 0 also adds the header image height and needs three rects; guide 1 needs four.
	 * An exception is dropped and leaves a partly drawn bitmap in popupBitmap.
	 */
	public void drawFeatureTip(int tipIndex, Bounds[] rects, View view) {
		if (featureTips[tipIndex]) {
			try {
				popupBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(popupBitmap);
				Bitmap arrow = new BitmapWrapper(activity, "tzt_dh_gl").bitmap;
				Paint paint = new Paint();
				paint.setTextAlign(Paint.Align.CENTER);
				for (int i = 0; i < rects.length; i++) {
					Bounds rect = rects[i];
					int top = rect.top;
					rect.top = ((ViewGroupBase) view).contentView.getBottom() + top;
				}
				switch (tipIndex) {
				case 0: {
					Bitmap header = new BitmapWrapper(activity, "tzt_dh_sy_hd").bitmap;
					for (int i = 0; i < rects.length; i++) {
						rects[i].top += header.getHeight();
					}
					canvas.drawBitmap(header, rects[0].left, rects[0].top, paint);
					Bitmap toHeader = new BitmapWrapper(activity, "tzt_dh_sy_tohd").bitmap;
					float x = rects[0].left;
					float y = rects[0].top;
					canvas.drawBitmap(toHeader, x, header.getHeight() + y, paint);
					canvas.drawBitmap(new BitmapWrapper(activity, "tzt_dh_sy_wz").bitmap, rects[1].left,
							rects[1].top, paint);
					canvas.drawBitmap(arrow, rects[2].left, rects[2].top, paint);
					canvas.drawBitmap(new BitmapWrapper(activity, "tzt_dh_sy_top").bitmap,
							rects[2].left + arrow.getWidth() / 2, (float) rects[2].top - arrow.getHeight(), paint);
					break;
				}
				case 1:
					canvas.drawBitmap(arrow, rects[0].left, rects[0].top, paint);
					canvas.drawBitmap(new BitmapWrapper(activity, "tzt_dh_fs_topl").bitmap,
							rects[0].left + arrow.getWidth() / 2, (float) rects[0].top + arrow.getHeight(), paint);
					canvas.drawBitmap(arrow, rects[1].left, rects[1].top, paint);
					canvas.drawBitmap(new BitmapWrapper(activity, "tzt_dh_fs_topr").bitmap, rects[1].left,
							(float) rects[1].top + arrow.getHeight(), paint);
					canvas.drawBitmap(new BitmapWrapper(activity, "tzt_dh_fs_wz").bitmap, rects[2].left,
							rects[2].top, paint);
					canvas.drawBitmap(new BitmapWrapper(activity, "tzt_dh_fs_hd").bitmap, rects[3].left,
							rects[3].top, paint);
					break;
				default:
					break;
				}
				canvas.save(31);
				canvas.restore();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * On the phone layout the command goes to the view group's onCommand, except that code 1000 is
	 * ignored when the page showing for it already reports 1000. The pad layout checks in order.
	 * Non-local codes without a login open the login view, and trade codes without a trade login
	 * open the 2050 popup. Codes above 10000 map to page code/10, and anything else makes an
	 * existing view visible.
	 */
	public void openPage(Activity parent, View view, TableState action, Bounds bounds, int code, String title,
			boolean flag1, boolean flag2) {
		ViewGroupBase base = toViewGroup(view);
		if (deviceInfo.supportsFeatureA) {
			if (base != null) {
				if (code == 1000) {
					View current = base.findViewByTag(code);
					int currentCode;
					if (current instanceof MyScrollView) {
						View content = ((MyScrollView) current).child;
						if (content instanceof MenuPage) {
							currentCode = ((MenuPage) content).state.colorIndex;
						} else {
							currentCode = 0;
						}
					} else if (current instanceof DateRangeQueryView) {
						currentCode = ((DateRangeQueryView) current).state.colorIndex;
					} else {
						currentCode = 0;
					}
					if (currentCode == code) {
						return;
					}
				}
				base.onCommand(action, view, code, title, flag1, flag2);
			}
		} else if (base != null) {
			if (!isLocalCode(code) && !isLoggedIn) {
				setLastResultCode(code);
				if (deviceInfo.maxRows == 1600) {
					((ContentLayout) deviceInfo.createView(parent, base, 2001, bounds)).onVisible(false);
				} else {
					new LoginView(parent, base, 2001, bounds).onVisible(false);
				}
			} else if (needsTradeLogin(code) && !isTradeLoggedIn) {
				setLastResultCode(code);
				showPopupView(2050, null, null, base);
			} else if (code > 10000) {
				// Worked example: 21031 gives page 2103, which is shown; any other page reached by
				// this branch is ignored.
				int pageId = code / 10;
				switch (pageId) {
				case 2103:
				case 2104:
					((PadViewGroup) base).showCodePage(pageId);
					break;
				default:
					break;
				}
			} else {
				View target = base.findViewByTag(code);
				if (target instanceof MyScrollView) {
					target = ((MyScrollView) target).child;
				}
				if (target == null) {
					// When no view exists for the code, action 2116 falls back to the 2100 view,
					// and action 2001 shows the page given by AppUtil.loadCounter.
					if (action.colorIndex == 2116) {
						target = base.findViewByTag(2100);
						if (target instanceof MyScrollView) {
							target = ((MyScrollView) target).child;
						}
					} else if (action.colorIndex == 2001 && base != null) {
						((PadViewGroup) base).showPage(AppUtil.loadCounter, false);
						return;
					}
				}
				if (target instanceof ContentLayout) {
					((ContentLayout) target).onVisible(false);
				}
			}
		}
	}

	/**
	 * Must run before the pixel getters, since it sets densityDpi and the screen size from the
	 * given bounds. Bar heights are 0 when hideBars is set. Otherwise the edition's fontSize and
	 * colorScheme values are taken as dp and converted, so 40 dp at 240 dpi gives 60 pixels.
	 */
	public void initScreen(Activity parent, Bounds bounds) {
		parent.getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = parent.getApplicationContext().getResources().getDisplayMetrics();
		densityDpi = displayMetrics.densityDpi;
		density = displayMetrics.density;
		LogUtil.logError("densityDpi", "densityDpi = " + densityDpi);
		LogUtil.logError("densityDpi", "density = " + density);
		displayHeight = displayMetrics.heightPixels;
		screenHeight = bounds.getHeight();
		screenWidth = bounds.getWidth();
		if (hideBars) {
			toolbarHeight = 0;
			titleHeight = 0;
		} else {
			titleHeight = deviceInfo.fontSize;
			toolbarHeight = deviceInfo.colorScheme;
			titleHeight = toPixels(titleHeight);
			toolbarHeight = toPixels(toolbarHeight);
		}
	}

	/**
	 * A failure to start the viewer is dropped; with exit set, state is still saved and the app
	 * ends through exitApp.
	 */
	public void openUrl(Activity parent, String url, boolean exit, ViewGroupBase base) {
		try {
			Uri uri = Uri.parse(url);
			parent.startActivity(new Intent("android.intent.action.VIEW", uri));
		} catch (Exception ex) {
		}
		if (exit) {
			exitApp(base);
		}
	}

	/**
	 * Writes only when forced or when both the mobile code and the check key are non-empty. logout
	 * forces the write, so the stored values become empty. The check key is masked in both logs,
	 * and a failure queues the same error report request as loadMobilePass.
	 */
	public void saveMobilePass(Context context, boolean force) {
		try {
			if (force || !AppUtil.isNullOrEmpty(mobileCode) && !AppUtil.isNullOrEmpty(checkKey)) {
				ConfigFile configFile = new ConfigFile(18, false);
				try {
					configFile = new ConfigFile(18, true);
				} catch (Exception ex) {
				}
				String text = "mobilecode=" + mobileCode + "\r\ncheckkey=" + checkKey + "\r\n";
				String logText = "mobilecode=" + mobileCode + "\r\ncheckkey=***\r\n";
				LogUtil.logError("SaveMobilePass", logText);
				configFile.write(text.getBytes());
				configFile.close();
				appendLog("SaveMobilePass()\r\n" + logText);
			}
		} catch (Exception ex) {
			appendLog("SaveMobilePass()\r\n" + LogUtil.stackTraceToString(ex));
			ResponsePacket packet = new ResponsePacket(41040, 0, new ErrorReportPage(activity, null, 1523, null));
			if (packet != null) {
				packet.ready = true;
				LinkManager.getInstance(packet.ready).addAction(packet);
			}
			LogUtil.logError("SaveMobilePass", LogUtil.stackTraceToString(ex));
		}
	}

	/**
	 * Does nothing when the bars are hidden. The phone layout finds the header layout through a
	 * scroll view, a view group or the view itself, and shows the left, title and right texts. The
	 * pad layout updates only the title of the PadViewGroup.
	 */
	public void setTitle(View view, String title, String leftText, String rightText, ContentPage page) {
		if (!hideBars) {
			if (deviceInfo.supportsFeatureA) {
				ContentLayout layout;
				if (view instanceof MyScrollView) {
					layout = (ContentLayout) ((MyScrollView) view).viewGroup.headerView;
				} else if (view instanceof ViewGroupBase) {
					layout = (ContentLayout) ((ViewGroupBase) view).headerView;
				} else {
					layout = (ContentLayout) view;
				}
				if (layout != null) {
					layout.showNotice(leftText, title, rightText);
				}
			} else {
				PadViewGroup group = null;
				if (view instanceof MyScrollView) {
					group = (PadViewGroup) ((MyScrollView) view).viewGroup;
				} else if (view instanceof PadViewGroup) {
					group = (PadViewGroup) view;
				}
				if (group != null) {
					group.updateHeaderText(title);
				}
			}
		}
	}

	/**
	 * Codes with a named page show it by name, as a new URL page when newPage is set. 1140, 1154
	 * and 1527 open as sub-pages only after a login, and otherwise show the login popup. Any other
	 * code opens its sub-page directly.
	 */
	public void openPadPage(PadViewGroup group, int code, String title, boolean newPage) {
		String page;
		switch (code) {
		case 1013:
			page = "rechargeway";
			break;
		case 1018:
			page = "tztmianzeinfo";
			break;
		case 1019:
			page = "banbeninfos";
			break;
		case 1140:
		case 1154:
			if (isLoggedIn) {
				group.updateHeaderText(title);
				group.showSubPage(code);
				return;
			}
			showPopupView(2001, null, null, group);
			return;
		case 1527:
			if (isLoggedIn) {
				group.updateHeaderText("\u9884\u8b66\u8bbe\u7f6e");
				group.showSubPage(code);
				return;
			}
			showPopupView(2001, null, null, group);
			return;
		case 1544:
			page = "tztSdyj_Ylyc";
			break;
		default:
			group.updateHeaderText(title);
			group.showSubPage(code);
			return;
		}
		if (!AppUtil.isNullOrEmpty(page)) {
			group.updateHeaderText(title);
			if (newPage) {
				group.showUrlPage(page, code);
			} else {
				group.showSubPage(page, code);
			}
		}
	}

	/**
	 * Runs only when the edition's debugMode and usePush are both set. A service that is already
	 * running is stopped first, so the new start hands over the current view group.
	 */
	public void startMsgService(ViewGroupBase paramViewGroupBase) {
		if (deviceInfo.debugMode && getInstance().usePush) {
			if ((msgServiceIntent != null)
					|| (isServiceRunning(activity, tztMsgService.class.getName())))
				stopMsgService();
			LogUtil.logError("tztMsgService", "Rc.startMsgService()");
			tztMsgService.running = true;
			msgServiceIntent = new Intent();
			msgServiceIntent.setClass(activity, tztMsgService.class);
			ComponentName localComponentName = activity
					.startService(msgServiceIntent);
			tztMsgService.setViewGroup(paramViewGroupBase);
			LogUtil.logError("tztMsgService", "Rc.startMsgService().n="
					+ localComponentName);
		}
	}

	/**
	 * Shows the reply body as message 1941 on the root page.
	 */
	public synchronized void notifyFormResult(ResponsePacket packet, ContentPage rootPage_) {
		rootPage_.showMessage(1941, "", packet.body, 1);
	}

	public void checkPushTitle(ContentPage page) {
		if (!AppUtil.isNullOrEmpty(AppUtil.getParamValue("PARAM_PUSH_TITLE", false))) {
			page.notifyState(1154, true);
		}
	}

	// 每行一项，项内以 "|" 分隔子项
	public void parseItemList(String text, ItemGroup group) {
		// Worked example: the line "Root,0,2,5|A,1,0,2|B,1,0,3|" makes item Root with y 2, then
		// two children: "A,1,0,2|" from offset 11 and "B,1,0,3|" after it. Lines are counted by
		// carriage returns but cut at line feeds, so the text needs CRLF endings. A malformed line
		// stops the parse and keeps the items added so far.
		try {
			int lineCount = ResponsePacket.countChar(text, 13);
			int start = 0;
			for (int i = 0; i < lineCount; i++) {
				int end = text.indexOf(10, start);
				String line = text.substring(start, end);
				start = end + 1;
				ItemData item = parseItem(line);
				group.addItem(item);
				if (item.y > 0) {
					int childStart = line.indexOf(124, 0) + 1;
					int k = 0;
					while (k < item.y) {
						int childEnd = line.indexOf(124, childStart) + 1;
						ItemData child = parseItem(line.substring(childStart, childEnd));
						item.group.addItem(child);
						k++;
						childStart = childEnd;
					}
					ItemGroup children = item.group;
					// After filling, the child group's row and column counts are reset to 0.
					item.group.rowCount = 0;
					children.colCount = 0;
				}
			}
		} catch (Exception ex) {
		}
	}

	// 新消息放在最前面，最多保留50条
	public synchronized void saveMessageList(String message, boolean replaceAll) {
		// A message ending in a blank line loses one CRLF, and a bare CRLF counts as empty. When
		// the old list has 50 or more carriage returns, only its first 49 lines are kept before
		// the new message is put in front. replaceAll starts from an empty list, which is how
		// clearMessageList empties the file.
		try {
			String trimmed;
			if (message.endsWith("\r\n\r\n")) {
				trimmed = message.substring(0, message.length() - 2);
			} else {
				trimmed = message;
			}
			String newMessage = trimmed.equals("\r\n") ? "" : trimmed;
			String oldList;
			if (!replaceAll) {
				oldList = readMessageList();
			} else {
				oldList = "";
			}
			if (ResponsePacket.countChar(oldList, 13) >= 50) {
				String rest = oldList;
				oldList = "";
				for (int i = 0; i < 49; i++) {
					int index = rest.indexOf("\r\n");
					if (index >= 0) {
						oldList = oldList + rest.substring(0, index + 2);
						index += 2;
						rest = rest.substring(index, rest.length());
					}
				}
			}
			String all = newMessage + oldList;
			ConfigFile configFile = new ConfigFile(27, false);
			try {
				configFile = new ConfigFile(27, true);
			} catch (Exception ex) {
			}
			configFile.write(all.getBytes());
			configFile.close();
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
	}

	/**
	 * Each element is written followed by ",", so ["600001", "000002"] becomes "600001,000002,". A
	 * null list writes nothing.
	 */
	public void saveStockList(Vector list, int fileId, boolean force) {
		if (list != null) {
			try {
				String text = "";
				for (int i = 0; i < list.size(); i++) {
					text = text + list.elementAt(i) + ",";
				}
				// 未强制保存时，空列表不覆盖已有内容
				if (AppUtil.isNullOrEmpty(text) && !force) {
					// An empty list without force is written only when the stored list, read back
					// through readStockList, has at most one entry.
					boolean isEmptyList = list.size() <= 0;
					Vector saved = readStockList(fileId);
					if (!isEmptyList || saved.size() > 1) {
						return;
					}
				}
				ConfigFile configFile = new ConfigFile(fileId, true);
				configFile.write(text.getBytes());
				configFile.close();
			} catch (Exception ex) {
				LogUtil.logError("error", LogUtil.stackTraceToString(ex));
			}
		}
	}

	public void updateSelfStock(boolean remove, String code) {
		updateSelfStock(remove, code, activity);
	}

	/**
	 * Removes the code if present and, unless remove is set, appends it again, so re-adding moves
	 * it to the end. The list is saved right away.
	 */
	public void updateSelfStock(boolean remove, String code, Activity parent) {
		for (int i = 0; i < selfStockList.size(); i++) {
			if (code.equals(((String) selfStockList.elementAt(i)).toString())) {
				selfStockList.removeElement(code);
				break;
			}
		}
		if (!remove) {
			selfStockList.addElement(code);
		}
		getInstance().saveSelfStocks();
	}

	/**
	 * Formats the values array built by parseQuote into QuoteData strings and colours; price
	 * colours compare each price with the previous close in values[0]. Types 16 and 32 use the
	 * index layout. 81 to 83 get amplitude, best bid and ask, and current volume. Other types get
	 * five bid and ask levels at type 70 or below, and position, settle and limit-price fields
	 * above 70.
	 */
	public void fillQuoteData(long[] values, int decimals, byte type) {
		if (values != null) {
			long preClose = values[0];
			quoteData.setNewPrice(AppUtil.formatSigned(values[4], false, true, decimals, type));
			quoteData.setNewPriceColor(AppUtil.trendColor(values[4], preClose));
			quoteData.setChange(AppUtil.formatSigned(values[29], false, false, decimals, type));
			quoteData.setChangeColor(AppUtil.trendColor(values[29], 0L));
			quoteData.setChangeRate(AppUtil.formatPercent(values[30], 10000, false));
			quoteData.setChangeRateColor(quoteData.getChangeColor());
			quoteData.setPreClose(AppUtil.formatSigned(values[0], false, true, decimals, type));
			quoteData.setPreCloseColor(AppUtil.trendColor(preClose, preClose));
			quoteData.setOpen(AppUtil.formatSigned(values[1], false, true, decimals, type));
			quoteData.setOpenColor(AppUtil.trendColor(values[1], preClose));
			quoteData.setHigh(AppUtil.formatSigned(values[2], false, true, decimals, type));
			quoteData.setHighColor(AppUtil.trendColor(values[2], preClose));
			quoteData.setLow(AppUtil.formatSigned(values[3], false, true, decimals, type));
			quoteData.setLowColor(AppUtil.trendColor(values[3], preClose));
			switch (type) {
			case 16:
			case 32: {
				// Worked example: values[5] of 250000 is above 10000, so it shows 25 with the
				// smaller unit suffix. Above 100000000 the value is divided by 1000000 and
				// formatted with two decimals and the larger suffix.
				String volume = values[5] > 100000000L
						? String.valueOf(AppUtil.formatSigned(values[5] / 1000000L, false, true, 2, type)) + "\u4ebf"
						: values[5] > 10000L
								? (values[5] / 10000L) + "\u4e07"
								: String.valueOf(values[5]);
				quoteData.setVolume(volume);
				// The amount thresholds here are 10000000 and 1000; at 1000 or below, the amount
				// is shown multiplied by 10.
				String amount = values[6] > 10000000L
						? String.valueOf(AppUtil.formatSigned(values[6] / 10000L, false, true, 2, type)) + "\u4ebf"
						: values[6] > 1000L
								? (values[6] / 1000L) + "\u4e07"
								: String.valueOf(values[6] * 10L);
				quoteData.setAmount(amount);
				String buyVolume = values[9] > 100000000L
						? (values[9] / 100000000L) + "\u4ebf"
						: values[9] > 10000L
								? (values[9] / 10000L) + "\u4e07"
								: String.valueOf(values[9]);
				quoteData.setBuyVolume(buyVolume);
				String sellVolume = values[10] > 100000000L
						? (values[10] / 100000000L) + "\u4ebf"
						: values[10] > 10000L
								? (values[10] / 10000L) + "\u4e07"
								: String.valueOf(values[10]);
				quoteData.setSellVolume(sellVolume);
				quoteData.setRatio(AppUtil.formatPercent(values[13], 10000, false));
				quoteData.setRatioColor(AppUtil.trendColor(values[13], 0L));
				quoteData.setDiff(String.valueOf(values[14]));
				quoteData.setDiffColor(quoteData.getIndexRatioColor());
				String upText;
				if (values[7] > 100000000L) {
					upText = (values[7] / 100000000L) + "\u4ebf";
				} else if (values[7] > 10000L) {
					upText = (values[7] / 10000L) + "\u4e07";
				} else {
					upText = String.valueOf(values[7]);
				}
				quoteData.setUpCount(String.valueOf(values[7]));
				String flatText;
				if (values[15] > 100000000L) {
					flatText = (values[15] / 100000000L) + "\u4ebf";
				} else if (values[15] > 10000L) {
					flatText = (values[15] / 10000L) + "\u4e07";
				} else if (values[15] >= 0L) {
					flatText = String.valueOf(values[15]);
				}
				// A negative flat count shows as "--"; parseQuote computes it as the total count
				// minus the up and down counts.
				quoteData.setFlatCount(values[15] < 0L ? "--" : String.valueOf(values[15]));
				String downText;
				if (values[8] > 100000000L) {
					downText = (values[8] / 100000000L) + "\u4ebf";
				} else if (values[8] > 10000L) {
					downText = (values[8] / 10000L) + "\u4e07";
				} else {
					downText = String.valueOf(values[8]);
				}
				quoteData.setDownCount(String.valueOf(values[8]));
				quoteData.setAmplitude(AppUtil.formatPercent(values[31], 10000, false));
				quoteData.setAmplitudeColor(AppUtil.trendColor(preClose, values[1]));
				break;
			}
			case 81:
			case 82:
			case 83:
				quoteData.setAmplitude(AppUtil.formatPercent(values[33], 10000, false));
				quoteData.setAmplitudeColor(AppUtil.trendColor(preClose, values[1]));
				quoteData.setSell1Price(AppUtil.formatSigned(values[13], false, true, decimals, type));
				quoteData.setSell1Color(AppUtil.trendColor(values[13], preClose));
				quoteData.setSell1Volume(String.valueOf(values[14] / 100L));
				quoteData.setBuy1Price(AppUtil.formatSigned(values[7], false, true, decimals, type));
				quoteData.setBuy1Color(AppUtil.trendColor(values[7], preClose));
				quoteData.setBuy1Volume(String.valueOf(values[8] / 100L));
				quoteData.setCurrentVolume(String.valueOf(values[27] / 100L));
				break;
			default:
				quoteData.setSell1Price(AppUtil.formatSigned(values[13], false, true, decimals, type));
				quoteData.setSell1Color(AppUtil.trendColor(values[13], preClose));
				quoteData.setSell1Volume(String.valueOf(values[14] / 100L));
				quoteData.setBuy1Price(AppUtil.formatSigned(values[7], false, true, decimals, type));
				quoteData.setBuy1Color(AppUtil.trendColor(values[7], preClose));
				quoteData.setBuy1Volume(String.valueOf(values[8] / 100L));
				if (type <= 70) {
					quoteData.setAvgPrice(AppUtil.formatSigned(values[28], false, true, decimals, type));
					quoteData.setAvgPriceColor(AppUtil.trendColor(values[28], preClose));
					quoteData.setVolume(String.valueOf(values[5] / 100L));
					String amount = values[6] > 100000000L
							? String.valueOf(AppUtil.formatSigned(values[6] / 100000L, false, true, decimals, type))
									+ "\u4ebf"
							: values[6] > 10000L
									? (values[6] / 10000L) + "\u4e07"
									: String.valueOf(values[6]);
					quoteData.setAmount(amount);
					quoteData.setCurrentVolume(String.valueOf(values[27] / 100L));
					quoteData.setTurnoverRate(AppUtil.formatPercent(values[34], 10000, false));
					quoteData.setRatio(AppUtil.formatPercent(values[31], 10000, false));
					quoteData.setRatioColor(AppUtil.trendColor(values[31], 0L));
					quoteData.setDiff(String.valueOf(values[32] / 100L));
					quoteData.setDiffColor(quoteData.getRatioColor());
					quoteData.setInnerVolume(String.valueOf(values[35] / 100L));
					quoteData.setOuterVolume(String.valueOf(values[36] / 100L));
					quoteData.setSell5Price(AppUtil.formatSigned(values[25], false, true, decimals, type));
					quoteData.setSell5Color(AppUtil.trendColor(values[25], preClose));
					quoteData.setSell5Volume(String.valueOf(values[26] / 100L));
					quoteData.setSell4Price(AppUtil.formatSigned(values[23], false, true, decimals, type));
					quoteData.setSell4Color(AppUtil.trendColor(values[23], preClose));
					quoteData.setSell4Volume(String.valueOf(values[24] / 100L));
					quoteData.setSell3Price(AppUtil.formatSigned(values[17], false, true, decimals, type));
					quoteData.setSell3Color(AppUtil.trendColor(values[17], preClose));
					quoteData.setSell3Volume(String.valueOf(values[18] / 100L));
					quoteData.setSell2Price(AppUtil.formatSigned(values[15], false, true, decimals, type));
					quoteData.setSell2Color(AppUtil.trendColor(values[15], preClose));
					quoteData.setSell2Volume(String.valueOf(values[16] / 100L));
					quoteData.setBuy2Price(AppUtil.formatSigned(values[9], false, true, decimals, type));
					quoteData.setBuy2Color(AppUtil.trendColor(values[9], preClose));
					quoteData.setBuy2Volume(String.valueOf(values[10] / 100L));
					quoteData.setBuy3Price(AppUtil.formatSigned(values[11], false, true, decimals, type));
					quoteData.setBuy3Color(AppUtil.trendColor(values[11], preClose));
					quoteData.setBuy3Volume(String.valueOf(values[12] / 100L));
					quoteData.setBuy4Price(AppUtil.formatSigned(values[19], false, true, decimals, type));
					quoteData.setBuy4Color(AppUtil.trendColor(values[19], preClose));
					quoteData.setBuy4Volume(String.valueOf(values[20] / 100L));
					quoteData.setBuy5Price(AppUtil.formatSigned(values[21], false, true, decimals, type));
					quoteData.setBuy5Color(AppUtil.trendColor(values[21], preClose));
					quoteData.setBuy5Volume(String.valueOf(values[22] / 100L));
					quoteData.setAmplitude(AppUtil.formatPercent(values[33], 10000, false));
					quoteData.setAmplitudeColor(AppUtil.trendColor(preClose, values[1]));
					quoteData.setPeRatio(AppUtil.formatPercent(values[38], 10000, false));
					quoteData.setTotalShares(AppUtil.formatPlain(values[37], 2, 2));
					quoteData.setEarnings(AppUtil.formatPlain(values[39], 3, decimals));
					quoteData.setNetAsset(AppUtil.formatPlain(values[40], 4, decimals));
					quoteData.setNetAssetColor(AppUtil.trendColor(values[40], 0L));
					quoteData.setTotalValue(String.valueOf(AppUtil.formatFixed(values[41], values[41] > 10000L ? 4 : 0, decimals))
							+ (values[41] > 10000L ? "\u4ebf" : "\u4e07"));
					quoteData.setMarketValue(String.valueOf(AppUtil.formatFixed(values[42], values[42] > 10000L ? 4 : 0, decimals))
							+ (values[42] > 10000L ? "\u4ebf" : "\u4e07"));
					break;
				}
				quoteData.setRatio(AppUtil.formatPercent(values[31], 10000, false));
				quoteData.setRatioColor(AppUtil.trendColor(values[31], 0L));
				quoteData.setDiff(String.valueOf(values[32] / 100L));
				quoteData.setDiffColor(quoteData.getRatioColor());
				quoteData.setVolume(String.valueOf(values[5] / 100L));
				quoteData.setPositionChange(String.valueOf(values[9] / 100L));
				quoteData.setCurrentVolume(String.valueOf(values[27] / 100L));
				quoteData.setDailyIncrease(String.valueOf(values[19] / 100L));
				quoteData.setInnerVolume(String.valueOf(values[15] / 100L));
				quoteData.setOuterVolume(String.valueOf(values[17] / 100L));
				quoteData.setOpenInterest(String.valueOf(values[21] / 100L));
				quoteData.setSettle(String.valueOf(values[22] / 100L));
				quoteData.setSettleColor(AppUtil.trendColor(values[22], preClose));
				quoteData.setPreSettle(String.valueOf(values[23] / 100L));
				quoteData.setPreSettleColor(AppUtil.trendColor(values[23], preClose));
				quoteData.setLimitPrice(String.valueOf(values[25] / 100L));
				quoteData.setLimitPriceColor(AppUtil.trendColor(values[25], preClose));
				quoteData.setCurrentVolume(String.valueOf(values[27] / 100L));
				break;
			}
		}
	}

	/**
	 * Builds a new table with four columns per row. When isZx is false, the new rows follow the
	 * existing bO rows; otherwise they start at row 0 of a table sized for the new rows only. The
	 * header row of stockTable2 is skipped, so two existing rows plus a five-line table give 2 + 4
	 * = 6 rows.
	 */
	public void setStockTable(String[][] stockTable2, String[] risk,
			boolean refresh, boolean testInfo, boolean isZx) {
		if (stockTable2 != null) {
			int index = 0;
			if (bO != null) {
				if (isZx) {
					index = 0;
				} else {
					index = bO.length;
				}
			}
			// 第一行是表头，不计入
			int rows = index + stockTable2.length - 1;
			int cols = 4;
			String[][] stockTable = new String[rows][cols];
			try {
				if (bO != null) {
					for (int i = 0; i < bO.length; i++) {
						stockTable[i][0] = bO[i][0];
						stockTable[i][1] = bO[i][1];
						stockTable[i][2] = bO[i][2];
						stockTable[i][3] = bO[i][3];
					}
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}

			for (int k = 1; k < stockTable2.length; k++) {
				int num = index + k - 1;
				try {
					// Column 0 takes the row's last column. Column 1 takes the first column with
					// any prefix up to "." removed, kept whole in edition 1600. Column 2 takes the
					// matching risk entry or "0", and column 3 is "1" or "0" from refresh.
					stockTable[num][0] = stockTable2[k][stockTable2[0].length - 1]
							.trim();
				} catch (Exception localException1) {
					localException1.printStackTrace();
				}
				int p = stockTable2[k][0].indexOf(".");
				if (p >= 0) {
					if (deviceInfo.maxRows != 1600) {
						stockTable2[k][0] = stockTable2[k][0].substring(p + 1,
								stockTable2[k][0].length());
					}
				}
				stockTable[num][1] = stockTable2[k][0];
				String type = "0";
				try {
					type = risk[(k - 1)];
				} catch (Exception localException2) {
				}

				stockTable[num][2] = type;
				if (refresh) {
					stockTable[num][3] = "1";
				} else {
					stockTable[num][3] = "0";
				}
			}
			bO = stockTable;
		}
	}

	/**
	 * A code may be sent when it is allowed, with 1599 always passing the restriction, and when no
	 * packet is given or the given one is not yet ready.
	 */
	public boolean canSend(int code, ResponsePacket packet) {
		return (!deviceInfo.supportsFeatureA || !isRestrictedCode(code) || code == 1599)
				&& (packet == null || packet != null && !packet.ready);
	}

	/**
	 * Returns true when a login is needed: pad layout, non-local code and no login. Unless silent
	 * is set, the open popup is closed and the login popup is shown.
	 */
	public boolean checkLogin(int code, boolean silent, ViewGroupBase base) {
		boolean needLogin;
		if (!deviceInfo.supportsFeatureA && !isLocalCode(code) && !isTradeLogged()) {
			if (!silent) {
				if (popupWindow != null) {
					dismissPopup();
				}
				showPopupView(2001, null, null, base);
			}
			needLogin = true;
		} else {
			needLogin = false;
		}
		return needLogin;
	}

	/**
	 * Starts a fresh QuoteData when the current stock differs from FormBase.title. The record
	 * begins with a 4-byte BCD length at packet.offset. The name is at bytes 1 to 16, the type at
	 * 17, the code at 18 to 23, and the values start at 24. packet.offset then moves past the
	 * record, and the method returns true even when decoding throws.
	 */
	public synchronized boolean parseQuote(ResponsePacket packet) {
		setSaveAccount(FormBase.title);
		try {
			int length = packet.readBcd(packet.buffer, packet.offset, 4);
			int start = packet.offset;
			if (length >= 0) {
				byte[] bs = new byte[length];
				System.arraycopy(packet.buffer, packet.offset, bs, 0, length);
				quoteData.setStockName(packet.readStringAt(bs, 1, 16, true));
				byte stockType = bs[17];
				quoteData.setStockCode(packet.readStringAt(bs, 18, 6, false));
				int pos = 24;
				quoteData.setStockType(stockType);
				long[] values;
				byte decimals;
				String unit;
				// Per-stock layout: 27 four-byte fields from 24 (field 6 is a float), a skipped
				// word, field 27 at 136, the decimals byte at 140 and a 2-byte time at 141. Fields
				// 34 to 36 follow from 143, then 28, 29, 30, 33 and 37 from 155. The related name
				// is at 176, its code at 192, and fields 38 to 42 run from 198.
				if (stockType != 16 && stockType != 32) {
					values = new long[43];
					for (int i = 0; i < 27; i++) {
						if (i == 6) {
							values[i] = packet.readFloat(bs, pos);
						} else {
							values[i] = packet.readBcd(bs, pos, 4);
						}
						pos += 4;
					}
					pos += 4;
					values[27] = packet.readBcd(bs, pos, 4);
					pos += 4;
					decimals = bs[pos];
					pos += 1;
					unit = packet.readTime(bs, pos);
					pos += 2;
					values[34] = packet.readBcd(bs, pos, 4);
					pos += 4;
					values[35] = packet.readBcd(bs, pos, 4);
					pos += 4;
					values[36] = packet.readBcd(bs, pos, 4);
					pos += 4;
					if (values[5] / 100L != 0L) {
						values[28] = values[6] / (values[5] / 100L) * 10L;
					}
					if (values[4] != 0L && values[0] != 0L) {
						values[29] = values[4] - values[0];
					} else {
						values[29] = 0L;
					}
					if (values[1] != 0L && values[0] != 0L) {
						// Change rate in units of 1/10000, rounded half up. New 1050 against close
						// 1000 gives 50*100000/1000 = 5000, a tenth of 500 and a remainder of 0,
						// so 500.
						long rate = AppUtil.parseIntOr("" + (values[4] - values[0]) * 1000 * 100L / values[0]);
						long tenth = rate / 10L;
						values[30] = (int) (rate % 10L) >= 5 ? tenth + 1L : tenth;
					}
					// Bid/ask ratio in units of 1/10000: buy 300 and sell 100 give
					// (300-100)*10000/400 = 5000. When the difference exceeds 10000, the formula
					// divides the sum by 100 instead.
					long buyTotal = values[8] + values[10] + values[12] + values[20] + values[22];
					long sellTotal = values[14] + values[16] + values[18] + values[24] + values[26];
					if (buyTotal + sellTotal != 0L) {
						if (Math.abs(buyTotal - sellTotal) > 10000L) {
							values[31] = (buyTotal - sellTotal) * 100L / ((buyTotal + sellTotal) / 100L);
						} else {
							values[31] = (buyTotal - sellTotal) * 1000 * 10L / (buyTotal + sellTotal);
						}
					}
					values[32] = buyTotal - sellTotal;
					if (values[1] != 0L && values[0] != 0L) {
						values[33] = (values[2] - values[3]) * 1000 * 10L / values[0];
					}
					// These reads replace values 28, 29, 30 and 33 derived above with the ones the
					// record carries.
					values[28] = packet.readBcd(bs, pos, 4);
					pos += 4;
					values[29] = packet.readBcd(bs, pos, 4);
					pos += 4;
					values[30] = packet.readBcd(bs, pos, 4);
					pos += 4;
					values[33] = packet.readBcd(bs, pos, 4);
					pos += 4;
					values[37] = packet.readBcd(bs, pos, 4);
					pos += 4 + 1;
					String relatedName = packet.readStringAt(bs, pos, 16, true);
					quoteData.setRelatedName(relatedName);
					pos += 16;
					String relatedCode = packet.readStringAt(bs, pos, 6, false);
					quoteData.setRelatedCode(relatedCode);
					pos += 6;
					values[38] = packet.readBcd(bs, pos, 4);
					pos += 4;
					values[39] = packet.readBcd(bs, pos, 4);
					pos += 4;
					values[40] = packet.readBcd(bs, pos, 4);
					pos += 4;
					values[41] = packet.readBcd(bs, pos, 4);
					pos += 4;
					values[42] = packet.readBcd(bs, pos, 4);
				} else {
					// Index layout: six BCD fields from 24, then the amount as a float times 10 at
					// 48. The up and down counts are 2-byte fields at 52 and 54, and the buy and
					// sell totals sit at 58 and 62. The total count is at 82, the decimals at 140
					// and the time at 141. After 16 more bytes, fields 29, 30 and 31 are read from
					// 159.
					values = new long[32];
					for (int i = 0; i < 6; i++) {
						values[i] = packet.readBcd(bs, pos, 4);
						pos += 4;
					}
					values[6] = packet.readFloat(bs, pos) * 10L;
					pos += 4;
					values[7] = packet.readBcd(bs, pos, 2);
					pos += 2;
					values[8] = packet.readBcd(bs, pos, 2);
					pos += 2 + 2;
					values[9] = packet.readBcd(bs, pos, 4);
					pos += 4;
					values[10] = packet.readBcd(bs, pos, 4);
					pos += 4 + 16;
					int total = packet.readBcd(bs, pos, 2);
					pos += 2 + 56;
					decimals = bs[pos];
					pos += 1;
					unit = packet.readTime(bs, pos);
					pos += 2;
					if (values[9] + values[10] != 0L) {
						values[13] = (values[9] - values[10]) * 1000 * 10L / (values[9] + values[10]);
					}
					values[14] = values[9] - values[10];
					values[15] = total - values[7] - values[8];
					values[29] = values[4] - values[0];
					if (values[1] != 0L && values[0] != 0L) {
						values[30] = (values[4] - values[0]) * 1000 * 10L / values[0];
					}
					pos += 16;
					values[29] = packet.readBcd(bs, pos, 4);
					pos += 4;
					values[30] = packet.readBcd(bs, pos, 4);
					values[31] = packet.readBcd(bs, pos + 4, 4);
				}
				quoteData.setUnit(unit);
				packet.offset = length + start;
				try {
					fillQuoteData(values, decimals, stockType);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
		}
		return true;
	}

	/**
	 * Request body: the packet's own fields, two "0" strings, the code list and the direction,
	 * plus one more "0" when direction is 0. The bytes written so far are returned even after an
	 * exception.
	 */
	public byte[] buildUserStockRequest(ResponsePacket packet, String codes, int direction) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer, "0");
			ByteWriter.writeString(writer, "0");
			ByteWriter.writeString(writer, codes);
			ByteWriter.writeString(writer, String.valueOf(direction));
			if (direction == 0) {
				ByteWriter.writeString(writer, "0");
			}
			LogUtil.logError("stockList", codes + "===Rc.setAddDellUserStock()");
			LogUtil.logError("Direction", String.valueOf(direction));
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
		return writer.toByteArray();
	}

	public boolean isPopupShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	// Back first closes an open popup; false when none was open.
	public boolean handleBack(View view) {
		boolean open = isPopupShowing();
		dismissPopup();
		return open;
	}

	// The caller has quit the plain links; the ssl links reconnect too.
	public void restartLink() {
		LinkManager.getInstance(true).quitLink(-1);
	}

	public void refreshPage(ViewGroupBase base) {
		base.refreshView(base.currentView);
	}

	// After a login the login popup closes.
	public void resetState() {
		dismissPopup();
	}

	// A new trade login drops the previous session.
	public void reset() {
		sessionId = null;
	}

	// A newly chosen news item drops the id list the detail page walks.
	public void resetCache() {
		infoIds = null;
	}

	// Page 1946 shows the F10 page that the setting tztf10url names.
	public boolean hasFunctionIcon() {
		return !AppUtil.isNullOrEmpty(getSystemSetting().getValue("tztf10url"));
	}

	// Setting colours are RGB without alpha.
	public int getColor(int rgb) {
		// For example 0x123456 becomes 0xFF123456, a fully opaque colour.
		return 0xFF000000 | rgb;
	}

	public boolean isFocusLocked(int pageId) {
		return locked;
	}

	public final UrlEncoder urlEncoder = new UrlEncoder();

	public static class UrlEncoder {
		// Values URL-encoded as UTF-8.
		public java.util.Properties encodeParams(java.util.Properties params) {
			// Returns a new Properties with the same keys. UTF-8 is a charset every Java platform
			// must support, so the catch does not drop keys in practice.
			java.util.Properties out = new java.util.Properties();
			for (String key : params.stringPropertyNames()) {
				try {
					out.setProperty(key, java.net.URLEncoder.encode(params.getProperty(key), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException ex) {
				}
			}
			return out;
		}
	}

	public boolean isPad() {
		return !deviceInfo.supportsFeatureA;
	}

	// URL of a page shipped in the assets, e.g. tzt_duty.html.
	public String getPageUrl(String name) {
		return "file:///android_asset/" + name;
	}

	// Menu text kept between MenuView instances.
	public static String getCachedText() {
		return cachedText;
	}

	public static void setCachedText(String text) {
		cachedText = text;
	}

	/**
	 * Also refreshes the imsi, imei, phoneModel, osVersion and ipAddress fields as a side effect.
	 * Null values become empty text, and phonemac is always left empty.
	 */
	public String getPhoneInfo() {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService("phone");
		imsi = telephonyManager.getSubscriberId();
		imei = telephonyManager.getDeviceId();
		phoneModel = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		ipAddress = getLocalIpAddress();
		return "mobilekind:android,imei:" + (imei == null ? "" : imei)
				+ ",imsi:" + (imsi == null ? "" : imsi)
				+ ",phonekind:" + (phoneModel == null ? "" : phoneModel)
				+ ",phoneve:" + (osVersion == null ? "" : osVersion)
				+ ",ipadd:" + (ipAddress == null ? "" : ipAddress)
				+ ",phonemac:"
				+ ",connectiontype:" + connectType + ",";
	}

	/**
	 * Returns the first non-loopback address of any interface, which may be IPv6, or null when
	 * there is none or the enumeration fails.
	 */
	public String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress address = inetAddresses.nextElement();
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			LogUtil.logError("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}

	/**
	 * The account type predicates read the static FormBase.accountType. Types 23 and 39 count as
	 * both fund and bond types.
	 */
	public boolean isFundType() {
		boolean result = false;
		try {
			if (FormBase.accountType == 20 || FormBase.accountType == 36 || FormBase.accountType == 23
					|| FormBase.accountType == 39) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public boolean isFuturesType() {
		boolean result = false;
		try {
			if (FormBase.accountType == 113 || FormBase.accountType == 114 || FormBase.accountType == 115
					|| FormBase.accountType == 116) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public boolean isWarrantType() {
		boolean result = false;
		try {
			if (FormBase.accountType == 73 || FormBase.accountType == 72 || FormBase.accountType == 71
					|| FormBase.accountType == 75 || FormBase.accountType == 76 || FormBase.accountType == 77) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Covers 81 to 83 and 91 to 99; 90 belongs to isGlobalType instead.
	 */
	public boolean isHkType() {
		boolean result = false;
		try {
			if (FormBase.accountType >= 81 && FormBase.accountType <= 83
					|| FormBase.accountType > 90 && FormBase.accountType <= 99) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Types 1 to 69, minus index (16, 32), special bond (24, 25, 40, 41) and option (51, 52); the
	 * global test cannot match in this range.
	 */
	public boolean isStockType() {
		boolean result = false;
		try {
			if (FormBase.accountType > 0 && FormBase.accountType < 70 && !isIndexType() && !isGlobalType()
					&& !isSpecialBondType() && !isOptionType()) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public boolean isBondType() {
		boolean result = false;
		try {
			if (FormBase.accountType == 17 || FormBase.accountType == 18 || FormBase.accountType == 19
					|| FormBase.accountType == 21 || FormBase.accountType == 22 || FormBase.accountType == 23
					|| FormBase.accountType == 27 || FormBase.accountType == 33 || FormBase.accountType == 34
					|| FormBase.accountType == 35 || FormBase.accountType == 37 || FormBase.accountType == 38
					|| FormBase.accountType == 39 || FormBase.accountType == 26 || FormBase.accountType == 42
					|| FormBase.accountType == 43 || FormBase.accountType == 41 || FormBase.accountType == 25
					|| FormBase.accountType == 40 || FormBase.accountType == 24) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public boolean isIndexType() {
		boolean result = false;
		try {
			if (FormBase.accountType == 16 || FormBase.accountType == 32) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public boolean isOptionType() {
		boolean result = false;
		try {
			if (FormBase.accountType == 51 || FormBase.accountType == 52) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public boolean isGlobalType() {
		boolean result = false;
		try {
			if (FormBase.accountType == 90 || FormBase.accountType == 112) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public boolean isForexType() {
		boolean result = false;
		try {
			if (FormBase.accountType == 110 || FormBase.accountType == 111) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public boolean isSpecialBondType() {
		boolean result = false;
		try {
			if (FormBase.accountType == 24 || FormBase.accountType == 25 || FormBase.accountType == 40
					|| FormBase.accountType == 41) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Only text fields still attached to a window have their keyboard hidden.
	 */
	public void hideSoftInputs() {
		if (editTexts != null && editTexts.size() > 0) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
			if (inputMethodManager != null) {
				for (int i = 0; i < editTexts.size(); i++) {
					EditText text = (EditText) editTexts.get(i);
					if (text != null && text.getWindowToken() != null) {
						inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
					}
				}
			}
		}
	}

	// 每项右补空格到6位后拼接
	public String padJoin(Vector list) {
		// Worked example: ["600", "AB"] gives "600   AB    "; entries of six or more characters
		// are kept whole.
		String text = "";
		if (list != null) {
			text = "";
			for (int i = 0; i < list.size(); i++) {
				String item = (String) list.elementAt(i);
				for (int length = item.length(); length < 6; length++) {
					item = item + " ";
				}
				text = text + item;
			}
			return text;
		}
		new Vector<>();
		return text;
	}

	/**
	 * Clears the credit login together with its account and leaves the other logins untouched.
	 */
	public void clearCreditSession() {
		isCreditLoggedIn = false;
		tradeAccountC = null;
	}

	/**
	 * The listed codes reset menu navigation: the last menu id goes to -1, the history to null and
	 * the parameter to empty.
	 */
	public void resetMenuState(int code) {
		switch (code) {
		case 1012:
		case 1013:
		case 1021:
		case 1150:
		case 1154:
		case 1155:
		case 1511:
		case 1528:
		case 1529:
		case 1530:
		case 1531:
		case 1537:
		case 1542:
		case 1550:
		case 1551:
		case 1552:
		case 1553:
		case 1944:
			lastMenuId = -1;
			menuHistory = null;
			lastMenuParam = "";
			break;
		default:
			break;
		}
	}

	/**
	 * Empties the mobile code and check key and forces saveMobilePass to write them, so the next
	 * loadMobilePass finds no stored pass.
	 */
	public void logout(Context context) {
		isLoggedIn = false;
		isTradeLoggedIn = false;
		isCreditLoggedIn = false;
		mobileCode = "";
		checkKey = "";
		saveMobilePass(context, true);
	}

	/**
	 * Persists the config, the self stocks, the trade stocks and the log before
	 * hideKeyboardAndExit ends the app, since that call may kill the process.
	 */
	public void exitApp(ViewGroupBase base) {
		getInstance().saveConfig();
		getInstance().saveSelfStocks();
		getInstance().saveTradeStocks();
		getInstance().saveLog();
		hideKeyboardAndExit(base);
	}

	/**
	 * Acts only when not logged in and not in edition 2700. A stored mobile pass, loaded first if
	 * needed, brings up a visible login view, and the page goes back. Edition 1003 without a pass
	 * shows the login popup with a dismiss listener instead.
	 */
	public void handleLoginRequired(ContentPage paramPage) {
		ViewGroupBase pelement = this.toViewGroup(paramPage.getView());
		if ((!isLoggedIn) && (deviceInfo.maxRows != 2700)) {
			if (AppUtil.isNullOrEmpty(mobileCode)) {
				loadMobilePass(activity);
			}
			if (!AppUtil.isNullOrEmpty(mobileCode)) {
				if (deviceInfo.maxRows == 1600) {
					((ContentLayout) deviceInfo.createView(activity,
							pelement, 2001, new Bounds())).onVisible(true);
				} else {
					new LoginView(activity, pelement, 2001,
							new Bounds()).onVisible(true);
				}
				paramPage.goBack();
			} else if (deviceInfo.maxRows == 1003) {
				showPopupView(2001, null, null, pelement);
				if (1003 == deviceInfo.maxRows) {
					popupWindow
							.setOnDismissListener(new DialogDismissListener(this,
									pelement));
				}
			}
		}
	}

	/**
	 * The loading indicator is the view tagged 999; it counts only while its visibility is VISIBLE
	 * (0).
	 */
	public boolean isLoadingVisible(View view) {
		ViewGroupBase base = toViewGroup(view);
		if (base != null) {
			View loading = base.findViewByTag(999);
			if (loading != null && loading.getVisibility() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares trimmed codes; an empty code or an empty list gives false.
	 */
	public boolean isInStockList(String code) {
		if (AppUtil.isNullOrEmpty(code.trim()) || AppUtil.isEmpty(selfStockList)) {
			return false;
		}

		for (int i = 0; i < selfStockList.size(); i++) {
			String val = ((String) selfStockList.elementAt(i)).toString()
					.trim();
			if (code.trim().equals(val)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any value ending in "1" counts as on. So does a missing key, because its "-1" sentinel also
	 * ends in "1".
	 */
	public boolean isConfigOn(String source, String paramString2) {
		return findConfigLine(source, paramString2, true).endsWith("1");
	}

	/**
	 * Outside demo mode the process is killed right after the keyboard is hidden. In demo mode the
	 * activity is finished and the view group gets a fresh Timer.
	 */
	public void hideKeyboardAndExit(ViewGroupBase base) {
		try {
			base.cancelTimer();
			InputMethodManager inputMethodManager = (InputMethodManager) MainApplication.getInstance()
					.getSystemService("input_method");
			if (activity != null && activity.getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
			}
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
		if (!isDemoMode()) {
			android.os.Process.killProcess(android.os.Process.myPid());
			tztMsgService.getInstance().connectState = ConnectState.TConnectNone;
		} else {
			base.timer = new Timer();
			activity.finish();
		}
	}

	/**
	 * Shows when the text is non-empty or in demo mode. One Toast object is reused and gets a new
	 * bold, centred layout each time, with the short duration (0).
	 */
	public void showToast(String text) {
		if (!AppUtil.isNullOrEmpty(text) || demoMode) {
			String sdk = Build.VERSION.SDK;
			String release = Build.VERSION.RELEASE;
			LinearLayout layout = new LinearLayout(activity);
			layout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			layout.setGravity(17);
			TextView view = new TextView(activity);
			view.setTextSize(mainFont);
			view.setText(text);
			view.setTextColor(-986896);
			view.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
			view.setGravity(17);
			view.setBackgroundResource(AppUtil.getDrawableId(activity, "tzt_textviewcyclebg"));
			view.setPadding(5, 5, 5, 5);
			layout.addView(view);
			if (toast == null) {
				toast = new Toast(activity);
			}
			toast.setView(layout);
			toast.setDuration(0);
			toast.show();
		}
	}

	public String getLogBuffer() {
		return logBuffer;
	}

	public void bindMsgService(ViewGroupBase base) {
		tztMsgService.setViewGroup(base);
		if (!tztMsgService.running) {
			startMsgService(base);
		}
	}

	/**
	 * parseQuote calls this first; a different code starts a fresh QuoteData, so values from the
	 * previous stock do not carry over.
	 */
	public void setSaveAccount(String str) {
		if (!this.quoteData.getStockCode().equals(str)) {
			this.quoteData = new QuoteData();
			this.quoteData.setStockCode(str);
		}
	}

	public View inflate(int layoutId) {
		return activity.getLayoutInflater().inflate(layoutId, null);
	}

	public View inflate(String layoutName) {
		return activity.getLayoutInflater().inflate(AppUtil.getLayoutId(activity, layoutName), null);
	}

	public void openOptionsMenu() {
		activity.openOptionsMenu();
		if (optionsMenu != null) {
			activity.onCreateOptionsMenu(optionsMenu);
		}
	}

	/**
	 * Splits comma-terminated entries and trims each; text after the last comma is dropped, so
	 * "a,b,c" gives [a, b].
	 */
	public Vector readStockList(int fileId) {
		int start = 0;
		Vector list = new Vector<>();
		try {
			ConfigFile configFile = new ConfigFile(fileId, false);
			byte[] data = configFile.read();
			configFile.close();
			if (data != null && data.length > 0) {
				String text = new String(data);
				LogUtil.logError("stockList", text + "====ReadStock()");
				if (AppUtil.isNullOrEmpty(text)) {
					return list;
				}
				for (int index = text.indexOf(",", 0); index >= 0; index = text.indexOf(",", start)) {
					list.addElement(text.substring(start, index).trim());
					start = index + 1;
				}
			}
		} catch (Exception ex) {
		}
		// An empty self-stock file (id 25) falls back to RecordStore.records. The joinList call is
		// kept for its side effect of removing empty entries in place.
		if (fileId == 25 && list.size() == 0) {
			RecordStore.loadRecords();
			for (AccountRecord entry : (LinkedList<AccountRecord>) RecordStore.records) {
				list.addElement(String.valueOf(entry.header.name.trim()));
			}
			if (list.size() > 0) {
				joinList(list);
			}
			return list;
		}
		return list;
	}

	public void saveCustomData(String text) {
		try {
			ConfigFile configFile = new ConfigFile(28, false);
			try {
				configFile = new ConfigFile(28, true);
			} catch (Exception ex) {
			}
			configFile.write(text.getBytes());
			configFile.close();
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
	}

	public boolean isPortrait() {
		return activity.getResources().getConfiguration().orientation == 1;
	}

	/**
	 * Skips codes already in the history's first column; otherwise prepends "code|time in ms|\r\n"
	 * to file 29. Nothing here limits the history's length.
	 */
	public void addStockHistory(String code) {
		try {
			int i = 0;
			String history = readStockHistory();
			String[][] table = new ResponsePacket().parseTable(history,
					ResponsePacket.countChar(history, 13));
			if (table != null) {
				for (; i < table.length; i++) {
					if (table[i][0].equals(code)) {
						return;
					}
				}
			}

			String data = code + "|" + System.currentTimeMillis() + "|\r\n"
					+ history;

			ConfigFile configFile = new ConfigFile(29, false);
			try {
				configFile = new ConfigFile(29, true);
			} catch (Exception ex) {
			}
			configFile.write(data.getBytes());
			configFile.close();
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}

	}

	public boolean isLandscape() {
		return activity.getResources().getConfiguration().orientation == 2;
	}

	/**
	 * Writes "index,flag" pairs joined by "|", e.g. "0,0|1,1", which is the format
	 * loadFeaturesTips reads back.
	 */
	public void saveFeaturesTips() {
		ConfigFile configFile = null;
		try {
			configFile = new ConfigFile(31, true);
		} catch (Exception ex) {
		}
		try {
			String text = "";
			for (int i = 0; i < featureTips.length; i++) {
				text = text + i + "," + (featureTips[i] ? "1" : "0") + (i < featureTips.length - 1 ? "|" : "");
			}
			LogUtil.logInfo("saveFeaturesTips", text);
			configFile.write(text.getBytes());
			configFile.close();
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
	}

	public void saveAccountData(String text) {
		try {
			ConfigFile configFile = new ConfigFile(30, false);
			try {
				configFile = new ConfigFile(30, true);
			} catch (Exception ex) {
			}
			configFile.write(text.getBytes());
			configFile.close();
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
	}

	public void saveLocalData(String text) {
		try {
			ConfigFile configFile = new ConfigFile(32, false);
			if (configFile == null) {
				try {
					configFile = new ConfigFile(32, true);
				} catch (Exception ex) {
				}
			}
			configFile.write(text.getBytes());
			configFile.close();
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
	}

	public boolean isDefaultAccount() {
		return isInStockList(FormBase.title);
	}

	/**
	 * Fills in the defaults only when the loaded list is empty. In edition 1600 an earlier copy is
	 * removed before adding, so each default appears once there.
	 */
	public void loadSelfStocksWithDefault() {
		loadSelfStocks();
		if (AppUtil.isEmpty(selfStockList)) {
			selfStockList = new Vector<>();
			String defaults = getSystemSetting().getValue("defaultselfstock");
			if (!AppUtil.isNullOrEmpty(defaults)) {
				String[] codes = AppUtil.splitToArray(defaults, "|");
				for (int i = 0; i < codes.length; i++) {
					if (!AppUtil.isNullOrEmpty(codes[i])) {
						if (deviceInfo.maxRows == 1600) {
							selfStockList.remove(codes[i]);
						}
						selfStockList.add(codes[i]);
					}
				}
			}
		}
	}

	public void saveHqMenu(String text) {
		try {
			ConfigFile configFile = new ConfigFile(11, true);
			configFile.write(text.getBytes());
			configFile.close();
		} catch (Exception ex) {
			LogUtil.logError("error", LogUtil.stackTraceToString(ex));
		}
	}

	public boolean isQuoteCode(int code) {
		switch (code) {
		case 1001:
		case 1005:
		case 1008:
		case 1009:
		case 1022:
		case 1023:
		case 1027:
		case 1028:
		case 1029:
		case 1177:
		case 1179:
		case 1208:
		case 1505:
		case 1516:
			return true;
		default:
			return false;
		}
	}

	public String readAssetText(String fileName) {
		byte[] data = readAssetBytes(MainApplication.getInstance(), fileName);
		return data != null && data.length > 0 ? new String(data) : "";
	}

	public boolean isTradeQueryCode(int code) {
		switch (code) {
		case 2100:
		case 2105:
		case 2106:
		case 2107:
		case 2108:
		case 2109:
		case 2121:
		case 2123:
		case 2124:
		case 2125:
		case 2126:
		case 2132:
		case 2137:
		case 2139:
		case 2141:
		case 2142:
		case 2146:
		case 2515:
		case 2519:
		case 2520:
		case 2521:
		case 2522:
		case 2525:
		case 2526:
		case 2528:
		case 2533:
		case 2602:
		case 2603:
		case 2607:
		case 2612:
		case 2613:
		case 2614:
		case 3001:
		case 3002:
		case 3004:
		case 3502:
		case 3503:
		case 3505:
		case 3507:
		case 3508:
		case 3509:
		case 3510:
		case 3511:
		case 3512:
		case 3516:
		case 4007:
		case 4008:
		case 4009:
		case 4010:
		case 4011:
		case 4012:
		case 4013:
		case 4014:
		case 4018:
		case 4028:
		case 4029:
		case 4030:
		case 4031:
		case 4032:
		case 4033:
		case 4034:
		case 4035:
		case 4036:
		case 4037:
		case 4038:
		case 4039:
		case 4040:
		case 4050:
		case 4051:
		case 4052:
		case 4053:
		case 4054:
		case 4055:
		case 4056:
		case 4057:
		case 4102:
		case 4106:
		case 4113:
		case 4117:
		case 4155:
		case 4156:
		case 4157:
		case 4158:
		case 4159:
		case 4160:
		case 4161:
		case 4254:
			return true;
		default:
			return false;
		}
	}

	/**
	 * "2" when the new quote view is on, otherwise "0".
	 */
	public String getHqType() {
		return showNewHq ? "2" : "0";
	}

	public int getMainFontSize() {
		return toPixels(mainFont);
	}

	public int getHqFontSize() {
		return toPixels(hqFont);
	}

	public int getLineHeight() {
		return toPixels(lineHeight);
	}

	public int getTopOffset() {
		return getInstance().topOffset;
	}

	public int getSideOffset() {
		return getInstance().sideOffset;
	}

	/**
	 * For 1600 and 1601, the trend page's quote bar or the quote panel gets an empty failure
	 * packet, and an exception is logged. Other codes, or hidden bars, do nothing.
	 */
	public void repaintTopHq(int code) {
		if (!hideBars) {
			Exception error;
			switch (code) {
			case 1600:
				try {
					TrendPage.quoteBar.onRequestFailed(new ResponsePacket(0, 0, null));
					return;
				} catch (Exception ex) {
					error = ex;
					break;
				}
			case 1601:
				try {
					QuotePanel.quoteView.onRequestFailed(new ResponsePacket(0, 0, null));
					return;
				} catch (Exception ex) {
					error = ex;
					break;
				}
			default:
				return;
			}
			LogUtil.logError("RC.repaintTopHq", Log.getStackTraceString(error));
		}
	}

	/**
	 * Loads the trade stock list and the display options, each taking its default when the setting
	 * is absent.
	 */
	public void loadDisplaySettings() {
		loadTradeStocks();
		indexType = AppUtil.parseIntOr(getSystemSetting().getValue("indextype", "0"));
		showDongTai = AppUtil.parseIntOr(getSystemSetting().getValue("showDongTai", "0"));
		showNewHq = getSystemSetting().getValue("shownewhq", "0").equals("1");
		autoRefreshAddress = getSystemSetting().getValue("autorefreshaddress", "1").equals("1");
	}

	/**
	 * Needs initScreen first, because the bar bitmaps are scaled to the title and toolbar heights.
	 * On the phone layout the bar backgrounds span the longer screen side. The four icons are
	 * sized from 20 dp.
	 */
	protected void loadImages() {
		int size = Math.max(getScreenWidth(), getScreenHeight());
		if (deviceInfo.supportsFeatureA) {
			AppUtil.quoteSlotA = new BitmapWrapper(activity, AppUtil.getDrawableId(activity, "tzt_logo"), 0,
					getTitleHeight());
			AppUtil.quoteSlotB = new BitmapWrapper(activity, AppUtil.getDrawableId(activity, "tzt_titlebarbg"), size,
					getTitleHeight());
			AppUtil.quoteSlotC = new BitmapWrapper(activity, AppUtil.getDrawableId(activity, "tzt_toolbarbg"), size,
					getToolbarHeight());
		} else {
			AppUtil.quoteSlotA = new BitmapWrapper(activity, AppUtil.getDrawableId(activity, "tzt_logo"));
			AppUtil.quoteSlotB = new BitmapWrapper(activity, AppUtil.getDrawableId(activity, "tzt_titlebarbg"), 2,
					getTitleHeight());
			AppUtil.quoteSlotC = new BitmapWrapper(activity, AppUtil.getDrawableId(activity, "tzt_toolbarbg"), 100,
					getToolbarHeight());
		}
		ImageCache.clear();
		int iconSize = toPixels(20);
		AppUtil.quoteSlotD = new BitmapWrapper(activity, AppUtil.getDrawableId(activity, "tzt_questionmark"),
				iconSize);
		AppUtil.quoteSlotE = new BitmapWrapper(activity, AppUtil.getDrawableId(activity, "tzt_hliqlogout"), iconSize);
		AppUtil.quoteSlotF = new BitmapWrapper(activity, AppUtil.getDrawableId(activity, "tzt_hliqlogin"), iconSize);
		AppUtil.quoteSlotG = new BitmapWrapper(activity, AppUtil.getDrawableId(activity, "tzt_hliqsysinfo"),
				iconSize);
	}
}
