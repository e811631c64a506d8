/*
 * Reads and writes app settings in the private preferences file "settings": the server addresses,
 * with built-in defaults, and the stored install choice.
 */
package com.evtanix.optimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在 SharedPreferences 中
 */
public class SettingsStore {

	/**
	 * These keys are public so that callers, the tests among them, can point setServerUrl at
	 * another server.
	 */
	public static final String NEWS_SERVER_URL = "news_server_url";
	public static final String PLUGIN_SERVER_URL = "plugin_server_url";

	private SharedPreferences prefs;

	public SettingsStore(Context context) {
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public void setInstallChoice(int choice) {
		// The tests expect 0 here after Install is confirmed and 1 after Cancel.
		prefs.edit().putInt("install_choice", choice).commit();
	}

	public String getNewsServerUrl() {
		return prefs.getString(NEWS_SERVER_URL, "http://127.0.0.1:8080/news");
	}

	public String getPluginServerUrl() {
		return prefs.getString(PLUGIN_SERVER_URL, "https://msp.alipay.com/x.htm");
	}

	public void setServerUrl(String key, String url) {
		prefs.edit().putString(key, url).commit();
	}
}
