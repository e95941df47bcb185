package com.zennoza.rcl.crn;

import com.zennoza.rcl.crn.config.EnumerationAdapter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * ReportColumn
 *
 *
 */
@XmlRootElement
public class ReportColumn implements Serializable {
    private static final long serialVersionUID = 1L;

    private String expression;
    private String name;
    private String label;
    private String css;
    private String cssClass;

    private AggregateFunctionEnum summaryFunction;
    private RegularAggregateEnum regularAggregate;

    boolean isCalculated;
    boolean isSuppressed = false;
    private boolean isDefault;
    private boolean isHidden;
    private boolean isOmitedFromList = false;
    private String dataType;

    /**
     * Represents the order in which this column is sorted within the report
     * output.
     */
    private SortDirective sortDirective;


    /**
     * Indicates that this column is to be used to support type grouping within the report
     */
    private GroupDirective groupDirective;

    /**
     * Identifies that this column requires formatting directive
     */
    private FormatDirective formatDirective;

    /**
     * Identifies whether this column is displayed as part of the crosstab
     * row, column, or page edge or is simple a measure
     */
    private ReportColumnTypeEnum columnType;


    /**
     * <p>
     * Creates a new ReportColumn instance.
     * </p>
     *
     * @param aExpression
     * @param aDataType
     */
    public ReportColumn(String aExpression, String aDataType) {
        // Columns built this way have no regular aggregate, so toXml and toJavaScript write the
        // model value of UNSUPPORTED for it.
        this(aExpression, aDataType, RegularAggregateEnum.UNSUPPORTED);
    }


    /**
     * <p>
     * Creates a new ReportColumn instance.
     * </p>
     *
     * @param aExpression
     * @param aDataType
     * @param aRegularAggregate
     */
    public ReportColumn(String aExpression, String aDataType, RegularAggregateEnum aRegularAggregate) {
        // Derives the name from the last bracketed segment of the expression:
        // "[Sales].[Product].[Revenue]" gives "Revenue". An expression with no "[" makes
        // substring(-1) throw StringIndexOutOfBoundsException. One with no "]" after its last "["
        // leaves the name null.
        this(aExpression, StringUtils.substringBetween(aExpression.substring(aExpression.lastIndexOf("[")), "[", "]"), aDataType, aRegularAggregate);
    }


    /**
     * <p>
     * Creates a new ReportColumn instance.
     * </p>
     *
     * @param aExpression
     * @param aDataType
     * @param aName
     * @param aRegularAggregate
     */
    public ReportColumn(String aExpression, String aName, String aDataType, RegularAggregateEnum aRegularAggregate) {
        // Defaults the column type to GENERIC, so isMeasure, isRowEdge, isColumnEdge and isSection
        // all return false.
        this(aExpression, aName, aDataType, aRegularAggregate, ReportColumnTypeEnum.GENERIC);
    }


    /**
     * <p>
     * Creates a new ReportColumn instance.
     * </p>
     *
     * @param aExpression
     * @param aDataType
     * @param aName
     * @param aRegularAggregate
     * @param aColumnType
     */
    public ReportColumn(String aExpression, String aName, String aDataType, RegularAggregateEnum aRegularAggregate,
                        ReportColumnTypeEnum aColumnType) {
        // A column built through this chain has no summary function and is neither calculated nor
        // default.
        this(aExpression, aName, aDataType, aRegularAggregate, aColumnType, AggregateFunctionEnum.NONE, false, false);
    }


    /**
     * <p>
     * Creates a new ReportColumn instance.
     * </p>
     *
     * @param aExpression
     * @param aDataType
     * @param aName
     * @param aRegularAggregate
     * @param aColumnType
     * @param aSummaryFunction
     * @param aCalculated
     */
    public ReportColumn(String aExpression, String aName, String aDataType, RegularAggregateEnum aRegularAggregate,
                        ReportColumnTypeEnum aColumnType, AggregateFunctionEnum aSummaryFunction, boolean aCalculated) {
        this(aExpression, aName, aDataType, aRegularAggregate, aColumnType, aSummaryFunction, aCalculated, false);
    }


