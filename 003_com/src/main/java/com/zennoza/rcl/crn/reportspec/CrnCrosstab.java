/*
 * Wraps one crosstab element of a report specification (a dom4j XML tree) and edits it in place:
 * row and column nodes, sorts, static and conditional styles, data formats, summaries and the
 * default measure, often while also adding or renaming data items in the crosstab's query through
 * the parent report. Targets are located by XPath below getElement(), mostly by a
 * crosstabNodeMember's refDataItem. Intersection cells are keyed by the edgeLocation values of one
 * row member and one column member. Row, column and default-measure QueryItemRefs are parsed
 * lazily into three cached fields, and most mutators end with markDirty() so the next reader
 * reparses the edited tree.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnUtil;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortDirective;
import com.zennoza.rcl.crn.SortEnum;
import com.zennoza.rcl.crn.reportspec.format.DataFormat;
import com.zennoza.rcl.crn.reportspec.style.CrnStyle;
import com.zennoza.rcl.crn.reportspec.style.NamedConditionalStyle;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;

/**
 * The inherited accessors getElement(), getXpath(), getName(), getQueryName() and
 * getParentReport() are the only way this class reaches the report spec, so every edit below goes
 * through them.
 */
public class CrnCrosstab extends AbstractCoarseGrainedVisualElement
{
   private static final Log log = LogFactory.getLog(CrnCrosstab.class);

   /**
    * Document-wide search: it matches crosstab elements at any depth and on every page, in
    * document order, which is the order createFromReportSpec returns them in.
    */
   public static final String CROSSTAB_XPATH = "//crosstab";

 //==================================================================================================================================================================================
 //==================================================================================================================================================================================
 // instance variables and related getters/setters
 //==================================================================================================================================================================================
 //==================================================================================================================================================================================
   protected List rowQueryItemRefs;
   /**
    * Cache of QueryItemRef objects for every column-edge member, flattened over all nesting
    * levels. It is filled by parseCrosstabDetails and reset to null by markDirty, and null means
    * "parse on next read". The row list above follows the same rule.
    */
   protected List columnQueryItemRefs;
   /**
    * Unlike the two lists, this stays null after parsing when the crosstab has no defaultMeasure
    * with a refDataItem, so a null value here never triggers a reparse in
    * ensureLazyFieldsArePresent on its own.
    */
   protected QueryItemRef defaultMeasureQueryItemRef;

 //==================================================================================================================================================================================
 //==================================================================================================================================================================================
 // constructor(s) and initialization methods
 //==================================================================================================================================================================================
 //==================================================================================================================================================================================
   public CrnCrosstab(CrnReport aParentReport, String anXpath, String aName, String aQueryName)
   {
      super(aParentReport, anXpath, aName, aQueryName);
   }

   /**
    * Returns one wrapper per crosstab element in the whole document, in document order, and an
    * empty array when there is none. Each element goes through createFromDomElement, which needs
    * the crosstab to sit inside a page element.
    */
   public static CrnCrosstab[] createFromReportSpec(CrnReport aReport, Document aReportSpecDoc)
   {
      List crosstabNodes = aReportSpecDoc.selectNodes(CROSSTAB_XPATH);
      List result = new ArrayList(crosstabNodes.size());
      Iterator iter = crosstabNodes.iterator();
      while (iter.hasNext())
      {
         Element crosstabElement = (Element)iter.next();
         result.add(createFromDomElement(aReport, crosstabElement));
      }
      return (CrnCrosstab[])result.toArray(new CrnCrosstab[result.size()]);
   }

 //==================================================================================================================================================================================
 //==================================================================================================================================================================================
 //                                                                           bean methods
 //==================================================================================================================================================================================
 //==================================================================================================================================================================================
   public Element addNewCrosstabColumnToEmptyCrosstab (
       String aNewColumnName, String aNewColumnExpression, RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction, SortEnum aSort)
   {
      // A fresh crosstabColumns element is appended on every call without looking for an existing
      // one, so this is meant for a crosstab with no column edge yet.
      Element crosstabElement = getElement();
      Element crosstabColumnNode = crosstabElement.addElement("crosstabColumns");

      // Takes the six-argument addNewEdgeNode, which passes false for skipping, so the data item
      // with this name, expression and both aggregate settings is also added or updated in the
      // crosstab's query.
      return addNewEdgeNode(crosstabColumnNode, aNewColumnName, aNewColumnExpression, aRollupAggregateFunction, aAggregateFunction, aSort);
   }

   /**
    * Builds only the XML edge: the aggregates are NONE, the sort is DONT_SORT and the skip flag is
    * true, so aNewColumnExpression is not read and a data item of this name must already exist in
    * the query.
    */
   public Element addNewCrosstabColumnToList (String aNewColumnName, String aNewColumnExpression)
   {
      Element crosstabElement = getElement();
      Element crosstabColumnNode = crosstabElement.addElement("crosstabColumns");

      return addNewEdgeNode(crosstabColumnNode, aNewColumnName, aNewColumnExpression,
                            RegularAggregateEnum.NONE, AggregateFunctionEnum.NONE, SortEnum.DONT_SORT, true);
   }

   /**
    * Row counterpart of addNewCrosstabColumnToEmptyCrosstab: it appends a new crosstabRows element
    * (held in a variable named crosstabColumnNode) and builds one node in it, also adding or
    * updating the query data item.
    */
   public Element addNewCrosstabRowToEmptyCrosstab (
                 String aNewColumnName, String aNewColumnExpression,
                 RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction, SortEnum aSort)
   {
      Element crosstabElement = getElement();
      Element crosstabColumnNode = crosstabElement.addElement("crosstabRows");

      return addNewEdgeNode(crosstabColumnNode, aNewColumnName, aNewColumnExpression,
                            aRollupAggregateFunction, aAggregateFunction, aSort);
   }

   /**
    * Builds a row edge node only. The query is left untouched, so the expression argument is not
    * read and the named data item must already be in the query.
    */
   public Element addNewCrosstabRowToList (String aNewColumnName, String aNewColumnExpression)
   {
      Element crosstabElement = getElement();
      Element crosstabColumnNode = crosstabElement.addElement("crosstabRows");

      return addNewEdgeNode(crosstabColumnNode, aNewColumnName, aNewColumnExpression
              , RegularAggregateEnum.NONE, AggregateFunctionEnum.NONE, SortEnum.DONT_SORT, true);
   }

   /**
    * Convenience overload that always updates the query, by passing false for the skip flag.
    */
   protected Element addNewEdgeNode (
                 Element aParentNode, String aNewColumnName, String aNewColumnExpression,
                 RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction, SortEnum aSort)
   {
       return addNewEdgeNode(aParentNode, aNewColumnName, aNewColumnExpression, aRollupAggregateFunction, aAggregateFunction, aSort, false);
   }
   /**
    *
    * @param aParentNode
    * @param aNewColumnName
    * @param aNewColumnExpression
    * @param aRollupAggregateFunction
    * @param aAggregateFunction
    * @param aSort
    * @param aSkipAddingDataItemToQuery -- if true, then we will only modify the Element, not the data query
    */
   protected Element addNewEdgeNode (
                 Element aParentNode, String aNewColumnName, String aNewColumnExpression,
                 RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction, SortEnum aSort, Boolean aSkipAddingDataItemToQuery)
   {
      // Builds crosstabNode > crosstabNodeMembers > crosstabNodeMember under the given edge
      // element. The member is created with AggregateFunctionEnum.NONE as non-summary and
      // non-nested whatever aggregates are passed. The aggregate arguments only reach the query
      // data item.
      Element crosstabNode        =                           aParentNode.addElement("crosstabNode");
      Element crosstabNodeMembers =                                  crosstabNode.addElement("crosstabNodeMembers");

      // createStandardCrosstabNodeMember gives the member the next free edgeLocation (one past the
      // highest eN in the crosstab), a default style reference and a memberCaption text item.
      Element newMember           = createStandardCrosstabNodeMember(crosstabNodeMembers, aNewColumnName, AggregateFunctionEnum.NONE, false, false);
      // A null sort or DONT_SORT adds no sortList. Any other sort adds a single sortItem that
      // sorts the member by its own data item, with sortOrder taken from the enum's getCrnValue().
      if (aSort != null && !aSort.equals(SortEnum.DONT_SORT))
      {
         Element sortItem = newMember.addElement("sortList").addElement("sortItem");
         String sortOrderCrnValue = aSort.getCrnValue();
         sortItem
             .addAttribute("refDataItem",  aNewColumnName)
             .addAttribute("sortOrder"  ,  sortOrderCrnValue);
      }

      // The Boolean is unboxed here. When it is false the parent report adds or updates the data
      // item named aNewColumnName in this crosstab's query, using the expression and both
      // aggregate settings.
      if (!aSkipAddingDataItemToQuery)
      {
          // create a new query data-item for this column
          getParentReport().addOrUpdateQueryDataItem(getQueryName(), aNewColumnName, aNewColumnExpression, aRollupAggregateFunction, aAggregateFunction);
      }
      // Returns the new crosstabNodeMember, not the enclosing crosstabNode, so callers can attach
      // styles or sorts to the member directly.
      return newMember;
   }

   /**
    * Adds a new column to a crosstab for a data item that already exists in the query (i.e. created by adding a new manual header block)
    *
    * This method only calls through to the more generalized addNewColumn method.  Most callers should be able to use that one directly
    *
    * @param aInsertAtReference - the name of the data item in the crosstab that is the reference for location insertion.
    * @param aRelation - @see #RelationalInsertionPointEnum
    * @param aNewColumnName - the name of the column that should already exist in the data item query
    *
    */
   public Element addNewColumnForExistingDataItem(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName)
   {
        // Passes a null sort, null styles and formats, no summary, no reference styling and solve
        // order 0.
        return addNewColumnForExistingDataItem(aInsertAtReference, aRelation, aNewColumnName, null, null, null, null, false, false, 0);
   }

   /**
    * Adds a new column to a crosstab for a data item that already exists in the query (i.e. created by adding a new manual header block)
    *
    * This method only calls through to the more generalized addNewColumn method.  Most callers should be able to use that one directly
    *
    * @param aInsertAtReference - the name of the data item in the crosstab that is the reference for location insertion.
    * @param aRelation - @see #RelationalInsertionPointEnum
    * @param aNewColumnName - the name of the column that should already exist in the data item query
    *
    */
   public Element addNewColumnForExistingDataItem(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, SortEnum aSort)
   {
        // Same as above with a sort. DONT_SORT or null leaves the new member without a sortList.
        return addNewColumnForExistingDataItem(aInsertAtReference, aRelation, aNewColumnName, aSort, null, null, null, false, false, 0);
   }

   /**
    * Adds a new column to a crosstab for a data item that already exists in the query (i.e. created by adding a new manual header block)
    *
    * This method only calls through to the more generalized addNewColumn method.  Most callers should be able to use that one directly
    *
    * @param aInsertAtReference - the name of the data item in the crosstab that is the reference for location insertion.
    * @param aRelation - @see #RelationalInsertionPointEnum
    * @param aNewColumnName - the name of the column that should already exist in the data item query
    * @param aColumnCssValues - override css for the new column that will be inserted
    *
    */
   public Element addNewColumnForExistingDataItem(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, SortEnum aSort, String aColumnCssValues, Element aHeaderFormatElement, Element aDataCellFormatElement, boolean aIsSummary, boolean aUseReferenceStyle, int aSolveOrder)
   {
        // The placeholder expression and the null aggregates are never read, because the final
        // true flag skips the query update. The data item named aNewColumnName must already exist
        // in the query.
        return addNewColumn(aInsertAtReference, aRelation, aNewColumnName, "not-used-here", null, null, aSort, aColumnCssValues, aHeaderFormatElement, aDataCellFormatElement, aIsSummary, aUseReferenceStyle, aSolveOrder, true);
   }

