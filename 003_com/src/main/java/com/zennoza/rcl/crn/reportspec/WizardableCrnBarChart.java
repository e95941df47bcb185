/*
 * Edits a bar chart inside the report spec DOM held by the parent CrnReport: it adds and removes
 * series, adds categories, reorders both, and reads the chart back into series, category and
 * measure objects. Series sit under combinationChartTypes as bar elements, and categories sit as
 * chartNodeMember elements under commonClusters. Each add first registers a data item in the
 * chart's query through WizardableReportUtil, then splices a new element next to a reference
 * member, then calls markDirty. Removal runs in the other direction: CrnChartUtil drops the chart
 * member, and then the matching query data item is removed.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortEnum;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class WizardableCrnBarChart extends CrnBarChart {

    // FIELDS --------------------------------------------------------------------

    public static final Log log = LogFactory.getLog(WizardableCrnBarChart.class);

    // CONSTRUCTORS --------------------------------------------------------------

    public WizardableCrnBarChart(CrnReport aParentReport, String anXpath, String aName, String aQueryName) {
        super(aParentReport, anXpath, aName, aQueryName);
    }

    // PUBLIC METHODS ------------------------------------------------------------


    protected void addOrUpdateQueryDataItem(String aNewMeasureName, String aNewMeasureExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate) {
        // Registers the measure as a query data item. The rollup aggregate passed on here is NONE
        // whatever aAggregate holds, and the skip flag is false, so the item is added to the
        // query.
        WizardableReportUtil.instance().insertDataItem(this, aNewMeasureName, aNewMeasureExpression, aRegularAggregate, AggregateFunctionEnum.NONE, false);
    }

    public boolean removeSeries(String aRefDataItem) {
        // Removes the member from the series hierarchy first. The query is touched only when that
        // succeeds, so a name that is not in the chart leaves the query unchanged and the chart is
        // not marked dirty.
        boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem,
                (Element) getElement()
                        .selectSingleNode("combinationChartTypes"));
        if (!success) return success;

        Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();

        // Finds this chart's query by name anywhere in the spec, then finds the selection data
        // item named aRefDataItem. If no such data item exists, the step is skipped.
        Node biQueryElement = reportSpecRootElement.selectSingleNode("//query[@name='" + super.getQueryName() + "']");
        Element queryDataItemElement = (Element) biQueryElement.selectSingleNode("selection/dataItem[@name='" + aRefDataItem + "']");
        if (queryDataItemElement != null) {
            Element parent = queryDataItemElement.getParent();
            parent.remove(queryDataItemElement);
        }

        this.markDirty();

        return success;
    }

    /**
     * Package-private worker behind the public addNewSeries. Both aRollupAggregate and
     * aSkipAddingNewDataItemToQuery go straight to insertDataItem. The new bar element stays
     * detached until it is inserted into the series list at the end.
     */
    void addNewSeries(Element aReferenceColumn, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aRollupAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery) {
        // add column to query element
        WizardableReportUtil.instance().insertDataItem(this, aNewColumnName, aNewColumnExpression, aRegularAggregate, aRollupAggregate, aSkipAddingNewDataItemToQuery);

        // create chart node member
        Element newSeries = DocumentHelper.createElement("bar");
        // addElement returns the new child, so the chain builds
        // bar/chartNodes/chartNode/chartNodeMembers/chartNodeMember and keeps the innermost
        // element.
        Element chartNodeMember = newSeries.addElement("chartNodes")
                .addElement("chartNode")
                .addElement("chartNodeMembers")
                .addElement("chartNodeMember");
        // The member refers to the new data item by name and shows that same name as static text.
        chartNodeMember.addAttribute("refDataItem", aNewColumnName).addElement("chartContents")
                .addElement("chartTextItem")
                .addElement("dataSource")
                .addElement("staticValue")
                .addText(aNewColumnName);
        Element label = DocumentHelper.createElement("chartLabel");
        label.addElement("chartContents")
                .addElement("chartTextItem")
                .addElement("dataSource")
                .addElement("staticValue")
                .addText(aNewColumnName);
        // dom4j's elements() list is backed by the element, so adding to it attaches the label as
        // a child after chartContents.
        chartNodeMember.elements().
                add(label);
        addSortElement(aNewColumnName, aSort, chartNodeMember);

        // the reference member sits four levels below its series element; series are siblings one level up
        int insertAtIndex = aReferenceColumn.getParent()
                .getParent()
                .getParent()
                .getParent()
                .getParent()
                .elements()
                .indexOf(aReferenceColumn.getParent()
                        .getParent()
                        .getParent()
                        .getParent())
                + (RelationalInsertionPointEnum.BEFORE
                        .equals(aRelation) ? 0 : 1);
        // The same backed list of series siblings, so inserting into it edits the DOM directly.
        List existingSeries = aReferenceColumn.getParent()
                .getParent()
                .getParent()
                .getParent()
                .getParent()
                .elements();

        // Example with three series and the reference at index 2: AFTER gives 3, which is not
        // above size 3, so add(3) appends. BEFORE gives 2, directly in front of the reference.
        if (existingSeries.size() < insertAtIndex) {
            existingSeries.add(newSeries);
        } else {
            // The index is negative only when the series is not among the parent's elements. In
            // that case indexOf gives -1, BEFORE keeps -1, and the value is clamped to 0 so the
            // new series goes first.
            existingSeries.add(insertAtIndex < 0 ? 0 : insertAtIndex, newSeries);
        }

        this.markDirty();
    }


    public void addNewSeries(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, SortEnum aSort) {
        // Takes the first chartNodeMember anywhere under combinationChartTypes whose refDataItem
        // matches, then delegates with a rollup aggregate of NONE and the data item added to the
        // query.
        Element referenceColumn = (Element) getElement().selectSingleNode("combinationChartTypes/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");
        addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, AggregateFunctionEnum.NONE, aSort, false);
    }

    public void addNewCategory(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewCategoryName, String aNewCategoryExpression, RegularAggregateEnum aRegularAggregate, SortEnum aSort) {

        // The category's data item is inserted into the query before the DOM position is located.
        // Categories get no rollup aggregate.
        WizardableReportUtil.instance().insertDataItem(this, aNewCategoryName, aNewCategoryExpression, aRegularAggregate, AggregateFunctionEnum.NONE, false);

        Element referenceColumn = (Element) getElement().selectSingleNode("commonClusters/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");

        // Index is the reference's position among its sibling members, plus 1 for AFTER; BEFORE keeps it.
        int insertAtIndex = referenceColumn.getParent().elements()
                .indexOf(referenceColumn)
                + (RelationalInsertionPointEnum.BEFORE
                        .equals(aRelation) ? 0 : 1);
        // Unlike a series, a category member shows its member caption from the data source rather
        // than static text.
        Element newCategory = DocumentHelper.createElement("chartNodeMember");
        newCategory.addAttribute("refDataItem", aNewCategoryName).addElement("chartContents")
                .addElement("chartTextItem")
                .addElement("dataSource")
                .addElement("memberCaption");
        addSortElement(aNewCategoryName, aSort, newCategory);
        List existingSeries = referenceColumn.getParent().elements();

        // Because the check is <=, an index equal to the size appends. For example, with three
        // members, the reference last and AFTER, the index is 3 and the member is appended.
        if (existingSeries.size() <= insertAtIndex) {
            existingSeries.add(newCategory);
        } else {
            existingSeries.add(insertAtIndex, newCategory);
        }

        this.markDirty();
    }

    /**
     * @param aNewCrnChartQueryItemHierarchy
     */
    public void changeSeriesOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy) {
        // Reordering series is left to CrnChartUtil on the combinationChartTypes element, and the
        // chart is then marked dirty.
        CrnChartUtil.changeSeriesOrder((Element) getElement().selectSingleNode("combinationChartTypes"), aNewCrnChartQueryItemHierarchy);
        this.markDirty();
    }

    /**
     * @param aNewCrnChartQueryItemHierarchy
     */
    public void changeCategoryOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy) {
        // Category order is changed only under the first chartNode inside
        // commonClusters/chartNodes.
        CrnChartUtil.changeQueryItemOrder((Element) getElement().selectSingleNode("commonClusters/chartNodes/chartNode"), aNewCrnChartQueryItemHierarchy);
        this.markDirty();
    }

    /**
     * Rebuilds measure, series and categories from the chart element. measure is replaced only
     * when a defaultChartMeasure element exists.
     */
    protected void parseChartDetails() {
        Element chartElement = getElement();
        Element measureElement = (Element) chartElement.selectSingleNode("defaultChartMeasure");
        if (null != measureElement) {
            measure = QueryItemRef.createFromDomElement(measureElement);
        }

        // Series are read from bar/chartNodes, the same shape that addNewSeries creates.
        series = CrnChartUtil.processChartHierarchy((Element) chartElement.selectSingleNode("combinationChartTypes"), "bar/chartNodes");
        List queryItemRefs = series.getQueryItemRefs();

        Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();

        Node biQueryElement = reportSpecRootElement.selectSingleNode("//query[@name='" + super.getQueryName() + "']");
        List<Element> queryElements = biQueryElement.selectNodes("selection/dataItem");

        // For each series reference, scans the query's data items for the same name, copies that
        // item's aggregate and expression text, and stops at the first match. References with no
        // matching data item keep what processChartHierarchy gave them.
        if (queryItemRefs != null) {
            for (Iterator iter = queryItemRefs.iterator(); iter.hasNext();) {
                QueryItemRef queryItemRef = (QueryItemRef) iter.next();
                for (Element dataItem : queryElements) {
                    if (queryItemRef.getRefItem().equals(dataItem.attributeValue("name"))) {
                        // The literal "none" maps straight to RegularAggregateEnum.NONE. Any other
                        // value goes through parseFromReportSpecValue.
                        queryItemRef.setRegularAggregate(
                                dataItem.attributeValue("aggregate").equals("none")
                                ? RegularAggregateEnum.NONE
                                : RegularAggregateEnum.parseFromReportSpecValue(dataItem.attributeValue("aggregate"))
                        );

                        Element expression = (Element) dataItem.selectSingleNode("expression");
                        queryItemRef.setRefExpression(expression.getText());
                        break;
                    }
                }
            }
        }

        // Categories come from commonClusters/chartNodes and are not looked up in the query.
        categories = CrnChartUtil.processChartNodes((Element) chartElement.selectSingleNode("commonClusters/chartNodes"));
    }


}
