/*
 * Builds quote records byte by byte and checks the shared QuoteData that parseQuote leaves on the
 * MainConfig singleton. head writes the common prefix, and stockRecord and the index test append
 * their own fields. parse prefixes the record with its four-byte length, wraps it in a
 * ResponsePacket and checks that parsing consumed every byte. Prices are written as integers in
 * thousandths and come back as decimal strings.
 */
package com.calbeza.android.simple.app;

import static org.junit.Assert.assertEquals;

import com.calbeza.android.simple.base.QuoteData;
import com.calbeza.android.simple.tool.ByteWriter;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quote record of command 43 as MainConfig.parseQuote reads it: stock and index layouts. */
@RunWith(RobolectricTestRunner.class)
public class QuoteRecordTest {

	/**
	 * Narrows v to int and writes four bytes; a float's bit pattern passes through unchanged.
	 */
	private static void i32(ByteArrayOutputStream b, long v) throws Exception {
		ByteWriter.writeInt(b, (int) v, 4);
	}

	/** Byte 0, 16-byte name, type, 6-byte code. */
	private static ByteArrayOutputStream head(String name, int type, String code) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0);
		// The name is UTF-16LE in a zero-padded 16-byte field, so it holds at most eight UTF-16
		// code units, and a longer name makes arraycopy throw.
		byte[] n = new byte[16], s = name.getBytes("UTF-16LE");
		System.arraycopy(s, 0, n, 0, s.length);
		b.write(n);
		b.write(type);
		b.write(code.getBytes("US-ASCII"));
		return b;
	}

	private static QuoteData parse(ByteArrayOutputStream record) throws Exception {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// The record is preceded by its own length.
		i32(all, record.size());
		all.write(record.toByteArray());
		ResponsePacket p = new ResponsePacket(43, 0, null);
		p.buffer = all.toByteArray();
		p.offset = 0;
		MainConfig.getInstance().parseQuote(p);
		// The offset must land exactly at the end, so a field read too short or too long fails
		// here.
		assertEquals(all.size(), p.offset);
		return MainConfig.getInstance().quoteData;
	}

	/** A stock record with the given previous close and volume in shares. */
	private static ByteArrayOutputStream stockRecord(long previousClose, long volume) throws Exception {
		ByteArrayOutputStream b = head("浦发银行", 17, "600000");
		// Previous close, four prices, then volume; the last price, 10570, is the latest price
		// shown as 10.57.
		for (long v : new long[] { previousClose, 10610, 10680, 10520, 10570, volume })
			i32(b, v);
		i32(b, Float.floatToIntBits(411500000f));
		// bid 1-3, ask 1-3, bid 4-5, ask 4-5 as price and volume
		for (int i = 0; i < 10; i++) {
			// Bid levels get 10560 minus 10 per index and ask levels 10580 plus 10 per index; i =
			// 1 gives 10550 and i = 3 gives 10610.
			i32(b, i < 3 || (i >= 6 && i < 8) ? 10560 - 10 * i : 10580 + 10 * i);
			i32(b, 100 * (i + 1));
		}
		i32(b, 0);
		i32(b, 12300);
		b.write(2);
		b.write(15);
		b.write(0);
		// The first value, 133, is the turnover the test expects as 1.33%.
		for (long v : new long[] { 133, 17500000, 21410000, 10575, -30, -28, 151, 29352080 })
			i32(b, v);
		b.write(0);
		b.write(new byte[22]);
		for (long v : new long[] { 826, 1280, 213500, 3102500, 3102500 })
			i32(b, v);
		return b;
	}

	@Test
	public void stockRecordPricesAreThousandthsShownAtItsDecimals() throws Exception {
		// 10570 thousandths shows as 10.57, and 38910000 shares divided by 100 gives 389100 lots.
		QuoteData q = parse(stockRecord(10600, 38910000));
		assertEquals("600000", q.getStockCode());
		assertEquals("10.57", q.getLatestPrice());
		assertEquals("-0.28%", q.getChangeRate());
		// volumes in shares are shown in lots
		assertEquals("389100", q.getVolume());
		// turnover in hundredths of a percent
		assertEquals("1.33%", q.getTurnover());
	}

	@Test
	public void aNewListingWithFewSharesTradedIsReadWhole() throws Exception {
		// No previous close yet, and fewer than 100 shares: parse() checks the whole record is read.
		assertEquals("10.57", parse(stockRecord(0, 50)).getLatestPrice());
	}

	@Test
	public void indexRecordCountsRisesAndFalls() throws Exception {
		// The index layout starts with type 16, where the stock record uses 17.
		ByteArrayOutputStream b = head("上证指数", 16, "1A0001");
		for (long v : new long[] { 3415330, 3414800, 3431650, 3401120, 3422470, 341000000 })
			i32(b, v);
		i32(b, Float.floatToIntBits(451300000f));
		// The two-byte counts are 600 rising and 300 falling. The expected flat count, 100, equals
		// the two-byte 1000 written below minus these two.
		ByteWriter.writeInt(b, 600, 2);
		ByteWriter.writeInt(b, 300, 2);
		ByteWriter.writeInt(b, 0, 2);
		i32(b, 0);
		i32(b, 0);
		b.write(new byte[16]);
		ByteWriter.writeInt(b, 1000, 2);
		b.write(new byte[56]);
		b.write(2);
		b.write(15);
		b.write(0);
		b.write(new byte[16]);
		for (long v : new long[] { 7140, 21, 0 })
			i32(b, v);
		QuoteData q = parse(b);
		assertEquals("3422.47", q.getLatestPrice());
		assertEquals("600", q.getRiseCount());
		assertEquals("300", q.getFallCount());
		assertEquals("100", q.getFlatCount());
	}
}
