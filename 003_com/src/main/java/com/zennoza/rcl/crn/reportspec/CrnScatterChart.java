/*
 * Wraps the scatterChart element of a report spec DOM. It lets callers swap the default, X and Y
 * measures, insert or remove chartNodeMember entries under points (series) and pointClusters
 * (categories), and reorder them. Every editing method changes the DOM under the chart element and
 * then calls markDirty, which drops the cached parsed values. Getters call
 * ensureLazyFieldsArePresent, which reparses through parseChartDetails when a cache is null.
 * createFromDomElement turns a located DOM element into a chart addressed by an XPath and a
 * display name.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortEnum;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * CrnScatterChart encapsulates a CRN Scatter chart definition. Besides the default measure it uses
 * separate measures for the x and y axis, points as series and point clusters as categories.
 */
public class CrnScatterChart extends AbstractCrnChart
{
    /**
     * XPath that matches scatter chart elements anywhere in a report spec document.
     */
    public static final String XPATH = "//scatterChart";

    /**
     * Cached reference read from the pointXMeasure child; it is null until parsed and is reset by
     * markDirty, and yAxisMeasure below works the same way with pointYMeasure.
     */
    QueryItemRef xAxisMeasure;
    QueryItemRef yAxisMeasure;      

    public CrnScatterChart(CrnReport aParentReport, String anXpath, String aName, String aQueryName)
    {
        super(aParentReport, anXpath, aName, aQueryName);
    }

    /**
     * Worker for the three public measure setters: it registers or updates the query data item
     * with no aggregate function, then repoints the refDataItem attribute of the named child. That
     * child must already exist and carry a refDataItem attribute.
     */
    private void changeMeasure(String aNewMeasureName, String aNewMeasureExpression,
            RegularAggregateEnum aRegularAggregate, String aNodeName)
    {

        // Add as a new query item or replace an existing query item
        addOrUpdateQueryDataItem(aNewMeasureName, aNewMeasureExpression, aRegularAggregate,
                                 AggregateFunctionEnum.NONE);

        // Replace
        Element chartElement = super.getElement();
        Element measureElement = (Element) chartElement.selectSingleNode(aNodeName);
        measureElement.attribute("refDataItem").setValue(aNewMeasureName);

        // Dropping the caches makes the next getter read the new refDataItem back from the DOM.
        markDirty();
    }

    public void changeXMeasure(String aNewMeasureName, String aNewMeasureExpression,
            RegularAggregateEnum aRegularAggregateEnum)
    {
        changeMeasure(aNewMeasureName, aNewMeasureExpression, aRegularAggregateEnum,
                      "pointXMeasure");
    }

    public void changeYMeasure(String aNewMeasureName, String aNewMeasureExpression,
            RegularAggregateEnum aRegularAggregateEnum)
    {
        changeMeasure(aNewMeasureName, aNewMeasureExpression, aRegularAggregateEnum,
                      "pointYMeasure");
    }

    /**
     * Targets defaultChartMeasure, the same child that parseChartDetails reads into measure.
     */
    public void changeMeasure(String aNewMeasureName, String aNewMeasureExpression,
            RegularAggregateEnum aRegularAggregateEnum)
    {
        changeMeasure(aNewMeasureName, aNewMeasureExpression, aRegularAggregateEnum,
                      "defaultChartMeasure");
    }

