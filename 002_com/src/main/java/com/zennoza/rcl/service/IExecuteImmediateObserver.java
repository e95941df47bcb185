/*
 * Callback run when a finisher task completes, handed the output format, the report execution
 * request and the resulting report instance.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportInstance;

public interface IExecuteImmediateObserver {

    void onFinisherTaskComplete(OutputFormatEnum outputFormat, ReportExecutionRequest reportExecutionRequest, ReportInstance reportInstance);
    
}
