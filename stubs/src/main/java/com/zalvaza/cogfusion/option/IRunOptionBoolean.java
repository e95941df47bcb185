// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IRunOptionBoolean, with the members the callers use
package com.zalvaza.cogfusion.option;

import com.zalvaza.cogfusion.enumeration.IRunOptionEnum;

public interface IRunOptionBoolean extends IRunOption {
	IRunOptionEnum getName();
	void setName(IRunOptionEnum aName);
	Boolean getValue();
	void setValue(Boolean aValue);
}
