/*
 * Tests PageNavigator's back stack, a java.util.Stack of string page keys, plus one
 * StubServer-backed test of the redirects in createPage. The push and pop tests pass their own
 * stack and throwaway Views built on the Robolectric application. goBack works on the navigator's
 * own stack, which getBackStack returns. The createPage test changes MainConfig's static login
 * flags and AppUtil parameters one at a time. After each redirect it reads the stored result code
 * with MainConfig.consumeResultCode.
 */
package com.calbeza.android.simple.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calbeza.android.simple.StartRun;
import com.calbeza.android.simple.base.Bounds;
import com.calbeza.android.simple.trade.DateRangeQueryView;
import com.calbeza.android.simple.trade.LoginView;
import com.calbeza.android.simple.trade.ThreeBoardQueryView;
import com.calbeza.android.simple.trade.TradeLoginView;

import java.util.Arrays;
import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PageNavigatorTest {

	/**
	 * Keys are given bottom first, in push order, so the result compares equal with a stack the
	 * navigator filled the same way.
	 */
	private static Stack stack(String... keys) {
		Stack s = new Stack();
		s.addAll(Arrays.asList(keys));
		return s;
	}

	private static View view() {
		return new View(RuntimeEnvironment.getApplication());
	}

	@Test
	public void pushPageTakesTheIdFromTheKeyAndReplacesAnEarlierCopy() {
		PageNavigator nav = new PageNavigator();
		Stack s = new Stack();
		// Key 10125 yields page id 1012. Pushing 10125 again removes the earlier copy and 1018
		// above it, leaving only the new entry.
		assertEquals(1012, nav.pushPage(null, s, view(), "10125", false));
		nav.pushPage(null, s, view(), "1018", false);
		nav.pushPage(null, s, view(), "10125", false);
		assertEquals(stack("10125"), s);
	}

	@Test
	public void pushPageWithStopIfFoundDropsTheEarlierCopyAndPushesNothing() {
		PageNavigator nav = new PageNavigator();
		Stack s = new Stack();
		nav.pushPage(null, s, view(), "10125", false);
		nav.pushPage(null, s, view(), "1018", false);
		// With stopIfFound, the stack is cut back through the earlier copy, removing it and 1018.
		// Nothing new is pushed, and -1 is returned in place of an id.
		assertEquals(-1, nav.pushPage(null, s, view(), "10125", true));
		assertEquals(stack(), s);
	}

	@Test
	public void popPagesUntilKeepsTheTopmostMatchOrEmptiesTheStack() {
		PageNavigator nav = new PageNavigator();
		Stack s = stack("1000", "1012", "1018");
		// Pops down to the topmost match and keeps that entry; a key that is absent pops every
		// entry.
		nav.popPagesUntil(s, "1012", false);
		assertEquals(stack("1000", "1012"), s);
		nav.popPagesUntil(s, "9999", false);
		assertEquals(stack(), s);
	}

	@Test
	public void goBackReturnsToTheStoredStartPage() {
		// loadCounter is set to the same value as the only key this test pushes.
		AppUtil.loadCounter = 1000;
		PageNavigator nav = new PageNavigator();
		// Empty back stack: the stored start page is pushed back and shown.
		nav.pushPage(null, new Stack(), view(), "1000", false);
		nav.goBack(0);
		assertEquals(stack("1000"), nav.getBackStack());
		// Going back onto the start page leaves it alone on the stack.
		nav.getBackStack().add(0, "1018");
		nav.goBack(0);
		assertEquals(stack("1000"), nav.getBackStack());
	}

	@Test
	public void createPageSendsToTheMissingLoginOrSettingFirst() throws Exception {
		StubServer stub = new StubServer();
		stub.start();
		try {
			MainActivity activity = StartRun.start();
			ViewGroupBase group = StartRun.viewGroup(activity);
			Bounds bounds = new Bounds(0, 0, 480, 600);
			// The flags are cleared one at a time, so each earlier check passes and only the next
			// missing prerequisite redirects. With no phone login, page 2101 becomes a LoginView
			// and 2101 is kept as the result code.
			MainConfig.isLoggedIn = false;
			assertTrue(group.navigator.createPage(activity, group, 2101, bounds, true, false) instanceof LoginView);
			assertEquals(2101, MainConfig.consumeResultCode(0));
			MainConfig.isLoggedIn = true;
			MainConfig.isTradeLoggedIn = false;
			assertTrue(group.navigator.createPage(activity, group, 2101, bounds, true, false) instanceof TradeLoginView);
			assertEquals(2101, MainConfig.consumeResultCode(0));
			MainConfig.isTradeLoggedIn = true;
			MainConfig.isCreditLoggedIn = false;
			// Credit page 4001 without a credit login opens a TradeLoginView that carries page id
			// 4020.
			TradeLoginView credit = (TradeLoginView) group.navigator.createPage(activity, group, 4001, bounds, true, false);
			assertEquals(4020, credit.getPageId());
			// An empty PARAM_DATE_BEGIN makes page 2121 open the date-range query view.
			AppUtil.setParam("PARAM_DATE_BEGIN", "");
			assertTrue(group.navigator.createPage(activity, group, 2121, bounds, true, false) instanceof DateRangeQueryView);
			AppUtil.setParam("PARAM_SANBAN_TYPE", "");
			assertTrue(group.navigator.createPage(activity, group, 3004, bounds, true, false) instanceof ThreeBoardQueryView);
			assertEquals(3004, MainConfig.consumeResultCode(0));
		} finally {
			stub.stop();
		}
	}
}
