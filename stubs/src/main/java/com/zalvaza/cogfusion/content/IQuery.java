// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IQuery
package com.zalvaza.cogfusion.content;

public interface IQuery extends IAuthoredReport {
}
