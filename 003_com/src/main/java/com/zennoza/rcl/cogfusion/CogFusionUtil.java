/*
 * Maps version strings from configuration to CognosVersion constants. It also opens CogFusion
 * sessions against a dispatcher URL, pinning the version only when RclEnvironment forces it.
 */
package com.zennoza.rcl.cogfusion;

import com.zennoza.rcl.RclEnvironment;
import com.zalvaza.cogfusion.CogFusion;
import com.zalvaza.cogfusion.CognosVersion;
import com.zalvaza.cogfusion.ICognosSession;

public class CogFusionUtil {

	private CogFusionUtil() {

	}

	public static CognosVersion getCognosVersionFromADFVersionString(String aADFVersionString) {
		if ("10.1".equals(aADFVersionString)) {
			return CognosVersion.Cognos10_1;
		} else if ("10.1.1".equals(aADFVersionString)) {
			return CognosVersion.Cognos10_1_1;
		} else if ("10.2".equals(aADFVersionString)) {
			return CognosVersion.Cognos10_2;
		} else if ("10.2.1".equals(aADFVersionString)) {
			return CognosVersion.Cognos10_2_1;
		} else if ("10.2.2".equals(aADFVersionString)) {
			return CognosVersion.Cognos10_2_2;
		} else if ("8.4".equals(aADFVersionString) || "8.4.1".equals(aADFVersionString)) {
			return CognosVersion.Cognos8_4;
		} else {
			// unknown versions default to 10.2.1
			return CognosVersion.Cognos10_2_1;
		}
	}

	public static ICognosSession getCogFusionSession(String aDispatcherUrl) {
		// When forcing is off, only the URL is passed, so the configured CRN version is never
		// consulted.
		if (RclEnvironment.getCogFusionForceVersionProperty())
			return CogFusion.connect(aDispatcherUrl, getCognosVersionFromADFVersionString(RclEnvironment.getCrnVersion()));
		else
			return CogFusion.connect(aDispatcherUrl);
	}
}
