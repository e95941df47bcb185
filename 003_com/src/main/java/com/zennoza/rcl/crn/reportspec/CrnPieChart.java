/*
 * Models one pie chart element in a report specification and edits its DOM in place. Series are
 * read and written under pieSlices, categories under pies, and the measure in defaultChartMeasure.
 * The public overloads of addNewSeries resolve a reference chartNodeMember by XPath and hand it to
 * one package-private worker, which inserts a new member as a nested level, a parent level, a
 * separate slice node, or a sibling. Every series and category edit ends with markDirty. The
 * static factories find pieChart elements in a parsed spec, build each chart's locating XPath and
 * name, and can rebuild any AbstractCrnChart as a pie chart in the same position.
 */
package com.zennoza.rcl.crn.reportspec;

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

/*
 * Pie chart in the report specification. Series live under "pieSlices",
 * categories under "pies", each as chartNodes/chartNode/chartNodeMembers/chartNodeMember,
 * and the measure in "defaultChartMeasure".
 */
public class CrnPieChart extends AbstractCrnChart
{
    /** The logger for this class*/
    private static final Log    log                = LogFactory.getLog(CrnPieChart.class);

    /**
     * Matches pieChart elements at any depth in the document, so createFromReportSpec returns the
     * pie charts from every page.
     */
    public static final String  PIE_CHART_XPATH    = "//pieChart";

    /**
     * anXpath is the path that locates this chart's element in the report spec;
     * createFromDomElement builds it, along with the display name and the refQuery value passed as
     * aQueryName.
     */
    public CrnPieChart(CrnReport aParentReport, String anXpath, String aName, String aQueryName)
    {
        super(aParentReport, anXpath, aName, aQueryName);
    }

