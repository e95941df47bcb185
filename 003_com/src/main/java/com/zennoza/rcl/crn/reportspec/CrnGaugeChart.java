/*
 * Reads and edits the gaugeChart element of a report spec through dom4j: the default measure, the
 * series under indicators and the categories under gauges. The public addNewSeries overloads each
 * find a reference chartNodeMember under indicators and pass it to one package-level worker, which
 * inserts the new member as a child level, a parent level or a sibling. addNewCategory does the
 * same work inline for gauges. Unless the caller sets the skip flag, new data items are first
 * added to the chart's query through the parent report. Series and category inserts and removals,
 * and series reordering, end with markDirty.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortEnum;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Each level of the hierarchy is a chartNode holding chartNodeMembers, and optionally
 * chartNestedNodes for the next level down; series hang from indicators/chartNodes and categories
 * from gauges/chartNodes.
 */
public class CrnGaugeChart extends AbstractCrnChart {

	/**
	 * Log output from this class appears under the CrnPieChart logger category.
	 */
	private static final Log log = LogFactory.getLog(CrnPieChart.class);

	/**
	 * Matches gaugeChart elements at any depth of the document.
	 */
	public static final String XPATH = "//gaugeChart";

	public CrnGaugeChart(CrnReport aParentReport, String anXpath, String aName, String aQueryName) {
		super(aParentReport, anXpath, aName, aQueryName);
	}

	@Override
	protected void parseChartDetails() {
		Element chartElement = getElement();
		// Without a defaultChartMeasure child, the measure field is not assigned here.
		Element measureElement = (Element) chartElement.selectSingleNode("defaultChartMeasure");
		if (measureElement != null) {
			measure = QueryItemRef.createFromDomElement(measureElement);
		}
         // Series come from the indicators subtree and categories from the gauges subtree.
         series = CrnChartUtil.processChartNodes((Element) chartElement.selectSingleNode("indicators/chartNodes"));
         categories = CrnChartUtil.processChartNodes((Element) chartElement.selectSingleNode("gauges/chartNodes"));
	}

	@Override
	public void addDefaultMeasures(String aRefDataItem) {
		log.debug("Adding Default Measure");
		// add default measure to report spec
		Element chartElement = getElement();
		// An existing defaultChartMeasure is reused, since parseChartDetails reads only the first
		// one.
		Element defaultChartMeasure = childOrNew(chartElement, "defaultChartMeasure");
		// dom4j's addAttribute replaces an existing value, so a second call switches the measure
		// rather than adding another one.
		defaultChartMeasure.addAttribute("refDataItem", aRefDataItem);
	}

