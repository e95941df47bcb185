// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: a value of one of the server's enumerations
package com.zalvaza.cogfusion.enumeration;

public interface ICognosEnum {
	String getValue();
}
