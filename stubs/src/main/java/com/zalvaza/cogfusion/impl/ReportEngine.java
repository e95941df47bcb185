// Stand-in for the BI server of the client library (com.zalvaza.cogfusion), written from the project's callers: runs the queries of a report spec over its package's data, and validates the spec and lists its parameters.
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.IMultilingualString;
import com.zalvaza.cogfusion.IParameter;
import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A query reads the one query subject its model references name: its detail filters keep rows, it
 * groups the rows by its data items outside summaries (a data item's aggregate, or a summary
 * function) unless its selection has autoSummary="false", which keeps every row, its summary
 * filters keep groups, and the sort items of the layout that shows it order the result. A filter
 * with use="optional" whose parameters have no value is left out.
 */
public class ReportEngine {

	/** The result of a query: its data items (names and types) and one row of values per row or group. */
	public static class Result {
		public final List<String> names = new ArrayList<String>();
		public final List<String> types = new ArrayList<String>();
		public final List<Object[]> rows = new ArrayList<Object[]>();

		public int indexOf(String aName) {
			return names.indexOf(aName);
		}
	}

	private final Document spec;
	private final PackageData data;
	private final Map<String, List<?>> params;
	private final Map<String, Result> results = new LinkedHashMap<String, Result>();
	/** The data item and value of the burst key being run, or null. */
	private String[] burst;
	private boolean noData;

	/**
	 * @param aSpec the report spec; its default namespace is dropped
	 * @param aData the data of the spec's package, null when the package has none
	 * @throws IllegalArgumentException when the spec is no well-formed XML
	 */
	public ReportEngine(String aSpec, PackageData aData, Map<String, List<?>> aParams) {
		try {
			spec = DocumentHelper.parseText(aSpec.replaceFirst("xmlns=\"[^\"]*\"", ""));
		} catch (DocumentException e) {
			throw new IllegalArgumentException("the report specification is not well formed: " + e.getMessage());
		}
		data = aData;
		params = aParams;
	}

	public Document getSpec() {
		return spec;
	}

	/** Runs the queries for one burst key only: the rows whose data item has the value. */
	public void setBurst(String aItem, String aValue) {
		burst = new String[] { aItem, aValue };
		results.clear();
	}

	/** A preview without data: every query returns its data items and no rows. */
	public void setNoData(boolean aNoData) {
		noData = aNoData;
	}

	// ---------------------------------------------------------------- running

	/**
	 * @throws IllegalArgumentException for an unknown query, a reference that the package or the query does not hold, or a parse error
	 * @throws Expression.MissingParameter when a required parameter has no value
	 */
	public Result run(String aQuery) {
		Result result = results.get(aQuery);
		if (result == null) {
			result = execute(query(aQuery));
			results.put(aQuery, result);
		}
		return result;
	}

	private Element query(String aName) {
		Element query = (Element) spec.selectSingleNode("/report/queries/query[@name=\"" + aName.replace("\"", "") + "\"]");
		if (query == null) {
			throw new IllegalArgumentException("the query " + aName + " is not in the report");
		}
		return query;
	}

