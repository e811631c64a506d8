/*
 * Holds a request type, a request key and an integer-keyed map of control values. It writes them
 * out as newline-separated key=value text for an HTTP request. Subclasses only fix the type
 * string; setParams fills the map and toQueryString formats it.
 */
package com.evtanix.optimize;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TextParam implements Cloneable {
	protected String type = "reqtype";
	protected String reqKey = ""; // 还需要一个key
	private HashMap<Integer, String> params = new HashMap<Integer, String>();
	protected int[] keys;
	/**
	 * Number of distinct keys after the last successful setParams; toQueryString returns null
	 * while it is 0.
	 */
	public int count = 0;

	public TextParam(String type, String reqKey) {
		this.type = type;
		this.reqKey = reqKey;
	}

	/**
	 * Duplicate keys keep the last value, so keys {1,1,2} give count 2. When values is non-null,
	 * keys must be non-null too or the length check throws. Null or mismatched input leaves the
	 * earlier params as they were.
	 */
	public TextParam setParams(int[] keys, String[] values) {
		// 如果传入的是空的，不处理
		if (values == null || values.length != keys.length) {
			return this;
		}
		params.clear();
		this.keys = keys;
		for (int i = 0, size = this.keys.length; i < size; i++) {
			params.put(this.keys[i], values[i]);
		}
		count = params.size();
		return this;
	}

	/**
	 * With type "reqtype", key "k" and params {3:"a"}, the output is
	 * "reqtype=k\nctrlcount=1\nctrlid_0=3\nctrlvalue_0=a\n". Entries follow HashMap iteration
	 * order, not the order of the keys array, and the index i counts positions in that order.
	 */
	public String toQueryString() {// 将参数转换成http请求用的text包的格式
		if (count == 0) {
			return null;
		}

		String separator = "\n";
		count = params.size();

		StringBuilder sb = new StringBuilder();
		sb.append(type).append("=").append(reqKey).append(separator);
		sb.append("ctrlcount").append("=").append(count).append(separator);

		int i = 0;
		for (Iterator<Map.Entry<Integer, String>> iter = params.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<Integer, String> entry = iter.next();
			sb.append("ctrlid_").append(i).append("=").append(entry.getKey())
					.append(separator);
			sb.append("ctrlvalue_").append(i).append("=")
					.append(entry.getValue()).append(separator);
			i++;
		}
		return sb.toString();
	}

	/**
	 * Gives the copy its own params map, so setParams on one object leaves the other alone. The
	 * keys array is still shared.
	 */
	protected TextParam copy() throws CloneNotSupportedException{
		TextParam other = (TextParam) super.clone();
		other.params=(HashMap) this.params.clone();
		return other;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	@Override
	public String toString() {
		return "TextParam [reqKey=" + reqKey + ", keys="
				+ Arrays.toString(keys) + ", count=" + count + ", params="
				+ params + "]";
	}

}
