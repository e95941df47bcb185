// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IQueryOptions, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import java.util.List;

public interface IQueryOptions {
	void setDataEncoding(ICognosEnum aEncoding);
	void setMaxDataBytes(long aMax);
	void setMaxObjects(long aMax);
	void setRefProps(List<IRefProp> aRefProps);
	void setSchemaInfo(boolean aSchemaInfo);
	void setSkipDataBytes(long aSkip);
	void setSkipObjects(long aSkip);
}
