// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IUpdateOptions, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.enumeration.IPropEnum;
import java.util.List;

public interface IUpdateOptions {
	void setReturnProperties(List<IPropEnum> aProps);
}
