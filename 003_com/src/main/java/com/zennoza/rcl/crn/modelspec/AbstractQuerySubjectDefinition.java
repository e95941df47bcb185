package com.zennoza.rcl.crn.modelspec;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

/**
 * Shared filter list of the query subject definitions.
 */
public abstract class AbstractQuerySubjectDefinition implements IQuerySubjectDefinition {

   private List<IModelFilter> filters = new ArrayList<IModelFilter>();

   /**
    * Returns the live list, so filters added through it belong to this definition.
    */
   public List<IModelFilter> getFilters() {
      return filters;
   }

   /**
    * A "filters" element holding each filter's element, in list order.
    */
   protected Element getFiltersElement() {
      Element filtersElement = new DOMElement( "filters" );
      for ( IModelFilter eachFilter : filters ) {
         filtersElement.add( eachFilter.toDomElement() );
      }
      return filtersElement;
   }

   public boolean equals( Object o ) {
      if ( this == o ) return true;
      if ( !( o instanceof AbstractQuerySubjectDefinition ) ) return false;
      return filters.equals( ( ( AbstractQuerySubjectDefinition )o ).filters );
   }

   public int hashCode() {
      return filters.hashCode();
   }
}
