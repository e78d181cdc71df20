/*
 * Checks AppUtil's static helpers by fixed input against expected output: splitting delimited text
 * into grids, tables and arrays, number and phone checks, price, unit and percent formatting with
 * trend colours, and a keyed parameter store. Each test stands alone; only storesParameters
 * touches shared state, the store itself.
 */
package com.calbeza.android.simple.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

	@Test
	public void parsesTablesAndGrids() {
		// Rows split on '|' and cells on ','; the trailing '|' adds no empty last row.
		assertArrayEquals(new String[][] { { "a", "b" }, { "1", "2" } }, AppUtil.parseGrid("a,b|1,2|"));
		// Empty input gives null, not an empty array.
		assertNull(AppUtil.parseGrid(""));
		assertArrayEquals(new String[][] { { "a", "b" }, { "1", "2" } }, AppUtil.parseTable("a|b|\r1|2|\r", '|'));
		// The text after the last comma, "c\r\n", is not returned as a field.
		assertArrayEquals(new String[] { "a", "b" }, AppUtil.splitByChar("a,b,c\r\n", ','));
		// An empty field between two separators is kept; the trailing separator adds none.
		assertArrayEquals(new String[] { "a", "", "b" }, AppUtil.splitToArray("a||b|", "|"));
		assertNull(AppUtil.splitToArray("", "|"));
		assertEquals("a|\r\nb|\r\n", AppUtil.insertLineBreaks("a|b|"));
	}

	@Test
	public void parsesNumbersAndChecksInput() {
		assertEquals(12, AppUtil.parseIntOr("12"));
		assertEquals(-1, AppUtil.parseIntOr("x"));
		assertEquals(-1, AppUtil.parseIntOr(null));
		assertTrue(AppUtil.isNumeric("123"));
		// Digits only: a leading sign fails.
		assertFalse(AppUtil.isNumeric("-1"));
		assertTrue(AppUtil.isMobileNumber("13800138000"));
		// Ten digits fail, as does eleven digits not starting with 1.
		assertFalse(AppUtil.isMobileNumber("1380013800"));
		assertFalse(AppUtil.isMobileNumber("23800138000"));
		assertTrue(AppUtil.isAlphanumeric("ab12"));
		assertFalse(AppUtil.isAlphanumeric("ab-12"));
	}

	@Test
	public void formatsPricesAndUnits() {
		assertEquals("123.45", AppUtil.formatPlain(12345, 2, 2));
		assertEquals("-0.05", AppUtil.formatPlain(-5, 2, 2));
		// 123456789 with 2 decimals is 1234567.89, or 123.4567 in units of ten thousand, shown as
		// 123.45: cut, not rounded.
		assertEquals("123.45万", AppUtil.formatUnits(123456789L, 2, 2));
		// 1230045 with 0 decimals is 123.0045 ten-thousands, cut to 123.00.
		assertEquals("123.00万", AppUtil.formatUnits(1230045L, 0, 2));
		// 5 of 200 is 2.50%, with a plus sign.
		assertEquals("+2.50%", AppUtil.formatPercent(5, 200, true));
		assertEquals("--%", AppUtil.formatPercent(0, 200, false));
		assertEquals("+1.23", AppUtil.formatSigned(1234, true, false, 2, (byte) 0));
		assertEquals("--", AppUtil.formatSigned(0, false, true, 2, (byte) 0));
		// The first value above the second gives colorUp, below it colorDown.
		assertEquals(AppUtil.colorUp, AppUtil.trendColor(5, 3));
		assertEquals(AppUtil.colorDown, AppUtil.trendColor(1, 3));
	}

	@Test
	public void storesParameters() {
		AppUtil.setParam("PARAM_T", "v1");
		AppUtil.setParam("PARAM_T", "v2");
		// The second set overwrites the first; the read with true removes the entry, so the next
		// read gives "".
		assertEquals("v2", AppUtil.getParamValue("PARAM_T", true));
		assertEquals("", AppUtil.getParamValue("PARAM_T", false));
		// A key that ends another key stored before it reads and removes its own entry.
		AppUtil.setParam("XPARAM_T", "a");
		AppUtil.setParam("PARAM_T", "b");
		assertEquals("b", AppUtil.getParamValue("PARAM_T", true));
		assertEquals("a", AppUtil.getParamValue("XPARAM_T", true));
	}
}
