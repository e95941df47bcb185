// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IReportServiceMetadataSpecification
package com.zalvaza.cogfusion;

public interface IReportServiceMetadataSpecification extends IReportServiceSpecification {
}
