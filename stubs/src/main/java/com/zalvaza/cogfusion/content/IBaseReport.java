// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IBaseReport, with the members the callers use
package com.zalvaza.cogfusion.content;

import com.zalvaza.cogfusion.IParameterValue;
import java.util.List;

public interface IBaseReport extends IUiClass {
	List<IParameterValue> getParameters();
	void setParameters(List<IParameterValue> aParameters);
}
