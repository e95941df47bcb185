// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IReportService, with the members the callers use
package com.zalvaza.cogfusion.service;

import com.zalvaza.cogfusion.IBiBusHeader;
import com.zalvaza.cogfusion.IParameterValue;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.asynch.IAsynchRequest;
import com.zalvaza.cogfusion.asynch.IAsynchSpecification;
import com.zalvaza.cogfusion.option.IOption;
import java.util.List;

public interface IReportService extends ICognosService {
	IBiBusHeader getBiBusHeader();
	IAsynchReply back(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions);
	IAsynchReply forward(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions);
	IAsynchReply getOutput(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions);
	IAsynchReply nextPage(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions);
	IAsynchReply wait(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions);
	IAsynchReply cancel(IAsynchRequest aRequest);
	IAsynchReply collectParameterValues(String aSearchPath, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions);
	IAsynchReply run(String aSearchPath, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions);
	IAsynchReply runSpecification(IAsynchSpecification aSpecification, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions);
	IAsynchReply validateSpecification(IAsynchSpecification aSpecification, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions);
	IAsynchReply getParametersSpecification(IAsynchSpecification aSpecification, List<?> aParameters, List<? extends IOption> aOptions);
	IAsynchReply query(String aSearchPath, List<?> aParameters, List<? extends IOption> aOptions);
	IAsynchReply testDataSourceConnection(String aConnectionString, String aCredentials);
}
