// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IValidateOptionBoolean, with the members the callers use
package com.zalvaza.cogfusion.option;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;

public interface IValidateOptionBoolean extends IOption {
	ICognosEnum getName();
	void setName(ICognosEnum aName);
	Boolean getValue();
	void setValue(Boolean aValue);
}
