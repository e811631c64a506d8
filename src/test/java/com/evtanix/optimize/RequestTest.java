/*
 * Plain JUnit tests of the request text format and of query parsing.
 */
package com.evtanix.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class RequestTest {

	@Test
	public void requestPacketsGiveQueryText() {
		// Format: a first line naming the request kind and value, then ctrlcount, then an indexed
		// ctrlid_i and ctrlvalue_i pair for each control, with every line ending in a newline.
		// NewsGroup sends its page number this way under control id 1.
		assertEquals("reqtype=news\nctrlcount=2\nctrlid_0=1\nctrlvalue_0=a\nctrlid_1=2\nctrlvalue_1=b\n",
				RequestFactory.create(RequestType.Reqtype, "news", new int[] { 1, 2 }, new String[] { "a", "b" })
						.toQueryString());
		assertEquals("reqctrl=order\nctrlcount=1\nctrlid_0=7\nctrlvalue_0=x\n",
				RequestFactory.create(RequestType.Reqctrl, "order", new int[] { 7 }, new String[] { "x" })
						.toQueryString());
		// Arrays of different lengths give null instead of a request.
		assertNull(RequestFactory.create(RequestType.Reqtype, "news", new int[] { 1, 2 }, new String[] { "a" }));
	}

	@Test
	public void parseQuerySplitsPairsAndKeepsValuesWithEquals() throws Exception {
		// Only the first '=' splits a pair, so the value "x=y==" stays whole, and "c=" gives an
		// empty string.
		JSONObject query = CommonUtils.parseQuery("a=1&sign=x=y==&c=", "&");
		assertEquals("1", query.getString("a"));
		assertEquals("x=y==", query.getString("sign"));
		assertEquals("", query.getString("c"));
	}
}
