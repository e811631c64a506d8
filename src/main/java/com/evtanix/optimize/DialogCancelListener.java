/*
 * Cancel listener with an empty body, so cancelling the dialog starts no further work.
 */
package com.evtanix.optimize;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
