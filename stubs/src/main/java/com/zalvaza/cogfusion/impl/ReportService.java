// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the report service (report runs are still to come).
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.IParameterValue;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.asynch.IAsynchRequest;
import com.zalvaza.cogfusion.asynch.IAsynchSpecification;
import com.zalvaza.cogfusion.option.IOption;
import com.zalvaza.cogfusion.service.IReportService;

import java.util.List;

public class ReportService extends AbstractService implements IReportService {

	public ReportService(CognosSession aSession) {
		super(aSession);
	}

	public IAsynchReply back(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}

	public IAsynchReply forward(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}

	public IAsynchReply getOutput(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}

	public IAsynchReply nextPage(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}

	public IAsynchReply wait(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}

	public IAsynchReply cancel(IAsynchRequest aRequest) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}

	public IAsynchReply collectParameterValues(String aSearchPath, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}

	public IAsynchReply run(String aSearchPath, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}

	public IAsynchReply runSpecification(IAsynchSpecification aSpecification, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}

	public IAsynchReply validateSpecification(IAsynchSpecification aSpecification, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}

	public IAsynchReply getParametersSpecification(IAsynchSpecification aSpecification, List<?> aParameters, List<? extends IOption> aOptions) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}

	public IAsynchReply query(String aSearchPath, List<?> aParameters, List<? extends IOption> aOptions) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}

	public IAsynchReply testDataSourceConnection(String aConnectionString, String aCredentials) {
		throw new UnsupportedOperationException("stand-in: not yet");
	}
}
