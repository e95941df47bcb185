// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IModel, with the members the callers use
package com.zalvaza.cogfusion.content;

public interface IModel extends IUiClass {
	String getModel();
	void setModel(String aModel);
}
