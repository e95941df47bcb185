// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IOutputEncapsulationEnum
package com.zalvaza.cogfusion.enumeration;

public interface IOutputEncapsulationEnum extends ICognosEnum {
}
