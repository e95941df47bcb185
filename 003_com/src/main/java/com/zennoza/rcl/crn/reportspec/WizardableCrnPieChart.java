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
 * Pie chart variant. Series are the slice members under pieSlices, categories are the members
 * under pies, and every successful mutator ends with markDirty().
 */
public class WizardableCrnPieChart extends CrnPieChart
{
    public static final Log log = LogFactory.getLog(WizardableCrnPieChart.class);
    
    public WizardableCrnPieChart(final CrnReport aParentReport, final String anXpath, final String aName, final String aQueryName) 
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
    
    /**
     * Removes the slice reference first, and deletes the query data item only if that succeeds. A
     * false result leaves the query and the dirty flag untouched.
     */
    @Override
    public boolean removeSeries(String aRefDataItem)
    {
        boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem, (Element) super.getElement().selectSingleNode("pieSlices"));
        if (!success)
        {
            return success;
        }
        // let's remove the data item from the query    
        Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
        // The named query must exist, or the next line fails on null. Apostrophes in names break
        // the single-quoted XPath literals.
        Node biQueryElement = reportSpecRootElement.selectSingleNode("//query[@name='" + super.getQueryName() + "']");
        Element queryDataItemElement = (Element) biQueryElement.selectSingleNode("selection/dataItem[@name='" + aRefDataItem + "']");
        // A missing data item still counts as success, since the slice reference is already gone.
        if (queryDataItemElement != null)
        {
            Element parent = queryDataItemElement.getParent();
            parent.remove(queryDataItemElement);
        }
        super.markDirty();
        return success;
    }
    
    /**
     * 
     * @param aInsertAtReference The reference ID where we insert the new data item.
     * @param aRelation A {@link RelationalInsertionPointEnum} indicating if the new item is {@link RelationalInsertionPointEnum#BEFORE} or 
     *                  {@link RelationalInsertionPointEnum#AFTER} the reference ID.
     * @param aNewColumnName the name of the item that we'll add to the slice list (i.e. qiDimensionMember).
     * @param aNewColumnExpression The expression of the new data item.
     * @param aRegularAggregate A {@link RegularAggregateEnum} indicating the aggregated statistics of this item.
     * @param aSort The sort element.
     */
    @Override
    public void addNewSeries(final String aInsertAtReference, final RelationalInsertionPointEnum aRelation, final String aNewColumnName, final String aNewColumnExpression, final RegularAggregateEnum aRegularAggregate, final SortEnum aSort) 
    {
        // get where we insert the new element:
        Element referenceColumn = (Element) super.getElement().selectSingleNode("pieSlices/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");
        // and call the method that does the job:
        this.addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, AggregateFunctionEnum.NONE, aSort, false);
    }
    
    /**
     * Adds the data item, then inserts a chartNodeMember directly among the reference member's
     * siblings. With the reference at position 2, AFTER gives 3 and BEFORE gives 2. A null
     * aReferenceColumn fails on getParent().
     */
    @Override
    void addNewSeries(Element aReferenceColumn, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aRollupAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery) 
    {
        // FIRST OF ALL, LET'S INSERT THE DATA ITEM IN THE QUERY
        WizardableReportUtil.instance().insertDataItem(this, aNewColumnName, aNewColumnExpression, aRegularAggregate, aRollupAggregate, aSkipAddingNewDataItemToQuery);        
        
        // let's find out where we'll insert the series:        
        int insertAtIndex = aReferenceColumn.getParent().elements().indexOf(aReferenceColumn) + (RelationalInsertionPointEnum.BEFORE.equals(aRelation) ? 0 : 1);

        // let's add the new series:
        Element newSeries = DocumentHelper.createElement("chartNodeMember");
        // Both the member text and its chartLabel show the data item name.
        newSeries.addAttribute("refDataItem", aNewColumnName).addElement("chartContents").addElement("chartTextItem").addElement("dataSource").addElement("staticValue").addText(aNewColumnName);
        //<chartNodeMember refDataItem="qiDimensionMember"><chartContents><chartTextItem><dataSource><staticValue>qiDimensionMember</staticValue></dataSource></chartTextItem></chartContents>      
        Element label = DocumentHelper.createElement("chartLabel");
        // <chartLabel>        
        label.addElement("chartContents").addElement("chartTextItem").addElement("dataSource").addElement("staticValue").addText(aNewColumnName);
        // <chartLabel><chartContents><chartTextItem><dataSource><staticValue>qiDimensionMember</staticValue></dataSource></chartTextItem></chartContents>
        newSeries.elements().add(label);
        // Sort is added after the chartLabel inside the member.
        addSortElement(aNewColumnName, aSort, newSeries);

        // now let's add this element to the chart 
        List existingSeries = aReferenceColumn.getParent().elements();
        //  now we insert the column element.  If our insertAtIndex is the one after the last element, we just add to the tail of the element list
        if (existingSeries.size() <= insertAtIndex) 
        {
            // Reached when insertAtIndex equals the size, i.e. AFTER on the last member; the new
            // member is appended.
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
        
        // Category members are searched under pies. The reference must exist, or the next line
        // fails on null.
        Element referenceColumn = (Element) super.getElement().selectSingleNode("pies/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");
        // let's find out where we'll insert the series:        
        int insertAtIndex = referenceColumn.getParent().elements().indexOf(referenceColumn) + (RelationalInsertionPointEnum.BEFORE.equals(aRelation) ? 0 : 1);
        // now let's add the new category:
        Element newSeries = DocumentHelper.createElement("chartNodeMember");
        // Category members get an empty memberCaption rather than a staticValue text.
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
     * This method changes the order of the series (slices in this case).  It updates the DOM 
     * Xpath: pieSlices
     * @param aNewQueryItemHierarchy    A collection of CrnChartQueryItem objects ordered per the new requirements.
     */
    @Override
    public void changeSeriesOrder(CrnChartQueryItemHierarchy aNewQueryItemHierarchy) 
    {
        Element aChartNode = (Element) super.getElement().selectSingleNode("pieSlices");
        String xPath ="";
        xPath += "descendant::chartNodes/chartNode/chartNodeMembers";

        // and now we will modify all the elements in the hierarchy within the aChartNode:        
        List queryItemRefs = aNewQueryItemHierarchy.getQueryItemRefs();
        // Every moved slice is reinserted into this first chartNodeMembers under pieSlices,
        // whichever node it came from.
        Element chartNodeMembers = (Element)aChartNode.selectSingleNode(xPath);
        
        // Each ref, in list order, is detached and reinserted at position i. The listed members
        // therefore come first and unlisted ones follow. With members [A, B, C] and refs [B, A]:
        // i=0 gives [B, A, C], and i=1 leaves [B, A, C].
        for (int i=0; i<queryItemRefs.size(); i++) 
        {
            // The element is captured before it is removed, so the same node can be reinserted
            // below. A member of the target list is removed from it alone, as emptying the list
            // through removeQueryItemFromChartHierarchyDom would remove the list and the slices.
            QueryItemRef queryItemRef = (QueryItemRef) queryItemRefs.get(i);
            // Let's move the queryitem to its new position:
            Element queryItemToMove = (Element) aChartNode.selectSingleNode("descendant::chartNodeMember[@refDataItem=\"" + queryItemRef.getRefItem() + "\"]");
            if (queryItemToMove.getParent() == chartNodeMembers)
                chartNodeMembers.remove(queryItemToMove);
            else
                CrnChartUtil.removeQueryItemFromChartHierarchyDom(queryItemRef.getRefItem(), aChartNode, null);
            chartNodeMembers.elements().add(i, queryItemToMove);
        }

        // The nested category order is applied to the nested chartNode, which is created here
        // when there is none yet.
        if (aNewQueryItemHierarchy.getNestedCategory() != null) 
        {
            Element nestedChartNode = (Element) aChartNode.selectSingleNode("chartNestedNodes/chartNode");
            if (nestedChartNode==null)
            {
                nestedChartNode = aChartNode.addElement("chartNestedNodes").addElement("chartNode");
            }
            CrnChartUtil.changeQueryItemOrder(nestedChartNode, aNewQueryItemHierarchy.getNestedCategory(), null);
        }        
        super.markDirty();
    }

    /**
     * This method changes the order of the categories (rows in this case).  It updates the DOM 
     * Xpath: pies/chartNodes/chartNode
     * @param aNewCrnChartQueryItemHierarchy    A collection of CrnChartQueryItem objects ordered per the new requirements.
     */
    @Override
    public void changeCategoryOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy)
    {
        // now let's find the appropriate Chart Node:
        CrnChartUtil.changeQueryItemOrder((Element)super.getElement().selectSingleNode("pies/chartNodes/chartNode"), aNewCrnChartQueryItemHierarchy);
        super.markDirty();
    }

    /**
     * This method builds the DOM contents to parse out the chart attributes:
     * measure, series (slices), categories.
     */
    @Override
    protected void parseChartDetails() {
        Element chartElement = super.getElement();
        // Measure:
        Element measureElement = (Element) chartElement.selectSingleNode("defaultChartMeasure");
        if (measureElement != null) 
        {
            measure = QueryItemRef.createFromDomElement(measureElement);
        }
        // Series (Slices):
        series = CrnChartUtil.processChartNodes((Element) chartElement.selectSingleNode("pieSlices/chartNodes"));
        // Slices come from processChartNodes as a flat list of nodes, not as a hierarchy as in the
        // line chart. An empty ref list skips the enrichment below.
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
                // The first data item with a matching name wins. Refs with no match keep their
                // previous aggregate and expression.
                for (Element dataItem : queryElements)
                {
                    if (queryItemRef.getRefItem().equals(dataItem.attributeValue("name")))
                    {
                        // Each matched data item needs an aggregate attribute and an expression
                        // child, or this line or the next throws. "none" maps directly to NONE.
                        queryItemRef.setRegularAggregate(dataItem.attributeValue("aggregate").equals("none") ? RegularAggregateEnum.NONE : RegularAggregateEnum.parseFromReportSpecValue(dataItem.attributeValue("aggregate")));
                        // let's get the expression, for good measure:
                        Element expression = (Element) dataItem.selectSingleNode("expression");
                        queryItemRef.setRefExpression(expression.getText());
                        break;
                    }
                }
            }
        }

        // Categories (Pies):
        categories = CrnChartUtil.processChartNodes((Element) chartElement.selectSingleNode("pies/chartNodes"));    
    }
}
