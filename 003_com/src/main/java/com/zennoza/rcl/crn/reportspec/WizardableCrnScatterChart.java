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
 * Scatter chart variant. Series are members under points, categories are members under
 * pointClusters, and separate X and Y axis measures are read from the chart element.
 */
public class WizardableCrnScatterChart extends CrnScatterChart
{
    public static final Log log = LogFactory.getLog(WizardableCrnScatterChart.class);
    
    public WizardableCrnScatterChart(final CrnReport aParentReport, final String anXpath, final String aName, final String aQueryName) 
    {
        super(aParentReport, anXpath, aName, aQueryName);
    }
    
    /**
     * The passed aggregate is ignored; the rollup aggregate is always AggregateFunctionEnum.NONE.
     */
    @Override
    protected void addOrUpdateQueryDataItem(String aNewMeasureName, String aNewMeasureExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate) 
    {
        WizardableReportUtil.instance().insertDataItem(this, aNewMeasureName, aNewMeasureExpression, aRegularAggregate, AggregateFunctionEnum.NONE, false);
    }

    
    @Override
    public void addNewSeries(final String aInsertAtReference, final RelationalInsertionPointEnum aRelation, final String aNewSeriesName, final String aNewSeriesExpression, final RegularAggregateEnum aRegularAggregate, final SortEnum aSort) 
    {        
        // get where we insert the new element:
        Element referenceColumn = (Element) super.getElement().selectSingleNode("points/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");
        // and call the method that does the job:
        this.addNewSeries(referenceColumn, aRelation, aNewSeriesName, aNewSeriesExpression, aRegularAggregate, AggregateFunctionEnum.NONE, aSort, false);
    }
    
    /**
     * Same index rule as the other charts: with the reference at position 2, AFTER gives 3 and
     * BEFORE gives 2. A value equal to the size appends.
     */
    @Override
    void addNewSeries(Element aReferenceColumn, RelationalInsertionPointEnum aRelation, String aNewSeriesName, String aNewSeriesExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aRollupAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery) 
    {
        // FIRST OF ALL, LET'S INSERT THE DATA ITEM IN THE QUERY
        WizardableReportUtil.instance().insertDataItem(this, aNewSeriesName, aNewSeriesExpression, aRegularAggregate, aRollupAggregate, aSkipAddingNewDataItemToQuery);        
        
        // let's find out where we'll insert the series:        
        int insertAtIndex = aReferenceColumn.getParent().elements().indexOf(aReferenceColumn) + (RelationalInsertionPointEnum.BEFORE.equals(aRelation) ? 0 : 1);

        // let's add the new series:
        Element newSeries = DocumentHelper.createElement("chartNodeMember");
        // Scatter series members get only the static text, with no chartLabel.
        newSeries.addAttribute("refDataItem", aNewSeriesName).addElement("chartContents").addElement("chartTextItem").addElement("dataSource").addElement("staticValue").addText(aNewSeriesName);
        //<points><chartNodeMember refDataItem="qiDimensionMember"><chartContents><chartTextItem><dataSource><staticValue>qiDimensionMember</staticValue></dataSource></chartTextItem></chartContents>      
        addSortElement(aNewSeriesName, aSort, newSeries);

        // now let's add this element to the chart 
        List existingSeries = aReferenceColumn.getParent().elements();
        //  now we insert the column element.  If our insertAtIndex is the one after the last element, we just add to the tail of the element list
        if (existingSeries.size() <= insertAtIndex) 
        {
            existingSeries.add(newSeries);
        }
        else 
        {
            existingSeries.add(insertAtIndex, newSeries);
        }        
        super.markDirty();
    }

    @Override
    public void addNewCategory(String aInsertAtReference, final RelationalInsertionPointEnum aRelation, final String aNewCategoryName, final String aNewCategoryExpression, final RegularAggregateEnum aRegularAggregate, final SortEnum aSort) 
    {
        // FIRST OF ALL, LET'S INSERT THE DATA ITEM IN THE QUERY
        WizardableReportUtil.instance().insertDataItem(this, aNewCategoryName, aNewCategoryExpression, aRegularAggregate, AggregateFunctionEnum.NONE, false);        
        
        // Category members are searched under pointClusters; the reference must exist or the next
        // line fails on null.
        Element referenceColumn = (Element) super.getElement().selectSingleNode("pointClusters/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");
        // let's find out where we'll insert the series:        
        int insertAtIndex = referenceColumn.getParent().elements().indexOf(referenceColumn) + (RelationalInsertionPointEnum.BEFORE.equals(aRelation) ? 0 : 1);
        // now let's add the new category:
        Element newSeries = DocumentHelper.createElement("chartNodeMember");
        // Categories get an empty memberCaption instead of a static text.
        newSeries.addAttribute("refDataItem", aNewCategoryName).addElement("chartContents").addElement("chartTextItem").addElement("dataSource").addElement("memberCaption");
        addSortElement(aNewCategoryName, aSort, newSeries);
        List existingSeries = referenceColumn.getParent().elements();
        //  now we insert the column element.  If our insertAtIndex is the one after the last element, we just add to the tail of the element list
        if (existingSeries.size() <= insertAtIndex) 
        {
            existingSeries.add(newSeries);
        }
        else 
        {
            existingSeries.add(insertAtIndex, newSeries);
        }        
        super.markDirty();
    }

    /**
     * This method changes the order of the series (points in this case).  It updates the DOM 
     * @param aNewCrnChartQueryItemHierarchy    A collection of CrnChartQueryItem objects ordered per the new requirements.
     */
    @Override
    public void changeSeriesOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy) 
    {
        // The new order is applied to the points element as a whole.
        CrnChartUtil.changeQueryItemOrder((Element)super.getElement().selectSingleNode("points"), aNewCrnChartQueryItemHierarchy);
        super.markDirty();
    }

    /**
     * This method builds the DOM contents to parse out the chart attributes:
     * measure, series, categories and the X and Y axis measures.
     */
    @Override
    protected void parseChartDetails() 
    {
        // Series and categories are read as hierarchies. Unlike line and pie, their refs are not
        // enriched with aggregate or expression from the query.
        Element chartElement = super.getElement();
        // Default measure:
        Element measureElement = (Element) chartElement.selectSingleNode("defaultChartMeasure");
        if (measureElement != null) 
        {
            measure = QueryItemRef.createFromDomElement(measureElement);
        }
        // Series:
        series = CrnChartUtil.processChartHierarchy((Element) chartElement.selectSingleNode("points"), "chartNodes");

        // Categories:
        categories = CrnChartUtil.processChartHierarchy((Element) chartElement.selectSingleNode("pointClusters"), "chartNodes");
        // X-Axis:
        Element xElement = (Element) chartElement.selectSingleNode("pointXMeasure");
        // A missing pointXMeasure or pointYMeasure leaves that axis measure at its previous value,
        // as a missing defaultChartMeasure does for measure.
        if (xElement != null) 
        {
            xAxisMeasure = QueryItemRef.createFromDomElement(xElement);
        }
        // Y-Axis:
        Element yElement = (Element) chartElement.selectSingleNode("pointYMeasure");
        if (yElement != null) 
        {
            yAxisMeasure = QueryItemRef.createFromDomElement(yElement);
        }
    }
}
