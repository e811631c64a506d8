/*
 * TextParam whose first output line uses the type name "reqctrl".
 */
package com.evtanix.optimize;

public class CtrlRequest extends TextParam {

	protected static String typeName = "reqctrl";

	public CtrlRequest(String reqKey) {
		super(typeName, reqKey);
	}
}
