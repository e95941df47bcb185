// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type ICAMPassport
package com.zalvaza.cogfusion;

public interface ICAMPassport {
	String getId();
}