	private Result execute(Element aQuery) {
		final Map<String, Expression> items = new LinkedHashMap<String, Expression>();
		final Map<String, String> aggregates = new LinkedHashMap<String, String>();
		String subject = null;
		for (Element each : (List<Element>) aQuery.selectNodes("selection/dataItem")) {
			Expression expression = Expression.parse(each.elementText("expression"));
			items.put(each.attributeValue("name"), expression);
			aggregates.put(each.attributeValue("name"), each.attributeValue("aggregate", "none"));
		}
		List<Expression> filters = new ArrayList<Expression>(), summaryFilters = new ArrayList<Expression>();
		for (Element each : (List<Element>) aQuery.selectNodes("detailFilters/detailFilter | summaryFilters/summaryFilter")) {
			Expression filter = Expression.parse(each.elementText("filterExpression"));
			if (!"optional".equals(each.attributeValue("use")) || hasValues(filter)) {
				(each.getName().equals("detailFilter") ? filters : summaryFilters).add(filter);
			}
		}
		List<Expression> all = new ArrayList<Expression>(items.values());
		all.addAll(filters);
		all.addAll(summaryFilters);
		for (Expression each : all) {
			for (Expression reference : each.find("ref", "item")) {
				if (reference.op.equals("item") && !items.containsKey(reference.text)) {
					throw new IllegalArgumentException("the data item [" + reference.text + "] is not in the query " + aQuery.attributeValue("name"));
				} else if (reference.op.equals("ref")) {
					PackageData.Column column = data == null ? null : data.column(reference.parts());
					if (column == null || (subject != null && !subject.equals(column.subject))) {
						throw new IllegalArgumentException("the query item " + reference.text + " is unknown" + (column == null ? "" : " or not of " + subject));
					}
					subject = column.subject;
				}
			}
		}
		boolean grouped = !"false".equals(aQuery.valueOf("selection/@autoSummary"));
		for (Map.Entry<String, String> each : aggregates.entrySet()) {
			Expression expression = items.get(each.getKey());
			if (each.getValue().equals("automatic")) {
				PackageData.Column column = expression.op.equals("ref") ? data.column(expression.parts()) : null;
				each.setValue(column == null ? "none" : column.automaticAggregate());
			}
		}

		List<Scope> rows = new ArrayList<Scope>();
		for (Object[] each : subject == null || noData ? Collections.<Object[]>emptyList() : data.rows(subject)) {
			Scope row = new Scope(items, aggregates, each, null);
			if (accepts(filters, row)) {
				rows.add(row);
			}
		}
		List<Scope> groups = rows;
		if (grouped) {
			Map<List<Object>, List<Expression.Scope>> byKey = new LinkedHashMap<List<Object>, List<Expression.Scope>>();
			for (Scope row : rows) {
				List<Object> key = new ArrayList<Object>();
				for (String each : items.keySet()) {
					if (!Expression.SUMMARIES.contains(aggregates.get(each)) && !items.get(each).isSummary()) {
						key.add(row.item(each));
					}
				}
				if (!byKey.containsKey(key)) {
					byKey.put(key, new ArrayList<Expression.Scope>());
				}
				byKey.get(key).add(row);
			}
			groups = new ArrayList<Scope>();
			for (List<Expression.Scope> each : byKey.values()) {
				groups.add(new Scope(items, aggregates, ((Scope) each.get(0)).row, each));
			}
		}

		Result result = new Result();
		result.names.addAll(items.keySet());
		for (Scope group : groups) {
			if (accepts(summaryFilters, group)) {
				Object[] values = new Object[items.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = group.item(result.names.get(i));
				}
				if (burst == null || !result.names.contains(burst[0]) || burst[1].equals(Expression.text(values[result.indexOf(burst[0])]))) {
					result.rows.add(values);
				}
			}
		}
		for (String each : result.names) {
			result.types.add(typeOf(items.get(each), aggregates.get(each), result, result.indexOf(each)));
		}
		sort(aQuery.attributeValue("name"), result);
		return result;
	}

	private boolean hasValues(Expression aFilter) {
		for (Expression each : aFilter.find("param")) {
			if (params.get(each.text) == null) {
				return false;
			}
		}
		return true;
	}

	private static boolean accepts(List<Expression> aFilters, Scope aScope) {
		for (Expression each : aFilters) {
			if (!Boolean.TRUE.equals(each.evaluate(aScope))) {
				return false;
			}
		}
		return true;
	}

	private String typeOf(Expression aItem, String aAggregate, Result aResult, int aIndex) {
		if (aAggregate.equals("count") || (aItem.op.equals("fn") && aItem.text.equals("count"))) {
			return "xs:int";
		}
		Expression inner = aItem.op.equals("fn") && Expression.SUMMARIES.contains(aItem.text) ? aItem.args.get(0) : aItem;
		PackageData.Column column = inner.op.equals("ref") ? data.column(inner.parts()) : null;
		if (column != null && !aAggregate.equals("average")) {
			return column.datatype();
		}
		for (Object[] each : aResult.rows) {
			if (each[aIndex] != null) {
				return each[aIndex] instanceof BigDecimal ? "xs:decimal" : "xs:string";
			}
		}
		return column != null || !inner.find("+", "-", "*", "/").isEmpty() ? "xs:decimal" : "xs:string";
	}

	/** Orders the rows by the sort items of the layout containers that show the query, first to last. */
	private void sort(String aQuery, final Result aResult) {
		final List<Element> sortItems = spec.selectNodes("/report/layouts//*[@refQuery=\"" + aQuery.replace("\"", "") + "\"]//sortItem");
		Collections.sort(aResult.rows, new Comparator<Object[]>() {
			public int compare(Object[] aLeft, Object[] aRight) {
				for (Element each : sortItems) {
					int index = aResult.indexOf(each.attributeValue("refDataItem"));
					int result = index < 0 ? 0 : Expression.compare(aLeft[index], aRight[index]);
					if (result != 0) {
						return "descending".equals(each.attributeValue("sortOrder")) ? -result : result;
					}
				}
				return 0;
			}
		});
	}

