package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;
import com.zennoza.rcl.crn.ICrnParameterValue;

import javax.xml.bind.annotation.XmlRootElement;

import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * A single value of a report parameter.
 */
@XmlRootElement
public interface IReportParameterValue extends ISupportsDomRepresentation {

    public String getDisplayText();

    public String getValue();

    /**
     * The parameter this value belongs to.
     */
    public IReportParameter getParameter();

    ////////// METHODS TO IDENTIFY THE TYPE OF THE INSTANCE /////////

    public boolean isConcreteParameterValue();

    /**
     * Each implementation reports which kind of value it is, concrete, fuzzy or bounded, through
     * these flags.
     */
    public boolean isFuzzyParameterValue();

    public boolean isBoundedParameterValue();

    /**
     * Converts this value into the crn parameter form.
     */
    public ICrnParameterValue asCrnParameterValue();

    @Override
    public Element toDomElement(Branch aParent);
}
