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

/**
 * A report element representing a CRN bar chart.
 *
 */
public class CrnBarChart extends AbstractCrnChart {
   private static final Log log = LogFactory.getLog(CrnBarChart.class);

   /**
    * Matches combinationChart elements that hold a bar under combinationChartTypes and have
    * horizontal orientation. generateReportSpecElement emits exactly that shape, so
    * createFromReportSpec finds a converted chart again.
    */
   public static final String BAR_CHART_XPATH = "//combinationChart[combinationChartTypes/bar and @orientation=\"horizontal\"]";


   public CrnBarChart(CrnReport aParentReport, String anXpath, String aName, String aQueryName) {
      super(aParentReport, anXpath, aName, aQueryName);
   }

   /**
    * The chart is marked dirty even when nothing was removed; the returned flag says whether the
    * item was found.
    */
   @Override
   public boolean removeSeries(String aRefDataItem) {
      boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem,
            (Element)getElement().selectSingleNode("combinationChartTypes"), "bar");
      markDirty();
      return success;
   }

   @Override
   public boolean removeCategory(String aRefDataItem) {
      boolean success = CrnChartUtil.removeQueryItemFromChartHierarchyDom(aRefDataItem,
            (Element)getElement().selectSingleNode("commonClusters"));
      markDirty();
      return success;
   }

   /*
   <defaultChartMeasure refDataItem="dttm8"/>
   */

   @Override
   public void addDefaultMeasures(String aRefDataItem) {
      log.debug("Adding Default Measure");
      Element chartElement = getElement();

      Element defaultChartMeasure = chartElement.addElement("defaultChartMeasure");
      defaultChartMeasure.addAttribute("refDataItem", aRefDataItem);
   }

   /*
   <bar>
      <chartNodes>
         <chartNode>
            <chartNodeMembers>
               <chartNodeMember refDataItem="totalval7">
                  <chartContents>
                     <chartTextItem>
                        <dataSource>
                           <memberCaption/>
                        </dataSource>
                     </chartTextItem>
                  </chartContents>
               </chartNodeMember>
            </chartNodeMembers>
            <chartNestedNodes>
               <chartNode>
                  <chartNodeMembers>
                     <chartNodeMember refDataItem="totalval7">
                        <chartContents>
                           <chartTextItem>
                              <dataSource>
                                 <memberCaption/>
                              </dataSource>
                           </chartTextItem>
                        </chartContents>
                     </chartNodeMember>
                  </chartNodeMembers>
                  <chartNestedNodes>
                     <chartNode>
                        <chartNodeMembers>
                           <chartNodeMember refDataItem="dttm8">
                              <chartContents>
                                 <chartTextItem>
                                    <dataSource>
                                       <memberCaption/>
                                    </dataSource>
                                 </chartTextItem>
                              </chartContents>
                           </chartNodeMember>
                        </chartNodeMembers>
                     </chartNode>
                  </chartNestedNodes>
               </chartNode>
            </chartNestedNodes>
         </chartNode>
      </chartNodes>
   </bar>
   */

   @Override
   public void addNewSeries(int aSeriesIndexReference,
                            RelationalInsertionPointEnum aRelation,
                            String aNewColumnName,
                            String aNewColumnExpression,
                            RegularAggregateEnum aRegularAggregate,
                            AggregateFunctionEnum aAggregate,
                            SortEnum aSort,
                            boolean aSkipAddingNewDataItemToQuery) {
      // XPath positions start at 1 and count chartNodeMember elements in document order at any
      // depth under combinationChartTypes, so 1 is the top-level member of the first bar. Zero, or
      // a position past the last member, finds nothing and throws.
      Element referenceColumn = (Element)getElement().
            selectSingleNode("combinationChartTypes/descendant::chartNodeMember[" + aSeriesIndexReference + "]");
      if (referenceColumn != null) {
         addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate, aSort, aSkipAddingNewDataItemToQuery);
      } else {
         throw new IllegalArgumentException("Invalid index " + aSeriesIndexReference);
      }
   }

   @Override
   public void addNewSeries(int aOccurence,
                            String aInsertAtReference,
                            RelationalInsertionPointEnum aRelation,
                            String aNewColumnName,
                            String aNewColumnExpression,
                            RegularAggregateEnum aRegularAggregate,
                            AggregateFunctionEnum aAggregate,
                            SortEnum aSort,
                            boolean aSkipAddingNewDataItemToQuery) {
      // Unlike the index overload, a miss here is passed on as a null reference. The element
      // overload accepts null only for series-level insertion, where the new bar is appended to
      // combinationChartTypes.
      Element referenceColumn = (Element)getElement().
            selectSingleNode("combinationChartTypes/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"][" + aOccurence + "]");
      addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate, aSort, aSkipAddingNewDataItemToQuery);
   }

   @Override
   public void addNewSeries(String aInsertAtReference,
                            RelationalInsertionPointEnum aRelation,
                            String aNewColumnName,
                            String aNewColumnExpression,
                            RegularAggregateEnum aRegularAggregate,
                            AggregateFunctionEnum aAggregate,
                            SortEnum aSort,
                            boolean aSkipAddingNewDataItemToQuery) {
      // Only the first member whose refDataItem equals aInsertAtReference is used; a miss passes
      // null on, as in the occurrence overload.
      Element referenceColumn = (Element)getElement().
            selectSingleNode("combinationChartTypes/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");
      addNewSeries(referenceColumn, aRelation, aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate, aSort, aSkipAddingNewDataItemToQuery);
   }

   /**
    * Expects a chartNodeMember nested as chartNode/chartNodeMembers/chartNodeMember; the getParent
    * chains below count on that nesting.
    */
   void addNewSeries(Element aReferenceColumn, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aAggregate, SortEnum aSort, boolean aSkipAddingNewDataItemToQuery) {
      // When not skipped, the data item is added or updated in the chart's query before the DOM
      // changes, whichever relation follows.
      if (!aSkipAddingNewDataItemToQuery) {
         super.getParentReport().addOrUpdateQueryDataItem(getQueryName(), aNewColumnName, aNewColumnExpression, aRegularAggregate, aAggregate);
      }

      // Child insertion puts the new member in its own chartNode one level below the reference
      // chartNode. Whatever was nested under the reference moves one level further down, below the
      // new node. No sortList is written in this branch.
      if (aRelation.equals(RelationalInsertionPointEnum.CHART_NESTED_NODE_NEW) || (RelationalInsertionPointEnum.AS_CHILD.equals(aRelation))) {
         // adds a new nested node under the reference node
         Element nestedNode = (Element)aReferenceColumn.getParent().getParent().selectSingleNode("chartNestedNodes");
         Element newSeries = DocumentHelper.createElement("chartNestedNodes");
         Element chartNodeMember = newSeries.addElement("chartNode").addElement("chartNodeMembers").addElement("chartNodeMember");
         chartNodeMember.addAttribute("refDataItem", aNewColumnName).
               addElement("chartContents").
               addElement("chartTextItem").
               addElement("dataSource").
               addElement("memberCaption");

         // The old chartNestedNodes is detached before the new one is attached, so the reference
         // chartNode keeps a single chartNestedNodes. The old subtree ends up under the new
         // chartNode, the member's grandparent.
         if (nestedNode != null) {
            // we are adding a new nested node, so push down current nested node
            nestedNode.getParent().remove(nestedNode);
            List nodes = chartNodeMember.getParent().getParent().elements();
            nodes.add(nestedNode);
         }

         // dom4j's elements() list is backed by the element, so adding to it attaches the node.
         List existingSeries = aReferenceColumn.getParent().getParent().elements();
         existingSeries.add(newSeries);

      } else if (RelationalInsertionPointEnum.AS_PARENT.equals(aRelation)) {

         // create new series element
         Element newSeries = DocumentHelper.createElement("chartNode");
         // Parent insertion puts the new chartNode where the reference chartNode was, and moves
         // the reference chartNode under it inside a chartNestedNodes.
         Element chartNodeMember = newSeries.addElement("chartNodeMembers").addElement("chartNodeMember");
         chartNodeMember.addAttribute("refDataItem", aNewColumnName).
               addElement("chartContents").
               addElement("chartTextItem").
               addElement("dataSource").
               addElement("memberCaption");
         addSortElement(aNewColumnName, aSort, chartNodeMember);

         // add back existing
         Element nested = DocumentHelper.createElement("chartNestedNodes");
         List list = aReferenceColumn.getParent().getParent().getParent().elements();
         List newSeriesChildren = newSeries.elements();
         // The copy must be taken before the new chartNode replaces the reference chartNode.
         // The other chartNodes of the container stay in place.
         Element copy = aReferenceColumn.getParent().getParent().createCopy();
         list.set(list.indexOf(aReferenceColumn.getParent().getParent()), newSeries);
         nested.add(copy);
         // Appending after the chartNodeMembers built above keeps the order chartNodeMembers,
         // chartNestedNodes shown in the sample layout.
         newSeriesChildren.add(nested);



      } else {

         // adds a fresh new node at the series level
         int insertAtIndex;
         // Series-level insertion builds a whole new bar with one top-level member and places it
         // among the bar siblings under combinationChartTypes.
         Element newSeries = DocumentHelper.createElement("bar");
         Element chartNodeMember = newSeries.addElement("chartNodes").addElement("chartNode").addElement("chartNodeMembers").addElement("chartNodeMember");
         chartNodeMember.addAttribute("refDataItem", aNewColumnName).
               addElement("chartContents").
               addElement("chartTextItem").
               addElement("dataSource").
               addElement("memberCaption");
         addSortElement(aNewColumnName, aSort, chartNodeMember);

         if (aReferenceColumn == null) {
            insertAtIndex = 0;
            // The new bar goes after any existing series of this chart.
            Element combinationChartTypes = (Element)getElement().selectSingleNode("combinationChartTypes");
            combinationChartTypes.add(newSeries);
         } else {
            // Any relation other than BEFORE gives +1. The position of the member's bar among the
            // bars is used. Example: a member of the first bar with BEFORE gives 0 and is inserted
            // at 0; with AFTER it gives 1, which appends when only one bar exists.
            Element referenceBar = aReferenceColumn.getParent().getParent().getParent().getParent();
            insertAtIndex = referenceBar.getParent().elements().indexOf(referenceBar) + (RelationalInsertionPointEnum.BEFORE.equals(aRelation) ? 0 : 1);
            // Five parents up (chartNodeMembers, chartNode, chartNodes, bar,
            // combinationChartTypes) reaches the bar list only for a member of a top-level
            // chartNode.
            List existingSeries = aReferenceColumn.getParent().getParent().getParent().getParent().getParent().elements();

            if (existingSeries.size() <= insertAtIndex) {
               // just add it
               existingSeries.add(newSeries);
            } else {
               existingSeries.add(insertAtIndex < 0 ? 0 : insertAtIndex, newSeries);
            }
         }
      }

      markDirty();
   }

   /*
   <chartNode>
      <chartNodeMembers>
         <chartNodeMember refDataItem="locname9">
            <chartContents>
               <chartTextItem>
                  <dataSource>
                     <memberCaption/>
                  </dataSource>
               </chartTextItem>
            </chartContents>
            <sortList>
               <sortItem refDataItem="locname9" sortOrder="ascending"/>
            </sortList>
         </chartNodeMember>
      </chartNodeMembers>
      <chartNestedNodes>
         <chartNode>
            <chartNodeMembers>
               <chartNodeMember refDataItem="dttm8">
                  <chartContents>
                     <chartTextItem>
                        <dataSource>
                           <memberCaption/>
                        </dataSource>
                     </chartTextItem>
                  </chartContents>
                  <sortList>
                     <sortItem refDataItem="dttm8" sortOrder="ascending"/>
                  </sortList>
               </chartNodeMember>
            </chartNodeMembers>
            <chartNestedNodes>
               <chartNode>
                  <chartNodeMembers>
                     <chartNodeMember refDataItem="totalval7">
                        <chartContents>
                           <chartTextItem>
                              <dataSource>
                                 <memberCaption/>
                              </dataSource>
                           </chartTextItem>
                        </chartContents>
                        <sortList>
                           <sortItem refDataItem="totalval7" sortOrder="ascending"/>
                        </sortList>
                     </chartNodeMember>
                  </chartNodeMembers>
               </chartNode>
            </chartNestedNodes>
         </chartNode>
      </chartNestedNodes>
   </chartNode>
    */

   @Override
   public void addNewCategory(String aInsertAtReference,
                              RelationalInsertionPointEnum aRelation,
                              String aNewCategoryName,
                              String aNewCategoryExpression,
                              RegularAggregateEnum aRegularAggregate,
                              AggregateFunctionEnum aAggregate,
                              SortEnum aSort,
                              boolean aSkipAddingNewDataItemToQuery) {

      // When not skipped, the category's data item is added or updated in the chart's query before
      // any DOM change.
      if (!aSkipAddingNewDataItemToQuery) {
         super.getParentReport().addOrUpdateQueryDataItem(getQueryName(), aNewCategoryName, aNewCategoryExpression, aRegularAggregate, aAggregate);
      }

      // Only the first matching member under commonClusters is used; null when none matches.
      Element referenceColumn =  (Element)getElement().
            selectSingleNode("commonClusters/descendant::chartNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]");
      int insertAtIndex;
      Element newCategory = DocumentHelper.createElement("chartNodeMember");
      newCategory.addAttribute("refDataItem", aNewCategoryName).
            addElement("chartContents").
            addElement("chartTextItem").
            addElement("dataSource").
            addElement("memberCaption");
      // A sortList is written only for a non-null sort.
      if (aSort != null) {
         newCategory.addElement("sortList").addElement("sortItem").addAttribute("refDataItem", aNewCategoryName).addAttribute("sortOrder", aSort.getCrnValue());
      }

      // Child insertion dereferences the reference, so it needs a match; the null case below
      // applies only to the other relations. The existing chartNestedNodes is captured before the
      // new one is added, then moved under the new chartNode, pushing the old nesting one level
      // down.
      if (aRelation.equals(RelationalInsertionPointEnum.CHART_NESTED_NODE_NEW) || aRelation.equals(RelationalInsertionPointEnum.AS_CHILD)) {
         // we'll need to adjust some nesting here
         Element nestedNode = (Element)referenceColumn.getParent().getParent().selectSingleNode("chartNestedNodes");
         referenceColumn.getParent().getParent().addElement("chartNestedNodes").addElement("chartNode").addElement("chartNodeMembers").add(newCategory);
         if (nestedNode != null) {
            nestedNode.getParent().remove(nestedNode);
            newCategory.getParent().getParent().add(nestedNode);
         }
      } else if (referenceColumn == null) {
         insertAtIndex = 0;
         // The chart's commonClusters/chartNodes/chartNode/chartNodeMembers path is reused, or
         // built where missing.
         Element combinationChart = getElement();
         Element commonClusters = childOrNew(combinationChart, "commonClusters");
         Element chartNodes = childOrNew(commonClusters, "chartNodes");
         Element chartNode = childOrNew(chartNodes, "chartNode");
         Element chartNodeMembers = childOrNew(chartNode, "chartNodeMembers");
         chartNodeMembers.add(newCategory);

      } else {
         // This is the position among the reference's sibling members. A relation other than the
         // four listed keeps this position, so the new member lands just before the reference.
         insertAtIndex = referenceColumn.getParent().elements().indexOf(referenceColumn);

         if (aRelation.equals(RelationalInsertionPointEnum.BEFORE)) {
               // BEFORE keeps the reference's own index, so the new member goes in front of it.
         } else if (aRelation.equals(RelationalInsertionPointEnum.AFTER)) {
               insertAtIndex = insertAtIndex + 1;
         } else if (aRelation.equals(RelationalInsertionPointEnum.BEGINNING)) {
                insertAtIndex = 0;
         } else if (aRelation.equals(RelationalInsertionPointEnum.END)) {
                // size + 1 is always past the end, so END appends. Example: 3 members give 4,
                // which is at least 3.
                insertAtIndex = referenceColumn.getParent().elements().size() + 1;
         }
         List  existingSeries = referenceColumn.getParent().elements();

         // Any index outside 0 to size - 1 appends at the end.
         if (insertAtIndex < 0 || existingSeries.size() <= insertAtIndex) {
            // just add it
            existingSeries.add(newCategory);
         } else {
            existingSeries.add(insertAtIndex, newCategory);
         }
      }

      markDirty();
   }

   @Override
   public void changeSeriesOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy) {
      CrnChartUtil.changeSeriesOrder((Element)getElement().selectSingleNode("combinationChartTypes")
            , aNewCrnChartQueryItemHierarchy, "bar");
      markDirty();
   }

   @Override
   public void changeCategoryOrder(CrnChartQueryItemHierarchy aNewCrnChartQueryItemHierarchy) {
      CrnChartUtil.changeQueryItemOrder((Element)getElement().selectSingleNode("commonClusters")
            , aNewCrnChartQueryItemHierarchy);
      markDirty();
   }

   @Override
   public CrnChartTypeEnum getType() {
      return CrnChartTypeEnum.BAR;
   }

   /**
    * Utility method which scans the report spec XML and populates objects fields for series, categories & measure
    */
   @Override
   protected void parseChartDetails() {
      Element chartElement = getElement();

      // measure is set only when a defaultChartMeasure exists; otherwise the field keeps its
      // earlier value.
      Element measureElement = (Element)chartElement.selectSingleNode("defaultChartMeasure");
      if (measureElement != null) {
         measure = QueryItemRef.createFromDomElement(measureElement);
      }

      // Series are read from the bar chartNodes under combinationChartTypes; categories come from
      // the first commonClusters/chartNodes.
      series = CrnChartUtil.processChartHierarchy(
            (Element)chartElement.selectSingleNode("combinationChartTypes"), "bar/chartNodes");

      categories = CrnChartUtil.processChartNodes((Element)chartElement.selectSingleNode("commonClusters/chartNodes"));
   }

   /**
    * Creates a set of chart objects from a report spec
    * @param aReport report this chart will be part of
    * @param aReportSpecDoc report spec with which this chart will be extracted from
    * @return the bar charts found in the report spec
    */
   public static CrnBarChart[] createFromReportSpec(CrnReport aReport, Document aReportSpecDoc) {
      // Returns an empty array when the spec has no horizontal bar chart.
      final List barChartNodes = aReportSpecDoc.selectNodes(BAR_CHART_XPATH);

      // copy elements to a list of the correct final type
      List result = new ArrayList(barChartNodes.size());
      Iterator itor = barChartNodes.iterator();
      while (itor.hasNext()) {
         result.add(createFromDomElement(aReport, (Element)itor.next()));
      }

      // convert & return
      return (CrnBarChart[])result.toArray(new CrnBarChart[result.size()]);
   }

   /**
    * Factory method for this type of report element
    * @param aReport report element will belong to
    * @param aElement report spec DOM that element will wrap (nested within)
    * @return a linked report element object
    */
   public static CrnBarChart createFromDomElement(CrnReport aReport, Element aElement) {
      /**
       * get a tolerant XPath for this, relative to the enclosing page; falls back to the unique path if it
       * does not resolve back to this element.
       */
      Element page = (Element)aElement.selectSingleNode("ancestor::page");
      // The element must have a page ancestor, or this throws. Example: page "Main" gives
      // //page[@name='Main']/ followed by the unique path below that page.
      String tolerantXpath = "//page[@name='" + page.attributeValue("name") + "']/" + aElement.getUniquePath(page);

      // do a verify
      Element verify = (Element)(aElement.getDocument().selectSingleNode(tolerantXpath));
      // Falls back to the absolute unique path when the page-relative path selects nothing or
      // another element, for instance when an earlier page has the same name.
      if (verify == null || !verify.equals(aElement)) {
         log.error("\n\n\n\t\t\t*** failed to compute tolerant xpath for List, list unique path is [" +
                  aElement.getUniquePath() + "], computed tolerant path was [" + tolerantXpath + "], report spec is : \n\n" +
                  aElement.getDocument().asXML() + "\n\n");
         tolerantXpath = aElement.getUniquePath();
      }

      String refQueryName = aElement.attributeValue("refQuery");

      final CrnBarChart chart;
      // The environment flag picks the Wizardable subclass. Both get the name "<page> - Bar Chart
      // (<refQuery>)", e.g. "Main - Bar Chart (Q1)".
      if (RclEnvironment.useWizardableReportWrappers()) {
         chart = new WizardableCrnBarChart(
              aReport,
              tolerantXpath,
              page.attributeValue("name") + " - Bar Chart (" + refQueryName + ")",
              refQueryName);
      } else {
         chart = new CrnBarChart(
               aReport,
               tolerantXpath,
               page.attributeValue("name") + " - Bar Chart (" + refQueryName + ")",
               refQueryName);
      }
      return chart;
   }

   /**
    * Converts the type of chart to this type
    * @param aCrnChart chart to convert
    * @return converted result
    */
   public static CrnBarChart convert(AbstractCrnChart aCrnChart) {
      Element barChartElement = generateReportSpecElement(aCrnChart);

      Element parent = aCrnChart.getElement().getParent();
      // The index is taken before removal, so the new element takes the old one's place among its
      // siblings.
      int index = parent.elements().indexOf(aCrnChart.getElement());
      parent.remove(aCrnChart.getElement());
      List elements = parent.elements();
      elements.add(index, barChartElement);

      // The new element is attached first because createFromDomElement needs its page ancestor and
      // document to build the path.
      return CrnBarChart.createFromDomElement(aCrnChart.getParentReport(), barChartElement);
   }


   /**
    * Generates the report spec XML from a CRN chart
    *
    * @param aCrnChart chart to create report spec representation of
    * @return the DOM representing the chart
    */
   static Element generateReportSpecElement(AbstractCrnChart aCrnChart) {
      // The xml representation of the chart component
      Element combinationChart = DocumentHelper.createElement("combinationChart").
            addAttribute("depth", "0").
            addAttribute("orientation", "horizontal").
            addAttribute("class", "ch").
            addAttribute("refQuery", aCrnChart.getQueryName());

      // legend
      Element legend = DocumentHelper.createElement("legend").addAttribute("class", "lg");
      // set the legend position
      legend.addElement("legendPosition").addElement("relativePosition");
      legend.addElement("legendTitle").addAttribute("class", "lx");
      combinationChart.add(legend);

      Element ordinalAxis = DocumentHelper.createElement("ordinalAxis").addAttribute("class", "al");
      ordinalAxis.addElement("axisTitle").addAttribute("class", "at");
      ordinalAxis.addElement("axisLine").addAttribute("color", "black");
      combinationChart.add(ordinalAxis);

      Element numericalAxisY1 = DocumentHelper.createElement("numericalAxisY1").addAttribute("class", "al");
      numericalAxisY1.addElement("axisTitle").addAttribute("class", "at");
      numericalAxisY1.addElement("gridlines").addAttribute("color", "#cccccc");
      numericalAxisY1.addElement("axisLine").addAttribute("color", "black");
      combinationChart.add(numericalAxisY1);

      // chart nodes
      Element combinationChartTypes = DocumentHelper.createElement("combinationChartTypes");
      // All series go under a single bar chartNode. Together with the horizontal orientation, this
      // is what BAR_CHART_XPATH selects.
      Element chartNode = combinationChartTypes.addElement( "bar").addElement("chartNodes").addElement("chartNode");
      CrnChartUtil.addQueryItemRefsToChartNode(chartNode, aCrnChart.getSeries());
      combinationChart.add(combinationChartTypes);

      // build style element
      Element style = DocumentHelper.createElement("style");
      style.addElement("CSS").addAttribute("value", "padding-left:5px; padding-right:5px; padding-top:5px; padding-bottom:5px");
      combinationChart.add(style);

      // common clusters
      Element commonClusters = DocumentHelper.createElement("commonClusters");
      chartNode = commonClusters.addElement("chartNodes").addElement("chartNode");
      CrnChartUtil.addQueryItemRefsToChartNode(chartNode, aCrnChart.getCategories());
      combinationChart.add(commonClusters);

      // if measure exist, output it
      if (aCrnChart.getMeasure() != null) {
         // defaultChartMeasure is written only when the source chart has a measure.
         Element defaultChartMeasure = DocumentHelper.createElement("defaultChartMeasure").
            addAttribute("refDataItem", aCrnChart.getMeasure().getRefItem());
         combinationChart.add(defaultChartMeasure);
      }

      return combinationChart;
   }


   @Override
   public List<ChartSeriesItem> getSeriesItems() {
     ArrayList<ChartSeriesItem> itemList = new ArrayList<ChartSeriesItem>();
     // One item per direct child of combinationChartTypes, that is one per bar, not per nested
     // member. The list is empty when there are none.
     List<Element> seriesElements = (List<Element>) getElement().selectNodes("combinationChartTypes/*");
     for (Element seriesElement: seriesElements) {
       itemList.add(new ChartSeriesItem(seriesElement));
     }

      return itemList;
   }

   // overload that uses no aggregate function
   public void changeMeasure(String aNewMeasureName, String aNewMeasureExpression, RegularAggregateEnum aRegularAggregate) {
      // Passes AggregateFunctionEnum.NONE as the aggregate function.
      changeMeasure(aNewMeasureName, aNewMeasureExpression, aRegularAggregate, AggregateFunctionEnum.NONE);
   }
}
