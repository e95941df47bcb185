// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IAsynchOptionEnum
package com.zalvaza.cogfusion.enumeration;

public interface IAsynchOptionEnum extends ICognosEnum {
}
