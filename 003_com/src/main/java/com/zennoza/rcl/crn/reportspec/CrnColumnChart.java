/*
 * Wraps a vertical bar combinationChart element in a report spec DOM and edits that element in
 * place. Series live as bar elements under combinationChartTypes, each holding a
 * chartNodes/chartNode/chartNodeMembers/chartNodeMember chain. Categories live under
 * commonClusters. Every add first registers the new data item in the parent report's query unless
 * told to skip, then rebuilds or moves DOM nodes around a reference chartNodeMember, then calls
 * markDirty. The static factories find matching chart elements by XPath and wrap each one with an
 * XPath anchored on its page name, and convert swaps another chart's element for a freshly
 * generated column chart element in the same slot.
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

public class CrnColumnChart extends AbstractCrnChart {
	private static final Log log = LogFactory.getLog(CrnColumnChart.class);

	public static final String COLUMN_CHART_XPATH = "//combinationChart[combinationChartTypes/bar and not(@orientation=\"horizontal\")]"; 
	
	public CrnColumnChart(CrnReport aParentReport, String anXpath, String aName, String aQueryName){
		super(aParentReport, anXpath, aName, aQueryName);
	}
	
	@Override
	public boolean removeSeries(String aRefDataItem){
		// Only the bar hierarchy under combinationChartTypes is searched. markDirty runs whether
		// or not anything was removed.
		boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem, (Element) getElement().selectSingleNode("combinationChartTypes"), "bar");
		markDirty();
		return success;
	}
		
	@Override
  public void addDefaultMeasures(String aRefDataItem) {
  	log.debug("Adding Default Measure");
		
		Element chartElement = getElement();
		
		// Each call appends another defaultChartMeasure. parseChartDetails reads back only the
		// first one, through selectSingleNode.
		Element defaultChartMeasure = chartElement.addElement("defaultChartMeasure");
		defaultChartMeasure.addAttribute("refDataItem", aRefDataItem);
  }

	@Override
  public boolean removeCategory(String aRefDataItem){
		// Categories are removed from the commonClusters hierarchy only, and markDirty runs even
		// when nothing matched.
		boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem, (Element) getElement().selectSingleNode("commonClusters"));
		markDirty();
		return success;
	}
	
	@Override
  public void addNewSeries(	int aSeriesIndexReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, 
			String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery) {
		// The positional predicate is 1-based and counts chartNodeMember descendants of
		// combinationChartTypes in document order. For example, 1 picks the first series member
		// even when it is nested. If nothing matches, a null reference goes on to the shared
		// method.
		Element referenceColumn = (Element) getElement().selectSingleNode("combinationChartTypes/descendant::chartNodeMember["+aSeriesIndexReference+"]");
		addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate, aSort, aSkipAddingNewDataItemToQuery);
	}
	
	@Override
  public void addNewSeries(	String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, 
			String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery){
		// The reference name is placed inside a double-quoted XPath literal, so it must not
		// contain a double quote. The first member with that refDataItem in document order is
		// used.
		Element referenceColumn = (Element) getElement().selectSingleNode("combinationChartTypes/descendant::chartNodeMember[@refDataItem=\""+aInsertAtReference+"\"]");
		
		addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate, aSort, aSkipAddingNewDataItemToQuery);
	}
	
	@Override
  public void addNewSeries(	int aOccurence, String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, 
				String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery){
		// The occurrence is 1-based among the members whose refDataItem matches. For example, 2
		// selects the second member bound to that data item.
		Element referenceColumn = (Element) getElement().selectSingleNode("combinationChartTypes/descendant::chartNodeMember[@refDataItem=\""+aInsertAtReference+"\"]["+aOccurence+"]");
		addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate, aSort, aSkipAddingNewDataItemToQuery);
	}
	
	/**
	 * Shared worker for the three public overloads. A nested relation puts the new member one
	 * level below the reference chartNode. AS_PARENT puts a new chartNode in the reference
	 * chartNode's place. Any other relation creates a whole new bar before or after the
	 * reference's bar. The nested and AS_PARENT branches dereference aReferenceColumn, so they
	 * need a match.
	 */
	void addNewSeries(Element aReferenceColumn, RelationalInsertionPointEnum aRelation, String aNewColumnName, 
    String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery)					
  {
	    // The query item is added before the DOM is touched, so the new refDataItem names an
	    // existing data item.
	    if (!aSkipAddingNewDataItemToQuery)
	        super.getParentReport().addOrUpdateQueryDataItem(super.getQueryName(), aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate);
	     
	    // In this branch the reference member's grandparent is its chartNode. The new
	    // chartNestedNodes is appended under that chartNode, and any chartNestedNodes it already
	    // had is moved beneath the new member's chartNode. The new series then sits between the
	    // reference and its former children.
	    if (aRelation.equals(RelationalInsertionPointEnum.CHART_NESTED_NODE_NEW) || RelationalInsertionPointEnum.AS_CHILD.equals(aRelation))
	    {                   	  			
	        // get previous nested nodes
	        Element nestedNode = (Element) aReferenceColumn.getParent().getParent().selectSingleNode("chartNestedNodes");
	            					
	        // create new node
	        Element newSeries =  DocumentHelper.createElement("chartNestedNodes");
	        // Each addElement returns the child it creates, so chartNodeMember ends up as the
	        // deepest node of the new chain, not the outer chartNestedNodes.
	        Element chartNodeMember = newSeries.addElement("chartNode").addElement("chartNodeMembers").addElement("chartNodeMember");
	        chartNodeMember.addAttribute("refDataItem", aNewColumnName).addElement("chartContents").addElement("chartTextItem")
	        				.addElement("dataSource").addElement("memberCaption");
	        // A null sort or DONT_SORT adds no sortList. Otherwise the sortList goes on the member
	        // and sorts by the new data item itself.
	        if (aSort != null && !aSort.equals(SortEnum.DONT_SORT))
	        	chartNodeMember.addElement("sortList").addElement("sortItem").addAttribute("refDataItem", aNewColumnName)
	        					.addAttribute("sortOrder", aSort.getCrnValue());
	    	
	        if (nestedNode != null)
	        {
	            // The old nested node is detached first because a dom4j node with a parent cannot
	            // be added elsewhere. The live element list of the new chartNode then takes it
	            // after chartNodeMembers.
	            nestedNode.getParent().remove(nestedNode);
	            List nodes = chartNodeMember.getParent().getParent().elements();
	            nodes.add(nestedNode);
	        	}
	            // get the list of elements into which we will insert the new column
	            List existingSeries = aReferenceColumn.getParent().getParent().elements();
	            
	            // existingSeries is the reference chartNode's live child list, so appending to it
	            // places the new chartNestedNodes as that chartNode's last child.
	            existingSeries.add(newSeries);
	        }
	    else //new series
	    {    	
	    	    // The reference member's grandparent is its chartNode and the next level up is the
	    	    // chartNodes container. A copy of that chartNode is taken first, then the reference
	    	    // chartNode is removed from the container. The new chartNode takes its slot, with
	    	    // the copy nested beneath it, and sibling chartNodes stay in place.
	    	    if (RelationalInsertionPointEnum.AS_PARENT.equals(aRelation))
		        {
		            Element newSeries = DocumentHelper.createElement("chartNode");
		            Element chartNodeMember =  newSeries.addElement("chartNodeMembers").addElement("chartNodeMember");
		            chartNodeMember.addAttribute("refDataItem", aNewColumnName)
		                .addElement("chartContents").addElement("chartTextItem").addElement("dataSource")
		                .addElement("memberCaption");
		            // In this branch the sortList is attached to the new chartNode, not to its
		            // chartNodeMember.
		            if (aSort != null && !aSort.equals(SortEnum.DONT_SORT))
		            	newSeries.addElement("sortList").addElement("sortItem")
		                				.addAttribute("refDataItem", aNewColumnName)
		                				.addAttribute("sortOrder", aSort.getCrnValue());
		            
		            // This adds series as parents
		                    // so need to add a nested node to hold current series children
        			Element nested = DocumentHelper.createElement("chartNestedNodes");
		            // get the list of elements into which we will insert the new column
		            List list = aReferenceColumn.getParent().getParent().getParent().elements();
		            List newSeriesChildren = newSeries.elements();
		            Element copy = aReferenceColumn.getParent().getParent().createCopy();
		            // The index is read before the removal, so the new chartNode is inserted at
		            // exactly the slot the reference chartNode left.
		            int refIndex = list.indexOf(aReferenceColumn.getParent().getParent());
		            list.remove(refIndex);
		            nested.add(copy);
		            list.add(refIndex, newSeries);
		            // nested is added after chartNodeMembers, so the new chartNode's member comes
		            // first and the copied former chartNode follows beneath it.
		            newSeriesChildren.add(nested);
		        }
		        else // as sibling
	        {
	            // the new series goes into its own bar
	            Element newSeries = DocumentHelper.createElement("bar");
	            Element chartNodeMember =  newSeries.addElement("chartNodes").addElement("chartNode")
	            		.addElement("chartNodeMembers").addElement("chartNodeMember");
	            chartNodeMember.addAttribute("refDataItem", aNewColumnName)
	            .addElement("chartContents").addElement("chartTextItem").addElement("dataSource")
	            .addElement("memberCaption");
	            if (aSort != null && !aSort.equals(SortEnum.DONT_SORT))
	            	chartNodeMember.addElement("sortList").addElement("sortItem")
	            					.addAttribute("refDataItem", aNewColumnName)
	            					.addAttribute("sortOrder",aSort.getCrnValue());
	            
	            
	            // A null reference, such as an index or name that matched nothing, falls back to
	            // appending the bar at the end.
	            if (aReferenceColumn == null)
	            {
	                // add to end
	                int insertAtIndex = 0;
	                // The new bar is appended after all existing series of this chart.
	                Element combinationChartTypes = (Element) getElement().selectSingleNode("combinationChartTypes");
	                combinationChartTypes.add(newSeries);
	            }
	            else 
	            {
                // insert at this position
                List existingSeries = aReferenceColumn.getParent().getParent().getParent().getParent().getParent().elements();
                // Five parents up from the member is combinationChartTypes, and four up is the
                // reference's bar. BEFORE keeps the bar's index; any other relation adds 1.
                // Example: bars [A,B,C] with the reference in B at index 1 and AFTER give 2, so
                // the new bar goes between B and C. A reference in C with AFTER gives 3, which
                // equals the size, so the bar is appended.
                int insertAtIndex = existingSeries.indexOf(aReferenceColumn.getParent().getParent().getParent().getParent()) + (RelationalInsertionPointEnum.BEFORE.equals(aRelation) ? 0 : 1);
                
                if (existingSeries.size()<=insertAtIndex)
                        existingSeries.add(newSeries);
                else
                {
                    // indexOf returns -1 when the bar is not in the list. With BEFORE that index
                    // is clamped to 0, so the new bar goes first.
                    existingSeries.add(insertAtIndex<0 ? 0 : insertAtIndex,newSeries);
                }
            	}
	        }
    	}
    // A single markDirty call covers all three branches.
    markDirty();
	}
	
	/**
	 * Adds a new category. The data item is added to the query as well
	 * unless aSkipAddingNewDataItemToQuery is set.
	 * 
	 * @param aInsertAtReference
	 * @param aRelation
	 * @param aNewCategoryName
	 * @param aNewCategoryExpression
	 * @param aRegularAggregate
	 * @param aAggregate
	 * @param aSort
	 * @param aSkipAddingNewDataItemToQuery
	 */
	@Override
  public void addNewCategory(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewCategoryName, 
			String aNewCategoryExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery){
		
	    // As with series, the query item is registered before the category is placed in the DOM.
	    if (!aSkipAddingNewDataItemToQuery)
		super.getParentReport().addOrUpdateQueryDataItem(super.getQueryName(), aNewCategoryName, aNewCategoryExpression, aRegularAggregate, aAggregate);
		
		// Only commonClusters is searched, and the first matching member in document order wins.
		// No match makes referenceColumn null.
		Element referenceColumn = (Element) getElement().selectSingleNode("commonClusters/descendant::chartNodeMember[@refDataItem=\""+aInsertAtReference+"\"]");
		// The new member is built detached, so each branch below can attach it exactly once.
		Element newCategory = DocumentHelper.createElement("chartNodeMember") ;
		newCategory.addAttribute("refDataItem", aNewCategoryName)
		.addElement("chartContents").addElement("chartTextItem").addElement("dataSource")
		.addElement("memberCaption");
		if (aSort != null && !aSort.equals(SortEnum.DONT_SORT)){
			newCategory.addElement("sortList").addElement("sortItem")
			.addAttribute("refDataItem", aNewCategoryName)
			.addAttribute("sortOrder",aSort.getCrnValue());
		}
		
	  // There is no AS_PARENT case for categories. That relation falls to the sibling branch and
	  // inserts in front of the reference.
	  if (aRelation.equals(RelationalInsertionPointEnum.CHART_NESTED_NODE_NEW) || aRelation.equals(RelationalInsertionPointEnum.AS_CHILD)) 
	  {
	      // get previous nested nodes
	      Element nestedNode = (Element) referenceColumn.getParent().getParent().selectSingleNode("chartNestedNodes");
	      
	      
	      // The new category sits in a fresh chartNestedNodes/chartNode/chartNodeMembers chain
	      // appended under the reference's chartNode.
	      referenceColumn.getParent().getParent().addElement("chartNestedNodes").addElement("chartNode")
	      								.addElement("chartNodeMembers")
	      								.add(newCategory);
	      
	      if (nestedNode != null)
	      {
	          nestedNode.getParent().remove(nestedNode);
	          // The member's grandparent is its new chartNode, so the reference's former children
	          // end up one level below the new category.
	          newCategory.getParent().getParent().add(nestedNode);
        }	
      }
	  else // as sibling
	  {
        // With no reference match, the commonClusters/chartNodes/chartNode/chartNodeMembers
        // path is reused, or built where missing, under this chart.
        if (referenceColumn == null)
        {
            // add to end of chart
            int insertAtIndex = 0;
            Element combinationChart = getElement();
							Element commonClusters = childOrNew(combinationChart, "commonClusters");
							Element chartNodes = childOrNew(commonClusters, "chartNodes");
							Element chartNode = childOrNew(chartNodes, "chartNode");
							Element chartNodeMembers = childOrNew(chartNode, "chartNodeMembers");
							chartNodeMembers.add(newCategory);
            				
	        }
	        else 
	        {
            // insert at this position, but check insert before/after
            int insertAtIndex = referenceColumn.getParent().elements().indexOf(referenceColumn);
            
            // BEGINNING forces 0. END uses size+1, which always falls through to an append. Any
            // other relation, BEFORE included, keeps the reference's own index and inserts in
            // front of it.
            if (aRelation.equals(RelationalInsertionPointEnum.AFTER))
                insertAtIndex++;
            else if (aRelation.equals(RelationalInsertionPointEnum.BEGINNING))
                insertAtIndex = 0;
            else if (aRelation.equals(RelationalInsertionPointEnum.END))
                insertAtIndex = referenceColumn.getParent().elements().size()+1;
            
            // The live member list of the reference's parent is changed directly. Example: members
            // [X,Y,Z], reference Y, AFTER gives 2, so the category is inserted before Z. With
            // reference Z, AFTER gives 3, which is not less than the size, so it is appended.
            List existingSeries = referenceColumn.getParent().elements();
            if (insertAtIndex >= 0 && existingSeries.size()>insertAtIndex)
                existingSeries.add(insertAtIndex,newCategory);
            else
                existingSeries.add(newCategory);
        	}
		}			
	  
    markDirty();
	}

	@Override
  public void changeSeriesOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy){
		
		// Series reordering runs over the bar hierarchy under combinationChartTypes, with "bar" as
		// the series element name.
		CrnChartUtil.changeSeriesOrder((Element) getElement().selectSingleNode("combinationChartTypes"), aNewCrnChartQueryItemHierarchy, "bar");
    markDirty();
  }

	@Override
  public void changeCategoryOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy){
		
		// Category reordering works on the commonClusters hierarchy only.
		CrnChartUtil.changeQueryItemOrder((Element) getElement().selectSingleNode("commonClusters"), aNewCrnChartQueryItemHierarchy);
    markDirty();
  }

	@Override  
  public CrnChartTypeEnum getType()	{
		return CrnChartTypeEnum.COLUMN;
	}
	
	@Override
  protected void parseChartDetails(){
		// Fills the inherited measure, series and categories fields from the wrapped element.
		// measure stays unchanged when no defaultChartMeasure exists, and categories come from the
		// first commonClusters/chartNodes only.
		Element chartElement = getElement();
		
		Element measureElement = (Element) chartElement.selectSingleNode("defaultChartMeasure");
		if (measureElement != null) {
			measure = QueryItemRef.createFromDomElement(measureElement);
		}
		
		series = CrnChartUtil.processChartHierarchy((Element) chartElement.selectSingleNode("combinationChartTypes"), "bar/chartNodes");
		categories = CrnChartUtil.processChartNodes((Element) chartElement.selectSingleNode("commonClusters/chartNodes"));
	}
	
	/**
	 * Finds all column charts in a report spec document.
	 * 
	 * @param aReport The report the charts belong to
	 * @param aReportSpecDoc The report spec document
	 * @return An array of CrnColumnChart
	 */
	public static CrnColumnChart[] createFromReportSpec(CrnReport aReport, Document aReportSpecDoc) {
		// Charts come back in document order. A spec with no matching chart yields an empty array.
		List barChartNodes = aReportSpecDoc.selectNodes(COLUMN_CHART_XPATH);
		List result = new ArrayList(barChartNodes.size());
		for (Iterator itor=barChartNodes.iterator();itor.hasNext(); ) {
			result.add(createFromDomElement(aReport, (Element) itor.next()));
		}
		
		return (CrnColumnChart[]) result.toArray(new CrnColumnChart[result.size()]);
	}
	public static CrnColumnChart createFromDomElement(CrnReport aReport, Element aElement){
		// The element must sit inside a page, because page is dereferenced just below.
		Element page = (Element) aElement.selectSingleNode("ancestor::page");
		// The XPath is anchored by the page's name plus the element's path relative to that page.
		// The name goes into a single-quoted literal, so a name with an apostrophe fails to
		// resolve and ends in the fallback.
		String tolerantXpath = "//page[@name='"+page.attributeValue("name")+"']/" + aElement.getUniquePath(page);
		Element verify = (Element) aElement.getDocument().selectSingleNode(tolerantXpath);
		
		// The anchored path is resolved again and must return this same element. If it does not,
		// an error is logged with the whole spec and the document-absolute unique path is used.
		if (verify == null || !verify.equals(aElement)){
			log.error("\n\n\n\t\t\t*** failed to compute tolerant xpath for List, list unique path is ["+aElement.getUniquePath()+"], computed tolerant path was [" + tolerantXpath + "], report spec is : \n\n" + aElement.getDocument().asXML() + "\n\n");
			tolerantXpath = aElement.getUniquePath();			
		}
		String refQueryName = aElement.attributeValue("refQuery");
		CrnColumnChart chart;
		// The environment flag decides whether the wizardable subclass is built. Either way the
		// display name is the page name, then " - Column Chart (", the query name and ")".
		if(RclEnvironment.useWizardableReportWrappers()){
			chart = new WizardableCrnColumnChart(aReport, tolerantXpath, page.attributeValue("name")+ " - Column Chart ("+refQueryName+")", refQueryName);
		}else{
			chart = new CrnColumnChart(aReport, tolerantXpath, page.attributeValue("name")+ " - Column Chart ("+refQueryName+")", refQueryName);
		}
		return chart;
	}
	public static CrnColumnChart convert(AbstractCrnChart aCrnChart){
		// Only the source chart's query name, series, categories and measure go into the new
		// element.
		Element columnChartElement = generateReportSpecElement(aCrnChart);
		Element parent = aCrnChart.getElement().getParent();
		int index = parent.elements().indexOf(aCrnChart.getElement());
		parent.remove(aCrnChart.getElement());
		// dom4j's elements() list is live, so inserting at the old index puts the new chart
		// exactly where the removed one stood among its siblings. The returned wrapper points at
		// the new element.
		parent.elements().add(index, columnChartElement);
		return createFromDomElement(aCrnChart.getParentReport(), columnChartElement);
	}
	
	
	static Element generateReportSpecElement(AbstractCrnChart aCrnChart){
		
		// Builds a fresh chart in a fixed child order: legend, ordinalAxis, numericalAxisY1,
		// combinationChartTypes, style, commonClusters and an optional defaultChartMeasure.
		Element combinationChart = DocumentHelper.createElement("combinationChart")
		.addAttribute("depth", "0").addAttribute("orientation", "vertical")
		.addAttribute("class", "ch")
		.addAttribute("refQuery",aCrnChart.getQueryName());
		
		//############# Legend START
		Element legend = DocumentHelper.createElement("legend").addAttribute("class","lg");
		legend.addElement("legendPosition").addElement("relativePosition");
    legend.addElement("legendTitle").addAttribute("class", "lx");

    combinationChart.add(legend);
    //############ Legend END

    //############# X Axis START
    Element ordinalAxis = DocumentHelper.createElement("ordinalAxis").addAttribute("class", "al");

    ordinalAxis.addElement("axisTitle").addAttribute("class", "at");
    ordinalAxis.addElement("axisLine").addAttribute("color", "black");
    
    combinationChart.add(ordinalAxis);
    //############# X Axis END
    
    //############# Y Axis START
    Element numericalAxisY1 = DocumentHelper.createElement("numericalAxisY1").addAttribute("class", "al");
    numericalAxisY1.addElement("axisTitle").addAttribute("class", "at");
    numericalAxisY1.addElement("gridlines").addAttribute("color", "#cccccc");
    numericalAxisY1.addElement("axisLine").addAttribute("color", "black");
    combinationChart.add(numericalAxisY1);
    //############# Y Axis END
    
    //############# Chart Node START
    Element combinationChartTypes = DocumentHelper.createElement("combinationChartTypes");
    // All series go into a single chartNode of a single bar, not into one bar each.
    Element chartNode = combinationChartTypes.addElement("bar").addElement("chartNodes").addElement("chartNode");
		// element("bar") returns the first bar child, which is the one just created.
		combinationChartTypes.element("bar").addAttribute("valueType", "stacked");
    
    CrnChartUtil.addQueryItemRefsToChartNode(chartNode, aCrnChart.getSeries());
    combinationChart.add(combinationChartTypes);
    //############# Chart Node END
    
    //############# Style START
    Element style = DocumentHelper.createElement("style");

    style.addElement("CSS").addAttribute("value", "padding-left:5px; padding-right:5px; padding-top:5px; padding-bottom:5px");
    combinationChart.add(style);
    //############# Style END
    
    //############# Cluster START
    Element commonClusters = DocumentHelper.createElement("commonClusters");
    // chartNode is reused here for the single cluster chartNode that holds every category.
    chartNode = commonClusters.addElement("chartNodes").addElement("chartNode");
    
    CrnChartUtil.addQueryItemRefsToChartNode(chartNode, aCrnChart.getCategories());
    combinationChart.add(commonClusters);
    //############# Cluster END
    
    //############# Default Chart Measure START    
    if (aCrnChart.getMeasure() != null) {
	    // The measure element is written only when the source chart has a measure, and it records
	    // only its refItem.
	    Element defaultChartMeasure = DocumentHelper.createElement("defaultChartMeasure").addAttribute("refDataItem", aCrnChart.getMeasure().getRefItem());
	    
	    combinationChart.add(defaultChartMeasure);    
    }		// END IF
    //############# Default Chart Measure END

		return combinationChart;
	}

	@Override
	public List<ChartSeriesItem> getSeriesItems() {
		ArrayList<ChartSeriesItem> itemList = new ArrayList<ChartSeriesItem>();
		// Each direct child of combinationChartTypes becomes one item in document order, whatever
		// its element name.
		List<Element> seriesElements = getElement().selectNodes("combinationChartTypes/*");
		for(Element seriesElement : seriesElements){
			itemList.add(new ChartSeriesItem(seriesElement));
		}
		return itemList;
	}
  public void changeMeasure(String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate) {
    // The aggregate function is fixed to NONE for callers that pass only a regular aggregate.
    changeMeasure(aNewColumnName, aNewColumnExpression, aRegularAggregate, AggregateFunctionEnum.NONE);
  } // END SUB changeMeasure(String, String, RegularAggregateEnum)
}
