// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: what every service of a session shares, its factory and its request header.
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.IBiBusHeader;
import com.zalvaza.cogfusion.ICognosFactory;
import com.zalvaza.cogfusion.IUserPreferenceVar;
import com.zalvaza.cogfusion.service.ICognosService;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractService implements ICognosService {

	protected final CognosSession session;
	private IBiBusHeader header;

	protected AbstractService(CognosSession aSession) {
		session = aSession;
	}

	public ICognosFactory getFactory() {
		return session.getFactory();
	}

	/** The header holds the user's preferences (contentLocale, productLocale) from the account of the logon. */
	public IBiBusHeader getBiBusHeader() {
		if (header == null) {
			header = FusionBean.create(IBiBusHeader.class);
			List<IUserPreferenceVar> vars = new ArrayList<IUserPreferenceVar>();
			for (String name : new String[] { "contentLocale", "productLocale" }) {
				IUserPreferenceVar var = FusionBean.create(IUserPreferenceVar.class);
				FusionBean.props(var).put("name", name);
				var.setValue(session.getLogon().getAccountProperty(name));
				vars.add(var);
			}
			FusionBean.props(header).put("userPreferenceVars", vars);
		}
		return header;
	}
}
