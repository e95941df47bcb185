package com.zennoza.rcl.service.impl;
import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.ContentStoreNode;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.OutputPreference;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportParameterSet;
import com.zennoza.rcl.core.RerPreSubmissionTestResult;
import com.zennoza.rcl.core.dao.IReportProfileDao;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnReportView;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.config.ICognosDispatcher;
import com.zennoza.rcl.crn.config.ICognosGateway;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithmCriteria;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;
import com.zennoza.rcl.service.IReportServiceInternal;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.LaunchReportResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import com.zennoza.rcl.service.results.SubmitRequestResult;
import com.zennoza.rcl.value.CognosViewerLaunchInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ReportService implements IReportServiceInternal
{
    static final Log log = LogFactory.getLog(ReportService.class);

    private IReportProfileDao reportProfileDao;
    private IReportExecutionRequestDao reportExecutionRequestDao;
    private IReportInstanceSummaryDao reportInstanceSummaryDao;
    private IReportExecutionRequestFolderDao reportExecutionRequestFolderDao;
    private IRclUserDao userDao;




    @Override
    public CognosViewerLaunchInfo quickLaunchReport(AbstractExecutableContentNode aTargetNode, ReportExecutionInputs aRei, IRclUser aForUser,
        RclSessionContext aRclSessionContext)
    {
        /*
         * The rer is not queued here; the report is launched immediately and the info that the web-tier can use to setup the cognos iframe is sent back.
         */
        ReportExecutionRequest rer = new ReportExecutionRequest(aTargetNode.getRerFolder(), aForUser, aTargetNode, aRclSessionContext.getRclLocale(), null);
        // set all our timings...
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION);
        // Stepping through every status in order gives the request a full set of transition times
        // even though it is never queued; each step runs immediately after the one before it.
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PRE_EXECUTION);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_EXECUTION);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.EXECUTING);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_DOWNLOAD);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.DOWNLOADING_OUTPUTS);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_POST_EXECUTION);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.POST_EXECUTION);
        boolean gatherStats = RclEnvironment.isGatherStatsDuringQuickLaunch();
        // Without stats, FINISHED is stamped before the first save. With stats, it waits until
        // after the report view is saved below, so the finish time includes the content store
        // work.
        if (!gatherStats)
            rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.FINISHED);

        // flush it to the database, so we have an rerId for the ri and RV
        reportExecutionRequestDao.saveOrUpdate(rer);

        // do this *after* it is persisted
        rer.setReportExecutionInputs(aRei);

        // now create our launch info
        CognosViewerLaunchInfo info = new CognosViewerLaunchInfo();
        // The customer environment is fetched by bean name on every call and must be applied after
        // the inputs are set on the request.
        IRclCustomerEnvironment customerEnv = (IRclCustomerEnvironment) AbstractRclAppContext.getAppContext().getBean("rclCustomerEnvironment");
        customerEnv.ensureMinimalRei(rer);

        // The id exists only because the request was saved above; reading it before that save
        // would give no id.
        info.setRerId(rer.getId());
        // Always reported as FINISHED to the web tier, even when stats are gathered and the
        // request itself is marked finished only further down.
        info.setRerStatus(ReportExecutionStatusEnum.FINISHED);
        info.setCamPassportId(aForUser.getCrnFacade().getCamPassportId());
        info.setLocale(aRei.getOutputLocale().getLocale());
        info.setGatewayUri(rer.getRoutingDecision().getCognosGateway().getEndpoint());

        // Get the single output format for this report.
        String outputFormat = OutputFormatEnum.HTML.getCognosValue();
        // HTML wins whenever it is enabled. Otherwise the loop keeps overwriting, so the last
        // enabled preference in iteration order decides. If nothing is enabled, the format stays
        // HTML.
        if (!aRei.getOutputPreferences().getHtmlPreference().getIsEnabled())
        {
            /* @formatter:off */
            for (OutputPreference eachOutputPreference : aRei.getOutputPreferences().getEnabledOutputPreferences()) {
                outputFormat = eachOutputPreference.getOutputFormat().getCognosValue();
            }
            /* @formatter:on */
        }

        info.setOutputFormat(outputFormat);

        //@formatter:off
        String reportName =
              (RclEnvironment.isIncludeReportInReportName() ? aTargetNode.getName(RclLocaleCache.getSystemDefaultLocale()) + "-" : "")
            + (RclEnvironment.isIncludeServerInReportName() ? Util.getLocalHostNameFromCache() + "-" : "")
            + (RclEnvironment.isIncludeUsernameInReportName() ? aForUser.getLogon() + "-" : "")
            + (RclEnvironment.isIncludeRunDateInReportName()  ? new SimpleDateFormat(RclEnvironment.getReportNameRunDateFormat()).format(new Date()) + "-" : "")
            + rer.getId();
        //@formatter:on

        // Each run gets its own report view, named with the rer id.
        ContentStorePath modifiedReportPath = new ContentStorePath("~~/reportView[@name='" + reportName + "']");
        // Setting up the Report View report that hosts the actual report object behind the scenes
        CrnReportView reportView = new CrnReportView(modifiedReportPath, aForUser.getCrnFacade());
        // The view name always ends with the rer id, so no two runs share a view. For example,
        // with only the report-name and username flags on, a report "Sales", user "user1" and rer
        // id 42 give "Sales-user1-42".
        reportView.setTargetReportPath(aTargetNode.getContentStorePath());
        ReportParameterSet reportParameterSet = aRei.getParameterSet();
        reportView.setParameterSet(reportParameterSet.asCrnParameterSet());
        // Replace overwrites an existing view at the same search path instead of failing.
        reportView.saveToContentStore(aForUser.getCrnFacade().getCognosSession().getFactory().updateActionEnum().Replace());
        info.setModifiedReportPath(reportView.getSearchPath());

        // Now, if we're gathering stats, let's flush the ri to the database
        if (gatherStats)
        {
            // Second save of the same request, now FINISHED, followed by a summary row that shares
            // its id; this only happens when stats are gathered.
            rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.FINISHED);
            reportExecutionRequestDao.saveOrUpdate(rer);

            ReportInstanceSummary reportInstanceSummary = new ReportInstanceSummary(rer.getId());
            reportInstanceSummary.initializeFromReportExecutionRequest(rer);
            reportInstanceSummaryDao.save(reportInstanceSummary);
        }
        return info;
    }

    @Override
    @Transactional
    public LaunchReportsResult launchReports(Long[] aTargetIds, String aRerOutputFolderPath, ReportExecutionInputs aOverrideRei, IRclUser aForUser,
        RclSessionContext aRclSessionContext, ReportExecutionTypeEnum aType, String aOrigin, Long aClientId, Long aScheduleId, Long aScheduledExecutionId)
    {

        // This returns only the ids that resolve to executable nodes. Every other id is treated as
        // a deep-link candidate and looked up separately.
        List<AbstractExecutableContentNode> targetsToExecute = reportProfileDao.selectExecutableContentNodesById(aTargetIds);
        List<AbstractContentNode> targetsToDeepLink = null;

        // we have report id's that did not come back as executable content nodes, so they likely represent
        // dashboards/studio apps, etc, that should be deep linked.
        int nonExecutableNodeSize = aTargetIds.length - targetsToExecute.size();
        if (nonExecutableNodeSize > 0)
        {
            // build a list of id's that DO represent executable nodes found in the above query.
            List<Long> executableNodeIds = new ArrayList<Long>();
            for (AbstractExecutableContentNode eachNode : targetsToExecute)
                executableNodeIds.add(eachNode.getId());

            // The array size is the shortfall between ids passed in and executable nodes returned.
            // Each id not among the executable ids fills one slot, in input order.
            Long[] deepLinkIds = new Long[nonExecutableNodeSize];
            int deepLinkIndex = 0;

            // add all our id's to a list for the nodes that must be deep linked
            for (int count = 0; count < aTargetIds.length; count++)
            {
                Long eachId = aTargetIds[count];
                if (!executableNodeIds.contains(eachId))
                    deepLinkIds[deepLinkIndex++] = eachId;
            }

            targetsToDeepLink = reportProfileDao.selectContentNodesById(deepLinkIds);
        }

        LaunchReportsResult result = new LaunchReportsResult();

        // Any id found by neither query becomes a NO_SUCH_ID failure. The missing ids are gathered
        // in a set, so a repeated missing id is reported once.
        int resultSize = targetsToExecute.size();
        if (targetsToDeepLink != null)
            resultSize += targetsToDeepLink.size();

        // sanity check
        if (resultSize != aTargetIds.length)
        {
            // something was passed in as a parameter that did not actually exist in the database
            log.warn("warning - the following id's were passed in [" + Arrays.asList(aTargetIds) + "] (total of "
                + aTargetIds.length + "), but only [" + resultSize + "] results came back from the db");

            // let's figure out what's missing.
            Set<Long> missingNodeIds = new HashSet<Long>(Arrays.asList(aTargetIds));
            /* @formatter:off */
            for (Object o : targetsToExecute) {
                IContentNode eachNode = (IContentNode) o;
                missingNodeIds.remove(eachNode.getId());
            }
            /* @formatter:on */
            if (targetsToDeepLink != null)
            {
                /* @formatter:off */
                for (AbstractContentNode eachAbstractNode : targetsToDeepLink) {
                    missingNodeIds.remove(eachAbstractNode.getId());
                }
                /* @formatter:on */
            }

            /* @formatter:off */
            for (Long eachMissingId : missingNodeIds) {
                result.addFailedLaunch(new LaunchReportResult("there is no executable content node identified by the id [" + eachMissingId + "]", LaunchReportResult.FailureCode.NO_SUCH_ID));
            }
            /* @formatter:on */
        }

        // if there's no path for the rer folder, we look up the root private rer folder for the user.
        ReportExecutionRequestFolder rerFolder =
            reportExecutionRequestFolderDao.selectByPath(aRerOutputFolderPath != null ? aRerOutputFolderPath : aForUser.getRootPrivateRerFolderPath());

        // Keyed by reference, so the lookups after submission find an entry only when
        // submitRequest hands back the same request instances. equals and hashCode of the request
        // play no part.
        Map launchInfoByRer = new IdentityHashMap();

        List rersToSubmit = new ArrayList();

        if (targetsToDeepLink != null)
        {
            // if there is even one element in our target id array that did not come back in the above queries that sniff for executable content node targets,
            // then we are likely doing a deep link
            for (AbstractContentNode eachContentNode : targetsToDeepLink)
                result.addTargetToLaunchInBrowser(((ContentStoreNode) eachContentNode).getExecuteUrl());

            // we'll also need to warm up CAM with the first cognos gateway for the first content node in targetsToDeepLink.
            // we're currently assuming you're only ever deep linking against ONE cognos namespace at any single executed report job, so only one warm up url will
            // ever be sent back to the ui.
            if (!targetsToDeepLink.isEmpty())
            {
                // Only the first deep-link node picks the warm-up gateway; any other deep-link
                // nodes get no warm-up url of their own.
                ContentStoreNode node = (ContentStoreNode) targetsToDeepLink.get(0);
                String cognosWarmUpUrl = buildCognosGatewayUrl(node);
                result.addCognosWarmUpUrl(cognosWarmUpUrl);
            }
        }

        for (Iterator itor = targetsToExecute.iterator(); itor.hasNext();)
        {
            AbstractExecutableContentNode eachTarget = (AbstractExecutableContentNode) itor.next();

            // An explicit folder path overrides each target's own folder. If the path lookup
            // returns null, the target's folder is used. Without a session context the locale is
            // null.
            ReportExecutionRequest rer =
                new ReportExecutionRequest(rerFolder != null ? rerFolder : eachTarget.getRerFolder(), aForUser, eachTarget, aRclSessionContext != null
                    ? aRclSessionContext.getRclLocale()
                    : null, aType);
            rer.setOrigin(aOrigin);
            rer.setClientId(aClientId);
            rer.setScheduleId(aScheduleId);
            rer.setScheduleExecutionId(aScheduledExecutionId);

            // prepare the rer before submitting it; the test result decides whether it gets submitted.
            RerPreSubmissionTestResult testResult = rer.prepareForSubmission(aOverrideRei, aForUser, aRclSessionContext, true);

            // Recorded even when the test fails, although such requests are never submitted, so
            // they never reach the lookup below.
            launchInfoByRer.put(rer, new RerLaunchInfo(rer, testResult));

            // Only requests that pass their constraints reach submitRequest. Failures go straight
            // into the result as failed launches with no rer id or routing.
            if (testResult.succeeded())
                rersToSubmit.add(rer);
            else
            {
                log.debug("did NOT submit RER, as it fails to satisfy all constraints of the report, details below :\n\n" + testResult.prettyPrintFailureReasons(RclLocaleCache
                    .getSystemDefaultLocale()) + "\n\n...");

                // the rer is not submitted, but is recorded in the result as a failed launch.
                result.addFailedLaunch(new LaunchReportResult(eachTarget, testResult, null, null, null));
            }
        }

        // persist and submit all of our rers for actual launching.
        SubmitRequestResult[] submitResults = submitRequest((ReportExecutionRequest[]) rersToSubmit.toArray(new ReportExecutionRequest[rersToSubmit.size()]));

        for (int i = 0; i < submitResults.length; i++)
        {
            SubmitRequestResult eachSubmitResult = submitResults[i];

            RerLaunchInfo eachLaunchInfo = (RerLaunchInfo) launchInfoByRer.get(eachSubmitResult.getReportExecutionRequest());
            ICognosRoutingDecision routingDecision = eachSubmitResult.getReportExecutionRequest().getRoutingDecision();
            // With no routing decision, the gateway and dispatcher are passed on as null rather
            // than failing the launch result.
            ICognosGateway gateway = routingDecision != null ? routingDecision.getCognosGateway() : null;
            ICognosDispatcher dispatcher = routingDecision != null ? routingDecision.getCognosDispatcher() : null;

            if (eachSubmitResult.succeeded())
            {
                // the target, its test result and the rer id become our launch result.
                result.addSuccessfulLaunch(new LaunchReportResult(eachLaunchInfo.rer.getTarget(), eachLaunchInfo.testResult, eachLaunchInfo.rer.getId(), gateway, dispatcher));
            }
            else
            {
                // A submit result whose request is not in the map still yields a failure, built
                // only from the submit result's own reason and code.
                if (eachLaunchInfo == null)
                {
                    // no launch info for this rer, so
                    // we copy the failure reason out of our SubmitRequestResult
                    result.addFailedLaunch(new LaunchReportResult(eachSubmitResult.getFailureReason(), eachSubmitResult.getFailureReasonCode()));
                }
                else
                {
                    // we have actual "launch info", so this acts as our best effort to include as
                    // much info about what we were going to launch.
                    result.addFailedLaunch(new LaunchReportResult(eachLaunchInfo.rer.getTarget(), eachLaunchInfo.testResult, eachLaunchInfo.rer.getId(), gateway, dispatcher));
                }
            }
        }

        return result;
    }

    private String buildCognosGatewayUrl(ContentStoreNode aNode)
    {
        /*
         * The node's cognos routing criteria is resolved to an actual cognos host instance, so we can craft a url that will be pre-executed to warm up CAM, if necessary.
         */
        ICognosRoutingAlgorithm routingAlgorithm = aNode.getCognosRoutingAlgorithm();
        // The routing algorithm chooses an instance from the node stored under
        // "service.contentNode".
        ICognosRoutingAlgorithmCriteria routingAlgorithmContext = routingAlgorithm.createCriteria().addProperty("service.contentNode", aNode);
        // The warm-up url is the chosen gateway endpoint plus a fixed query. For example, an
        // endpoint ending in cognos.cgi gives cognos.cgi?b_action=xts.run&m=portal/cc.xts.
        ICognosRoutingDecision cognosRoutingDecision = routingAlgorithm.chooseCognosInstance(routingAlgorithmContext);

        // /cognos8/cgi-bin/cognos.cgi?b_action=xts.run&m=portal/cc.xts
        return cognosRoutingDecision.getCognosGateway().getEndpoint() + "?b_action=xts.run&m=portal/cc.xts";

    }

    /**
     * Bulk re-execute method that uses all prior prompt parameters and any other related information.
     */
    @SuppressWarnings("rawtypes")
    @Override
    @Transactional
    public LaunchReportsResult reExecute(Long[] aRerIds, RclSessionContext aRclSessionContext)
    {
        List rersToReExecute = reportExecutionRequestDao.selectById(aRerIds);

        LaunchReportsResult result = new LaunchReportsResult();
        List rersToSubmit = new ArrayList();
        ReportExecutionRequest eachOriginalRer = null;

        Map launchInfoByRer = new IdentityHashMap();

        // create a new rer for each original rer, with a copy of its inputs
        for (Iterator itor = rersToReExecute.iterator(); itor.hasNext();)
        {
            eachOriginalRer = (ReportExecutionRequest) itor.next();
            // Each rerun runs as the original request's user, not as the user of the current
            // session.
            IRclUser user = userDao.selectById(eachOriginalRer.getUserId());

            ReportExecutionRequest rer = new ReportExecutionRequest(eachOriginalRer.getParentFolder(), user, eachOriginalRer.getTarget(), null);
            // The inputs are deep-copied so the new request never shares mutable inputs with the
            // original it was built from.
            rer.setReportExecutionInputs((ReportExecutionInputs) Util.deepCopyBySerialization(eachOriginalRer.getReportExecutionInputs()));

            // carry over the type and origin of the original rer.
            rer.setType(eachOriginalRer.getType());
            // The type and origin come from the original. Schedule and client ids are not carried
            // over.
            rer.setOrigin(eachOriginalRer.getOrigin());

            // prepare the rer before submitting it.
            RerPreSubmissionTestResult preSubmissionTestResult = rer.prepareForSubmission(null, user, aRclSessionContext, true);

            // Unlike launchReports, every rerun is submitted whatever its pre-submission test
            // says; only submitRequest can reject it.
            rersToSubmit.add(rer);
            launchInfoByRer.put(rer, new RerLaunchInfo(rer, preSubmissionTestResult));
        }

        // persist and submit all of our rers for actual launching.
        SubmitRequestResult[] submitResults = submitRequest((ReportExecutionRequest[]) rersToSubmit.toArray(new ReportExecutionRequest[rersToSubmit.size()]));

        for (int i = 0; i < submitResults.length; i++)
        {
            SubmitRequestResult eachSubmitResult = submitResults[i];
            RerLaunchInfo eachLaunchInfo = (RerLaunchInfo) launchInfoByRer.get(eachSubmitResult.getReportExecutionRequest());
            ReportExecutionRequest eachRer = eachSubmitResult.getReportExecutionRequest();
            ICognosRoutingDecision routingDecision = eachRer.getRoutingDecision();
            ICognosGateway gateway = routingDecision != null ? routingDecision.getCognosGateway() : null;
            ICognosDispatcher dispatcher = routingDecision != null ? routingDecision.getCognosDispatcher() : null;

            if (eachSubmitResult.succeeded())
            {
                // the target, its test result and the rer id become our launch result.
                result.addSuccessfulLaunch(new LaunchReportResult(eachRer.getTarget(), eachLaunchInfo.testResult, eachRer.getId(), gateway, dispatcher));
            }
            else
            {
                // include as much info as we have about what we were going to launch.
                result.addFailedLaunch(new LaunchReportResult(eachRer.getTarget(), eachLaunchInfo.testResult, eachRer.getId(), gateway, dispatcher));
            }
        }

        return result;
    }

    /**
     * Pairs a request with its pre-submission test result, so submit results can be matched back
     * to what was prepared for them.
     */
    private static class RerLaunchInfo
    {
        ReportExecutionRequest rer;
        RerPreSubmissionTestResult testResult;

        public RerLaunchInfo(ReportExecutionRequest aRer, RerPreSubmissionTestResult aTestResult)
        {
            rer = aRer;
            testResult = aTestResult;
        }
    }


}
