// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface ISystemService, with the members the callers use
package com.zalvaza.cogfusion.service;

import com.zalvaza.cogfusion.IConfigurationData;
import com.zalvaza.cogfusion.enumeration.IConfigurationDataEnum;
import java.util.List;

public interface ISystemService extends ICognosService {
	IConfigurationData getConfiguration(List<IConfigurationDataEnum> aData);
}
