// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IRunOptionEnum
package com.zalvaza.cogfusion.enumeration;

public interface IRunOptionEnum extends ICognosEnum {
}
