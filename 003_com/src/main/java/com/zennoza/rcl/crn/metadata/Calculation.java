/*
 * Leaf node for a calculation element, holding column details such as datatype, column name, size,
 * usage, precision and two aggregate settings. createInstance builds it from a dom4j element, and
 * toString appends these fields to the base description.
 */
package com.zennoza.rcl.crn.metadata;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class Calculation
    extends AbstractMetaDataNode {
    private static final Log log = LogFactory.getLog(Calculation.class);

    final static String ELEMENT_NAME = "calculation";

    private String dataType;
    private String columnName;
    private int size;
    private String usage;
    private int precision;
    private String semiAggregate;
    private String regularAggregate;
    /**
     * Only setNullable changes this; createInstance does not read a nullable attribute, so parsed
     * instances keep false.
     */
    private boolean isNullable;

    public Calculation(String aName) {
        super(aName);
    }

    public String getDbColumnName() {
        return columnName;
    }

    protected void setColumnName(String aColumnName) {
        columnName = aColumnName;
    }

    /**
     * Overrides the base empty-string default with the parsed datatype, which is null when the
     * attribute is absent.
     */
    public String getDataType() {
        return dataType;
    }

    protected void setDataType(String aDataType) {
        dataType = aDataType;
    }

    public int getPrecision() {
        return precision;
    }

    protected void setPrecision(int aPrecision) {
        precision = aPrecision;
    }

    public String getRegularAggregate() {
        return regularAggregate;
    }

    protected void setRegularAggregate(String aRegularAggregate) {
        regularAggregate = aRegularAggregate;
    }

    public String getSemiAggregate() {
        return semiAggregate;
    }

    protected void setSemiAggregate(String aSemiAggregate) {
        semiAggregate = aSemiAggregate;
    }

    public int getSize() {
        return size;
    }

    protected void setSize(int aSize) {
        size = aSize;
    }

    public String getUsage() {
        return usage;
    }

    protected void setUsage(String aUsage) {
        usage = aUsage;
    }

    public boolean isNullable() {
        return isNullable;
    }

    protected void setNullable(boolean aNullable) {
        isNullable = aNullable;
    }

    public static Calculation createInstance(Element anElement) {

        // Rejects any other element name, so a mismatched dispatch fails with an exception instead
        // of building the wrong node.
        if (!ELEMENT_NAME.equals(anElement.getName())) {
            throw new IllegalArgumentException("I only accept elements of type <" + ELEMENT_NAME +
                                               ">, you supplied [" + anElement.getName() + "]");
        }

        // The constructor name is provisional: initializeBaseAttributes then sets it from the
        // element's name attribute.
        Calculation newInstance = new Calculation(ELEMENT_NAME);
        newInstance.initializeBaseAttributes(anElement);
        newInstance.setDataType(anElement.attributeValue("datatype"));
        newInstance.setColumnName(anElement.attributeValue("columnName"));
        // size and precision must be present and hold decimal integers; a missing attribute yields
        // null, and Integer.parseInt then throws NumberFormatException, as it does for text such
        // as "1.5".
        newInstance.setSize(Integer.parseInt(anElement.attributeValue("size")));
        newInstance.setUsage(anElement.attributeValue("usage"));
        newInstance.setPrecision(Integer.parseInt(anElement.attributeValue("precision")));
        newInstance.setSemiAggregate(anElement.attributeValue("semiAggregate"));
        newInstance.setRegularAggregate(anElement.attributeValue("regularAggregate"));


        return newInstance;

    }

    public String toString() {

        StringBuffer sb = new StringBuffer(super.toString());

        sb.append("datatype [").append(dataType).append("]\n");
        sb.append("columnName [").append(columnName).append("]\n");
        // Numeric fields print as plain numbers, so a size of 0 shows as [0] whether it was parsed
        // as zero or never set.
        sb.append("size [").append(size).append("]\n");
        sb.append("usage [").append(usage).append("]\n");
        sb.append("precision [").append(precision).append("]\n");
        sb.append("semiAggregate [").append(semiAggregate).append("]\n");
        sb.append("regularAggregate [").append(regularAggregate).append("]\n");

        return sb.toString();
    }

     public void accept(IPackageMetaDataVisitor aVisitor){
        aVisitor.visit(this);
    }

    /**
     * Reports QueryItem, so isQueryItem returns true for a Calculation; its own visit overload is
     * what still lets visitors tell it apart.
     */
    public int getType(){
        return IPackageMetaDataNode.NodeType.QueryItem;
    }

}
