/*
 * Shows a paged news list in a ListView, where a header row refreshes, a footer row loads the next
 * page, and tapping a news row opens its link and marks it read. Each request is built as a
 * page-numbered query and posted to the news server on a TaskExecutor thread. The answer comes
 * back through handler to onAnswer, which hands it to handleResult, saves page 1 through infoCache
 * and redraws with show. Subclasses supply the parsing (handleResult, cacheResult), the stock
 * codes and the request keys.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.optimize.AppGlobals;
import com.evtanix.optimize.InfoCache;
import com.evtanix.optimize.Logger;
import com.evtanix.optimize.NetRequester;
import com.evtanix.optimize.NewsItem;
import com.evtanix.optimize.Refreshable;
import com.evtanix.optimize.RequestFactory;
import com.evtanix.optimize.RequestType;
import com.evtanix.optimize.Result;
import com.evtanix.optimize.StockUtils;
import com.evtanix.optimize.TaskExecutor;
import com.evtanix.optimize.XmlResult;
import com.evtanix.plat.android.DonxingSecurity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表：分页向资讯服务器请求，顶部一行刷新，底部一行加载更多
 */
public abstract class NewsGroup extends ListView implements Refreshable, AdapterView.OnItemClickListener {

	/** 显示的资讯超过这个时间（毫秒）后，回到前台时刷新 */
	private static final long REFRESH_INTERVAL = 5 * 60 * 1000;
	/** 请求包中页码的控制 id */
	private static final int PAGE_ID = 1;

	/**
	 * Paging state shared with subclasses: show compares currentPage with pageCount to decide on
	 * the footer, a footer click asks for currentPage + 1, and refresh and refreshNews set
	 * remainingCount before their request. All start at 0, so the footer stays hidden until
	 * pageCount rises above currentPage.
	 */
	protected int total, pageCount, currentPage, requestedCount, loadedPages, remainingCount;
	/**
	 * Items the last answer left for display; show gives the adapter a copy, so changing this list
	 * does not change the screen until the next show.
	 */
	protected ArrayList<NewsItem> items = new ArrayList<NewsItem>();
	protected ArrayList<NewsItem> cacheItems;
	protected String keyPrefix, stockKey;
	/**
	 * needRequest is set when a request fails; refreshing holds from refresh until the next
	 * answer, whether it succeeds or fails.
	 */
	protected boolean needLoadCache = true, needRequest, refreshing;
	protected NewsAdapter adapter;
	protected View footerView;
	protected InfoCache infoCache;
	/**
	 * Time of the last request sent or answered; it is 0 at first, so the first onForeground
	 * always calls refresh.
	 */
	protected long lastRequestTime;
	/**
	 * File named by loadInformationCache; later page-1 answers overwrite it.
	 */
	private String cacheFile;
	/**
	 * Bound to the main looper so that answers from the background thread change the list on the
	 * UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public NewsGroup(Context context) {
		super(context);
		init(context);
	}

	public NewsGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NewsGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The header is added before setAdapter, because ListView wraps the adapter together with its
	 * headers at that call; the footer is only created here and is added later by show.
	 * getClassName runs inside the superclass constructor, before subclass field initialisers, so
	 * its override must not read subclass fields.
	 */
	private void init(Context context) {
		keyPrefix = getClassName();
		addHeaderView(createRow(context, R.string.refresh));
		footerView = createRow(context, R.string.load_more);
		adapter = new NewsAdapter(context);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	private static TextView createRow(Context context, int text) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setPadding(24, 24, 24, 24);
		return row;
	}

	protected abstract void handleResult(Result result);

	protected abstract void cacheResult(Result result);

	protected abstract String getClassName();

	protected abstract String getSelfStockCodeStr();

	/** 阅读状态所记的分组名 */
	public abstract String getGroupName();

	/** 回到前台：显示的资讯已过期则刷新 */
	public void onForeground() {
		// Example: after 300001 ms without a request the gap exceeds the 300000 ms interval and a
		// refresh starts.
		if (System.currentTimeMillis() - lastRequestTime > REFRESH_INTERVAL) {
			refresh();
		}
	}

	/** 下拉刷新：第一页中比显示的更新的资讯放到前面 */
	@Override
	public void refresh() {
		// Nothing is sent and no state changes when the subclass reports no codes (null or empty).
		String codes = getSelfStockCodeStr();
		if (codes != null && !codes.equals("")) {
			refreshing = true;
			// refresh keeps items and sets remainingCount to Integer.MAX_VALUE, while refreshNews
			// clears items and sets it to 0, so handleResult can tell which of the two asked for
			// page 1.
			remainingCount = Integer.MAX_VALUE;
			lastRequestTime = System.currentTimeMillis();
			// combine replaces any codes already after the ':' in stockKey; for example, "k:1"
			// with "2,3" gives "k:2,3".
			sendRequest(StockUtils.combine(stockKey, codes));
		}
	}

