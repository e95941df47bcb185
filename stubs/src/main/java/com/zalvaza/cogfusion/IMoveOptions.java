// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IMoveOptions, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.enumeration.IUpdateActionEnum;

public interface IMoveOptions {
	void setFaultIfObjectReferenced(boolean aFault);
	void setUpdateAction(IUpdateActionEnum aAction);
}
