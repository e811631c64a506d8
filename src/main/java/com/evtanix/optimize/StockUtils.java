/*
 * Builds request keys: only the text before the first ':' is kept, so combine("news", "1,2") and
 * combine("news:9", "1,2") both give "news:1,2".
 */
package com.evtanix.optimize;

public class StockUtils {

	/**
	 * 把请求键和自选股代码串组合成请求 "键:代码串"；键中已带代码串时换成新的
	 */
	public static String combine(String key, String codes) {
		int index = key.indexOf(':');
		return (index < 0 ? key : key.substring(0, index)) + ":" + codes;
	}
}