   public Element addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression,
                               RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction, SortEnum aSort)
   {
       // Chains through the overloads with null css and formats, then false for reference styling
       // and summary, solve order 0, and the query update enabled.
       return addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aNewColumnExpression, aRollupAggregateFunction, aAggregateFunction, aSort, null, null, null);
   }
   public Element addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression,
           RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction, SortEnum aSort,
           boolean aUseReferenceStyle)
   {
       // Same chain as above, but lets the caller copy class or style from the reference member
       // instead of passing styling values.
       return addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aNewColumnExpression, aRollupAggregateFunction, aAggregateFunction, aSort, null, null, null, aUseReferenceStyle);
   }
   /**
    * Adds a new column to the crosstab.
    * Compared to the simpler addNew* methods above, this method also handles styles for the new column.
    *
    * @param aInsertAtReference - the name of the data item in the crosstab that is the reference for location insertion.  This would typically be another column of data
    * @param aRelation - @see #RelationalInsertionPointEnum
    * @param aNewColumnName - the name of the new column - this is display on the final report
    * @param aNewColumnExpression - the overall expression to be used. (compared to a spreadsheet setting)
    * @param aRollupAggregateFunction
    * @param aAggregateFunction
    * @param aSort
    * @param aColumnCssValues - override css for the new column that will be inserted
    * @param aHeaderFormatElement - the format element used in the crosstab node member of the added data item
    * @param aDataCellFormatElement - the format element used in the crosstab node content member of the added data item
    * @return
    */
   public Element addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression,
           RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction, SortEnum aSort,
           String aColumnCssValues, Element aHeaderFormatElement, Element aDataCellFormatElement )
   {
       // Passes aUseReferenceStyle false, so the given css and format elements are what style the
       // new member.
       return addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aNewColumnExpression, aRollupAggregateFunction, aAggregateFunction, aSort, aColumnCssValues,
            aHeaderFormatElement, aDataCellFormatElement, false);
   }

   public Element addNewColumn(String aInsertAtReference, RelationalInsertionPointEnum aRelation, String aNewColumnName, String aNewColumnExpression,
           RegularAggregateEnum aRollupAggregateFunction, AggregateFunctionEnum aAggregateFunction, SortEnum aSort,
           String aColumnCssValues, Element aHeaderFormatElement, Element aDataCellFormatElement, boolean aUseReferenceStyle )
   {
       // Fills in aIsSummary false and solve order 0; the query data item is still created.
       return addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aNewColumnExpression, aRollupAggregateFunction, aAggregateFunction, aSort,
                                   aColumnCssValues, aHeaderFormatElement, aDataCellFormatElement, false, aUseReferenceStyle, 0);
   }

   /**
    * Adds a new column to the crosstab.
    * Compared to the simpler addNew* methods above, this method also handles styles for the new column.
    *
    * @param aInsertAtReference - the name of the data item in the crosstab that is the reference for location insertion.  This would typically be another column of data
    * @param aRelation - @see #RelationalInsertionPointEnum
    * @param aNewColumnName - the name of the new column - this is display on the final report
    * @param aNewColumnExpression - the overall expression to be used. (compared to a spreadsheet setting)
    * @param aRollupAggregateFunction
    * @param aAggregateFunction
    * @param aSort
    * @param aColumnCssValues - override css for the new column that will be inserted
    * @param aHeaderFormatElement - the format element used in the crosstab node member of the added data item
    * @param aDataCellFormatElement - the format element used in the crosstab node content member of the added data item
    * @param aUseReferenceStyle - if true, then we will use the referenced styles of aInsertAtReference for the new column, overriding any aCssValues, aHeaderFormatElement, and aDataCellFormatElement styles
    * @return
    */
   public Element addNewColumn (
                      String aInsertAtReference, // the name of the data item in the crosstab that is the reference for location insertion
                      RelationalInsertionPointEnum aRelation,
                      String aNewColumnName,             // the name of the column that the user entered
                      String aNewColumnExpression,       // the overall expression to be used (compared to a spreadsheet setting)
                      RegularAggregateEnum aRollupAggregateFunction,
                      AggregateFunctionEnum aAggregateFunction,
                      SortEnum aSort,
                      String aColumnCssValues, // override css for the new column that will be inserted
                      Element aHeaderFormatElement,
                      Element aDataCellFormatElement,
                      boolean aIsSummary,
                      boolean aUseReferenceStyle,
                      int aSolveOrder)
   {
       // The last argument, false, means the query data item is added or updated before the
       // crosstab node is built.
       return addNewColumn(aInsertAtReference, aRelation, aNewColumnName, aNewColumnExpression, aRollupAggregateFunction,
               aAggregateFunction, aSort, aColumnCssValues, aHeaderFormatElement, aDataCellFormatElement, aIsSummary, aUseReferenceStyle, aSolveOrder, false);
   }

   /**
    * Adds a new column to the crosstab.
    * Compared to the simpler addNew* methods above, this method also handles styles for the new column.
    *
    * @param aInsertAtReference - the name of the data item in the crosstab that is the reference for location insertion.  This would typically be another column of data
    * @param aRelation - @see #RelationalInsertionPointEnum
    * @param aNewColumnName - the name of the new column - this is display on the final report
    * @param aNewColumnExpression - the overall expression to be used. (compared to a spreadsheet setting)
    * @param aRollupAggregateFunction
    * @param aAggregateFunction
    * @param aSort
    * @param aColumnCssValues - override css for the new column that will be inserted
    * @param aHeaderFormatElement - the format element used in the crosstab node member of the added data item
    * @param aDataCellFormatElement - the format element used in the crosstab node content member of the added data item
    * @param aUseReferenceStyle - if true, then we will use the referenced styles of aInsertAtReference for the new column, overriding any aCssValues, aHeaderFormatElement, and aDataCellFormatElement styles
    * @param aSkipAddingNewDataItemToQuery - if true, then this method will not try to create a new data item for this column, instead it expects one to already exist with the given name
    * @return
    */
   public Element addNewColumn (
                      String aInsertAtReference, // the name of the data item in the crosstab that is the reference for location insertion
                      RelationalInsertionPointEnum aRelation,
                      String aNewColumnName,             // the name of the column that the user entered
                      String aNewColumnExpression,       // the overall expression to be used (compared to a spreadsheet setting)
                      RegularAggregateEnum aRollupAggregateFunction,
                      AggregateFunctionEnum aAggregateFunction,
                      SortEnum aSort,
                      String aColumnCssValues, // override css for the new column that will be inserted
                      Element aHeaderFormatElement,
                      Element aDataCellFormatElement,
                      boolean aIsSummary,
                      boolean aUseReferenceStyle,
                      int aSolveOrder,
                      boolean aSkipAddingNewDataItemToQuery)
   {
      // The reference member is looked up anywhere below the crosstab, on either edge. When
      // several members share the refDataItem, the first in document order is used.
      String refNodeXpath = "descendant::crosstabNodeMember[@refDataItem='" + aInsertAtReference + "']";
      Element crosstabElement = getElement();
      Element referenceQueryItemRef = (Element)crosstabElement.selectSingleNode(refNodeXpath);
      // Fails before any change is made, so a bad reference leaves both the query and the XML
      // untouched.
      if (referenceQueryItemRef == null)
      {
         throw new IllegalArgumentException("failed to find reference columm ["
                                            + aInsertAtReference + "], xpath used was ["
                                            + refNodeXpath + "], relative to ["
                                            + getElement().getUniquePath() + "]");
      }


      // Runs before the XML edit. If a later step throws (an unsupported relation or a parent that
      // is not a crosstabNode), the query keeps the new data item while the crosstab does not show
      // it.
      if (!aSkipAddingNewDataItemToQuery)
      {
          // create a new query data-item for this column
          getParentReport().addOrUpdateQueryDataItem(getQueryName(), aNewColumnName, aNewColumnExpression, aRollupAggregateFunction, aAggregateFunction, aSolveOrder);
      }

      // Nearest crosstabNodeMembers ancestor of the reference member. Its parent is the
      // crosstabNode holding the reference, and every branch below works from that node.
      Element referenceCrosstabNodeMembers = (Element)referenceQueryItemRef.selectSingleNode("ancestor::crosstabNodeMembers");

      Element theInsertedCrosstabNodeMember = null;
      // Wraps the reference node in a new parent. The reference crosstabNode is taken out of its
      // container, a new crosstabNode with the new member is appended to that container, and the
      // reference node moves into the new node's crosstabNestedNodes. Example: rows [A, B] with
      // reference A become [B, New{nested A}], since the new node goes to the end rather than to
      // A's old index.
      if (RelationalInsertionPointEnum.CROSSTAB_PARENT.equals(aRelation))
      {
         Element refCrosstabNode = referenceCrosstabNodeMembers.getParent();
         Element refCrosstabNodeParent = refCrosstabNode.getParent();

        // Removing the node through the container's live elements() list takes it out of the tree,
        // so it can be re-added under the new parent further down.
        refCrosstabNodeParent.elements().remove(refCrosstabNode);


        boolean isNested = true;
        // isNested is cleared only when the container is named crosstabRows. A node directly under
        // crosstabColumns or inside a crosstabNestedNodes keeps true.
        if (refCrosstabNodeParent.getName().equals("crosstabRows") || refCrosstabNodeParent.getName().equals("crosstabRows")) {
            isNested = false;
        }

         Element crosstabNode = refCrosstabNodeParent.addElement("crosstabNode");
         Element crosstabNodemembers = crosstabNode.addElement("crosstabNodeMembers");
         theInsertedCrosstabNodeMember = createStandardCrosstabNodeMember(crosstabNodemembers, aNewColumnName, aAggregateFunction, aIsSummary, isNested);
         // The detached reference node is added last, so in the new node crosstabNestedNodes
         // follows crosstabNodeMembers.
         crosstabNode.addElement("crosstabNestedNodes").add(refCrosstabNode);
      }
      else if (RelationalInsertionPointEnum.CROSSTAB_ADD_TO_CHILDREN.equals(aRelation))
      {
         // Adds the new member as an extra child of the reference node. The reference node's
         // direct crosstabNestedNodes is reused, or created when absent, and a new crosstabNode is
         // appended at its end, after any existing children.
         Element targetCrosstabNestedNodes = (Element)referenceCrosstabNodeMembers.getParent().selectSingleNode("crosstabNestedNodes");

          boolean isNested = true;

         if (targetCrosstabNestedNodes == null)
         {
            targetCrosstabNestedNodes = referenceCrosstabNodeMembers.getParent().addElement("crosstabNestedNodes");
         }
         Element crosstabNodeMembers = targetCrosstabNestedNodes.addElement("crosstabNode").addElement("crosstabNodeMembers");
         theInsertedCrosstabNodeMember = createStandardCrosstabNodeMember(crosstabNodeMembers, aNewColumnName, aAggregateFunction, aIsSummary, isNested);
      }
      else if (RelationalInsertionPointEnum.CROSSTAB_CREATE_NEW_CHILD_GROUP.equals(aRelation))
      {
         // Inserts a new level directly under the reference node. The old crosstabNestedNodes is
         // detached, a fresh crosstabNestedNodes with one new crosstabNode takes its place, and
         // the old block is re-attached inside that new node. Example: R{nested [X, Y]} becomes
         // R{nested [New{nested [X, Y]}]}.
         Element oldNestedNodes = (Element)referenceCrosstabNodeMembers.getParent().selectSingleNode("crosstabNestedNodes");

          boolean isNested = true;

         if (oldNestedNodes != null)
         {
            // The old block must be detached before it is re-added under newCrosstabNode, because
            // dom4j refuses to add an element that still has a parent.
            referenceCrosstabNodeMembers.getParent().remove(oldNestedNodes);
         }

         Element newNestedNodes = referenceCrosstabNodeMembers.getParent().addElement("crosstabNestedNodes");
         Element newCrosstabNode = newNestedNodes.addElement("crosstabNode");
         // The old block is added before crosstabNodeMembers, so in this new node the nested nodes
         // come before the members, the reverse of the order built in the CROSSTAB_PARENT branch.
         if (oldNestedNodes != null)
         {
            newCrosstabNode.add(oldNestedNodes);
         }
         Element crosstabNodeMembers = newCrosstabNode.addElement("crosstabNodeMembers");

         theInsertedCrosstabNodeMember = createStandardCrosstabNodeMember(crosstabNodeMembers, aNewColumnName, aAggregateFunction, aIsSummary, isNested);
      }
      else if (RelationalInsertionPointEnum.BEFORE.equals(aRelation) || RelationalInsertionPointEnum.AFTER.equals(aRelation))
      {
         // BEFORE and AFTER insert a sibling crosstabNode next to the reference node, in the same
         // container.
         Element refCrosstabNode = referenceCrosstabNodeMembers.getParent();
         // The reference member's crosstabNodeMembers must sit directly in a crosstabNode, because
         // that node is the one positioned among its siblings below.
         if (!"crosstabNode".equals(referenceCrosstabNodeMembers.getParent().getName()))
         {
            throw new RuntimeException("expected a crosstabNode");
         }

          boolean isNested = true;

          // Same naming test as in CROSSTAB_PARENT: only a container named crosstabRows marks the
          // new member as not nested.
          if (refCrosstabNode.getParent().getName().equals("crosstabRows") || refCrosstabNode.getParent().getName().equals("crosstabRows")) {
            isNested = false;
        }

         // relative location gets messy:
         // create a new elements...
         Element nodeToAdd = DocumentHelper.createElement("crosstabNode");
         // The new node is built detached through DocumentHelper and attached only by the indexed
         // add below, so it can be placed at an exact position. Its edgeLocation is still computed
         // from the members already in the crosstab.
         Element crosstabNodeMembers = nodeToAdd.addElement("crosstabNodeMembers");
         theInsertedCrosstabNodeMember = createStandardCrosstabNodeMember(crosstabNodeMembers, aNewColumnName, aAggregateFunction, aIsSummary, isNested);
         // The position is counted in the container's element list, the same index space the
         // insert below uses.
         int indexOfRef = refCrosstabNode.getParent().elements().indexOf(refCrosstabNode);
         if (indexOfRef == -1)
         {
            throw new RuntimeException("could not find the refCrosstabNode");
         }

         // BEFORE inserts at the reference index and AFTER at index plus one. Example: container
         // [A, B, C] with reference B (index 1) gives [A, New, B, C] for BEFORE and [A, B, New, C]
         // for AFTER; AFTER on the last node appends, since the index then equals the size.
         indexOfRef =  (RelationalInsertionPointEnum.BEFORE.equals(aRelation)) ? indexOfRef : indexOfRef + 1;

         // The index is never negative here; clamping to 0 keeps it at the head at most.
         indexOfRef = (indexOfRef < 0) ? 0 : indexOfRef;

         refCrosstabNode.getParent().elements().add(indexOfRef, nodeToAdd);
      }
       else
       {
           // Any other relation, such as END or BEGINNING (which changeSort accepts), is rejected
           // here, after the query data item may already have been added.
           throw new RuntimeException("RelationalInsertionPointEnum [" + aRelation + "] is not supported by CrnCrosstab");
       }

      // Styling phase. With aUseReferenceStyle, the reference member's class or style is copied
      // and the css and format arguments are ignored; otherwise only those arguments are applied.
      Element style = null;
      Attribute classAttribute = null;
      if (aUseReferenceStyle)
      {
          // if we know the reference style, then use that
          classAttribute = referenceQueryItemRef.attribute("class");

          // A class attribute on the reference takes priority: any class on the new member is
          // replaced, and its generated default style element stays in place.
          if (classAttribute != null) {
                Attribute insertClassAttribute = theInsertedCrosstabNodeMember.attribute("class");
                if (insertClassAttribute != null)
                {
                    theInsertedCrosstabNodeMember.remove(insertClassAttribute);
                }
                theInsertedCrosstabNodeMember.addAttribute("class", classAttribute.getValue());

          }
          else
          {
              // if using css then copy over the style element
              style = (Element)referenceQueryItemRef.selectSingleNode("style");
              // Without a class on the reference, a clone of the reference's style replaces the
              // new member's generated style. The clone gives the new member its own subtree
              // instead of moving the reference's node.
              if (style != null) {
                Element removeStyle = (Element)theInsertedCrosstabNodeMember.selectSingleNode("style");
                if (removeStyle != null) {
                    theInsertedCrosstabNodeMember.remove(removeStyle);
                }
                theInsertedCrosstabNodeMember.add((Element)style.clone());
              }
          }

          // manage the fact cell, if it exists
          Element dataElement = (Element)theInsertedCrosstabNodeMember.selectSingleNode("factCell");

          if (dataElement != null)
          {
              // remove the fact cell's style block if we can't find a ref or we are using a class
              Element removeStyle = (Element)dataElement.selectSingleNode("style");

              Element refDataElement = (Element)referenceQueryItemRef.selectSingleNode("factCell");
              if (refDataElement != null)
              {
                  classAttribute = refDataElement.attribute("class");
                  if (classAttribute != null) {
                      // use the class mode
                        Attribute insertClassAttribute = dataElement.attribute("class");
                        if (insertClassAttribute != null)
                        {
                            dataElement.remove(insertClassAttribute);
                        }
                        dataElement.addAttribute("class", classAttribute.getValue());
                  }
                  else
                  {
                      // if not using class mode then remove the class mode element and switch to the style mode
                      if (removeStyle != null) {
                          Node dataElementStyle = dataElement.selectSingleNode("style");
                          if (dataElementStyle != null) {
                            dataElement.remove(dataElementStyle);
                          }
                      }

                      style = (Element)refDataElement.selectSingleNode("style");
                      if (style != null) {
                          dataElement.add((Element)style.clone());
                      }
                  }
              }
              else
              {
                  // if we don't have a ref but have a style in the factCell element, then remove the style
                  if (removeStyle != null) {
                      dataElement.remove(removeStyle);
                  }
              }
          }
      }
      else
      {
          // otherwise copy over the styling parameters passed into this method

        // add the column style...
        if (aColumnCssValues != null)
          {
              // The member already has the style element made by createStandardCrosstabNodeMember,
              // so the css goes in as an extra CSS child next to the existing defaultStyles.
              style = (Element)theInsertedCrosstabNodeMember.selectSingleNode("style");
              if (style == null) {
                style = theInsertedCrosstabNodeMember.addElement("style");
              }

            // The css text is stored unparsed as the value attribute; calling this again on the
            // same member would add a second CSS element.
            style.addElement("CSS").addAttribute("value", aColumnCssValues);

            // remove any attribute
            classAttribute = theInsertedCrosstabNodeMember.attribute("class");
            // A class attribute is removed so the explicit css applies. classAttribute then stays
            // non-null, which skips the class lookup in the header block below.
            if (classAttribute != null)
            {
                theInsertedCrosstabNodeMember.remove(classAttribute);
            }
          }

        // add style for label/header
        if (aHeaderFormatElement != null) {
          // The header format element joins the member's style. When a style already exists, its
          // defaultStyles child is dropped first so the supplied format takes over from the
          // default.
          style = (Element)theInsertedCrosstabNodeMember.selectSingleNode("style");
          if (style == null) {
            style = theInsertedCrosstabNodeMember.addElement("style");
          } else {
              // remove default style from style element because the created format element takes over
              if (style.selectSingleNode("defaultStyles") != null){
                style.remove(style.selectSingleNode("defaultStyles"));
              }
          }

          // The caller's element is added as is, not copied, so it must not already have a parent,
          // or dom4j rejects the add.
          style.add(aHeaderFormatElement);

          // remove class attribute...
          if (classAttribute == null) {
              classAttribute = theInsertedCrosstabNodeMember.attribute("class");
              if (classAttribute != null)
              {
                  theInsertedCrosstabNodeMember.remove(classAttribute);
              }
          }
        }

        // add style for data cells, if we can
        if (aDataCellFormatElement != null) {
            Element dataElement = (Element)theInsertedCrosstabNodeMember.selectSingleNode("factCell");
            if (dataElement != null) {
                Element dataStyle = (Element)dataElement.selectSingleNode("style");
                if (dataStyle == null) {
                    dataStyle = dataElement.addElement("style");
                } else {
                    // remove default style from style element because the created format element takes over
                    if (dataStyle.selectSingleNode("defaultStyles") != null){
                      dataStyle.remove(dataStyle.selectSingleNode("defaultStyles"));
                    }
                }

                dataStyle.add(aDataCellFormatElement);

                Attribute dataAttribute = dataElement.attribute("class");
                if (dataAttribute != null) {
                    dataElement.remove(dataAttribute);
                }
            }
          }
      }

      // The sort is applied in every styling mode and after the styling, so sortList follows style
      // and contents in the member. Its sortItem sorts by the new data item itself.
      if (aSort != null && !aSort.equals(SortEnum.DONT_SORT))
      {
         Element sortItem = theInsertedCrosstabNodeMember.addElement("sortList").addElement("sortItem");
         String sortOrderCrnValue = aSort.getCrnValue();
         sortItem
             .addAttribute("refDataItem",  aNewColumnName)
             .addAttribute("sortOrder"  ,  sortOrderCrnValue);
      }

      // The edge tree changed, so the cached row and column refs are dropped and rebuilt on the
      // next read.
      markDirty();
      return theInsertedCrosstabNodeMember;
   }

   /**
    * Replaces the crosstabCorner: any existing direct child of that name is removed and the given
    * element is inserted as the first child. The element is attached as is, so it must not belong
    * to another parent.
    */
   public void updateCrosstabCorner(Element aCrosstabCorner)
   {
      if (aCrosstabCorner == null)
      {
         CrnCrosstab.log.error("aCrosstabCorner cannot be null");
         throw new RuntimeException("aCrosstabCorner cannot be null");
      }

      Element crosstabElement = getElement();

      String xpath = "crosstabCorner";

      // Only a direct crosstabCorner child is found and removed; at most the first one is
      // replaced.
      Element crosstabCorner = (Element)crosstabElement.selectSingleNode(xpath);
      if (crosstabCorner != null)
      {
         crosstabElement.remove(crosstabCorner);
      }

      List list = crosstabElement.elements();
      // Index 0 of the live elements list puts the corner before every edge, whatever position the
      // old corner had.
      list.add(0, aCrosstabCorner);
   }

   /**
    * Scans every crosstabNodeMember in the crosstab, parses the part of its edgeLocation after the
    * first character as an int, and returns "e" plus one more than the highest value. Example:
    * members e1, e4 and e2 give e5; no numbered members give e1. Intersections and other elements
    * are not considered.
    */
   private String getNextAvailableEdgeLocation()
   {
      Element crosstabElement = getElement();

      String xpath = "descendant::crosstabNodeMember";

      List tagList = crosstabElement.selectNodes(xpath);

      int maxEdgeIndex = 0;
      for (Iterator it = tagList.iterator(); it.hasNext();)
      {
         Element edge = (Element)it.next();
         Attribute edgeAttribute = edge.attribute("edgeLocation");
         if (edgeAttribute != null)
         {
            try
            {
               // substring(1) drops the leading letter. A one-character value gives an empty
               // string, which fails parsing and is logged and skipped like any other non-numeric
               // value.
               int edgeValue = Integer.valueOf(edgeAttribute.getValue().substring(1)).intValue();
               // The running maximum starts at 0, so zero or negative numbers never raise it.
               if (edgeValue >= maxEdgeIndex)
               {
                  maxEdgeIndex = edgeValue;
               }
            }
            catch(NumberFormatException ignored)
            { // format of edge location is not standard, just ignore this one
               CrnCrosstab.log.info("Unexpected edge location format" + edgeAttribute.getValue());
            }
         }
      }
      // Example: the highest value found is 7, so the next location is "e8".
      return "e" + (maxEdgeIndex + 1);
   }

   /**
    * Create cognos report element -- No longer works right if you are trying to add a column
    * and are workign relative to previous columns, only useful right now in methods where you are adding new columns
    * without referencing the edgeLocations of older columns
    * @param aCrosstabNodeMembersElement
    * @param aRefDataItem
    * @return
    */
   Element createStandardCrosstabNodeMember (Element aCrosstabNodeMembersElement, String aRefDataItem, AggregateFunctionEnum aSummaryFunctionEnum, boolean aIsSummary, boolean aIsNested)
   {
      // todo: check is "summarized"
      // todo: union crosstabNode

      Validate.notNull(aCrosstabNodeMembersElement);
      // Only a crosstabNodeMembers element is accepted as the parent; any other element is logged
      // and rejected before anything is added.
      if (!aCrosstabNodeMembersElement.getName().equals("crosstabNodeMembers"))
      {
         CrnCrosstab.log.error("expected a crosstabNodeMembers element, but was [" + aCrosstabNodeMembersElement.getName() + "]");
         throw new RuntimeException("expected a crosstabNodeMembers element, but was [" + aCrosstabNodeMembersElement.getName() + "]");
      }

      // refDataItem links the member to the query data item of the same name, which the caller has
      // to have created or updated.
      Element crosstabNodeMember = aCrosstabNodeMembersElement.addElement("crosstabNodeMember").addAttribute("refDataItem", aRefDataItem);
      // The member is already in the tree but has no edgeLocation yet, so it does not count in the
      // scan, and the new value is one past the highest existing one.
      crosstabNodeMember = crosstabNodeMember.addAttribute("edgeLocation", getNextAvailableEdgeLocation());
      // Every new member starts with a default style reference and a textItem showing the member
      // caption; the styling code in addNewColumn adds to or replaces this style.
      Element defaultStyle = crosstabNodeMember.addElement("style").addElement("defaultStyles").addElement("defaultStyle");
      defaultStyle.addAttribute("refStyle", "ml");
      Element contents = crosstabNodeMember.addElement("contents");

      // todo: dates will need a more strict formula than just memberCaption
      contents.addElement("textItem").addElement("dataSource").addElement("memberCaption");

      // The member is returned after its style and contents, so later additions such as sortList
      // come after them.
      return crosstabNodeMember;
   }

   /**
    * Rebuilds all sorting in the crosstab from the given overrides. Every sortList below the
    * crosstab is removed, then each override, in comparator order, is appended to the sortList of
    * the first member whose refDataItem matches.
    */
   public void resetSorts(List aSortOverrides)
   {
      // first remove all existing sort elements
      Element crosstabElement = getElement();
      // selectNodes returns a separate list, so removing the nodes while iterating it does not
      // disturb the iteration.
      for (Iterator itor = crosstabElement.selectNodes("descendant::sortList").iterator(); itor.hasNext();)
      {
         Element eachSort = (Element) itor.next();
         eachSort.getParent().remove(eachSort);
      }

      // now re-add the sorts with the given override list
      Collections.sort(aSortOverrides, SortOverride.bySortOrderComparator);
      // The caller's list has just been sorted in place, so it must be modifiable and is left
      // reordered. Two overrides on one member produce sortItems in comparator order.
      for (Iterator itor = aSortOverrides.iterator(); itor.hasNext();)
      {
         SortOverride eachSortOverride = (SortOverride)itor.next();
         String sortingNodeXpath = "descendant::crosstabNodeMember[@refDataItem='" + eachSortOverride.getRefItemName() + "']";
         Element sortingNode =  (Element)crosstabElement.selectSingleNode(sortingNodeXpath);
         // An override whose item is not shown on either edge is dropped without notice.
         if (sortingNode != null)
         {
            Element sortList = sortingNode.element("sortList");
            if (sortList == null)
            {
               sortList = sortingNode.addElement("sortList");
            }

            // TODO - should handle this namespace better
            //  the original idea of using the SortDirective.overrideRef in this manner
            //  started being overloaded for multiple different things (sorting by other
            //  columns, etc.), then as an added hack, it got used to handle adaptive
            //  order details and such...
            String sortRefItem = eachSortOverride.getSortDirective().getOverrideRef();
            // With no override reference, the member sorts by its own data item. Otherwise its
            // sortItem names the override item, so a member can be sorted by another data item.
            if (sortRefItem == null)
            {
               sortRefItem = eachSortOverride.getRefItemName();
            }
            sortList.addElement("sortItem")
               .addAttribute("refDataItem", sortRefItem)
               .addAttribute("sortOrder", eachSortOverride.getSortDirective().getReportSpecValue());

         }
      }
   }

   /**
    * Reads the sortItems of the first member with this name back into SortOverride objects, in
    * document order. The list is empty when the member has no sortList or the sortList is empty.
    * The member itself must exist, otherwise targetNode is null and the next line throws.
    */
   public List<SortOverride> listSortForRefItem(String aColumnRefItemName)
   {
       List<SortOverride> sortOverrideList = new ArrayList<SortOverride>();

       Element targetNode =  (Element)getElement().selectSingleNode("descendant::crosstabNodeMember[@refDataItem='" + aColumnRefItemName + "']");
       Element sortList = (Element) targetNode.selectSingleNode("sortList");
       if (sortList != null)
       {
            if (sortList.hasContent())
            {
                List sortItems = sortList.selectNodes("sortItem");
                for(Iterator itor = sortItems.iterator(); itor.hasNext();)
                {
                    Element sortItem = (Element) itor.next();
                    String refDataItemName = sortItem.attributeValue("refDataItem");
                    String sortOrder = sortItem.attributeValue("sortOrder");
                    // A missing or empty sortOrder attribute defaults to ascending.
                    SortEnum sortDirection = SortEnum.SORT_ASCENDING;
                    if (!StringUtils.isEmpty(sortOrder))
                    {
                        sortDirection = SortEnum.parseFromCrnValue(sortOrder);
                    }
                    // Each override is keyed by the sortItem's own refDataItem, which differs from
                    // aColumnRefItemName when the member sorts by another item.
                    SortOverride sortOveride = new SortOverride(refDataItemName, new SortDirective(sortDirection));
                    sortOverrideList.add(sortOveride);
                }
            }
       }
       return sortOverrideList;
   }

   /**
    * Removes the whole sortList of the first matching member. The member must exist, as in
    * listSortForRefItem.
    */
   public void removeSortForRefItem(String aColumnRefItemName)
   {
       Element targetNode =  (Element)getElement().selectSingleNode("descendant::crosstabNodeMember[@refDataItem='" + aColumnRefItemName + "']");
       Element sortList = (Element) targetNode.selectSingleNode("sortList");
       if (sortList != null)
       {
           sortList.getParent().remove(sortList);
       }
   }

   /**
    * Wraps the single override in a list and adds it at the end of the member's sortList.
    */
   public void changeSort(String aColumnRefItemName, SortOverride aSortOverride)
   {
      changeSort(aColumnRefItemName, Util.asArrayList(aSortOverride));
   }  
   
   /**
    * Passes no relation, so each new sortItem is appended at the end.
    */
   public void changeSort(String aColumnRefItemName, List<SortOverride> aSortOverride)
   {
      changeSort(aColumnRefItemName, aSortOverride, null, null);
   }

   public void changeSort(String aColumnRefItemName, SortOverride aSortOverride, String aInsertAtReference, RelationalInsertionPointEnum aRelation)
   {
      changeSort(aColumnRefItemName, Util.asArrayList(aSortOverride), aInsertAtReference, aRelation);
   }

   public void changeSort(String aColumnRefItemName, List<SortOverride> aSortOverrides, String aInsertAtReference, RelationalInsertionPointEnum aRelation)
   {

       // The public variants pass aClearExistingSortItems false, so they add sortItems next to the
       // existing ones; only the protected three-argument overload clears them.
       changeSort(getElement(), aColumnRefItemName, aSortOverrides, false, aInsertAtReference, aRelation);
   }

   /** Clears existing sorts and uses the default position (end of list) for the new sort items */
    protected void changeSort(Element aCrosstabElement, String aColumnRefItemName, List<SortOverride> aSortOverrides)
    {
        // Clears existing sortItems and gives no relation, so the new items are appended in
        // comparator order.
        changeSort(aCrosstabElement, aColumnRefItemName, aSortOverrides, true, null, null);
    }

    /**
     *
     * @param aCrosstabElement
     * @param aColumnRefItemName
     * @param aSortOverrides
     * @param aClearExistingSortItems - if true, then remove other <sortItem> references in the same <sortList>
     * @param aRelation
     */
    protected void changeSort(
            Element aCrosstabElement,
            String aColumnRefItemName,
            List<SortOverride> aSortOverrides,
            boolean aClearExistingSortItems,
            String aInsertAtReference,
            RelationalInsertionPointEnum aRelation)
    {
      // The member must exist; a null targetNode fails at the next line.
      Element targetNode =  (Element)aCrosstabElement.selectSingleNode("descendant::crosstabNodeMember[@refDataItem='" + aColumnRefItemName + "']");
      Element sortList = (Element)targetNode.selectSingleNode("sortList");
      if (sortList == null)
      {
         sortList = targetNode.addElement("sortList");
      }
      else
      {
            // Clearing matters only for an existing sortList, because a newly created one is
            // empty.
            if (aClearExistingSortItems)
            {
                // remove all existing sort elements
                sortList.elements().clear();
            }
      }

      // now add a sort item for the given reference item and sort direction
      Collections.sort(aSortOverrides, SortOverride.bySortOrderComparator);
      // The list was sorted in place just above. Each override is positioned on its own, so with
      // BEGINNING each later item lands in front of the earlier ones: overrides ordered 1, 2 yield
      // sortItems 2, 1.
      for(Iterator itor = aSortOverrides.iterator(); itor.hasNext();)
      {
            SortOverride eachOverride = (SortOverride)itor.next();

            // TODO - should handle this namespace better
            //  the original idea of using the SortDirective.overrideRef in this manner
            //  started being overloaded for multiple different things (sorting by other
            //  columns, etc.), then as an added hack, it got used to handle adaptive
            //  order details and such...
            String sortRefItem = eachOverride.getSortDirective().getOverrideRef();
            if (sortRefItem == null)
            {
               sortRefItem = eachOverride.getRefItemName();
            }

            Element newSortItem = DocumentHelper.createElement("sortItem");
            newSortItem.addAttribute("refDataItem", sortRefItem)
                  .addAttribute("sortOrder", eachOverride.getSortDirective().getReportSpecValue());

            // The default position is the end. The relation is consulted only when the list
            // already has items, since on an empty list every position is 0.
            int existingSortListIndex = sortList.elements().size();
            if (existingSortListIndex > 0 && aRelation != null)
            {
                if (aRelation == RelationalInsertionPointEnum.END)
                {
                    existingSortListIndex = sortList.elements().size(); // TODO instead of recomputing each time, we should store it
                }
                else if (aRelation == RelationalInsertionPointEnum.BEGINNING)
                {
                    existingSortListIndex = 0;
                }
                else if (aRelation == RelationalInsertionPointEnum.BEFORE || aRelation == RelationalInsertionPointEnum.AFTER)
                {
                    // The reference sortItem is searched by refDataItem within this sortList only.
                    Element refSortElement = (Element)sortList.selectSingleNode("descendant::sortItem[@refDataItem='" + aInsertAtReference + "']");
                    if (refSortElement != null)
                    {
                        // indexOf works on elements(), the same list the insert below uses.
                        existingSortListIndex = sortList.elements().indexOf(refSortElement);

                        if (aRelation == RelationalInsertionPointEnum.AFTER)
                        {
                            // index plus one is at most the size here, so AFTER always lands right
                            // after the reference. Example: items [a, b] with reference a give
                            // index 1, inserting between a and b.
                            existingSortListIndex += (existingSortListIndex + 1 > sortList.elements().size()) ? 0 : 1;
                        }
                    }
                    else
                    {
                        // default to the beginning of the list, because we couldn't find the reference point
                        existingSortListIndex = 0;
                    }
                }
            }

            sortList.elements().add(existingSortListIndex, newSortItem);
      }
   }

   /**
    * Drops all three cached fields so the next lazy read reparses the XML. Any edit that changes
    * members, sorts or edge locations should end with this call, or readers get stale
    * QueryItemRefs.
    */
   protected void markDirty()
   {
      columnQueryItemRefs = null;
      rowQueryItemRefs    = null;
      defaultMeasureQueryItemRef   = null;
   }

 //==================================================================================================================================================================================
 //==================================================================================================================================================================================
 //                                                      'lazy' fields methods for getting and setting properties (rather than just maintaining and returning simple fields)
 //==================================================================================================================================================================================
 //==================================================================================================================================================================================

    public static CrnCrosstab createFromDomElement(CrnReport aReport, Element aElement)
    {
        // Builds a page-anchored XPath: //page[@name='<page name>']/ followed by the element's
        // unique path relative to that page. The crosstab must lie inside a page element,
        // otherwise page is null and the attribute read fails.
        Element page = (Element)aElement.selectSingleNode("ancestor::page");
        String tolerantXpath =  "//page[@name='" + page.attributeValue("name") + "']/" + aElement.getUniquePath(page);
        // The computed path is checked by resolving it against the document. If it does not lead
        // back to this element (for instance when two pages share a name), the absolute unique
        // path is used instead and the whole spec is logged.
        Element verify = (Element)aElement.getDocument().selectSingleNode(tolerantXpath);
        if (verify == null || !verify.equals(aElement))
        {
            CrnCrosstab.log.error("\n\n\n\t\t\t*** failed to compute tolerant xpath for List"
                  + ", list unique path is ["
                  + aElement.getUniquePath()
                  + "], computed tolerant path was ["
                  + tolerantXpath
                  + "], report spec is : \n\n"
                  + aElement.getDocument().asXML() + "\n\n");

            tolerantXpath = aElement.getUniquePath();
        }

        // return a new crosstab object depending on whether we should try to use the wrapper object or not
        CrnCrosstab crosstab;
        // RclEnvironment decides which class wraps the element. Both get the same XPath, a name of
        // the form "<page name> - Crosstab" and the refQuery attribute as query name.
        if (RclEnvironment.useWizardableReportWrappers())
        {
            crosstab = new WizardableCrnCrosstab(aReport, tolerantXpath, page.attributeValue("name") + " - Crosstab", aElement.attributeValue("refQuery"));
        }
        else
        {
            crosstab = new CrnCrosstab(aReport, tolerantXpath, page.attributeValue("name") + " - Crosstab", aElement.attributeValue("refQuery"));
        }

        return crosstab;
    }

    /**
     * Reparses when either list is null. A set default measure alone never triggers parsing, and
     * storing null in one list through its setter forces a reparse that overwrites all three
     * fields.
     */
    protected void ensureLazyFieldsArePresent()
    {
        if (rowQueryItemRefs == null || columnQueryItemRefs == null)
        {
            CrnCrosstab.log.debug("parsing lazy fields...");
            parseCrosstabDetails();
        }
    }

    /**
     * Rebuilds all three caches from the current XML; each call replaces the lists instead of
     * updating them.
     */
    protected void parseCrosstabDetails()
    {

        Element crosstabElement = super.getElement();
        if (crosstabElement == null)
        {
            throw new IllegalStateException("cannot find list element [" + super.getXpath() + "]");
        }

        rowQueryItemRefs = new ArrayList();
        // Only members with a refDataItem count. Every member below crosstabRows is taken at any
        // nesting depth and flattened into one list in document order.
        List crosstabRowElements = crosstabElement.selectNodes("descendant::crosstabRows/descendant::crosstabNodeMember[@refDataItem]");
        for (Iterator iter = crosstabRowElements.iterator(); iter.hasNext();)
        {
            Element rowElement = (Element)iter.next();
            QueryItemRef rowQueryItemRef = QueryItemRef.createFromDomElement(rowElement);
            // Each ref gets its sort directive from the first sortItem inside the member, if any.
            determineEdgeSortBy(rowElement, rowQueryItemRef);
            rowQueryItemRefs.add(rowQueryItemRef);
        }

        columnQueryItemRefs = new ArrayList();
        List crosstabColumnElements = crosstabElement.selectNodes("descendant::crosstabColumns/descendant::crosstabNodeMember[@refDataItem]");
        for (Iterator iter = crosstabColumnElements.iterator(); iter.hasNext();)
        {
            Element columnElement = (Element)iter.next();
            QueryItemRef columnQueryItemRef = QueryItemRef.createFromDomElement(columnElement);
            determineEdgeSortBy(columnElement, columnQueryItemRef);
            columnQueryItemRefs.add(columnQueryItemRef);
        }

        // Only the first defaultMeasure with a refDataItem anywhere below the crosstab is used.
        Node defaultMeasureElement = crosstabElement.selectSingleNode("descendant::defaultMeasure[@refDataItem]");
        defaultMeasureQueryItemRef = (defaultMeasureElement != null) ? QueryItemRef.createFromDomElement((Element)defaultMeasureElement) : null;
    }

