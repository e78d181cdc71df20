package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.MainActivity;
import com.calbeza.android.simple.app.MainConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.InfoCommands;
import stubserver.StubServer;

/** The info jobs from the home page: subscriptions, article detail, service forms. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // rows are touched where the run's screenshots show them
public class InfoPagesTest {
	private StubServer stub;
	private MainActivity activity;

	@Before
	public void startLoggedIn() throws Exception {
		stub = new StubServer();
		stub.start();
		MainConfig.lastMenuId = -1; // as in a new process: no info menu entered yet
		activity = StartRun.start();
		if (StartRun.dialog() != null)
			StartRun.tap(activity, "确定");
		StartRun.idle(300);
		if (StartRun.texts(activity.getWindow().getDecorView()).contains("立即登陆")) {
			StartRun.type(activity, 1, "13800000000");
			StartRun.tap(activity, "立即登陆");
			StartRun.idle(2500);
		}
	}

	@After
	public void stop() {
		stub.stop();
	}

	private String screen() {
		String s = StartRun.texts(activity.getWindow().getDecorView());
		if (MainConfig.getInstance().popupWindow != null && MainConfig.getInstance().popupWindow.isShowing())
			s += StartRun.texts(MainConfig.getInstance().popupWindow.getContentView());
		return StartRun.dialog() == null ? s : s + StartRun.texts(StartRun.dialog().getWindow().getDecorView());
	}

	@Test
	public void subscribingAColumnIsStoredAndItsArticleOpens() throws Exception {
		StartRun.step(activity, "1150");
		assertTrue(screen(), screen().contains("市场快讯") && screen().contains("公司资讯"));
		StartRun.touch(activity, 307, 63); // the first row's subscribe icon
		StartRun.idle(300);
		assertTrue(screen(), screen().contains("确认要订阅“市场快讯”"));
		StartRun.tap(activity, "确定");
		StartRun.idle(1500);
		assertTrue(screen(), screen().contains("已订阅“市场快讯”"));
		assertTrue(InfoCommands.state(stub.data()).subscriptions.contains("13800000000:kx"));
		StartRun.tap(activity, "确定");
		StartRun.touch(activity, 150, 63); // the column's articles
		StartRun.idle(1500);
		assertEquals(1151, StartRun.pageId(activity));
		StartRun.touch(activity, 150, 63);
		StartRun.idle(1500);
		assertTrue(screen(), screen().contains("两市放量上涨"));
	}

	@Test
	public void newsListRowOpensItsArticle() throws Exception {
		StartRun.step(activity, "1012");
		assertTrue(screen(), screen().contains("1.沪指早盘震荡上行"));
		StartRun.touch(activity, 150, 53);
		StartRun.idle(1500);
		assertTrue(screen(), screen().contains("沪指早盘小幅高开") && screen().contains("来源：证券时报"));
	}

	@Test
	public void serviceFormFromTheServiceMenuIsSubmitted() throws Exception {
		StartRun.step(activity, "1013");
		StartRun.touch(activity, 150, 80); // 2.业务申请
		StartRun.idle(1500);
		StartRun.touch(activity, 150, 80); // 2.银行卡绑定
		StartRun.idle(1000);
		assertEquals(1213, StartRun.pageId(activity));
		StartRun.type(activity, 1, "6222000011112222");
		StartRun.type(activity, 2, "111111");
		StartRun.type(activity, 4, "13800000000");
		StartRun.tap(activity, "确定");
		StartRun.idle(1500);
		assertTrue(screen(), screen().contains("银行卡绑定已受理"));
		assertTrue(InfoCommands.state(stub.data()).forms.get(0).contains("card_no=6222000011112222"));
	}

	@Test
	public void favouriteIsListedAndDeleted() throws Exception {
		// A favourite as the title bar's 收藏 stores it: the article's row of its list.
		MainConfig.getInstance().saveCustomData("收盘点评：放量上攻|2|K0001|0|K0001|2026-12-15 15:10|\r\n");
		StartRun.step(activity, "1155");
		assertTrue(screen(), screen().contains("收盘点评：放量上攻"));
		StartRun.touch(activity, 300, 63); // the row's delete icon
		StartRun.idle(300);
		assertTrue(screen(), screen().contains("确认要删除对“  ■  收盘点评：放量上攻”的收藏么？"));
		StartRun.tap(activity, "确定");
		StartRun.idle(300);
		assertEquals("", MainConfig.getInstance().readCustomData());
	}
}
