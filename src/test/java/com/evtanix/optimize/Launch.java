/*
 * Manual run that starts the news and plugin servers on free ports, points the settings at them,
 * adds self stocks and starts MainActivity. It then prints every row of the news list and the
 * dialog the plugin menu item ends with. Rows are drawn through the list's own adapter, so the
 * header and footer rows are printed too.
 */
package com.evtanix.optimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.NewsServer;
import stubs.PluginServer;

/**
 * Starts the app under Robolectric with the stand-ins running, adds the self stocks given in
 * -Dcodes=600000,000001 through the app's SelfStockManager, and prints what the news screen shows,
 * then what its plugin menu item shows. Not part of the test run: mvn test -Dtest=Launch -Dcodes=...
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		int news = NewsServer.start(new File("stubs/news.txt"), 0).getAddress().getPort();
		int plugin = PluginServer.start(new File("target/stubs/alipay_plugin-2.0.apk"), "2.0", 0).getAddress().getPort();
		AppGlobals.getSettingsStore().setServerUrl(SettingsStore.NEWS_SERVER_URL, "http://127.0.0.1:" + news + "/news");
		AppGlobals.getSettingsStore().setServerUrl(SettingsStore.PLUGIN_SERVER_URL, "http://127.0.0.1:" + plugin + "/x.htm");
		// Two codes are used when -Dcodes is absent; each comma-separated code is added in order.
		for (String code : System.getProperty("codes", "600000,000001").split(",")) {
			AppGlobals.getSelfStockManager().addSelfStock(code, null);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Waits until at least one news row exists beyond the header and footer.
		Await.until(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		System.out.println("== news screen");
		for (int i = 0; i < list.getCount(); i++) {
			// Binding with a null convertView builds a fresh row for each position.
			System.out.println(text(list.getAdapter().getView(i, null, list)));
		}
		shadowOf(activity).clickMenuItem(0);
		// The check shows progress dialogs first; waiting past them reaches the final alert.
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("== plugin menu item: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
	}

	/**
	 * Flattens a row to text. A TextView gives its text, tagged "(read)" when grey, as the adapter
	 * paints read items; a ViewGroup joins its children's text with " | "; any other view gives
	 * "".
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			return text.getText() + (text.getCurrentTextColor() == android.graphics.Color.GRAY ? " (read)" : "");
		}
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += (i > 0 ? " | " : "") + text(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}
}
