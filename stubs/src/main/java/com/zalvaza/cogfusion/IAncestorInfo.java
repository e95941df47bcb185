// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IAncestorInfo, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.enumeration.IClassEnum;

public interface IAncestorInfo {
	IClassEnum getObjectClass();
	String getSearchPath();
	String getTitle();
}
