package com.zennoza.rcl.crn.reportspec;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the optionally nested definition of series or categories of a chart
 *
 */
public class CrnChartQueryItemHierarchy {
   /**
    * Empty until refs are added or set, so a level with no refs of its own yields an empty list.
    */
   private List queryItemRefs = new ArrayList();

   private CrnChartQueryItemHierarchy nestedQueryItemHierarchy;

   /**
    * @return the queryItemRefs
    */
   public List getQueryItemRefs() {
      return queryItemRefs;
   }

   /**
    * @param aQueryItemRefs the queryItemRefs to set
    */
   public void setQueryItemRefs(List aQueryItemRefs) {
      // Stores the caller's list itself, so later addQueryItemRef calls add to that same list.
      queryItemRefs = aQueryItemRefs;
   }

   /**
    * Helper to add series
    * @param aQueryItemRef query item reference to add
    */
   public void addQueryItemRef(QueryItemRef aQueryItemRef){
      if (queryItemRefs == null) {
         queryItemRefs = new ArrayList();
      }
      queryItemRefs.add(aQueryItemRef);
   }

   /**
    * Obtains the nested category
    * @return nested category
    */
   public CrnChartQueryItemHierarchy getNestedCategory() {
      // Returns the same field as getNestedHierarchy.
      return nestedQueryItemHierarchy;
   }

   /**
    * Obtains the nested hierarchy; same as {@link #getNestedCategory()}
    * @return hierarchy
    */
   public CrnChartQueryItemHierarchy getNestedHierarchy() {
      return nestedQueryItemHierarchy;
   }

   /**
    * Sets the nested hierarchy
    *
    * @param aNestedCategory hierarchy to use
    */
   public void setNestedHierarchy(CrnChartQueryItemHierarchy aNestedCategory) {
      this.nestedQueryItemHierarchy = aNestedCategory;
   }

   public List getQueryItemRefsAsFlatList() {
      // Always returns a new, non-null list: this level's refs first, then each nested level in
      // turn, outermost to innermost.
      List flatQueryItemRefs = new ArrayList();

      if (queryItemRefs != null) {
         flatQueryItemRefs.addAll(queryItemRefs);
      }

      if (nestedQueryItemHierarchy != null) {
         flatQueryItemRefs.addAll(nestedQueryItemHierarchy.getQueryItemRefsAsFlatList());
      }

      return flatQueryItemRefs;
   }
   
}
