package com.calbeza.android.simple.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.webkit.WebView;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.trade.WebPageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** A web page through the app's local web server, and the server's routes answering real HTTP requests. */
@RunWith(RobolectricTestRunner.class)
public class LocalHttpServerTest {
	private StubServer stub;
	private MainActivity activity;

	@Before
	public void openServicePage() throws Exception {
		stub = new StubServer();
		stub.start();
		activity = StartRun.start();
		// 全部提问 (1534) is one of the pages served through the local web server: opening it starts the server.
		StartRun.step(activity, "1534");
	}

	@After
	public void stop() {
		stub.stop();
	}

	/** One HTTP/1.0 request to the local server; the whole response as text. */
	private static String get(String path, String header) throws Exception {
		try (Socket s = new Socket("127.0.0.1", 8888)) {
			s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\n" + header + "\r\n").getBytes(StandardCharsets.UTF_8));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = s.getInputStream();
			for (int c; (c = in.read()) >= 0;)
				out.write(c);
			return out.toString("UTF-8");
		}
	}

	private static String body(String response) {
		return response.substring(response.indexOf("\r\n\r\n") + 4);
	}

	@Test
	public void servicePageLoadsItsSettingsUrlFromTheLocalServer() throws Exception {
		WebPageView page = (WebPageView) StartRun.viewGroup(activity).findFormView(null);
		WebView web = page.webView;
		assertEquals("http://127.0.0.1:8888/service-online.html", web.getUrl());
		// The page itself: downloaded from the broker's server into the cache, then served.
		String first = get("/service-online.html", "");
		assertTrue(first, first.startsWith("HTTP/1.0 200") && body(first).contains("暂无新的提问"));
		// The service pages' bar switches the page to another setting's URL.
		StartRun.tap(activity, "客服热线");
		StartRun.idle(200);
		assertEquals("http://127.0.0.1:8888/service-hotline.html", web.getUrl());
	}

	@Test
	public void cachedFileIsServedAndUnchangedOneAnswers304() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the cache lives on external storage
		assertTrue(body(get("/help.html", "")).contains("激活帮助")); // downloaded into the cache
		String cached = get("/help.html", "");
		String modified = cached.replaceAll("(?s).*Last-Modified: ([^\r]*)\r.*", "$1");
		assertTrue(cached, body(cached).contains("激活帮助") && modified.endsWith("GMT"));
		String again = get("/help.html", "If-Modified-Since: " + modified + "\r\n");
		assertTrue(again, again.startsWith("HTTP/1.0 304"));
		assertTrue(get("/download/../help.html", "").startsWith("HTTP/1.0 403"));
		assertTrue(get("/a/%2e%2e/help.html", "").startsWith("HTTP/1.0 403"));
	}

	@Test
	public void textRequestGoesToTheServerAndComesBackAsJson() throws Exception {
		JSONObject j = new JSONObject(body(get("/reqxml?action=41035&menu_id=K0003", "")));
		assertEquals("41035", j.getString("ACTION"));
		assertEquals("晨会纪要", j.getString("TITLE"));
		assertTrue(j.getJSONArray("GRID0").getString(0).startsWith("今日晨会要点"));
		j = new JSONObject(body(get("/reqxml?action=41035&menu_id=X", "")));
		assertEquals("-1", j.getString("ERRORNO"));
	}

	@Test
	public void savedMapValuesAreReadBackAndLocalValuesAnswered() throws Exception {
		MainConfig.getInstance().accountName = "张三";
		get("/reqsavemap?alerthigh=12.5", "");
		assertEquals("12.5", new JSONObject(body(get("/reqreadmap?alerthigh=", ""))).getString("alerthigh"));
		JSONObject local = new JSONObject(body(get("/reqlocal?username=&lastnetaddr=", "")));
		assertEquals("张三", local.getString("USERNAME"));
	}
}
