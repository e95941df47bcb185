// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IAccessEnum
package com.zalvaza.cogfusion.enumeration;

public interface IAccessEnum extends ICognosEnum {
}
