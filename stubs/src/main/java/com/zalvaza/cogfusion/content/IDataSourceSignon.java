// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IDataSourceSignon, with the members the callers use
package com.zalvaza.cogfusion.content;

import java.util.List;

public interface IDataSourceSignon extends IUiClass {
	void setConsumers(List<IBaseClass> aConsumers);
	void setCredentials(String aCredentials);
}
