/*
 * Immutable pair of a stock code and a name.
 */
package com.evtanix.optimize;

public class SelfStockItem {

	private String code;
	private String name;

	public SelfStockItem(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
