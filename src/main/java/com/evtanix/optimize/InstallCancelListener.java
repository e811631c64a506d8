/*
 * Negative-button handler for the install prompt. It only records choice 1 in the settings store;
 * the helper reference it keeps is not used.
 */
package com.evtanix.optimize;

import android.content.DialogInterface;

class InstallCancelListener implements DialogInterface.OnClickListener {
	final PayPluginHelper helper;
	final SettingsStore settings;

	InstallCancelListener(PayPluginHelper helper,
			SettingsStore settings) {
		this.helper = helper;
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		settings.setInstallChoice(1);
	}
}
