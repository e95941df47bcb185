// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IUserPreferenceVar, with the members the callers use
package com.zalvaza.cogfusion;

public interface IUserPreferenceVar {
	String getName();
	String getValue();
	void setValue(String aValue);
}
