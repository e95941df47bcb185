// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IUpdateActionEnum
package com.zalvaza.cogfusion.enumeration;

public interface IUpdateActionEnum extends ICognosEnum {
}
