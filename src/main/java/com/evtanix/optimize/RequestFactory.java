/*
 * Builds a TypeRequest or CtrlRequest for the given RequestType and fills in its params. Returns
 * null when values is null, its length differs from keys, or the type matches neither. A null keys
 * with non-null values throws.
 */
package com.evtanix.optimize;

public class RequestFactory {

	public static TextParam create(RequestType requestType, String reqKey,
			int[] keys, String[] values) {
		TextParam qtParam = null;
		if (values == null || values.length != keys.length) {
			return qtParam;
		}
		if (RequestType.Reqtype.equals(requestType)) {
			qtParam = new TypeRequest(reqKey).setParams(keys, values);
		} else if (RequestType.Reqctrl.equals(requestType)) {
			qtParam = new CtrlRequest(reqKey).setParams(keys, values);
		}
		return qtParam;
	}
}
