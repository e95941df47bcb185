// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IRole
package com.zalvaza.cogfusion.content;

public interface IRole extends IUiClass {
}
