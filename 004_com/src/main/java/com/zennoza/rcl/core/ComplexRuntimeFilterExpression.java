package com.zennoza.rcl.core;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Hold a complex runtime filter expression (where clause) that contains more than a &lt;data item to be filtered&gt;,
 * &lt;operation&gt; &lt;comparison value&gt;.
 * <p/>
 * Will be converted to an xml like:<br/>
 * <xmp><complexRuntimeFilterExpression> (REVENUE >= 5000 AND REVENUE <= 10000) OR PRODUCT_NUMBER = 807 </complexRuntimeFilterExpression></xmp>
 */
@XmlRootElement
public class ComplexRuntimeFilterExpression implements IRuntimeFilterExpression {

    /**
     * Free-form where clause text; the single-item accessors below return null because the
     * expression is not split into item, relation and values.
     */
    private String complexFilterExpression;

    public ComplexRuntimeFilterExpression() {
    }

    public ComplexRuntimeFilterExpression(String aComplexFilterExpression) {
        complexFilterExpression = aComplexFilterExpression;
    }

    /**
     * Return the complex filter expression that will be put into the &lt;complexRuntimeFilterExpression&gt;
     * xml element.
     *
     * @return complex filter expression
     */
    public String getComplexFilterExpression() {
        return complexFilterExpression;
    }

    public void setComplexFilterExpression(String aComplexFilterExpression) {
        complexFilterExpression = aComplexFilterExpression;
    }

    public String getExpression() {
        return getComplexFilterExpression();
    }

    public String getDataItemName() {
        return null;
    }

    public boolean isMultiValues() {
        return false;
    }

    public String getRelation() {
        return null;
    }

    public String getValues() {
        return null;
    }

    /**
     * Always adds the element, even for a null or empty expression, so the parent gets an empty
     * <complexRuntimeFilterExpression/> in that case.
     */
    public Element toDomElement(Branch aParent) {
        Element complexRuntimeFilter = aParent.addElement("complexRuntimeFilterExpression");
        if (StringUtils.isNotEmpty(complexFilterExpression)) {
            complexRuntimeFilter.addText(complexFilterExpression);
        }
        return complexRuntimeFilter;
    }

    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        // Uses getClass rather than instanceof, so a subclass instance is never equal to this
        // class.
        if (anObject == null || getClass() != anObject.getClass()) return false;

        ComplexRuntimeFilterExpression that = (ComplexRuntimeFilterExpression) anObject;

        if (complexFilterExpression != null ? !complexFilterExpression.equals(that.complexFilterExpression) : that.complexFilterExpression != null) return false;

        return true;
    }

    public int hashCode() {
        return complexFilterExpression != null ? complexFilterExpression.hashCode() : 0;
    }
}
