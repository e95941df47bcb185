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

/**
 * Line chart whose edits write straight into the report spec DOM. Each series is its own <line>
 * under combinationChartTypes, categories sit under commonClusters, and every successful mutator
 * ends with markDirty().
 */
public class WizardableCrnLineChart extends CrnLineChart
{
    public static final Log log = LogFactory.getLog(WizardableCrnLineChart.class);
    
    public WizardableCrnLineChart(final CrnReport aParentReport, final String anXpath, final String aName, final String aQueryName) 
    {
        super(aParentReport, anXpath, aName, aQueryName);
    }
    
    /**
     * The passed aggregate is not used. The data item always gets AggregateFunctionEnum.NONE as
     * rollup aggregate, and adding it to the query is never skipped.
     */
    @Override
    protected void addOrUpdateQueryDataItem(final String aNewMeasureName, final String aNewMeasureExpression, final RegularAggregateEnum aRegularAggregate, final AggregateFunctionEnum aAggregate) 
    {
        WizardableReportUtil.instance().insertDataItem(this, aNewMeasureName, aNewMeasureExpression, aRegularAggregate, AggregateFunctionEnum.NONE, false);
    }
    
    /**
     * The chart reference is removed first. Only if that succeeds is the matching query data item
     * deleted and the chart marked dirty, so a false result leaves the query untouched.
     */
    @Override
    public boolean removeSeries(String aRefDataItem)
    {
        boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem, (Element) super.getElement().selectSingleNode("combinationChartTypes"));
        if (!success)
        {
            return success;
        }
        // let's remove the data item from the query    
        Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
        // The query must exist under this name, or the next line fails on null. Names are spliced
        // into single-quoted XPath literals, so a name containing an apostrophe gives an invalid
        // expression.
        Node biQueryElement = reportSpecRootElement.selectSingleNode("//query[@name='" + super.getQueryName() + "']");
        Element queryDataItemElement = (Element) biQueryElement.selectSingleNode("selection/dataItem[@name='" + aRefDataItem + "']");
        // A missing data item is not treated as an error. The chart reference is already gone, and
        // the method still returns true.
        if (queryDataItemElement != null)
        {
            Element parent = queryDataItemElement.getParent();
            parent.remove(queryDataItemElement);
        }
        super.markDirty();
        return success;
    }
    
    /**
     * Adds the query data item first, then builds a complete <line> for the new series. That line
     * is placed among its sibling lines relative to the <line> holding aReferenceColumn.
     */
    @Override
    void addNewSeries(Element aReferenceColumn, RelationalInsertionPointEnum aRelation,
            String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aRollupAggregate, 
            SortEnum aSort, boolean aSkipAddingNewDataItemToQuery)
    {        
        WizardableReportUtil.instance().insertDataItem(this, aNewColumnName, aNewColumnExpression, aRegularAggregate, aRollupAggregate, aSkipAddingNewDataItemToQuery);
        // let's add the new series:
        Element newSeries = DocumentHelper.createElement("line"); 
        //<line>
        Element chartNodeMember = newSeries.addElement("chartNodes").addElement("chartNode").addElement("chartNodeMembers").addElement("chartNodeMember");
        //<line><chartNodes><chartNode><chartNodeMembers><chartNodeMember refDataItem="qiDimensionMember">
        chartNodeMember.addAttribute("refDataItem", aNewColumnName).addElement("chartContents").addElement("chartTextItem").addElement("dataSource").addElement("staticValue").addText(aNewColumnName);
        //<line><chartNodes><chartNode><chartNodeMembers><chartNodeMember refDataItem="qiDimensionMember"><chartContents><chartTextItem><dataSource><staticValue>qiDimensionMember</staticValue>
        Element label = DocumentHelper.createElement("chartLabel");
        // <chartLabel>      
        label.addElement("chartContents").addElement("chartTextItem").addElement("dataSource").addElement("staticValue").addText(aNewColumnName);
        // <chartLabel><chartContents><chartTextItem><dataSource><staticValue>qiDimensionMember
        chartNodeMember.elements().add(label);
        // Sort is added after chartContents and chartLabel inside the member.
        addSortElement(aNewColumnName, aSort, chartNodeMember);
        
        // let's add the series to the line node:
        // first let's find out where we'll insert the series:                
        int insertAtIndex = aReferenceColumn.getParent().getParent().getParent().getParent().getParent().elements().indexOf(aReferenceColumn.getParent().getParent().getParent().getParent()) + (RelationalInsertionPointEnum.BEFORE.equals(aRelation) ? 0 : 1);
        List existingSeries = aReferenceColumn.getParent().getParent().getParent().getParent().getParent().elements();
        //  now we insert the column element:
        log.info("size="+existingSeries.size()+" insertAtIndex="+insertAtIndex);
        // An index beyond the size appends, and an index equal to the size also appends through
        // add(index, ...). A negative index is clamped to 0, and BEFORE on the first line gives 0,
        // so the new line goes to the front.
        if (existingSeries.size() < insertAtIndex) 
        {
            existingSeries.add(newSeries);
        }
        else 
        {
            existingSeries.add(insertAtIndex < 0 ? 0: insertAtIndex, newSeries);
        }        
        super.markDirty();
    }

    @Override
    public void changeSeriesOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy)
    {
        // Series are reordered as whole <line> entries under combinationChartTypes.
        CrnChartUtil.changeSeriesOrder((Element)super.getElement().selectSingleNode("combinationChartTypes"), aNewCrnChartQueryItemHierarchy);
        super.markDirty();
    }

    @Override
    public void changeCategoryOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy)
    {
        // Categories are the members of the chartNode under commonClusters/chartNodes.
        CrnChartUtil.changeQueryItemOrder((Element)super.getElement().selectSingleNode("commonClusters/chartNodes/chartNode"), aNewCrnChartQueryItemHierarchy);
        super.markDirty();
    }

    /**
     * @param aInsertAtReference    The reference ID where the new series is inserted.
     * @param aRelation             A non-<code>null</code> {@link RelationalInsertionPointEnum} specifying if the new series is <code>BEFORE</code> or <code>AFTER</code> the reference series.
     * @param aNewColumnName        The name of the new data item.
     * @param aNewColumnExpression  The expression of the new data item.
     * @param aRegularAggregate     The regular aggregate of the new data item.
     * @param aSort                 The sort element.
     */    
    @Override
    public void addNewSeries(final String aInsertAtReference, final RelationalInsertionPointEnum aRelation, final String aNewColumnName, final String aNewColumnExpression, final RegularAggregateEnum aRegularAggregate, final SortEnum aSort)
    {
        // aInsertAtReference must match a chartNodeMember under combinationChartTypes. With no
        // match the element is null and addNewSeries fails on getParent(). A name containing a
        // double quote breaks the XPath literal.
        Element referenceColumn = (Element)super.getElement().selectSingleNode("combinationChartTypes/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");
        this.addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, AggregateFunctionEnum.NONE, aSort, false);
    }
    
    @Override
    public void addNewCategory(String aInsertAtReference, final RelationalInsertionPointEnum aRelation, final String aNewCategoryName, final String aNewCategoryExpression, final RegularAggregateEnum aRegularAggregate, final SortEnum aSort) 
    {
        // FIRST OF ALL, LET'S INSERT THE DATA ITEM IN THE QUERY
        WizardableReportUtil.instance().insertDataItem(this, aNewCategoryName, aNewCategoryExpression, aRegularAggregate, AggregateFunctionEnum.NONE, false);        
        
        // The reference must be an existing category member under commonClusters; a null result
        // fails on the next line.
        Element referenceColumn = (Element)super.getElement().selectSingleNode("commonClusters/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");
        // let's find out where we'll insert the series:        
        int insertAtIndex = referenceColumn.getParent().elements().indexOf(referenceColumn) + (RelationalInsertionPointEnum.BEFORE.equals(aRelation) ? 0 : 1);
        // now let's add the new category:
        Element newSeries = DocumentHelper.createElement("chartNodeMember");
        // Unlike a series, a category member gets an empty memberCaption instead of a staticValue
        // text.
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
     * This method builds the DOM contents to parse out the chart attributes:
     * measure, series, categories.
     */
    @Override
    protected void parseChartDetails() 
    {
        Element chartElement = super.getElement();
        // Measure (Y-Axis):
        Element measureElement = (Element) chartElement.selectSingleNode("defaultChartMeasure");
        if (measureElement != null) 
        {
            measure = QueryItemRef.createFromDomElement(measureElement);
        }
        // Series (Lines):
        series = CrnChartUtil.processChartHierarchy((Element) chartElement.selectSingleNode("combinationChartTypes"), "line/chartNodes");
        
        // May be empty. The enrichment loop is then skipped, but categories are still parsed.
        List queryItemRefs = series.getQueryItemRefs();
        
        Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
        // The named query must exist, or selectNodes fails on null.
        Node biQueryElement = reportSpecRootElement.selectSingleNode("//query[@name='" + super.getQueryName() + "']");
        List<Element> queryElements = biQueryElement.selectNodes("selection/dataItem");
        // we analyze each queryitemref and determine its regular aggregation level.  Now that we have a series of query item refs, 
        // let's add this regular aggregate element to it:
        if (queryItemRefs != null) 
        {
            for (Iterator iter = queryItemRefs.iterator(); iter.hasNext();) 
            {
                QueryItemRef queryItemRef = (QueryItemRef) iter.next();
                // The first data item with the same name wins. A ref with no matching data item
                // keeps the aggregate and expression it already had.
                for (Element dataItem : queryElements)
                {
                    if (queryItemRef.getRefItem().equals(dataItem.attributeValue("name")))
                    {
                        // Every matched data item must carry an aggregate attribute and an
                        // expression child, or this line or the next throws. The literal "none"
                        // maps to NONE without going through parseFromReportSpecValue.
                        queryItemRef.setRegularAggregate(dataItem.attributeValue("aggregate").equals("none") ? RegularAggregateEnum.NONE : RegularAggregateEnum.parseFromReportSpecValue(dataItem.attributeValue("aggregate")));
                        // let's get the expression, for good measure:
                        Element expression = (Element) dataItem.selectSingleNode("expression");
                        queryItemRef.setRefExpression(expression.getText());
                        break;
                    }
                }
            }
        }

        // Categories (Rows):
        categories = CrnChartUtil.processChartNodes((Element) chartElement.selectSingleNode("commonClusters/chartNodes"));    
    }
}
