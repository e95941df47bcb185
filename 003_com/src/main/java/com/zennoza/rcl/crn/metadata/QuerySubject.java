package com.zennoza.rcl.crn.metadata;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * This class represents a querySubject node.
 */
@XmlRootElement
public class QuerySubject extends CompositeMetaDataNode {
    /**
     * Log for debugging
     */
    private static final Log log = LogFactory.getLog(QuerySubject.class);

    /** the short element name that is represented by this class */
    static final String ELEMENT_NAME = "querySubject";
    
    /**
     * Default constructor required by JAXB
     */
    public QuerySubject() {
    }
    
    /**
     * Constructor
     * @param aShortElementTagName
     */
    public QuerySubject(String aShortElementTagName) {
        super(aShortElementTagName);
    }

    /**
     * Instantiates a QuerySubject from a dom4j element
     * @param anElement must be of type querySubject ( &lt;querySubject&gt; )
     * @throws IllegalArgumentException if anElement is not of type &lt;querySubject&gt;
     * @return the new instance
     */
    public static QuerySubject createInstance(Element anElement) {
        // Only an element named exactly querySubject is accepted; anything else throws before a
        // node is built.
        if (!QuerySubject.ELEMENT_NAME.equals(anElement.getName())) {
            throw new IllegalArgumentException("I only accept elements of type <" + QuerySubject.ELEMENT_NAME + ">, you supplied [" + anElement.getName() + "]");
        }
        QuerySubject subject = new QuerySubject(QuerySubject.ELEMENT_NAME);
        subject.initializeBaseAttributes(anElement);
        // Children come from defaultParseChildElements here. The streaming handler in
        // PackageMetaData instead attaches them one by one in onEnd.
        subject.defaultParseChildElements(anElement);
        return subject;
    }

    @Override
    public void accept(IPackageMetaDataVisitor aVisitor) {
        // The subject is visited before its query items and folders, so it gets a lower traversal
        // number than any of them.
        aVisitor.visit(this);
        super.visitChildren(aVisitor);
    }

    @Override
    @XmlElement
    public int getType() {
        // Type code 1, distinct from QueryItem's 0 and QueryItemFolder's 3.
        return IPackageMetaDataNode.NodeType.QuerySubject;
    }
}
