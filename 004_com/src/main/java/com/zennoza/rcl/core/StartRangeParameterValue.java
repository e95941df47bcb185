/*
 * Lower end of a parameter range, a concrete parameter value whose XML form is its superclass
 * content wrapped in a startRangeParamValue element. The Crn constructor copies the Crn value's
 * display text and use value.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnSimpleParameterValue;

import org.dom4j.Branch;
import org.dom4j.Element;

public class StartRangeParameterValue extends ConcreteReportParameterValue {

	public StartRangeParameterValue(String aValue) {
		super(null, aValue);
	}

	StartRangeParameterValue() {
		
	}

	public StartRangeParameterValue(String aDisplayText, String aValue) {
		super(null, aDisplayText, aValue);
	}

	public StartRangeParameterValue(CrnSimpleParameterValue aCrnSimpleParameterValue) {
		this(aCrnSimpleParameterValue.getDisplay(), aCrnSimpleParameterValue.getUse());
	}

	/**
	 * Adds the wrapper element first and has the superclass write into it; the wrapper is what is
	 * returned.
	 */
	public Element toDomElement(Branch aParent) {
		Element startElem = aParent.addElement("startRangeParamValue");
		super.toDomElement(startElem);
		return startElem;
	}
	


	@Override
	public String toString() {
		return  "startRangeParameterValue {" + super.toString() + "}";
	}


}
