// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IUnboundedStartRangeParmValueItem, with the members the callers use
package com.zalvaza.cogfusion;

public interface IUnboundedStartRangeParmValueItem extends IParmValueItem {
	ISimpleParmValueItem getEnd();
	Boolean getInclusive();
	void setEnd(ISimpleParmValueItem aEnd);
	void setInclusive(boolean aInclusive);
}
