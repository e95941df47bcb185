// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IInteractiveReport10_1, with the members the callers use
package com.zalvaza.cogfusion10_1.content;

import com.zalvaza.cogfusion.content.IAuthoredReport;

public interface IInteractiveReport10_1 extends IAuthoredReport {
}
