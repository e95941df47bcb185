// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type ISchemaInfo
package com.zalvaza.cogfusion;

public interface ISchemaInfo {
	boolean getAcquirable();
	boolean getAcquired();
	boolean getModifiable();
	void setAcquired(boolean aAcquired);
}