    @Override
    public boolean removeSeries(String aRefDataItem)
    {
        // Only the pieSlices subtree is searched, and markDirty runs whether or not anything was
        // removed.
        boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem, (Element) getElement().selectSingleNode("pieSlices"));
        markDirty();
        return success;
    }
    
    @Override
    public boolean removeCategory(String aRefDataItem)
    {
        // Same as removeSeries, but limited to the pies subtree, which holds the categories.
        boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem, (Element) getElement().selectSingleNode("pies"));
        markDirty();
        return success;
    }
    
    @Override
    public void addNewSeries(int aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName,
            String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery)
    {   
       // XPath positions start at 1, so aInsertAtReference 1 picks the first chartNodeMember under
       // pieSlices in document order, across all nesting levels. A number past the last member
       // yields null.
       Element referenceColumn = (Element) getElement().selectSingleNode("pieSlices/descendant::chartNodeMember[" + aInsertAtReference + "]");
       addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate, aSort, aSkipAddingNewDataItemToQuery);
    }
    
    @Override
    public void addNewSeries(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression,
    						RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery)
    {   
        // When several members share this refDataItem, the first in document order is used; the
        // occurrence overload below picks a later one.
        Element referenceColumn = (Element) getElement().selectSingleNode("pieSlices/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");
        addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate, aSort, aSkipAddingNewDataItemToQuery);
    }

    @Override
    public void addNewSeries(int aOccurence, String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression,
    							RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery)
    {   
        // The second predicate counts only the members that match, so aOccurence 2 with "X" picks
        // the second member whose refDataItem is X.
        Element referenceColumn = (Element) getElement().selectSingleNode("pieSlices/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"][" + aOccurence + "]");
        addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate, aSort, aSkipAddingNewDataItemToQuery);
    }

    /**
     * All series overloads end here. aReferenceColumn is a chartNodeMember, so getParent() is its
     * chartNodeMembers and getParent().getParent() is its chartNode; aRelation chooses which of
     * three branches builds the new markup.
     */
    void addNewSeries(Element aReferenceColumn, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression,
    					RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery)
    {   
    	if (!aSkipAddingNewDataItemToQuery)
    	{
        	// The query data item is created or updated before the DOM is touched, so the new
        	// member's refDataItem names an item in the chart's query; callers that already added
        	// the item pass true to skip this.
        	super.getParentReport().addOrUpdateQueryDataItem(super.getQueryName(), aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate);
    	}
    	
        if (aRelation.equals(RelationalInsertionPointEnum.CHART_NESTED_NODE_NEW) || RelationalInsertionPointEnum.AS_CHILD.equals(aRelation))
        {
        		// Any existing nested level of the reference's chartNode is captured before the
        		// new level is built, so it can be moved beneath the new member.
        		Element nestedNode = (Element) aReferenceColumn.getParent().getParent().selectSingleNode("chartNestedNodes");
        		
        		Element newSeries = DocumentHelper.createElement("chartNestedNodes");
            	Element chartNodeMember = newSeries.addElement("chartNode").addElement("chartNodeMembers")
            							.addElement("chartNodeMember");
            	
            	chartNodeMember.addAttribute("refDataItem", aNewColumnName)
                .addElement("chartContents").addElement("chartTextItem").addElement("dataSource").addElement("memberCaption");
           			 
            	// In this branch the sortList goes inside the new chartNodeMember; a null sort or
            	// DONT_SORT writes none.
            	if (aSort != null && !aSort.equals(SortEnum.DONT_SORT))
            	{
            		chartNodeMember.addElement("sortList").addElement("sortItem")
               					.addAttribute("refDataItem", aNewColumnName)
               					.addAttribute("sortOrder", aSort.getCrnValue())
               					;   
            	}
       			 
            // The old nested level is detached and appended to the new chartNode, so the new
            // member sits between the reference and its former children instead of beside them.
            if (nestedNode != null) {
            	nestedNode.getParent().remove(nestedNode);
            	List nodes = chartNodeMember.getParent().getParent().elements();
            	nodes.add(nestedNode);
            }
            // The list returned by elements() is backed by the element, so adding the new
            // chartNestedNodes here attaches it as the last child of the reference's chartNode.
            List existingSeries = aReferenceColumn.getParent().getParent().elements();
            existingSeries.add(newSeries);     		
        }
        else if (RelationalInsertionPointEnum.AS_PARENT.equals(aRelation))
        {
            // AS_PARENT wraps the reference's whole chartNode in a new level, so the new member
            // becomes the parent of the reference and of every member sharing its
            // chartNodeMembers.
            Element newSeries = DocumentHelper.createElement("chartNode");
           
        	Element chartNodeMember = newSeries.addElement("chartNodeMembers")
        										.addElement("chartNodeMember");
        	
        	chartNodeMember.addAttribute("refDataItem", aNewColumnName)
                    	   .addElement("chartContents").addElement("chartTextItem").addElement("dataSource").addElement("memberCaption");

        	if (aSort != null && !aSort.equals(SortEnum.DONT_SORT))
        	{
        		// Here the sortList is written on the new chartNode rather than on its
        		// chartNodeMember.
        		newSeries.addElement("sortList")
        					.addElement("sortItem")
        					.addAttribute("refDataItem", aNewColumnName)
        					.addAttribute("sortOrder", aSort.getCrnValue())
        					;   
        	}
        	
            Element nested = DocumentHelper.createElement("chartNestedNodes");
            
            // The existing chart node is moved into the new node's chartNestedNodes,
            // and the new node takes its place under the reference column's chartNodes.
            List siblings = aReferenceColumn.getParent().getParent().getParent().elements();  // Parent
            List newSeriesChildren = newSeries.elements();
                
            // The copy is taken before the reference's chartNode is replaced, because replacing it
            // detaches it. Every other chartNode under the same chartNodes stays in place.
            Element copy = aReferenceColumn.getParent().getParent().createCopy();
            siblings.set(siblings.indexOf(aReferenceColumn.getParent().getParent()), newSeries);
            // After the swap, the document holds only the copy, so aReferenceColumn and any other
            // element taken from the old chartNode no longer belong to the document.
            nested.add(copy);
            // siblings is the live content list of that chartNodes, so setting into it attaches the
            // new node in the reference's place. The nested level is appended last, after
            // chartNodeMembers and any sortList.
            newSeriesChildren.add(nested);
            
        }
        else
        {
            // The remaining relations add a plain chartNodeMember, either in a new chartNode or
            // beside the reference.
            Element newSeries = DocumentHelper.createElement("chartNodeMember");
            newSeries.addAttribute("refDataItem", aNewColumnName)
                     .addElement("chartContents").addElement("chartTextItem").addElement("dataSource")
                     .addElement("memberCaption");

        	if (aSort != null && !aSort.equals(SortEnum.DONT_SORT))
        	{
        		newSeries.addElement("sortList")
        					.addElement("sortItem")
        					.addAttribute("refDataItem", aNewColumnName)
        					.addAttribute("sortOrder", aSort.getCrnValue());   
        	}
        	
            // No member matched, e.g. pieSlices is empty. The chart's existing pieSlices and
            // chartNodes are used, and are created only when missing.
            if(aReferenceColumn==null)
            {
            	int insertAtIndex = 0;
            	Element pieChart = getElement();
            	Element pieSlices = childOrNew(pieChart, "pieSlices");
            	
            	Element chartNodes = childOrNew(pieSlices, "chartNodes");
            	// The new chartNode is appended after any chartNode already in chartNodes, so an
            	// existing chart gains a separate slice node.
            	Element chartNode = chartNodes.addElement("chartNode");
            	Element chartNodeMembers = chartNode.addElement("chartNodeMembers");
            	chartNodeMembers.add(newSeries);
            	
            }
            else if (RelationalInsertionPointEnum.AS_PIESLICE_AFTER.equals(aRelation))
            {
            	// The first chartNodes in document order under pieSlices is the outermost one, so
            	// the new chartNode is appended at the end of the top level, whatever the
            	// reference's position.
            	Element pieSliceChartNodes = (Element) getElement().selectSingleNode("pieSlices//chartNodes");
            	Element chartNode = pieSliceChartNodes.addElement("chartNode");
            	Element chartNodeMembers = chartNode.addElement("chartNodeMembers");
            	chartNodeMembers.add(newSeries);
            }
            else
            {
                // The position is taken from the parent's elements. E.g. with the reference at 2,
                // AFTER gives 3 and BEFORE gives 2, directly in front of the reference.
                int insertAtIndex = aReferenceColumn.getParent().elements().indexOf(aReferenceColumn) 
                + (RelationalInsertionPointEnum.BEFORE.equals(aRelation)?0:+1);

                List existingSeries = aReferenceColumn.getParent().elements();
                // An index at or past the end, e.g. AFTER the last of 3 members giving 3, appends
                // instead of inserting.
                if (existingSeries.size() <= insertAtIndex)
                {
                	existingSeries.add(newSeries);
                }
                else
                    existingSeries.add(insertAtIndex<0?0:insertAtIndex , newSeries);
            }
           
        }
        
        // Reached from all three branches, so every insertion marks the chart dirty.
        markDirty();
    }

    @Override
    public void addNewCategory(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewCategoryName, String aNewCategoryExpression,
    								RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery)
    {
    	if (!aSkipAddingNewDataItemToQuery)
    	{
    		// As for series, the query data item is written before the DOM is changed unless the
    		// caller opts out.
    		super.getParentReport().addOrUpdateQueryDataItem(super.getQueryName(), aNewCategoryName, aNewCategoryExpression, aRegularAggregate, aAggregate);
    	}
    	
        // Only the pies subtree is searched, and the first member with this refDataItem is used;
        // null leads to the new-pies branch below.
        Element referenceColumn = (Element) getElement().selectSingleNode("pies/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");
        Element newCategory = DocumentHelper.createElement("chartNodeMember");

        newCategory.addAttribute("refDataItem", aNewCategoryName)
          .addElement("chartContents").addElement("chartTextItem").addElement("dataSource").addElement("memberCaption");

        // The check here is only for null, so a sortList is written for every non-null sort value.
        if (aSort != null)
        {
        	newCategory.addElement("sortList").addElement("sortItem").addAttribute("refDataItem", aNewCategoryName)
        														.addAttribute("sortOrder", aSort.getCrnValue())
        														;  
        }
            
        if (aRelation.equals(RelationalInsertionPointEnum.CHART_NESTED_NODE_NEW) || aRelation.equals(RelationalInsertionPointEnum.AS_CHILD))
        {
        		// The existing nested level is captured before a new chartNestedNodes is appended
        		// to the same chartNode, then moved under the new category's chartNode, which puts
        		// the new level between the reference and its old children.
        		Element nestedNode = (Element) referenceColumn.getParent().getParent().selectSingleNode("chartNestedNodes");
        		referenceColumn.getParent().getParent().addElement("chartNestedNodes").addElement("chartNode").addElement("chartNodeMembers").add(newCategory);
            	if (nestedNode != null) {
            		nestedNode.getParent().remove(nestedNode);
            		newCategory.getParent().getParent().add(nestedNode);
            	}
        }
        else if(referenceColumn==null)
        {
        	int insertAtIndex = 0;
        	Element pieChart = getElement();
        	Element pies = childOrNew(pieChart, "pies");
        	
        	Element chartNodes = childOrNew(pies, "chartNodes");
        	Element chartNode = chartNodes.addElement("chartNode");
        	Element chartNodeMembers = chartNode.addElement("chartNodeMembers");
        	chartNodeMembers.add(newCategory);
        	
        }
        else
        {
            // The start is the reference's index among its sibling members, which suits BEFORE
            // unchanged; relations not listed below keep this index as well.
            int insertAtIndex = referenceColumn.getParent().elements().indexOf(referenceColumn);
            if (aRelation.equals(RelationalInsertionPointEnum.BEFORE))
            {
                //already at the right index
            	log.debug("insert at Index = [" + insertAtIndex + "]");
            }
            else if (aRelation.equals(RelationalInsertionPointEnum.AFTER))
            {
                insertAtIndex+=1;            	
            }
            else if (aRelation.equals(RelationalInsertionPointEnum.BEGINNING))
            {
            	insertAtIndex = 0;
            }        
            else if (aRelation.equals(RelationalInsertionPointEnum.END))
            {
            	// size+1 can never be below size, so END always takes the append path; e.g. with 3
            	// members the index is 4 and the category is added last.
            	insertAtIndex = referenceColumn.getParent().elements().size()+1;
            }        
            List existingSeries = referenceColumn.getParent().elements();
            // BEGINNING's 0 inserts at the front, and any index at or beyond the size appends.
            if (insertAtIndex >=0 && existingSeries.size() > insertAtIndex)
            	existingSeries.add(insertAtIndex, newCategory);
            else
            	existingSeries.add(newCategory);
        }
            
        markDirty();
    }

    @Override
    public void changeSeriesOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy)
    {
        // Reordering is delegated with the pieSlices element as root; categoryOrder below does the
        // same with pies.
        CrnChartUtil.changeQueryItemOrder((Element)getElement().selectSingleNode("pieSlices"), aNewCrnChartQueryItemHierarchy);
    	markDirty();
    }

    @Override
    public void changeCategoryOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy)
    {
        CrnChartUtil.changeQueryItemOrder((Element)getElement().selectSingleNode("pies"), aNewCrnChartQueryItemHierarchy);
    	markDirty();
    }
    
    @Override
    public CrnChartTypeEnum getType()
    {
        return CrnChartTypeEnum.PIE;
    }
    
    @Override
    public void addDefaultMeasures(String aRefDataItem)
    {
        log.debug("Adding Default Measure");
        Element chartElement = getElement();
        // Each call appends another defaultChartMeasure without removing earlier ones, and
        // parseChartDetails reads only the first.
        Element defaultChartMeasure = chartElement.addElement("defaultChartMeasure");
        defaultChartMeasure.addAttribute("refDataItem", aRefDataItem);
    }
    
	/**
     * Parses the data in the report spec in order to discover the underlying
     * chart dimensions that we're dealing with, and prepare the datatypes
     * to hold this information. 
	 */
	@Override
	protected void parseChartDetails( )
	{
        Element chartElement = getElement();
        Element measureElement = (Element) chartElement.selectSingleNode("defaultChartMeasure");
        // When no defaultChartMeasure exists, measure is left as it was.
        if (measureElement != null)
        	measure = QueryItemRef.createFromDomElement(measureElement);
        // Only a chartNodes that is a direct child of pieSlices or pies is read here; deeper
        // levels are left to processChartNodes.
        series = CrnChartUtil.processChartNodes((Element) chartElement.selectSingleNode("pieSlices/chartNodes"));
        categories = CrnChartUtil.processChartNodes((Element) chartElement.selectSingleNode("pies/chartNodes"));

	}

    /**
     * Static factory method for the creation of CrnPieCharts from a parsed report
     * specification.
     *  
     * @param aReport
     * @param aReportSpecDoc
     * @return an array of CrnPieChart (may be empty)
     */
    public static CrnPieChart[] createFromReportSpec(CrnReport aReport, Document aReportSpecDoc)
    {
        // One chart is created per match, in document order; a spec without pie charts gives an
        // empty array.
        List pieChartNodes = aReportSpecDoc.selectNodes(PIE_CHART_XPATH);
        List result = new ArrayList(pieChartNodes.size());
        Iterator itor = pieChartNodes.iterator();
        while (itor.hasNext())
        {
            result.add(CrnPieChart.createFromDomElement(aReport, (Element) itor.next()));
        }
        return (CrnPieChart[]) result.toArray(new CrnPieChart[result.size()]);
    }
    
    /**
     * Static factory method for creating a CrnPieChart from the dom element 
     * it represents within the report specification.
     * 
     * @param aReport
     * @param aElement
     * @return a new CrnPieChart instance representing the specified chart definition element.
     */
    public static CrnPieChart createFromDomElement(CrnReport aReport, Element aElement)
    {
    	CrnPieChart chart = null;
        
        // The XPath is anchored on the page's name attribute, e.g. a chart on a page named Page1
        // gets a path beginning //page[@name='Page1']/, followed by the chart's unique path
        // relative to that page.
        Element page = (Element) aElement.selectSingleNode("ancestor::page");
        String tolerantXpath = "//page[@name='" + page.attributeValue("name")
                + "']/" + aElement.getUniquePath(page);

        /*
         * Check the generated xpath links back to the correct element;
         * if it does not, fall back to using the full unique path.
         */
        Element verify = (Element)aElement.getDocument().selectSingleNode(tolerantXpath);
        // The path is evaluated against the document again; if it finds nothing or another
        // element, such as when an earlier page has the same name, it cannot be used.
        if (verify == null || !verify.equals(aElement))
        {
            log.error("\n\n\n\t\t\t*** failed to compute tolerant xpath for List, "
                            + "list unique path is [" + aElement.getUniquePath()
                            + "], computed tolerant path was [" + tolerantXpath
                            + "], report spec is : \n\n" + aElement.getDocument().asXML()
                            + "\n\n");
            
            // The absolute unique path from the document root is used instead, which always
            // reaches this element in the current document.
            tolerantXpath = aElement.getUniquePath();
        }
        
        
        String refQueryName = aElement.attributeValue("refQuery");
 
        // The same path, name and query are passed either way; the environment flag only picks
        // which class is built.
        if (RclEnvironment.useWizardableReportWrappers())
        {
            chart = new WizardableCrnPieChart(aReport, tolerantXpath
                    , page.attributeValue("name")+" - Pie Chart (" + refQueryName + ")"
                    , refQueryName);
        }
        else
        {
            chart = new CrnPieChart(aReport, tolerantXpath
                    , page.attributeValue("name")+" - Pie Chart (" + refQueryName + ")"
                    , refQueryName);
        }
        
        return chart;
    }
    
    /**
     * Removes the specified chart from the report specification and
     * replaces it with the equivalent pie chart.  
     *  
     * @param aCrnChart
     * @return an instance of CrnPieChart
     */
    public static CrnPieChart convert(AbstractCrnChart aCrnChart)
    {
        Element pieChartElement = generateReportSpecElement(aCrnChart);

        Element parent = aCrnChart.getElement().getParent();
        // The index is taken before removal and reused after, so the new chart takes the old one's
        // place: old at 2 in [a,b,old,c] becomes [a,b,c], then [a,b,new,c].
        int index = parent.elements().indexOf(aCrnChart.getElement());
        parent.remove(aCrnChart.getElement());
        parent.elements().add(index, pieChartElement);
        
        // The element is wrapped only after being inserted, because createFromDomElement needs its
        // page ancestor and document to build the XPath.
        return createFromDomElement(aCrnChart.getParentReport(), pieChartElement);
    }
    
    /**
     * Generates an XML snippet representing a pie chart supporting the 
     * series and categories contained in the supplied chart object model.
     *  
     * @param aCrnChart
     * @return the new pieChart element
     */
    static Element generateReportSpecElement(AbstractCrnChart aCrnChart)
    {
    	// The new chart reuses the source chart's query name as refQuery, so the data items it
    	// refers to stay valid.
    	Element pieChart = 
    		DocumentHelper.createElement("pieChart")
    		 		  .addAttribute("depth", "0")
    		 		  .addAttribute("class", "ch")
    					.addAttribute("refQuery", aCrnChart.getQueryName());
                        
        Element legend = DocumentHelper.createElement("legend")
                								.addAttribute("class", "lg");
        legend.addElement("legendPosition")
        			 .addElement("relativePosition");
                        
        legend.addElement("legendTitle")
                   	   .addAttribute("class", "lx");
        pieChart.add(legend);
        
        pieChart.addElement("axisTitle")
                		   .addAttribute("class", "at");
        
        pieChart.addElement("pieLabels")
                		   .addAttribute("class", "al");
        
        pieChart.addElement("style")
                	   .addElement("CSS")
                	   .addAttribute("value", "padding-left:5px; padding-right:5px; padding-top:5px; padding-bottom:5px");            
                                

        // The source chart's categories become the pie slices here, while its series become the
        // pies below.
        Element pieSlices = DocumentHelper.createElement("pieSlices");
        
        Element chartNode = pieSlices.addElement("chartNodes")
        									.addElement("chartNode");
        CrnChartUtil.addQueryItemRefsToChartNode(chartNode, aCrnChart.getCategories());                                
        pieChart.add(pieSlices);
                                
        Element pies = DocumentHelper.createElement("pies");
        
        chartNode = pies.addElement("chartNodes")
        									.addElement("chartNode");
        CrnChartUtil.addQueryItemRefsToChartNode(chartNode, aCrnChart.getSeries());                                
        pieChart.add(pies);                               
                                

        // are there any measures defined on the source chart?
        if (aCrnChart.getMeasure() != null)
        {
                // Only the measure's refItem is carried over into the new defaultChartMeasure.
                Element defaultChartMeasure = DocumentHelper
                    .createElement("defaultChartMeasure")
                    .addAttribute("refDataItem", aCrnChart.getMeasure().getRefItem());
                pieChart.add(defaultChartMeasure);
        }

        return pieChart;
    }

    /**
     * Expects the context element to be a pie chart element.
     */
    @Override
    public List<ChartSeriesItem> getSeriesItems() 
    {
    	ArrayList<ChartSeriesItem> dataItemsList = new ArrayList<ChartSeriesItem>();
	   	// One item is built per pieSlices element of the chart, not per member inside it.
	   	List<Element> slices = getElement().selectNodes("pieSlices");
	       for (Element slice : slices)
	       {
	    	   dataItemsList.add(new ChartSeriesItem(slice));
	       }

	       return dataItemsList;
    }
    
    public void changeMeasure(String aNewColumnName, String aNewColumnExpression,
			RegularAggregateEnum aRegularAggregate)
    {
		// The three-argument form always passes AggregateFunctionEnum.NONE as the aggregate
		// function.
		changeMeasure(aNewColumnName, aNewColumnExpression, aRegularAggregate, AggregateFunctionEnum.NONE);
    }
}
