// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IBiBusHeader, with the members the callers use
package com.zalvaza.cogfusion;

import java.util.List;

public interface IBiBusHeader {
	ICAM getCAM();
	List<IUserPreferenceVar> getUserPreferenceVars();
	void setTracking(Object aTracking);
	void setRouting(IRoutingInfo aRouting);
}
