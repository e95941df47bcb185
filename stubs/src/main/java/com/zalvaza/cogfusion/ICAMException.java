// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type ICAMException
package com.zalvaza.cogfusion;

public interface ICAMException {
	String getErrorCodeString();
}
