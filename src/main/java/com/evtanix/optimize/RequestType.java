/*
 * Picks which TextParam subclass RequestFactory builds: Reqtype gives TypeRequest, Reqctrl gives
 * CtrlRequest.
 */
package com.evtanix.optimize;

public enum RequestType {
	Reqtype, Reqctrl
}
