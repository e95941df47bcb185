/*
 * Reads and edits one line chart inside the parent report's dom4j report spec: a combinationChart
 * element whose combinationChartTypes holds a line child. The static factories find such elements
 * with LINE_CHART_XPATH, build an XPath anchored on the page name for each, and wrap them in chart
 * objects; parseChartDetails then fills measure, series and categories from that element. Series
 * edits work under combinationChartTypes and category edits under commonClusters. Adding a series
 * or category first registers a data item in the chart's query through the parent report, unless
 * the caller asks to skip that step. Most structural edits end with markDirty; addDefaultMeasures
 * and the two edit methods do not call it themselves.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Represents a line chart
 */
public class CrnLineChart extends AbstractCrnChart {
	
	private static final Log log = LogFactory.getLog(CrnLineChart.class);
	/**
	 * A combinationChart matches as soon as combinationChartTypes has at least one line child,
	 * whatever other chart types sit beside it.
	 */
	public static final String LINE_CHART_XPATH = "//combinationChart[combinationChartTypes/line]";
	
	public CrnLineChart(CrnReport aParentReport, String anXpath, String aName, String aQueryName) {
		super(aParentReport, anXpath, aName, aQueryName);
	}

	@Override
	public boolean removeSeries(String aRefDataItem) {
		// Delegates removal to CrnChartUtil, scoped to the combinationChartTypes element and the
		// "line" type; markDirty runs even when the returned flag reports failure.
		boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem,
				(Element) getElement().selectSingleNode("combinationChartTypes"), "line");
		markDirty();
		return success;
	}

	@Override
	public boolean removeCategory(String aRefDataItem) {
		// Same removal on the commonClusters element, with no type name given.
		boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem,
				(Element) getElement().selectSingleNode("commonClusters"));
		markDirty();
		return success;
	}
	
	@Override
	public void addNewSeries(int aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName,
							 String aNewColumnExpression, RegularAggregateEnum aRegularAggregate,
							 AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery) {
		
		// get index of  reference
		Element referenceColumn = (Element) getElement().selectSingleNode("combinationChartTypes/descendant::chartNodeMember["+ aInsertAtReference + "]");
		
		// XPath positions start at 1, and the predicate applies along the whole descendant axis,
		// so 1 picks the first chartNodeMember in document order across all lines. An index with
		// no match passes null, which only the sibling-insert branch handles, by appending.
		addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate, aSort, aSkipAddingNewDataItemToQuery);
		
	}

	@Override
	public void addNewSeries(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName,
							 String aNewColumnExpression, RegularAggregateEnum aRegularAggregate,
							 AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery) {
		
		// get reference
		Element referenceColumn = (Element) getElement().selectSingleNode("combinationChartTypes/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference+"\"]");
		
		// Picks the first member in document order whose refDataItem equals the given name, at any
		// nesting depth.
		addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate, aSort, aSkipAddingNewDataItemToQuery);
	}
	
	@Override
	public void addNewSeries(int aOccurence, String aInsertAtReference, RelationalInsertionPointEnum aRelation,
							 String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate,
							 AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery) {
		
		// get index of  reference
		Element referenceColumn = (Element) getElement().selectSingleNode("combinationChartTypes/descendant::chartNodeMember[@refDataItem=\""
				+ aInsertAtReference + "\"]["+ aOccurence + "]");
		
		// The position predicate is applied after the name filter, so aOccurence 2 picks the
		// second member carrying that name.
		addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate, aSort, aSkipAddingNewDataItemToQuery);
	}

	/**
	 * A reference member sits at line/chartNodes/chartNode/chartNodeMembers/chartNodeMember, so
	 * climbing two parents reaches its chartNode, three its chartNodes, four its line and five
	 * combinationChartTypes. The relation picks one of three shapes: a nested child level, a new
	 * parent level, or a new sibling line. aRelation must not be null, because the first test
	 * calls equals on it.
	 */
	void addNewSeries(Element aReferenceColumn, RelationalInsertionPointEnum aRelation,
					  String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate,
					  AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery) {
		
		log.debug("CrnList addNewSeries");
		
		// The query is updated before the DOM, so the new refDataItem names a data item that
		// already exists in the query.
		if (!aSkipAddingNewDataItemToQuery) {
			super.getParentReport().addOrUpdateQueryDataItem(super.getQueryName(),
					aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate);
		}
		
		if (aRelation.equals(RelationalInsertionPointEnum.CHART_NESTED_NODE_NEW)
			|| RelationalInsertionPointEnum.AS_CHILD.equals(aRelation)) {
			
			// get the nested node
			Element nestedNode = (Element) aReferenceColumn.getParent().getParent().selectSingleNode("chartNestedNodes");
			
			// Builds a detached chartNestedNodes/chartNode/chartNodeMembers/chartNodeMember chain
			// for the new item, with a memberCaption as its displayed text.
			Element newSeries = DocumentHelper.createElement("chartNestedNodes"); 
			
			Element chartNodeMember = newSeries.addElement("chartNode")
												.addElement("chartNodeMembers")
													.addElement("chartNodeMember");
			
			chartNodeMember.addAttribute("refDataItem", aNewColumnName)
								.addElement("chartContents")
									.addElement("chartTextItem")
										.addElement("dataSource")
											.addElement("memberCaption");
			
			// The sort, if any, goes on the new member through the inherited addSortElement.
			addSortElement(aNewColumnName, aSort, chartNodeMember);
			
			// move the existing nested nodes below the new node
			if (nestedNode != null) {
				// The reference chartNode's old nested level is detached and re-attached under the
				// new chartNode, so the new level ends up between the reference and its former
				// children. The node must be detached before it can be added under another parent.
				nestedNode.getParent().remove(nestedNode);
				List nodes = chartNodeMember.getParent().getParent().elements();
				nodes.add(nestedNode);
			}
			// elements() is the chartNode's live child list, so appending here attaches the new
			// chartNestedNodes after its existing children.
			List existingSeries = aReferenceColumn.getParent().getParent().elements();
			existingSeries.add(newSeries);
		} else if (RelationalInsertionPointEnum.AS_PARENT.equals(aRelation)) {
			
			// create the nested node
			Element nestedNode = DocumentHelper.createElement("chartNestedNodes");
			
			// For AS_PARENT, the new chartNode takes the reference node's place, and the old node
			// moves down one level.
			Element newSeries = DocumentHelper.createElement("chartNode"); 
			
			Element chartNodeMember = newSeries.addElement("chartNodeMembers")
												.addElement("chartNodeMember");
			
			chartNodeMember.addAttribute("refDataItem", aNewColumnName)
							.addElement("chartContents")
								.addElement("chartTextItem")
									.addElement("dataSource")
										.addElement("memberCaption");
			
			// Unlike the other branches, this sort goes on the chartNode itself rather than on the
			// member; it is skipped when aSort is null or DONT_SORT.
			if (aSort != null && !aSort.equals(SortEnum.DONT_SORT)) {
				newSeries.addElement("sortList")
								.addElement("sortItem")
									.addAttribute("refDataItem",
													aNewColumnName)
									.addAttribute("sortOrder", aSort.getCrnValue());
			}
			
			// list is the live child list of the chartNodes container.
			List list = aReferenceColumn.getParent().getParent().getParent().elements();
			// The live list of the new chartNode, so the chartNestedNodes appended later lands
			// after its chartNodeMembers and any sortList.
			List list2 = newSeries.elements();
			
			// The copy must be taken before the new node replaces the original.
			Element copy = aReferenceColumn.getParent().getParent().createCopy();
			
			// Only the reference's node is replaced; the other chartNodes of the container stay.
			// The copy is nested beneath the new node.
			list.set(list.indexOf(aReferenceColumn.getParent().getParent()), newSeries);
			
			// Resulting shape: chartNodes/chartNode(new)/chartNestedNodes/chartNode(copy of the
			// old node with its members and nested levels).
			nestedNode.add(copy);
			list2.add(nestedNode);
		} else {
			// Every other relation adds a whole new line type with its own chartNodes tree beside
			// the existing lines; it carries none of the point-shape attributes that
			// generateReportSpecElement sets.
			Element newSeries = DocumentHelper.createElement("line"); 
			
			Element chartNodeMember = newSeries.addElement("chartNodes")
												.addElement("chartNode")
													.addElement("chartNodeMembers")
														.addElement("chartNodeMember");
			
			chartNodeMember.addAttribute("refDataItem", aNewColumnName)
							.addElement("chartContents")
								.addElement("chartTextItem")
									.addElement("dataSource")
										.addElement("memberCaption");
			
			if (aSort != null && !aSort.equals(SortEnum.DONT_SORT)) {
				chartNodeMember.addElement("sortList")
								.addElement("sortItem")
									.addAttribute("refDataItem", aNewColumnName)
									.addAttribute("sortOrder", aSort.getCrnValue());
			}
			
			// With no reference, the new line is appended under the first combinationChartTypes of
			// this chart.
			if (aReferenceColumn == null) {
				int insertAtIndex = 0;
				// The chart must contain a combinationChartTypes here; the descendant axis takes
				// the first one found at any depth.
				Element combinationChartTypes = (Element) getElement().selectSingleNode("descendant::combinationChartTypes");
				
				combinationChartTypes.add(newSeries);
			} else {
				
				// The index of the member's line among the lines, kept for BEFORE and shifted by +1
				// for every other relation.
				Element referenceLine = aReferenceColumn.getParent().getParent().getParent().getParent();
				// Example: lines [A, B, C] with the reference in B at index 1; BEFORE gives 1, so
				// the new line goes in front of B, while AFTER gives 2, between B and C.
				int insertAtIndex = referenceLine.getParent().elements().indexOf(referenceLine)
						+ (RelationalInsertionPointEnum.BEFORE.equals(aRelation) ? 0 : 1);
				
				
				// Five parents up is combinationChartTypes, the same parent whose index list gave
				// insertAtIndex.
				List existingSeries = aReferenceColumn.getParent().getParent().getParent().getParent().getParent().elements();
				// A reference in C with AFTER gives 3, which equals the size, so the new line is
				// appended instead of inserted.
				if (existingSeries.size() <= insertAtIndex) {
					existingSeries.add(newSeries);
				} else {
					existingSeries.add(insertAtIndex < 0 ? 0 : insertAtIndex, newSeries);
				}
			}
		}
		
		// Runs once, whichever branch was taken.
		markDirty();
	}
	
	@Override
	public void addDefaultMeasures(String aRefDataItem) {
		log.debug("Adding Default Measure");
		Element chartElement = getElement();
		
		Element defaultChartMeasure = chartElement.addElement( "defaultChartMeasure" );
		defaultChartMeasure.addAttribute("refDataItem", aRefDataItem);
	}
	

	@Override
	public void addNewCategory(String aInsertAtReference, RelationalInsertionPointEnum aRelation,
							   String aNewCategoryName, String aNewCategoryExpression, RegularAggregateEnum aRegularAggregate,
							   AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery) {
		
		// As with series, the query data item is added or updated before the new category enters
		// the DOM.
		if (!aSkipAddingNewDataItemToQuery) {
			super.getParentReport().addOrUpdateQueryDataItem(super.getQueryName(),
					aNewCategoryName, aNewCategoryExpression, aRegularAggregate, aAggregate);
		}
		
		// Categories live under commonClusters; the name is searched at every nesting depth, and
		// the first match wins.
		Element referenceColumn = (Element) getElement().selectSingleNode("commonClusters/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");
		
		// The member is built once, before the branch, so every path inserts the same element.
		Element newCategory = DocumentHelper.createElement("chartNodeMember");
		
		newCategory.addAttribute("refDataItem", aNewCategoryName)
				.addElement("chartContents")
					.addElement("chartTextItem")
						.addElement("dataSource")
							.addElement("memberCaption");
		
		addSortElement(aNewCategoryName, aSort, newCategory);
		
		if (aRelation.equals(RelationalInsertionPointEnum.CHART_NESTED_NODE_NEW)
				|| aRelation.equals(RelationalInsertionPointEnum.AS_CHILD)) {

			// The old nested level is captured before the new chartNestedNodes is added, so the
			// reference chartNode briefly holds both until the old one is detached below.
			Element nestedNode = (Element) referenceColumn.getParent().getParent().selectSingleNode("chartNestedNodes");
			
			referenceColumn.getParent().getParent().addElement("chartNestedNodes")
													.addElement("chartNode")
														.addElement("chartNodeMembers").add(newCategory);
			
			if (nestedNode != null) {
				nestedNode.getParent().remove(nestedNode);
				// newCategory's grandparent is the new chartNode, so the old nested level moves
				// under it, after its chartNodeMembers.
				newCategory.getParent().getParent().add(nestedNode);
			}
		} else {
			// Nested insertion needs an existing reference; only this path handles a missing one.
			// It reuses the commonClusters chain of this chart, built where missing.
			if (referenceColumn == null) {
				
				int insertAtIndex = 0;
				
				Element combinationChart = getElement();
				
				Element commonClusters = childOrNew(combinationChart, "commonClusters");
				
				Element chartNodes = childOrNew(commonClusters, "chartNodes");
				
				Element chartNode = childOrNew(chartNodes, "chartNode");
				
				Element chartNodeMembers = childOrNew(chartNode, "chartNodeMembers");
				
				chartNodeMembers.add(newCategory);
			} else {
				
				// BEFORE and relations not listed below keep this index, so the new category lands
				// just before the reference.
				int insertAtIndex = referenceColumn.getParent().elements().indexOf(referenceColumn);
				
				if (aRelation.equals(RelationalInsertionPointEnum.AFTER)) {
					++insertAtIndex;
				} else if (aRelation.equals(RelationalInsertionPointEnum.BEGINNING)) {
					insertAtIndex = 0;
				} else if (aRelation.equals(RelationalInsertionPointEnum.END)) {
					insertAtIndex = referenceColumn.getParent().elements().size() + 1;
				}
				
				List existingSeries = referenceColumn.getParent().elements();
				if (insertAtIndex >= 0 && existingSeries.size() > insertAtIndex) {
					existingSeries.add(insertAtIndex, newCategory);
				} else {
					existingSeries.add(newCategory);
				}
			}
		}
		
		markDirty();
		
	}


	@Override
	public void changeSeriesOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy) {
		// Reordering is left to CrnChartUtil, working on this chart's combinationChartTypes.
		CrnChartUtil.changeSeriesOrder((Element) getElement().selectSingleNode("combinationChartTypes"),
				aNewCrnChartQueryItemHierarchy);
		markDirty();
	}

	@Override
	public void changeCategoryOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy) {
		// Category order is changed on commonClusters, using the same hierarchy type as series
		// ordering.
		CrnChartUtil.changeQueryItemOrder((Element) getElement().selectSingleNode("commonClusters"),
				aNewCrnChartQueryItemHierarchy);
		markDirty();
	}
	
	@Override
	public CrnChartTypeEnum getType() {
		return CrnChartTypeEnum.LINE;
	}
	
	@Override
	protected void parseChartDetails() {
		Element chartElement = getElement();
		
		// measure is only assigned when a defaultChartMeasure exists; otherwise it keeps its
		// earlier value.
		Element measureElement = (Element) chartElement.selectSingleNode("defaultChartMeasure");
		
		if( measureElement != null ) {
			measure = QueryItemRef.createFromDomElement(measureElement);
		}
		
		// Series are read from line/chartNodes relative to combinationChartTypes, which takes in
		// every line child; categories come from commonClusters/chartNodes.
		series = CrnChartUtil.processChartHierarchy(
				(Element) chartElement.selectSingleNode("combinationChartTypes"), "line/chartNodes");
		categories = CrnChartUtil.processChartNodes(
				(Element) chartElement.selectSingleNode("commonClusters/chartNodes"));
		
	}
	
	public static CrnLineChart[] createFromReportSpec(CrnReport aReport, Document aReportSpecDoc) {
		
		// Every matching element in document order yields one chart; a spec with no line charts
		// gives an empty array.
		List lineChartNodes = aReportSpecDoc.selectNodes(LINE_CHART_XPATH);
		List<CrnLineChart> result = new ArrayList<CrnLineChart>(lineChartNodes.size());
		Iterator itor = lineChartNodes.iterator();
		while (itor.hasNext()) {
			result.add(createFromDomElement(aReport, (Element) itor.next()));
		}
		
		return result.toArray(new CrnLineChart[result.size()]);
	}
	
	public static CrnLineChart createFromDomElement(CrnReport aReport, Element aElement) {
		
		// The element must lie inside a page; its name attribute anchors the path built next.
		Element page = (Element) aElement.selectSingleNode("ancestor::page");
		
		// The path joins a page test on the name attribute with the element's unique path relative
		// to that page, so it does not depend on where the page sits in the document.
		String tolerantXpath = "//page[@name='" + page.attributeValue("name") + "']/" + aElement.getUniquePath(page);
		
		// Evaluated against the whole document, the path must select this same element. If two
		// pages share a name, the first in document order wins and the check can fail.
		Element verify = (Element) aElement.getDocument().selectSingleNode(tolerantXpath);
		if (verify == null || !verify.equals(aElement)) {
			log.error(
					"\n\n\n\t\t\t*** failed to compute tolerant xpath for List, list unique path is [" 
						+aElement.getUniquePath() +"]"
					+", computed tolerant path was [" + tolerantXpath + "]"
					+", report spec is : \n\n"
					+ aElement.getDocument().asXML()
					+ "\n\n");
			
			// On failure, the absolute unique path is used instead.
			tolerantXpath = aElement.getUniquePath();
		}
		
		String refQueryName = aElement.attributeValue("refQuery");
		
		CrnLineChart chart;
		// The environment flag chooses the Wizardable subclass. Both get the same path and a
		// display name such as "Summary - Line Chart (Q1)" for page "Summary" and query "Q1".
		if( RclEnvironment.useWizardableReportWrappers()) {
			chart = new WizardableCrnLineChart(aReport, tolerantXpath, 
					page.attributeValue("name") + " - Line Chart (" + refQueryName + ")"
					, refQueryName);
		} else {
			chart = new CrnLineChart(aReport, tolerantXpath, 
					page.attributeValue("name") + " - Line Chart (" + refQueryName + ")"
					, refQueryName);
		}
		
		return chart;
		
	}
	
	public static CrnLineChart convert(AbstractCrnChart aCrnChart) {
		// Works for any chart kind, because only the query name, series, categories and measure of
		// the source are read.
		Element lineChartElement = generateReportSpecElement(aCrnChart);
		
		Element parent = aCrnChart.getElement().getParent();
		
		// The index is taken before removal, because once the element is removed indexOf would no
		// longer find it.
		int index = parent.elements().indexOf(aCrnChart.getElement());
		
		parent.remove(aCrnChart.getElement());
		// Siblings [a, chart, b] give index 1; after removal they are [a, b], and inserting at 1
		// gives [a, new, b], the old position.
		parent.elements().add(index, lineChartElement);
		
		// The new element sits under the old parent, so the page lookup in createFromDomElement
		// still succeeds.
		return CrnLineChart.createFromDomElement(aCrnChart.getParentReport(), lineChartElement);
		
	}
	
	static Element generateReportSpecElement(AbstractCrnChart aCrnChart) {
		// Builds a detached element whose child order follows the add calls: legend, ordinal axis,
		// Y1 axis, chart types, style, commonClusters, and finally defaultChartMeasure when the
		// source has a measure.
		Element combinationChart = DocumentHelper.createElement("combinationChart")
				.addAttribute("depth", "0")
				.addAttribute("class", "ch")
				.addAttribute("refQuery", aCrnChart.getQueryName());
			
		Element legend = DocumentHelper.createElement("legend")
				.addAttribute("class", "lg");
		
		// <legendPosition><relativePosition/></legendPosition>
		legend.addElement("legendPosition")
				.addElement("relativePosition");
		
		// <legendTitle class="lx"/>
		legend.addElement("legendTitle")
				.addAttribute("class","lx");
				
		combinationChart.add(legend);
		
		Element ordinalAxis = DocumentHelper.createElement("ordinalAxis")
				.addAttribute("class", "al");
	
		// <axisTitle class="at"/>
		ordinalAxis.addElement("axisTitle")
				.addAttribute("class", "at");

		// <axisLine color="black"/>
		ordinalAxis.addElement("axisLine")
				.addAttribute("color", "black");
		
		combinationChart.add(ordinalAxis);
		
		Element numericalAxisY1 = DocumentHelper.createElement("numericalAxisY1")
				.addAttribute("class", "al");
				
		// <axisTitle class="at"/>
		numericalAxisY1.addElement("axisTitle")
				.addAttribute("class", "at");
			
		// <gridlines color="#cccccc"/>
		numericalAxisY1.addElement("gridlines")
				.addAttribute("color","#cccccc");
		
		// <axisLine color="black"/>
		numericalAxisY1.addElement("axisLine")
				.addAttribute("color", "black");
		
		combinationChart.add(numericalAxisY1);
		
		Element combinationChartTypes = DocumentHelper.createElement("combinationChartTypes");
		
		// All source series go into one chartNode under a single line.
		Element chartNode = combinationChartTypes.addElement("line")
				.addAttribute("pointChartDataPointShape", "square")
				.addAttribute("dataPointSize", "6")
				.addElement("chartNodes")
					.addElement("chartNode");
		
		CrnChartUtil.addQueryItemRefsToChartNode(chartNode, aCrnChart.getSeries());
		
		combinationChart.add(combinationChartTypes);
		
		Element style = DocumentHelper.createElement("style");
		style.addElement("CSS")
				.addAttribute("value", "padding-left:5px; padding-right:5px; padding-top:5px; padding-bottom:5px");
		
		combinationChart.add(style);
		
		Element commonClusters = DocumentHelper.createElement("commonClusters");
		// chartNode is reused to hold the categories' chartNode.
		chartNode = commonClusters.addElement("chartNodes")
				.addElement("chartNode");
		
		CrnChartUtil.addQueryItemRefsToChartNode(chartNode, aCrnChart.getCategories());		
		
		combinationChart.add(commonClusters);
		
		if( aCrnChart.getMeasure() != null ) {
			Element defaultChartMeasure = DocumentHelper.createElement("defaultChartMeasure")
					.addAttribute("refDataItem", aCrnChart.getMeasure().getRefItem());
			combinationChart.add(defaultChartMeasure);
		}
		
		return combinationChart;
	}

	@Override
	public List<ChartSeriesItem> getSeriesItems() {
		
		ArrayList<ChartSeriesItem> itemList = new ArrayList<ChartSeriesItem>();
		// One item per direct child of combinationChartTypes, so each chart type counts once, not
		// each member.
		List<Element> seriesElements = this.getElement().selectNodes("combinationChartTypes/*");
		for(Element seriesElement : seriesElements) {
			itemList.add(new ChartSeriesItem(seriesElement));
		}
		return itemList;
	}

	public void editDataPointSize(String aRefDataItem, String aValue) {
		Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
		// The search covers the whole report spec, not just this chart, so the first member with
		// that name under any line wins.
		Element line = (Element) reportSpecRootElement.selectSingleNode("descendant::line/descendant::chartNodeMember[@refDataItem=\"" + aRefDataItem + "\"]");
		line = Util.getFirstAncestorOfType(line, "line");
		// addAttribute sets the value, overwriting any earlier one; no markDirty is called.
		line.addAttribute("dataPointSize", aValue);
		
	}

	public void editLineWeight(String aRefDataItem, String aValue) {
		Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
		Element line = (Element) reportSpecRootElement.selectSingleNode("descendant::line/descendant::chartNodeMember[@refDataItem=\"" + aRefDataItem + "\"]");
		line = Util.getFirstAncestorOfType(line, "line");
		// Same lookup as editDataPointSize, setting the weight attribute on the enclosing line.
		line.addAttribute("weight", aValue);
	}
	
	public void changeMeasure(String aNewColumnName, String aNewColumnExpression,
			RegularAggregateEnum aRegularAggregate) {
		// Shorthand for changing the measure with no aggregate function.
		changeMeasure(aNewColumnName, aNewColumnExpression, aRegularAggregate, AggregateFunctionEnum.NONE);
	}
}
