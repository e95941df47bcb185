// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IAsynchDetailReportOutput, with the members the callers use
package com.zalvaza.cogfusion.asynch;

import com.zalvaza.cogfusion.content.IBaseClass;
import java.util.List;

public interface IAsynchDetailReportOutput extends IAsynchDetail {
	List<IBaseClass> getOutputObjects();
	List<String> getOutputPages();
}
