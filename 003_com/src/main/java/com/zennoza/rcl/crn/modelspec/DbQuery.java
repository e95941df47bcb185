package com.zennoza.rcl.crn.modelspec;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public class DbQuery extends AbstractQuerySubjectDefinition implements IQuerySubjectDefinition {

   public static final String ELEMENT_NAME = "dbQuery";

   /**
    * With these defaults an unconfigured query writes an empty sql element with the default type
    * and a tableType of "table".
    */
   private String sql = "";
   private String sqlType = "cognos";
   private String tableType = "table";
   private List<ModelDataSource> dataSources = new ArrayList<ModelDataSource>();

   public String getSql() {
      return sql;
   }

   public void setSql( String aSql ) {
      this.sql = aSql;
   }

   public String getSqlType() {
      return sqlType;
   }

   public void setSqlType( String aSqlType ) {
      this.sqlType = aSqlType;
   }

   public String getTableType() {
      return tableType;
   }

   public void setTableType( String aTableType ) {
      this.tableType = aTableType;
   }

   /**
    * Returns the live list, so changes made through it show up in later output and equality
    * checks.
    */
   public List<ModelDataSource> getDataSources() {
      return dataSources;
   }

   public void addDataSource( ModelDataSource aDataSource ) {
      dataSources.add( aDataSource );
   }

   public Element toDomElement() {
      Element element = new DOMElement( ELEMENT_NAME );

      Element sourcesElement = new DOMElement( "sources" );
      for ( ModelDataSource eachDataSource : getDataSources() ) {
         Element eachSourceElement = new DOMElement( "dataSourceRef" );
         // Only the name is referenced: a source named "Sales" becomes "[].[dataSources].[Sales]",
         // matching the name element that ModelDataSource writes.
         eachSourceElement.setText( "[].[dataSources].[" + eachDataSource.getName() + "]" );
         sourcesElement.add( eachSourceElement );
      }
      element.add( sourcesElement );

      Element sqlElement = new DOMElement( "sql" );
      sqlElement.addAttribute( "type", getSqlType() );
      sqlElement.setText( getSql() );
      element.add( sqlElement );

      // With no filters the filters element is left out entirely rather than written empty.
      if ( super.getFilters().size() > 0 ) {
         element.add( getFiltersElement() );
      }

      Element tableTypeElement = new DOMElement( "tableType" );
      tableTypeElement.setText( getTableType() );
      element.add( tableTypeElement );

      return element;
   }

   public boolean equals( Object o ) {
      if ( this == o ) return true;
      if ( !( o instanceof DbQuery ) ) return false;
      if ( !super.equals( o ) ) return false;

      DbQuery dbQuery = ( DbQuery )o;

      // List equality is order-sensitive, so the same sources added in a different order make two
      // queries unequal.
      if ( dataSources != null ? !dataSources.equals( dbQuery.dataSources ) : dbQuery.dataSources != null )
         return false;
      if ( sql != null ? !sql.equals( dbQuery.sql ) : dbQuery.sql != null ) return false;
      if ( sqlType != null ? !sqlType.equals( dbQuery.sqlType ) : dbQuery.sqlType != null ) return false;
      if ( tableType != null ? !tableType.equals( dbQuery.tableType ) : dbQuery.tableType != null ) return false;

      return true;
   }

   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + ( sql != null ? sql.hashCode() : 0 );
      result = 31 * result + ( sqlType != null ? sqlType.hashCode() : 0 );
      result = 31 * result + ( tableType != null ? tableType.hashCode() : 0 );
      result = 31 * result + ( dataSources != null ? dataSources.hashCode() : 0 );
      return result;
   }
}
