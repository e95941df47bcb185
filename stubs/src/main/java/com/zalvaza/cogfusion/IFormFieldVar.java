// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IFormFieldVar, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;

public interface IFormFieldVar {
	void setFormat(ICognosEnum aFormat);
	void setName(String aName);
	void setValue(String aValue);
}
