// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface ISchemaInfo, with the members the callers use
package com.zalvaza.cogfusion;

public interface ISchemaInfo {
	boolean getAcquirable();
	boolean getAcquired();
	boolean getModifiable();
	void setAcquired(boolean aAcquired);
}
