package com.calbeza.android.simple.app;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelfStockStorageTest {

	@Test
	public void aListEqualToTheDefaultsIsStoredEmptyAndComesBackAsTheDefaults() throws Exception {
		MainConfig app = MainConfig.getInstance();
		// The shipped defaults (defaultselfstock) in another order are not stored.
		MainConfig.selfStockList = new Vector<>(Arrays.asList("600036", "600000", "000001"));
		app.saveSelfStocks();
		// Saving leaves the list on screen as it is.
		assertEquals(3, MainConfig.selfStockList.size());
		app.loadSelfStocks();
		assertEquals(Arrays.asList(), MainConfig.selfStockList);
		app.loadSelfStocksWithDefault();
		assertEquals(Arrays.asList("600000", "000001", "600036"), MainConfig.selfStockList);
		// One stock more is a list of the user's own, stored as it is.
		MainConfig.selfStockList.add("000858");
		app.saveSelfStocks();
		MainConfig.selfStockList = new Vector<>();
		app.loadSelfStocksWithDefault();
		assertEquals(Arrays.asList("600000", "000001", "600036", "000858"), MainConfig.selfStockList);
	}
}