	/** A row of the subject, or a group of rows (then its values outside summaries are those of its first row). */
	private class Scope implements Expression.Scope {
		private final Map<String, Expression> items;
		private final Map<String, String> aggregates;
		final Object[] row;
		private final List<Expression.Scope> group;
		private int depth;

		Scope(Map<String, Expression> aItems, Map<String, String> aAggregates, Object[] aRow, List<Expression.Scope> aGroup) {
			items = aItems;
			aggregates = aAggregates;
			row = aRow;
			group = aGroup == null ? Collections.<Expression.Scope>singletonList(this) : aGroup;
		}

		public Object column(Expression aReference) {
			return row[data.column(aReference.parts()).index];
		}

		public Object item(String aName) {
			if (++depth > items.size()) {
				throw new IllegalArgumentException("the data item [" + aName + "] refers to itself");
			}
			try {
				String aggregate = aggregates.get(aName);
				if (!Expression.SUMMARIES.contains(aggregate)) {
					return items.get(aName).evaluate(this);
				}
				List<Object> values = new ArrayList<Object>();
				for (Expression.Scope each : group) {
					Object value = items.get(aName).evaluate(each);
					if (value != null) {
						values.add(value);
					}
				}
				return Expression.summarize(aggregate, values);
			} finally {
				depth--;
			}
		}

		public List<?> param(String aName) {
			return params.get(aName);
		}

		public List<Expression.Scope> rows() {
			return group;
		}
	}

	// ---------------------------------------------------------------- validation and parameters

	/**
	 * The defects of the spec: the query problems (data items and filters that do not parse or name
	 * what the package or query does not hold) and the layout problems (containers and references
	 * to queries and data items that are not there). At information level, the generated SQL of
	 * each query comes with them.
	 */
	public String defects(boolean aInformation) {
		Element defects = DocumentHelper.createElement("defects");
		Element queryProblems = DocumentHelper.createElement("queryProblems");
		Element layoutProblems = DocumentHelper.createElement("messages");
		if (data == null) {
			queryProblems.addElement("message").addAttribute("severity", "error").setText("QE-DEF-0177 The model " + spec.valueOf("/report/modelPath") + " has no data.");
		}
		for (Element query : (List<Element>) spec.selectNodes("/report/queries/query")) {
			for (Element each : (List<Element>) query.selectNodes("selection/dataItem | detailFilters/detailFilter | summaryFilters/summaryFilter")) {
				String location = "/report/queries/query/" + each.getParent().getName() + "/" + each.getName()
						+ (each.attributeValue("name") == null ? "" : "[@name='" + each.attributeValue("name") + "']");
				try {
					check(query, Expression.parse(each.getName().equals("dataItem") ? each.elementText("expression") : each.elementText("filterExpression")));
				} catch (IllegalArgumentException e) {
					queryProblems.addElement("message").addAttribute("severity", "error").addAttribute("location", location)
							.setText("QE-DEF-0459 query " + query.attributeValue("name") + ": " + e.getMessage());
				}
			}
			if (aInformation) {
				defects.addElement("generatedSQL").addAttribute("query", query.attributeValue("name")).setText(sql(query));
			}
		}
		for (Element each : (List<Element>) spec.selectNodes("/report/layouts//*[@refQuery]")) {
			Element query = (Element) spec.selectSingleNode("/report/queries/query[@name=\"" + each.attributeValue("refQuery").replace("\"", "") + "\"]");
			if (query == null) {
				layoutProblems.addElement("message").addAttribute("severity", "error")
						.addAttribute("title", "RSV-VAL-0002 The " + each.getName() + " " + each.attributeValue("name", "") + " refers to the unknown query " + each.attributeValue("refQuery") + ".");
				continue;
			}
			for (Element reference : (List<Element>) each.selectNodes(".//*[@refDataItem]")) {
				if (query.selectSingleNode("selection/dataItem[@name=\"" + reference.attributeValue("refDataItem").replace("\"", "") + "\"]") == null) {
					layoutProblems.addElement("message").addAttribute("severity", "error").addAttribute("title", "RSV-VAL-0010 The " + reference.getName()
							+ " of " + each.getName() + " " + each.attributeValue("name", "") + " refers to the unknown data item " + reference.attributeValue("refDataItem") + ".");
				}
			}
		}
		if (queryProblems.hasContent()) {
			defects.add(queryProblems);
		}
		if (layoutProblems.hasContent()) {
			defects.addElement("layoutProblems").add(layoutProblems);
		}
		return defects.hasContent() ? defects.asXML() : "<defects/>";
	}

