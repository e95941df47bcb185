/*
 * Represents a <folder> node read from a dom4j element, holding a namespace flag on top of the
 * composite node's base attributes and children. createInstance checks the element name, fills the
 * base attributes, reads the flag and then parses the child elements recursively. accept hands
 * this folder to the visitor before its children.
 */
package com.zennoza.rcl.crn.metadata;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

@XmlRootElement
public class MetaDataFolder extends CompositeMetaDataNode
{
  private static final Log log = LogFactory.getLog( MetaDataFolder.class );

  final static String ELEMENT_NAME = "folder";
  private boolean isNameSpace;

  public MetaDataFolder()
  {
  }

  public MetaDataFolder( String aName )
  {
    super( aName );
  }

  public boolean isNameSpace()
  {
    return isNameSpace;
  }

  public void setIsNameSpace( boolean aNameSpace )
  {
    isNameSpace = aNameSpace;
  }

  public static MetaDataFolder createInstance( Element anElement )
  {
    if( !ELEMENT_NAME.equals( anElement.getName() ) )
    {
      throw new IllegalArgumentException( "I only accept elements of type <" + ELEMENT_NAME + ">, you supplied [" + anElement.getName() + "]" );
    }
    MetaDataFolder newInstance = new MetaDataFolder( ELEMENT_NAME );

    newInstance.initializeBaseAttributes( anElement );

    // Only the exact value "1" sets the flag, so a missing attribute, "true" or "0" all leave it
    // false.
    newInstance.setIsNameSpace( "1".equals( anElement.attributeValue( "isNamespace" ) ) );

    // recursively parse this node's children
    newInstance.defaultParseChildElements( anElement );

    return newInstance;
  }

  @Override
  public void accept( IPackageMetaDataVisitor aVisitor )
  {
    aVisitor.visit( this );
    super.visitChildren( aVisitor );
  }

  @Override
  @XmlElement
  public int getType()
  {
    return IPackageMetaDataNode.NodeType.Folder;
  }
}
