/*
 * Holds lists of string values keyed by a reference, and rebuilds such a holder from XML. Each
 * Item pairs a ref with its value list, and addCascade stores an Item under its ref, replacing any
 * earlier Item with the same ref. parseFromXml streams the XML through ElementHandler. The handler
 * creates the context on a cascadeContext tag, starts an Item on each item tag, and appends each
 * value element's text to the most recently started Item. So value elements must come after their
 * item, and items after cascadeContext.
 */
package com.zennoza.rcl.service;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;

public class CascadeContext {
	private static final Log log = LogFactory.getLog(CascadeContext.class);

	private Map cascadeItems = new HashMap();

	/**
	 * Arrays.asList returns a fixed-size list backed by the array, so calling addValue on the
	 * returned Item throws UnsupportedOperationException.
	 */
	public CascadeContext.Item addCascade(String aRef, String[] aValues) {
		return addCascade(aRef, Arrays.asList(aValues));
	}

	public CascadeContext.Item addCascade(String aRef) {
		// Starts with a growable empty list, which the XML handler needs because it appends values
		// one by one.
		return addCascade(aRef, new ArrayList());
	}

	public CascadeContext.Item addCascade(String aRef, List aValues) {
		Item newItem = new Item(aRef, aValues);
		// A second call with the same ref replaces the earlier Item, and a null ref is accepted as
		// a HashMap key.
		cascadeItems.put(aRef, newItem);
		return newItem;
	}

	public boolean isEmpty() {
		return cascadeItems.size() == 0;
	}

	public Map getCascadeItems() {
		// Returns the live map, so changes a caller makes show up in this context.
		return cascadeItems;
	}

	public Item getCascadeByRef(String aRef) {
		return (Item)cascadeItems.get(aRef);
	}


	public static class Item {
		private String ref;
		private List values = new ArrayList();


		public Item(String aRef, List aValues) {
			ref = aRef;
			values = aValues;
		}

		public String getRef() {
			return ref;
		}

		public List getValues() {
			return values;
		}

		public void setValues(List aValues) {
			this.values = aValues;
		}

		public void addValue(String aValue) {
			values.add(aValue);
		}

		public Long[] getValuesAsLongArray() {
			if (values.size() == 0) {
				return new Long[] {};
			}

			// Each value must be a decimal string, and a non-numeric or null element makes new
			// Long throw NumberFormatException; for example, values ["3","17"] give {3L, 17L}.
			Long[] longValues = new Long[values.size()];
			int i = 0;
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				String s = (String) iterator.next();
				longValues[i] = new Long(s);
				i++;
			}
			return longValues;
		}
	}


	// rebuilds a CascadeContext while the XML is being streamed
	static class ElementHandler implements org.dom4j.ElementHandler {
		private CascadeContext cascadeContext;
		private CascadeContext.Item item;

		public ElementHandler() {
		}

		public void onStart(ElementPath aElementPath) {
			Element element = aElementPath.getCurrent();
			String tagName = element.getName();
			if ("cascadeContext".equals(tagName)) {
				cascadeContext = new CascadeContext();
			} else if ("item".equals(tagName)) {
				// Requires an earlier cascadeContext element; the Item created here receives the
				// value elements that follow it.
				item = cascadeContext.addCascade(element.attributeValue("ref"));
			}
		}

		public void onEnd(ElementPath aElementPath) {
			Element element = aElementPath.getCurrent();
			String tagName = element.getName();
			// Values are read when the element ends, at which point dom4j holds the element's full
			// text.
			if ("value".equals(tagName)) {
				item.addValue(element.getText());
			}
		}

		public CascadeContext getCascadeContext() {
			return cascadeContext;
		}
	}

	public static CascadeContext parseFromXml(String aXml) {
		try {
			StopWatch stopWatch = new StopWatch();
			stopWatch.start();
			SAXReader saxReader = new SAXReader();
			// Rejects any DOCTYPE declaration, so input that carries one fails to parse and
			// surfaces as the RuntimeException below.
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			ElementHandler elementHandler = new ElementHandler();
			saxReader.setDefaultHandler(elementHandler);
			saxReader.read(new StringReader(aXml));
			stopWatch.stop();
			log.debug("took [" + stopWatch.toString() + "] to recreate ReportExecutionInputs from its corresponding XML");
			// Returns null if the XML had no cascadeContext element.
			return elementHandler.getCascadeContext();
		} catch (Exception e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}
	}
}