	private void check(Element aQuery, Expression aExpression) {
		for (Expression reference : aExpression.find("ref", "item")) {
			if (reference.op.equals("ref") && (data == null || data.column(reference.parts()) == null)) {
				throw new IllegalArgumentException("the query item " + reference.text + " is unknown");
			} else if (reference.op.equals("item") && aQuery.selectSingleNode("selection/dataItem[@name=\"" + reference.text.replace("\"", "") + "\"]") == null) {
				throw new IllegalArgumentException("the data item [" + reference.text + "] is not in the query");
			}
		}
	}

	/** The SQL of a query: its data items as columns of its query subject, its detail filters as the where clause. */
	private String sql(Element aQuery) {
		StringBuilder sql = new StringBuilder("select ");
		String from = null;
		for (Element each : (List<Element>) aQuery.selectNodes("selection/dataItem")) {
			sql.append(sql.length() > 7 ? ", " : "").append(column(each.elementText("expression"))).append(" as \"").append(each.attributeValue("name")).append('"');
			for (Expression reference : parseQuietly(each.elementText("expression")).find("ref")) {
				from = from == null ? reference.parts().get(reference.parts().size() - 2) : from;
			}
		}
		sql.append(" from \"").append(from).append('"');
		String where = " where ";
		for (Element each : (List<Element>) aQuery.selectNodes("detailFilters/detailFilter")) {
			sql.append(where).append(column(each.elementText("filterExpression")));
			where = " and ";
		}
		return sql.toString();
	}

	private static String column(String aExpression) {
		return aExpression.replaceAll("\\[[^\\]]*\\]\\.(\\[[^\\]]*\\]\\.)?\\[([^\\]]*)\\]", "\"$2\"").replace("?", ":");
	}

	private static Expression parseQuietly(String aExpression) {
		try {
			return Expression.parse(aExpression);
		} catch (IllegalArgumentException e) {
			return Expression.parse("0");
		}
	}

	/**
	 * The parameters of the queries: each ?name? compared with a query item is a parameter of that
	 * item's type and filter item, multivalued after in, a range after in_range, and optional in a
	 * filter of use="optional".
	 */
	public List<IParameter> parameters() {
		Map<String, IParameter> found = new LinkedHashMap<String, IParameter>();
		for (Element each : (List<Element>) spec.selectNodes("/report/queries/query/selection/dataItem/expression | /report/queries/query/*/*/filterExpression")) {
			boolean optional = "optional".equals(each.getParent().attributeValue("use"));
			for (Expression node : parseQuietly(each.getText()).find("=", "<>", "<", ">", "<=", ">=", "in", "in_range", "contains", "starts", "like", "param")) {
				Expression param = node.op.equals("param") ? node : node.args.get(1);
				if (!param.op.equals("param") || (found.containsKey(param.text) && node.op.equals("param"))) {
					continue;
				}
				IParameter parameter = FusionBean.create(IParameter.class);
				Map<String, Object> props = FusionBean.props(parameter);
				IMultilingualString caption = FusionBean.create(IMultilingualString.class);
				caption.setLocale("en");
				caption.setValue(param.text);
				props.put("name", param.text);
				props.put("caption", new ArrayList<IMultilingualString>(Arrays.asList(caption)));
				PackageData.Column column = node.op.equals("param") || data == null || !node.args.get(0).op.equals("ref") ? null : data.column(node.args.get(0).parts());
				String datatype = column == null ? "xs:string" : column.datatype();
				props.put("type", new CognosEnum("parameterDataType", "xsd" + Character.toUpperCase(datatype.charAt(3)) + datatype.substring(4)));
				props.put("modelFilterItem", column == null ? null : node.args.get(0).text);
				List<ICognosEnum> capabilities = new ArrayList<ICognosEnum>();
				if (optional) {
					capabilities.add(new CognosEnum("parameterCapability", "optional"));
				}
				if (node.op.equals("in")) {
					capabilities.add(new CognosEnum("parameterCapability", "multivalued"));
				} else if (node.op.equals("in_range")) {
					capabilities.add(new CognosEnum("parameterCapability", "boundRange"));
					capabilities.add(new CognosEnum("parameterCapability", "unboundedRange"));
				}
				props.put("capabilities", capabilities);
				found.put(param.text, parameter);
			}
		}
		return new ArrayList<IParameter>(found.values());
	}

	/** The parameters that have no value and that a query needs: those of its data items and of its required filters. */
	public List<IParameter> missingParameters() {
		List<IParameter> missing = new ArrayList<IParameter>();
		for (IParameter each : parameters()) {
			if (params.get(each.getName()) == null && !each.getCapabilities().contains(new CognosEnum("parameterCapability", "optional"))) {
				missing.add(each);
			}
		}
		return missing;
	}
}
