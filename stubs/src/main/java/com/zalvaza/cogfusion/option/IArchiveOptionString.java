// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IArchiveOptionString, with the members the callers use
package com.zalvaza.cogfusion.option;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;

public interface IArchiveOptionString extends IRunOption {
	ICognosEnum getName();
	void setName(ICognosEnum aName);
	String getValue();
	void setValue(String aValue);
}
