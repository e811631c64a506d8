/*
 * Robolectric tests of the self-stock news list against a local news server that serves a
 * temporary copy of a news data file. Setup points the news URL at that server, adds two self
 * stocks, starts MainActivity and waits for the first page of 10 items. The tests then cover the
 * page-1 cache, paging, refresh, read state and an empty stock list.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.evtanix.optimize.AppGlobals;
import com.evtanix.optimize.Await;
import com.evtanix.optimize.MainActivity;
import com.evtanix.optimize.NewsItem;
import com.evtanix.optimize.SettingsStore;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsSelfStockTest {

	private File data;
	private HttpServer server;
	private Activity activity;
	private NewsSelfStock news;

	@Before
	public void startWithTwoSelfStocks() throws Exception {
		// Tests append records to this copy, which leaves the shared data file untouched.
		data = File.createTempFile("news", ".txt");
		Files.copy(new File("stubs/news.txt").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		server = NewsServer.start(data, 0);
		AppGlobals.getSettingsStore().setServerUrl(SettingsStore.NEWS_SERVER_URL,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/news");
		AppGlobals.getSelfStockManager().addSelfStock("600000", null);
		AppGlobals.getSelfStockManager().addSelfStock("000001", null);
		news = start();
		// Await runs the answers posted to the main looper; without it the list would never fill.
		Await.until(() -> news.adapter.getCount() == 10);
	}

	private NewsSelfStock start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The news list is the only child of the content frame.
		return (NewsSelfStock) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@After
	public void stop() {
		server.stop(0);
		data.delete();
	}

	@Test
	public void pageOneShowsAndIsCachedForTheNextStart() {
		NewsItem first = news.adapter.getItem(0);
		assertEquals("114", first.getSeq());
		assertEquals("平安银行绿色信贷余额增长", first.getTitle());
		assertEquals("平安银行", first.getStockName());
		// The footer is still present after page 1, which means the server reported more pages.
		assertEquals(1, news.getFooterViewsCount());

		// With the server stopped, the restarted list can only get its 10 items from the page-1
		// cache file.
		server.stop(0);
		NewsSelfStock restarted = start();
		assertEquals(10, restarted.adapter.getCount());
		assertEquals("114", restarted.adapter.getItem(0).getSeq());
	}

	@Test
	public void footerLoadsNextPage() throws Exception {
		// With 10 items, the header count plus 10 is the footer row, which requests page 2.
		news.performItemClick(null, news.getHeaderViewsCount() + 10, 0);
		Await.until(() -> news.adapter.getCount() == 12);
		assertEquals("101", news.adapter.getItem(11).getSeq());
		// Page 2 is the last page, so show removes the footer.
		assertEquals(0, news.getFooterViewsCount());
	}

	@Test
	public void refreshPutsJustTheNewRecordsInFrontNewestFirst() throws Exception {
		Files.write(data.toPath(), ("201\t2026-12-20 08:00\t600000\t浦发银行\t证券时报\t新闻一\thttp://news.example.com/201.html\n"
				+ "202\t2026-12-21 08:00\t000001\t平安银行\t证券时报\t新闻二\thttp://news.example.com/202.html\n")
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		// Position 0 is the header row, which runs refresh.
		news.performItemClick(null, 0, 0);
		Await.until(() -> news.adapter.getCount() == 12);
		assertEquals("202", news.adapter.getItem(0).getSeq());
		assertEquals("201", news.adapter.getItem(1).getSeq());
		// The two new records come first, newest seq first, ahead of the former first item. The
		// list grows only to 12, with no duplicates.
		assertEquals("114", news.adapter.getItem(2).getSeq());
	}

	@Test
	public void changedListReloadsWithOpenedItemRead() throws Exception {
		// The first item row opens its link with ACTION_VIEW and is marked read.
		news.performItemClick(null, news.getHeaderViewsCount(), 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://news.example.com/114.html", opened.getDataString());

		AppGlobals.getSelfStockManager().addSelfStock("600036", null);
		// Adding a third stock reloads the first page, whose fifth item belongs to the new stock;
		// the item opened earlier must still be read.
		Await.until(() -> news.adapter.getCount() == 10 && "招商银行".equals(news.adapter.getItem(4).getStockName()));
		assertTrue(news.adapter.getItem(0).isRead());
		assertFalse(news.adapter.getItem(1).isRead());
	}

	@Test
	public void noSelfStocksClearsListAndFooter() {
		// Clearing the stocks empties the list and removes the footer at once, without any wait.
		AppGlobals.getSelfStockManager().resetStocks(null, null);
		assertEquals(0, news.adapter.getCount());
		assertEquals(0, news.getFooterViewsCount());
	}
}
