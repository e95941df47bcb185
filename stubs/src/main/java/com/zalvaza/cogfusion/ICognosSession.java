// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface ICognosSession, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.content.INamespace;
import com.zalvaza.cogfusion.service.IContentManagerService;
import com.zalvaza.cogfusion.service.IJobService;
import com.zalvaza.cogfusion.service.IMetadataService;
import com.zalvaza.cogfusion.service.IReportService;
import com.zalvaza.cogfusion.service.ISystemService;
import java.util.List;

public interface ICognosSession {
	ICognosFactory getFactory();
	CognosVersion getVersion();
	void logon(String aPassport);
	void logon(String aCredentials, List<?> aOptions);
	void logoff();
	ICAMPassport getCAMPassport();
	List<INamespace> getAvailableNamespaces();
	IContentManagerService newContentManagerService();
	IReportService newReportService();
	IJobService newJobService();
	ISystemService newSystemService();
	IMetadataService newMetadataService();
}
