package com.zennoza.rcl.crn.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * This class represents a querySubject/queryItem node.
 */
@XmlRootElement
public class QueryItem extends AbstractMetaDataNode {
    
    /**
     * Log for debugging
     */
    private static final Log log = LogFactory.getLog(QueryItem.class);

    /** A list of QueryItems that should be ignored */
    private static final List queryItemsToIgnore;

    /** the short element name that is represented by this class */
    static final String ELEMENT_NAME = "queryItem";
    
    static {
        // build up list of patterns of query items that we should ignore.
        queryItemsToIgnore = getQueryItemsToIgnore();
    }

    private String dataType;
    
    private String columnName; 
    
    private int size;   
    
    private String usage;    
    
    private int precision;
    
    private String semiAggregate;
    
    private String regularAggregate;
    
    private boolean isNullable;

    private String format;
    
    private String expression;
    
    /**
     * Default constructor required by JAXB
     */
    public QueryItem() {
    }
    
    /**
     * constructor
     * @param aShortElementTagName
     */
    public QueryItem(String aShortElementTagName) {
        super(aShortElementTagName);
    }

    /**
     * Accessor for dbColumnName.
     * @return a <code>String</code> value of the dbColumnName property.
     */
    @XmlElement
    public String getDbColumnName() {
        // Exposed as dbColumnName, while the field and setter use columnName, so the JAXB element
        // is named dbColumnName.
        return this.columnName;
    }

    /**
     * Accessor for columnName.
     * @param aColumnName a java.lang.String value to set the columnName property to.
     */
    protected void setColumnName(String aColumnName) {
        this.columnName = aColumnName;
    }

    /**
     * <code>getDataType</code> overrides AbstractMetaDataNode.getDataType()
     * @return the datatype attribute String value
     * @see com.zennoza.rcl.crn.metadata.AbstractMetaDataNode#getDataType()
     */
    @Override
    @XmlElement
    public String getDataType() {
        return this.dataType;
    }

    /**
     * Accessor for dataType.
     * @param aDataType a <code>String</code> value to set the dataType property to.
     */
    protected void setDataType(String aDataType) {
        this.dataType = aDataType;
    }

    /**
     * Accessor for precision.
     * @return an <code>int</code> value of the precision property.
     */
    @XmlElement
    public int getPrecision() {
        return this.precision;
    }

    /**
     * Accessor for precision.
     * @param aPrecision an <code>int</code> value to set the precision property to.
     */
    protected void setPrecision(int aPrecision) {
        this.precision = aPrecision;
    }

    /**
     * Accessor for regularAggregate.
     * @return a <code>String</code> value of the regularAggregate property.
     */
    @XmlElement
    public String getRegularAggregate() {
        return this.regularAggregate;
    }

    /**
     * Accessor for regularAggregate.
     * @param aRegularAggregate a java.lang.String value to set the regularAggregate property to.
     */
    protected void setRegularAggregate(String aRegularAggregate) {
        this.regularAggregate = aRegularAggregate;
    }

    /**
     * Accessor for semiAggregate.
     * @return a <code>String</code> value of the semiAggregate property.
     */
    @XmlElement
    public String getSemiAggregate() {
        return this.semiAggregate;
    }

    /**
     * Accessor for semiAggregate.
     * @param aSemiAggregate a java.lang.String value to set the semiAggregate property to.
     */
    protected void setSemiAggregate(String aSemiAggregate) {
        this.semiAggregate = aSemiAggregate;
    }

    /**
     * Accessor for size.
     * @return an <code>int</code> value of the size property.
     */
    @XmlElement
    public int getSize() {
        return this.size;
    }

    /**
     * Accessor for size.
     * @param aSize an <code>int</code> value to set the size property to.
     */
    protected void setSize(int aSize) {
        this.size = aSize;
    }

    /**
     * Accessor for usage.
     * @return a <code>String</code> value of the usage property.
     */
    @XmlElement
    public String getUsage() {
        return this.usage;
    }

    /**
     * Accessor for usage.
     * @param aUsage a java.lang.String value to set the usage property to.
     */
    protected void setUsage(String aUsage) {
        this.usage = aUsage;
    }

    /**
     * Accessor for isNullable.
     * @return a <code>boolean</code> value of the isNullable property.
     */
    @XmlElement
    public boolean isNullable() {
        return this.isNullable;
    }
    
    /**
     * Accessor for isNullable.
     * @param aNullable a <code>boolean</code> value to set the isNullable property to.
     */
    protected void setNullable(boolean aNullable) {
        this.isNullable = aNullable;
    }
    
    /**
     * Accessor for format.
     * @return a <code>String</code> value of the format property.
     */
    @XmlElement
    public String getFormat() {
        return this.format;
    }

