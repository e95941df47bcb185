// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IReportVersion
package com.zalvaza.cogfusion.content;

public interface IReportVersion extends IUiClass {
}
