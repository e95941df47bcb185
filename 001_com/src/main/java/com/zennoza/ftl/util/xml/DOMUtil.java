package com.zennoza.ftl.util.xml;

import org.dom4j.io.DOMReader;

public class DOMUtil {

	private DOMUtil() {
	}

	/**
	 * @return a dom4j copy of the W3C document
	 */
	public static org.dom4j.Document toDom4jDocument(org.w3c.dom.Document aDocument) {
		return new DOMReader().read(aDocument);
	}
}
