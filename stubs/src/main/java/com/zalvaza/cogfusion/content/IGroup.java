// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IGroup
package com.zalvaza.cogfusion.content;

public interface IGroup extends IUiClass {
}
