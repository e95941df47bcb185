// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface ICopyOptions, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.enumeration.IUpdateActionEnum;

public interface ICopyOptions {
	void setFaultIfObjectReferenced(boolean aFault);
	void setRecursive(boolean aRecursive);
	void setUpdateAction(IUpdateActionEnum aAction);
}
