// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IFormFieldVar
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;

public interface IFormFieldVar {
	void setFormat(ICognosEnum aFormat);
	void setName(String aName);
	void setValue(String aValue);
}
