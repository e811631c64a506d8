/*
 * Background job that reads the version of the APK already copied to apkPath, asks the helper
 * whether a newer one exists, and reports back through the helper's handler. If there is a newer
 * one, message 7 opens the progress dialog before the download starts. If there is not, message 6
 * carries the path in obj and asks for the install prompt. apkReady is set whenever the file at
 * apkPath is current.
 */
package com.evtanix.optimize;

import android.content.pm.PackageInfo;
import android.os.Message;

class CheckUpdateTask implements Runnable {

	final PayPluginHelper helper;
	final String apkPath;

	CheckUpdateTask(PayPluginHelper helper, String apkPath) {
		this.helper = helper;
		this.apkPath = apkPath;
	}

	@Override
	public void run() {
		// 从assets中拷贝的apk版本信息
		PackageInfo versionInAssets = PayPluginHelper
				.getPackageInfo(helper.context, apkPath);

		// Null covers both "no update needed" and "check failed", because getUpdateUrl returns
		// null on any exception; both cases go to the install branch.
		String newApkdlUrl = helper.getUpdateUrl(versionInAssets);
		if (newApkdlUrl != null) {// 需要更新,则下载新版本
			Message msg = Message.obtain();
			msg.what = 7;// 创建更新APK的进度条
			helper.handler.sendMessage(msg);

			// 如果assets的版本信息与网络版本信息不同，则下载网络上的版本
			if (helper.downloadApk(helper.context, newApkdlUrl, apkPath,
					helper.handler)) {
				Logger.info(
						"AM_CHARGE",
						"MobileSecurePayHelper"
								+ "_doInBackground:Apk from assets is not latest, so download from newApkdlUrl",
						false);
				// No message 6 is sent after a download. The next ensurePlugin call finds the file
				// with apkReady set and shows the prompt.
				PayPluginHelper.apkReady = true;
			} else {
				Logger.error("AM_CHARGE", "MobileSecurePayHelper"
						+ "_doInBackground:failed to download from newApkdlUrl",
						false);
			}
		} else {// 不需要更新，则直接发送安装请求
			PayPluginHelper.apkReady = true;
			Message msg = Message.obtain();
			msg.what = 6;
			msg.obj = apkPath;
			helper.handler.sendMessage(msg);
		}
	}
}
