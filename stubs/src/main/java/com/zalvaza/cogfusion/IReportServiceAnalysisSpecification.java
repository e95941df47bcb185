// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IReportServiceAnalysisSpecification
package com.zalvaza.cogfusion;

public interface IReportServiceAnalysisSpecification extends IReportServiceSpecification {
}
