package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IQueryOptions;
import com.zalvaza.cogfusion.IRefProp;
import com.zalvaza.cogfusion.ISort;
import com.zalvaza.cogfusion.asynch.IAsynchDetailEventID;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IHistory;
import com.zalvaza.cogfusion.content.IHistoryDetailRelatedHistory;
import com.zalvaza.cogfusion.content.IHistoryDetailReportService;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility methods for working with jobs.
 */
public class CrnJobUtil {

    private static final Log log = LogFactory.getLog(CrnJobUtil.class);

    /**
     * Returns all the job definition properties in a {@link CrnProperties} object (wrapper class for IPropEnums).
     *
     * @param aCognosSession The current Cognos session.
     *
     * @return All properties in a {@link CrnProperties} object (wrapper class for IPropEnums).
     */
    public static final CrnProperties getAllJobDefinitionProperties(final ICognosSession aCognosSession) {
        final IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();

        return AbstractCrnUiObject.getAllUiProperties(aCognosSession).add(propEnum.Contact(), propEnum.ContactEMail(),
                                                                          propEnum.Options(), propEnum.PackageBase(),
                                                                          propEnum.Parameters(), propEnum.Retentions(),
                                                                          propEnum.RoutingServerGroup(),
                                                                          propEnum.Sequencing(), propEnum.ServerGroup());
    }

    /**
     * Returns all the job history properties in a {@link CrnProperties} object (wrapper class for IPropEnums).
     *
     * @param aCognosSession The current Cognos session.
     *
     * @return All properties in a {@link CrnProperties} object (wrapper class for IPropEnums).
     */
    public static final CrnProperties getAllJobHistoryProperties(final ICognosSession aCognosSession) {
        final IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();

        // executeJob reads EventID and Status from entries queried with these properties; removing
        // either would keep its polling loop from ever seeing this run's status.
        return AbstractCrnUiObject.getAllUiProperties(aCognosSession).add(propEnum.ActualCompletionTime(),
                                                                          propEnum.ActualExecutionTime(),
                                                                          propEnum.EventID(),
                                                                          propEnum.OwnerEventID(),
                                                                          propEnum.RequestedExecutionTime(),
                                                                          propEnum.Status(), propEnum.User(),
                                                                          propEnum.Related());
    }

    /**
     * Returns all the job step properties in a {@link CrnProperties} object (wrapper class for IPropEnums).
     *
     * @param aCognosSession The current Cognos session.
     *
     * @return All job step properties in a {@link CrnProperties} object (wrapper class for IPropEnums).
     */
    public static final CrnProperties getAllJobStepProperties(final ICognosSession aCognosSession) {
        final IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();

        return AbstractCrnUiObject.getAllUiProperties(aCognosSession).add(propEnum.Options(), propEnum.PackageBase(),
                                                                          propEnum.Parameters(), propEnum.StepObject());
    }

    /**
     * Get the job steps from the provided job search path.
     *
     * @param aCrnFacade Facade used to communicate with CRN.
     * @param aJobSearchPath Job search path (/bi/config/jobs/somejob).
     *
     * @return A list of job steps.
     */
    public static List getJobSteps(CrnFacade aCrnFacade, String aJobSearchPath) {

        IQueryOptions queryOptions = aCrnFacade.getCognosSession().getFactory().newQueryOptions();
        // Set the refProperties
        IPropEnumFactory propEnum = aCrnFacade.getCognosSession().getFactory().propEnum();
        IRefProp stepRefProp = aCrnFacade.getCognosSession().getFactory().newRefProp();

        // Expands the stepObject reference so each returned step carries the default name and
        // search path of the object it runs.
        stepRefProp.setRefPropName(propEnum.StepObject());
        stepRefProp.setProperties(Arrays.asList(new IPropEnum[] { propEnum.DefaultName(), propEnum.SearchPath() }));

        List<IRefProp> refProps = Arrays.asList(new IRefProp[] { stepRefProp });
        queryOptions.setRefProps(refProps);

        // Steps are the jobStepDefinition children of the job, e.g.
        // "/bi/config/jobs/somejob/jobStepDefinition".
        String searchPath = aJobSearchPath + "/jobStepDefinition";

        return aCrnFacade.query(searchPath, getAllJobStepProperties(aCrnFacade.getCognosSession()),
                                queryOptions);

    }

