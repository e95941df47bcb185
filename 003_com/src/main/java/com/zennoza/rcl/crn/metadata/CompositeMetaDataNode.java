/*
 * Base for metadata nodes that own an ordered list of children. Parsing fills the list through
 * defaultParseChildElements, which turns each child element into a node via
 * AbstractMetaDataNode.parse and links it with addChildNode. Subclass accept methods visit
 * themselves and then call visitChildren, which walks the list depth-first and honours the
 * visitor's cancel flag and recursion test.
 */
package com.zennoza.rcl.crn.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.dom4j.Element;

@XmlRootElement
public abstract
class CompositeMetaDataNode
extends AbstractMetaDataNode {
    private List<IPackageMetaDataNode> children = new ArrayList<IPackageMetaDataNode>();

        public CompositeMetaDataNode(){
        }

    public CompositeMetaDataNode(String aName) {
        super(aName);
    }

    /**
     * Appends without a duplicate check, so adding a node twice lists it twice; the node's parent
     * is overwritten with this node.
     */
    public void addChildNode(IPackageMetaDataNode aNode) {
        children.add(aNode);
        aNode.setParent(this);
    }

    public boolean isComposite() {
        return true;
    }

    /**
     * For a Dimension visited at depth 0, its children are visited at depth 1 and theirs at depth
     * 2. The decrement after the loop also runs after a cancel break, so depth returns to its
     * previous value. The whole step is skipped when the visitor is already cancelled or
     * shouldRecurse returns false.
     */
    protected void visitChildren(IPackageMetaDataVisitor aVisitor) {

        if (!aVisitor.isCancelled() && aVisitor.shouldRecurse(this)) {
            aVisitor.adjustDepth(1);

            Iterator itor = children.iterator();

            while (itor.hasNext()) {
                ((IPackageMetaDataNode) itor.next()).accept(aVisitor);
                //This could happen if an inner node cancelled out the visitor.
                if (aVisitor.isCancelled()) {
                    break;
                }
            }

            aVisitor.adjustDepth(-1);

        }
    }

    private static
    class SelectByTypePredicate
        implements Predicate {
        private int type;

        public SelectByTypePredicate(int aType) {
            type = aType;
        }

        /**
         * Compares against the raw type code given to the constructor.
         */
        public boolean evaluate(Object anObject) {
            return (((IPackageMetaDataNode) anObject).getType() == type);
        }
    }


    public final static Predicate FiltersPredicate =
        new SelectByTypePredicate(4);


    @XmlTransient
    public Collection<IPackageMetaDataNode> getChildFilters() {
        // CollectionUtils.select builds a new collection, so changes to the result do not affect
        // the children.
        return CollectionUtils.select(children, FiltersPredicate);
    }


    public final static Predicate QueryItemsPredicate =
        new SelectByTypePredicate(0);

    @XmlTransient
    public Collection<IPackageMetaDataNode> getChildQueryItems() {
        return CollectionUtils.select(children, QueryItemsPredicate);
    }

    public final static Predicate QueryItemFolderPredicate =
        new SelectByTypePredicate(3);

    public final static Predicate QuerySubjectsPredicate =
        new SelectByTypePredicate(1);

    @XmlTransient
    public Collection<IPackageMetaDataNode> getChildQuerySubjects() {
        return CollectionUtils.select(children, QuerySubjectsPredicate);
    }

    @XmlTransient
    public Collection<IPackageMetaDataNode> getChildQueryItemFolders() {
        return CollectionUtils.select(children, QueryItemFolderPredicate);
    }


    @XmlAnyElement
    public Collection<IPackageMetaDataNode> getChildren() {
        // Unlike the select methods, this returns the live list, so callers that modify it bypass
        // addChildNode and no parent is set.
        return children;
    }

    protected void defaultParseChildElements(Element anElement) {


        Iterator itor = anElement.elementIterator();

        while (itor.hasNext()) {

            Element eachChild = (Element) itor.next();

            IPackageMetaDataNode eachChildNode =
                AbstractMetaDataNode.parse(eachChild);

            if (eachChildNode != null) {
                addChildNode(eachChildNode);
            }
        }

    }
}
