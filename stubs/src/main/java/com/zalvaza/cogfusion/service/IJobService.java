// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IJobService, with the members the callers use
package com.zalvaza.cogfusion.service;

import com.zalvaza.cogfusion.asynch.IAsynchReply;
import java.util.List;

public interface IJobService extends ICognosService {
	IAsynchReply run(String aSearchPath, List<?> aParameters, List<?> aOptions);
}
