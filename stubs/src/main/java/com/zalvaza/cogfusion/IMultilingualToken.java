// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IMultilingualToken, with the members the callers use
package com.zalvaza.cogfusion;

public interface IMultilingualToken {
	String getLocale();
	String getValue();
	void setLocale(String aLocale);
	void setValue(String aValue);
}
