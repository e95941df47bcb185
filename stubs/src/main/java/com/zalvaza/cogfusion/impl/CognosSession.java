// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: a session on the in-memory BI server of its dispatcher URL.
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.CognosVersion;
import com.zalvaza.cogfusion.ICAMPassport;
import com.zalvaza.cogfusion.ICognosFactory;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.INamespace;
import com.zalvaza.cogfusion.service.IContentManagerService;
import com.zalvaza.cogfusion.service.IJobService;
import com.zalvaza.cogfusion.service.IMetadataService;
import com.zalvaza.cogfusion.service.IReportService;
import com.zalvaza.cogfusion.service.ISystemService;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class CognosSession implements ICognosSession {

	private static final ICognosFactory FACTORY = new ICognosFactory() {};
	private final BiServer server;
	private final CognosVersion version;
	private BiServer.Logon logon;

	public CognosSession(String aDispatcherUrl, CognosVersion aVersion) {
		server = BiServer.forUrl(aDispatcherUrl);
		version = aVersion;
	}

	public ICognosFactory getFactory() {
		return FACTORY;
	}

	public CognosVersion getVersion() {
		return version;
	}

	public BiServer getServer() {
		return server;
	}

	/** The logon of the session; a session that is not logged on, or whose logon ended, fails the request. */
	public BiServer.Logon getLogon() {
		if (!server.isValid(logon)) {
			throw BiServer.fault("CM-CAM-4005", "error", "The session is not logged on or its logon has expired.");
		}
		return logon;
	}

	/** Logs on with a passport of an earlier logon. */
	public void logon(String aPassport) {
		logon = server.logonByPassport(aPassport);
	}

	/**
	 * Logs on with a credential: namespace, username and password, or namespace,
	 * scheduleAdminUsername, scheduleAdminPassword and scheduleUsername for a logon on behalf of
	 * another user.
	 */
	public void logon(String aCredentials, List<?> aOptions) {
		Document credential;
		try {
			credential = new SAXReader().read(new StringReader(aCredentials));
		} catch (DocumentException e) {
			throw BiServer.fault("CAM-AAA-0010", "error", "The credential is not well formed: " + e.getMessage());
		}
		String namespace = credential.valueOf("/credential/namespace");
		if (credential.selectSingleNode("/credential/scheduleAdminUsername") != null) {
			logon = server.logonOnBehalf(namespace, credential.valueOf("/credential/scheduleAdminUsername"),
					credential.valueOf("/credential/scheduleAdminPassword"), credential.valueOf("/credential/scheduleUsername"));
		} else {
			logon = server.logon(namespace, credential.valueOf("/credential/username"), credential.valueOf("/credential/password"));
		}
	}

	public void logoff() {
		if (logon != null) {
			server.logoff(logon);
			logon = null;
		}
	}

	public ICAMPassport getCAMPassport() {
		if (logon == null) {
			return null;
		}
		ICAMPassport passport = FusionBean.create(ICAMPassport.class);
		FusionBean.props(passport).put("id", logon.passport);
		return passport;
	}

	public List<INamespace> getAvailableNamespaces() {
		return (List) server.getNamespaces();
	}

	public IContentManagerService newContentManagerService() {
		return new ContentManagerService(this);
	}

	public IReportService newReportService() {
		return new ReportService(this);
	}

	public IJobService newJobService() {
		return new JobService(this);
	}

	public ISystemService newSystemService() {
		return new SystemService(this);
	}

	public IMetadataService newMetadataService() {
		return new MetadataService(this);
	}
}
