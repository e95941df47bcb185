// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the system service, which tells the server's configuration.
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.IConfigurationData;
import com.zalvaza.cogfusion.ILocale;
import com.zalvaza.cogfusion.enumeration.IConfigurationDataEnum;
import com.zalvaza.cogfusion.service.ISystemService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemService extends AbstractService implements ISystemService {

	public SystemService(CognosSession aSession) {
		super(aSession);
	}

	/** Answers the server locale, the one configuration value asked for. */
	public IConfigurationData getConfiguration(List<IConfigurationDataEnum> aData) {
		IConfigurationData data = FusionBean.create(IConfigurationData.class);
		ILocale locale = FusionBean.create(ILocale.class);
		FusionBean.props(locale).put("locale", session.getServer().getServerLocale());
		FusionBean.props(data).put("serverLocale", new ArrayList<ILocale>(Collections.singletonList(locale)));
		return data;
	}
}
