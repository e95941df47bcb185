// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IAsynchDetailReportObject, with the members the callers use
package com.zalvaza.cogfusion.asynch;

import com.zalvaza.cogfusion.content.IAuthoredReport;

public interface IAsynchDetailReportObject extends IAsynchDetail {
	IAuthoredReport getReport();
}
