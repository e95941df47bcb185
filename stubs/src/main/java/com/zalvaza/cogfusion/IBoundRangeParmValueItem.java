// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IBoundRangeParmValueItem, with the members the callers use
package com.zalvaza.cogfusion;

public interface IBoundRangeParmValueItem extends IParmValueItem {
	ISimpleParmValueItem getStart();
	ISimpleParmValueItem getEnd();
	Boolean getInclusive();
	void setStart(ISimpleParmValueItem aStart);
	void setEnd(ISimpleParmValueItem aEnd);
	void setInclusive(boolean aInclusive);
}
