package com.zennoza.rcl.crn.metadata;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class MemberFolder extends CompositeMetaDataNode
{
  private static final Log log = LogFactory.getLog( Hierarchy.class );

  public MemberFolder( String aName )
  {
    super( aName );
  }

  /**
   * The new folder has no children; callers add them. Path and reference are both built from the
   * parent, so the parent must have both set.
   */
  public static MemberFolder createInstance( CompositeMetaDataNode aParent )
  {
    MemberFolder newInstance = new MemberFolder( "Members" );

    // the path to this <MEMBERS> node is the path of the parent
    // node, with a suffix of '<Members>'
    newInstance.setPath( aParent.getPath() + "<Members>" );

    // the reference to this <MEMBERS> node, likewise, is the
    // *reference*, not *path* of the parent node
    // with a suffix of '<Members>'...
    newInstance.setReference( aParent.getReference() + "<Members>" );

    return newInstance;
  }

  /**
   * Only the path is set here, not the reference. Every list entry must be a dom4j Element.
   * Entries that parse to null are dropped, and an empty list yields an empty folder.
   */
  public static MemberFolder createForMembers( String aPath, List aChildMembers )
  {
    MemberFolder newInstance = new MemberFolder( "Members" );
    newInstance.setPath( aPath + "<Members>" );

    for( Iterator itor = aChildMembers.iterator(); itor.hasNext(); )
    {
      IPackageMetaDataNode eachChildNode = AbstractMetaDataNode.parse( ( Element ) itor.next() );
      if( eachChildNode != null )
      {
        newInstance.addChildNode( eachChildNode );
      }
    }

    return newInstance;
  }

  @Override
  public void accept( IPackageMetaDataVisitor aVisitor )
  {
    // Pre-order: the visitor sees this folder before any of its members.
    aVisitor.visit( this );
    super.visitChildren( aVisitor );
  }

  @Override
  public int getType()
  {
    return IPackageMetaDataNode.NodeType.Folder;
  }
}
