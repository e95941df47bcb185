// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IRunOptionData, with the members the callers use
package com.zalvaza.cogfusion.option;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.enumeration.IRunOptionEnum;

public interface IRunOptionData extends IRunOption {
	IRunOptionEnum getName();
	void setName(IRunOptionEnum aName);
	ICognosEnum getValue();
	void setValue(ICognosEnum aValue);
}