    /**
     * Accessor for format.
     * @param aFormat a java.lang.String value to set the format property to.
     */
    public void setFormat(String aFormat) {
        this.format = aFormat;
    }
    
    /**
     * Accessor for expression.
     * @return a <code>String</code> value of the expression property.
     */
    @XmlElement
    public String getExpression() {
        return this.expression;
    }

    /**
     * Accessor for expression.
     * @param aExpression a java.lang.String value to set the expression property to.
     */
    public void setExpression(String aExpression) {
        this.expression = aExpression;
    }
    
    /**
     * Instantiates a QueryItem from a dom4j element
     * @param anElement must be of type queryItem ( &lt;queryItem&gt; )
     * @throws IllegalArgumentException if anElement is not of type &lt;queryItem&gt;
     * @return the new instance
     */
    public static QueryItem createInstance(Element anElement) {
        // Only the exact, case-sensitive element name is checked, so <QueryItem> is rejected.
        if (!QueryItem.ELEMENT_NAME.equals(anElement.getName())) {
            throw new IllegalArgumentException("I only accept elements of type <"+ QueryItem.ELEMENT_NAME +">, you supplied ["+ anElement.getName() +"]");
        }
        QueryItem queryItem = new QueryItem(QueryItem.ELEMENT_NAME);
        // Shared attributes come from initializeBaseAttributes; only the query-item attributes are
        // read here. expression is not read, so it stays null on items built this way.
        queryItem.initializeBaseAttributes(anElement);
        queryItem.setDataType(anElement.attributeValue("datatype"));
        queryItem.setColumnName(anElement.attributeValue("columnName"));
        // size and precision must be present and whole numbers. Otherwise Integer.parseInt throws
        // NumberFormatException and no item is returned.
        queryItem.setSize(Integer.parseInt(anElement.attributeValue("size")));
        queryItem.setUsage(anElement.attributeValue("usage"));
        queryItem.setPrecision(Integer.parseInt(anElement.attributeValue("precision")));
        queryItem.setSemiAggregate(anElement.attributeValue("semiAggregate"));
        queryItem.setRegularAggregate(anElement.attributeValue("regularAggregate"));
        queryItem.setFormat(anElement.attributeValue("format"));
        queryItem.setNullable(Boolean.parseBoolean(anElement.attributeValue("nullable")));
        
        return queryItem;
    }

    @Override
    public String toString() {
        // Extends the parent's text with one bracketed, newline-terminated line per field. Null
        // fields print as null.
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append("datatype [").append(this.dataType).append("]\n");
        sb.append("columnName [").append(this.columnName).append("]\n");
        sb.append("size [").append(this.size).append("]\n");
        sb.append("usage [").append(this.usage).append("]\n");
        sb.append("precision [").append(this.precision).append("]\n");
        sb.append("semiAggregate [").append(this.semiAggregate).append("]\n");
        sb.append("regularAggregate [").append(this.regularAggregate).append("]\n");
        sb.append("format [").append(this.format).append("]\n");
        sb.append("expression [").append(this.expression).append("]\n");
        return sb.toString();
    }

    @Override    
    public void accept(IPackageMetaDataVisitor aVisitor) {
        // A query item has no children, so only this node is visited.
        aVisitor.visit(this);
    }
    
    @Override
    @XmlElement
    public int getType() {
        // Type code 0 for query items. QuerySubject returns 1 and QueryItemFolder 3, so each class
        // keeps a distinct code.
        return IPackageMetaDataNode.NodeType.QueryItem;
    }

    /**
     * This method uses the contents of queryItemsToIgnore to determine 
     * whether a given query item should be ignored.
     * @param aChildElement
     * @return true if its name matches any of the patterns else false.
     */
    static boolean shouldIgnore(Element aChildElement) {
        // Requires a name attribute: attribute returns null without one, and getValue then throws
        // NullPointerException. This holds even while the ignore list is empty.
        String name = aChildElement.attribute("name").getValue();
        Pattern regex = null;
        Iterator itor = queryItemsToIgnore.iterator();
        while (itor.hasNext()) {
            regex = (Pattern) itor.next();
            // find matches anywhere in the name, not only the whole name. The first matching
            // pattern decides and is logged.
            if (regex.matcher(name).find()) {
                log.info("*** ignoring QueryItem [" + name +"] because it matches ["+ regex.pattern() +"]");
                return true;
            }
        }
        return false;
    }
    
    /**
     * Called once, when the class loads, to fill queryItemsToIgnore. The list is empty, so
     * shouldIgnore returns false for every name. Any entries must be Pattern instances, since
     * shouldIgnore casts each one.
     */
    static List getQueryItemsToIgnore() {
        return new ArrayList();
    }
}
