package com.zennoza.rcl.core;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * An implementation of {@link IRuntimeFilterExpression}, this class must be
 * used to normalize and validate the runtime filter upon report execution.
 *
 */
@XmlRootElement
public class RuntimeFilterExpression implements IRuntimeFilterExpression {

    private String fullyQualifiedQueryItemExpression;
    private String dataItemName;
    private String relation;
    private String values;
    /**
     * Only setRelation or the explicit setter sets this to true. setRelation never sets it back to
     * false, so changing the relation from "in" to "=" leaves it true.
     */
    private boolean multiValues = false;

    // --------------------------------------------------------

    public RuntimeFilterExpression() {
    }

    // --------------------------------------------------------

    public String getFullyQualifiedQueryItemExpression() {
        return fullyQualifiedQueryItemExpression;
    }

    public void setFullyQualifiedQueryItemExpression(String aFullyQualifiedQueryItemExpression) {
        fullyQualifiedQueryItemExpression = aFullyQualifiedQueryItemExpression;
    }

    public String getDataItemName() {
        return dataItemName;
    }

    public void setDataItemName(String aDataItemName) {
        dataItemName = aDataItemName;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String aRelation) {
        relation = aRelation;
        // The match is exact and case-sensitive, so "IN" or "in " does not turn multiValues on.
        if ((relation != null) && (relation.equals("in") || relation.equals(
                "not in"))) {
            setMultiValues(true);
        }
    }

    public String getValues() {
        return values;
    }

    public void setValues(String aValues) {
        values = aValues;
    }

    public boolean isMultiValues() {
        return multiValues;
    }

    public void setMultiValues(boolean aMultiValues) {
        multiValues = aMultiValues;
    }

    // --------------------------------------------------------

    public String getExpression() {
        StringBuffer buffer = new StringBuffer();

        appendColumnExpression(buffer);

        // StringBuffer writes a null relation or null values as "null". For dataItemName "Region",
        // relation "in" and values "('East','West')", the result is "[Region] in ('East','West')".
        buffer.append(" ").append(relation).append(" ").append(values);

        return buffer.toString();
    }

    // --------------------------------------------------------

    private void appendColumnExpression(StringBuffer aStringBuffer) {
        // isNotEmpty treats null and "" alike. When both forms are set, the fully qualified one
        // wins and dataItemName is ignored here.
        if (StringUtils.isNotEmpty(fullyQualifiedQueryItemExpression)) {
            aStringBuffer.append(fullyQualifiedQueryItemExpression);
        } else if (StringUtils.isNotEmpty(dataItemName)) {
            aStringBuffer.append("[").append(dataItemName).append("]");
        } else {
            // Propagates out of getExpression, so any caller that builds the expression text fails
            // when neither column form is set.
            throw new IllegalStateException("Runtime Filter is invalid; Niether fullyQualifiedQueryItemExpression or dataItemName is populated");
        }
    }

    // --------------------------------------------------------

    public Element toDomElement(Branch aParent) {
        Element singleFilter = aParent.addElement("runtimeFilterExpression");

        // Either element, both, or neither may be written here. Unlike getExpression, this method
        // never throws for a missing column.
        if (StringUtils.isNotEmpty(fullyQualifiedQueryItemExpression)) {
            singleFilter.addElement("fullQueryItemExp").addText(fullyQualifiedQueryItemExpression);
        }

        if (StringUtils.isNotEmpty(dataItemName)) {
            singleFilter.addElement("dataItemName").addText(dataItemName);
        }

        // defaultString turns null into empty text, so the relation and values elements are always
        // present even when unset.
        singleFilter.addElement("relation").addText(StringUtils.defaultString(relation));
        singleFilter.addElement("values").addText(StringUtils.defaultString(values));

        return singleFilter;
    }

    // --------------------------------------------------------

    public boolean equals(Object aRhs) {
        if (this == aRhs) return true;
        if (aRhs == null || getClass() != aRhs.getClass()) return false;

        RuntimeFilterExpression that = (RuntimeFilterExpression) aRhs;

        // multiValues is left out of equality and hashing; only the four strings decide them.
        if (dataItemName != null ? !dataItemName.equals(that.dataItemName) : that.dataItemName != null) return false;
        if (fullyQualifiedQueryItemExpression != null ? !fullyQualifiedQueryItemExpression.equals(that.fullyQualifiedQueryItemExpression) : that.fullyQualifiedQueryItemExpression != null)
            return false;
        if (relation != null ? !relation.equals(that.relation) : that.relation != null) return false;
        if (values != null ? !values.equals(that.values) : that.values != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = (fullyQualifiedQueryItemExpression != null ? fullyQualifiedQueryItemExpression.hashCode() : 0);
        result = 31 * result + (dataItemName != null ? dataItemName.hashCode() : 0);
        result = 31 * result + (relation != null ? relation.hashCode() : 0);
        result = 31 * result + (values != null ? values.hashCode() : 0);
        return result;
    }

}
