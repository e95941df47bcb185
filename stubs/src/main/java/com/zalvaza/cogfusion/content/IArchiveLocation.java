// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IArchiveLocation, with the members the callers use
package com.zalvaza.cogfusion.content;

public interface IArchiveLocation extends IUiClass {
	String getUri();
	void setUri(String aUri);
}
