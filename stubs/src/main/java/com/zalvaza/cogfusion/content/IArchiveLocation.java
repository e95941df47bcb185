// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IArchiveLocation
package com.zalvaza.cogfusion.content;

public interface IArchiveLocation extends IUiClass {
	String getUri();
	void setUri(String aUri);
}
