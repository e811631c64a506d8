/*
 * Handler that turns update-task messages into dialog actions on the helper. Because super() binds
 * it to the creating thread's looper, it runs them on that thread. Code 7 creates the progress
 * dialog, 5 shows the percentage in arg1, and 6 swaps the dialogs for the install prompt.
 */
package com.evtanix.optimize;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {

	final PayPluginHelper helper;

	DownloadHandler(PayPluginHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public void handleMessage(Message msg) {

		if (msg == null)
			return;

		switch (msg.what) {
		case 7:
			helper.createProgressDialog();
			break;
		case 5:
			// Percentages outside 0..100 are ignored, and so are updates that arrive before code 7
			// has created the dialog.
			if (helper.progressDialog != null && msg.arg1 >= 0
					&& msg.arg1 <= 100) {
				helper.progressDialog.setMessage("当前下载进度" + msg.arg1 + "%");
				helper.progressDialog.show();
			}
			break;
		case 6:
			Object obj = msg.obj;
			if (obj instanceof String) {
				helper.dismissCheckDialog();
				helper.dismissProgressDialog();
				helper.showInstallDialog(helper.context, obj.toString());
			}
			break;
		default:
			break;
		}
	}
}
