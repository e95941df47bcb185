// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface ISort, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.enumeration.IPropEnum;

public interface ISort {
	void setOrder(ICognosEnum aOrder);
	void setPropName(IPropEnum aProp);
}
