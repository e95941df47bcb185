/*
 * Base for report-spec visual elements that are found by an XPath into the parent report's dom4j
 * document. The constructor keeps the parent report and builds an IReportSpec from that document's
 * XML text as it stands at that moment. getElement evaluates the xpath against the parent report's
 * document on every call. The protected helpers use it to rename data item references, rewrite
 * bracketed names in expressions and add sort lists, and hide/unhide pass the element to CrnUtil.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnUtil;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortEnum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Represents coarse-grained reportspec elements.
 * <p/>
 * Subclasses can use their xpath to get a handle on the element to be manipulated.
 */
public abstract class AbstractCoarseGrainedVisualElement
      implements Serializable
{
   /**
    * Evaluated from the document root, not relative to any other element.
    */
   private String xpath; // for retrieval from document
   private String name; // display name
   private String queryName;
   private CrnReport parentReport;
   private IReportSpec reportSpec; // report spec created from the parent report's document

   /**
    * A null sort or DONT_SORT adds nothing; otherwise each call appends a new sortList holding one
    * sortItem, for example refDataItem="Revenue" with the sort's CRN value as sortOrder.
    */
   protected void addSortElement(String aNewColumnName, SortEnum aSort, Element aChartNodeMember) {
      // add a sort list when sorting is requested
      if ((aSort != null) && (!aSort.equals(SortEnum.DONT_SORT))) {
         aChartNodeMember.addElement("sortList").addElement("sortItem").addAttribute("refDataItem",
                                                                                     aNewColumnName).
               addAttribute("sortOrder", aSort.getCrnValue());
      }
   }

   protected AbstractCoarseGrainedVisualElement(CrnReport aParentReport,
                                                String anXpath, String aName,
                                                String aQueryName)
   {
      parentReport = aParentReport;
      // The parent report must be non-null and have a document, which is serialized whole to text
      // here.
      reportSpec = RclEnvironment.getReportSpecFactory().createReportSpec(
            aParentReport.getReportSpecDocument().asXML());
      xpath = anXpath;
      name = aName;
      queryName = aQueryName;
   }

   protected AbstractCoarseGrainedVisualElement() {
   }

   public String getName() {
      return name;
   }

   public String getQueryName() {
      return queryName;
   }

   public CrnReport getParentReport() {
      return parentReport;
   }

   /**
    * Xpath for this element - querying from document root.
    *
    * @return xpath to this element
    */
   public String getXpath() {
      return xpath;
   }


   public IReportSpec getReportSpec() {
      return reportSpec;
   }

   public Element getElement() {
      // Returns null when the xpath matches nothing; if it matches several nodes, only the first
      // is returned.
      return (Element) getParentReport().getReportSpecDocument().selectSingleNode(xpath);
   }

   public Element getElement(String aXpath) {
      return (Element) getParentReport().getReportSpecDocument().selectSingleNode(aXpath);
   }

   /**
    * Hides this report spec element.
    */
   public void hideElement() {
      CrnUtil.hideReportSpecElement(getElement());
   }

   /**
    * Unhides this report spec element.
    */
   public void unhideElement() {
      CrnUtil.unhideReportSpecElement(getElement());
   }

   /**
    * Ignores xpath and reportSpec, so two elements with the same name, query name and parent
    * report are equal even at different locations.
    */
   public boolean equals(Object anObject) {
      if (this == anObject) {
         return true;
      }
      if (anObject == null || getClass() != anObject.getClass()) {
         return false;
      }

      AbstractCoarseGrainedVisualElement that = (AbstractCoarseGrainedVisualElement) anObject;

      if (name != null ? !name.equals(that.name) : that.name != null) {
         return false;
      }
      if (parentReport != null ? !parentReport.equals(that.parentReport) : that.parentReport != null) {
         return false;
      }
      if (queryName != null ? !queryName.equals(that.queryName) : that.queryName != null) {
         return false;
      }

      return true;
   }

   public int hashCode() {
      int result;
      result = (name != null ? name.hashCode() : 0);
      result = 29 * result + (queryName != null ? queryName.hashCode() : 0);
      result = 29 * result + (parentReport != null ? parentReport.hashCode() : 0);
      return result;
   }

   protected int replaceRefDataItems(String aExistingDataItemName, String aNewDataItemName)
   {
      return replaceRefDataItems(aExistingDataItemName, aNewDataItemName, null);
   }

   /**
    * Only descendants of this element are searched. With no edge location, every match gets the
    * new name. With an edge location, only crosstabNodeMember matches are renamed and given that
    * edgeLocation. The count returned covers all matches: three matches, one of them a
    * crosstabNodeMember, with edge "row" renames one and returns 3.
    */
   protected int replaceRefDataItems(String aExistingDataItemName, String aNewDataItemName, String anEdgeLocation)
   {
      // The name is written as an XPath literal so its quotes cannot end the literal below.
      String existingColumnName = toXPathLiteral(aExistingDataItemName);
      org.dom4j.Element containerElement = getElement();
      // find all descendants referencing the existing data item
      List existingRefs =
            containerElement.selectNodes("descendant::*[@refDataItem=" + existingColumnName + "]");
      Iterator itor = existingRefs.iterator();
      while (itor.hasNext()) {
         org.dom4j.Element eachRef = (org.dom4j.Element) itor.next();
         if (anEdgeLocation != null && eachRef.getName().equals("crosstabNodeMember")) {
            eachRef.addAttribute("edgeLocation", anEdgeLocation);
            eachRef.addAttribute("refDataItem", aNewDataItemName);
         }
         else if (anEdgeLocation == null) {
            eachRef.addAttribute("refDataItem", aNewDataItemName);
         }
      }
      return existingRefs.size();
   }

   /**
    * Both null and COUNT yield NONE's report-spec value; every other aggregate yields its own
    * value.
    */
   protected String calculateAggregateFunction(RegularAggregateEnum aRegularAggregate)
   {
      if (aRegularAggregate == null) {
         return RegularAggregateEnum.NONE.getReportSpecValue();
      }
      else if (aRegularAggregate.equals(RegularAggregateEnum.COUNT)) {
         return RegularAggregateEnum.NONE.getReportSpecValue();
      }
      else {
         return aRegularAggregate.getReportSpecValue();
      }
   }

   protected void replaceInExpression(String aOldName, String aNewName) {
      String bracketReference = "[" + aOldName;
      // Because the path starts with //, it matches expression elements anywhere in the document,
      // not just under this element. The filter uses the name without its closing bracket, so it
      // also catches longer names.
      List<Node> expressions = getElement().selectNodes("//expression[contains(text()," + toXPathLiteral(bracketReference) + ")]");
      bracketReference = bracketReference + "]";
      for (Node expression : expressions) {
         // Renaming Revenue to Sales turns "[Revenue]" into "[Sales]". "[Revenue Total]" is left
         // alone because the closing bracket must follow. An expression containing ".[Revenue]" is
         // skipped entirely, even if it also contains a standalone "[Revenue]".
         if (expression.getText().contains(bracketReference) && !expression.getText().contains("." + bracketReference)) {
            WizardableCrnList.log.debug("renaming bracketed expression" + expression.getText());
            expression.setText(expression.getText().replace(bracketReference, "[" + aNewName + "]"));
         }
      }
   }

   /**
    * With no single quote the value is wrapped in single quotes, and with only single quotes it is
    * wrapped in double quotes. With both kinds, the value is split at each single quote inside
    * concat: it's "a" becomes concat('it',"'",'s "a"').
    */
   protected static String toXPathLiteral(String aValue) {
      if (aValue.indexOf('\'') < 0) {
         return "'" + aValue + "'";
      }
      if (aValue.indexOf('"') < 0) {
         return "\"" + aValue + "\"";
      }
      return "concat('" + aValue.replace("'", "',\"'\",'") + "')";
   }
}
