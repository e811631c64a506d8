package com.evtanix.optimize;

/**
 * 刷新接口
 * 
 */
public interface Refreshable {
	/**
	 * 刷新
	 */
	void refresh();
}
