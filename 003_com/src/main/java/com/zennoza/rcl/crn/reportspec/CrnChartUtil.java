/*
 * Translates between chart-node markup in a dom4j report-spec tree and CrnChartQueryItemHierarchy
 * objects, and edits that markup in place. Reading walks chartNodes/chartNode elements. It turns
 * each chartNodeMember into a QueryItemRef, adding any matching sort direction, and gathers
 * chartNestedNodes into a nested hierarchy. Writing does the reverse by appending members and
 * nested nodes. The reordering methods treat a hierarchy as the wanted order and move the matching
 * member elements, relying on the member-removal method, which prunes ancestors left empty.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.SortDirective;
import com.zennoza.rcl.crn.SortEnum;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class CrnChartUtil
{
    private static final Log log = LogFactory.getLog(CrnChartUtil.class);
    
    
    /**
     * Every chartNode under every element matched by aPathForRootNodes is collected into one
     * shared root hierarchy, so refs from several root containers end up in a single list in
     * document order.
     */
    protected static CrnChartQueryItemHierarchy processChartHierarchy( Element aStartingElement, String aPathForRootNodes )
    {
        CrnChartQueryItemHierarchy hierarchyRoot = new CrnChartQueryItemHierarchy();
        
        List<Element> rootChartNodesElements = aStartingElement.selectNodes( aPathForRootNodes );
        for ( Element eachChartNodes : rootChartNodesElements )
        {
            processChartNodes( eachChartNodes, hierarchyRoot );
        }
        
        return hierarchyRoot;
    }
    
    
    protected static CrnChartQueryItemHierarchy processChartNodes( Element aChartNodesElement )
    {
        // With no hierarchy given, the two-argument overload creates a fresh one.
        return processChartNodes( aChartNodesElement, null );
    }
    
    
    protected static CrnChartQueryItemHierarchy processChartNodes( Element aChartNodesElement, CrnChartQueryItemHierarchy aCurrentHierarchy )
    {
        // A null element yields null rather than an empty hierarchy, so callers must check the
        // result.
        if ( aChartNodesElement == null )
            return null;
        
        // Passing an existing hierarchy appends to it; processChartHierarchy uses this to merge
        // several containers into one.
        CrnChartQueryItemHierarchy hierarchy = ( aCurrentHierarchy != null ) ? aCurrentHierarchy : new CrnChartQueryItemHierarchy();
        List<Element> chartNodeElements = aChartNodesElement.selectNodes( "chartNode" );
        for ( Element eachChartNode : chartNodeElements )
        {
            processChartNode( eachChartNode, hierarchy );
        }
        
        return hierarchy;
    }
    
    
    private static void processChartNode( Element aChartNode, CrnChartQueryItemHierarchy aNodeHierarchy )
    {
        List<Element> chartNodeMemberElements = aChartNode.selectNodes( "chartNodeMembers/chartNodeMember" );
        for ( Element eachChartNodeMember : chartNodeMemberElements )
        {
            QueryItemRef queryItemRef = QueryItemRef.createFromDomElement( eachChartNodeMember );
            
            // Looks for a sortItem anywhere below this member whose refDataItem equals the
            // member's own ref, which is where addChartNodeMember writes it.
            Element sortItem = (Element)eachChartNodeMember.selectSingleNode( "descendant::sortItem[@refDataItem=\"" + queryItemRef.getRefItem() + "\"]" );
            if ( sortItem != null )
            {
                // Only the literal "ascending" maps to ascending; any other value, including a
                // missing sortOrder attribute, yields descending.
                SortEnum sortDirection = "ascending".equals( sortItem.attributeValue( "sortOrder" ) ) ? SortEnum.SORT_ASCENDING : SortEnum.SORT_DESCENDING;
                queryItemRef.setSortDirective( new SortDirective( sortDirection, 0 ) );
            }
            
            aNodeHierarchy.addQueryItemRef( queryItemRef );
        }
        
        // All nested chart nodes of this node feed one shared nested hierarchy, so their members
        // merge in document order; with none, no nested hierarchy is set.
        List<Element> nestedChartNodeElements = aChartNode.selectNodes( "chartNestedNodes/chartNode" );
        if ( nestedChartNodeElements.size() > 0 )
        {
            CrnChartQueryItemHierarchy nestedHierarchy = new CrnChartQueryItemHierarchy();
            for ( Element eachNestedChartNode : nestedChartNodeElements )
            {
                // The recursion handles deeper levels: a nested node's own chartNestedNodes become
                // the nested hierarchy of nestedHierarchy.
                processChartNode( eachNestedChartNode, nestedHierarchy );
            }
            
            aNodeHierarchy.setNestedHierarchy( nestedHierarchy );
        }
    }
    
    
    protected static boolean removeQueryItemFromChartHierarchyDom( String aRefDataItem, Element aHierarchyElement )
    {
        return removeQueryItemFromChartHierarchyDom( aRefDataItem, aHierarchyElement, null );
    }
    
    
    protected static boolean removeQueryItemFromChartHierarchyDom( String aRefDataItem, Element aHierarchyElement, 
                                                                   String aChartNodeId )
    {
        String xPath = "";
        boolean success = false;
        
        // With a node id the search is a path relative to that child; without one, descendant::
        // lets the chartNodes container sit at any depth. Example: ref "Year" and no id give
        // descendant::chartNodes/chartNode/chartNodeMembers/descendant::chartNodeMember[@refDataItem="Year"].
        if ( !StringUtils.isEmpty( aChartNodeId ) )
        {
            xPath += aChartNodeId + "/";
        }
        else
            xPath += "descendant::";
        
        xPath += "chartNodes/chartNode/chartNodeMembers/descendant::chartNodeMember[@refDataItem=\"" + aRefDataItem + "\"]";
        
        // A match is required: with none, target is null and getParent throws
        // NullPointerException. Only the first match in document order is removed.
        Element target = (Element)aHierarchyElement.selectSingleNode( xPath );
        Element parent = target.getParent();
        // The returned flag reflects only this removal; the pruning below does not change it.
        success = parent.remove( target );
        
        /*
         *  Following clean up the structure and removes the parent nodes
         *  if the parents have no children left.
         */
        
        if ( parent.elements().size() == 0 )
        {
            // For a member directly under chartNodeMembers, the levels pruned in turn are
            // chartNodeMembers, chartNode and chartNodes, each only once it has no child elements
            // left.
            target = parent;
            parent = target.getParent();
            parent.remove( target );
                        
            if ( parent.elements().size() == 0 )
            {
                target = parent;
                parent = target.getParent();
                parent.remove( target );
                
                if ( parent.elements().size() == 0 )
                {
                    target = parent;
                    parent = target.getParent();
                    parent.remove( target );
                    // At the last level, after the emptied chartNodes is dropped, its container is
                    // also removed from the grandparent without checking whether that container
                    // still has other children.
                    parent.getParent().remove( parent );
                }
            }
        }
        
        return success;
    }
    
    
    protected static void changeSeriesOrder( Element aChartNode, CrnChartQueryItemHierarchy aNewQueryItemHierarchy )
    {
        changeSeriesOrder( aChartNode, aNewQueryItemHierarchy, null );
    }
    
    
    /**
     * This methods changes the order of series in a chart. The new order
     * is supposed to be in an QueryItemHierarchy object.
     */
    protected static void changeSeriesOrder( Element aChartNode, CrnChartQueryItemHierarchy aNewQueryItemHierarchy, 
                                             String aChartNodeId )
    {
        String xPath = "";
        
        if ( !StringUtils.isEmpty( aChartNodeId ) )
        {
            xPath += aChartNodeId + "/";
        }
        
        // A ref's index in this list becomes the index of its moved block among aChartNode's child
        // elements.
        List queryItemRefs = aNewQueryItemHierarchy.getQueryItemRefs();
        
        for ( int i = 0; i < queryItemRefs.size(); i++ )
        {
            // Walking four parents up from the member (chartNodeMembers, chartNode, chartNodes,
            // then their container) selects the block that is moved, so the member must sit at
            // exactly that depth.
            QueryItemRef queryItemRef = (QueryItemRef)queryItemRefs.get( i );
            
            // First find out the target query item element
            Element parent = ((Element)aChartNode.selectSingleNode( 
                                                                    "descendant::chartNodeMember[@refDataItem=\"" + 
                                                                    queryItemRef.getRefItem() + "\"]" 
                                                                  )
                             ).getParent().getParent().getParent().getParent();
            
            // Then create a copy of it
            Element copy = parent.createCopy();
            
            // then remove the original (now estranged) member from its
            // position 
            removeQueryItemFromChartHierarchyDom( queryItemRef.getRefItem(), aChartNode, aChartNodeId );

            // then insert the copy in its new position
            copy.setParent( null );
            // The copy is taken before removal, so it still holds the member even though removal
            // may prune the original block. It is detached, inserted at index i, then linked to
            // aChartNode, so after the loop the i-th ref's block sits at position i.
            aChartNode.elements().add( i, copy );
            copy.setParent( aChartNode );
        }
        
        //  Handle the nested hierarchy
        if ( aNewQueryItemHierarchy.getNestedCategory() != null )
        {
            // Nested levels are reordered with changeQueryItemOrder, which moves members within
            // one chartNodeMembers list instead of moving whole blocks. Only the first
            // chartNestedNodes/chartNode is handled.
            Element nestedChartNode = (Element)aChartNode.selectSingleNode( "chartNestedNodes/chartNode" );
            
            if ( nestedChartNode != null )
            {
                changeQueryItemOrder( nestedChartNode, aNewQueryItemHierarchy.getNestedCategory(), aChartNodeId );
            }
        }
    }
    
    
    protected static void changeQueryItemOrder( Element aChartNode, CrnChartQueryItemHierarchy aNewQueryItemHierarchy )
    {
        // A null node id makes the member path relative to aChartNode itself.
        changeQueryItemOrder( aChartNode, aNewQueryItemHierarchy, null );
    }
    
    
    /**
     * This methods changes the order of query items in a chart. The new order
     * is supposed to be in an QueryItemHierarchy object.
     */
    protected static void changeQueryItemOrder( Element aChartNode, CrnChartQueryItemHierarchy aNewQueryItemHierarchy,
                                                String aChartNodeId )
    {
        String xPath = "";
        if ( !StringUtils.isEmpty( aChartNodeId ) )
        {
            xPath += aChartNodeId + "/";
        }
       
        xPath += "chartNodes/chartNode/chartNodeMembers";
        
        List queryItemRefs = aNewQueryItemHierarchy.getQueryItemRefs();
        // All moves go into the first chartNodeMembers on this path; with a node id the path is
        // relative to that child.
        Element chartNodeMembers = (Element)aChartNode.selectSingleNode( xPath );
        
        // Example: members [A,B,C] and order [C,A]. At i=0, C is removed and inserted at 0, giving
        // [C,A,B]. At i=1, A is removed, giving [C,B], and inserted at 1, giving [C,A,B]. Refs
        // absent from the list stay after the listed ones in their old order.
        for ( int i = 0; i < queryItemRefs.size(); i++ )
        {
            // The lookup searches all descendants, so a member from another node or a nested level
            // is pulled into this list. A member already in this list is removed directly,
            // skipping the pruning that would delete the list when its last member is taken out. A
            // member from elsewhere goes through the pruning removal.
            QueryItemRef queryItemRef = (QueryItemRef)queryItemRefs.get( i );
            
            // First find out the target query item element
            Element queryItemToMove = (Element)aChartNode.selectSingleNode( 
                                                                    "descendant::chartNodeMember[@refDataItem=\"" + 
                                                                    queryItemRef.getRefItem() + "\"]"
                                                                  );
            // then remove the original (now estranged) node from its
            // position 
            if ( queryItemToMove.getParent() == chartNodeMembers )
                chartNodeMembers.remove( queryItemToMove );
            else
                removeQueryItemFromChartHierarchyDom( queryItemRef.getRefItem(), aChartNode, aChartNodeId );

            // then add it in its new position
            chartNodeMembers.elements().add( i, queryItemToMove );
        }
        
        /*
         *  And finally handle the nested hierarchy, if present
         */
        if ( aNewQueryItemHierarchy.getNestedCategory() != null )
        {
            Element nestedChartNode = (Element)aChartNode.selectSingleNode( "chartNestedNodes/chartNode" );
            
            if ( nestedChartNode != null )
            {
                // The same node id is passed down, so the nested level resolves its path relative
                // to the nested chart node.
                changeQueryItemOrder( nestedChartNode, aNewQueryItemHierarchy.getNestedCategory(), aChartNodeId );
            }
        }  
    }


    /**
     * Builds markup shaped like what processChartNode reads: one chartNodeMembers element holding
     * one member per ref, in list order. An empty ref list adds no chartNodeMembers element at
     * all.
     */
    protected static void addQueryItemRefsToChartNode( Element aChartNode, CrnChartQueryItemHierarchy aQueryItemHierarchy )
    {
        List queryItemRefs = aQueryItemHierarchy.getQueryItemRefs();
        if ( queryItemRefs.size() > 0 )
        {
            Element chartNodeMembers = aChartNode.addElement( "chartNodeMembers" );
            for ( int i = 0; i < queryItemRefs.size(); i++ )
            {
                QueryItemRef queryItemRef = (QueryItemRef)queryItemRefs.get( i );
                addChartNodeMember( chartNodeMembers, queryItemRef );
            }
        }
    
        if ( aQueryItemHierarchy.getNestedCategory() != null )
        {
            // Each nesting level gets a single chartNestedNodes/chartNode, matching the single
            // nested hierarchy per level.
            Element nestedChartNode = aChartNode.addElement( "chartNestedNodes" ).addElement( "chartNode" );
            
            addQueryItemRefsToChartNode( nestedChartNode, aQueryItemHierarchy.getNestedCategory() );
        }
    }
    
    
    /**
     * New members are appended after any existing children of aChartNodeMembers.
     */
    protected static void addChartNodeMember( Element aChartNodeMembers, QueryItemRef aQueryItemRef )
    {
        // <chartNodeMember refDataItem="...">
        //     <chartContents>
        //         <chartTextItem>
        //             <dataSource>
        //                 <memberCaption />
        //             </dataSource>
        //         </chartTextItem>
        //     </chartContents>
        // </chartNodeMember>
        
        Element chartNodeMember = aChartNodeMembers.addElement( "chartNodeMember" );
        // addAttribute returns the element it was called on, so the chain hangs chartContents
        // under the new member.
        chartNodeMember.addAttribute( "refDataItem", aQueryItemRef.getRefItem() ).addElement( "chartContents" )
                       .addElement( "chartTextItem" )
                       .addElement( "dataSource" )
                       .addElement( "memberCaption" );
        
        // The sortList sits under the member with the same refDataItem, which is what the
        // descendant sortItem query in processChartNode finds when the markup is read back.
        // getReportSpecValue supplies the sortOrder text.
        if ( aQueryItemRef.getSortDirective() != null )
        {
            chartNodeMember.addElement( "sortList" )
                           .addElement( "sortItem" )
                           .addAttribute( "refDataItem", aQueryItemRef.getRefItem() )
                           .addAttribute( "sortOrder", aQueryItemRef.getSortDirective().getReportSpecValue() );
        }
    }
}
