/*
 * Makes sure a payment plugin package is on the device. If ensurePlugin finds it missing, the
 * bundled APK is copied to the cache directory, a check dialog is shown and a CheckUpdateTask is
 * handed to TaskExecutor. That task asks the plugin server whether the copy is outdated, downloads
 * a replacement if needed, and posts messages to DownloadHandler. DownloadHandler calls back here
 * to manage the progress and check dialogs and to show the install prompt. The static apkReady
 * flag, shared by all instances, marks the cached file as ready so later calls go straight to the
 * prompt.
 */
package com.evtanix.optimize;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.evtanix.plat.android.DonxingSecurity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alipay plugin helper: call ensurePlugin() to check whether the Alipay plugin
 * is installed; if not, it is copied from assets, checked for updates and
 * offered for installation.
 */
public class PayPluginHelper {

	/**
	 * Spinner shown during the version check; cleared by dismissCheckDialog when the install
	 * prompt appears.
	 */
	private ProgressDialog checkDialog;
	/**
	 * Created in the constructor on the calling thread, so the helper must be built on a thread
	 * with a Looper, normally the UI thread.
	 */
	Handler handler;
	/**
	 * Created only on message 7 and set back to null when dismissed, which is why the handler
	 * checks it for null.
	 */
	ProgressDialog progressDialog;
	Context context;
	/**
	 * Static, so the flag lasts for the whole process across instances; no shown code resets it to
	 * false.
	 */
	static boolean apkReady = false;

	// 构造函数
	public PayPluginHelper(Context context) {
		handler = new DownloadHandler(this);
		this.context = context;
	}

	/**
	 * Reads metadata from an APK file that does not have to be installed. PackageManager returns
	 * null for a file it cannot parse.
	 */
	public static PackageInfo getPackageInfo(Context context, String filePath) {
		PackageManager pManager = context.getPackageManager();
		return pManager.getPackageArchiveInfo(filePath,
				PackageManager.GET_META_DATA);
	}

	/**
	 * Only configures the dialog; it is first shown when a code 5 progress message arrives.
	 */
	final void createProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * A null path skips everything, so no dialog opens and no task runs. The task runs on the
	 * executor, and the check dialog stays up until message 6 dismisses it.
	 */
	private void checkUpdate(String apkPath) {
		if (apkPath != null) {
			checkDialog = CommonUtils.showProgressDialog(context, null,
					context.getString(R.string.check_version), false, true);
			TaskExecutor taskExecutor = TaskExecutor.getInstance();
			taskExecutor.execute(new CheckUpdateTask(this, apkPath));
		}
	}

	final void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns updateUrl only when needUpdate equals "true" ignoring case, so
	 * {"needUpdate":"TRUE","updateUrl":u} gives u and any other value gives null. A null
	 * PackageInfo, a null reply or a missing field throws inside the try and also gives null.
	 * Callers therefore cannot tell "up to date" from "check failed".
	 */
	public String getUpdateUrl(PackageInfo packageInfo) {
		try {
			JSONObject updateRespJson = requestUpdate(packageInfo.versionName);
			boolean needUpdate = updateRespJson.getString("needUpdate")
					.equalsIgnoreCase("true");

			if (needUpdate) {
				return updateRespJson.getString("updateUrl");
			} else {
				return null;
			}
		} catch (Exception e) {
			Logger.error("AM_CHARGE", "MobileSecurePayHelper"
					+ "checkNewUpdate:Error occur when checkNewUpdate_"
					+ e.getMessage(), true);
			return null;
		}
	}

	/**
	 * Builds {"action":"update","data":{...}} with platform, version and partner fields, and
	 * returns the parsed server reply. Returns null if the JSON cannot be built or the request
	 * fails.
	 */
	public JSONObject requestUpdate(String version) {
		JSONObject jsonObject = null;
		try {
			JSONObject reqJson = new JSONObject();
			reqJson.put("action", "update");
			JSONObject data = new JSONObject();
			data.put("platform", "android");
			data.put("version", version);
			data.put("partner", "");
			reqJson.put("data", data);
			jsonObject = sendRequest(reqJson.toString());
		} catch (JSONException e) {
			Logger.error("AM_CHARGE", "MobileSecurePayHelper"
					+ "_sendCheckNewUpdate: JSONException_" + e.getMessage(),
					false);
		}
		return jsonObject;
	}

