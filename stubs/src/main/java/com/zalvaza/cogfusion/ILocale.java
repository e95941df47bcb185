// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type ILocale
package com.zalvaza.cogfusion;

public interface ILocale {
	String getLocale();
}