//==================================================================================================================================================================================
//==================================================================================================================================================================================
//                                                                           miscellaneous methods (i.e. computed properties, utility methods, etc.)
//==================================================================================================================================================================================
//==================================================================================================================================================================================
    /** for now just get 'sortBy' attribute for queryItemRef's, but later probably need a GroupSortEnum, or some such... */
    void determineEdgeSortBy(Element anEdgeElement, QueryItemRef anEdgeQueryItemRef)
    {
        // Only the first sortItem counts, so a member with several sortItems is reported with the
        // first one.
        Element sortBy = (Element)anEdgeElement.selectSingleNode("descendant::sortList/sortItem");
        if (sortBy != null)
        {
            // Any sortOrder other than exactly "ascending", a missing one included, is read as
            // descending. listSortForRefItem reads a missing order as ascending instead.
            SortEnum sortDirection = "ascending".equals(sortBy.attributeValue("sortOrder")) ? SortEnum.SORT_ASCENDING : SortEnum.SORT_DESCENDING;
            // Order 0 is fixed for every edge sort parsed here.
            SortDirective sortDirective = new SortDirective(sortDirection, 0);
            // A sortItem that names a different data item marks the directive with that item as
            // its override reference, the same form that resetSorts and changeSort write back.
            if (sortBy.attributeValue("refDataItem") != null && !sortBy.attributeValue("refDataItem").equals(anEdgeQueryItemRef.getRefItem()))
            {
                CrnCrosstab.log.debug("NOTE: looks like a sort by something that is not in the list itself (but in the query), adding ["
                                      + sortBy.attributeValue("refDataItem") + "] as sort directive");
                sortDirective.setOverrideRef(sortBy.attributeValue("refDataItem"));
            }
            anEdgeQueryItemRef.setSortDirective(sortDirective);
        }
    }

    /**
     * Collects matching refs from rows, then columns, then the default measure, and returns the
     * first. A row match therefore wins over a column or default-measure match, and null is
     * returned when nothing matches. aRefItem must not be null.
     */
    public QueryItemRef getSingleQueryItemRef(String aRefItem)
    {
        ensureLazyFieldsArePresent();
        // The filtered collection is a new one built by CollectionUtils.select, so adding to it
        // leaves the cached lists unchanged.
        Collection refs = getRowQueryItemRefs(aRefItem);
        refs.addAll(getColumnQueryItemRefs(aRefItem));
        if (defaultMeasureQueryItemRef != null && aRefItem.equals(defaultMeasureQueryItemRef.getRefItem()))
        {
            refs.add(defaultMeasureQueryItemRef);
        }
        if (refs.size() > 1)
        {
            CrnCrosstab.log.debug("WARNING - there are [" + refs.size() + "] queryItemRefs with the name of [" + aRefItem + "]" 
                    + ", returning ONLY the first one - use multiple version of this method if you need all of these");
        }
        // Several matches only log a debug message; the first one in the order above is still
        // returned.
        return (refs.size() > 0) ? (QueryItemRef)refs.iterator().next() : null;
    }

    /**
     * Returns the cached list itself, so changes a caller makes to it stay in the cache until the
     * next markDirty.
     */
    public List getRowQueryItemRefs()
    {
        ensureLazyFieldsArePresent();
        return rowQueryItemRefs;
    }

    /**
     * Stores the list as given. Storing null makes the next lazy read reparse everything.
     */
    public void setRowQueryItemRefs(List aRowQueryItemRefs)
    {
        rowQueryItemRefs = aRowQueryItemRefs;
    }

    public List getColumnQueryItemRefs()
    {
        ensureLazyFieldsArePresent();
        return columnQueryItemRefs;
    }

    public void setColumnQueryItemRefs(List aColumnQueryItemRefs)
    {
        columnQueryItemRefs = aColumnQueryItemRefs;
    }

    /**
     * Can return null after parsing when the crosstab has no default measure.
     */
    public QueryItemRef getDefaultMeasureQueryItemRef()
    {
        ensureLazyFieldsArePresent();
        return defaultMeasureQueryItemRef;
    }

    public void setDefaultMeasureQueryItemRef(QueryItemRef aDefaultMeasureQueryItemRef)
    {
        defaultMeasureQueryItemRef = aDefaultMeasureQueryItemRef;
    }

    /**
     * Filters the cached column refs by exact refDataItem into a new collection, which is empty
     * when none match.
     */
    public Collection getColumnQueryItemRefs(final String aColumnRefItem)
    {
        Validate.notNull(aColumnRefItem);
        ensureLazyFieldsArePresent();
        return CollectionUtils.select(
                     columnQueryItemRefs,
                     new Predicate()
                     {
                        @Override
                        public boolean evaluate (Object aRef)
                        {
                            return aColumnRefItem.equals(((QueryItemRef)aRef).getRefItem());
                        }
                     });
    }

    /**
     * Same filter over the cached row refs.
     */
    public Collection getRowQueryItemRefs(final String aRowRefItem)
    {
        Validate.notNull(aRowRefItem);
        ensureLazyFieldsArePresent();
        return CollectionUtils.select(
                     rowQueryItemRefs,
                     new Predicate()
                     {
                        @Override
                        public boolean evaluate (Object aRef)
                        {
                            return aRowRefItem.equals(((QueryItemRef)aRef).getRefItem());
                        }
                     });
    }

    /**
     * Either deletes the first member with this data item or hides it through CrnUtil. It returns
     * false, changing nothing, when no member matches.
     */
    public boolean omitContent(String aQueryItemRef, boolean aDelete)
    {
        Element crosstabElement = super.getElement();

        String xpath = "descendant::crosstabNodeMember[@refDataItem='" + aQueryItemRef + "']";
        Element target = (Element)crosstabElement.selectSingleNode(xpath);
        if (target == null)
        {
            CrnCrosstab.log.debug("failed to find queryItemRef via xpath : " + xpath);
            return false;
        }
        if (aDelete) {
          Element parentOfTarget = target.getParent();
          // Position of the member's crosstabNode in its container, read before anything is
          // removed. It is the slot where lifted child nodes are inserted further down.
          int indexOfTarget = parentOfTarget.getParent().getParent().indexOf(parentOfTarget.getParent());
          parentOfTarget.remove(target);

          // The node structure changes only when the crosstabNodeMembers block is left empty; a
          // block that still holds other members is left as is.
          if (parentOfTarget.elements().size() == 0) {
              // element() looks only at direct children of the crosstabNode.
              Element childNestedNodes = parentOfTarget.getParent().element("crosstabNestedNodes");
              if (childNestedNodes == null) {
                  // then we have to remove the parent node
                  Element parentCrosstabNode = parentOfTarget.getParent();
                  // The empty crosstabNode is removed on its own when it has sibling
                  // crosstabNodes. When it is the only one, its whole container goes: an emptied
                  // sole child removes the parent's crosstabNestedNodes, and an emptied sole top
                  // node removes the crosstabRows or crosstabColumns element.
                  Element crosstabNestedNodes = parentCrosstabNode.getParent();

                  // if there are any other crosstabNodes in here, then just remove this one
                  if (crosstabNestedNodes.elements("crosstabNode").size() > 1) {
                     crosstabNestedNodes.remove(parentCrosstabNode);
                  } else {
                      crosstabNestedNodes.getParent().remove(crosstabNestedNodes);
                  }
              } else {
                  // then we have to move the nestedNodes up a level because they no longer have a parent
                  // so we can attach to the level that the parent of this elemen was on
                  List nestedCrosstabNodes = childNestedNodes.elements("crosstabNode");

                  // The emptied node still has nested children. They are lifted one level up into
                  // the container that held the emptied node. They keep their order, starting at the
                  // emptied node's old index, or go to the end when that index is past the list.
                  Element parentCrosstabNode = parentOfTarget.getParent();
                  Element newLocationOfNestedNodes = parentCrosstabNode.getParent();

                  newLocationOfNestedNodes.remove(parentCrosstabNode);

                  // Example: container [P, Q] where the emptied P holds children [X, Y] gives [X,
                  // Y, Q]: X goes to index 0, the index becomes 1, and Y goes to index 1.
                  for (Iterator iter = nestedCrosstabNodes.iterator(); iter.hasNext();)
                  {
                     Element oldNestedCrosstabNode = (Element) iter.next();
                     // Each child is detached from the old crosstabNestedNodes before it is
                     // re-added, because dom4j refuses an element that still has a parent.
                     oldNestedCrosstabNode.getParent().remove(oldNestedCrosstabNode);
                     if (indexOfTarget < newLocationOfNestedNodes.elements().size()) {
                        newLocationOfNestedNodes.elements().add(indexOfTarget++, oldNestedCrosstabNode);
                     } else {
                        newLocationOfNestedNodes.elements().add(oldNestedCrosstabNode);
                     }
                  }
              }
          }
        } else {
            // The non-delete path keeps the member in the XML and only marks it hidden through
            // CrnUtil.
            CrnUtil.hideReportSpecElement(target);
        }

        // Both paths reset the caches, since a deleted or hidden member changes what the lazy
        // lists should hold.
        markDirty();

        return true;
    }

 //==================================================================================================================================================================================
 //==================================================================================================================================================================================
 //                                                              modifier methods
 //==================================================================================================================================================================================
 //==================================================================================================================================================================================
   public void setDefaultMeasure (String aMeasureName, String aExpression)
   {
      // Passes NONE aggregates and skip=true, so only the XML side is set; a data item named
      // aMeasureName must already be in the query.
      setDefaultMeasure(aMeasureName, aExpression, RegularAggregateEnum.NONE, AggregateFunctionEnum.NONE, true);
   }

   public void setDefaultMeasure (String aMeasureName, String aExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aSummaryFunction)
   {
        // This overload appends a new data item to the query selection.
        setDefaultMeasure(aMeasureName, aExpression, aRegularAggregate, aSummaryFunction, false);
   }

   /**
    * Makes aMeasureName the crosstab's single default measure in four steps: an optional new
    * dataItem in the query selection, the corner label, the defaultMeasure element and the
    * crosstabFactCell. The query must have a selection element and the crosstab a crosstabCorner,
    * or the lookups below yield null and the method fails.
    */
   public void setDefaultMeasure (String aMeasureName, String aExpression, RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aSummaryFunction, Boolean aSkipAddingDataItemToQuery)
   {
      // 1) create new data item
      Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
      Element selection = (Element)reportSpecRootElement.selectSingleNode("//query[@name='" + super.getQueryName() + "']/selection");

      // 1 - add selection dataItem element
      if (!aSkipAddingDataItemToQuery)
      {
          // A new dataItem is appended without checking for an existing one of the same name.
          Element dataItem = selection.addElement("dataItem");
          dataItem.addAttribute("name",          aMeasureName)
                  .addAttribute("aggregate",     calculateAggregateFunction(aRegularAggregate))
                  .addElement("expression")
                  .setText(aExpression);

          // A summary function other than NONE overwrites the aggregate attribute set just above,
          // because addAttribute on an existing name replaces its value.
          if (aSummaryFunction != null && !aSummaryFunction.equals(AggregateFunctionEnum.NONE))
          {
             dataItem.addAttribute("aggregate", (aSummaryFunction != null) ? aSummaryFunction.getCrnValue() : AggregateFunctionEnum.AUTOMATIC.getCrnValue());
          }
      }

      // 2) create data item in crosstab corner contents
      Element crosstabElement = super.getElement();
      // The corner's contents are emptied and replaced by one textItem showing the measure's data
      // item label.
      Element corner = (Element)crosstabElement.selectSingleNode("descendant::crosstabCorner");
      Element cornerContent = (Element)corner.selectSingleNode("contents");
      if (cornerContent == null)
      {
         cornerContent = corner.addElement("contents");
      }
      if (cornerContent.elements().size() > 0)
      {
         cornerContent.elements().clear();
      }
      cornerContent.addElement("textItem").addElement("dataSource").addElement("dataItemLabel").addAttribute("refDataItem", aMeasureName);

      // 3) set defaultMeasure entry...
      Element defaultMeasure = (Element)crosstabElement.selectSingleNode("defaultMeasure");
      // An existing direct defaultMeasure child is reused with its refDataItem overwritten, so
      // this method keeps a single one.
      if (defaultMeasure == null)
      {
         defaultMeasure = crosstabElement.addElement("defaultMeasure");
      }
      defaultMeasure.addAttribute("refDataItem", aMeasureName);


      // 4) ensure the crosstabFactCell element exists, otherwise a lot of stuff will not work
      ensureCrosstabFactCellIsPresent();
   }

    /** ensures the crosstabFactCell element is present */
   public void ensureCrosstabFactCellIsPresent()
   {
      // Idempotent. When a direct crosstabFactCell exists nothing changes; otherwise one is
      // appended with a cellValue text item and a default style reference.
      Element crosstabElement = super.getElement();
      Element crosstabFactCell = (Element)crosstabElement.selectSingleNode("crosstabFactCell");
      if (crosstabFactCell == null)
      {
         CrnCrosstab.log.debug("adding <crosstabFactCell>, since it was missing");
         crosstabFactCell = crosstabElement.addElement("crosstabFactCell");
         crosstabFactCell.addElement("contents").addElement("textItem").addElement("dataSource").addElement("cellValue");
         crosstabFactCell.addElement("style").addElement("defaultStyles").addElement("defaultStyle").addAttribute("refStyle", "mv");
      }
   }

   /**
    * Replaces the node with an existing data item: skip=true, so the query is untouched and only
    * the crosstab's references are renamed, with an optional sort.
    */
   public void replaceCrosstabNodeWithExistingDataItem(String aNodeToReplace, String aReplaceWithDataItemName, SortEnum aSort)
   {
       replaceCrosstabNode(aNodeToReplace, aReplaceWithDataItemName, null, null, null, aSort, true);
   }

   public void replaceCrosstabNode(String aExistingDataItemName, String aNewDataItemName, String aNewExpression,
                                   RegularAggregateEnum aRollupAggregateFunction,
                                   AggregateFunctionEnum aAggregateFunction)
   {
        // Passes no sort; the query data item is replaced.
        replaceCrosstabNode(aExistingDataItemName, aNewDataItemName, aNewExpression, aRollupAggregateFunction, aAggregateFunction, null);
   }

   public void replaceCrosstabNode(String aExistingDataItemName, String aNewDataItemName, String aNewExpression,
                                   RegularAggregateEnum aRollupAggregateFunction,
                                   AggregateFunctionEnum aAggregateFunction, SortEnum aSort)
   {
       // Passes false for skipping, so the query data item is replaced before the crosstab
       // references change.
       replaceCrosstabNode(aExistingDataItemName, aNewDataItemName, aNewExpression, aRollupAggregateFunction, aAggregateFunction, aSort, false);
   }

    /**
     *
     * @param aExistingDataItemName
     * @param aNewDataItemName
     * @param aNewExpression
     * @param aRollupAggregateFunction
     * @param aAggregateFunction
     * @param aSort
     * @param aSkipAddingDataItemToQuery - if true then we will not create a new data item "aNewDataItemName" to the data item query
     */
   public void replaceCrosstabNode(String aExistingDataItemName, String aNewDataItemName, String aNewExpression,
                                   RegularAggregateEnum aRollupAggregateFunction,
                                   AggregateFunctionEnum aAggregateFunction, SortEnum aSort, boolean aSkipAddingDataItemToQuery)
   {
       // The query side is replaced first through the parent report, and then replaceRefDataItems
       // renames the references inside the crosstab.
       if (!aSkipAddingDataItemToQuery)
       {
           getParentReport().replaceExistingQueryDataItem(super.getQueryName(), aExistingDataItemName, aNewDataItemName
                   , aNewExpression, aRollupAggregateFunction, aAggregateFunction);
       }
    
       replaceRefDataItems(aExistingDataItemName, aNewDataItemName);

       // Runs after the rename, so the XPath finds the members now carrying the new name. A new
       // sortList is appended to each of them without looking for an existing one.
       if (aSort != null && !aSort.equals(SortEnum.DONT_SORT))
       {
          List updatedCrosstabNodeMemberElements = getElement().selectNodes("descendant::crosstabNodeMember[@refDataItem="
                + toXPathLiteral(aNewDataItemName) + "]");

          for (Iterator itor = updatedCrosstabNodeMemberElements.iterator(); itor.hasNext();)
          {
             Element eachCrosstabNodeMember = (Element) itor.next();
             eachCrosstabNodeMember.addElement("sortList").addElement("sortItem")
                   .addAttribute("refDataItem",  aNewDataItemName)
                   .addAttribute("sortOrder",    aSort.getCrnValue());
          }
       }
       
       markDirty();
   }

   /**
    * Same as migrateFromSingleDefaultMeasureToMultiMeasureForm; true means a migration happened.
    */
   public boolean ensureCrosstabIsInMultiMeasureForm()
   {
       return migrateFromSingleDefaultMeasureToMultiMeasureForm();
   }

   /** moves the default measure into a new innermost column so the crosstab uses the multi-measure form */
   public boolean migrateFromSingleDefaultMeasureToMultiMeasureForm()
   {
       // Returns false, changing nothing, when there is no direct defaultMeasure child or no
       // column crosstabNode without nested nodes.
       Element crosstabElement = getElement();
       Element defaultMeasure = (Element)crosstabElement.selectSingleNode("defaultMeasure");
       if (defaultMeasure == null)
       {
           return false;
       }
       Element innerMostColumnNode = getInnerMostColumnNode(crosstabElement);
       if (innerMostColumnNode == null)
       {
           CrnCrosstab.log.error("couldn't find inner most column, skipping migration of defaultMeasure");
           return false;
       }
       // The defaultMeasure is removed before its refDataItem is read below; the detached element
       // keeps its attributes, so those reads still work.
       defaultMeasure.getParent().remove(defaultMeasure);

       // clear the corner if it only shows the default measure label
       if (crosstabElement.selectSingleNode("crosstabCorner/descendant::dataItemLabel[@refDataItem='"
               + defaultMeasure.attributeValue("refDataItem") + "']") != null)
       {
           ((Element)crosstabElement.selectSingleNode("crosstabCorner/contents")).elements().clear();
       }

       // The first member of the innermost column node is the reference. The measure is added
       // under it as a new child group, so it becomes the new innermost column level. The
       // measure's data item must already be in the query, because addNewColumnForExistingDataItem
       // skips the query update.
       Element innerMostColumnNodeMember = (Element)innerMostColumnNode.selectSingleNode("crosstabNodeMembers/crosstabNodeMember");
       Element newMeasureColumn = addNewColumnForExistingDataItem(innerMostColumnNodeMember.attributeValue("refDataItem"),
               RelationalInsertionPointEnum.CROSSTAB_CREATE_NEW_CHILD_GROUP,
               defaultMeasure.attributeValue("refDataItem"));

       // move the intersection of the innermost row/column over to the new measure column
       Element crosstabIntersections = (Element)crosstabElement.selectSingleNode("crosstabIntersections");
       // Only the intersection at the innermost row member and the old innermost column member
       // moves: its column attribute is set to the new member's edgeLocation. Example: an
       // intersection at row e2, column e3 becomes column e7 when the new measure member got e7.
       if (crosstabIntersections != null)
       {
           Element innerMostRowNode = getInnerMostRowNode(crosstabElement);
           if (innerMostRowNode != null)
           {
               Element innerMostRowNodeMember = (Element)innerMostRowNode.selectSingleNode("crosstabNodeMembers/crosstabNodeMember");
               Element crosstabIntsersection = (Element)crosstabIntersections.selectSingleNode("crosstabIntersection[@row='"
                       + innerMostRowNodeMember.attributeValue("edgeLocation") + "' and @column='"
                       + innerMostColumnNodeMember.attributeValue("edgeLocation") + "']");
               if (crosstabIntsersection != null)
               {
                   crosstabIntsersection.addAttribute("column", newMeasureColumn.attributeValue("edgeLocation"));
               }
           }
       }
       return true;
   }

   public Element getInnerMostColumnNode()
   {
       return getInnerMostColumnNode(getElement());
   }

   protected Element getInnerMostColumnNode(Element aCrosstabElement)
   {
       return getInnerMostEdgeNode(aCrosstabElement, "crosstabColumns");
   }

   public Element getInnerMostRowNode()
   {
       return getInnerMostRowNode(getElement());
   }

   public Element getInnerMostRowNode(Element aCrosstabElement)
   {
       return getInnerMostEdgeNode(aCrosstabElement, "crosstabRows");
   }

   /** returns the first crosstabNode on the given edge that has no nested nodes */
   protected Element getInnerMostEdgeNode(Element aCrosstabElement, String aEdgeElementName)
   {
       // Descendant search lists crosstabNodes in document order, so the result is the first leaf
       // met along the first branch. Example: A{nested [B, C]}, D gives B. A node with an empty
       // crosstabNestedNodes child still counts as nested, and null is returned when the edge is
       // missing or empty.
       List<Element> allEdgeNodes = aCrosstabElement.selectNodes(aEdgeElementName + "/descendant::crosstabNode");
       Element innerMostEdgeNode = null;
       for (Element eachNode : allEdgeNodes)
       {
           if (eachNode.selectSingleNode("crosstabNestedNodes") == null)
           {
               innerMostEdgeNode = eachNode;
               break;
           }
       }
       return innerMostEdgeNode;
   }

   /**
    * Swaps the member's textItem for a hyperlink element built by the parent report. The path
    * starting with // searches the whole document, not only this crosstab, and takes the first
    * match; the member and its textItem must exist.
    */
   public void insertHyperlink(String aInsertAtReference, String anExpression)
   {
       Element contents = (Element)getElement().selectSingleNode("//crosstabNodeMember[@refDataItem=\"" + aInsertAtReference + "\"]/contents");
       contents.selectSingleNode("textItem").detach();
       Element hyperLinkElement = createHyperLinkElement(aInsertAtReference, anExpression);
       contents.add(hyperLinkElement);
   }

   /**
    * Reverse of insertHyperlink: the hyperlink is removed and a memberCaption textItem is added,
    * the same contents a new member starts with. The hyperlink must exist.
    */
   public void removeHyperlink(String aRemoveFromReference)
   {
       Element contents = (Element)getElement().selectSingleNode("//crosstabNodeMember[@refDataItem=\"" + aRemoveFromReference + "\"]/contents");
       contents.selectSingleNode("hyperlink").detach();
       contents.addElement("textItem").addElement("dataSource").addElement("memberCaption");
   }

   public Element createHyperLinkElement(String aRefDataItem, String aExpression)
   {
       return getParentReport().createHyperLinkElement(aRefDataItem, aExpression);
   }

   /**
    * Copies header styles first, then row or column styles depending on whether the source member
    * lies under crosstabRows. The target's edge is not checked, so a row source with a column
    * target takes the row path.
    */
   public void copyStyle(String aSourceRefDataItem, String aTargetRefDataItem)
   {
       Element crosstabElement = getElement();
       Element sourceNodeElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabNodeMember[@refDataItem='" + aSourceRefDataItem + "']");
       if (sourceNodeElement == null)
       {
           throw new IllegalArgumentException("failed to find source columm [" + aSourceRefDataItem
                   + "], xpath used was [descendant::crosstabNodeMember[@refDataItem='" + aSourceRefDataItem
                   + "']], relative to [" + getElement().getUniquePath() + "]");
       }
       // duplicateHeaderStyles replaces the target's static style and copies conditional styles.
       // The row or column copy below then replaces the static style again and copies the
       // intersection styles.
       duplicateHeaderStyles(aSourceRefDataItem, aTargetRefDataItem);
       Element parent = (Element)sourceNodeElement.selectSingleNode("ancestor::crosstabRows");
       if (parent != null)
       {
           copyRowStyle(aSourceRefDataItem, aTargetRefDataItem);
       }
       else
       {
           copyColumnStyle(aSourceRefDataItem, aTargetRefDataItem);
       }
   }

   /**
    * Copies one column's look to another: the member's static style, each styled intersection of
    * the source column onto the same row in the target column, and then conditional styles through
    * duplicateColumnStyles. Both members must exist.
    */
   public void copyColumnStyle(String aSourceRefDataItem, String aTargetRefDataItem)
   {
       Element crosstabElement = getElement();
       Element sourceNodeElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabNodeMember[@refDataItem='" + aSourceRefDataItem + "']");
       if (sourceNodeElement == null)
       {
           throw new IllegalArgumentException("failed to find source columm [" + aSourceRefDataItem
                   + "], xpath used was [descendant::crosstabNodeMember[@refDataItem='" + aSourceRefDataItem
                   + "']], relative to [" + getElement().getUniquePath() + "]");
       }
       String sourceEdge = sourceNodeElement.attributeValue("edgeLocation");
       Element targetNodeElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabNodeMember[@refDataItem='" + aTargetRefDataItem + "']");
       if (targetNodeElement == null)
       {
           throw new IllegalArgumentException("failed to find target columm [" + aTargetRefDataItem
                   + "], xpath used was [descendant::crosstabNodeMember[@refDataItem='" + aTargetRefDataItem
                   + "']], relative to [" + getElement().getUniquePath() + "]");
       }
       String targetEdge = targetNodeElement.attributeValue("edgeLocation");
       Element sourceStyle = (Element)sourceNodeElement.selectSingleNode("style");
       if (sourceStyle != null)
       {
           // descendant::style can match a style nested in the target's contents as well as its
           // direct style; only the first match is removed.
           Element targetStyle = (Element)targetNodeElement.selectSingleNode("descendant::style");
           if (targetStyle != null)
           {
               targetStyle.detach();
           }
           // createCopy gives the target its own detached copy of the source style.
           targetNodeElement.add(sourceStyle.createCopy());
       }
       Element intersections = (Element)crosstabElement.selectSingleNode("crosstabIntersections");
       if (intersections != null)
       {
           // Finds every intersection below the crosstab keyed by the source column's
           // edgeLocation; only those with a direct style child are copied.
           List<Element> sourceIntersections = crosstabElement.selectNodes("descendant::crosstabIntersection[@column='" + sourceEdge + "']");
           for (Element intersection : sourceIntersections)
           {
               Element style = (Element)intersection.selectSingleNode("style");
               if (style != null)
               {
                   String rowEdge = intersection.attributeValue("row");
                   // A missing target cell is created with the same row and the target column. An
                   // existing one gets another style element next to any it already has. Example:
                   // source column e3 and target column e5 turn a styled cell (e1, e3) into a
                   // style on (e1, e5).
                   Element targetIntersection = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersection[@row='"
                           + rowEdge + "' and @column='" + targetEdge + "']");
                   if (targetIntersection == null)
                   {
                       targetIntersection = new DefaultElement("crosstabIntersection");
                       targetIntersection.addAttribute("column", targetEdge);
                       targetIntersection.addAttribute("row", rowEdge);
                       intersections.add(targetIntersection);
                   }
                   targetIntersection.add(style.createCopy());
               }
           }
       }
       // Conditional styles follow the static ones, keyed by the same two edge locations.
       duplicateColumnStyles(aSourceRefDataItem, sourceEdge, aTargetRefDataItem, targetEdge);
       markDirty();
   }

   /**
    * Row counterpart of copyColumnStyle: intersections are matched by the source row's
    * edgeLocation and copied to the same column in the target row.
    */
   public void copyRowStyle(String aSourceRefDataItem, String aTargetRefDataItem)
   {
       Element crosstabElement = getElement();
       Element sourceNodeElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabNodeMember[@refDataItem='" + aSourceRefDataItem + "']");
       if (sourceNodeElement == null)
       {
           throw new IllegalArgumentException("failed to find source row [" + aSourceRefDataItem
                   + "], xpath used was [descendant::crosstabNodeMember[@refDataItem='" + aSourceRefDataItem
                   + "']], relative to [" + getElement().getUniquePath() + "]");
       }
       String sourceEdge = sourceNodeElement.attributeValue("edgeLocation");
       Element targetNodeElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabNodeMember[@refDataItem='" + aTargetRefDataItem + "']");
       if (targetNodeElement == null)
       {
           throw new IllegalArgumentException("failed to find target row [" + aTargetRefDataItem
                   + "], xpath used was [descendant::crosstabNodeMember[@refDataItem='" + aTargetRefDataItem
                   + "']], relative to [" + getElement().getUniquePath() + "]");
       }
       String targetEdge = targetNodeElement.attributeValue("edgeLocation");
       Element sourceStyle = (Element)sourceNodeElement.selectSingleNode("style");
       if (sourceStyle != null)
       {
           Element targetStyle = (Element)targetNodeElement.selectSingleNode("descendant::style");
           if (targetStyle != null)
           {
               targetStyle.detach();
           }
           targetNodeElement.add(sourceStyle.createCopy());
       }
       Element intersections = (Element)crosstabElement.selectSingleNode("crosstabIntersections");
       if (intersections != null)
       {
           // Example: source row e2 and target row e6 copy a styled cell (e2, e4) onto (e6, e4).
           List<Element> sourceIntersections = crosstabElement.selectNodes("descendant::crosstabIntersection[@row='" + sourceEdge + "']");
           for (Element intersection : sourceIntersections)
           {
               Element style = (Element)intersection.selectSingleNode("style");
               if (style != null)
               {
                   String columnEdge = intersection.attributeValue("column");
                   Element targetIntersection = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersection[@column='"
                           + columnEdge + "' and @row='" + targetEdge + "']");
                   if (targetIntersection == null)
                   {
                       targetIntersection = new DefaultElement("crosstabIntersection");
                       targetIntersection.addAttribute("column", columnEdge);
                       targetIntersection.addAttribute("row", targetEdge);
                       intersections.add(targetIntersection);
                   }
                   targetIntersection.add(style.createCopy());
               }
           }
       }
       // Named and variable conditional styles are copied after the static ones, cloning those
       // that refer to the source row itself.
       duplicateRowStyles(aSourceRefDataItem, sourceEdge, aTargetRefDataItem, targetEdge);
       markDirty();
   }

   /**
    * Attaches a named conditional style to the single cell at the given row and column members,
    * creating crosstabIntersections, the intersection and its conditionalStyleRefs as needed, then
    * registers the style with the report. Row and column are looked up on their own edge only, so
    * a row name passed as the column fails.
    */
   public void applyStyleToColumn(String aRowRef, String aColumnRef, NamedConditionalStyle aNamedStyle)
   {
       Element crosstabElement = getElement();
       Element columnElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabColumns/descendant::crosstabNodeMember[@refDataItem='" + aColumnRef + "']");
       if (columnElement == null)
       {
           throw new IllegalArgumentException("failed to find columm [" + aColumnRef
                   + "], xpath used was [descendant::crosstabColumns/descendant::crosstabNodeMember[@refDataItem='"
                   + aColumnRef + "']], relative to [" + getElement().getUniquePath() + "]");
       }
       String columnEdgeLocation = columnElement.attributeValue("edgeLocation");
       Element rowElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabRows/descendant::crosstabNodeMember[@refDataItem='" + aRowRef + "']");
       if (rowElement == null)
       {
           throw new IllegalArgumentException("failed to find row [" + aRowRef
                   + "], xpath used was [descendant::crosstabRows/descendant::crosstabNodeMember[@refDataItem='"
                   + aRowRef + "']], relative to [" + getElement().getUniquePath() + "]");
       }
       String rowEdgeLocation = rowElement.attributeValue("edgeLocation");
       Element intersectionsElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersections");
       if (intersectionsElement == null)
       {
           intersectionsElement = crosstabElement.addElement("crosstabIntersections");
       }
       Element rciElement = (Element)intersectionsElement.selectSingleNode("descendant::crosstabIntersection[@row='"
               + rowEdgeLocation + "' and @column='" + columnEdgeLocation + "']");
       if (rciElement == null)
       {
           rciElement = intersectionsElement.addElement("crosstabIntersection");
           rciElement.addAttribute("row", rowEdgeLocation);
           rciElement.addAttribute("column", columnEdgeLocation);
       }
       Element cStyleRefsElement = (Element)rciElement.selectSingleNode("descendant::conditionalStyleRefs");
       if (cStyleRefsElement == null)
       {
           cStyleRefsElement = rciElement.addElement("conditionalStyleRefs");
       }
       // A new conditionalStyleRef is added on every call, so applying the same style twice gives
       // the cell two refs.
       Element csrElement = cStyleRefsElement.addElement("conditionalStyleRef");
       csrElement.addAttribute("refConditionalStyle", aNamedStyle.getName());
       CrnReport report = getParentReport();
       // An IllegalArgumentException from addNamedConditionalStyle is logged as a warning and
       // otherwise ignored, so the ref added above stays in the cell.
       try
       {
           report.addNamedConditionalStyle(aNamedStyle);
       }
       catch (IllegalArgumentException e)
       {
           CrnCrosstab.log.warn(e.getMessage(), e);
       }
       markDirty();
   }

   /**
    * Same cell lookup and creation as above, but it sets a static style: the first style below the
    * intersection is removed and the CrnStyle's XML takes its place.
    */
   public void applyStyleToColumn(String aRowRef, String aColumnRef, CrnStyle aCrnStyle)
   {
       Element crosstabElement = getElement();
       Element columnElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabColumns/descendant::crosstabNodeMember[@refDataItem='" + aColumnRef + "']");
       if (columnElement == null)
       {
           throw new IllegalArgumentException("failed to find columm [" + aColumnRef
                   + "], xpath used was [descendant::crosstabColumns/descendant::crosstabNodeMember[@refDataItem='"
                   + aColumnRef + "']], relative to [" + getElement().getUniquePath() + "]");
       }
       String columnEdgeLocation = columnElement.attributeValue("edgeLocation");
       Element rowElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabRows/descendant::crosstabNodeMember[@refDataItem='" + aRowRef + "']");
       if (rowElement == null)
       {
           throw new IllegalArgumentException("failed to find row [" + aRowRef
                   + "], xpath used was [descendant::crosstabRows/descendant::crosstabNodeMember[@refDataItem='"
                   + aRowRef + "']], relative to [" + getElement().getUniquePath() + "]");
       }
       String rowEdgeLocation = rowElement.attributeValue("edgeLocation");
       Element intersectionsElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersections");
       if (intersectionsElement == null)
       {
           intersectionsElement = crosstabElement.addElement("crosstabIntersections");
       }
       Element rciElement = (Element)intersectionsElement.selectSingleNode("descendant::crosstabIntersection[@row='"
               + rowEdgeLocation + "' and @column='" + columnEdgeLocation + "']");
       if (rciElement == null)
       {
           rciElement = intersectionsElement.addElement("crosstabIntersection");
           rciElement.addAttribute("row", rowEdgeLocation);
           rciElement.addAttribute("column", columnEdgeLocation);
       }
       // Only the first style found below the intersection is removed before the new one is added.
       Element styleElement = (Element)rciElement.selectSingleNode("descendant::style");
       if (styleElement != null)
       {
           styleElement.detach();
       }
       rciElement.add(aCrnStyle.toXMLElement());
       markDirty();
   }

   /**
    * Wraps the CSS text in a CssStyle, then in a CrnStyle with null as the second argument, and
    * applies it as a static style.
    */
   public void applyStyleToColumn(String aRowRef, String aColumnRef, String aCssStyleString)
   {
       CssStyle cssStyle = new CssStyle();
       cssStyle.setCssString(aCssStyleString);
       CrnStyle crnStyle = new CrnStyle(cssStyle, null);
       applyStyleToColumn(aRowRef, aColumnRef, crnStyle);
       markDirty();
   }

   /**
    * Replaces the node and then points conditional styles and report variable expressions at the
    * new data item; no sort is added.
    */
   public void replaceCrosstabNodeAndStyles(String aExistingDataItemName, String aNewDataItemName, String aNewExpression,
                                            RegularAggregateEnum aRollupAggregateFunction,
                                            AggregateFunctionEnum aAggregateFunction)
   {
       replaceCrosstabNode(aExistingDataItemName, aNewDataItemName, aNewExpression, aRollupAggregateFunction, aAggregateFunction, null);
       transferConditionalStyles(aExistingDataItemName, aNewDataItemName);
   }

   /**
    * Same as above with a sort; the query data item is replaced.
    */
   public void replaceCrosstabNodeAndStyles(String aExistingDataItemName, String aNewDataItemName, String aNewExpression,
                                            RegularAggregateEnum aRollupAggregateFunction,
                                            AggregateFunctionEnum aAggregateFunction, SortEnum aSort)
   {
       replaceCrosstabNode(aExistingDataItemName, aNewDataItemName, aNewExpression, aRollupAggregateFunction, aAggregateFunction, aSort, false);
       transferConditionalStyles(aExistingDataItemName, aNewDataItemName);
   }

   /**
    * Passes the skip flag through, so the styles are moved even when the query is left untouched.
    */
   public void replaceCrosstabNodeAndStyles(String aExistingDataItemName, String aNewDataItemName, String aNewExpression,
                                            RegularAggregateEnum aRollupAggregateFunction,
                                            AggregateFunctionEnum aAggregateFunction, SortEnum aSort, boolean aSkipAddingDataItemToQuery)
   {
       replaceCrosstabNode(aExistingDataItemName, aNewDataItemName, aNewExpression, aRollupAggregateFunction, aAggregateFunction, aSort, aSkipAddingDataItemToQuery);
       transferConditionalStyles(aExistingDataItemName, aNewDataItemName);
   }

   /** points conditional styles and report variable expressions referring to the source data item at the new data item */
   public void transferConditionalStyles(String aSourceDataItem, String aNewDataItem)
   {
       // Edits the whole report spec, not only this crosstab: every conditionalDataItem under
       // namedConditionalStyles with this query and the source item is re-pointed, and every
       // reportExpression containing "[query].[item]" has that text replaced.
       Document reportDoc = getParentReport().getReportSpecDocument();
       String sourceQueryName = getQueryName();
       String namedStylesXPath = "descendant::namedConditionalStyles/descendant::conditionalDataItem[@refQuery='"
               + sourceQueryName + "' and @refDataItem='" + aSourceDataItem + "']";
       List<Element> conditionalStyleRefs = reportDoc.selectNodes(namedStylesXPath);
       for (Element conditionalStyleRef : conditionalStyleRefs)
       {
           conditionalStyleRef.addAttribute("refDataItem", aNewDataItem);
       }
       String variableStylesXPath = "descendant::reportVariables/descendant::reportExpression";
       List<Element> reportExpressionElements = reportDoc.selectNodes(variableStylesXPath);
       // Example: query Q, renaming Sales to Revenue turns the text "[Q].[Sales] > 0" into
       // "[Q].[Revenue] > 0"; String.replace changes every occurrence.
       String oldExpression = "[" + sourceQueryName + "].[" + aSourceDataItem + "]";
       String newExpression = "[" + sourceQueryName + "].[" + aNewDataItem + "]";
       for (Element reportExpressionElement : reportExpressionElements)
       {
           String expression = reportExpressionElement.getText();
           if (expression.contains(oldExpression))
           {
               expression = expression.replace(oldExpression, newExpression);
               reportExpressionElement.setText(expression);
           }
       }
       markDirty();
   }

   /**
    * Copies conditional styles between two members on the same edge: rows to rows through
    * duplicateRowStyles, columns to columns through duplicateColumnStyles. A row and column mix
    * returns without changes. Equal names return early with a warning, and a missing member
    * throws.
    */
   public void duplicateConditionalStyles(String aSourceName, String aTargetName)
   {
       if (aSourceName.equals(aTargetName))
       {
           CrnCrosstab.log.warn("attempted to copy styles where source and target are the same.");
           return;
       }
       Element crosstabElement = getElement();
       // hasDefaultMeasure is only used in the warning messages below.
       boolean hasDefaultMeasure = false;
       Element defaultMeasureElement = (Element)crosstabElement.selectSingleNode("descendant::defaultMeasure");
       if (defaultMeasureElement != null)
       {
           hasDefaultMeasure = true;
       }
       boolean sourceIsRow = false;
       boolean targetIsRow = false;
       String sourceEdge = null;
       String targetEdge = null;
       String sourceEdgeXPath = "descendant::crosstabNodeMember[@refDataItem='" + aSourceName + "']";
       Element edgeElement = (Element)crosstabElement.selectSingleNode(sourceEdgeXPath);
       if (edgeElement == null)
       {
           CrnCrosstab.log.warn("No edge location for " + aSourceName + " defaultMeasure: " + hasDefaultMeasure);
           throw new IllegalArgumentException(aSourceName);
       }
       if (edgeElement.selectSingleNode("ancestor::crosstabRows") != null)
       {
           sourceIsRow = true;
       }
       sourceEdge = edgeElement.attributeValue("edgeLocation");
       String targetEdgeXPath = "descendant::crosstabNodeMember[@refDataItem='" + aTargetName + "']";
       edgeElement = (Element)crosstabElement.selectSingleNode(targetEdgeXPath);
       if (edgeElement == null)
       {
           CrnCrosstab.log.warn("No edge location for " + aSourceName + " defaultMeasure: " + hasDefaultMeasure);
           throw new IllegalArgumentException(aSourceName);
       }
       if (edgeElement.selectSingleNode("ancestor::crosstabRows") != null)
       {
           targetIsRow = true;
       }
       targetEdge = edgeElement.attributeValue("edgeLocation");
       // A member counts as a row when it has a crosstabRows ancestor; anything else is treated as
       // a column.
       if (sourceIsRow && targetIsRow)
       {
           duplicateRowStyles(aSourceName, sourceEdge, aTargetName, targetEdge);
       }
       if (!sourceIsRow && !targetIsRow)
       {
           duplicateColumnStyles(aSourceName, sourceEdge, aTargetName, targetEdge);
       }
   }

   /**
    * Copies the conditional styles held in the source row's intersections onto the matching cells
    * of the target row, in two passes: named styles (conditionalStyleRefs) and variable styles
    * (conditionalStyles). A style or variable that refers to the source row's own data item is
    * cloned under a new name for the target row; the others are shared by name.
    */
   private void duplicateRowStyles(String aSourceRowName, String aSourceRowEdge, String aTargetRowName, String aTargetRowEdge)
   {
       Element crosstabElement = getElement();
       String sourceQuery = getQueryName();

       // named conditional styles
       String namedStylesXPath = "descendant::crosstabIntersection[@row='" + aSourceRowEdge + "']/conditionalStyleRefs";
       // Each conditionalStyleRefs block in an intersection of the source row is processed. Its
       // target cell is the one with the same column and the target row's edge.
       List<Element> conditionalStyleRefs = crosstabElement.selectNodes(namedStylesXPath);
       HashMap<String, String> visitedStyles = new HashMap<String, String>();
       for (Element conditionalStyleRefsElement : conditionalStyleRefs)
       {
           Element sourceIntersectionBlock = conditionalStyleRefsElement.getParent();
           String columnEdge = sourceIntersectionBlock.attributeValue("column");
           // crosstabIntersections has to exist, which holds here because the source row has at
           // least one intersection.
           Element intersectionsBlock = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersections");
           Element targetIntersection = (Element)intersectionsBlock.selectSingleNode("descendant::crosstabIntersection[@column='"
                   + columnEdge + "' and @row='" + aTargetRowEdge + "']");
           if (targetIntersection == null)
           {
               targetIntersection = new DefaultElement("crosstabIntersection");
               targetIntersection.addAttribute("column", columnEdge);
               targetIntersection.addAttribute("row", aTargetRowEdge);
               // A new intersection receives a copy of the refs block, and an existing one gets
               // the copy appended, so it can end up holding more than one conditionalStyleRefs.
               targetIntersection.add(conditionalStyleRefsElement.createCopy());
               intersectionsBlock.add(targetIntersection);
           }
           else
           {
               targetIntersection.add(conditionalStyleRefsElement.createCopy());
           }
           // All refs in the target cell are scanned, including those it had before the copy.
           List<Element> styleRefs = targetIntersection.selectNodes("descendant::conditionalStyleRefs/conditionalStyleRef");
           for (Element styleRef : styleRefs)
           {
               String styleName = styleRef.attributeValue("refConditionalStyle");
               String newStyleName = styleName;
               // visitedStyles maps an original style name to the name decided the first time it
               // was met, so a style seen in several cells is cloned at most once per call.
               if (visitedStyles.containsKey(styleName))
               {
                   newStyleName = visitedStyles.get(styleName);
                   // Finds the ref by its old name in this target cell and sets it to the name
                   // already decided; for a shared style that is the same name.
                   Element refElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersection[@column='"
                           + columnEdge + "' and @row='" + aTargetRowEdge
                           + "']/descendant::conditionalStyleRef[@refConditionalStyle='" + styleName + "']");
                   refElement.addAttribute("refConditionalStyle", newStyleName);
                   continue;
               }
               Element namedConditionalStylesBlock = (Element)getParentReport().getReportSpecDocument().selectSingleNode("/report/namedConditionalStyles");
               // The style is looked up by name at any depth under /report/namedConditionalStyles
               // and must exist.
               Element conditionalStyle = (Element)namedConditionalStylesBlock.selectSingleNode("descendant::*[@name='" + styleName + "']");
               Element conditionalDataItem = (Element)conditionalStyle.selectSingleNode("descendant::conditionalDataItem");
               // A style is cloned only when its conditionalDataItem points at this crosstab's
               // query and the source row item. A style with no conditionalDataItem, or one keyed
               // on another item, stays shared.
               if (conditionalDataItem != null && conditionalDataItem.attributeValue("refQuery").equals(sourceQuery)
                       && conditionalDataItem.attributeValue("refDataItem").equals(aSourceRowName))
               {
                   // the style refers to the source row itself, so make a copy for the target row
                   newStyleName = styleName + " - " + aTargetRowName;
                   // Example: a style Highlight keyed on Sales, copied to row Cost, gives a clone
                   // named "Highlight - Cost" keyed on Cost, and the target cell's ref is renamed
                   // to it.
                   Element newRangeConditionalStlye = conditionalStyle.createCopy();
                   newRangeConditionalStlye.addAttribute("name", newStyleName);
                   Element newConditionalDataItem = (Element)newRangeConditionalStlye.selectSingleNode("descendant::conditionalDataItem");
                   newConditionalDataItem.addAttribute("refDataItem", aTargetRowName);
                   namedConditionalStylesBlock.add(newRangeConditionalStlye);
                   // Only the first ref with the old name in this target cell is renamed.
                   Element refElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersection[@column='"
                           + columnEdge + "' and @row='" + aTargetRowEdge
                           + "']/descendant::conditionalStyleRef[@refConditionalStyle='" + styleName + "']");
                   refElement.addAttribute("refConditionalStyle", newStyleName);
               }
               // Styles that were not cloned map to themselves, so later cells skip the lookup.
               visitedStyles.put(styleName, newStyleName);
           }
       }

       // variable based conditional styles
       String variableStylesXPath = "descendant::crosstabIntersection[@row='" + aSourceRowEdge + "']/conditionalStyles";
       // Second pass, same pattern for conditionalStyles blocks, keyed by the refVariable of each
       // conditionalStyleCases.
       List<Element> variableStyles = crosstabElement.selectNodes(variableStylesXPath);
       HashMap<String, String> visitedVariables = new HashMap<String, String>();
       for (Element variableStyleBlock : variableStyles)
       {
           Element sourceIntersectionBlock = variableStyleBlock.getParent();
           String columnEdge = sourceIntersectionBlock.attributeValue("column");
           Element intersectionsBlock = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersections");
           Element targetIntersection = (Element)intersectionsBlock.selectSingleNode("descendant::crosstabIntersection[@column='"
                   + columnEdge + "' and @row='" + aTargetRowEdge + "']");
           if (targetIntersection == null)
           {
               targetIntersection = new DefaultElement("crosstabIntersection");
               targetIntersection.addAttribute("column", columnEdge);
               targetIntersection.addAttribute("row", aTargetRowEdge);
               targetIntersection.add(variableStyleBlock.createCopy());
               intersectionsBlock.add(targetIntersection);
           }
           else
           {
               targetIntersection.add(variableStyleBlock.createCopy());
           }
           List<Element> variableCases = targetIntersection.selectNodes("descendant::conditionalStyleCases");
           for (Element caseElement : variableCases)
           {
               String refVariable = caseElement.attributeValue("refVariable");
               String newRefVariable = refVariable;
               // visitedVariables plays the same role for variables as visitedStyles does for
               // named styles.
               if (visitedVariables.containsKey(refVariable))
               {
                   newRefVariable = visitedVariables.get(refVariable);
                   Element refElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersection[@column='"
                           + columnEdge + "' and @row='" + aTargetRowEdge
                           + "']/descendant::conditionalStyleCases[@refVariable='" + refVariable + "']");
                   refElement.addAttribute("refVariable", newRefVariable);
                   continue;
               }
               Element reportVariablesBlock = (Element)getParentReport().getReportSpecDocument().selectSingleNode("/report/reportVariables");
               Element reportVariable = (Element)reportVariablesBlock.selectSingleNode("descendant::reportVariable[@name='" + refVariable + "']");
               Element reportExpression = (Element)reportVariable.selectSingleNode("descendant::reportExpression");
               // The variable must exist under /report/reportVariables and have a
               // reportExpression.
               String text = reportExpression.getText();
               String sourceQueryItemRef = "[" + sourceQuery + "].[" + aSourceRowName + "]";
               String newQueryItemRef = "[" + sourceQuery + "].[" + aTargetRowName + "]";
               // A variable whose expression mentions "[query].[source row]" is cloned as "<name>
               // - <target>" with that reference rewritten. Example: "[Q].[Sales] > 100" becomes
               // "[Q].[Cost] > 100" in the clone, and the target cell's case points at the clone.
               if (text.contains(sourceQueryItemRef))
               {
                   newRefVariable = refVariable + " - " + aTargetRowName;
                   Element newReportVariable = reportVariable.createCopy();
                   newReportVariable.addAttribute("name", newRefVariable);
                   Element newReportExpression = (Element)newReportVariable.selectSingleNode("descendant::reportExpression");
                   text = text.replace(sourceQueryItemRef, newQueryItemRef);
                   newReportExpression.setText(text);
                   reportVariablesBlock.add(newReportVariable);
                   Element refElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersection[@column='"
                           + columnEdge + "' and @row='" + aTargetRowEdge
                           + "']/descendant::conditionalStyleCases[@refVariable='" + refVariable + "']");
                   refElement.addAttribute("refVariable", newRefVariable);
               }
               visitedVariables.put(refVariable, newRefVariable);
           }
       }
       markDirty();
   }

   /**
    * Column counterpart of duplicateRowStyles: cells are taken from the source column's edge and
    * copied to the same row in the target column, cloning styles and variables that refer to the
    * source column item.
    */
   private void duplicateColumnStyles(String aSourceColumnName, String aSourceColumnEdge, String aTargetColumnName, String aTargetColumnEdge)
   {
       Element crosstabElement = getElement();
       String sourceQuery = getQueryName();

       // named conditional styles
       String namedStylesXPath = "descendant::crosstabIntersection[@column='" + aSourceColumnEdge + "']/conditionalStyleRefs";
       List<Element> conditionalStyleRefs = crosstabElement.selectNodes(namedStylesXPath);
       HashMap<String, String> visitedStyles = new HashMap<String, String>();
       for (Element conditionalStyleRefsElement : conditionalStyleRefs)
       {
           Element sourceIntersectionBlock = conditionalStyleRefsElement.getParent();
           String rowEdge = sourceIntersectionBlock.attributeValue("row");
           Element intersectionsBlock = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersections");
           // The target cell keeps the source cell's row and takes the target column's edge.
           Element targetIntersection = (Element)intersectionsBlock.selectSingleNode("descendant::crosstabIntersection[@row='"
                   + rowEdge + "' and @column='" + aTargetColumnEdge + "']");
           if (targetIntersection == null)
           {
               targetIntersection = new DefaultElement("crosstabIntersection");
               targetIntersection.addAttribute("row", rowEdge);
               targetIntersection.addAttribute("column", aTargetColumnEdge);
               targetIntersection.add(conditionalStyleRefsElement.createCopy());
               intersectionsBlock.add(targetIntersection);
           }
           else
           {
               targetIntersection.add(conditionalStyleRefsElement.createCopy());
           }
           List<Element> styleRefs = targetIntersection.selectNodes("descendant::conditionalStyleRefs/conditionalStyleRef");
           for (Element styleRef : styleRefs)
           {
               String styleName = styleRef.attributeValue("refConditionalStyle");
               String newStyleName = styleName;
               if (visitedStyles.containsKey(styleName))
               {
                   newStyleName = visitedStyles.get(styleName);
                   Element refElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersection[@row='"
                           + rowEdge + "' and @column='" + aTargetColumnEdge
                           + "']/descendant::conditionalStyleRef[@refConditionalStyle='" + styleName + "']");
                   refElement.addAttribute("refConditionalStyle", newStyleName);
                   continue;
               }
               Element namedConditionalStylesBlock = (Element)getParentReport().getReportSpecDocument().selectSingleNode("/report/namedConditionalStyles");
               Element conditionalStyle = (Element)namedConditionalStylesBlock.selectSingleNode("descendant::*[@name='" + styleName + "']");
               Element conditionalDataItem = (Element)conditionalStyle.selectSingleNode("descendant::conditionalDataItem");
               // Same clone rule as for rows: only styles keyed on this query and the source
               // column item get a "<name> - <target column>" copy.
               if (conditionalDataItem != null && conditionalDataItem.attributeValue("refQuery").equals(sourceQuery)
                       && conditionalDataItem.attributeValue("refDataItem").equals(aSourceColumnName))
               {
                   // the style refers to the source column itself, so make a copy for the target column
                   newStyleName = styleName + " - " + aTargetColumnName;
                   Element newRangeConditionalStlye = conditionalStyle.createCopy();
                   newRangeConditionalStlye.addAttribute("name", newStyleName);
                   Element newConditionalDataItem = (Element)newRangeConditionalStlye.selectSingleNode("descendant::conditionalDataItem");
                   newConditionalDataItem.addAttribute("refDataItem", aTargetColumnName);
                   namedConditionalStylesBlock.add(newRangeConditionalStlye);
                   Element refElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersection[@row='"
                           + rowEdge + "' and @column='" + aTargetColumnEdge
                           + "']/descendant::conditionalStyleRef[@refConditionalStyle='" + styleName + "']");
                   refElement.addAttribute("refConditionalStyle", newStyleName);
               }
               visitedStyles.put(styleName, newStyleName);
           }
       }

       // variable based conditional styles
       String variableStylesXPath = "descendant::crosstabIntersection[@column='" + aSourceColumnEdge + "']/conditionalStyles";
       List<Element> variableStyles = crosstabElement.selectNodes(variableStylesXPath);
       HashMap<String, String> visitedVariables = new HashMap<String, String>();
       for (Element variableStyleBlock : variableStyles)
       {
           Element sourceIntersectionBlock = variableStyleBlock.getParent();
           String rowEdge = sourceIntersectionBlock.attributeValue("row");
           Element intersectionsBlock = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersections");
           Element targetIntersection = (Element)intersectionsBlock.selectSingleNode("descendant::crosstabIntersection[@row='"
                   + rowEdge + "' and @column='" + aTargetColumnEdge + "']");
           if (targetIntersection == null)
           {
               targetIntersection = new DefaultElement("crosstabIntersection");
               targetIntersection.addAttribute("row", rowEdge);
               targetIntersection.addAttribute("column", aTargetColumnEdge);
               targetIntersection.add(variableStyleBlock.createCopy());
               intersectionsBlock.add(targetIntersection);
           }
           else
           {
               targetIntersection.add(variableStyleBlock.createCopy());
           }
           List<Element> variableCases = targetIntersection.selectNodes("descendant::conditionalStyleCases");
           for (Element caseElement : variableCases)
           {
               String refVariable = caseElement.attributeValue("refVariable");
               String newRefVariable = refVariable;
               if (visitedVariables.containsKey(refVariable))
               {
                   newRefVariable = visitedVariables.get(refVariable);
                   Element refElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersection[@row='"
                           + rowEdge + "' and @column='" + aTargetColumnEdge
                           + "']/descendant::conditionalStyleCases[@refVariable='" + refVariable + "']");
                   refElement.addAttribute("refVariable", newRefVariable);
                   continue;
               }
               Element reportVariablesBlock = (Element)getParentReport().getReportSpecDocument().selectSingleNode("/report/reportVariables");
               Element reportVariable = (Element)reportVariablesBlock.selectSingleNode("descendant::reportVariable[@name='" + refVariable + "']");
               Element reportExpression = (Element)reportVariable.selectSingleNode("descendant::reportExpression");
               String text = reportExpression.getText();
               String sourceQueryItemRef = "[" + sourceQuery + "].[" + aSourceColumnName + "]";
               String newQueryItemRef = "[" + sourceQuery + "].[" + aTargetColumnName + "]";
               // Example: source column Sales and target column Margin turn "[Q].[Sales]" into
               // "[Q].[Margin]" in the cloned variable's expression.
               if (text.contains(sourceQueryItemRef))
               {
                   newRefVariable = refVariable + " - " + aTargetColumnName;
                   Element newReportVariable = reportVariable.createCopy();
                   newReportVariable.addAttribute("name", newRefVariable);
                   Element newReportExpression = (Element)newReportVariable.selectSingleNode("descendant::reportExpression");
                   text = text.replace(sourceQueryItemRef, newQueryItemRef);
                   newReportExpression.setText(text);
                   reportVariablesBlock.add(newReportVariable);
                   Element refElement = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersection[@row='"
                           + rowEdge + "' and @column='" + aTargetColumnEdge
                           + "']/descendant::conditionalStyleCases[@refVariable='" + refVariable + "']");
                   refElement.addAttribute("refVariable", newRefVariable);
               }
               visitedVariables.put(refVariable, newRefVariable);
           }
       }
       markDirty();
   }

   /**
    * Collects the members of the leaf level of the column edge by recursing from each top-level
    * column crosstabNode, in document order. Empty when there is no crosstabColumns.
    */
   public List<Element> getInnerMostColumns()
   {
       Element crosstabElement = getElement();
       Element columnsElement = (Element)crosstabElement.selectSingleNode("crosstabColumns");
       ArrayList<Element> innerNodes = new ArrayList<Element>();
       if (columnsElement != null)
       {
           List<Element> topNodes = columnsElement.selectNodes("crosstabNode");
           for (Element node : topNodes)
           {
               innerNodes.addAll(getInnerMostNodes(node));
           }
       }
       return innerNodes;
   }

   protected List<Element> getInnerMostNodes(Element aNodeToTest)
   {
       // A node with no crosstabNestedNodes anywhere below it returns all its members. Otherwise
       // the first crosstabNestedNodes found is searched with descendant::crosstabNode and each
       // node found at any depth in it is recursed into. Example: A{nested [B, D]} with leaves B
       // and D returns the members of B, then of D.
       Element nestElement = (Element)aNodeToTest.selectSingleNode("descendant::crosstabNestedNodes");
       if (nestElement == null)
       {
           return aNodeToTest.selectNodes("descendant::crosstabNodeMember");
       }
       List<Element> nodesToTest = nestElement.selectNodes("descendant::crosstabNode");
       List<Element> innerMostNodes = new ArrayList<Element>();
       for (Element node : nodesToTest)
       {
           innerMostNodes.addAll(getInnerMostNodes(node));
       }
       return innerMostNodes;
   }

   /**
    * Row counterpart of getInnerMostColumns, starting from the top-level crosstabNodes of
    * crosstabRows.
    */
   public List<Element> getInnerMostRows()
   {
       Element crosstabElement = getElement();
       Element rowsElement = (Element)crosstabElement.selectSingleNode("crosstabRows");
       ArrayList<Element> innerNodes = new ArrayList<Element>();
       if (rowsElement != null)
       {
           List<Element> topNodes = rowsElement.selectNodes("crosstabNode");
           for (Element node : topNodes)
           {
               innerNodes.addAll(getInnerMostNodes(node));
           }
       }
       return innerNodes;
   }

   /**
    * Chooses by form: with a defaultMeasure anywhere in the crosstab, the format goes to the
    * shared crosstabFactCell and aDataItemRef is not used; otherwise it goes to every cell of that
    * member's row or column.
    */
   public void applyFormat(String aDataItemRef, DataFormat aFormat)
   {
       Element crosstabElement = getElement();
       if (crosstabElement.selectSingleNode("descendant::defaultMeasure") != null)
       {
           applyFormatToFactCells(aFormat);
       }
       else
       {
           applyFormatToMultiMeasureCrosstab(aDataItemRef, aFormat);
       }
   }

   /**
    * Writes the format to the fact cell without checking whether the crosstab has a default
    * measure.
    */
   public void applyFormatToSingleMeasureCrosstab(DataFormat aFormat)
   {
       applyFormatToFactCells(aFormat);
   }

   /**
    * The member must exist. For a column member every innermost row member's edge is paired with
    * the column's edge, and for a row member every innermost column. Example: column e3 with
    * innermost rows e1 and e2 formats cells (e1, e3) and (e2, e3).
    */
   public void applyFormatToMultiMeasureCrosstab(String aDataItemRef, DataFormat aFormat)
   {
       String xpath = "descendant::crosstabNodeMember[@refDataItem='" + aDataItemRef + "']";
       Element node = (Element)getElement().selectSingleNode(xpath);
       Element parentRow = (Element)node.selectSingleNode("ancestor::crosstabRows");
       if (parentRow == null)
       {
           String columnEdge = node.attributeValue("edgeLocation");
           List<Element> rows = getInnerMostRows();
           for (Element row : rows)
           {
               String rowEdge = row.attributeValue("edgeLocation");
               applyFormatToIntersection(rowEdge, columnEdge, aFormat);
           }
       }
       else
       {
           String rowEdge = node.attributeValue("edgeLocation");
           List<Element> columns = getInnerMostColumns();
           for (Element column : columns)
           {
               String columnEdge = column.attributeValue("edgeLocation");
               applyFormatToIntersection(rowEdge, columnEdge, aFormat);
           }
       }
       markDirty();
   }

   /**
    * Appends a new intersection without checking for an existing one for the same pair, so callers
    * look it up first. crosstabIntersections is created when absent.
    */
   public Element createIntersection(String aRowEdge, String aColumnEdge)
   {
       Element crosstabElement = getElement();
       Element intersections = (Element)crosstabElement.selectSingleNode("descendant::crosstabIntersections");
       if (intersections == null)
       {
           intersections = new DefaultElement("crosstabIntersections");
           crosstabElement.add(intersections);
       }
       Element intersection = new DefaultElement("crosstabIntersection");
       intersection.addAttribute("row", aRowEdge);
       intersection.addAttribute("column", aColumnEdge);
       intersections.add(intersection);
       markDirty();
       return intersection;
   }

   /**
    * Replaces the dataFormat in the fact cell's style, creating the style when missing. With no
    * crosstabFactCell nothing is changed except the cache reset.
    */
   public void applyFormatToFactCells(DataFormat aFormat)
   {
       Element factCellElement = (Element)getElement().selectSingleNode("descendant::crosstabFactCell");
       if (factCellElement != null)
       {
           Element styleElement = (Element)factCellElement.selectSingleNode("style");
           if (styleElement == null)
           {
               styleElement = new DefaultElement("style");
               factCellElement.add(styleElement);
           }
           Element formatElement = (Element)styleElement.selectSingleNode("dataFormat");
           if (formatElement != null)
           {
               formatElement.detach();
           }
           // toXMLElement's result is added directly, so it has to be a parentless element on each
           // call.
           styleElement.add(aFormat.toXMLElement());
       }
       markDirty();
   }

   /**
    * Same replace-the-dataFormat step for one cell, found among the direct crosstabIntersections
    * children and created when absent.
    */
   public void applyFormatToIntersection(String aRowEdge, String aColumnEdge, DataFormat aFormat)
   {
       Element intersection = (Element)getElement().selectSingleNode("crosstabIntersections/crosstabIntersection[@row='"
               + aRowEdge + "' and @column='" + aColumnEdge + "']");
       if (intersection == null)
       {
           intersection = createIntersection(aRowEdge, aColumnEdge);
       }
       Element styleElement = (Element)intersection.selectSingleNode("style");
       if (styleElement == null)
       {
           styleElement = new DefaultElement("style");
           intersection.add(styleElement);
       }
       Element formatElement = (Element)styleElement.selectSingleNode("dataFormat");
       if (formatElement != null)
       {
           formatElement.detach();
       }
       styleElement.add(aFormat.toXMLElement());
       markDirty();
   }

   /** copies the static and conditional header styles of the source node member onto the target node member */
   public void duplicateHeaderStyles(String aSourceRefDataItem, String aTargetRefDataItem)
   {
       // Copies header styling between members on any edge. The static style is replaced, named
       // conditional style refs are appended, and variable conditional styles replace the
       // target's. Throws when a member is missing, checking the source first.
       Element crosstabElement = getElement();
       String sourceQuery = getQueryName();
       Element sourceNode = (Element)crosstabElement.selectSingleNode("descendant::crosstabNodeMember[@refDataItem='" + aSourceRefDataItem + "']");
       if (sourceNode != null)
       {
           Element targetNode = (Element)crosstabElement.selectSingleNode("descendant::crosstabNodeMember[@refDataItem='" + aTargetRefDataItem + "']");
           if (targetNode != null)
           {
               // static style
               Element sourceStaticStyle = (Element)sourceNode.selectSingleNode("style");
               Element targetStaticStyle = (Element)targetNode.selectSingleNode("style");
               // The target's direct style is removed before the source is checked, so a source
               // without style leaves the target with none.
               if (targetStaticStyle != null)
               {
                   targetStaticStyle.detach();
               }
               if (sourceStaticStyle != null)
               {
                   targetStaticStyle = sourceStaticStyle.createCopy();
                   targetNode.add(targetStaticStyle);
               }

               // named conditional styles
               Element sourceStyleRefs = (Element)sourceNode.selectSingleNode("conditionalStyleRefs");
               if (sourceStyleRefs != null)
               {
                   Element targetStyleRefs = (Element)targetNode.selectSingleNode("conditionalStyleRefs");
                   if (targetStyleRefs != null)
                   {
                       // Existing target refs are kept and the source refs are appended after
                       // them.
                       List<Element> refsList = sourceStyleRefs.selectNodes("conditionalStyleRef");
                       for (Element ref : refsList)
                       {
                           targetStyleRefs.add(ref.createCopy());
                       }
                   }
                   else
                   {
                       targetStyleRefs = sourceStyleRefs.createCopy();
                       targetNode.add(targetStyleRefs);
                   }
                   // visitedStyles is local to this call and covers every ref in the target, old
                   // and new, with the same clone rule as the row and column copies: a style keyed
                   // on the source item becomes "<name> - <target>".
                   HashMap<String, String> visitedStyles = new HashMap<String, String>();
                   List<Element> styleRefs = targetStyleRefs.selectNodes("conditionalStyleRef");
                   for (Element styleRef : styleRefs)
                   {
                       String styleName = styleRef.attributeValue("refConditionalStyle");
                       String newStyleName = styleName;
                       if (visitedStyles.containsKey(styleName))
                       {
                           newStyleName = visitedStyles.get(styleName);
                           styleRef.addAttribute("refConditionalStyle", newStyleName);
                           continue;
                       }
                       Element namedConditionalStylesBlock = (Element)getParentReport().getReportSpecDocument().selectSingleNode("/report/namedConditionalStyles");
                       Element conditionalStyle = (Element)namedConditionalStylesBlock.selectSingleNode("descendant::*[@name='" + styleName + "']");
                       Element conditionalDataItem = (Element)conditionalStyle.selectSingleNode("descendant::conditionalDataItem");
                       if (conditionalDataItem != null
                               && conditionalDataItem.attributeValue("refQuery").equals(sourceQuery)
                               && conditionalDataItem.attributeValue("refDataItem").equals(aSourceRefDataItem))
                       {
                           newStyleName = styleName + " - " + aTargetRefDataItem;
                           Element newConditionalStlye = conditionalStyle.createCopy();
                           newConditionalStlye.addAttribute("name", newStyleName);
                           Element newConditionalDataItem = (Element)newConditionalStlye.selectSingleNode("descendant::conditionalDataItem");
                           newConditionalDataItem.addAttribute("refDataItem", aTargetRefDataItem);
                           namedConditionalStylesBlock.add(newConditionalStlye);
                           styleRef.addAttribute("refConditionalStyle", newStyleName);
                       }
                       visitedStyles.put(styleName, newStyleName);
                   }
               }

               // variable based conditional styles
               Element variableStyles = (Element)sourceNode.selectSingleNode("conditionalStyles");
               if (variableStyles != null)
               {
                   Element targetVariableStyle = (Element)targetNode.selectSingleNode("conditionalStyles");
                   if (targetVariableStyle != null)
                   {
                       targetVariableStyle.detach();
                   }
                   // Unlike the named refs, the variable block replaces the target's block
                   // entirely.
                   targetVariableStyle = variableStyles.createCopy();
                   targetNode.add(targetVariableStyle);
                   List<Element> variableCases = targetVariableStyle.selectNodes("conditionalStyleCases");
                   for (Element caseElement : variableCases)
                   {
                       // Each case whose variable expression mentions "[query].[source]" is
                       // re-pointed to a clone named "<variable> - <target>"; the variable must
                       // exist under /report/reportVariables.
                       String refVariable = caseElement.attributeValue("refVariable");
                       Element reportVariablesBlock = (Element)getParentReport().getReportSpecDocument().selectSingleNode("/report/reportVariables");
                       Element reportVariable = (Element)reportVariablesBlock.selectSingleNode("descendant::reportVariable[@name='" + refVariable + "']");
                       Element reportExpression = (Element)reportVariable.selectSingleNode("descendant::reportExpression");
                       String text = reportExpression.getText();
                       String sourceQueryItemRef = "[" + sourceQuery + "].[" + aSourceRefDataItem + "]";
                       if (text.contains(sourceQueryItemRef))
                       {
                           String newQueryItemRef = "[" + sourceQuery + "].[" + aTargetRefDataItem + "]";
                           String newVariableName = refVariable + " - " + aTargetRefDataItem;
                           Element newReportVariable = reportVariable.createCopy();
                           newReportVariable.addAttribute("name", newVariableName);
                           Element newReportExpression = (Element)newReportVariable.selectSingleNode("descendant::reportExpression");
                           text = text.replace(sourceQueryItemRef, newQueryItemRef);
                           newReportExpression.setText(text);
                           reportVariablesBlock.add(newReportVariable);
                           caseElement.addAttribute("refVariable", newVariableName);
                       }
                   }
               }
               // markDirty and the return run only on success; the throws below are reached only
               // when a member is missing.
               markDirty();
               return;
           }
           throw new IllegalArgumentException("Unable to locate target column : " + aTargetRefDataItem);
       }
       throw new IllegalArgumentException("Unable to locate source column : " + aSourceRefDataItem);
   }

   /**
    * Reads the first sortItem below the crosstab that sorts by this item: "ascending" maps to
    * SORT_ASCENDING, "none" to DONT_SORT, and anything else, a missing order included, to
    * SORT_DESCENDING. Returns null when there is no such sortItem.
    */
   public SortEnum getSort(String aRefItemName)
   {
       Element sortItem = (Element)getElement().selectSingleNode("descendant::sortItem[@refDataItem=\"" + aRefItemName + "\"]");
       if (sortItem != null)
       {
           SortEnum sortOrder = "ascending".equals(sortItem.attributeValue("sortOrder")) ? SortEnum.SORT_ASCENDING : SortEnum.SORT_DESCENDING;
           sortOrder = "none".equals(sortItem.attributeValue("sortOrder")) ? SortEnum.DONT_SORT : sortOrder;
           return sortOrder;
       }
       return null;
   }

   public boolean omitContent(String aQueryItemRef, boolean aDelete, boolean aIsRecursive)
   {
       return omitContent(aQueryItemRef, aDelete);
   }

   /**
    * Edge-aware variant that passes an edge location through to replaceRefDataItems; moveColumn
    * uses it to swap two members.
    */
   public void replaceCrosstabNodeWithExistingDataItem(String aNodeToReplace, String aReplaceWithDataItemName, String anEdgeLocation, SortEnum aSort)
   {
       replaceCrosstabNode(aNodeToReplace, aReplaceWithDataItemName, anEdgeLocation, null, null, null, aSort, true);
   }

   public void replaceCrosstabNode(String aExistingDataItemName, String aNewDataItemName, String anEdgeLocation, String aNewExpression,
                                   RegularAggregateEnum aRollupAggregateFunction,
                                   AggregateFunctionEnum aAggregateFunction)
   {
       replaceCrosstabNode(aExistingDataItemName, aNewDataItemName, anEdgeLocation, aNewExpression, aRollupAggregateFunction, aAggregateFunction, null);
   }

   public void replaceCrosstabNode(String aExistingDataItemName, String aNewDataItemName, String anEdgeLocation, String aNewExpression,
                                   RegularAggregateEnum aRollupAggregateFunction,
                                   AggregateFunctionEnum aAggregateFunction, SortEnum aSort)
   {
       replaceCrosstabNode(aExistingDataItemName, aNewDataItemName, anEdgeLocation, aNewExpression, aRollupAggregateFunction, aAggregateFunction, aSort, false);
   }

   /**
    * Same as the overload without an edge location, except that replaceRefDataItems also receives
    * anEdgeLocation.
    */
   public void replaceCrosstabNode(String aExistingDataItemName, String aNewDataItemName, String anEdgeLocation, String aNewExpression,
                                   RegularAggregateEnum aRollupAggregateFunction,
                                   AggregateFunctionEnum aAggregateFunction, SortEnum aSort, boolean aSkipAddingDataItemToQuery)
   {
       if (!aSkipAddingDataItemToQuery)
       {
           getParentReport().replaceExistingQueryDataItem(super.getQueryName(), aExistingDataItemName, aNewDataItemName
                   , aNewExpression, aRollupAggregateFunction, aAggregateFunction);
       }

       // The rename runs after the query replacement and before the optional sort, so the sort
       // XPath below finds the members by their new name.
       replaceRefDataItems(aExistingDataItemName, aNewDataItemName, anEdgeLocation);

       if (aSort != null && !aSort.equals(SortEnum.DONT_SORT))
       {
          List updatedCrosstabNodeMemberElements = getElement().selectNodes("descendant::crosstabNodeMember[@refDataItem="
                + toXPathLiteral(aNewDataItemName) + "]");

          for (Iterator itor = updatedCrosstabNodeMemberElements.iterator(); itor.hasNext();)
          {
             Element eachCrosstabNodeMember = (Element) itor.next();
             eachCrosstabNodeMember.addElement("sortList").addElement("sortItem")
                   .addAttribute("refDataItem",  aNewDataItemName)
                   .addAttribute("sortOrder",    aSort.getCrnValue());
          }
       }

       markDirty();
   }

    /**
     * Swaps style, class, factCell, sortList and contents between two members found anywhere in
     * the document (the // path). Both members must exist and have contents. It runs after
     * moveColumn has swapped their names, so each presentation part follows its data item to the
     * new position.
     */
    void switchValues(String aMovedRefItem, String aNextToRefItem) {
        Element moved = (Element)getElement().selectSingleNode("//crosstabNodeMember[@refDataItem=\"" + aMovedRefItem + "\"]");
        Element next = (Element)getElement().selectSingleNode("//crosstabNodeMember[@refDataItem=\"" + aNextToRefItem + "\"]");

        // Style
        Element movedStyle = (Element)moved.selectSingleNode("descendant::style");
        Element nextStyle = (Element)next.selectSingleNode("descendant::style");
        // Each part has four cases: both present are swapped, one present moves to the other side,
        // none leaves both unchanged. Parts are found with descendant::, so the first match in
        // document order inside the member is taken.
        if (movedStyle != null) {
            moved.remove(movedStyle);

            if (nextStyle != null) {
                next.remove(nextStyle);
                moved.add(nextStyle);
            }

            next.add(movedStyle);
        } else if (nextStyle != null) {
            next.remove(nextStyle);
            moved.add(nextStyle);
        }
        // Class
        String movedClass = moved.attributeValue("class");
        String nextClass = next.attributeValue("class");
        // dom4j's addAttribute with a null value removes the attribute, so a missing class on one
        // side removes the class on the other.
        moved.addAttribute("class", nextClass);
        next.addAttribute("class", movedClass);

        // FactCell
        Element movedFactCell = (Element)moved.selectSingleNode("descendant::factCell");
        Element nextFactCell = (Element)next.selectSingleNode("descendant::factCell");
        if (movedFactCell != null) {
            moved.remove(movedFactCell);

            if (nextFactCell != null) {
                next.remove(nextFactCell);
                moved.add(nextFactCell);
            }

            next.add(movedFactCell);
        } else if (nextFactCell != null) {
            next.remove(nextFactCell);
            moved.add(nextFactCell);
        }

        // Sort
        Element movedSort = (Element)moved.selectSingleNode("descendant::sortList");
        Element nextSort = (Element)next.selectSingleNode("descendant::sortList");
        if (movedSort != null) {
            moved.remove(movedSort);

            if (nextSort != null) {
                next.remove(nextSort);
                moved.add(nextSort);
            }

            next.add(movedSort);
        } else if (nextSort != null) {
            next.remove(nextSort);
            moved.add(nextSort);
        }

        // Label
        Element movedLabel = (Element)moved.selectSingleNode("descendant::contents");
        Element nextLabel = (Element)next.selectSingleNode("descendant::contents");
        // contents is moved without null checks, so both members must have one.
        moved.remove(movedLabel);
        next.add(movedLabel);
        next.remove(nextLabel);
        moved.add(nextLabel);

    }

    /**
     * Chooses the cached column or row refs by node type and moves the item one place toward the
     * end of that flat list; other node types throw.
     */
    public void moveColumnDown(String aRefDataItem, CrosstabNodeTypeEnum nodeType) {
        List queryItemRefs;
        ensureLazyFieldsArePresent();
        if (nodeType.equals(CrosstabNodeTypeEnum.COLUMN)) {
            queryItemRefs = columnQueryItemRefs;
        } else if (nodeType.equals(CrosstabNodeTypeEnum.ROW)) {
            queryItemRefs = rowQueryItemRefs;
        } else {
            throw new RuntimeException("ContentNodeTypeEnum " + nodeType.toString() + " not supported");
        }
        moveColumn(aRefDataItem, queryItemRefs, Direction.DOWN);
    }

    /**
     * Same selection as moveColumnDown, moving the item one place toward the start of the list.
     */
    public void moveColumnUp(String aRefDataItem, CrosstabNodeTypeEnum nodeType) {
        List queryItemRefs;
        ensureLazyFieldsArePresent();
        if (nodeType.equals(CrosstabNodeTypeEnum.COLUMN)) {
            queryItemRefs = columnQueryItemRefs;
        } else if (CrosstabNodeTypeEnum.ROW.equals(nodeType)) {
            queryItemRefs = rowQueryItemRefs;
        } else {
            throw new RuntimeException("ContentNodeTypeEnum " + nodeType.toString() + " not supported");
        }
        moveColumn(aRefDataItem, queryItemRefs, Direction.UP);
    }

    /**
     * Which neighbour moveColumn swaps with: UP takes the previous ref, DOWN the next.
     */
    enum Direction { UP, DOWN }

    /**
     * Finds the item in the flat ref list and its neighbour in the given direction. Nothing
     * happens at either end of the list or when the item is absent. The list flattens all nesting
     * levels, so the neighbour can sit on another level.
     */
    void moveColumn(String aRefDataItem, List aQueryItemRefs, Direction aDirection) {
        QueryItemRef inFrontRef = null;
        QueryItemRef refToMove = null;
        for (int i = 0; i < aQueryItemRefs.size(); i++) {
            QueryItemRef ref = (QueryItemRef) aQueryItemRefs.get(i);
            // The loop does not stop at a match, so with duplicate names the last match decides.
            if (ref.getRefItem().equals(aRefDataItem)) {
                switch (aDirection) {
                    case UP:
                        inFrontRef = (i > 0) ? (QueryItemRef) aQueryItemRefs.get(i - 1) : null;
                        break;
                    case DOWN:
                        inFrontRef = (i + 1 < aQueryItemRefs.size()) ? (QueryItemRef) aQueryItemRefs.get(i + 1) : null;
                        break;
                    default:
                        break;
                }
                refToMove = ref;
            }
        }
        if (inFrontRef != null) {
            String refItemEdgeLocation = refToMove.getEdgeLocation();
            String inFrontEdgeLocation = inFrontRef.getEdgeLocation();
            // Swaps the two names in the crosstab through the placeholder "temp", with skip=true
            // so the query is untouched: A becomes temp, B becomes A, temp becomes B. The edge
            // locations captured before the first rename are passed to the second and third calls.
            replaceCrosstabNodeWithExistingDataItem(aRefDataItem, "temp", "temp", SortEnum.DONT_SORT);
            replaceCrosstabNodeWithExistingDataItem(inFrontRef.getRefItem(), aRefDataItem, refItemEdgeLocation, SortEnum.DONT_SORT);
            replaceCrosstabNodeWithExistingDataItem("temp", inFrontRef.getRefItem(), inFrontEdgeLocation, SortEnum.DONT_SORT);
            // After the names are swapped, switchValues exchanges the presentation parts, so
            // styles and sorts stay with their data items.
            switchValues(aRefDataItem, inFrontRef.getRefItem());
        }
    }

    /**
     * For every pair of cached column and row refs (members at every level), the cell keyed by
     * their edge locations is found or created, and its interval format is toggled. Example: 2
     * column refs and 3 row refs give 6 cells.
     */
    public void editTimeIntervalFormat(String aRefDataItem) {
        ensureLazyFieldsArePresent();
        Element listElement = getElement();
        List rows = getRowQueryItemRefs();
        List columns = getColumnQueryItemRefs();

        Element crosstabIntersections = (Element)listElement.selectSingleNode("descendant::crosstabIntersections");
        Element crosstabIntersection;
        if (crosstabIntersections == null)
        {
            crosstabIntersections = listElement.addElement("crosstabIntersections");
        }
        for (Iterator i = columns.iterator(); i.hasNext();) {
            QueryItemRef currentColumn = (QueryItemRef) i.next();
            for (Iterator it = rows.iterator(); it.hasNext();) {
                QueryItemRef currentRow = (QueryItemRef) it.next();
                // The lookup matches any crosstabIntersection below the crosstab; new cells go
                // into the crosstabIntersections found or created above.
                crosstabIntersection = (Element)listElement.selectSingleNode("descendant::crosstabIntersection" +
                    "[@column=\"" + currentColumn.getEdgeLocation() + "\" and @row=\"" +
                    currentRow.getEdgeLocation() + "\"]");

                if (crosstabIntersection == null)
                {
                    crosstabIntersection = crosstabIntersections.addElement("crosstabIntersection")
                    .addAttribute("column", currentColumn.getEdgeLocation())
                    .addAttribute("row", currentRow.getEdgeLocation());
                }

                // toggle: remove an existing interval format, otherwise add one
                if (crosstabIntersection.selectSingleNode("style/dataFormat/intervalFormat") != null)
                {
                    // Toggling off removes the whole dataFormat, including any other format it
                    // held next to the interval format.
                    Element style = (Element)crosstabIntersection.selectSingleNode("style");
                    Element dataFormat = (Element)crosstabIntersection.selectSingleNode("style/dataFormat");
                    style.remove(dataFormat);
                }
                else if (crosstabIntersection.selectSingleNode("style/dataFormat") != null)
                {
                    Element dataFormat = (Element)crosstabIntersection.selectSingleNode("style/dataFormat");
                    // Otherwise an intervalFormat with units time and years, months, days and
                    // milliseconds hidden is added at the shallowest missing level: inside an
                    // existing dataFormat, in a new dataFormat of an existing style, or in a new
                    // style.
                    dataFormat.addElement("intervalFormat")
                        .addAttribute("units", "time")
                        .addAttribute("showYears", "false")
                        .addAttribute("showMonths", "false")
                        .addAttribute("showDays", "false")
                        .addAttribute("showMilliseconds", "false");
                }
                else if (crosstabIntersection.selectSingleNode("style") != null)
                {
                    Element style = (Element)crosstabIntersection.selectSingleNode("style");
                    style.addElement("dataFormat").addElement("intervalFormat")
                        .addAttribute("units", "time")
                        .addAttribute("showYears", "false")
                        .addAttribute("showMonths", "false")
                        .addAttribute("showDays", "false")
                        .addAttribute("showMilliseconds", "false");
                }
                else
                {
                    crosstabIntersection.addElement("style").addElement("dataFormat").addElement("intervalFormat")
                        .addAttribute("units", "time")
                        .addAttribute("showYears", "false")
                        .addAttribute("showMonths", "false")
                        .addAttribute("showDays", "false")
                        .addAttribute("showMilliseconds", "false");
                }
            }
        }
        markDirty();
    }

    /**
     * Same toggle over the whole rows by columns grid, for a percentFormat with decimalSize 0.
     */
    public void editPercentFormat(String aRefDataItem) {
        ensureLazyFieldsArePresent();
        Element listElement = getElement();
        List rows = getRowQueryItemRefs();
        List columns = getColumnQueryItemRefs();

        Element crosstabIntersections = (Element)listElement.selectSingleNode("descendant::crosstabIntersections");
        Element crosstabIntersection;
        if (crosstabIntersections == null)
        {
            crosstabIntersections = listElement.addElement("crosstabIntersections");
        }
        for (Iterator i = columns.iterator(); i.hasNext();) {
            QueryItemRef currentColumn = (QueryItemRef) i.next();
            for (Iterator it = rows.iterator(); it.hasNext();) {
                QueryItemRef currentRow = (QueryItemRef) it.next();
                crosstabIntersection = (Element)listElement.selectSingleNode("descendant::crosstabIntersection" +
                   "[@column=\"" + currentColumn.getEdgeLocation() + "\" and @row=\"" +
                   currentRow.getEdgeLocation() + "\"]");

                if (crosstabIntersection == null)
                {
                    crosstabIntersection = crosstabIntersections.addElement("crosstabIntersection")
                        .addAttribute("column", currentColumn.getEdgeLocation())
                        .addAttribute("row", currentRow.getEdgeLocation());
                }

                // toggle: remove an existing percent format, otherwise add one
                if (crosstabIntersection.selectSingleNode("style/dataFormat/percentFormat") != null)
                {
                    // As in the interval toggle, removing drops the whole dataFormat, not only the
                    // percentFormat.
                    Element style = (Element)crosstabIntersection.selectSingleNode("style");
                    Element dataFormat = (Element)crosstabIntersection.selectSingleNode("style/dataFormat");
                    style.remove(dataFormat);
                }
                else if (crosstabIntersection.selectSingleNode("style/dataFormat") != null)
                {
                    Element dataFormat = (Element)crosstabIntersection.selectSingleNode("style/dataFormat");
                    // An existing dataFormat gets the percentFormat added next to whatever it
                    // already holds.
                    dataFormat.addElement("percentFormat")
                        .addAttribute("decimalSize", "0");
                }
                else if (crosstabIntersection.selectSingleNode("style") != null)
                {
                    Element style = (Element)crosstabIntersection.selectSingleNode("style");
                    style.addElement("dataFormat").addElement("percentFormat")
                        .addAttribute("decimalSize", "0");
                }
                else
                {
                    crosstabIntersection.addElement("style").addElement("dataFormat").addElement("percentFormat")
                        .addAttribute("decimalSize", "0");
                }
            }
        }
        markDirty();
    }

    /**
     * Removes the named format child from the dataFormat of the cells in one column. The column is
     * identified by the member's edgeLocation, or by aRefDataItem itself when no member has that
     * name. When the item is the default measure, every column ref's edge is combined instead.
     */
    public void removeColumnDataFormat(String aRefDataItem, String anElementName) {
        ensureLazyFieldsArePresent();
        Element listElement = getElement();
        Element member = (Element)listElement.selectSingleNode("descendant::crosstabNodeMember[@refDataItem=\"" + aRefDataItem + "\"]");
        // The predicate is built in pieces: this fragment ends with the closing bracket, and the
        // opening bracket is added in the query below.
        String xPathSearch = "@column=\"" + ((member != null) ? member.attributeValue("edgeLocation") : aRefDataItem) + "\"]";
        // Example: column edges e1 and e3 give @column="e1" or @column="e3"], so the query reads
        // descendant::crosstabIntersection[@column="e1" or @column="e3"].
        if (listElement.selectSingleNode("descendant::defaultMeasure[@refDataItem=\"" + aRefDataItem + "\"]") != null) {
            List columns = getColumnQueryItemRefs();
            xPathSearch = "";
            for (Iterator it = columns.iterator(); it.hasNext();) {
                String ref = ((QueryItemRef)it.next()).getEdgeLocation();
                if (xPathSearch.equals("")) {
                    xPathSearch += ("@column=\"" + ref + "\"");
                } else {
                    xPathSearch += (" or @column=\"" + ref + "\"");
                }
            }
            xPathSearch += "]";
        }

        // Every cell in the selected columns is visited, across all rows.
        List crosstabIntersections = listElement.selectNodes("descendant::crosstabIntersection[" + xPathSearch);

        for (Iterator it = crosstabIntersections.iterator(); it.hasNext();) {
            Element crosstabIntersection = (Element)it.next();
            Element dataFormat = (Element)crosstabIntersection.selectSingleNode("style/dataFormat");
            if (dataFormat != null) {
                Element removeElement = (Element)dataFormat.selectSingleNode(anElementName);
                if (removeElement != null) {
                  dataFormat.remove(removeElement);
                  // A dataFormat left with no element descendants is removed from its nearest
                  // style ancestor, found by Util.getFirstAncestorOfType.
                  List elements = dataFormat.selectNodes("descendant::*");
                  if (elements.size() < 1) {
                      Element style = Util.getFirstAncestorOfType(dataFormat, "style");
                      style.remove(dataFormat);
                  }
                } else {
                    // A missing format element, and on the next branch a missing dataFormat, are
                    // logged at info level, once per cell.
                    CrnCrosstab.log.info("No element with the name ["+ anElementName + "] found for the data item [" + aRefDataItem + "]");
                }
            } else {
                CrnCrosstab.log.info("No element with the name ["+ anElementName + "] found for the data item [" + aRefDataItem + "]");
            }
        }
    }

    /**
     * Ensures style/dataFormat/<anElementName> on every cell of the cached rows by columns grid
     * and sets the given attributes on it, creating intersections, style and dataFormat where
     * missing.
     */
    public void addColumnDataFormat(String aRefDataItem, String anElementName, List attributes) {
        ensureLazyFieldsArePresent();
        List rows = getRowQueryItemRefs();
        List columns = getColumnQueryItemRefs();
        Element listElement = getElement();

        Element crosstabIntersections = (Element)listElement.selectSingleNode("descendant::crosstabIntersections");
        Element crosstabIntersection;
        Element dataFormat;
        Element formatElement;
        if (crosstabIntersections == null)
        {
            crosstabIntersections = listElement.addElement("crosstabIntersections");
        }
        for (Iterator i = columns.iterator(); i.hasNext();) {
            QueryItemRef currentColumn = (QueryItemRef) i.next();
            for (Iterator it = rows.iterator(); it.hasNext();) {
                QueryItemRef currentRow = (QueryItemRef) it.next();
                crosstabIntersection = (Element)listElement.selectSingleNode("descendant::crosstabIntersection" +
                    "[@column=\"" + currentColumn.getEdgeLocation() + "\" and @row=\"" +
                    currentRow.getEdgeLocation() + "\"]");

                if (crosstabIntersection == null)
                {
                    crosstabIntersection = crosstabIntersections.addElement("crosstabIntersection")
                        .addAttribute("column", currentColumn.getEdgeLocation())
                        .addAttribute("row", currentRow.getEdgeLocation());
                }

                // Each cell gets at most one direct style and dataFormat from this step; existing
                // ones are reused.
                if (crosstabIntersection.selectSingleNode("style") == null) {
                  crosstabIntersection.addElement("style").addElement("dataFormat");
                } else if (crosstabIntersection.selectSingleNode("style/dataFormat") == null) {
                  ((Element)crosstabIntersection.selectSingleNode("style")).addElement("dataFormat");
                }

                dataFormat = (Element)crosstabIntersection.selectSingleNode("style/dataFormat");
                formatElement = (Element)dataFormat.selectSingleNode(anElementName);
                if (formatElement == null) {
                    formatElement = dataFormat.addElement(anElementName);
                }

                // Each entry is a String[] of name then value. addAttribute overwrites an
                // attribute of the same name, so a repeated name keeps the last value. Example:
                // {"decimalSize", "2"} sets decimalSize="2".
                for (Iterator itor = attributes.iterator(); itor.hasNext();) {

                    String[] attribute = (String[]) itor.next();
                    formatElement.addAttribute(attribute[0], attribute[1]);

                }

            }
        }
        markDirty();

    }

    /**
     * For a regular item, adds a summary member right after it whose data item is named
     * aggregate(item) and computes that aggregate over currentMeasure within detail of the item,
     * and returns the name. For the default measure it instead recurses for every row and column
     * item not already a summary, and returns null.
     */
    public String addSummary(String aRefDataItem, AggregateFunctionEnum aggregateFunction) {
        ensureLazyFieldsArePresent();
        if (getElement().selectSingleNode("descendant::defaultMeasure[@refDataItem=\"" + aRefDataItem + "\"]") != null) {
            for (Iterator it = columnQueryItemRefs.iterator(); it.hasNext();) {
                QueryItemRef ref = (QueryItemRef)it.next();
                if (!isSummaryColumn(ref.getRefItem())) {
                    addSummary(ref.getRefItem(), aggregateFunction);
                }
            }

            // The recursive calls add columns and call markDirty, so the lists are reparsed before
            // the row loop; the column loop keeps iterating the list object it started with.
            ensureLazyFieldsArePresent();
            for (Iterator it = rowQueryItemRefs.iterator(); it.hasNext();) {
                QueryItemRef ref = (QueryItemRef)it.next();
                if (!isSummaryColumn(ref.getRefItem())) {
                    addSummary(ref.getRefItem(), aggregateFunction);
                }
            }

            return null;
        }

        // Example: an aggregate whose expression value is agg with item Sales gives the name
        // agg(Sales) and the expression agg(currentMeasure within detail [Sales]). isSummaryColumn
        // recognises summaries by this name form.
        String dataItemName = aggregateFunction.getExpressionValue()+ "(" + aRefDataItem + ")";
        String expression = aggregateFunction.getExpressionValue()+ "(currentMeasure within detail [" + aRefDataItem + "])";

        // RegularAggregateEnum.NONE and the aggregate function go to the new query data item;
        // DONT_SORT adds no sortList.
        addNewColumn(aRefDataItem, RelationalInsertionPointEnum.AFTER, dataItemName, expression, RegularAggregateEnum.NONE, aggregateFunction, SortEnum.DONT_SORT);
        return dataItemName;
    }

    /**
     * Appends a detailFilter with the given use value and postAutoAggregation false to the
     * crosstab's query, creating detailFilters when absent. The query must exist. markDirty is not
     * called, because the crosstab XML is unchanged.
     */
    public void addDetailFilter(String aFilterCondition, String aUse) {
        Element query = (Element)super.getParentReport().getReportSpecDocument().selectSingleNode("//query[@name='" + super.getQueryName() + "']");

        Element detailFilters = (Element)super.getParentReport().getReportSpecDocument().selectSingleNode("//query[@name='" + super.getQueryName() + "']/detailFilters");
        if (detailFilters == null) {
           detailFilters = query.addElement("detailFilters");
        }
        detailFilters.addElement("detailFilter").addAttribute("use", aUse).addAttribute("postAutoAggregation", "false").addElement("filterExpression").setText(aFilterCondition);
    }

    /**
     * Edits a data item and every place in the crosstab that shows it: expression, optional rename
     * and optional label. The data item must exist in the query selection.
     */
    public void editColumn (String aRefDataItem, String aNewName, String aNewExpression, String aLabel) {
        ensureLazyFieldsArePresent();
        Document reportSpecRootElement = super.getParentReport().getReportSpecDocument();
        Element selection = (Element)reportSpecRootElement.selectSingleNode("//query[@name='" + super.getQueryName() + "']/selection");
        Element dataItem = (Element)selection.selectSingleNode("descendant::dataItem[@name='" + aRefDataItem + "']");

        Element expression = (Element)dataItem.selectSingleNode("descendant::expression");

        Element detailFilters = (Element)reportSpecRootElement.selectSingleNode("//query[@name='" + super.getQueryName() + "']/detailFilters");
        String newName = aNewName;

        String newExpression = aNewExpression;
        Element newDataItem = null;

        // A null expression keeps the current one, read before any change.
        if (aNewExpression == null)
        {
            newExpression = expression.getText();
        }

        // Without a new name the expression is updated in place. With one, the query data item is
        // replaced under the new name, with rollup and aggregate parsed back from the old item's
        // attributes and solve order 0.
        if (aNewName == null) {
            newName = aRefDataItem;
            expression.setText(newExpression);
        } else {
            // remove old query element and add a new query element for this item...
            getParentReport().replaceExistingQueryDataItem(getQueryName(), aRefDataItem, aNewName, newExpression
                , RegularAggregateEnum.parseFromReportSpecValue(dataItem.attributeValue("rollupAggregate"))
                , AggregateFunctionEnum.parseFromCrnValue(dataItem.attributeValue("aggregate")), 0);

            // copy over the sort attribute from the old dataItem to the new dataItem
            newDataItem = (Element)selection.selectSingleNode("descendant::dataItem[@name='" + aNewName + "']");
            // The sort attribute is carried over; when the old item has none, addAttribute with
            // null leaves the new item without it.
            newDataItem.addAttribute("sort", dataItem.attributeValue("sort"));

            // References to the old name inside other expressions are renamed right after the data
            // item is replaced.
            replaceInExpression(aRefDataItem, aNewName);
        }

        // Detail filters are rewritten using the expression element read at the start.
        if (detailFilters != null) {
            updateDetailFilters(aRefDataItem, expression, detailFilters, newName);
        }

        Element crosstabElement = getElement();

        List crosstabNodeMembers = crosstabElement.selectNodes("descendant::crosstabNodeMember[@refDataItem=\"" + aRefDataItem + "\"]");
        Element defaultMeasure = (Element)crosstabElement.selectSingleNode("descendant::defaultMeasure[@refDataItem=\"" + aRefDataItem + "\"]");

        // Members showing the item take newName, which equals the old name when aNewName is null,
        // and a label that differs from the item name becomes a static caption. The corner and
        // defaultMeasure path runs only when no member shows the item and it is the default
        // measure.
        if (crosstabNodeMembers != null && crosstabNodeMembers.size() > 0) {
          for (Iterator itor = crosstabNodeMembers.iterator(); itor.hasNext();) {
            Element crosstabNodeMember = (Element) itor.next();
            crosstabNodeMember.addAttribute("refDataItem", newName);
            if (aLabel != null && !aLabel.equals(aRefDataItem)) {
                editCrosstabLabel(aLabel, crosstabNodeMember);
            }
          }
        } else if (defaultMeasure != null) {
            updateDefaultMeasure(aNewName, aLabel, dataItem, newDataItem, defaultMeasure);
        }


        // if a new name is provided, we have to update everything
        // that referred to the old item
        if (aNewName != null)
        {
            // markDirty is called only after handleNameChange, whose summary step reads the cached
            // ref fields directly.
            handleNameChange(aRefDataItem, reportSpecRootElement, selection, newName, getElement());
        }

        markDirty();
    }

    /**
     * Turns a member's caption into fixed text: the memberCaption is removed and a staticValue
     * under the first dataSource is created or reused with the label. The member must have a
     * dataSource when it has no staticValue.
     */
    private void editCrosstabLabel(String aLabel, Element aListColumnBody) {
        Element memberCaption = (Element)aListColumnBody.selectSingleNode("descendant::memberCaption");
        if (memberCaption != null) {
            memberCaption.getParent().remove(memberCaption);
        }
        Element staticValue = (Element)aListColumnBody.selectSingleNode("descendant::staticValue");
        if (staticValue == null) {
            Element dataSource = (Element)aListColumnBody.selectSingleNode("descendant::dataSource");
            staticValue = dataSource.addElement("staticValue");
        }
        staticValue.setText(aLabel);
    }

    /**
     * Renames [old] to [new] in each filter expression that mentions [old], except when the filter
     * contains the item's full expression text or "[old].".
     */
    private void updateDetailFilters(String aRefDataItem, Element aExpression, Element aDetailFilters, String aNewName) {
        List detailFilter = aDetailFilters.selectNodes("detailFilter");
        if (detailFilter != null && detailFilter.size() > 0) {
            for (Iterator filterIter = detailFilter.iterator(); filterIter.hasNext();) {
                Element filter = (Element) filterIter.next();
                Element filterExpression = (Element)filter.selectSingleNode("filterExpression");
                // Example: item Sales renamed to Revenue turns "[Sales] > 10" into "[Revenue] >
                // 10", while "[Sales].[Q1] > 10" is left alone.
                if (filterExpression != null && filterExpression.getText() != null
                        && filterExpression.getText().contains("[" + aRefDataItem + "]")
                        && !filterExpression.getText().contains(aExpression.getText())
                        && !filterExpression.getText().contains("[" + aRefDataItem + "].")) {
                    filterExpression.setText(filterExpression.getText()
                            .replace("[" + aRefDataItem + "]", "[" + aNewName + "]"));
                }
            }
        }
    }

    /**
     * Updates defaultMeasure and the corner text for the default measure. A new name re-points
     * defaultMeasure, and a label goes on the new data item when renamed or on the old one
     * otherwise. The crosstab must have a crosstabCorner with contents.
     */
    private void updateDefaultMeasure(String aNewName, String aLabel, Element aDataItem, Element aNewDataItem, Element aDefaultMeasure) {
        if (aNewName != null) {
            aDefaultMeasure.addAttribute("refDataItem", aNewName);
        }
        // aNewDataItem is set only when a new name was given, which is exactly when the else
        // branch uses it.
        if (aLabel != null && aNewName == null) {
            aDataItem.addAttribute("label", aLabel);
        } else if (aLabel != null) {
            aNewDataItem.addAttribute("label", aLabel);
        }

        Element corner = (Element)getElement().selectSingleNode("descendant::crosstabCorner");
        Element contents = (Element)corner.selectSingleNode("descendant::contents");
        Element dataSource = (Element)contents.selectSingleNode("descendant::dataSource");

        if (dataSource == null) {
            dataSource = contents.addElement("textItem").addElement("dataSource");
        }
        Element staticValue = (Element)dataSource.selectSingleNode("descendant::staticValue");
        Element dataItemLabel = (Element)dataSource.selectSingleNode("descendant::dataItemLabel");
        // A label wins: the corner shows it as static text and the data item label reference is
        // dropped.
        if (aLabel != null) {
            if (dataItemLabel != null) {
                dataSource.remove(dataItemLabel);
            }

            if (staticValue == null) {
                staticValue = dataSource.addElement("staticValue");
            }
            staticValue.setText(aLabel);
        } else if (aNewName != null) {
            // With a rename and no label, the corner shows the new item's data item label instead
            // of any static text.
            if (staticValue != null) {
                dataSource.remove(staticValue);
            }

            if (dataItemLabel == null) {
                dataItemLabel = dataSource.addElement("dataItemLabel");
            }
            dataItemLabel.addAttribute("refDataItem", aNewName);
        }
    }

    /**
     * Order: summaries, sorts anywhere in the document, facts, query dimensions, then textItem
     * data sources inside this crosstab's members.
     */
    private void handleNameChange(String aRefDataItem, Document aReportSpecRootElement, Element aSelection, String aNewName, Element aCrosstabElement) {
        updateSummaries(aRefDataItem, aSelection, aNewName, aCrosstabElement);
        updateSorts(aRefDataItem, aReportSpecRootElement, aNewName);
        updateFacts(aRefDataItem, aReportSpecRootElement, aNewName);
        updateQueryDimensions(aRefDataItem, aReportSpecRootElement, aNewName);

        // update the text item data sources of the crosstab node members that refer to this item
        List<Attribute> attributes = aCrosstabElement.selectNodes("descendant::crosstabNodeMember/contents/textItem/dataSource/*/@refDataItem[.='" + aRefDataItem + "']");
        // The XPath selects attribute nodes, so setValue renames them in place; for example a
        // dataItemLabel refDataItem of Sales becomes Revenue.
        for (Attribute dataItemValueRefAttribute : attributes)
        {
            dataItemValueRefAttribute.setValue(aNewName);
        }
    }

    /**
     * Renames the item's summary members. The column refs are checked first, and only when none
     * summarize the item are the row refs checked.
     */
    private void updateSummaries(String aRefDataItem, Element aSelection, String aNewName, Element aCrosstabElement) {
        if (!getSummary(aRefDataItem, CrosstabNodeTypeEnum.COLUMN).equals(AggregateFunctionEnum.NONE)) {
            List<QueryItemRef> columnRefs = columnQueryItemRefs;
            handleSummarizedMember(aRefDataItem, aSelection, aNewName, aCrosstabElement, columnRefs);
        } else if (!getSummary(aRefDataItem, CrosstabNodeTypeEnum.ROW).equals(AggregateFunctionEnum.NONE)) {
            List<QueryItemRef> columnRefs = rowQueryItemRefs;
            handleSummarizedMember(aRefDataItem, aSelection, aNewName, aCrosstabElement, columnRefs);
        }
    }

    /**
     * Every sortItem in the whole report spec that names the item is re-pointed, including those
     * in other queries' lists.
     */
    private void updateSorts(String aRefDataItem, Document aReportSpecRootElement, String aNewName) {
        List sortItems = aReportSpecRootElement.selectNodes("descendant::sortItem[@refDataItem='" + aRefDataItem + "']");
        if (sortItems != null && sortItems.size() > 0) {
            for (Iterator sortIter = sortItems.iterator(); sortIter.hasNext();) {
                Element sortItem = (Element) sortIter.next();
                sortItem.addAttribute("refDataItem", aNewName);
            }
        }
    }

    /**
     * Re-points facts anywhere in the spec. A fact whose name equals its refDataItem is renamed
     * too, so name and reference stay in step, while a differently named fact keeps its name.
     */
    private void updateFacts(String aRefDataItem, Document aReportSpecRootElement, String aNewName) {
        List factReferences = aReportSpecRootElement.selectNodes("descendant::fact[@refDataItem='" + aRefDataItem + "']");
        if (factReferences != null && factReferences.size() > 0) {
            for (Iterator factIter = factReferences.iterator(); factIter.hasNext();) {
                Element eachFact = (Element) factIter.next();
                String factName = eachFact.attributeValue("name");
                String factRef = eachFact.attributeValue("refDataItem");

                // The name is compared before refDataItem is overwritten on the next step.
                if (factName != null && factName.equals(factRef)) {
                    eachFact.addAttribute("name", aNewName);
                }

                eachFact.addAttribute("refDataItem", aNewName);
            }
        }
    }

    /**
     * Within this query's dimensionInfo, renames the dimension of the same name, its level of the
     * same name, that level's first key (name and refDataItem) and the level's first sortItem.
     */
    private void updateQueryDimensions(String aRefDataItem, Document aReportSpecRootElement, String aNewName) {
        List dimensions = aReportSpecRootElement.selectNodes("//query[@name='" + super.getQueryName() + "']/dimensionInfo/dimensions/dimension[@name='" + aRefDataItem + "']");
        if (dimensions != null && dimensions.size() > 0) {
            for (Iterator dimIter = dimensions.iterator(); dimIter.hasNext();) {
                Element eachDim = (Element) dimIter.next();
                eachDim.addAttribute("name", aNewName);

                // The level is found only by the old name; a differently named level keeps its
                // name and key.
                Element level = (Element)eachDim.selectSingleNode("levels/level[@name='" + aRefDataItem + "']");
                if (level != null) {
                    level.addAttribute("name", aNewName);

                    Element key = (Element)level.selectSingleNode("keys/key");
                    if (key != null) {
                        key.addAttribute("name", aNewName);
                        key.addAttribute("refDataItem", aNewName);
                    }

                    Element sortItem = (Element)level.selectSingleNode("sortList/sortItem");
                    if (sortItem != null) {
                        sortItem.addAttribute("refDataItem", aNewName);
                    }
                }
            }
        }
    }

    /**
     * For each ref whose name contains the old name and reads as a summary, renames the query
     * dataItem by substring replacement and re-points the members showing it. Example: agg(Sales)
     * becomes agg(Revenue).
     */
    private void handleSummarizedMember(String aRefDataItem, Element aQuerySelection, String aNewName, Element aCrosstabElement, List<QueryItemRef> aColumnRefs) {
        for (QueryItemRef eachColumn : aColumnRefs) {
            String ref = eachColumn.getRefItem();
            if (StringUtils.contains(ref, aRefDataItem) && isSummaryColumn(ref)) {
                Element dataItem = (Element) aQuerySelection.selectSingleNode("descendant::dataItem[@name='" + ref + "']");
                // StringUtils.replace changes every occurrence of the old name inside the summary
                // name.
                String newSummaryName = StringUtils.replace(ref, aRefDataItem, aNewName);
                dataItem.addAttribute("name", newSummaryName);

                List listColumnBodies = aCrosstabElement.selectNodes("descendant::crosstabNodeMember[@refDataItem=\"" + ref + "\"]");
                for (Iterator listColumnBodyIter = listColumnBodies.iterator(); listColumnBodyIter.hasNext();) {
                    Element listColumnBody = (Element) listColumnBodyIter.next();
                    // Each member's dataItemLabel is pointed at the new base item name, not at the
                    // summary name.
                    listColumnBody.addAttribute("refDataItem", newSummaryName);
                    Element dataItemLabel = (Element)listColumnBody.selectSingleNode("descendant::dataItemLabel");
                    if (dataItemLabel != null) {
                        dataItemLabel.addAttribute("refDataItem", aNewName);
                    }
                }
            }
        }
    }
    protected boolean isSummaryColumn(String aRefDataItem) {
        // Summaries are detected by name only, as addSummary names them: aggregate(item). The
        // lower-cased text before the opening parenthesis must contain one of the listed aggregate
        // values, so a name without a parenthesis, such as Country, is never a summary.
        String aRefItem = StringUtils.contains(aRefDataItem, "(") ? StringUtils.lowerCase(StringUtils.substringBefore(aRefDataItem, "(")) : null;
        // StringUtils.contains returns false for null text, which is how names without a
        // parenthesis end up false. The test is contains, not equals, so any prefix that includes
        // one of the aggregate values counts.
        if (StringUtils.contains(aRefItem, AggregateFunctionEnum.CALCULATED.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.COUNT.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.AVERAGE.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.TOTAL.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.AUTOMATIC.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.AGGREGATE.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.AVERAGE_NON_ZERO.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.ANY.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.COUNT_DISTINCT.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.COUNT_NON_ZERO.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.MAXIMUM.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.MEDIAN.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.MINIMUM.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.STANDARD_DEVIATION.getCrnValue())
            || StringUtils.contains(aRefItem, AggregateFunctionEnum.VARIANCE.getCrnValue()))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the aggregate of the first summary ref on the chosen edge whose name contains
     * aRefItem, NONE when there is none, and null for an unknown node type. CONTENT and
     * DEFAULT_CONTENT go to the single-argument getSummary.
     */
    public AggregateFunctionEnum getSummary(String aRefItem, CrosstabNodeTypeEnum aType) {
        ensureLazyFieldsArePresent();
        if (CrosstabNodeTypeEnum.COLUMN.equals(aType)) {
            return getSummary(aRefItem, getColumnQueryItemRefs());
        } else if (CrosstabNodeTypeEnum.ROW.equals(aType)) {
            return getSummary(aRefItem, getRowQueryItemRefs());
        } else if (CrosstabNodeTypeEnum.CONTENT.equals(aType)) {
            return getSummary(aRefItem);
        } else if (CrosstabNodeTypeEnum.DEFAULT_CONTENT.equals(aType)) {
            return getSummary(aRefItem);
        }
        return null;
    }

    /**
     * The refs are scanned in cached order, so the first matching summary decides the result.
     */
    protected AggregateFunctionEnum getSummary(String aRefItem, List refItems) {
        for (Iterator it = refItems.iterator(); it.hasNext();) {
            QueryItemRef ref = (QueryItemRef)it.next();
            if (isSummaryColumn(ref.getRefItem()) && StringUtils.contains(ref.getRefItem(), aRefItem)) {
                // the aggregate name is the part before the opening parenthesis
                String aggregate = StringUtils.substring(ref.getRefItem(), 0, ref.getRefItem().indexOf('('));
                return AggregateFunctionEnum.parseFromCrnValue(aggregate);
            }
            
        }
        return AggregateFunctionEnum.NONE;
    }

    protected AggregateFunctionEnum getSummary(String aRefItem) {
        throw new RuntimeException("Not implemented yet");
    }

    public void hideSummary(String aContentMeasure) {
        throw new RuntimeException("Not implemented yet");
    }

    public void changeSummary(String aContentRef, AggregateFunctionEnum aggregate) {
        throw new RuntimeException("Not implemented yet");
    }

    public List getContentQueryItemRefs() {
        throw new RuntimeException("Not implemented yet");
    }

    /**
     * Concatenates rows, columns and the default measure (when set) into a read-only view over a
     * new list, so later cache resets do not change it.
     */
    public List getQueryItemRefs() {
        ensureLazyFieldsArePresent();
        List combinedRefs = new ArrayList();
        combinedRefs.addAll(rowQueryItemRefs);
        combinedRefs.addAll(columnQueryItemRefs);
        if (defaultMeasureQueryItemRef != null) {
            combinedRefs.add(defaultMeasureQueryItemRef);
        }
        return (Collections.unmodifiableList(combinedRefs));
    }

    /**
     * Serializes name, XPath, query name and every query item ref with its group and sort
     * directives. A missing directive is put as null, which org.json's put treats as removing the
     * key, so it is absent from the output.
     */
    public JSONObject toJSONObject() throws Exception
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", getName());
        jsonObject.put("xpath", getXpath());
        jsonObject.put("queryName", getQueryName());

        // Query Item refs
        List queryItemRefs = getQueryItemRefs();
        JSONArray jsonRefsArray = new JSONArray();
        for (Object o : queryItemRefs)
        {
            QueryItemRef queryItemRef = (QueryItemRef) o;
            JSONObject jsonRefObject = new JSONObject();
            jsonRefObject.put("refItem", queryItemRef.getRefItem());

            // Group directive
            JSONObject jsonGroupDirective = null;
            // The group directive contributes only its order.
            if (queryItemRef.getGroupDirective() != null)
            {
                jsonGroupDirective = new JSONObject();
                jsonGroupDirective.put("order", queryItemRef.getGroupDirective().getOrder());
            }
            jsonRefObject.put("groupDirective", jsonGroupDirective);

            // Sort directive
            JSONObject jsonSortDirective = null;
            if (queryItemRef.getSortDirective() != null)
            {
                jsonSortDirective = new JSONObject();
                // direction is the SortEnum's getValue(), and order is the directive's order,
                // which is 0 for sorts parsed from the XML.
                jsonSortDirective.put("direction", queryItemRef.getSortDirective().getSortDirection().getValue());
                jsonSortDirective.put("order", queryItemRef.getSortDirective().getOrder());

            }
            jsonRefObject.put("sortDirective", jsonSortDirective);

            jsonRefsArray.put(jsonRefObject);
        }
        jsonObject.put("queryItemRefs", jsonRefsArray);

        return jsonObject;
    }
}