    /**
     * <p>
     * Creates a new ReportColumn instance.
     * </p>
     *
     * @param aExpression
     * @param aDataType
     * @param aName
     * @param aRegularAggregate
     * @param aColumnType
     * @param aAggregateFunction
     * @param aCalculated
     * @param aDefault
     */
    public ReportColumn(String aExpression, String aName, String aDataType, RegularAggregateEnum aRegularAggregate, ReportColumnTypeEnum aColumnType,
                        AggregateFunctionEnum aAggregateFunction,  boolean aCalculated, boolean aDefault) {
        // Label, css, cssClass, the directives and the hidden flag are not set here. They are
        // filled in afterwards through setters, sort() or JAXB unmarshalling.
        expression = aExpression;
        name = aName;
        dataType = aDataType;
        regularAggregate = aRegularAggregate;
        columnType = aColumnType;
        summaryFunction = aAggregateFunction;
        isCalculated = aCalculated;
        isDefault = aDefault;
    }

    /**
     * <p>
     * No-argument constructor required by JAXB2.
     * </p>
     *
     */
    ReportColumn() {
        // default construct required by JAXB2
    }


    /**
     * <p>
     * This is the function for the column expression within the crawler.
     * </p>
     *
     * @return the expression/function as a string
     */
    @XmlAttribute
    public String getExpression() {
        return expression;
    }

    /**
     * @param aExpression
     */
    public void setExpression(String aExpression) {
        expression = aExpression;
    }


    /**
     * <p>
     * This tag name of the report column as it's identified within the Crawler metadata.  In most
     * cases, this is identical to the expression minus the aggregate function that wraps it.
     * </p>
     *
     * @return value of the 'tag'
     */
    @XmlAttribute
    public String getName() {
        return name;
    }

    /**
     * @param aName
     */
    public void setName(String aName) {
        name = aName;
    }


    @XmlAttribute
    public String getCss() {
        return css;
    }

    public void setCss(String aCss) {
        css = aCss;
    }

    @XmlAttribute
    public String getLabel() {
        return label;
    }

    public void setLabel(String aLabel) {
        label = aLabel;
    }

    @XmlAttribute
    public String getCssClass() {
        return cssClass;
    }

    public void setCssClass(String aCssClass) {
        cssClass = aCssClass;
    }

