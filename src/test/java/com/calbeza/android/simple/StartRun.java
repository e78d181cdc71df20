package com.calbeza.android.simple;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calbeza.R;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.tztActivityMsg;
import com.calbeza.android.simple.app.tztMsgService;
import com.calbeza.android.simple.app.tztRestartActivity;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.ContentPage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The start command (mvn -q test -Prun -Dpages=1000,1200 -Dsteps=...): the stub server, MainActivity
 * up to the page after the splash, then each page id of -Dpages opened by the page on screen, then
 * each step of -Dsteps (a page id, tap:TEXT, touch:X:Y, drag:X1:Y1:X2:Y2, type:N:TEXT, back, wait:SECONDS, hours:BEGIN:END,
 * service, boot, notification, crash); after each
 * step a screenshot and the screen's texts (with the showing dialog and the latest toast) go to
 * target/run/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	/** Starts the app and idles the main looper until the splash (page 2004) is replaced. */
	public static MainActivity start() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 150 && (pageId(activity) <= 0 || pageId(activity) == 2004); i++)
			idle(200);
		return activity;
	}

	/**
	 * Runs what the main looper has, with short real sleeps: the app's threads use real time. After millis it goes on, for at
	 * most 10 s more, while a link thread has a request in hand: a reply that comes late lands here, not in the next step.
	 */
	public static void idle(int millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end || linkBusy() && System.currentTimeMillis() < end + 10000;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (MainConfig.activity != null)
				layoutSpinners(MainConfig.activity.getWindow().getDecorView());
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A link thread (LinkManager, LinkWorker) that is not waiting for work is sending, reading or handing on a reply. */
	static boolean linkBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getSimpleName().matches("LinkManager|LinkWorker") && t.getState() != Thread.State.WAITING)
				return true;
		return false;
	}

	/** The layout pass a device runs (Robolectric's window runs none) for spinners filled after their page was laid out: shows the selection and tells the listener. */
	static void layoutSpinners(View v) {
		if (v instanceof Spinner && v.isLayoutRequested() && ((Spinner) v).getCount() > 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				layoutSpinners(((ViewGroup) v).getChildAt(i));
	}

	public static ViewGroupBase viewGroup(MainActivity activity) {
		return (ViewGroupBase) activity.findViewById(R.id.tztViewGroup);
	}

	/** The page on screen, or 0 when there is none yet. */
	public static int pageId(MainActivity activity) {
		ContentPage page = viewGroup(activity).findFormView(null);
		return page == null ? 0 : page.getPageId();
	}

	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof WebView) // Robolectric's WebView loads nothing: its URL stands for the page
			sb.append("[web] ").append(((WebView) view).getUrl()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	static void save(MainActivity activity, String step) throws Exception {
		File dir = new File("target/run");
		dir.mkdirs();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, step + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String text = "page " + pageId(activity) + "\n" + texts(root);
		Dialog dialog = dialog();
		if (dialog != null)
			text += "-- dialog --\n" + texts(dialog.getWindow().getDecorView());
		PopupWindow popup = MainConfig.getInstance().popupWindow;
		if (popup != null && popup.isShowing() && !texts(popup.getContentView()).isEmpty())
			text += "-- popup --\n" + texts(popup.getContentView());
		Toast toast = ShadowToast.getLatestToast(); // the app's own toasts (MainConfig.showToast) show a view of their own
		if (toast != null)
			text += "-- latest toast --\n" + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast() + "\n");
		List<Notification> ns = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		if (!ns.isEmpty())
			text += "-- notification --\n" + ns.get(ns.size() - 1).extras.getCharSequence(Notification.EXTRA_TITLE) + "\n"
					+ ns.get(ns.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT) + "\n";
		Files.write(new File(dir, step + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		System.out.println("== " + step + ": " + text);
	}

	/** The dialog on screen, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The root a step acts in: the showing dialog first, else the screen. */
	static View root(MainActivity activity) {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
	}

	/** Visible views of a type under a view, in tree order. */
	static <T extends View> List<T> visible(View view, Class<T> type, List<T> out) {
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (type.isInstance(view))
			out.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				visible(((ViewGroup) view).getChildAt(i), type, out);
		return out;
	}

	/** The first-run guide over the whole screen (FeaturesTips, after the disclaimer) closes at a user's first touch: a step that touches the screen gives it that touch first. */
	static void closeGuide() {
		PopupWindow guide = MainConfig.getInstance().popupWindow;
		if (guide != null && guide.isShowing() && guide.getHeight() == MainConfig.getInstance().screenHeight) {
			long now = SystemClock.uptimeMillis();
			guide.getContentView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
	}

	/** Clicks the visible view showing text: a list row through its list's item click, else the nearest clickable view. */
	public static void tap(MainActivity activity, String text) {
		closeGuide();
		View root = root(activity), hit = null;
		for (TextView v : visible(root, TextView.class, new ArrayList<>()))
			if (v.getText().toString().trim().equals(text) || (hit == null && v.getText().toString().contains(text)))
				hit = v;
		if (hit == null && root != activity.getWindow().getDecorView())
			for (TextView v : visible(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>()))
				if (hit == null && v.getText().toString().contains(text))
					hit = v;
		PopupWindow popup = MainConfig.getInstance().popupWindow; // a menu popup, e.g. the K-line's periods
		if (hit == null && popup != null && popup.isShowing())
			for (TextView v : visible(popup.getContentView(), TextView.class, new ArrayList<>()))
				if (hit == null && v.getText().toString().contains(text))
					hit = v;
		if (hit == null)
			throw new IllegalArgumentException("no view shows " + text);
		for (View v = hit; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				if (list.getOnItemClickListener() == null) { // a list that takes its rows' taps as touches
					long now = SystemClock.uptimeMillis();
					for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
						list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, v.getTop() + v.getHeight() / 2f, 0));
					return;
				}
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				return;
			}
		}
		hit.performClick();
	}

	/** Sets text into the n-th visible edit field (1-based, screen order). */
	public static void type(MainActivity activity, int n, String text) {
		closeGuide();
		List<EditText> fields = visible(root(activity), EditText.class, new ArrayList<>());
		fields.sort(Comparator.comparingInt((EditText e) -> location(e)[1]).thenComparingInt(e -> location(e)[0]));
		fields.get(n - 1).requestFocus();
		fields.get(n - 1).setText(text);
	}

	private static int[] location(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return xy;
	}

	/** A touch down and up at a screen point, through the activity. */
	public static void touch(MainActivity activity, float x, float y) {
		closeGuide();
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
			activity.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** A user's swipe through the activity: a touch down at the first point, ten moves to the second in 100 ms, and up there; then the frames a device draws while a page scrolls on (Robolectric draws none). */
	public static void drag(MainActivity activity, float x1, float y1, float x2, float y2) throws InterruptedException {
		closeGuide();
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			float f = Math.min(i, 10) / 10f;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, down + Math.min(i, 10) * 10, action, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0);
			activity.dispatchTouchEvent(e);
			e.recycle();
		}
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) { // 50 ms of the looper's clock a frame, which the scroll's animation reads
			root.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Android's part for the service the app started (its one service): listed as running, created and started. */
	public static void runServices() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(am.getRunningServices(100));
			running.add(new ActivityManager.RunningServiceInfo());
			running.get(running.size() - 1).service = i.getComponent();
			shadowOf(am).setServices(running);
			Robolectric.buildService(tztMsgService.class, i).create().startCommand(0, 1);
		}
	}

	/** A user's tap on the latest notification: its content intent starts the message screen. */
	public static void openNotification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		Intent i = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
		Robolectric.buildActivity(tztActivityMsg.class, i).setup();
	}

	/**
	 * An uncaught exception on the main thread: as on Android, the default handler gets it; its
	 * System.exit, which ends the process there, is refused here.
	 */
	public static void crash() {
		new android.os.Handler(Looper.getMainLooper()).post(() -> {
			throw new IllegalStateException("crash step");
		});
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (IllegalStateException e) {
			SecurityManager old = System.getSecurityManager();
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission p) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("System.exit(" + status + ")");
				}
			});
			try {
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
			} catch (SecurityException exit) {
				System.out.println("the process ends here: " + exit.getMessage());
			} finally {
				System.setSecurityManager(old);
			}
		}
	}

	/** Runs one step of -Dsteps, then idles for what it started; returns the main screen (a new one after a restart). */
	public static MainActivity step(MainActivity activity, String step) throws InterruptedException {
		String[] p = step.split(":", 3);
		int wait = 2000;
		switch (p[0]) {
		case "tap":
			tap(activity, step.substring(4));
			break;
		case "touch":
			touch(activity, Float.parseFloat(p[1]), Float.parseFloat(p[2]));
			break;
		case "drag":
			String[] d = step.split(":");
			drag(activity, Float.parseFloat(d[1]), Float.parseFloat(d[2]), Float.parseFloat(d[3]), Float.parseFloat(d[4]));
			break;
		case "type":
			type(activity, Integer.parseInt(p[1]), p.length > 2 ? p[2] : "");
			break;
		case "back":
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "wait":
			wait = (int) (Double.parseDouble(p[1]) * 1000);
			break;
		case "boot": // boot:on = as an edition with the message service (the flag is kept for the broadcast only)
			boolean edition = MainConfig.deviceInfo.debugMode;
			MainConfig.deviceInfo.debugMode |= p.length > 1;
			activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			idle(200);
			MainConfig.deviceInfo.debugMode = edition;
			runServices();
			break;
		case "hours": // hours:BEGIN:END, the push hours (HHMM), stored as the push settings do
			MainConfig.getInstance().pushBeginDate = p[1];
			MainConfig.getInstance().pushEndDate = p[2];
			MainConfig.getInstance().savePushConfig();
			break;
		case "service":
			activity.startService(new Intent(activity, tztMsgService.class));
			runServices();
			wait = 5000;
			break;
		case "notification":
			openNotification();
			break;
		case "crash": // the restart screen the crash handler started, then the main screen it starts
			crash();
			Intent restart = shadowOf(activity).getNextStartedActivity();
			if (restart != null) {
				Robolectric.buildActivity(tztRestartActivity.class, restart).setup();
				idle(100);
				activity = start();
			}
			break;
		default: // as a menu opens a page: its info menu state reset first
			MainConfig.getInstance().resetMenuState(Integer.parseInt(step));
			viewGroup(activity).findFormView(null).notifyState(Integer.parseInt(step), true);
			wait = 3000;
		}
		idle(wait);
		return activity;
	}

	@Test
	public void run() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = start();
			save(activity, "0-start");
			int step = 1;
			for (String id : System.getProperty("pages", "").split(",")) {
				if (id.trim().isEmpty())
					continue;
				step(activity, id.trim());
				save(activity, step++ + "-" + id.trim());
			}
			for (String s : System.getProperty("steps", "").split(",")) {
				if (s.trim().isEmpty())
					continue;
				activity = step(activity, s.trim());
				save(activity, step++ + "-" + s.trim().replaceAll("[/:\\s]", "_"));
			}
		} finally {
			stub.stop();
		}
	}
}
