/*
 * Exercises SelfStockManager under Robolectric through the instance AppGlobals hands out, adding,
 * removing and resetting stock codes and reading the result back. Several checks build a second
 * manager on the same context, so they test what was stored, not just the in-memory list.
 */
package com.evtanix.optimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelfStockManagerTest {

	private final SelfStockManager manager = AppGlobals.getSelfStockManager();

	/**
	 * Keeps the order of getSelfStocks, so assertArrayEquals checks the order of the names as well
	 * as the names themselves.
	 */
	private static String[] names(SelfStockManager manager) {
		List<String> names = new ArrayList<String>();
		for (SelfStockItem item : manager.getSelfStocks()) {
			names.add(item.getName());
		}
		return names.toArray(new String[0]);
	}

	@Test
	public void addAndRemoveAreReadBackAfterRestart() {
		manager.addSelfStock("600000", null);
		manager.addSelfStock("888888", "自定股");
		manager.addSelfStock("000001", "");
		manager.removeSelfStock("888888");

		// A fresh manager must see the later-added 000001 ahead of 600000 and must not see the
		// removed 888888. Both the null name and the empty name come back filled from the table.
		SelfStockManager restarted = new SelfStockManager(AppGlobals.getAppRuntime().getContext());
		assertArrayEquals(new String[] { "000001", "600000" }, restarted.getStockCodes());
		assertArrayEquals(new String[] { "平安银行", "浦发银行" }, names(restarted));
		assertTrue(restarted.containsStock("600000"));
		assertFalse(restarted.containsStock("888888"));
	}

	@Test
	public void resetTakesNamesFromTableWhereNoneFit() {
		manager.resetStocks(new String[] { "600036", "999999" }, null);
		// 999999 has no table entry, so its name falls back to the code itself.
		assertArrayEquals(new String[] { "招商银行", "999999" }, names(manager));

		// This names array is shorter than the codes, and the expected result ignores it entirely:
		// even 600000 takes its table name instead of the given one.
		manager.resetStocks(new String[] { "600000", "000001" }, new String[] { "浦发" });
		assertArrayEquals(new String[] { "浦发银行", "平安银行" }, names(manager));

		// With matching lengths, the padded name is stored trimmed and the null one falls back to
		// the table.
		manager.resetStocks(new String[] { "600000", "000001" }, new String[] { " 浦发 ", null });
		assertArrayEquals(new String[] { "浦发", "平安银行" },
				names(new SelfStockManager(AppGlobals.getAppRuntime().getContext())));

		manager.resetStocks(null, null);
		// Resetting with null codes must leave the global code list null, not an empty array.
		assertNull(AppGlobals.getSelfStockCodes());
	}

	@Test
	public void listenersHearEachChange() {
		final List<String> heard = new ArrayList<String>();
		manager.addListener(new SelfStockListener() {
			@Override
			public void syncSelfStockSuccess() {
				heard.add("sync");
			}

			@Override
			public void selfStockChange(boolean add, String code) {
				heard.add(add + " " + code);
			}
		});
		manager.addSelfStock("600000", null);
		manager.removeSelfStock("600000");
		manager.resetStocks(new String[] { "000001" }, null);
		// Add and remove each report a code with its flag, while reset reports only a single sync
		// and no per-code change.
		assertEquals("[true 600000, false 600000, sync]", heard.toString());
	}
}
