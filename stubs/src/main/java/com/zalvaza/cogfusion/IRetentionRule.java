// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IRetentionRule, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.enumeration.IClassEnum;
import com.zalvaza.cogfusion.enumeration.IPropEnum;

public interface IRetentionRule {
	void setMaxObjects(long aMax);
	void setObjectClass(IClassEnum aClass);
	void setProp(IPropEnum aProp);
}
