// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IFolder
package com.zalvaza.cogfusion.content;

public interface IFolder extends IUiClass {
}
