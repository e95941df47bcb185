// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IClassEnum
package com.zalvaza.cogfusion.enumeration;

public interface IClassEnum extends ICognosEnum {
}
