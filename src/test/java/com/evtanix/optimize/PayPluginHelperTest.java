/*
 * Robolectric tests of the pay plugin check run from MainActivity's menu, against a local plugin
 * server holding an APK of a given version. They cover a server version equal to the bundled one,
 * a newer version that is downloaded with progress dialogs, and an installed plugin that needs no
 * dialog. They also check the stored install choice and the file mode of the APK handed to the
 * installer.
 */
package com.evtanix.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.evtanix.plat.android.DonxingSecurity.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.PluginServer;

@RunWith(RobolectricTestRunner.class)
public class PayPluginHelperTest {

	private HttpServer server;
	private MainActivity activity;
	private String apkPath;

	/** The plugin server holds the given APK; the menu item runs the check. */
	private AlertDialog checkWithServerHolding(String apk, String version) throws Exception {
		server = PluginServer.start(new File(apk), version, 0);
		AppGlobals.getSettingsStore().setServerUrl(SettingsStore.PLUGIN_SERVER_URL,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/x.htm");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The check writes the plugin APK to this path inside the activity's cache directory.
		apkPath = activity.getCacheDir().getAbsolutePath() + "/alipay_temp.apk";
		shadowOf(activity).clickMenuItem(0);
		// The check runs in the background; the wait ends once the final alert is showing.
		Await.until(() -> installDialog() != null);
		return installDialog();
	}

	private static AlertDialog installDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Progress dialogs and dismissed dialogs are ignored, so only the offer to install is
		// returned.
		return dialog instanceof ProgressDialog || dialog == null || !dialog.isShowing() ? null : dialog;
	}

	private static int installChoice() {
		// -1 means no choice has ever been stored.
		return AppGlobals.getAppRuntime().getSharedPreferences("settings", 0).getInt("install_choice", -1);
	}

	private static String permissions(Path file) {
		try {
			return PosixFilePermissions.toString(Files.getPosixFilePermissions(file));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void sameVersionOffersCopiedPluginAndKeepsTheChoice() throws Exception {
		AlertDialog dialog = checkWithServerHolding("target/generated-assets/alipay_plugin.apk", "1.0");
		// With the same version on the server, the APK at apkPath is version 1.0 and the message
		// is the install confirmation.
		assertEquals("1.0", PayPluginHelper.getPackageInfo(activity, apkPath).versionName);
		assertEquals(activity.getString(R.string.confirm_install), shadowOf(dialog).getMessage());

		Path apk = new File(apkPath).toPath();
		// The mode is tightened first so that the later check proves confirming changes it.
		Files.setPosixFilePermissions(apk, PosixFilePermissions.fromString("rw-------"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the installer may read the plugin, and no other app may write it
		Await.until(() -> !"rw-------".equals(permissions(apk)));
		// rw-r--r-- lets the installer read the file while only the app can write it.
		assertEquals("rw-r--r--", permissions(apk));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent names the file by a file URI with the APK MIME type.
		assertEquals("file://" + apkPath, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(0, installChoice());

		// the plugin is ready now: the next check offers it at once, and Cancel is kept
		assertFalse(new PayPluginHelper(activity).ensurePlugin());
		installDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, installChoice());
	}

	@Test
	public void newerVersionIsDownloadedWithProgressThenOffered() throws Exception {
		checkWithServerHolding("target/stubs/alipay_plugin-2.0.apk", "2.0");
		assertEquals("2.0", PayPluginHelper.getPackageInfo(activity, apkPath).versionName);
		int progressDialogs = 0;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertTrue(shown == installDialog() || !shown.isShowing());
			progressDialogs += shown instanceof ProgressDialog ? 1 : 0;
		}
		// Exactly two progress dialogs are expected, one for the version check and one for the
		// download, and every dialog except the offer must be dismissed.
		assertEquals("the check and the download", 2, progressDialogs);
	}

	@Test
	public void installedPluginNeedsNothing() throws Exception {
		server = PluginServer.start(new File("target/stubs/alipay_plugin-2.0.apk"), "2.0", 0);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.alipay.android.app";
		// Registers the plugin package with the shadow package manager so the check sees it as
		// installed.
		shadowOf(activity.getPackageManager()).installPackage(plugin);
		assertTrue(new PayPluginHelper(activity).ensurePlugin());
		// An installed plugin makes ensurePlugin return true without showing any dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
