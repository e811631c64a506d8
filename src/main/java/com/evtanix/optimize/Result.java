/*
 * Common view of a server answer: the number of records it carries.
 */
package com.evtanix.optimize;

/**
 * 服务器应答
 */
public interface Result {
	int getCount();
}
