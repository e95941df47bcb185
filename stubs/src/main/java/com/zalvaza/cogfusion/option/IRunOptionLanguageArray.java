// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IRunOptionLanguageArray, with the members the callers use
package com.zalvaza.cogfusion.option;

import com.zalvaza.cogfusion.enumeration.IRunOptionEnum;
import java.util.List;

public interface IRunOptionLanguageArray extends IRunOption {
	IRunOptionEnum getName();
	void setName(IRunOptionEnum aName);
	List<String> getValue();
	void setValue(List<String> aValue);
}
