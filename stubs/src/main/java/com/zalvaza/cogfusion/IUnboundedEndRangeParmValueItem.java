// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IUnboundedEndRangeParmValueItem, with the members the callers use
package com.zalvaza.cogfusion;

public interface IUnboundedEndRangeParmValueItem extends IParmValueItem {
	ISimpleParmValueItem getStart();
	Boolean getInclusive();
	void setStart(ISimpleParmValueItem aStart);
	void setInclusive(boolean aInclusive);
}
