// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the job service (job runs come with the report runs).
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.service.IJobService;

import java.util.List;

public class JobService extends AbstractService implements IJobService {

	public JobService(CognosSession aSession) {
		super(aSession);
	}

	public IAsynchReply run(String aSearchPath, List<?> aParameters, List<?> aOptions) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}
}
