// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IAddOptions, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.enumeration.IUpdateActionEnum;

public interface IAddOptions {
	void setDataEncoding(ICognosEnum aEncoding);
	void setUpdateAction(IUpdateActionEnum aAction);
}
