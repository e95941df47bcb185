// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IAsynchDetailReportStatus, with the members the callers use
package com.zalvaza.cogfusion.asynch;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;

public interface IAsynchDetailReportStatus extends IAsynchDetail {
	ICognosEnum getStatus();
}
