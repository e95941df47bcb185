package com.zennoza.rcl.crn.metadata;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * This class represents a querySubject/queryItemFolder node.
 */
public class QueryItemFolder extends CompositeMetaDataNode {
    /**
     * Log for debugging
     */
    private static final Log log = LogFactory.getLog(QueryItemFolder.class);

    /** the short element name that is represented by this class */
    static final String ELEMENT_NAME = "queryItemFolder";
    
    /**
     * Constructor
     * @param aShortElementTagName
     */
    public QueryItemFolder(String aShortElementTagName) {
        super(aShortElementTagName);
    }
    
    /**
     * Instantiates a QueryItemFolder from a dom4j element
     * @param anElement must be of type queryItemFolder ( &lt;queryItemFolder&gt; )
     * @throws IllegalArgumentException if anElement is not of type &lt;queryItemFolder&gt;
     * @return the new instance
     */
    public static QueryItemFolder createInstance(Element anElement) {
        // Only an element named exactly queryItemFolder is accepted; anything else throws before a
        // node is built.
        if (!QueryItemFolder.ELEMENT_NAME.equals(anElement.getName())) {
            throw new IllegalArgumentException("I only accept elements of type <"+ QueryItemFolder.ELEMENT_NAME +">, you supplied ["+ anElement.getName() +"]");
        }
        QueryItemFolder queryItemFolder = new QueryItemFolder(QueryItemFolder.ELEMENT_NAME);
        queryItemFolder.initializeBaseAttributes(anElement);
        queryItemFolder.defaultParseChildElements(anElement);
        return queryItemFolder;
    }

    @Override
    public void accept(IPackageMetaDataVisitor aVisitor) {
        // Visits this folder before its children, so in traversal order it is numbered ahead of
        // everything it contains.
        aVisitor.visit(this);
        super.visitChildren(aVisitor);
    }

    @Override
    public int getType() {
        // Type code 3, distinct from QueryItem's 0 and QuerySubject's 1.
        return IPackageMetaDataNode.NodeType.QueryItemFolder;
    }
}
