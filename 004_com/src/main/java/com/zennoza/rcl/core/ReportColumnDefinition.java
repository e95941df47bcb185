/*
 * Holds one column definition record: an optional Long id, a report column name, its definition
 * text, and a ref string that ties the definition to that column. The ref accessors turn null into
 * the empty string, while the other properties are stored and returned as given. equals and
 * hashCode both use all four fields.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;

/**
 * Small entity object to store a column definition.
 *
 */
public class ReportColumnDefinition implements Serializable
{
  private Long reportColumnDefinitionId;
  private String reportColumn;
  private String columnDefinition;
  private String ref; // ref linking the definition and the report column, never null when read

  public String getRef( )
  {
    // A ref that was never set is still null in the field but reads as the empty string, so
    // callers never get null from this getter.
    if( ref == null )
    {
      return "";
    }
    return ref;
  }

  public void setRef( String aRef )
  {
    // Null is stored as the empty string, so after any setRef call the field itself is non-null.
    if( aRef == null )
    {
      this.ref = "";
      return;
    }
    this.ref = aRef;
  }

  public String getColumnDefinition( )
  {
    return columnDefinition;
  }

  public void setColumnDefinition( String aColumnDefinition )
  {
    columnDefinition = aColumnDefinition;
  }

  public String getReportColumn( )
  {
    return reportColumn;
  }

  public void setReportColumn( String aReportColumn )
  {
    reportColumn = aReportColumn;
  }

  public Long getReportColumnDefinitionId( )
  {
    return reportColumnDefinitionId;
  }

  public void setReportColumnDefinitionId( Long aReportColumnDefinitionId )
  {
    reportColumnDefinitionId = aReportColumnDefinitionId;
  }

  @Override
  public boolean equals( Object aRhs )
  {
    if( this == aRhs )
    {
      return true;
    }
    // Uses instanceof rather than a class check, so an instance of a subclass with the same field
    // values counts as equal.
    if( aRhs == null || !( aRhs instanceof ReportColumnDefinition ) )
    {
      return false;
    }

    ReportColumnDefinition that = (ReportColumnDefinition) aRhs;

    if( columnDefinition != null ? !columnDefinition.equals( that.columnDefinition ) : that.columnDefinition != null )
    {
      return false;
    }
    // Compares the stored field rather than getRef(). A ref that was never set is null here, while
    // setRef(null) stores the empty string, so these two cases compare as different values.
    if( ref != null ? !ref.equals( that.ref ) : that.ref != null )
    {
      return false;
    }
    if( reportColumn != null ? !reportColumn.equals( that.reportColumn ) : that.reportColumn != null )
    {
      return false;
    }
    if( reportColumnDefinitionId != null ? !reportColumnDefinitionId.equals( that.reportColumnDefinitionId ) : that.reportColumnDefinitionId != null )
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode( )
  {
    // Combines the same four fields that equals compares, using 29 as the multiplier.
    int result = reportColumnDefinitionId != null ? reportColumnDefinitionId.hashCode( ) : 0;
    result = 29 * result + ( reportColumn != null ? reportColumn.hashCode( ) : 0 );
    result = 29 * result + ( columnDefinition != null ? columnDefinition.hashCode( ) : 0 );
    result = 29 * result + ( ref != null ? ref.hashCode( ) : 0 );
    return result;
  }
}
