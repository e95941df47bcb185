// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IReport
package com.zalvaza.cogfusion.content;

public interface IReport extends IAuthoredReport {
}
