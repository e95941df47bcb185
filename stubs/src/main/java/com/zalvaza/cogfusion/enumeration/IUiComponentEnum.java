// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IUiComponentEnum
package com.zalvaza.cogfusion.enumeration;

public interface IUiComponentEnum extends ICognosEnum {
}
