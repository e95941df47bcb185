/*
 * Base class for report parameter values. It holds the owning parameter, answers false to every
 * value-kind test and returns null as the auxiliary value, so subclasses override only what
 * applies to them.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public abstract class AbstractReportParameterValue implements IReportParameterValue, Serializable {

	private IReportParameter parameter;


	protected AbstractReportParameterValue(IReportParameter aParameter) {
		super();
		parameter = aParameter;
	}

    /**
     * No-argument constructor for XML binding.
     */
    AbstractReportParameterValue() {
        super();
    }

    /**
     * In XML the parameter is written as an ID reference in the parent attribute. The cast means a
     * parameter of another IReportParameter type, passed in through the constructor, fails here
     * with ClassCastException.
     */
    @XmlIDREF
    @XmlAttribute(name="parent")
    public DefaultReportParameter getParameter() {
		return (DefaultReportParameter) parameter;
	}


    @XmlTransient
	public String getAuxiliaryValue() {
		return null;
	}

	public void setParameter(DefaultReportParameter aParameter) {
		parameter = aParameter;
	}

	public boolean isConcreteParameterValue() {
		return false;
	}

	public boolean isFuzzyParameterValue() {
		return false;
	}


	public boolean isBoundedParameterValue() {
		return false;
	}

	public boolean isUnboundedEndParameterValue() {
		return false;
	}

	public boolean isUnboundedStartParameterValue() {
		return false;
	}
}
