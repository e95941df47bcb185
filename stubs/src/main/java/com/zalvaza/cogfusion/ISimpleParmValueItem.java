// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface ISimpleParmValueItem, with the members the callers use
package com.zalvaza.cogfusion;

public interface ISimpleParmValueItem extends IParmValueItem {
	String getDisplay();
	String getUse();
	void setDisplay(String aDisplay);
	void setUse(String aUse);
	void setInclusive(boolean aInclusive);
}
