// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IDataSource
package com.zalvaza.cogfusion.content;

public interface IDataSource extends IUiClass {
}
