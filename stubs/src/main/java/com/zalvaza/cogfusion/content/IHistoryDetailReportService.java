// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IHistoryDetailReportService, with the members the callers use
package com.zalvaza.cogfusion.content;

import java.util.List;

public interface IHistoryDetailReportService extends IBaseHistoryDetail {
	List<IBaseClass> getOutput();
}
