// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IAnalysis
package com.zalvaza.cogfusion.content;

public interface IAnalysis extends IAuthoredReport {
}
