package com.calbeza.android.simple;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbeza.R;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.ViewGroupBase;
import com.calbeza.android.simple.base.ContentPage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (mvn -q test -Prun -Dpages=1000,1200): the stub server, MainActivity up to the
 * page after the splash, then each page id of -Dpages opened by the page on screen; after each
 * step a screenshot and the screen's texts go to target/run/.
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

	/** Runs what the main looper has, with short real sleeps: the app's threads use real time. */
	public static void idle(int millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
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
		Files.write(new File(dir, step + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		System.out.println("== " + step + ": " + text);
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
				viewGroup(activity).findFormView(null).notifyState(Integer.parseInt(id.trim()), true);
				idle(3000);
				save(activity, step++ + "-" + id.trim());
			}
		} finally {
			stub.stop();
		}
	}
}
