// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IQueryReply, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.content.IBaseClass;
import java.util.List;

public interface IQueryReply {
	List<IBaseClass> getQueryResult();
}
