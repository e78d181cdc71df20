package com.calbeza.android.simple.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.app.AppUtil;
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
		MainConfig.lastMenuId = -1; // as in a new process: no info menu entered yet, no list named
		AppUtil.setParam("PARAM_INFOSTRING", "");
		activity = StartRun.start();
		if (StartRun.dialog() != null)
			StartRun.tap(activity, "确定");
		StartRun.idle(300);
		if (StartRun.texts(activity.getWindow().getDecorView()).contains("立即登陆")) {
			StartRun.type(activity, 1, "13800000000");
			StartRun.tap(activity, "立即登陆");
			for (int i = 0; i < 50 && StartRun.texts(activity.getWindow().getDecorView()).contains("立即登陆"); i++)
				StartRun.idle(200);
			StartRun.idle(500);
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
		StartRun.step(activity, "back"); // one press: the column's list, its own rows
		assertEquals(1151, StartRun.pageId(activity));
		assertTrue(screen(), screen().contains("晨会纪要"));
	}

	@Test
	public void newsListRowOpensItsArticle() throws Exception {
		StartRun.step(activity, "1012");
		assertTrue(screen(), screen().contains("1.沪指早盘震荡上行"));
		StartRun.touch(activity, 150, 53);
		StartRun.idle(1500);
		assertTrue(screen(), screen().contains("沪指早盘小幅高开") && screen().contains("来源：证券时报"));
		StartRun.step(activity, "back"); // one press: 1012's rows, and the next list its own
		assertEquals(1012, StartRun.pageId(activity));
		assertTrue(screen(), screen().contains("2.午评：两市窄幅整理"));
		StartRun.step(activity, "1013");
		StartRun.step(activity, "touch:150:80"); // 2.业务申请
		assertEquals(1210, StartRun.pageId(activity));
		assertTrue(screen(), screen().contains("2.银行卡绑定"));
	}

	@Test
	public void homeListShownAgainAsksForItsOwnColumns() throws Exception {
		for (String step : "tap:首页,touch:280:125,tap:午评,tap:首页,tap:研究报告,tap:首页".split(","))
			StartRun.step(activity, step); // 要闻 1012 > an article, home, a column of the home list, home
		assertEquals(1000, StartRun.pageId(activity));
		waitFor("公司资讯");
		assertTrue(screen(), screen().contains("市场快讯") && screen().contains("研究报告"));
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
		StartRun.step(activity, "1018"); // another page, and back: the form keeps what was typed
		StartRun.step(activity, "tap:返回");
		assertEquals(1213, StartRun.pageId(activity));
		StartRun.type(activity, 2, "111111");
		StartRun.type(activity, 4, "13800000000");
		StartRun.tap(activity, "确定");
		StartRun.idle(1500);
		assertTrue(screen(), screen().contains("银行卡绑定已受理"));
		assertTrue(InfoCommands.state(stub.data()).forms.get(0).contains("card_no=6222000011112222"));
	}

	/** Idles until the screen (with any dialog) shows text, for at most 10 s. */
	private void waitFor(String text) throws Exception {
		for (int i = 0; i < 100 && !screen().contains(text); i++)
			StartRun.idle(100);
		assertTrue(screen(), screen().contains(text));
	}

	/** 1150 > a column > its first article, opened as a page whose title bar offers 收藏. */
	private void openArticle(int columnY, String text) throws Exception {
		StartRun.step(activity, "1150");
		waitFor("研究报告");
		StartRun.touch(activity, 150, columnY);
		waitFor("  ■  ");
		StartRun.touch(activity, 150, 63);
		waitFor(text);
		assertEquals(1153, StartRun.pageId(activity));
	}

	@Test
	public void favouritesAreAddedFromTheTitleBarListedAndDeleted() throws Exception {
		openArticle(63, "两市放量上涨"); // 市场快讯 > 收盘点评：放量上攻
		StartRun.tap(activity, "收藏");
		waitFor("收藏成功");
		StartRun.tap(activity, "确定");
		StartRun.tap(activity, "返回"); // back on the column's list, its own rows again
		waitFor("晨会纪要");
		StartRun.touch(activity, 150, 63);
		waitFor("两市放量上涨");
		assertTrue(screen(), !screen().contains("没有资讯信息"));
		StartRun.tap(activity, "收藏");
		waitFor("收藏重复");
		StartRun.tap(activity, "关闭");
		openArticle(110, "息差企稳"); // 研究报告 > 行业研究：银行业年度展望
		StartRun.tap(activity, "收藏");
		waitFor("收藏成功");
		StartRun.tap(activity, "确定");
		StartRun.step(activity, "1155");
		waitFor("收盘点评：放量上攻");
		assertTrue(screen(), screen().contains("行业研究：银行业年度展望"));
		StartRun.touch(activity, 300, 63); // the newest row's delete icon
		waitFor("确认要删除对“  ■  行业研究：银行业年度展望”的收藏么？");
		StartRun.tap(activity, "确定");
		StartRun.idle(300);
		String kept = MainConfig.getInstance().readCustomData();
		assertTrue(kept, kept.contains("K0001") && !kept.contains("Y0001"));
	}

	@Test
	public void disclaimerShowsItsTextWithoutTags() throws Exception {
		StartRun.step(activity, "1018");
		waitFor("仅供参考");
		assertTrue(screen(), !screen().contains("<"));
	}
}
