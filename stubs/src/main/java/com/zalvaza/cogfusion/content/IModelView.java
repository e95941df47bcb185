// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IModelView
package com.zalvaza.cogfusion.content;

public interface IModelView extends IUiClass {
}
