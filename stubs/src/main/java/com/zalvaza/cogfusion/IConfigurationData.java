// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IConfigurationData, with the members the callers use
package com.zalvaza.cogfusion;

import java.util.List;

public interface IConfigurationData {
	List<ILocale> getServerLocale();
}
