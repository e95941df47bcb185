package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.AnonymousReport;
import com.zennoza.rcl.core.ArchivalDeliveryPreference;
import com.zennoza.rcl.core.DataSourceQualifier;
import com.zennoza.rcl.core.DataSourceSet;
import com.zennoza.rcl.core.DeliveryTypeEnum;
import com.zennoza.rcl.core.IDeliveryPreference;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.core.OutputPreference;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportParameterSet;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.RerPreSubmissionTestResult;
import com.zennoza.rcl.core.dao.IAnonymousReportDao;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.crn.AbstractCrnReportExecutionResponse;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnReportExecutionRequest;
import com.zennoza.rcl.crn.archive.ArchiveDestination;
import com.zennoza.rcl.crn.archive.ArchiveInstruction;
import com.zennoza.rcl.crn.archive.IArchiveInstruction;
import com.zennoza.rcl.reportservice.DrillThroughRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IReportServiceInternal;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zennoza.rcl.service.results.SubmitDrillThroughRequestResult;
import com.zennoza.rcl.service.results.SubmitRequestResult;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ReportService implements IReportServiceInternal
{
	static final Log log = LogFactory.getLog(ReportService.class);
	
	private IReportDao reportDao;
	
	private IReportExecutionRequestDao reportExecutionRequestDao;
	private IAnonymousReportDao anonymousReportDao;

	private IReportExecutionRequestFolderDao reportExecutionRequestFolderDao;
	
	/**
	 * Runs one request against the report server and returns the raw response. The parameter set
	 * is fixed up before it is copied into the server request, so later steps see consistent
	 * selections.
	 */
	protected AbstractCrnReportExecutionResponse toolkitExecute(ReportExecutionRequestInfo aRerInfo, CrnReportExecutionRequest.WaitObserver aWaitObserver, CrnFacade aCrnFacade, int aPrimaryWait, int aSecondaryWait)
	{
		ReportExecutionInputs reportExecutionInputs = aRerInfo.getReportExecutionInputs();
		reportExecutionInputs.fixInconsistentSelections();

		CrnReport crnReport;
		final boolean isTargetSavedToContentStore = aRerInfo.isTargetSavedInContentStore();
		
		// The server deletes the target report and keeps output under it only when it is a
		// temporary copy held in the content store. The stored report itself must not be deleted.
		boolean cleanupTempReport = isTargetSavedToContentStore;
		if (isTargetSavedToContentStore && aRerInfo.getModifiedReportPath() != null) {
			crnReport = new CrnReport(aRerInfo.getModifiedReportPath(), aCrnFacade);
		} else if (isTargetSavedToContentStore) {
			aRerInfo.getModifiedReportPath();
			Report report = reportDao.selectById(aRerInfo.getTargetReportId());
			crnReport = report.getCrnReport(aCrnFacade);
			// This is the stored report, not a modified copy, so it must survive cleanup.
			cleanupTempReport = false;
		} else {
			log.debug("loading local spec from ["+aRerInfo.getModifiedReportLocalPath()+"]");
			try {
				// Without a content-store copy the modified spec is read from local disk and run
				// as a transient report named, for example, "RER-42" for id 42. A read failure is
				// rethrown unchecked.
				String modifiedSpec = IOUtils.toString(new BufferedInputStream(new FileInputStream(aRerInfo.getModifiedReportLocalPath()), 1024));
				crnReport = CrnReport.createTransientInstance("RER-"+aRerInfo.getId(), modifiedSpec, aCrnFacade);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
				throw new RuntimeException("Failed to load modified spec from local file ["+aRerInfo.getModifiedReportLocalPath()+"]", e);
			}
		}
			
		// Parameters, formats, locale, data sources and the archive instruction are all fixed at
		// creation. The options below are then layered on top.
		CrnReportExecutionRequest toolkitRer = createCrnRequest(aCrnFacade, crnReport, reportExecutionInputs);

		if (RclEnvironment.isRerEnableAdvancedDispatcherRouting()) {
			setAdvancedDispatcherRoutingServerGroup(aRerInfo, crnReport, toolkitRer);
		}
		
		// Both flags follow cleanupTempReport. They are true only when a content-store copy from
		// getModifiedReportPath() is being run.
		toolkitRer.setDeleteTargetReportDuringCleanup(cleanupTempReport);
		toolkitRer.setSaveOutputUnderTarget(cleanupTempReport);
		toolkitRer.setPrimaryWaitThreshold(aPrimaryWait);
		toolkitRer.setSecondaryWaitThreshold(aSecondaryWait);
		
		
		if (reportExecutionInputs.getMaxExecutionTime()!=null)
			toolkitRer.setMaxExecutionTime(reportExecutionInputs.getMaxExecutionTime());
		toolkitRer.setWaitObserver(aWaitObserver);
		// String concatenation turns a null RER id into the text "null".
		toolkitRer.getParameterSet().addParameter("rerId", ""+aRerInfo.getRerId());

		
		if (isTargetSavedToContentStore) {
			// A view name is set only when there is an RER id. For example, host "app01" and RER
			// 42 give "app01-V-42".
			final String hostname = Util.getLocalHostNameFromCache();
			if (aRerInfo.getRerId()!=null)
				toolkitRer.setSaveAsViewName(hostname+"-V-"+aRerInfo.getRerId()); // unique per host and RER
		}

		String xslUrl = aRerInfo.getReportExecutionInputs().getOutputPreferences().getXslUrl();
		if (xslUrl!=null)
			toolkitRer.setXslUrlRunOption(xslUrl);
		
		// With no output encapsulation the output comes back in the async reply.
		if (RclEnvironment.isRerRequestImmediateOutputForRunSpecification()) 
		{
			log.debug("*** asking for output in async reply, for RER ["+aRerInfo.getRerId()+"]");
			toolkitRer.setOutputEncapsulation(aCrnFacade.getCognosSession().getFactory().outputEncapsulationEnum().None());
		}
		
		try {
			// Modes are checked in a fixed order: burst first, then paged, then a spec run for
			// targets not in the content store, then a plain run. A burst request that is also
			// paged is run as a burst.
			return 
				(reportExecutionInputs.isBurst())?toolkitRer.executeBurst():
					(reportExecutionInputs.isPaged())?toolkitRer.executePaged(reportExecutionInputs.getRowsPerPage(), aWaitObserver)
					:(!isTargetSavedToContentStore)?toolkitRer.executeSpecification(reportExecutionInputs.getRowsPerPage(), aWaitObserver)
							:toolkitRer.execute();
		}
		finally 
		{	
			// This sits in finally, so error counts are added and errors recorded even when
			// execution throws.
			aRerInfo.setNumberOfErrors(aRerInfo.getNumberOfErrors()+toolkitRer.getNumberOfErrors());
			createReportExecutionErrors(aRerInfo, toolkitRer);
		}
	}
	
	private static CrnReportExecutionRequest createCrnRequest(CrnFacade aCrnFacade, CrnReport aCrnReport, ReportExecutionInputs aReportExecutionInputs)
	{
		CrnReportExecutionRequest request = new CrnReportExecutionRequest(aCrnReport); 
		
		populateParameters(request, aReportExecutionInputs);
		populateOutputFormats(request, aReportExecutionInputs);
		populateOutputLocale(request, aReportExecutionInputs);
		populateDataSources(request, aReportExecutionInputs);
		populateDeliveryPreferences(aCrnFacade, request, aReportExecutionInputs);
		
		return request;
	}
	
	
	private static void populateDataSources(CrnReportExecutionRequest aRequest, ReportExecutionInputs aReportExecutionInputs)
	{
		Collection<DataSourceQualifier> dataSourceQualifiers = aReportExecutionInputs.getDataSourceQualifiers().getQualifiers();
		for (DataSourceQualifier eachDataSourceQualifier : dataSourceQualifiers)
		{
			aRequest.addDataSourceQualifier(eachDataSourceQualifier);
		}
	}

	private static void populateOutputFormats(CrnReportExecutionRequest aRequest, ReportExecutionInputs aReportExecutionInputs)
	{
		for (OutputPreference eachOutputPref : aReportExecutionInputs.getOutputPreferences().getEnabledOutputPreferences())
		{
			aRequest.addOutputFormat(eachOutputPref.getOutputFormat());
		}
	}

	private static void populateParameters(CrnReportExecutionRequest aRequest, ReportExecutionInputs aReportExecutionInputs)
	{
		aReportExecutionInputs.getParameterSet().addToCrnParameterSet(aRequest.getParameterSet());
	}

	private static void populateOutputLocale(CrnReportExecutionRequest aRequest, ReportExecutionInputs aReportExecutionInputs)
	{
		aRequest.addOutputLocale(aReportExecutionInputs.getOutputLocale().getJavaLocale());
	}
	
	/**
	 * The routing server group is set only when the report has a non-empty one. Otherwise the
	 * request keeps the dispatcher's default routing.
	 */
	private void setAdvancedDispatcherRoutingServerGroup(ReportExecutionRequestInfo aRerInfo, CrnReport aCrnReport, CrnReportExecutionRequest aToolkitRer) {
		String routingServerGroup = aCrnReport.getAdvancedDispatcherRoutingServerGroup();
		if (StringUtils.isNotEmpty(routingServerGroup))
		{
			log.debug("Found routingServerGroup ["+routingServerGroup+"]. Advanced Dispatcher Routing Server Group will be set for RER ID ["+aRerInfo.getId()+"]");
			aToolkitRer.setRoutingServerGroup(routingServerGroup);
		} else {
			log.debug("Could not determine the routing server group for the report for RER ID ["+aRerInfo.getId()+"]. Advanced Dispatcher Routing Server Group will not be set.");
		}
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void populateDeliveryPreferences(CrnFacade aCrnFacade, CrnReportExecutionRequest aRequest, ReportExecutionInputs aReportExecutionInputs) 
	{
		List<IDeliveryPreference> deliveryPreferences = (List)aReportExecutionInputs.getDeliveryPreferences().getActiveDeliveryPreferences();
		for (IDeliveryPreference eachDeliveryPreference : deliveryPreferences) 
		{
			// Only interested in ArchivalDeliveryPreferences 
			if (!eachDeliveryPreference.getDeliveryType().equals(DeliveryTypeEnum.FILE_SYSTEM))
				continue;
			
			ArchivalDeliveryPreference archivalDeliveryPreference = (ArchivalDeliveryPreference)eachDeliveryPreference;
			if (archivalDeliveryPreference != null)
			{
				String destinationName = archivalDeliveryPreference.getDestinationName();
				ArchiveDestination destination = aCrnFacade.getArchiveDestination(destinationName);
				
				String fileName = archivalDeliveryPreference.getFileName();
	
				IArchiveInstruction archiveInstruction = new ArchiveInstruction(destination, fileName);
				
				aRequest.setArchiveInstruction(archiveInstruction);
			}
			// Only using first FILE_SYSTEM DeliveryPreference, if there are more we ignore them 
			break;
		}
	}
	
	/**
	 * Pairs a request with the result of its pre-submission test.
	 */
	private static class RerLaunchInfo 
	{
		ReportExecutionRequest rer;
		RerPreSubmissionTestResult testResult;

		public RerLaunchInfo(ReportExecutionRequest aRer, RerPreSubmissionTestResult aTestResult) {
			rer = aRer;
			testResult = aTestResult;
		}
	}

	
	@Override
    @Transactional
    public SubmitDrillThroughRequestResult launchDrillThrough(Long aSourceRerId, final ContentStorePath aTargetXPath, String[] aDrillParamName, String[] aDrillParamValue, IRclUser aForUser, RclSessionContext aRclSessionContext)
    {
		DrillThroughRequest request = new DrillThroughRequest();
		request.setSourceRerId(aSourceRerId);
		request.setTargetXPath(aTargetXPath);
        request.setForUser(aForUser);
		request.setRclSessionContext(aRclSessionContext);
		
		
		return launch(request);
    }
	
	@Override
	@Transactional
    public SubmitDrillThroughRequestResult launch(final DrillThroughRequest aRequest)
    {
	    log.debug("launching drill through request for source RER ["+aRequest.getSourceRerId()+"], drill target ["+aRequest.getTargetXPath()+"], Drill Parm is ["+aRequest.getDrillParamNames()+"] = ["+aRequest.getDrillParamValues()+"]");
	    
	    // A missing source RER and a missing target report are returned as failure results, not
	    // thrown.
	    ReportExecutionRequest sourceRer = reportExecutionRequestDao.selectById(aRequest.getSourceRerId());
	    if (sourceRer==null) return new SubmitDrillThroughRequestResult("Failed to find source RER with id ["+aRequest.getSourceRerId()+"]", SubmitDrillThroughRequestResult.FailureCode.NO_SUCH_SOURCE_RER);
	    
	    List reports = reportDao.selectByCrnPath(aRequest.getTargetXPath());
	    if (reports == null || reports.size() == 0)
			return new SubmitDrillThroughRequestResult("There is no report in the RCL Database with an xpath of ["+aRequest.getTargetXPath()+"]", SubmitDrillThroughRequestResult.FailureCode.NO_SUCH_REPORT);
	    
	    // This picks the first report whose path contains the user's root public content folder
	    // path. CollectionUtils.find returns null if none match, and that null is passed on as the
	    // report.
	    Report report = (Report)CollectionUtils.find(reports, new Predicate() {

			@Override
			public boolean evaluate(Object anObject) {
				return StringUtils.contains(((Report)anObject).getPath(), aRequest.getForUser().getRootPublicContentFolderPath());
			}
		});

        // Only the locale is set here. Everything else comes from the source request or the drill
        // values below.
        ReportExecutionInputs drillRei = new ReportExecutionInputs();
		drillRei.setOutputLocale(aRequest.getRclSessionContext()!=null?aRequest.getRclSessionContext().getRclLocale():null);
		
		// The stored source inputs are copied first, so removing parameters and merging cannot
		// change the source RER.
		ReportExecutionInputs sourceRei = (ReportExecutionInputs)Util.deepCopyBySerialization(sourceRer.getReportExecutionInputs()); // (DEEP COPY!) 
		// Parameters being drilled on are dropped from the copy, so the drill values replace them
		// rather than mixing with them.
		sourceRei.getParameterSet().removeMultipleParameters(aRequest.getDrillParamNames());
		mergeDrillReportExecutionInputs(sourceRei, drillRei); // starting set is now in (SOURCE RER out formats leads the way.)

		// Clear the drill-through parameters unless
		// source parameters are configured to cascade to the drill target.
		if(!RclEnvironment.isCascadeSourceParamsToDrill()) 
			drillRei.getParameterSet().clear();
		
		// Session-level parameters are added after the optional clear, so they are present whether
		// or not source parameters cascade.
		if (aRequest.getRclSessionContext()!=null)
			aRequest.getRclSessionContext().augmentParamSetWithSessionLevelParams(drillRei.getParameterSet());

		
		// augment the report execution inputs with the drill parameter name/value	        
        for (int i = 0; i < aRequest.getDrillParamNames().length; i++) 
        {
			// Names and values are read by the same index, so the values array must be at least as
			// long as the names array.
			String eachParamName = aRequest.getDrillParamNames()[i]; 
			String eachParamValue = aRequest.getDrillParamValues()[i];
			
			IReportParameter reportParam = drillRei.getParameterSet().addParameter(eachParamName);
			
			// A value starting with "<selectChoices>" holds several options. For example,
			// '<selectChoices><selectOption useValue="10" displayValue="Ten"/></selectChoices>'
			// adds display "Ten" with use value "10". Options with an empty use value are skipped,
			// and an empty display value falls back to the use value.
			if (eachParamValue != null && eachParamValue.startsWith("<selectChoices>")) {
				String[] selectOptions = StringUtils.substringsBetween(eachParamValue, "<selectOption", "/>");
				if (selectOptions != null) {
					for (String eachOption : selectOptions) {
						String useValue = StringEscapeUtils.unescapeXml(StringUtils.substringBetween(eachOption, "useValue=\"", "\""));
						String displayValue = StringEscapeUtils.unescapeXml(StringUtils.substringBetween(eachOption, "displayValue=\"", "\""));
						if (StringUtils.isNotEmpty(useValue)) {
							reportParam.addValue(StringUtils.isEmpty(displayValue) ? useValue : displayValue, useValue);
						}
					}
				}
			} else {
				reportParam.addValue(eachParamValue); 
			}   
        }		        
				
		// An override replaces every output preference with this single enabled format.
		if (aRequest.getOverrideOutputFormat()!=null)
		{
			drillRei.getOutputPreferences().clear();
			drillRei.getOutputPreferences().addOutputPreference(new OutputPreference(aRequest.getOverrideOutputFormat(), true));
		}

		// The drill request is filed in the same folder as its source request.
		ReportExecutionRequestFolder rerFolder = sourceRer.getParentFolder();
		ReportExecutionRequest rer = new ReportExecutionRequest(rerFolder, aRequest.getForUser(), report, aRequest.getRclSessionContext()!=null?aRequest.getRclSessionContext().getRclLocale():null);
		rer.setReportExecutionInputs(drillRei);
		rer.setDispatcherEndPoint(aRequest.getCrnEndPoint());
		rer.setSourceRer(sourceRer);
		
		// The drill request is prepared and submitted in this transaction. Only its new id is
		// returned, together with the source id.
		rer.prepareForSubmission(null, aRequest.getForUser(), aRequest.getRclSessionContext(), false); 
		Long drillRerId = submitRequest(rer).getReportExecutionRequestId();
		
		return new SubmitDrillThroughRequestResult(drillRerId, aRequest.getSourceRerId());
    }
	
	@Override
	@Transactional
    public SubmitDrillThroughRequestResult launchDrillThrough(Long aSourceRerId, final ContentStorePath aTargetXPath, String[] aDrillParamNames, String[] aDrillParamValues, IRclUser aForUser, String aCrnEndPoint, RclSessionContext aRclSessionContext)
    {
		DrillThroughRequest request = new DrillThroughRequest();
		request.setSourceRerId(aSourceRerId);
		request.setTargetXPath(aTargetXPath);
		request.setDrillParamNames(aDrillParamNames);
		request.setDrillParamValues(aDrillParamValues);
		request.setForUser(aForUser);
		request.setCrnEndPoint(aCrnEndPoint);
		request.setRclSessionContext(aRclSessionContext);
		
		return launch(request);
    }

	@Override
	@Transactional
	public SubmitRequestResult launchAnonymousReport(String aReportName, String aReportSpec, final ReportProfile aBasedOffProfile, ReportExecutionInputs aRei, IRclUser aForUser, final RclSessionContext aRclSessionContext)
	{
		// Defaults to an interactive run with origin "default".
		return launchAnonymousReport(aReportName, aReportSpec, aBasedOffProfile, aRei, aForUser, aRclSessionContext, ReportExecutionTypeEnum.INTERACTIVE, "default"); 
	}

	@Transactional
    public SubmitRequestResult launchAnonymousReport(String aReportName, String aReportSpec, final ReportProfile aBasedOffProfile, ReportExecutionInputs aRei, IRclUser aForUser, final RclSessionContext aRclSessionContext, ReportExecutionTypeEnum aType, String aOrigin)
    {
	    log.debug("launching anonymous report ["+aReportName+"]");
		AnonymousReport anonymousReport = new AnonymousReport(aReportName, aReportSpec, aForUser, aRclSessionContext!=null?aRclSessionContext.getRclLocale():null);
		anonymousReport.setOriginatedFromProfile(aBasedOffProfile);
		// The anonymous report is saved before the request that references it is built.
		anonymousReportDao.save(anonymousReport);

		ReportExecutionRequestFolder rerFolder = (aBasedOffProfile!=null)?aBasedOffProfile.getRerFolder():reportExecutionRequestFolderDao.selectByPath(aForUser.getRootPrivateRerFolderPath()); // the user's private folder when not based off a profile
		ReportExecutionRequest rer = new ReportExecutionRequest(rerFolder, aForUser, anonymousReport, aRclSessionContext!=null?aRclSessionContext.getRclLocale():null, aType);
		rer.setOrigin(aOrigin);			
		rer.setReportExecutionInputs(aRei);
		rer.prepareForSubmission(null, aForUser, aRclSessionContext, false);
		return submitRequest(rer);
    }
	
	@Override
	public AnonymousReport getAnonymousReport(Long anId)
	{
		return anonymousReportDao.selectById(anId);
	}
	
    /**
     * Copies parameters, output preferences and data source qualifiers from the source into the
     * destination. A null source leaves the destination unchanged.
     */
    private void mergeDrillReportExecutionInputs(ReportExecutionInputs aSrcReportExecutionInputs, ReportExecutionInputs aDestReportExecutionInputs)
	{
		if (aSrcReportExecutionInputs!=null)
	    {
			// The source parameter set is deep-copied, so the destination holds no shared
			// references to it.
			aDestReportExecutionInputs.getParameterSet().addAllParameters((ReportParameterSet)Util.deepCopyBySerialization(aSrcReportExecutionInputs.getParameterSet())); // by serialization. transients, etc.
					
			// Source output preferences are used only when the destination has none enabled, so
			// formats already chosen for the drill are kept.
			if (!aDestReportExecutionInputs.getOutputPreferences().hasEnabledOutputPreferences() && aSrcReportExecutionInputs.getOutputPreferences().hasEnabledOutputPreferences())
			{
				aDestReportExecutionInputs.getOutputPreferences().initialize(aSrcReportExecutionInputs.getOutputPreferences());
			}
			
			Collection<DataSourceQualifier> srcDataSourceQualifiers = aSrcReportExecutionInputs.getDataSourceQualifiers().getQualifiers();
			DataSourceSet destDataSources = aDestReportExecutionInputs.getDataSourceQualifiers();
			// Every source qualifier is added, on top of any already in the destination.
			for (DataSourceQualifier qualifier : srcDataSourceQualifiers) 
			{
				destDataSources.addQualifier(qualifier);
			}
	    }
	}
	
    @Override
	@Transactional
    public SubmitRequestResult submitRequest(ReportExecutionRequest aRequest) {
    	// Wraps the request in a one-element array for the batch form and returns its single
    	// result.
    	return submitRequest(new ReportExecutionRequest[] { aRequest })[0];
    }
	
}