    @XmlAttribute
    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean aIsHidden) {
        isHidden = aIsHidden;
    }

    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public AggregateFunctionEnum getSummaryFunction() {
        return summaryFunction;
    }

    public void setSummaryFunction(AggregateFunctionEnum aSummaryFunction) {
        summaryFunction = aSummaryFunction;
    }

    public boolean summaryFunctionIsNotNoneOrNull() {
        // A summary function whose crn value is "none", in any letter case, counts the same as no
        // function at all.
        return (summaryFunction != null && ! summaryFunction.getCrnValue().equalsIgnoreCase("none"));
    }

    @XmlAttribute
    public boolean isCalculated() {
        return isCalculated;
    }

    public void setCalculated(boolean aCalculated) {
        isCalculated = aCalculated;
    }


    /**
     * <p>
     * Sets this ReportColumns sort directive (which supports out "sort by") to the indicated direction (ascending if true, otherwise
     * descending).
     * </p>
     *
     * @param aIsAscending     ascending if true, otherwise descending
     * @param aSortPrecedence the relative precedence when considering multiple columns that are being sorted
     */
    public void sort(boolean aIsAscending, int aSortPrecedence) {
        // Replaces any earlier sort directive. The precedence orders this column against the other
        // sorted columns.
        sortDirective = new SortDirective(aIsAscending ? SortEnum.SORT_ASCENDING : SortEnum.SORT_DESCENDING, aSortPrecedence);
    }


    /**
     * {@inheritDoc}
     */
    public boolean equals(Object anObject) {
        // Equality and hashCode rest on the name alone. Two columns with the same name but
        // different expressions or aggregates are equal, and so are two unnamed columns. The
        // instanceof test lets a subclass instance equal a plain ReportColumn.
        if (this == anObject)
            return true;
        if (!(anObject instanceof ReportColumn))
            return false;

        final ReportColumn reportColumn = ((ReportColumn) anObject);

        if (name != null ? !name.equals(reportColumn.name) : reportColumn.name != null)
            return false;

        return true;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Must stay in step with equals: it hashes the name only, and uses 0 when the name is
        // null.
        return ((name != null) ? name.hashCode() : 0);
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return "com.zennoza.rcl.web.adhoc.ReportColumn{" +
                "name='" + name + '\'' +
                ", expression='" + expression + '\'' +
                "aggregate='" + summaryFunction + "'" +
                "calculated='" + isCalculated + "'" +
                '}';
    }

    public ColumnReference toColumnReference() {
        return new ColumnReference(name, expression);
    }

    /**
     * Escapes values that toJavaScript places inside single-quoted string literals.
     */
    private String esc(String aString) {
        return StringEscapeUtils.escapeJavaScript(aString);
    }


    public boolean hasSortDirective() {
        return sortDirective != null;
    }

    public boolean hasGroupDirective() {
        return groupDirective != null;
    }

    /**
     * Grouping is defined by having a group directive; there is no separate flag. isSortBy works
     * the same way with the sort directive.
     */
    public boolean isGroupBy() {
        return hasGroupDirective();
    }

    public boolean isSortBy() {
        return hasSortDirective();
    }


    public GroupDirective getGroupDirective() {
        return groupDirective;
    }

    public void setGroupDirective(GroupDirective aGroupDirective) {
        this.groupDirective = aGroupDirective;
    }

    public SortDirective getSortDirective() {
        return sortDirective;
    }

    public void setSortDirective(SortDirective aSortDirective) {
        this.sortDirective = aSortDirective;
    }

    public boolean hasFormatDirective() {
        return formatDirective != null;
    }

    public FormatDirective getFormatDirective() {
        return formatDirective;
    }

    public void setFormatDirective(FormatDirective aFormatDirective) {
        this.formatDirective = aFormatDirective;
    }


    @XmlAttribute
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String aDataType) {
        this.dataType = aDataType;
    }


    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public RegularAggregateEnum getRegularAggregate() {
        return regularAggregate;
    }

    public void setRegularAggregate(RegularAggregateEnum aRegularAggregate) {
        regularAggregate = aRegularAggregate;
    }

    @XmlAttribute
    public boolean isSuppressed() {
        return isSuppressed;
    }

    public void setSuppressed(boolean aSuppressed) {
        isSuppressed = aSuppressed;
    }

    @XmlAttribute
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public ReportColumnTypeEnum getColumnType() {
        return columnType;
    }

    public void setColumnType(ReportColumnTypeEnum aColumnType) {
        columnType = aColumnType;
    }

    /**
     * Comparing from the constant side returns false rather than throwing when columnType is null.
     */
    public boolean isMeasure() {
        return ReportColumnTypeEnum.MEASURE.equals(columnType);
    }

    public boolean isColumnEdge() {
        return ReportColumnTypeEnum.COLUMN_EDGE.equals(columnType);
    }

    public boolean isSection() {
        return ReportColumnTypeEnum.SECTION.equals(columnType);
    }

    public boolean isRowEdge() {
        return ReportColumnTypeEnum.ROW_EDGE.equals(columnType);
    }


    /**
     * Builds a JavaScript constructor call whose argument order must match the JavaScript
     * ReportColumn. columnType must be non-null because its name is read directly. A null regular
     * aggregate or summary function is written as UNSUPPORTED or NONE. Label, css, the format
     * directive, suppression and list omission are not carried over.
     */
    public String toJavaScript() {
        return "new ReportColumn" +
                "(" +
                "'" + esc(name) + "'" +
                ", '" + esc(dataType) + "'" +
                ", '" + ((regularAggregate != null) ? regularAggregate.getModelValue() : RegularAggregateEnum.UNSUPPORTED.getModelValue()) + "'" +
                ", ReportColumnTypeEnum." + columnType.getName() +
                ", '" + esc(expression) + "'" +
                ", AggregateFunctionEnum." + ((summaryFunction != null) ? summaryFunction.getName() : AggregateFunctionEnum.NONE.getName()) +
                ", " + isCalculated +
                "," + ((hasSortDirective()) ? "new SortDirective(" + sortDirective.getDirection() + "," + sortDirective.getOrder() + ")" : "null") +
                ", " + ((hasGroupDirective()) ? "new GroupDirective(" + groupDirective.getOrder() + ")" : "null") +
                ", " + isDefault +
                "," + isHidden +
                ")";
    }


    /**
     * @return String
     */
    public String toXml() {
        // The capacity is only an initial size; the buffer grows for longer columns.
        StringBuffer xml = new StringBuffer(256);

        // columnType must be non-null here. Null aggregates fall back to the same defaults that
        // toJavaScript uses.
        xml.append("<report-column" +
                " name=\"" + StringEscapeUtils.escapeXml(name) + "\"" +
                " dataType=\"" + dataType + "\"" +
                " regularAggregate=\"" + ((regularAggregate != null) ? regularAggregate.getModelValue() : RegularAggregateEnum.UNSUPPORTED.getModelValue()) + "\"" +
                " columnType=\"" + columnType.getName() + "\"" +
                " summaryFunction=\"" + ((summaryFunction != null) ? summaryFunction.getName() : AggregateFunctionEnum.NONE.getName()) + "\"" +
                " isCalculated=\"" + isCalculated + "\"" +
                " isHidden=\"" + isHidden + "\"" +
                " isSuppressed=\"" + isSuppressed + "\"" +
                " isDefault=\"" + isDefault + "\"" +
                ">");
        // The expression goes into a CDATA section, so characters such as < and & in it need no
        // escaping.
        xml.append("<expr><![CDATA[").append(expression).append("]]></expr>");
        // The group directive is written before the sort directive. The format directive, label
        // and css are not written.
        if (groupDirective != null)
            xml.append(groupDirective.toXml());
        if (sortDirective != null)
            xml.append(sortDirective.toXml());
        xml.append("</report-column>");

        return xml.toString();
    }



    /**
     * <p>
     * A rendering of the attributes on this column, shown in the following format:
     * </p>
     * ([grouped], [sorted], [having summary], [calculated])
     *
     * @return String always non-null, but possibly blank
     */
    public String getAttributeSummary() {
        // Each part adds a ", " separator only when something comes before it. A column that is
        // grouped and calculated gives "(grouped, calculated)", and a column with none of the four
        // attributes gives an empty string.
        StringBuffer columnAttributes = new StringBuffer(32);

        columnAttributes.append((isGroupBy()) ? "grouped" : "");

        columnAttributes.append((isSortBy()) ?
                ((columnAttributes.length() > 0) ? ", " : "") + getSortDirective().getReportSpecValue() : "");

        // getSummaryFunction() is dereferenced here, so a summary function must be set. NONE, not
        // null, marks its absence.
        columnAttributes.append((! getSummaryFunction().equals(AggregateFunctionEnum.NONE)) ?
                ((columnAttributes.length() > 0) ? ", " : "") + getSummaryFunction().getCrnValue() : "");


        columnAttributes.append((isCalculated()) ? (((columnAttributes.length() > 0) ? ", " : "") + "calculated") : "");

        return (columnAttributes.length() > 0) ? "(" + columnAttributes.toString() + ")" : "";

    }



    //---------------------------------------------------------------------------------------------
    // N e s t e d   C l a s s e s
    //---------------------------------------------------------------------------------------------

    public final static class ByNamePredicate implements Predicate {
        /**
         * Predicate for commons-collections lookups that matches columns by name, the same key
         * that equals uses.
         */
        private String name;


        public ByNamePredicate(String aName) {
            name = aName;
        }


        public boolean evaluate(Object anObject) {
            // Every object passed in must be a ReportColumn with a non-null name, or this throws.
            // A null search name matches nothing.
            return ((ReportColumn) anObject).getName().equals(name);
        }
    }


    @XmlAttribute
    public boolean isOmitedFromList() {
        return isOmitedFromList;
    }

    public void setOmitedFromList(boolean aOmitedFromList) {
        isOmitedFromList = aOmitedFromList;
    }
}
