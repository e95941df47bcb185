// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IGraphic
package com.zalvaza.cogfusion.content;

public interface IGraphic extends IUiClass {
}
