/*
 * Callback interface that reports old and new sid and name values; the implementer also supplies
 * the isMultiable and getUserLicense answers.
 */
package com.evtanix.optimize;

public interface StockAccountListener {
	void onSidChanged(String fromSid, String toSid);

	void onNameChanged(String fromName, String toName);

	boolean isMultiable();

	String getUserLicense();
}
