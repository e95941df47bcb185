// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IAsynchDetailEventID
package com.zalvaza.cogfusion.asynch;

public interface IAsynchDetailEventID extends IAsynchDetail {
	String getEventID();
}
