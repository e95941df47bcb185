// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IReportVersion, with the members the callers use
package com.zalvaza.cogfusion.content;

public interface IReportVersion extends IUiClass {
}
