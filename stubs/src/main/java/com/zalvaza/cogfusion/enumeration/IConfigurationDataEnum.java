// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IConfigurationDataEnum
package com.zalvaza.cogfusion.enumeration;

public interface IConfigurationDataEnum extends ICognosEnum {
}
