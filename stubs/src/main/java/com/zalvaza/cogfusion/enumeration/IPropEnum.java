// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IPropEnum
package com.zalvaza.cogfusion.enumeration;

public interface IPropEnum extends ICognosEnum {
}
