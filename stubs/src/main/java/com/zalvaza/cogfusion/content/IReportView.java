// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IReportView, with the members the callers use
package com.zalvaza.cogfusion.content;

import java.util.List;

public interface IReportView extends IBaseReport {
	List<IBaseClass> getBase();
	void setBase(List<IBaseClass> aBase);
}
