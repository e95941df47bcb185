// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IGuid
package com.zalvaza.cogfusion;

public interface IGuid {
	String get_value();
}
