// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IAsynchDetail
package com.zalvaza.cogfusion.asynch;

public interface IAsynchDetail {
}
