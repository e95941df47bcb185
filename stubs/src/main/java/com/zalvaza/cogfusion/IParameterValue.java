// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IParameterValue, with the members the callers use
package com.zalvaza.cogfusion;

import java.util.List;

public interface IParameterValue {
	String getName();
	List<IParmValueItem> getValue();
	void setName(String aName);
	void setValue(List<IParmValueItem> aValue);
}
