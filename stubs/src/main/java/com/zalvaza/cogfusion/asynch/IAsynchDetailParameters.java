// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IAsynchDetailParameters
package com.zalvaza.cogfusion.asynch;

import com.zalvaza.cogfusion.IParameter;
import java.util.List;

public interface IAsynchDetailParameters extends IAsynchDetail {
	List<IParameter> getParameters();
}
