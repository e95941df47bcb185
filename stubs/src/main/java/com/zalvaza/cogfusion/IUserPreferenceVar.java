// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IUserPreferenceVar
package com.zalvaza.cogfusion;

public interface IUserPreferenceVar {
	String getName();
	String getValue();
	void setValue(String aValue);
}