	/** 重新请求第一页，代替显示的资讯 */
	protected void refreshNews() {
		items.clear();
		remainingCount = 0;
		lastRequestTime = System.currentTimeMillis();
		sendRequest(stockKey);
	}

	/**
	 * Remembers the file so that onAnswer can save later page-1 replies to it. A missing file
	 * shows nothing, and a parse failure is only logged.
	 */
	protected void loadInformationCache(String file, InfoCache cache) {
		cacheFile = file;
		String data = cache.load(getContext(), file);
		if (data != null) {
			try {
				cacheResult(new XmlResult(data));
				show(cacheItems);
			} catch (Exception e) {
				Logger.error(getClassName(), "loadInformationCache: " + e, false);
			}
		}
	}

	protected void sendRequest(String request) {
		// Always asks for page 1; later pages go through send from the footer click.
		send(request, 1);
	}

	private void send(String request, final int page) {
		// Example: page 2 adds the pair ctrlid_0=1 and ctrlvalue_0=2 to the query text. The body
		// and the URL are built on the calling thread, and only the network call and the parsing
		// run in the background.
		final String content = RequestFactory.create(RequestType.Reqtype, request,
				new int[] { PAGE_ID }, new String[] { String.valueOf(page) }).toQueryString();
		final String url = AppGlobals.getSettingsStore().getNewsServerUrl();
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String reply = null;
				XmlResult result = null;
				try {
					// Any failure, whether network or XML, leaves result null, and onAnswer treats
					// that as a failed request.
					reply = new NetRequester(getContext()).sendRequest(content, url);
					result = new XmlResult(reply);
				} catch (Exception e) {
					Logger.error(getClassName(), "sendRequest: " + e, false);
				}
				final String data = reply;
				final XmlResult answer = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onAnswer(answer, data, page);
					}
				});
			}
		});
	}

	private void onAnswer(XmlResult result, String data, int page) {
		// refreshing is cleared whether or not a usable answer arrived.
		refreshing = false;
		if (result == null) {
			// 请求失败：下次回到前台时再请求
			needRequest = true;
			return;
		}
		lastRequestTime = System.currentTimeMillis();
		handleResult(result);
		// Only page 1 is saved, as raw reply text, so a later loadInformationCache can rebuild it
		// through cacheResult. Nothing is saved unless both infoCache and a cache file are set.
		if (page == 1 && infoCache != null && cacheFile != null) {
			infoCache.save(getContext(), cacheFile, data);
		}
		show(items);
	}

	private void show(List<NewsItem> list) {
		adapter.setItems(list);
		adapter.notifyDataSetChanged();
		// Example: pageCount 2 with currentPage 1 keeps or adds the footer, and currentPage 2
		// removes it. The count check stops the footer from being added twice.
		if (currentPage >= pageCount) {
			removeFooterView(footerView);
		} else if (getFooterViewsCount() == 0) {
			addFooterView(footerView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header and footer rows carry no NewsItem, so they fall through to the position
		// tests: a position below the header count is the refresh row, and anything else is the
		// footer.
		Object item = getItemAtPosition(position);
		if (item instanceof NewsItem) {
			NewsItem news = (NewsItem) item;
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl())));
			news.markRead();
			adapter.notifyDataSetChanged();
		} else if (position < getHeaderViewsCount()) {
			refresh();
		} else {
			send(stockKey, currentPage + 1);
		}
	}

	/**
	 * Keeps its own copy of the list, but the NewsItem objects are shared with NewsGroup, so
	 * markRead shows up after notifyDataSetChanged.
	 */
	protected static class NewsAdapter extends BaseAdapter {

		private List<NewsItem> items = new ArrayList<NewsItem>();
		private LayoutInflater inflater;

		NewsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setItems(List<NewsItem> items) {
			this.items = new ArrayList<NewsItem>(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public NewsItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row ListView offers when there is one; otherwise it inflates the platform
			// two-line layout with text1 and text2.
			View view = convertView != null ? convertView
					: inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
			NewsItem item = items.get(position);
			TextView title = (TextView) view.findViewById(android.R.id.text1);
			title.setText(item.getTitle());
			// The colour is set on every bind because recycled rows keep the colour of the item
			// they showed before.
			title.setTextColor(item.isRead() ? Color.GRAY : Color.BLACK);
			((TextView) view.findViewById(android.R.id.text2)).setText(item.getSource() + "  "
					+ item.getCtime() + "  " + item.getStockName());
			return view;
		}
	}
}
