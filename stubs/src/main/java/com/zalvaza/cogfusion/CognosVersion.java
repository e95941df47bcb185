// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the server versions a session can speak.
package com.zalvaza.cogfusion;

public enum CognosVersion {
	Cognos8_4, Cognos10_1, Cognos10_1_1, Cognos10_2, Cognos10_2_1, Cognos10_2_2;

	/** The suffix of the version-specific resources, such as "8_4". */
	public String getVersionPackageName() {
		return name().substring("Cognos".length());
	}
}
