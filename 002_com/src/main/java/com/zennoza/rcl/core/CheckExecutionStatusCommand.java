/*
 * Looks up the current status of one report execution request by its id through the report service
 * and returns it as a successful command result.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.service.IReportService;

public class CheckExecutionStatusCommand extends AbstractCommand {

    IReportService reportService;
    Long aRerId;

    public CheckExecutionStatusCommand(IReportService aReportService, Long aARerId) {
        this.reportService = aReportService;
        this.aRerId = aARerId;
    }

    @Override
    public CommandResult execute() {
        // A status enum is neither a collection nor a string, so CommandResult stores it
        // unwrapped.
        ReportExecutionStatusEnum aEnum = reportService.getReportExecutionRequestStatus(aRerId);
        return CommandResult.success(aEnum);
    }
}
