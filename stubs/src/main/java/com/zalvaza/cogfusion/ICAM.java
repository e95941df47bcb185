// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type ICAM
package com.zalvaza.cogfusion;

public interface ICAM {
	ICAMException getException();
}
