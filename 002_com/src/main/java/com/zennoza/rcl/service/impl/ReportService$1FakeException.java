package com.zennoza.rcl.service.impl;

/**
 * Unchecked exception carrying only a message; the ReportService reference is stored but not read
 * here.
 */
final class ReportService$1FakeException extends RuntimeException {


        public ReportService$1FakeException(ReportService reportService, String aMessage) {
            super(aMessage);
            this.reportService = reportService;
        }
final ReportService reportService;
}
