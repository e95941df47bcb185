/*
 * Attaches a style reference to a report-spec element, either as a class attribute or as a nested
 * style/defaultStyles/defaultStyle entry, depending on the namespace string passed in.
 */
package com.zennoza.rcl.crn.reportspec;

import org.dom4j.Element;

public final class CrnListUtil {

	private CrnListUtil() {
	}
	
	public static Element addStyleToCognosElement(Element aContainerElement, String aCssStyle) {
		// The fixed namespace used here is not among those isPreC8_4 lists, so this overload
		// always takes the nested route.
		return addStyleToCognosElement("http://developer.cognos.com/schemas/report/9.0/", aContainerElement,
				aCssStyle);

	}

	public static Element addStyleToCognosElement(String aReportSpecVersion, Element aContainerElement,
			String aCssStyle) {

		// For the four namespaces in isPreC8_4, the container itself is returned; otherwise its
		// style child is returned.
		if (isPreC8_4(aReportSpecVersion)) {
			return aContainerElement.addAttribute("class", aCssStyle);
		} else {
			// Existing children are reused, so repeated calls set refStyle again instead of
			// duplicating elements.
			Element styleNode = getOrAddElement(aContainerElement, "style");

			Element defaultStyles = getOrAddElement(styleNode, "defaultStyles");

			Element defaultNode = getOrAddElement(defaultStyles, "defaultStyle");
			defaultNode.addAttribute("refStyle", aCssStyle);

			return styleNode;
		}
	}

	public static Element getOrAddElement(Element aParent, String aNewNodeName) {
		// Returns the first child with that name, or appends a new one.
		Element child = (Element) aParent.selectSingleNode(aNewNodeName);

		if (child == null) {
			child = aParent.addElement(aNewNodeName);
		}

		return child;
	}

	private static boolean isPreC8_4(String aReportSpecVersion) {
		return "http://developer.cognos.com/schemas/report/5.0/".equals(aReportSpecVersion)
				|| "http://developer.cognos.com/schemas/report/4.0/".equals(aReportSpecVersion)
				|| "http://developer.cognos.com/schemas/report/3.0/".equals(aReportSpecVersion)
				|| "http://developer.cognos.com/schemas/report/1/".equals(aReportSpecVersion);
	}
}
