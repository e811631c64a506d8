/*
 * Positive-button handler for the install prompt. It records choice 0, sets mode 644 on the cached
 * APK and opens the system package installer on it through a file URI.
 */
package com.evtanix.optimize;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class InstallClickListener implements DialogInterface.OnClickListener {

	final PayPluginHelper helper;
	final SettingsStore settings;
	final String apkPath;
	final Context context;

	InstallClickListener(PayPluginHelper helper,
			SettingsStore settings, String apkPath, Context context) {
		this.helper = helper;
		this.settings = settings;
		this.apkPath = apkPath;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		settings.setInstallChoice(0);
		CommonUtils.chmod("644", apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the stored context is not guaranteed to be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkPath),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
