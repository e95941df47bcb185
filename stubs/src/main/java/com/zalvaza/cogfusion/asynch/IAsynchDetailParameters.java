// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IAsynchDetailParameters, with the members the callers use
package com.zalvaza.cogfusion.asynch;

import com.zalvaza.cogfusion.IParameter;
import java.util.List;

public interface IAsynchDetailParameters extends IAsynchDetail {
	List<IParameter> getParameters();
}
