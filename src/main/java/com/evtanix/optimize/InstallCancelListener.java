package com.evtanix.optimize;

import android.content.DialogInterface;

class InstallCancelListener implements DialogInterface.OnClickListener {
	final PayPluginHelper helper;
	final SettingsStore settings;

	InstallCancelListener(PayPluginHelper paymentImpl,
			SettingsStore mobileSecurePayHelper) {
		this.helper = paymentImpl;
		this.settings = mobileSecurePayHelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		settings.setInstallChoice(1);
	}
}
