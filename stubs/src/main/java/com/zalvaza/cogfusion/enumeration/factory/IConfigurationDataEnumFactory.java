// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the configurationData enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.IConfigurationDataEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IConfigurationDataEnumFactory {
	default IConfigurationDataEnum ServerLocale() { return fromValue("serverLocale"); }
	default IConfigurationDataEnum fromValue(String aValue) { return new CognosEnum("configurationData", aValue); }
}
