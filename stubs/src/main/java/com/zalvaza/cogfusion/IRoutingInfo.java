// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IRoutingInfo
package com.zalvaza.cogfusion;

public interface IRoutingInfo {
	void setRoutingServerGroup(String aGroup);
}
