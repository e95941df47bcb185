// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IReportServiceQuerySpecification
package com.zalvaza.cogfusion;

public interface IReportServiceQuerySpecification extends IReportServiceSpecification {
}
