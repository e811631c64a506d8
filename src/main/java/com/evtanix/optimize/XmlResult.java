/*
 * Parses a whole reply string into a DOM tree; header values come from the root's attributes and
 * per-record values from the record elements.
 */
package com.evtanix.optimize;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML 应答：根元素的属性为头部值，每个 record 元素为一条记录
 * <pre>&lt;result total="12" pages="2" currentPage="1"&gt;&lt;record&gt;&lt;seq&gt;1&lt;/seq&gt;...&lt;/record&gt;&lt;/result&gt;</pre>
 */
public class XmlResult implements Result {

	private Element root;
	private NodeList records;

	public XmlResult(String xml) throws Exception {
		root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		// getElementsByTagName searches all descendants in document order, so getCount includes
		// record elements at any depth below the root.
		records = root.getElementsByTagName("record");
	}

	/** 头部值，没有则返回 null */
	public String getValue(String name) {
		// A missing attribute gives null, while a present but empty one gives "".
		return root.hasAttribute(name) ? root.getAttribute(name) : null;
	}

	/** 每条记录的值，与记录顺序对应，记录中没有的为 "" */
	public String[] getValues(String name) {
		String[] values = new String[records.getLength()];
		for (int i = 0; i < values.length; i++) {
			NodeList nodes = ((Element) records.item(i)).getElementsByTagName(name);
			// Takes the first matching descendant in each record. A record without one yields "",
			// so the returned values line up with the record indexes.
			values[i] = nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
		}
		return values;
	}

	@Override
	public int getCount() {
		return records.getLength();
	}
}