	/**
	 * Each button closes the dialog and saves the user's choice in the shared SettingsStore: 0 for
	 * install, 1 for cancel. Only the positive button starts installation.
	 */
	public void showInstallDialog(Context context, final String apkPath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setTitle(context.getResources().getString(
				R.string.confirm_install_hint));
		builder.setMessage(context.getResources().getString(
				R.string.confirm_install));

		// -------按确定后的操作------------
		SettingsStore settings = AppGlobals.getSettingsStore();
		builder.setPositiveButton(R.string.button_ok,
				new InstallClickListener(this, settings, apkPath, context));

		// -------按取消按钮后的操作-------
		builder.setNegativeButton(context.getResources().getString(
				R.string.button_cancel), new InstallCancelListener(this,
				settings));

		builder.show();
	}

	/**
	 * Returns true only if the plugin is already installed. When it returns false, work has only
	 * been started: either the prompt is shown, or the copy and update check begin. The caller has
	 * to call again later to see the outcome.
	 */
	public boolean ensurePlugin() {
		boolean has = isAlipayInstalled(context);
		if (!has) {
			String apkPath = context.getCacheDir().getAbsolutePath()
					+ "/alipay_temp.apk";
			// Both conditions are needed. The file alone is not enough, because apkReady starts
			// false in a new process and forces a fresh copy and check. The flag alone is not
			// enough if the cache was cleared.
			if (new File(apkPath).exists() && apkReady) {
				showInstallDialog(context, apkPath);
			} else {
				copyApkFromAssets(context, "alipay_plugin.apk", apkPath);
				checkUpdate(apkPath);
			}
		}
		return has;
	}

	/**
	 * Scans every installed package for the plugin's package name, ignoring case, and stops at the
	 * first match.
	 */
	public boolean isAlipayInstalled(Context context) {
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> pkgList = pManager.getInstalledPackages(0);
		int size = pkgList.size();

		for (int i = 0; i < size; i++) {
			if (pkgList.get(i).packageName
					.equalsIgnoreCase("com.alipay.android.app")) {
				Logger.info("MobileSecurePayHelper",
						"The device has installed the Alix.");
				return true;
			}
		}

		Logger.info("MobileSecurePayHelper",
				"The device has not installed the Alix.");
		return false;
	}

	/**
	 * Copies the asset into path in 1 KB chunks; FileOutputStream truncates any existing file
	 * first. Returns true only after all bytes are written and flushed, and both streams are
	 * closed in every case.
	 */
	public boolean copyApkFromAssets(Context context, String fileName,
			String path) {
		boolean copyIsFinish = false;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open(fileName);
			File file = new File(path);
			file.createNewFile();
			fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			// read returns -1 at end of stream, and the > 0 test also stops on a zero-length read.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.flush();
			copyIsFinish = true;
		} catch (IOException e) {
			Logger.error("AM_CHARGE", "MobileSecurePayHelper" + "_"
					+ "retrieveApkFromAssets:" + e.getMessage(), true);
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				Logger.error("AM_CHARGE", "MobileSecurePayHelper" + "_"
						+ "retrieveApkFromAssets:" + e.getMessage(), true);
			}
		}
		return copyIsFinish;
	}

	/**
	 * Hands the transfer, including the handler, to NetRequester.downloadFile. Any exception is
	 * logged and reported as false.
	 */
	public boolean downloadApk(Context context, String urlStr, String path,
			Handler handler) {
		boolean isSuccess = false;
		try {
			isSuccess = new NetRequester(this.context).downloadFile(context, urlStr, path,
					handler);
		} catch (Exception e) {
			Logger.error("AM_CHARGE", "MobileSecurePayHelper"
					+ "_retrieveApkFromNet: Exception_" + e.getMessage(), false);
		}

		return isSuccess;
	}

	/**
	 * Sends content to the plugin server URL from the settings store and parses the reply as JSON.
	 * Any failure, including a null or non-JSON reply, gives null.
	 */
	public JSONObject sendRequest(String content) {
		JSONObject jsonResponse = null;
		NetRequester netRequester = new NetRequester(this.context);

		try {
			String response = null;
			synchronized (netRequester) {
				response = netRequester.sendRequest(content,
						AppGlobals.getSettingsStore().getPluginServerUrl());

			}
			jsonResponse = new JSONObject(response);
		} catch (Exception e) {
			Logger.error("AM_CHARGE", "MobileSecurePayHelper"
					+ "_sendRequest: Exception_" + e.getMessage(), false);
		}
		return jsonResponse;
	}

	/**
	 * Dismisses once and nulls the field, so later calls do nothing.
	 */
	void dismissCheckDialog() {
		try {
			if (checkDialog != null) {
				checkDialog.dismiss();
				checkDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
