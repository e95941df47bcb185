// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IBaseHistoryDetail
package com.zalvaza.cogfusion.content;

public interface IBaseHistoryDetail extends IUiClass {
}
