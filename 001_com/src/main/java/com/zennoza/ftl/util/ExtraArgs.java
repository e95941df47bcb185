package com.zennoza.ftl.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Named arguments of a configurable processor, kept as XML:
 * 
 * <pre>
 * &lt;extra-args&gt;
 *   &lt;namedValue name="insertionPoint" value="//pageHeader/contents"/&gt;
 *   &lt;namedValue name="insertionPoint" value="//pageFooter/contents"/&gt;
 * &lt;/extra-args&gt;
 * </pre>
 * 
 * A name given more than once has several values, in document order.
 */
public class ExtraArgs {

	private static final String ROOT = "extra-args";
	private static final String NAMED_VALUE = "namedValue";

	/** name and value pairs, in document order */
	private List<String[]> namedValues = new ArrayList<String[]>();

	private ExtraArgs() {
	}

	/**
	 * @param aXml
	 *            null or blank gives no arguments
	 * @throws IllegalArgumentException
	 *             when the text is not well-formed XML
	 */
	public static ExtraArgs parseFromXml(String aXml) {
		ExtraArgs args = new ExtraArgs();
		if (StringUtils.isBlank(aXml)) {
			return args;
		}
		try {
			Element root = DocumentHelper.parseText(aXml).getRootElement();
			for (Iterator itor = root.elementIterator(NAMED_VALUE); itor.hasNext();) {
				Element each = (Element) itor.next();
				args.namedValues.add(new String[] { each.attributeValue("name"), each.attributeValue("value") });
			}
		} catch (DocumentException e) {
			throw new IllegalArgumentException("extra args are not well-formed XML [" + aXml + "]", e);
		}
		return args;
	}

	public String toXml() {
		Element root = DocumentHelper.createElement(ROOT);
		for (String[] each : namedValues) {
			root.addElement(NAMED_VALUE).addAttribute("name", each[0]).addAttribute("value", each[1]);
		}
		return root.asXML();
	}

	public boolean contains(String aName) {
		return getValueFor(aName) != null;
	}

	/**
	 * @return the first value of the name, null if none
	 */
	public String getValueFor(String aName) {
		List<String> values = getValuesFor(aName);
		return values.isEmpty() ? null : values.get(0);
	}

	public String getValueFor(String aName, String aDefault) {
		String value = getValueFor(aName);
		return (value != null) ? value : aDefault;
	}

	/**
	 * @return the values of the name, an empty list if none
	 */
	public List<String> getValuesFor(String aName) {
		List<String> values = new ArrayList<String>();
		for (String[] each : namedValues) {
			if (each[0] != null && each[0].equals(aName) && each[1] != null) {
				values.add(each[1]);
			}
		}
		return values;
	}

	/**
	 * @return the values of the name, or the default alone if none
	 */
	public List<String> getValuesFor(String aName, String aDefault) {
		List<String> values = getValuesFor(aName);
		return values.isEmpty() ? Collections.singletonList(aDefault) : values;
	}

	public String toString() {
		return toXml();
	}
}