    /**
     * Get the report list from the job run output.
     *
     * @param aCrnFacade Facade used to communicate with CRN.
     * @param aJobSearchPath Job search path (/bi/config/jobs/somejob).
     *
     * @return A map of reports.
     */
    public static Map getReportListFromOutput(CrnFacade aCrnFacade, String aJobSearchPath) {
        Map returnReportMap = new HashMap();
        IPropEnumFactory propEnum = aCrnFacade.getCognosSession().getFactory().propEnum();
        List<ISort> querySort = new ArrayList<ISort>(1);
        ISort sort = aCrnFacade.getCognosSession().getFactory().newSort();
        sort.setPropName(propEnum.DefaultName());
        querySort.add(sort);

        // get the job history
        String jobHistoryPath = aJobSearchPath + "/history";
        // Only the last entry of this history list is used below; an empty history makes
        // get(size() - 1) throw IndexOutOfBoundsException.
        List<IBaseClass> jobHistory =
            aCrnFacade.query(jobHistoryPath, getAllJobHistoryProperties(aCrnFacade.getCognosSession()), querySort);

        // get the history detail related history
        String relatedHistoryPath =
            jobHistory.get(jobHistory.size() - 1).getSearchPath() + "/" + "historyDetailRelatedHistory";
        List<IBaseClass> relatedHistory =
            aCrnFacade.query(relatedHistoryPath, getAllJobHistoryProperties(aCrnFacade.getCognosSession()).getProps());

        // Each related history gives one map entry. Only the first related object, the first
        // report-service detail and the first output are read, and an empty list at any of these
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < relatedHistory.size(); i++) {

            IHistoryDetailRelatedHistory recentRelatedDetailHistory =
                ((IHistoryDetailRelatedHistory)relatedHistory.get(i));

            // get the related history for report service
            String reportHistoryDetailPath =
                recentRelatedDetailHistory.getRelated().get(0).getSearchPath() + "/" +
                "historyDetailReportService";
            List<IPropEnum> reportProperties =
                Arrays.asList(new IPropEnum[] { propEnum.DefaultName(), propEnum.SearchPath(), propEnum.Output() });
            List<IBaseClass> reportHistoryDetail = aCrnFacade.query(reportHistoryDetailPath, reportProperties);

            // get the output result
            String reportVersionPath =
                ((IHistoryDetailReportService)reportHistoryDetail.get(0)).getOutput().get(0).getSearchPath();
            // Element 0 is the text before the first "/reportVersion", e.g.
            // "X/reportVersion[@name='v']" gives key "X". A path without that segment becomes its
            // own key.
            String[] reportSearchPath = reportVersionPath.split("/reportVersion");
            // Keys are report paths, so two outputs of the same report keep only the version put
            // last.
            returnReportMap.put(reportSearchPath[0], reportVersionPath);
        }
        return returnReportMap;
    }

    /**
     * Check to see if a job exist.
     *
     * @param aCrnFacade Facade used to communicate with CRN.
     * @param aJobSearchPath Job search path (/bi/config/jobs/somejob).
     *
     * @return true if the job exist, false otherwise.
     */
    public static boolean doesJobExist(CrnFacade aCrnFacade, String aJobSearchPath) {
        // Exactly one match counts as existing; zero or several matches return false.
        return aCrnFacade.query(aJobSearchPath, CrnProperties.getDefaultNameAndSearchPaths(aCrnFacade.getCognosSession()).getProps()).size() ==
               1;
    }

    /**
     * Execute a job on CRN.
     *
     * @param aCrnFacade Facade used to communicate with CRN.
     * @param aJobSearchPath Job search path (/bi/config/jobs/somejob).
     *
     */
    public static void executeJob(CrnFacade aCrnFacade, String aJobSearchPath) {

        // Checked before running so that a missing path fails with its own message instead of a
        // service error.
        if (!doesJobExist(aCrnFacade, aJobSearchPath)) {
            log.error("exception occurred [job not found]");
            throw new RuntimeException("exception occurred [job not found]");
        }
        IAsynchReply jobReply;
        try {
            jobReply =
                    aCrnFacade.getCrnProxy().getJobService().run(aJobSearchPath, Collections.emptyList(),
                                                                 Collections.emptyList());
            // Starts as "executing" so the loop keeps polling until history shows this run with
            // a status other than "executing" or "pending". If the run never appears in history,
            // the loop does not end.
            String jobStatus = "executing";
            // The event ID from the first reply detail is how this run is told apart from other
            // entries in the job history.
            String jobId =
                ((IAsynchDetailEventID)jobReply.getDetails().get(0)).getEventID();

            String historyPath = aJobSearchPath + "/history";
            do {
                // Polls every 15 seconds with no overall limit, so a run that stays "executing"
                // or "pending" blocks the calling thread for as long.
                Thread.sleep(15000);
                List<IBaseClass> jobHistory =
                    aCrnFacade.query(historyPath, getAllJobHistoryProperties(aCrnFacade.getCognosSession()).getProps());

                // pick up the status of this run from the job history
                for (int i = 0; i < jobHistory.size(); i++) {
                    // If several entries carry this event ID, the last one in the list sets the
                    // status.
                    if (jobId.equals(((IHistory)jobHistory.get(i)).getEventID())) {
                        jobStatus = ((IHistory)jobHistory.get(i)).getStatus();
                    }
                }
            } while ("executing".equals(jobStatus) || "pending".equals(jobStatus));

            // Any final status other than "succeeded" counts as failure, including statuses not
            // named here.
            if (!"succeeded".equals(jobStatus)) {
                log.error("exception occured [job execution failed]");
                throw new RuntimeException("job execution failed");
            }

        } catch (RemoteRuntimeException e) {
            log.error("exception occurred [" + e.getMessage() + "]");
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.error("exception occured [" + e.getMessage() + "]");
            throw new RuntimeException(e);
        }

    }

}
