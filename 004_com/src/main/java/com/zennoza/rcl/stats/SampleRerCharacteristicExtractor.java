/*
 * Sample extractor that reads the request's execution inputs and appends three characteristics to
 * the parent statistic. They cover the launch type, the maximum execution time and the number of
 * content adjustments. It also sets a fixed client id and name on the parent.
 */
package com.zennoza.rcl.stats;

import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;

import java.util.Collection;

public class SampleRerCharacteristicExtractor implements IRerCharacteristicExtractor {

    @Override
    public void extractCharacteristics(RerStatistic aParentRerStatistic,
                                       ReportExecutionRequest anRer,
                                       ReportInstanceSummary aReportInstanceSummary) {

        // The request, its execution inputs and the nested launch preference and content
        // adjustments must all be non-null, or the calls below throw NullPointerException.
        ReportExecutionInputs rei = anRer.getReportExecutionInputs();

        Collection<RerCharacteristic> characteristics = aParentRerStatistic.getCharacteristics();
        // Adds to the parent's own collection, so the result is visible through the parent without
        // a return value. The launch type's int value is stored as text and followed by its name.
        characteristics.add(new RerCharacteristic("launchType",
                                                  0,
                                                  null,
                                                  Integer.toString(rei.getLaunchPreference().getLaunchType().getValue()),
                                                  rei.getLaunchPreference().getLaunchType().getName()));

        // String concatenation turns the maximum execution time into text, so any type prints
        // through its string form.
        characteristics.add(new RerCharacteristic("maxExecutionTime",
                                                  1,
                                                  null,
                                                  "" + rei.getMaxExecutionTime(),
                                                  null));

        characteristics.add(new RerCharacteristic("numContentAdjustments",
                                                  3,
                                                  null,
                                                  Integer.toString(rei.getContentAdjustments().getAdjustments().size()),
                                                  null));
        // These values are constants and do not depend on the request or the summary.
        aParentRerStatistic.setClientId(1234L);
        aParentRerStatistic.setClientName("Sample Client Name");
    }
}
