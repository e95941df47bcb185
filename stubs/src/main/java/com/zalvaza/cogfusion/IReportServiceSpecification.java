// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IReportServiceSpecification, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.asynch.IAsynchSpecification;

public interface IReportServiceSpecification extends IAsynchSpecification {
	void setValue(String aValue);
}
