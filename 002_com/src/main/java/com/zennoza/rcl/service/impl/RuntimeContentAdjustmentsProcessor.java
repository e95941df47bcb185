package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.ContentDirectiveTypeEnum;
import com.zennoza.rcl.core.ContentLocator;
import com.zennoza.rcl.core.IContentManipulationDirective;
import com.zennoza.rcl.core.ModifiableContentTypeEnum;
import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.core.RuntimeContentAdjustments;
import com.zennoza.rcl.core.SuppressColumnsDirective;
import com.zennoza.rcl.core.SuppressContentDirective;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.reportspec.CrnList;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.IRuntimeContentAdjustmentsProcessor;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuntimeContentAdjustmentsProcessor implements IRuntimeContentAdjustmentsProcessor {

    private static final Log log = LogFactory.getLog(RuntimeContentAdjustmentsProcessor.class);

    /**
     * processes all the runtime content adjustments that have been defined on the rer,
     * applying them to the modified report of the pre-execution context.
     *
     * @param aPreExecutionContext
     * @param aExtraArgs
     * @return
     */
    @Override
    public RerExecutionProcessorResult processRequest(IRerPreExecutionContext aPreExecutionContext, String aExtraArgs) {
        try {
            //retrieve the rer info so we can see what the inputs are
            ReportExecutionRequestInfo rerInfo = aPreExecutionContext.getRerInfo();

            //now, check to see if the request has content adjustments defined
            RuntimeContentAdjustments contentAdjustments = rerInfo.getReportExecutionInputs().getContentAdjustments();

            List<IContentManipulationDirective> adjustments = contentAdjustments.getAdjustments();
            if (adjustments.size() > 0) {
                if (RclEnvironment.isReduceSuppressionDirectives()) {
                    reduceSuppressionDirectives(contentAdjustments);
                }

                log.debug("applying runtime content adjustments to RER [" + rerInfo.getRerId() + "]");
                CrnReport modifiedReport = aPreExecutionContext.getModifiedReport();

                //set the report to use batch mode while we adjust the content
                modifiedReport.setBatchMode(true);

                List<IContentManipulationDirective> summaryDirectives = new ArrayList<IContentManipulationDirective>();

                Map<String, Boolean> dirtySummaryContainers = new HashMap<String, Boolean>();

                for (IContentManipulationDirective eachContentManipulationDirective : adjustments) {
                    if (ContentDirectiveTypeEnum.ADD_LIST_SUMMARY == eachContentManipulationDirective.getEnumType()) {
                        summaryDirectives.add(eachContentManipulationDirective);
                        continue;
                    }

                    eachContentManipulationDirective.applyToReport(modifiedReport);

                    //if the directive affects the summary row of its container... then set the
                    // dirty summaries flag for that container so that later we can rebuild the
                    // summaries to reflect the now modified contents
                    Boolean dirtyFlag = dirtySummaryContainers.get(getXpath(eachContentManipulationDirective.getTarget()));
                    dirtySummaryContainers.put(getXpath(eachContentManipulationDirective.getTarget()),
                                                dirtyFlag != null && dirtyFlag || eachContentManipulationDirective.summaryRowDirty());
                }

                if (summaryDirectives != null && summaryDirectives.size() > 0) {
                    for (IContentManipulationDirective eachDirective : summaryDirectives) {

                        String summaryXpath = getXpath(eachDirective.getTarget());

                        log.debug("Found summary directive for [" + summaryXpath + "] removing entry from dirty summaries map.");
                        dirtySummaryContainers.remove(summaryXpath);

                        eachDirective.applyToReport(modifiedReport);
                    }
                }

                //see if we need to rebuild summary rows for any lists
                for (Map.Entry<String, Boolean> eachEntry : dirtySummaryContainers.entrySet()) {
                    if (eachEntry.getValue().booleanValue()) {
                        log.debug("Content directive affecting summary row was executed on [" + eachEntry.getKey() + "], attempting to rebuild summary row.");
                        CrnList crnList = modifiedReport.getListObject(eachEntry.getKey());
                        if (crnList != null) {
                            crnList.rebuildSummaries();
                        }
                    }
                }

            } else {
                log.debug("no sort overrides for RER [" + rerInfo.getRerId() + "]");
            }

            //return success
            return RerExecutionProcessorResult.SUCCESSFUL;
        } catch (Exception e) {
            return new RerExecutionProcessorResult(e);
        }
    }

    private boolean detectSummaryDirt(IContentManipulationDirective aContentDirective) {
        return false;
    }

    /**
     * scans the runtime content adjustments directives to find any that suppress list columns.
     * when found, they are removed from the content adjustments collection, grouped
     * together by list xpath and replaced with one suppress columns directive per list.
     *
     * @param aContentAdjustments
     */
    private void reduceSuppressionDirectives(RuntimeContentAdjustments aContentAdjustments) {
        final Map<String, List<String>> suppressedColumns = new HashMap<String, List<String>>();

        //now loop through the directives, pulling out all column suppression
        // directives, and adding those to a list keyed on list-xpath
        CollectionUtils.filter(aContentAdjustments.getAdjustments(), new Predicate() {
            @Override
            public boolean evaluate(Object object) {
                //pull out suppression directive items and add to suppressedColumns collection...

                if (object instanceof SuppressContentDirective && ((SuppressContentDirective) object).getContentType().equals(ModifiableContentTypeEnum.LIST_COLUMN)) {
                    SuppressContentDirective directive = (SuppressContentDirective) object;
                    ContentLocator target = directive.getTarget();

                    List<String> columns = suppressedColumns.get(target.getContainerXpath());
                    if (columns == null) {
                        columns = new ArrayList<String>();
                        suppressedColumns.put(target.getContainerXpath(), columns);
                    }

                    log.debug("replacing a suppression directive for locator [" + target.getContainerXpath() + "] ref item [" + target.getRefItemName() + "]");
                    columns.add(target.getRefItemName());

                    //return false as we'll capture this object (add it to the suppressedCoulmns collection
                    //  hence don't want it in the list of filters any longer
                    return false;
                }

                return true;
            }
        });

        //when done, we have collections where needed, so create new directives and put these in place in the aContentAdjustments object
        for (Map.Entry<String, List<String>> entry : suppressedColumns.entrySet()) {
            SuppressColumnsDirective suppressColumnsDirective = new SuppressColumnsDirective(entry.getValue(), entry.getKey());
            aContentAdjustments.getAdjustments().add(suppressColumnsDirective);
        }
    }

    private String getXpath(ContentLocator aLocator) {
        return aLocator.isRawXpathExpression() ? aLocator.getRawXpath() : aLocator.getContainerXpath();
    }
}
