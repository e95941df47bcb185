// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IConfigurationData
package com.zalvaza.cogfusion;

import java.util.List;

public interface IConfigurationData {
	List<ILocale> getServerLocale();
}
