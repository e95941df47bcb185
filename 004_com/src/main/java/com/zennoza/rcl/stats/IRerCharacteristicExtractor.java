/*
 * Implementations add details of a report execution request and its result summary to the given
 * parent RerStatistic, modifying it in place.
 */
package com.zennoza.rcl.stats;

import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;

public interface IRerCharacteristicExtractor {
    void extractCharacteristics(RerStatistic aParentRerStatistic,
                                ReportExecutionRequest anRer,
                                ReportInstanceSummary aReportInstanceSummary);
}
