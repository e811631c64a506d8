/*
 * Main screen whose whole content is a NewsSelfStock list. The list is brought up to date on
 * resume and on every self-stock sync or change reported by the SelfStockManager this activity
 * registers with. The options menu has one item, which runs the pay plugin check.
 */
package com.evtanix.optimize;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.evtanix.android.component.NewsSelfStock;
import com.evtanix.plat.android.DonxingSecurity.R;

/**
 * 启动界面：显示自选股资讯，菜单中检查支付插件
 */
public class MainActivity extends Activity implements SelfStockListener {

	private NewsSelfStock news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		news = new NewsSelfStock(this);
		setContentView(news);
		// Registered here and removed in onDestroy so that the manager stops calling back into a
		// destroyed activity.
		AppGlobals.getSelfStockManager().addListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		news.onForeground();
	}

	@Override
	protected void onDestroy() {
		AppGlobals.getSelfStockManager().removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.pay_plugin);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selection runs the check, since the menu has only this one item.
		new PayPluginHelper(this).ensurePlugin();
		return true;
	}

	@Override
	public void syncSelfStockSuccess() {
		news.onForeground();
	}

	@Override
	public void selfStockChange(boolean add, String code) {
		news.onForeground();
	}
}
