// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IRunOptionStringArray, with the members the callers use
package com.zalvaza.cogfusion.option;

import com.zalvaza.cogfusion.enumeration.IRunOptionEnum;
import java.util.List;

public interface IRunOptionStringArray extends IRunOption {
	IRunOptionEnum getName();
	void setName(IRunOptionEnum aName);
	List<String> getValue();
	void setValue(List<String> aValue);
}
