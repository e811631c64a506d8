/*
 * Holds the app-wide singletons, which init creates once when the application starts, together
 * with the stored read status of news items. Every getter returns null until init has run.
 */
package com.evtanix.optimize;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtanix.plat.android.DonxingSecurity.R;

public class AppGlobals {

	private static AppRuntime appRuntime;
	private static SelfStockManager selfStockManager;
	private static SettingsStore settingsStore;
	private static SharedPreferences readStatus;

	static void init(AppRuntime runtime) {
		appRuntime = runtime;
		settingsStore = new SettingsStore(runtime);
		// Read status is kept in its own private preferences file, separate from the settings.
		readStatus = runtime.getSharedPreferences("read_status", Context.MODE_PRIVATE);
		selfStockManager = new SelfStockManager(runtime);
	}

	public static AppRuntime getAppRuntime() {
		return appRuntime;
	}

	public static SelfStockManager getSelfStockManager() {
		return selfStockManager;
	}

	public static SettingsStore getSettingsStore() {
		return settingsStore;
	}

	public static String[] getSelfStockCodes() {
		return selfStockManager.getStockCodes();
	}

	/** 在应用自带的股票表中查找名称，没有则返回 null */
	public static String getStockName(String code) {
		// Scans the stock_table array in order. An entry "600000,X" matches code "600000" and
		// returns "X"; the comma in the test stops "60000" from matching that entry.
		String[] table = appRuntime.getResources().getStringArray(R.array.stock_table);
		for (int i = 0; i < table.length; i++) {
			if (table[i].startsWith(code + ",")) {
				return table[i].substring(code.length() + 1);
			}
		}
		return null;
	}

	/** 阅读状态：0 未读，2 已读，-1 无记录 */
	public static int getReadStatus(int seq, String group) {
		// Key is the group, '#' and the seq; for example, group G and seq 114 give "G#114".
		return readStatus.getInt(group + "#" + seq, -1);
	}

	public static void setReadStatus(int seq, String group, int status) {
		// commit writes synchronously, so the status is stored by the time this returns.
		readStatus.edit().putInt(group + "#" + seq, status).commit();
	}
}
