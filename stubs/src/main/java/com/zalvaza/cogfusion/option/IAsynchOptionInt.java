// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IAsynchOptionInt, with the members the callers use
package com.zalvaza.cogfusion.option;

import com.zalvaza.cogfusion.enumeration.IAsynchOptionEnum;

public interface IAsynchOptionInt extends IOption {
	IAsynchOptionEnum getName();
	void setName(IAsynchOptionEnum aName);
	Integer getValue();
	void setValue(Integer aValue);
}
