/*
 * Keeps the user's list of stock code/name pairs in memory and mirrors it to a private file,
 * selfstock_list, in the app's files directory. The constructor loads the file. Add, remove and
 * reset rewrite the whole file from the in-memory list and then notify listeners: selfStockChange
 * for single edits, syncSelfStockSuccess after a load or reset. The file holds "code,name#"
 * repeated, newest first after an add. Listener changes and notifications are synchronized on the
 * listener list; the stock list itself has no locking.
 */
package com.evtanix.optimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class SelfStockManager {

	/**
	 * May be null. saveList then falls back to the app runtime context, but loadList has no
	 * fallback and loads nothing.
	 */
	private Context context;
	private ArrayList<SelfStockListener> listeners;
	private ArrayList<SelfStockItem> selfStocks;

	public SelfStockManager(Context context) {
		this.context = context;
		listeners = new ArrayList<SelfStockListener>();
		selfStocks = new ArrayList<SelfStockItem>();
		loadList();
	}

	/**
	 * Returns null when context is null, and callers treat that as "no file".
	 */
	private File getStockListFile(Context context) {
		File file = null;
		if (context != null) {
			file = new File(context.getFilesDir() + File.separator
					+ "selfstock_list");
		}
		return file;
	}

	/**
	 * Overwrites the whole file through openFileOutput in private mode, which uses the same name
	 * in the same files directory as getStockListFile. Returns true only if the bytes were
	 * written.
	 */
	private boolean saveList(String data) {
		boolean ret = false;

		Context context = this.context == null ? AppGlobals.getAppRuntime() != null ? AppGlobals
				.getAppRuntime().getContext()
				: null
				: this.context;

		if (context != null) {
			File file = getStockListFile(context);
			if (file != null) {
				// The write is attempted only if the file already exists or createNewFile
				// succeeds; otherwise ret stays false.
				boolean available = false;
				if (file.exists()) {
					available = true;
				} else {
					try {
						available = file.createNewFile();
					} catch (IOException e) {
					}
				}
				// 输出新的自选用户列表数据
				if (available) {
					FileOutputStream os = null;
					try {
						os = context.openFileOutput(file.getName(),
								Context.MODE_PRIVATE);
						os.write(data.getBytes());
						ret = true;
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (os != null) {
							try {
								os.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Reads the whole file into memory at once, splits it into entries on '#', and splits each
	 * entry into code and name.
	 */
	private void loadList() {
		FileInputStream fis = null;
		byte[] stocks = null;
		File file = getStockListFile(context);
		if (file != null) {
			try {
				if (file.exists()) {
					fis = new FileInputStream(file);
					stocks = new byte[fis.available()];
					fis.read(stocks);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (stocks != null) {
			String stockList = new String(stocks);
			String[] sa = stockList.split("#");

			int size = sa.length;

			if (size > 0) { // 不为空
				for (int i = 0; i < size; i++) {
					String[] stockitem = sa[i].split(",");
					// "C1,Name" gives one item with code C1 and name Name. "A,B,C" splits into
					// three parts and goes to the else branch.
					if (stockitem != null && stockitem.length == 2) {
						SelfStockItem ssi = new SelfStockItem(stockitem[0],
								stockitem[1]);
						selfStocks.add(ssi);
					} else { // 按第一个逗号拆分代码和名称
						int separator = sa[i].indexOf(',');
						// Splits at the first comma, so "A,B,C" gives code A and name "B,C". An
						// entry with no comma is dropped.
						if (separator >= 0 && separator < sa[i].length()) {
							String code = sa[i].substring(0, separator);
							String name = sa[i].substring(separator + 1);
							SelfStockItem ssi = new SelfStockItem(code, name);
							selfStocks.add(ssi);
						}
					}
				}
				// Fires even when nothing was parsed: an empty file splits into one empty string,
				// so size is still 1.
				notifySyncSuccess();
			}
		}
	}

	/**
	 * Callbacks run while the listener lock is held; null entries are skipped.
	 */
	public void notifySyncSuccess() {
		synchronized (listeners) {
			int size = listeners.size();
			if (size > 0) {
				for (Iterator<SelfStockListener> iter = listeners.iterator(); iter.hasNext();) {
					SelfStockListener l = iter.next();
					if (l != null) {
						l.syncSelfStockSuccess();
					}
				}
			}
		}
	}

	/**
	 * Duplicates are not checked, so a listener added twice is notified twice.
	 */
	public void addListener(SelfStockListener l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	/**
	 * Inserts at the front without looking for an existing entry with the same code, then rewrites
	 * the whole file from the list.
	 */
	public void addSelfStock(final String stockCode, String stockName) {
		if (stockCode == null || stockCode.length() == 0)
			return;

		if (stockName == null || stockName.length() == 0) { // 添加自选股时必须要设置股票名称
			stockName = AppGlobals.getStockName(stockCode);
		}
		SelfStockItem ssi = new SelfStockItem(stockCode, stockName);
		selfStocks.add(0, ssi);

		StringBuffer sb = new StringBuffer();
		int count = selfStocks.size();

		for (int i = 0; i < count; i++) {
			sb.append(selfStocks.get(i).getCode()).append(",")
					.append(selfStocks.get(i).getName())
					.append("#");
		}
		// Always true here, because the list now holds at least the new entry.
		if (sb.length() > 0) {
			saveList(sb.toString());
		}
		// Listeners are told of the change whether or not the save succeeded.
		notifySelfStockChange(true, stockCode);
	}

	public void notifySelfStockChange(boolean add, String scode) {
		synchronized (listeners) {
			int size = listeners.size();

			if (size > 0)
				for (Iterator<SelfStockListener> iterator = listeners.iterator(); iterator
						.hasNext();) {
					SelfStockListener l = iterator.next();

					if (l != null)
						l.selfStockChange(add, scode);
				}
		}
	}

	/**
	 * Replaces the whole list. Names come from snameArr only when it has exactly as many entries
	 * as scodeArr. Otherwise, and for any null name, the name is looked up, and a name that is
	 * still null falls back to the code. For example, codes {A,B} with names {null,"X "} give
	 * "A,<lookup or A>#B,X#". The in-memory list and listeners are updated only if the save
	 * succeeds.
	 */
	public void resetStocks(String scodeArr[], String snameArr[]) {

		// The old file is found through the app runtime's context, not this.context.
		File file = AppGlobals.getAppRuntime() != null ? getStockListFile(AppGlobals.getAppRuntime()
				.getContext()) : null;
		if (file != null && file.exists()) {
			file.delete();
		}

		ArrayList<SelfStockItem> list = new ArrayList<SelfStockItem>();
		StringBuffer sb = new StringBuffer();
		// A null scodeArr saves an empty file, and the list is left empty.
		if (scodeArr != null) {
			int count = scodeArr.length;

			int nameCount = snameArr == null ? 0 : snameArr.length;
			boolean isNamesAvailable = nameCount == count;

			for (int i = 0; i < count; i++) {
				String name = "";
				if (isNamesAvailable) {
					if (snameArr[i] == null) {
						name = AppGlobals.getStockName(scodeArr[i]);
					} else {
						name = snameArr[i];
					}
				} else {
					name = AppGlobals.getStockName(scodeArr[i]);
				}
				if (name == null) {
					name = scodeArr[i];
				} else {
					name = name.trim();
				}
				list.add(new SelfStockItem(scodeArr[i], name));
				sb.append(scodeArr[i]).append(",").append(name).append("#");
			}
		}

		if (saveList(sb.toString())) {
			selfStocks.clear();
			selfStocks.addAll(list);
			notifySyncSuccess();
		}

	}

	/**
	 * Linear scan on exact code equality; a null code always gives false.
	 */
	public boolean containsStock(String stockCode) {
		boolean ret = false;

		for (int i = 0, count = selfStocks.size(); i < count; i++) {
			if (stockCode != null
					&& stockCode.equals(selfStocks.get(i)
							.getCode())) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public void removeListener(SelfStockListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	/**
	 * Removes every entry with that code, not only the first, and builds the text for the
	 * remaining entries in the same pass. Listeners are notified even when nothing matched.
	 */
	public void removeSelfStock(String deletedStockCode) {
		StringBuffer sb = new StringBuffer();
		SelfStockItem ssi = null;
		for (Iterator<SelfStockItem> iter = selfStocks.iterator(); iter.hasNext();) {
			ssi = iter.next();
			if (ssi.getCode() != null
					&& ssi.getCode().equals(deletedStockCode)) {
				iter.remove();
			} else {
				sb.append(ssi.getCode()).append(",").append(ssi.getName()).append("#");
			}
		}
		saveList(sb.toString());
		notifySelfStockChange(false, deletedStockCode);
	}

	// 获取自选股代码列表
	public String[] getStockCodes() {
		// Returns null rather than an empty array when the list is empty. Order follows the list,
		// newest added first.
		String[] codes = null;
		int size = selfStocks.size();

		if (size > 0) {
			codes = new String[size];
			for (int i = 0; i < size; i++) {
				codes[i] = selfStocks.get(i).getCode();
			}
		}
		return codes;
	}

	/**
	 * Returns the live internal list, so changes made by callers skip the file and the listeners.
	 */
	public ArrayList<SelfStockItem> getSelfStocks() {
		return selfStocks;
	}
}
