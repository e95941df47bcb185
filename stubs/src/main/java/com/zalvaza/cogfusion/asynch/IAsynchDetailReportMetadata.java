// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IAsynchDetailReportMetadata
package com.zalvaza.cogfusion.asynch;

public interface IAsynchDetailReportMetadata extends IAsynchDetail {
	String getMetadata();
	void setMetadata(String aMetadata);
}
