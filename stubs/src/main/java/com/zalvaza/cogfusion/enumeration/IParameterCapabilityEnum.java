// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IParameterCapabilityEnum
package com.zalvaza.cogfusion.enumeration;

public interface IParameterCapabilityEnum extends ICognosEnum {
}
