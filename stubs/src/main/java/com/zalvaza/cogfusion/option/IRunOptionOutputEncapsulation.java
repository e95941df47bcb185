// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IRunOptionOutputEncapsulation, with the members the callers use
package com.zalvaza.cogfusion.option;

import com.zalvaza.cogfusion.enumeration.IOutputEncapsulationEnum;
import com.zalvaza.cogfusion.enumeration.IRunOptionEnum;

public interface IRunOptionOutputEncapsulation extends IRunOption {
	IRunOptionEnum getName();
	void setName(IRunOptionEnum aName);
	IOutputEncapsulationEnum getValue();
	void setValue(IOutputEncapsulationEnum aValue);
}
