// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IContent
package com.zalvaza.cogfusion.content;

public interface IContent extends IBaseClass {
}
