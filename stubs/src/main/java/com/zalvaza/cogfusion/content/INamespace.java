// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type INamespace
package com.zalvaza.cogfusion.content;

public interface INamespace extends IUiClass {
}
