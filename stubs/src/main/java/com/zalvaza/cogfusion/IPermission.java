// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IPermission, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.enumeration.IAccessEnum;

public interface IPermission {
	IAccessEnum getAccess();
	String getName();
	void setAccess(IAccessEnum aAccess);
	void setName(String aName);
}
