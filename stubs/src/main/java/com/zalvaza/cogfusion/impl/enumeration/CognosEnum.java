// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: one value of any enumeration, equal to the values of the same kind with the same text.
package com.zalvaza.cogfusion.impl.enumeration;

import com.zalvaza.cogfusion.enumeration.IAccessEnum;
import com.zalvaza.cogfusion.enumeration.IAsynchOptionEnum;
import com.zalvaza.cogfusion.enumeration.IAsynchReplyStatusEnum;
import com.zalvaza.cogfusion.enumeration.IClassEnum;
import com.zalvaza.cogfusion.enumeration.IConfigurationDataEnum;
import com.zalvaza.cogfusion.enumeration.IOutputEncapsulationEnum;
import com.zalvaza.cogfusion.enumeration.IParameterCapabilityEnum;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.IRunOptionEnum;
import com.zalvaza.cogfusion.enumeration.IUiComponentEnum;
import com.zalvaza.cogfusion.enumeration.IUpdateActionEnum;

import java.io.Serializable;

public class CognosEnum implements IAccessEnum, IAsynchOptionEnum, IAsynchReplyStatusEnum, IClassEnum, IConfigurationDataEnum,
		IOutputEncapsulationEnum, IParameterCapabilityEnum, IPropEnum, IRunOptionEnum, IUiComponentEnum, IUpdateActionEnum, Serializable {

	private final String kind;
	private final String value;

	public CognosEnum(String aKind, String aValue) {
		kind = aKind;
		value = aValue;
	}

	public String getValue() {
		return value;
	}

	public boolean equals(Object aOther) {
		return aOther instanceof CognosEnum && kind.equals(((CognosEnum) aOther).kind) && value.equals(((CognosEnum) aOther).value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}
}
