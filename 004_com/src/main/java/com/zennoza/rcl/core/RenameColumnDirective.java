package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.reportspec.CrnList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

@XmlRootElement
public class RenameColumnDirective extends AbstractContentDirective
{
  private final static Log log = LogFactory.getLog( RenameColumnDirective.class );
  private String refDataObject;
  private String newColumnLabel;
  private String containerXPath;

  public RenameColumnDirective( )
  {
  }

  public RenameColumnDirective( String aContainerXPath, String aRefDataObject, String aNewColumnLabel )
  {
    containerXPath = aContainerXPath;
    refDataObject = aRefDataObject;
    newColumnLabel = aNewColumnLabel;
  }

  @XmlAttribute
  public String getRefDataObject( )
  {
    return refDataObject;
  }

  public void setRefDataObject( String refDataObject )
  {
    this.refDataObject = refDataObject;
  }

  @XmlAttribute
  public String getNewColumnLabel( )
  {
    return newColumnLabel;
  }

  public void setNewColumnLabel( String newColumnLabel )
  {
    this.newColumnLabel = newColumnLabel;
  }

  @XmlAttribute
  public String getContainerXPath( )
  {
    return containerXPath;
  }

  public void setContainerXPath( String containerXPath )
  {
    this.containerXPath = containerXPath;
  }

  /**
   * getType returns the name of the same ALIAS constant that getEnumType returns, so the two
   * always agree.
   */
  @Override
  public String getType( )
  {
    return ContentDirectiveTypeEnum.ALIAS.getName( );
  }

  @Override
  public ContentDirectiveTypeEnum getEnumType( )
  {
    return ContentDirectiveTypeEnum.ALIAS;
  }

  @Override
  public ContentLocator getTarget( )
  {
    return new ContentLocator( containerXPath, refDataObject );
  }

  @Override
  public boolean applyToReport( CrnReport aReport )
  {
    log.debug( "applying rename column for [" + refDataObject + "] to [" + newColumnLabel + "] into container [" + containerXPath + "]" );
    // Returns false and logs a warning when no list exists at containerXPath; otherwise the result
    // is whatever renameColumnByName on the list returns.
    CrnList listObject = aReport.getListObject( containerXPath );
    if( listObject != null )
    {
      return listObject.renameColumnByName( this.refDataObject, this.newColumnLabel );
    }
    else
    {
      log.warn( "Could not locate list object at [" + containerXPath + "] skipping rename column directive." );
    }
    return false;
  }


  @Override
  public Element toDomElement( Branch aParent )
  {
    // The attribute names written here (container, refDataObject, newColumnLabel) are not the
    // names JAXB takes from the getters; for example, JAXB uses containerXPath where this element
    // uses container.
    Element element = aParent.addElement( "renameDirective" );

    element.addAttribute( "container", containerXPath );
    element.addAttribute( "refDataObject", refDataObject );
    element.addAttribute( "newColumnLabel", newColumnLabel );

    return element;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( o == null || getClass( ) != o.getClass( ) )
    {
      return false;
    }

    RenameColumnDirective that = (RenameColumnDirective) o;

    // Compares all three strings, where null matches only null; the getClass check means an
    // instance of a subclass never equals an instance of this class.
    if( containerXPath != null ? !containerXPath.equals( that.containerXPath ) : that.containerXPath != null )
    {
      return false;
    }
    if( newColumnLabel != null ? !newColumnLabel.equals( that.newColumnLabel ) : that.newColumnLabel != null )
    {
      return false;
    }
    if( refDataObject != null ? !refDataObject.equals( that.refDataObject ) : that.refDataObject != null )
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode( )
  {
    // Hashes the same three fields that equals compares, so equal directives produce equal hash
    // codes.
    int result = refDataObject != null ? refDataObject.hashCode( ) : 0;
    result = 31 * result + ( newColumnLabel != null ? newColumnLabel.hashCode( ) : 0 );
    result = 31 * result + ( containerXPath != null ? containerXPath.hashCode( ) : 0 );
    return result;
  }
}
