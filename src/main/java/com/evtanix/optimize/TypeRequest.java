/*
 * TextParam with the "reqtype" type name, the same as TextParam's default type.
 */
package com.evtanix.optimize;

public class TypeRequest extends TextParam {
	protected static String typeName = "reqtype";

	public TypeRequest(String reqKey) {
		super(typeName, reqKey);
	}
}
