/*
 * Holds one report data item as four strings: name, expression, aggregate and rollup aggregate,
 * with "none" as the default for both aggregates. An instance comes from an expression, from
 * explicit values or from a dom4j dataItem element. createReportColumn turns the strings into a
 * ReportColumn by parsing the two aggregate strings into their enums. The static path helpers
 * split a bracketed expression at its last "[" so that the final bracketed part serves as the
 * name.
 */
package com.zennoza.rcl.crn;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.dom4j.Element;

@XmlRootElement
public class ColumnReference implements Serializable {

    private static final long serialVersionUID = 1L;


    private String name;
    private String expression;
    private String aggregate;
    private String rollupAggregate;

    /**
     * Package-private so that only JAXB and same-package code use it; it leaves every field null.
     */
    ColumnReference() {
        // Required by JAXB serialization
    }

    /**
     * Takes the name from the last bracketed part of the expression, so an expression with no
     * brackets throws IllegalArgumentException.
     */
    public ColumnReference(String anExpression) {
        this(parseNameFromPath(anExpression), anExpression);
    }

    public static String parseNameFromPath(String anExpression) {
        if (anExpression == null) {
            throw new IllegalArgumentException("expression cannot be null");
        }
        // Uses the last "[" and the last "]", so "[Sales].[Orders].[Revenue]" gives "Revenue"; if
        // the last "]" comes before the last "[", substring throws
        // StringIndexOutOfBoundsException.
        int nameStart = anExpression.lastIndexOf("[");
        int nameEnd = anExpression.lastIndexOf("]");
        if (nameStart == -1 || nameEnd == -1) {
            throw new IllegalArgumentException("expression must follow the format of : [...][...], the supplied expression was [" + anExpression + "]");
        }
        return anExpression.substring(nameStart + 1, nameEnd);
    }

    public static String getPathMinusName(String anExpression) {
        if (anExpression == null) {
            throw new IllegalArgumentException("expression cannot be null");
        }
        // "]" must be present even though the result only uses the position of "[".
        int nameStart = anExpression.lastIndexOf("[");
        int nameEnd = anExpression.lastIndexOf("]");
        if (nameStart == -1 || nameEnd == -1) {
            throw new IllegalArgumentException("expression must follow the format of : [...][...], the supplied expression was [" + anExpression + "]");
        }
        // Keeps everything before the last "[", including any separator:
        // "[Sales].[Orders].[Revenue]" gives "[Sales].[Orders].".
        return anExpression.substring(0, nameStart);
    }

    /**
     * Defaults both aggregate and rollup aggregate to "none".
     */
    public ColumnReference(String aName, String aExpression) {
        this(aName, aExpression, "none");
    }

    public ColumnReference(String aName, String aExpression, String aAggregate) {
        this(aName, aExpression, aAggregate, "none");
    }

    public ColumnReference(String aName, String aExpression, String aAggregate, String aRollupAggregate) {
        this.name = aName;
        this.expression = aExpression;
        this.aggregate = aAggregate;
        this.rollupAggregate = aRollupAggregate;
    }


    public String getName() {
        return name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String aExpression) {
        this.expression = aExpression;
    }

    public String getAggregate() {
        return this.aggregate;
    }

    public void setAggregate(String aAggregate) {
        this.aggregate = aAggregate;
    }

    public String getRollupAggregate() {
        return this.rollupAggregate;
    }

    public void setRollupAggregate(String aRollupAggregate) {
        this.rollupAggregate = aRollupAggregate;
    }

    /**
     * rollupAggregate is left out of the text, so two unequal objects can print alike.
     */
    public String toString() {
        return "com.zennoza.rcl.crn.ColumnReference{" +
                "aggregate='" + aggregate + "\'" +
                ", name='" + name + '\'' +
                ", expression='" + expression + '\'' +
                '}';
    }

    /**
     * All four fields take part, each compared null-safely.
     */
    public boolean equals(Object anObject) {
        if (this == anObject)
            return true;
        if (!(anObject instanceof ColumnReference))
            return false;
        ColumnReference columnReference = (ColumnReference) anObject;
        if (expression != null ? !expression.equals(columnReference.expression) : columnReference.expression != null)
            return false;
        if (name != null ? !name.equals(columnReference.name) : columnReference.name != null)
            return false;
        if (aggregate != null ? !aggregate.equals(columnReference.aggregate) : columnReference.aggregate != null)
            return false;
        if (rollupAggregate != null ? !rollupAggregate.equals(columnReference.rollupAggregate) : columnReference.rollupAggregate != null)
            return false;
        return true;
    }

    /**
     * Combines the same four fields as equals with a multiplier of 29.
     */
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 29 * result + (expression != null ? expression.hashCode() : 0);
        result = 29 * result + (aggregate != null ? aggregate.hashCode() : 0);
        result = 29 * result + (rollupAggregate != null ? rollupAggregate.hashCode() : 0);
        return result;
    }

    /**
     * A missing name attribute or expression child raises NullPointerException; a missing
     * aggregate or rollupAggregate attribute becomes "none".
     */
    public static ColumnReference createColumnReferenceFromDataItemElement(Element aDataItem) {
        Element expresssion = aDataItem.element("expression");
        String nameAttribute = aDataItem.attribute("name").getValue();
        String strExpression = expresssion.getText();

        return new ColumnReference(nameAttribute,
                strExpression,
                aDataItem.attributeValue("aggregate", "none"),
                aDataItem.attributeValue("rollupAggregate", "none"));
    }

    /**
     * The rollup aggregate is parsed by CRN value ignoring case, so "Total" gives TOTAL and null
     * gives null; the aggregate is parsed as a report-spec value instead.
     */
    public ReportColumn createReportColumn() {
        return new ReportColumn(this.expression,
                                this.name,
                                "unknown",
                                RegularAggregateEnum.parseFromReportSpecValue(this.aggregate),
                                ReportColumnTypeEnum.GENERIC,
                                AggregateFunctionEnum.parseFromCrnValue(this.rollupAggregate),
                                false,
                                false);
    }
}
