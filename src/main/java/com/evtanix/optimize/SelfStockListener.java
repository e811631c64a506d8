/*
 * Callbacks for a completed self-stock sync and for a single code being added or removed.
 */
package com.evtanix.optimize;

public interface SelfStockListener {
	void syncSelfStockSuccess();

	void selfStockChange(boolean add, String code);
}
