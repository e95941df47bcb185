// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IPowerPlayReport
package com.zalvaza.cogfusion.content;

public interface IPowerPlayReport extends IUiClass {
}
