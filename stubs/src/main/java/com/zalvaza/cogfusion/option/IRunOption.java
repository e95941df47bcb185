// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IRunOption
package com.zalvaza.cogfusion.option;

public interface IRunOption extends IOption {
}
