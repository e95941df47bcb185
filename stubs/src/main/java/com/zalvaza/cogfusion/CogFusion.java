// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: opens a session on the in-memory BI server of a dispatcher URL.
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.impl.CognosSession;

public class CogFusion {

	public static ICognosSession connect(String aDispatcherUrl) {
		return connect(aDispatcherUrl, CognosVersion.Cognos10_2_1);
	}

	public static ICognosSession connect(String aDispatcherUrl, CognosVersion aVersion) {
		return new CognosSession(aDispatcherUrl, aVersion);
	}
}