    @Override
    public boolean removeSeries(String aRefDataItem)
    {
        // Searches only under points, so a data item used as a category is left in place; the
        // cache is cleared whether or not removal succeeded.
        boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem, (Element) getElement()
                .selectSingleNode("points"));
        markDirty();
        return success;
    }

    @Override
    public boolean removeCategory(String aRefDataItem)
    {
        // Mirrors removeSeries, but searches only under pointClusters.
        boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem, (Element) getElement()
                .selectSingleNode("pointClusters"));
        markDirty();
        return success;
    }

    @Override
    public void addNewSeries(int aInsertAtReference, RelationalInsertionPointEnum aRelation,
            String aNewSeriesName, String aNewSeriesExpression,
            RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregateFunctionEnum,
            SortEnum aSort, boolean aSkipAddingNewDataItemToQuery)
    {
        // XPath positions are 1-based, so an aInsertAtReference of 1 picks the first
        // chartNodeMember below points in document order.
        Element referenceColumn = (Element) getElement().selectSingleNode("points/descendant::chartNodeMember[" + aInsertAtReference + "]");
        addNewSeries(referenceColumn, aRelation, aNewSeriesName, aNewSeriesExpression,
                     aRegularAggregate, aAggregateFunctionEnum, aSort, aSkipAddingNewDataItemToQuery);
    }

    @Override
    public void addNewSeries(int aOccurence, String aInsertAtReference,
            RelationalInsertionPointEnum aRelation, String aNewSeriesName,
            String aNewSeriesExpression, RegularAggregateEnum aRegularAggregate,
            AggregateFunctionEnum aAggregateFunctionEnum, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery)
    {
        // Picks the aOccurence-th (1-based) member whose refDataItem equals aInsertAtReference.
        Element referenceColumn = (Element) getElement().selectSingleNode("points/descendant::chartNodeMember[@refDataItem=\""
            + aInsertAtReference + "\"][" + aOccurence + "]");
        addNewSeries(referenceColumn, aRelation, aNewSeriesName, aNewSeriesExpression,
                     aRegularAggregate, aAggregateFunctionEnum, aSort, aSkipAddingNewDataItemToQuery);
    }

    @Override
    public void addNewSeries(String aInsertAtReference,
            RelationalInsertionPointEnum aRelation, String aNewSeriesName,
            String aNewSeriesExpression, RegularAggregateEnum aRegularAggregate,
            AggregateFunctionEnum aAggregateFunctionEnum, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery)
    {
        // When the same data item appears more than once, the first match in document order is
        // used.
        Element referenceColumn = (Element) getElement().selectSingleNode("points/descendant::chartNodeMember[@refDataItem=\""
            + aInsertAtReference + "\"]");
        addNewSeries(referenceColumn, aRelation, aNewSeriesName, aNewSeriesExpression,
                     aRegularAggregate, aAggregateFunctionEnum, aSort, aSkipAddingNewDataItemToQuery);
    }

    /**
     * Common worker for the public overloads, so aReferenceColumn must be non-null and have a
     * parent. When aSkipAddingNewDataItemToQuery is true, the query is left as is.
     */
    void addNewSeries(Element aReferenceColumn,
            RelationalInsertionPointEnum aRelation, String aNewSeriesName,
            String aNewSeriesExpression, RegularAggregateEnum aRegularAggregate,
            AggregateFunctionEnum aAggregateFunctionEnum, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery)
    {
        if (!aSkipAddingNewDataItemToQuery)
            // Add the query data item to the query
            super.getParentReport().addOrUpdateQueryDataItem(super.getQueryName(), aNewSeriesName,
                    aNewSeriesExpression, aRegularAggregate, aAggregateFunctionEnum);

        // Add to chart - if reference column is before the insertion point then we want to insert after
        int insertAtIndex = aReferenceColumn.getParent().elements().indexOf(aReferenceColumn)
        + (RelationalInsertionPointEnum.BEFORE.equals(aRelation) ? 0 : 1);

        // Create new chart item/series element to add
        Element newSeries = DocumentHelper.createElement("chartNodeMember");
        // The series label is static text equal to the new data item name.
        newSeries.addAttribute("refDataItem", aNewSeriesName)
        .addElement("chartContents")
        .addElement("chartTextItem")
        .addElement("dataSource")
        .addElement("staticValue").addText(aNewSeriesName);
        
        // A sortList is written only when a sort is given.
        if (aSort != null)
            newSeries.addElement("sortList").addElement("sortItem")
            .addAttribute("refDataItem", aNewSeriesName)
            .addAttribute("sortOrder",aSort.getCrnValue());
        
        // Add new series as sibling of the reference column
        List existingSeries = aReferenceColumn.getParent().elements();
        // Example: with the reference at index 2 of three siblings, BEFORE gives 2 and inserts
        // ahead of it, while AFTER gives 3, which equals the size, so the member is appended. The
        // list from dom4j elements() is backed by the parent, so adding to it edits the tree.
        if (existingSeries.size() <= insertAtIndex)
            existingSeries.add(newSeries);
        else
            existingSeries.add(insertAtIndex, newSeries);

        markDirty();
    }

    @Override
    public void addNewCategory(String aInsertAtReference,
            RelationalInsertionPointEnum aRelation, String aNewCategoryName,
            String aNewCategoryExpression, RegularAggregateEnum aRegularAggregate,
            AggregateFunctionEnum aAggregateFunctionEnum, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery)
    {
    	// Unlike addNewSeries, the query item is added here before the reference member is looked
    	// up.
    	if (!aSkipAddingNewDataItemToQuery)
            // Add the query data item to the query
            super.getParentReport().addOrUpdateQueryDataItem(super.getQueryName(), aNewCategoryName,
                    aNewCategoryExpression, aRegularAggregate, aAggregateFunctionEnum);
        // Takes the first member under pointClusters with this refDataItem; it must exist.
        Element referenceColumn = (Element) getElement().selectSingleNode("pointClusters/descendant::chartNodeMember[@refDataItem=\"" +
        		aInsertAtReference + "\"]");

        // Add to chart - if reference column is before the insertion point then we want to insert after
        int insertAtIndex = referenceColumn.getParent().elements().indexOf(referenceColumn)
                            + (RelationalInsertionPointEnum.BEFORE.equals(aRelation) ? 0 : 1);

        // Create new chart item/series element to add
        Element newSeries = DocumentHelper.createElement("chartNodeMember");
        // Category labels use memberCaption, so the text shown comes from the member rather than
        // from a fixed string as in addNewSeries.
        newSeries.addAttribute("refDataItem", aNewCategoryName)
                 .addElement("chartContents")
                 .addElement("chartTextItem")
                 .addElement("dataSource")
                 .addElement("memberCaption");
        
        if (aSort != null)
            newSeries.addElement("sortList").addElement("sortItem")
                     .addAttribute("refDataItem", aNewCategoryName)
                     .addAttribute("sortOrder",aSort.getCrnValue());

        // Add new category as sibling of the reference column
        List existingSeries = referenceColumn.getParent().elements();
        // Uses the same insert-or-append rule as addNewSeries.
        if (existingSeries.size() <= insertAtIndex)
            existingSeries.add(newSeries);
        else
            existingSeries.add(insertAtIndex, newSeries);

        markDirty();
    }

    @Override
    public void changeSeriesOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy)
    {
        // Only the first chartNode under points/chartNodes is reordered.
        CrnChartUtil.changeQueryItemOrder((Element) getElement().selectSingleNode("points/chartNodes/chartNode"),
                                          aNewCrnChartQueryItemHierarchy);
        markDirty();
    }

    @Override
    public void changeCategoryOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy)
    {
        CrnChartUtil.changeQueryItemOrder((Element) getElement().selectSingleNode("pointClusters/chartNodes/chartNode"),
                                          aNewCrnChartQueryItemHierarchy);
        markDirty();
    }

    @Override
    public CrnChartTypeEnum getType()
    {
        return CrnChartTypeEnum.SCATTER;
    }

    @Override
    public void addDefaultMeasures(String aRefDataItem)
    {
        // Scatter charts do not support this, so every call throws.
        throw new RuntimeException("Not Yet Implemented");
    }

    @Override
    protected void parseChartDetails()
    {
        Element chartElement = getElement();

        Element measureElement = (Element) chartElement.selectSingleNode("defaultChartMeasure");
        if (measureElement != null)
            measure = QueryItemRef.createFromDomElement(measureElement);

        // series and categories are built from the chartNode entries under points and
        // pointClusters.
        series = CrnChartUtil.processChartHierarchy((Element) chartElement.selectSingleNode("points"),
                                                    "chartNodes/chartNode");
        categories = CrnChartUtil.processChartHierarchy( (Element) chartElement.selectSingleNode("pointClusters"),
                                                    "chartNodes/chartNode");

        // A missing measure element leaves its field null.
        Element xElement = (Element) chartElement.selectSingleNode("pointXMeasure");
        if (xElement != null)
            xAxisMeasure = QueryItemRef.createFromDomElement(xElement);

        Element yElement = (Element) chartElement.selectSingleNode("pointYMeasure");
        if (yElement != null)
            yAxisMeasure = QueryItemRef.createFromDomElement(yElement);
    }

    /** Clear all cached lazy fields */
    @Override
    public void markDirty()
    {
        super.markDirty();
        // Also clears the two axis measures, which only this class holds.
        xAxisMeasure = null;
        yAxisMeasure = null;
    }

    /** Only gets populated on first request for any fields */
    @Override
    protected void ensureLazyFieldsArePresent()
    {
        // Reparses the whole chart if any of the four caches is null. If the X or Y element is
        // absent, its field stays null after parsing, so later calls parse again.
        if (categories == null || series == null
            ||xAxisMeasure==null || yAxisMeasure==null)
            parseChartDetails();
    }

    public QueryItemRef getXAxisMeasure()
    {
        ensureLazyFieldsArePresent();
        return xAxisMeasure;
    }

    public QueryItemRef getYAxisMeasure()
    {
        ensureLazyFieldsArePresent();
        return yAxisMeasure;
    }
    
    /** Factory constructor - used to add wizard functionality */
    public static CrnScatterChart createFromDomElement(CrnReport aReport, Element aElement)
    {
        // aElement must sit inside a page element, whose name goes into both the XPath and the
        // chart name.
        Element page = (Element) aElement.selectSingleNode("ancestor::page");
        
        // For a page named Sales this gives //page[@name='Sales']/ followed by the path from the
        // page down to the element.
        String tolerantXpath = "//page[@name='" + page.attributeValue("name") + "']/"
                + aElement.getUniquePath(page);
        Element verify = (Element) aElement.getDocument().selectSingleNode(tolerantXpath);
        // Falls back to the absolute unique path when the page-anchored path finds no element or a
        // different one, for example when two pages share a name.
        if (verify == null || !verify.equals(aElement)) // quick check that this xpath maps back to aElement
            tolerantXpath = aElement.getUniquePath();

        String refQueryName = aElement.attributeValue("refQuery");

        CrnScatterChart chart;
        // The environment flag chooses the wizard subclass; both branches pass the same XPath,
        // name and query.
        if (RclEnvironment.useWizardableReportWrappers())
            chart = new WizardableCrnScatterChart(aReport, tolerantXpath, page
                .attributeValue("name")
            + " - Scatter Chart (" + refQueryName + ")", refQueryName);
        else
            chart = new CrnScatterChart(aReport, tolerantXpath, page.attributeValue("name")
                + " - Scatter Chart (" + refQueryName + ")", refQueryName);
                    
        return chart;
    }

	@Override
	public List<ChartSeriesItem> getSeriesItems()
	{
        ArrayList<ChartSeriesItem> dataItemsList = new ArrayList<ChartSeriesItem>();
		// Adds one item per points element and then one per pointClusters element, not one per
		// member.
		List<Element> points = getElement().selectNodes("points");
		for (Element point : points)
		{
			dataItemsList.add(new ChartSeriesItem(point));
		}
		List<Element> clusters = getElement().selectNodes("pointClusters");
		for (Element cluster : clusters)
		{
			dataItemsList.add(new ChartSeriesItem(cluster));
		}

		return dataItemsList;
	}
	
}
