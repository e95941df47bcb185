// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IURL
package com.zalvaza.cogfusion.content;

public interface IURL extends IUiClass {
}