	@Override
	public boolean removeSeries(String aRefDataItem) {
		// Only members inside indicators are removed; markDirty runs whether or not anything was
		// removed.
		boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem, 
				(Element)getElement().selectSingleNode("indicators"));
		markDirty();
		return success;
	}

	@Override
	public boolean removeCategory(String aRefDataItem) {
		// Same as removeSeries, but limited to the gauges subtree.
		boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem, 
				(Element)getElement().selectSingleNode("gauges"));
		markDirty();
		return success;
	}

   @Override
   public void addNewSeries(String aInsertAtReference,
         RelationalInsertionPointEnum aRelation, String aNewColumnName,
         String aNewColumnExpression, RegularAggregateEnum aRegularAggregate,
         AggregateFunctionEnum aAggregate, SortEnum aSort,
         boolean aSkipAddingNewDataItemToQuery) {

      // Takes the first match in document order; with no match the worker gets null and takes its
      // no-reference path, which appends into indicators/chartNodes.
      Element referenceColumn = (Element) getElement()
            .selectSingleNode(
                  "indicators/descendant::chartNodeMember[@refDataItem=\""
                        + aInsertAtReference + "\"]");

      addNewSeries(referenceColumn, aRelation, aNewColumnName,
            aNewColumnExpression, aRegularAggregate, aAggregate, aSort,
            aSkipAddingNewDataItemToQuery);

   }
	@Override
	public void addNewSeries(int aInsertAtReference,
			RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression,
         RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort,
         boolean aSkipAddingNewDataItemToQuery) {

      // XPath positions are 1-based over all chartNodeMember descendants in document order, so 1
      // picks the first member; 0 matches nothing and leads to the no-reference path.
      Element referenceColumn = (Element) getElement().selectSingleNode("indicators/descendant::chartNodeMember["
				+ aInsertAtReference + "]");

      addNewSeries(referenceColumn, aRelation, aNewColumnName,
            aNewColumnExpression, aRegularAggregate, aAggregate, aSort,
            aSkipAddingNewDataItemToQuery);

	}
	@Override
	public void addNewSeries(int aOccurence, final String aInsertAtReference,
			final RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate,
			AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery) {

      // The position applies after the refDataItem filter, so an occurrence of 2 picks the second
      // member that refers to the same data item.
      Element referenceColumn = (Element) getElement().selectSingleNode("indicators/descendant::chartNodeMember[@refDataItem=\""
				+ aInsertAtReference + "\"][" + aOccurence + "]");

      addNewSeries(referenceColumn, aRelation, aNewColumnName,
            aNewColumnExpression, aRegularAggregate, aAggregate, aSort,
            aSkipAddingNewDataItemToQuery);

	}

   /**
    * For CHART_NESTED_NODE_NEW, AS_CHILD and AS_PARENT the reference must be non-null, because its
    * chartNodeMembers and chartNode parents are dereferenced.
    */
   void addNewSeries(Element aReferenceColumn, final RelationalInsertionPointEnum aRelation,
         String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort,
         boolean aSkipAddingNewDataItemToQuery) {

		// Add query item to report spec
		if (!aSkipAddingNewDataItemToQuery) {
         // With the flag set, only the chart spec changes and the query is left as it is.
         super.getParentReport().addOrUpdateQueryDataItem(super.getQueryName(),
               aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate);
		}

      if (aRelation.equals(RelationalInsertionPointEnum.CHART_NESTED_NODE_NEW)
            || RelationalInsertionPointEnum.AS_CHILD.equals(aRelation)) {

         // Looked up before the new chartNestedNodes is appended, so this finds the reference
         // chartNode's existing nested level, if any.
         Element nestedNode = (Element) aReferenceColumn.getParent().getParent().selectSingleNode("chartNestedNodes");

         // Now create chartNestedNodes node for the new column
			Element newNode = DocumentHelper.createElement("chartNestedNodes");
         Element newMember = newNode.addElement("chartNode").addElement("chartNodeMembers").addElement(
               "chartNodeMember");
			newMember.addAttribute("refDataItem", aNewColumnName);
         newMember.addElement("chartContents").addElement("chartTextItem").addElement("dataSource").addElement(
               "memberCaption");

			if (aSort != null && !aSort.equals(SortEnum.DONT_SORT)) {
            newMember.addElement("sortList").addElement("sortItem").addAttribute(
                  "refDataItem", aNewColumnName).addAttribute("sortOrder",
                  aSort.getCrnValue());
			}

			// is there an existing chartNestedNodes element that we need to reparent? 
			if (nestedNode != null) {
				// dom4j refuses to add an element that still has a parent, so it is detached first
				// and then attached to the new chartNode. The result turns a > b into a > new > b.
				nestedNode.getParent().remove(nestedNode);
				List nodes = newMember.getParent().getParent().elements();
				nodes.add(nestedNode);
			}

         // dom4j's elements() list is backed by the element, so this add appends the new level to
         // the reference chartNode itself.
         List siblings = aReferenceColumn.getParent().getParent().elements();
			siblings.add(newNode);
      } else {
			if (aRelation.equals(RelationalInsertionPointEnum.AS_PARENT)) {

				// AS_PARENT: the new member gets its own chartNode, which replaces the reference
				// chartNode and holds it one level down.
				Element newNode = DocumentHelper.createElement("chartNode");
            Element newMember = newNode.addElement("chartNodeMembers").addElement(
                  "chartNodeMember");
				newMember.addAttribute("refDataItem", aNewColumnName);
            newMember.addElement("chartContents").addElement("chartTextItem").addElement("dataSource").addElement(
                  "memberCaption");

				if (aSort != null && !aSort.equals(SortEnum.DONT_SORT)) {
               newNode.addElement("sortList").addElement("sortItem").addAttribute(
                     "refDataItem", aNewColumnName).addAttribute("sortOrder",
                     aSort.getCrnValue());
				}

            Element member = DocumentHelper.createElement("chartNestedNodes");

				// The new chartNode takes the place of the reference chartNode in its container.
				// The other children of the container are kept.
				List list = aReferenceColumn.getParent().getParent().getParent().elements();
				List list2 = newNode.elements();

				// The reference chartNode is copied before it is removed. The copy is
				// then nested under the new node's chartNestedNodes, so the new column becomes the
				// parent level.
				Element copy = aReferenceColumn.getParent().getParent().createCopy();
				// Keeps the position. Example: a container [x, ref, y] gives refIndex 1 and
				// becomes [x, new, y], with new > chartNestedNodes > copy of ref.
				int refIndex = list.indexOf(aReferenceColumn.getParent().getParent());
				list.remove(refIndex);

				member.add(copy);
				list.add(refIndex, newNode);
				// chartNestedNodes is appended after chartNodeMembers and any sortList already on
				// the new node.
				list2.add(member);

			} else {

				// Sibling path: the new member is either put into a fresh chartNode or placed next
				// to the reference inside its chartNodeMembers.
				Element newPieSlice = DocumentHelper.createElement("chartNodeMember");
				newPieSlice.addAttribute("refDataItem", aNewColumnName);
				newPieSlice.addElement("chartContents").addElement("chartTextItem")
  						.addElement("dataSource").addElement("memberCaption");

				if (aSort != null && !aSort.equals(SortEnum.DONT_SORT)) {
					newPieSlice.addElement("sortList").addElement("sortItem").addAttribute("refDataItem", aNewColumnName).addAttribute("sortOrder",
							aSort.getCrnValue());
				}

				// With no reference member, a fresh chartNode/chartNodeMembers path is built under
				// the indicators/chartNodes of the chart matched by name (created if missing), and
				// the new member goes into it.
				if (aReferenceColumn == null) {
					// add it to the first pie
             int insertAtIndex = 0;
             // Get the pie chart element.
					Element pieChart = (Element) getParentReport().getReportSpecDocument()
                   .selectSingleNode(
                               "//gaugeChart[@name=\""
                                     + getElement().attribute("name").getValue()
                                     + "\"]");
					// Add the indicators element.
					Element pieSlices = childOrNew(pieChart, "indicators");
					// Add chartNodes
					Element chartNodes = childOrNew(pieSlices, "chartNodes");
					// Add first chartNode
					Element chartNode = chartNodes.addElement("chartNode");
					// Add chart node members
					Element chartNodeMembers = chartNode.addElement("chartNodeMembers");
					// Add series to the new node.
					chartNodeMembers.add(newPieSlice);
				} else if (RelationalInsertionPointEnum.AS_PIESLICE_AFTER.equals(aRelation)) {
					// Uses the first indicators chartNodes under the gaugeChart with this chart's
					// name, and gives the new member a chartNode of its own at the end of that
					// list instead of joining the reference's chartNodeMembers.
					Element pieChart = (Element) getParentReport().getReportSpecDocument()
                   .selectSingleNode(
                               "//gaugeChart[@name=\""
                                     + getElement().attribute("name").getValue()
                                     + "\"]//indicators//chartNodes");
					// Add first chartNode
					Element chartNode = pieChart.addElement("chartNode");
					// Add chart node members
					Element chartNodeMembers = chartNode.addElement("chartNodeMembers");
					// Add series to the new node.
					chartNodeMembers.add(newPieSlice);
				}
				else {
					// Add relative to reference pie slice.
					int insertAtIndex = aReferenceColumn.getParent().elements().indexOf(
							aReferenceColumn)
							+ (RelationalInsertionPointEnum.BEFORE.equals(aRelation)?0:1);
					// BEFORE takes the reference's index and every other relation takes the next
					// one. Example: [a, b, c] with reference b and AFTER gives 2, so the result is
					// [a, b, new, c]; reference c gives 3, which is not below the size, so the
					// member is appended.
					List existingSeries = aReferenceColumn.getParent().elements();
					if (existingSeries.size() <= insertAtIndex) {
						existingSeries.add(newPieSlice);
					} else {
						// The index is negative only when the reference is missing from its
						// parent's list and the relation is BEFORE; the member then goes first.
						existingSeries.add(insertAtIndex<0?0:insertAtIndex, newPieSlice);
					}
				}
			}
		}

		// Runs for every branch, including the case where the query item was skipped.
		markDirty();

	}

	@Override
	public void addNewCategory(final String aInsertAtReference,
			final RelationalInsertionPointEnum aRelation, String aNewCategoryName, String aNewCategoryExpression,
			RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort,
			boolean aSkipAddingNewDataItemToQuery) {
		// Add query item to report spec
		if (!aSkipAddingNewDataItemToQuery) {
         // Same as the series path: the query is skipped when the flag is set.
         super.getParentReport().addOrUpdateQueryDataItem(super.getQueryName(),
               aNewCategoryName, aNewCategoryExpression, aRegularAggregate,
               aAggregate);
		}

      // Only gauges is searched; a missing reference sends the non-nested relations to the
      // no-reference path.
      Element referenceColumn = (Element) getElement().selectSingleNode("gauges/descendant::chartNodeMember[@refDataItem=\""
				+ aInsertAtReference + "\"]");

		// Built once before the branch and used by every relation.
		Element newPie = DocumentHelper.createElement("chartNodeMember");
		newPie.addAttribute("refDataItem", aNewCategoryName);
		newPie.addElement("chartContents").addElement("chartTextItem").addElement(
				"dataSource").addElement("memberCaption");

		// As in the series path, DONT_SORT adds no sortList.
		if (aSort != null && !aSort.equals(SortEnum.DONT_SORT)) {
			newPie.addElement("sortList").addElement("sortItem").addAttribute("refDataItem", aNewCategoryName).addAttribute("sortOrder", aSort.getCrnValue());
		}

		if (aRelation.equals(RelationalInsertionPointEnum.CHART_NESTED_NODE_NEW) || aRelation.equals(RelationalInsertionPointEnum.AS_CHILD)) {

			// Found before the new chartNestedNodes is added, so this is the reference chartNode's
			// old nested level.
			Element nestedNode = (Element) referenceColumn.getParent().getParent().selectSingleNode("chartNestedNodes");
				// A nested relation needs a non-null reference. The new level is appended to the
				// reference chartNode.
				referenceColumn.getParent().getParent().addElement("chartNestedNodes").addElement("chartNode")
						.addElement("chartNodeMembers").add(newPie);
				// The old nested level moves under the new chartNode, so the new category sits
				// between the reference and its former children.
				if (nestedNode != null) {
					nestedNode.getParent().remove(nestedNode);
					newPie.getParent().getParent().add(nestedNode);
				}
		} else {
         // With no reference member, a fresh chartNode/chartNodeMembers path is built under the
         // gauges/chartNodes of the chart matched by name (created if missing).
         if (referenceColumn == null) {
            // add it to the first pie
            int insertAtIndex = 0;

            // Get the pie chart element.
            Element pieChart = (Element) getParentReport().getReportSpecDocument().selectSingleNode("//gaugeChart[@name=\""
                     + getElement().attribute("name").getValue() + "\"]");
            // Add the pies element.
            Element pies = childOrNew(pieChart, "gauges");
            // Add chartNodes
            Element chartNodes = childOrNew(pies, "chartNodes");
            // Add first chartNode
            Element chartNode = chartNodes.addElement("chartNode");
            // Add chart node members
            Element chartNodeMembers = chartNode.addElement("chartNodeMembers");
            // Add pies to the new node.
            chartNodeMembers.add(newPie);

         } else {
				// Add relative to reference pie slice.
				int insertAtIndex = referenceColumn.getParent().elements().indexOf(
						referenceColumn);

				// BEFORE keeps the reference's index; relations not listed below also keep it.
				if (aRelation.equals(RelationalInsertionPointEnum.BEFORE)) {
					log.debug("insert at Index = [" + insertAtIndex + "]");
				} else if (aRelation.equals(RelationalInsertionPointEnum.AFTER)) {
					insertAtIndex++;
				} else if (aRelation.equals(RelationalInsertionPointEnum.BEGINNING)) {
					insertAtIndex = 0;
				} else if (aRelation.equals(RelationalInsertionPointEnum.END)) {
					// size + 1 is always past the end, so END appends.
					insertAtIndex = referenceColumn.getParent().elements().size() + 1;
				}

				List existingSeries = referenceColumn.getParent().elements();

				// Example: [a, b, c] with reference c and AFTER gives 3, which is not below the
				// size of 3, so the member is appended.
				if (insertAtIndex >= 0 && existingSeries.size() > insertAtIndex ) {
						existingSeries.add(insertAtIndex, newPie);
				} else {
					existingSeries.add(newPie);
					}
				}
			}

		markDirty();

	}

	/**
	 * aElement must have a page ancestor, because that page's name is used for both the xpath and
	 * the display name.
	 */
	public static CrnGaugeChart createFromDomElement(CrnReport aReport,
			Element aElement) {

		// determine tolerant xpath (if possible)
		Element page = (Element) aElement
				.selectSingleNode("ancestor::page");
		// Builds the path as the page selected by name plus aElement's unique path relative to
		// that page.
		String tolerantXpath = "//page[@name=\'"
				+ page.attributeValue("name") + "\']/"
				+ aElement.getUniquePath(page);

		// The computed path is only kept if it resolves back to aElement in the same document.
		Element verify = (Element) aElement.getDocument()
				.selectSingleNode(tolerantXpath);

		if (verify == null || !verify.equals(aElement)) {
         log.error("\n\n\n\t\t\t*** failed to compute tolerant xpath for List, "
				+ "list unique path is [" + aElement.getUniquePath()
				+ "], computed tolerant path was [" + tolerantXpath
				+ "], report spec is : \n\n" + aElement.getDocument().asXML()
				+ "\n\n");
			// Falls back to the absolute unique path and logs the full spec.
			tolerantXpath = aElement.getUniquePath();
		}
		
		String refQueryName = aElement.attributeValue("refQuery");
		// refQuery serves both as the query name and in the display name. Example: page Summary
		// with query Q1 gives "Summary - Gauge Chart (Q1)".
		return new CrnGaugeChart(aReport, tolerantXpath, page.attributeValue("name") + " - Gauge Chart (" + refQueryName + ")", refQueryName);
	}

	@Override
	public void changeSeriesOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy) {
		
		// Only the indicators subtree is reordered to match the given hierarchy.
		CrnChartUtil.changeQueryItemOrder((Element)getElement().selectSingleNode("indicators"), aNewCrnChartQueryItemHierarchy);
		
		markDirty();
		
	}

	/**
	 * Leaves gauges untouched and does not call markDirty.
	 */
	@Override
	public void changeCategoryOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy) {
		//nothin' doin'	
	}

	/**
	 * Callers get null here and must not expect a chart type value.
	 */
	@Override
	public CrnChartTypeEnum getType() {
		//nothin' doin'
		return null;
	}

	/**
	 * Returns null instead of a list, so callers must check for null before iterating.
	 */
	@Override
	public List<ChartSeriesItem> getSeriesItems() {
		//nothin' doin'
		return null;
	}

}
