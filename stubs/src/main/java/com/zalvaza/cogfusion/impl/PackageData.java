// Stand-in for the BI server of the client library (com.zalvaza.cogfusion), written from the project's callers: the data of a package (the tables of the seed) and the metadata and function list answered from it.
package com.zalvaza.cogfusion.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The query subjects of one namespace, a table each: its columns (query items with their datatype,
 * usage, size and precision), its filters and its rows. Numeric columns (xs:int, xs:decimal...)
 * hold BigDecimals, the others strings; an empty value is null.
 */
public class PackageData {

	/** A query item of a query subject and its place in the subject's rows. */
	public static class Column {
		public final String subject;
		public final Element seed;
		public final int index;

		Column(String aSubject, Element aSeed, int aIndex) {
			subject = aSubject;
			seed = aSeed;
			index = aIndex;
		}

		public String name() {
			return seed.attributeValue("name");
		}

		public String datatype() {
			return seed.attributeValue("datatype");
		}

		/** The summary the item gets when a query aggregates automatically: its regular aggregate when it is a fact, else none. */
		public String automaticAggregate() {
			return "fact".equals(seed.attributeValue("usage")) ? seed.attributeValue("regularAggregate", "total") : "none";
		}

		boolean isNumber() {
			return datatype().matches("xs:(int|integer|long|short|decimal|double|float)");
		}
	}

	private final Element seed;
	private final String namespace;
	private final Map<String, List<Column>> columns = new LinkedHashMap<String, List<Column>>();
	private final Map<String, List<Object[]>> rows = new LinkedHashMap<String, List<Object[]>>();

	PackageData(Element aTables) {
		seed = aTables;
		namespace = aTables.attributeValue("namespace");
		for (Element table : (List<Element>) aTables.elements("table")) {
			String subject = table.attributeValue("name");
			List<Column> subjectColumns = new ArrayList<Column>();
			for (Element each : (List<Element>) table.elements("column")) {
				subjectColumns.add(new Column(subject, each, subjectColumns.size()));
			}
			List<Object[]> subjectRows = new ArrayList<Object[]>();
			for (Element each : (List<Element>) table.elements("row")) {
				String[] values = each.getTextTrim().split("\\|", -1);
				Object[] row = new Object[subjectColumns.size()];
				for (int i = 0; i < row.length && i < values.length; i++) {
					row[i] = values[i].length() == 0 ? null : subjectColumns.get(i).isNumber() ? new BigDecimal(values[i]) : values[i];
				}
				subjectRows.add(row);
			}
			columns.put(subject, subjectColumns);
			rows.put(subject, subjectRows);
		}
	}

	/** The column of a model reference: [namespace].[subject].[item], or [subject].[item]; null when there is none. */
	public Column column(List<String> aParts) {
		int size = aParts.size();
		if (size < 2 || size > 3 || (size == 3 && !aParts.get(0).equals(namespace)) || !columns.containsKey(aParts.get(size - 2))) {
			return null;
		}
		for (Column each : columns.get(aParts.get(size - 2))) {
			if (each.name().equals(aParts.get(size - 1))) {
				return each;
			}
		}
		return null;
	}

	public List<Object[]> rows(String aSubject) {
		return rows.get(aSubject);
	}

	public String getDataSource() {
		return seed.attributeValue("dataSource");
	}

	/**
	 * The answer to a metadata request: the data sources when they are asked for, and the
	 * namespace as a folder of query subjects, query items and filters, or only the node at the
	 * request's start_atPath.
	 * @throws IllegalArgumentException when the start path names no node
	 */
	public String metadata(Document aRequest) {
		Element response = DocumentHelper.createElement("ResponseRoot");
		String properties = aRequest.getRootElement().asXML();
		if (properties.contains("./dataSource")) {
			response.addElement("dataSource").addAttribute("name", getDataSource());
		}
		if (properties.contains("./folder") || properties.contains("./querySubject")) {
			String path = "[" + namespace + "]";
			Element folder = node(response, "folder", namespace, path).addAttribute("isNamespace", "1");
			for (Map.Entry<String, List<Column>> each : columns.entrySet()) {
				String subjectPath = path + ".[" + each.getKey() + "]";
				Element subject = node(folder, "querySubject", each.getKey(), subjectPath);
				for (Column column : each.getValue()) {
					Element item = node(subject, "queryItem", column.name(), subjectPath + ".[" + column.name() + "]");
					for (String attribute : new String[] { "datatype", "usage", "regularAggregate", "format", "size", "precision" }) {
						item.addAttribute(attribute, column.seed.attributeValue(attribute, attribute.equals("size") || attribute.equals("precision") ? "0" : ""));
					}
					item.addAttribute("semiAggregate", "unsupported").addAttribute("expression", item.attributeValue("_ref")).addAttribute("columnName", column.name());
				}
			}
			for (Element filter : (List<Element>) seed.selectNodes("table/filter")) {
				node(folder, "filter", filter.attributeValue("name"), path + ".[" + filter.attributeValue("name") + "]").addAttribute("expression",
						filter.attributeValue("expression"));
			}
			String start = aRequest.valueOf("//Metadata/@start_atPath");
			if (start.length() > 0) {
				Element found = (Element) folder.selectSingleNode("descendant-or-self::*[@_path=\"" + start.replace("\"", "") + "\"]");
				if (found == null) {
					throw new IllegalArgumentException("the path " + start + " is not in the package");
				}
				folder.detach();
				response.add(found.detach());
			}
		}
		return response.asXML();
	}

	private static Element node(Element aParent, String aKind, String aName, String aPath) {
		return aParent.addElement(aKind).addAttribute("name", aName).addAttribute("_path", aPath).addAttribute("_ref", aPath).addAttribute("description", "")
				.addAttribute("screenTip", "");
	}

	/** The functions that expressions may use, in their groups below a root group without a name. */
	public static String functions() {
		Element root = DocumentHelper.createElement("functionsRoot");
		root.addElement("decimalSeparator").addAttribute("value", ".");
		root.addElement("listSeparator").addAttribute("value", ",");
		Element top = root.addElement("group").addAttribute("name", "");
		for (String[] each : Expression.FUNCTIONS) {
			Element group = (Element) top.selectSingleNode("group[@name='" + each[1] + "']");
			if (group == null) {
				group = top.addElement("group").addAttribute("name", each[1]);
			}
			group.addElement("function").addAttribute("name", each[0]).addAttribute("type", "function").addAttribute("syntax", each[2])
					.addAttribute("dropText", each[0] + " ( ").addAttribute("tip", each[3]);
		}
		return root.asXML();
	}
}
