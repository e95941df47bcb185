/*
 * A persistent record of one report run that keeps its own deep copy of the target's execution
 * inputs, so later edits to the target do not change it. The constructor snapshots those inputs
 * and calls setTarget, which derives the concrete profile, anonymous-report and report ids that
 * getTargetType reads. prepareForSubmission must be called before the request is queued. It
 * finalises the inputs, may move the request to a user root folder, routes it to a Cognos instance
 * through chooseCognosInstance, copies the queue names and host details, and returns the
 * pre-launch test results. Status changes then go through setStatusAndTransitionTimes, and equals
 * and hashCode compare field values rather than identity.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.base.AbstractOwnableEntity;
import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.AnonymousReport;
import com.zennoza.rcl.core.CompositeReport;
import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.RerPreSubmissionTestResult;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.core.dao.ICognosConfigurationDao;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.config.ICognosConfiguration;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithmCriteria;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.scheduler.IScheduleOwnerStrategy;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.RclLocaleCache;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportExecutionRequest extends AbstractOwnableEntity implements Serializable {
	private final static Log log = LogFactory.getLog(ReportExecutionRequest.class);

	public ReportExecutionRequest() {
	}

	/**
	 * Delegates with a null type, which the full constructor turns into INTERACTIVE, so requests
	 * built this way are never SCHEDULED until setType or setScheduled says otherwise.
	 */
	public ReportExecutionRequest(ReportExecutionRequestFolder aParent,
			IRclUser aUser, 
			IReportExecutionRequestTarget aRequestTarget,
			RclLocale aRclLocale) {
		this(aParent,aUser,aRequestTarget,aRclLocale,null);
	}

	/**
	 * aRequestTarget must be non-null, because its execution inputs are read and copied here.
	 * aUser may be null, which leaves userLogon and userId null. A null aRclLocale means the
	 * copied inputs keep the target's own output locale.
	 */
	public ReportExecutionRequest(ReportExecutionRequestFolder aParent,
															IRclUser aUser,
															IReportExecutionRequestTarget aRequestTarget,
															RclLocale aRclLocale,
															ReportExecutionTypeEnum aType) {
		// The user passed to the superclass becomes the owner that chooseCognosInstance later asks
		// for CRN credentials.
		super(aUser);
		parentFolder = aParent;
		// setTarget runs before the inputs are copied, so the concrete target ids are already
		// filled in when the snapshot is taken.
		setTarget( aRequestTarget );
		userLogon = aUser != null ? aUser.getLogon() : null;
		userId = aUser != null ? aUser.getId() : null;
		type =  aType != null ? aType : ReportExecutionTypeEnum.INTERACTIVE;
		
		// copy the passed in REI so that we have a stable copy about it, even 
		// if the Report author subsequently changes it
		reportExecutionInputs = (ReportExecutionInputs) Util.deepCopyBySerialization(aRequestTarget.getReportExecutionInputs());
		// The fallback reads the target's live inputs, not the copy, but the two hold the same
		// locale at this point, so either source gives the same value.
		if (aRclLocale == null)
			aRclLocale = aRequestTarget.getReportExecutionInputs().getOutputLocale();
			
		// The locale is always written into the copy, never into the target's own inputs, so the
		// target stays unchanged.
		reportExecutionInputs.setOutputLocale(aRclLocale);
	}



	// ***************************************************************************
	//
	// Static Members
	//
	// ***************************************************************************

	private static final long serialVersionUID = 1L;



	// ***************************************************************************
	//
	// Instance Members
	//
	// ***************************************************************************

	private Long id;
	private Long reUseRerId;    // if this RER was re-used by RER-reuse as an optimization,
															// what was the source RER it point to...
	private int reUseHashCode;  // hash used to find RERs whose output can be re-used
	
	
	/**
	 * A no-argument instance starts with empty inputs rather than null, so
	 * generateDefaultReUseHashCode and the getters that read the output locale have an object to
	 * work on.
	 */
	private ReportExecutionInputs reportExecutionInputs = new ReportExecutionInputs();
	private TransitionTimes transitionTimes = new TransitionTimes();

	/**
	 * This is the "from" state for the first call to setStatusAndTransitionTimes, so the first
	 * recorded transition always starts at INITIAL.
	 */
	private ReportExecutionStatusEnum status = ReportExecutionStatusEnum.INITIAL;
	private ReportExecutionTypeEnum type =  ReportExecutionTypeEnum.INTERACTIVE;
	
	private String shortDescriptionXml;
	
	private String userLogon;
	private Long   userId;
	
	private String packagePath;
	private Long   cognosInstanceId;
	private String dispatcherEndPoint;
	private String gatewayEndpoint;
	private String originalReportSpecXml;
	private String modifiedReportSpecXml;
	private ContentStorePath modifiedSpecContentStorePath;
	
	/**
	 * Only setTarget should change this, because it also keeps the three concrete target fields
	 * below in step with it.
	 */
	private IReportExecutionRequestTarget target;
	
	private ReportExecutionRequestFolder parentFolder;
	private Set drillTargets;
	private ReportExecutionRequest sourceRer;  // if a drill-through, the RER we drilled from
	
	private Date expirationDate;
	private int numberOfErrors = 0;
	
	/**
	 * At most one of these three fields describes the kind of target, and getTargetType checks
	 * them in the order profile, anonymous, report.
	 */
	private Long targetReportProfileId;
	private AnonymousReport targetAnonymousReport;
	private Long targetReportId;
	private Date statsComputed;

	/**
	 * When false, this request is flagged as not to be matched for output re-use, whatever its
	 * reUseHashCode says.
	 */
	private boolean isReuseCandidate = true;  // otherwise user has override it off
	
	private Long reportSpecVersion;
	private Long packageVersion;
	/**
	 * Requests that never call setOrigin keep the literal "default", and that value takes part in
	 * equals and hashCode.
	 */
	private String origin = "default";
	private Long clientId;
	private String adfHostName;
	private String adfProcessName;
	
	private Set reportInstanceForCascadingDelete;
	private Set reportInstanceSummaryForCascadingDelete;
	private Set errorsForCascadingDelete;
	
	// these relationships are used to associate a RER with any ScheduleExecution that creates it (i.e. this RER is the guinea
	// pig for future runtime recurrences of the 'Schedule') OR with the schedule that spawns runtime Schedule Executions
	// for which a corresponding RER will be created by the ReportService to run in the Cognos Reporting Network
	private Long scheduleExecutionId;
	private Long scheduleId;

	// Don't forget to update equals() and hashCode() if you add instance members.


	// note that this member is NOT persisted... it represents that reference
	// to which Cognos routing algorithm was used to set the non-transient 
	// values 'cognosInstanceId', 'dispatcherEndPoint' and 'gatewayEndpoint'
	private ICognosRoutingDecision routingDecision; 
	
	// these are the target queue names selected at RER submission-time
	private String preExecuteQueueName;	
	private String executeQueueName;		
	private String downloadQueueName; 
	private String postExecuteQueueName;


	// ***************************************************************************
	//
	// Access
	//
	// ***************************************************************************


	public Long getId() {
		return id;
	}

	public void setId(Long aId) {
		id = aId;
	}

	public Long getReUseRerId() {
		return reUseRerId;
	}
	public void setReUseRerId(Long aReUseRerId) {
		reUseRerId = aReUseRerId;
	}
	/**
	 * True as soon as any source request id has been recorded, whatever that id's value.
	 */
	public boolean wasWinkedFromOtherRer() {
		return reUseRerId != null;
	}


	public int getReUseHashCode() {
		return reUseHashCode;
	}
	public void setReUseHashCode(int aReUseHashCode) {
		reUseHashCode = aReUseHashCode;
	}
	/**
	 * Returns 0 when the request has no inputs object, so a request built with null inputs still
	 * gets a hash. Otherwise the value comes entirely from the inputs, so two requests with equal
	 * inputs produce the same default re-use hash.
	 */
	public static int generateDefaultReUseHashCode(ReportExecutionRequest aRer) {
		ReportExecutionInputs rei = aRer.getReportExecutionInputs();
		if (rei != null)
			return rei.getDefaultReUseHashCode(); 
		return 0;
	}
	

	public Set getDrillTargets() {
		return drillTargets;
	}

	public void setDrillTargets(Set aDrillTargets) {
		drillTargets = aDrillTargets;
	}

	public ReportExecutionRequest getSourceRer() {
		return sourceRer;
	}

	public void setSourceRer(ReportExecutionRequest aSourceRer) {
		sourceRer = aSourceRer;
	}

	public String getUserLogon() {
		return userLogon;
	}

	public void setUserLogon(String aUserLogon) {
		userLogon = aUserLogon;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long aUserId) {
		userId = aUserId;
	}

	public ReportExecutionRequestFolder getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(ReportExecutionRequestFolder aParentFolder) {
		parentFolder = aParentFolder;
	}

	/** the RCL Object for which this object was created */

	@XmlElement(type = AbstractExecutableContentNode.class)
	public IReportExecutionRequestTarget getTarget() {
		return target;
	}
	
	/**
	 * The checks run in a fixed order of precedence. A SoftLink or ReportProfile target sets both
	 * a profile id and a report id, so it reports REPORT_PROFILE rather than REPORT. When all
	 * three fields are null, the fallback is the composite type.
	 */
	public ReportExecutionRequestTargetTypeEnum getTargetType() {
		if (targetReportProfileId != null)
			return ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE;
		
		if (targetAnonymousReport != null)
			return ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT;
			
		if (targetReportId != null)
			return ReportExecutionRequestTargetTypeEnum.REPORT;
			
		return ReportExecutionRequestTargetTypeEnum.COMPOSITE_REPORT__TARGET_TYPE;
	}

	/**
	 * Switching targets never leaves stale ids behind, because the ids are cleared first and only
	 * the branch that matches the new target refills them.
	 */
	public void setTarget(IReportExecutionRequestTarget aTarget) {
		target = aTarget;
		resetConcreteTargetIds();
		
		// A SoftLink records its target profile's id, plus the report behind that profile. It
		// reaches the report through getTargetProfile() and then getTargetReport(), so both of
		// those must be non-null.
		if (target instanceof SoftLink) {
			SoftLink softLink = (SoftLink) target;
			targetReportProfileId = softLink.getTargetProfile().getId();	
			targetReportId = softLink.getTargetProfile().getTargetReport().getId();
		}
		else if (target instanceof ReportProfile) {
			ReportProfile profile = (ReportProfile) target;
			targetReportProfileId = profile.getId();	
			targetReportId = profile.getTargetReport().getId();
		}
		else if (target instanceof AnonymousReport) {
			setTargetAnonymousReport( (AnonymousReport) target);	
		}
		else if (target instanceof Report) {
			targetReportId = ((Report)target).getId();
		}
		else
			log.warn("\n\n\n*** WARNING - don't know how to handle target of type [" + (target !=null ? target.getClass().getName() :"null") + "]");
		
	}
	
	private void resetConcreteTargetIds() {
		// reset all these and rely on setTarget() to populate them as required
		targetReportProfileId = null;
		targetAnonymousReport = null;
		targetReportId = null;
	}

	/** target name (in the output locale) of the RCL Object that caused this ReportExecutionRequest to be created */
	public String getTargetName() {
		// Uses the output locale held in this request's copied inputs, so the name follows the
		// locale chosen at construction or in prepareForSubmission.
		return getTarget().getName(reportExecutionInputs.getOutputLocale());
	}
	public String getTargetReportName() {
		return getTarget().getReportName(reportExecutionInputs.getOutputLocale());
	}
	
	/** foreign key assigned to associated ReportProfile for which this object was created */

	@XmlTransient
	public Long getTargetReportProfileId() {
		return targetReportProfileId;
	}

	protected void setTargetReportProfileId(Long aTargetReportProfileId) {
		targetReportProfileId = aTargetReportProfileId;
	}

	public AnonymousReport getTargetAnonymousReport() {
		return targetAnonymousReport;
	}

	protected void setTargetAnonymousReport(AnonymousReport aTargetAnonymousReport) {
		targetAnonymousReport = aTargetAnonymousReport;
	}

	/** foreign key assigned to associated Report for which this object was created */

	@XmlTransient
	public Long getTargetReportId() {
		return targetReportId;
	}

	protected void setTargetReportId(Long aTargetReportId) {
		targetReportId = aTargetReportId;
	}


	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date aExpirationDate) {
		expirationDate = aExpirationDate;
	}

	/**
	 * last state of Report Request execution
	 */

	@XmlTransient
	public ReportExecutionStatusEnum getStatus() {
		return status;
	}

	public void setStatus(ReportExecutionStatusEnum aStatus) {
		status = aStatus;
	}

	/**
	 * This throws if status has been set to null. The field starts at INITIAL, so it is non-null
	 * until then.
	 */
	public String getStatusAsString() {
		return status.toString();
	}
	

	
	/** set the end time for the given phase */
	public void setEndTimeFor(ReportExecutionStatusEnum aStatus) {
		// Marks only the end of the given phase and leaves status unchanged.
		// setStatusAndTransitionTimes handles a full transition.
		transitionTimes.setEndTime( aStatus);
	}

	/** happy path for recording a phase transition */
	public void setStatusAndTransitionTimes(ReportExecutionStatusEnum aStatus) {
		// The transition must be recorded before setStatus, because recordTransition receives the
		// current status as the "from" phase. Example: with status INITIAL, a call with the next
		// phase records INITIAL to that phase, and only then does status move.
		transitionTimes.recordTransition(status,aStatus);
		setStatus(aStatus);
	}

	@XmlTransient
	public ReportExecutionTypeEnum getType() {
		return type;
	}

	public void setType(ReportExecutionTypeEnum aType) {
		type = aType;
	}

	/**
	 * Like getStatusAsString, this relies on type being non-null. Both constructors ensure that,
	 * but setType(null) does not.
	 */
	public String getTypeAsString() {
		return type.toString();
	}

	public String getShortDescriptionXml() {
		return shortDescriptionXml;
	}

	public void setShortDescriptionXml(String aShortDescriptionXml) {
		shortDescriptionXml = aShortDescriptionXml;
	}




	public ReportExecutionInputs getReportExecutionInputs() {
		return reportExecutionInputs;
	}

	public void setReportExecutionInputs(ReportExecutionInputs aReportExecutionInputs) {
		this.reportExecutionInputs = aReportExecutionInputs;
	}
	
	public TransitionTimes getTransitionTimes() {
		return transitionTimes;
	}

	public void setTransitionTimes(TransitionTimes aTransitionTimes) {
		transitionTimes = aTransitionTimes;
	}
	
	
	/**
	 * id of the Cognos Instance that processed the Report Request  
	 */
	public Long getCognosInstanceId() {
		return cognosInstanceId;
	}

	public void setCognosInstanceId(Long aCognosInstanceId) {
		this.cognosInstanceId = aCognosInstanceId;
	}

	/**
	 * Endpoint of Cognos Dispatcher associated with the Cognos Service we hit to 
	 * execute the report 
	 */
	public String getDispatcherEndPoint() {
		return dispatcherEndPoint;
	}

	public String getGatewayEndpoint() {
		return gatewayEndpoint;
	}

	public void setGatewayEndpoint(String aGatewayEndpoint) {
		gatewayEndpoint = aGatewayEndpoint;
	}
	
	

	public String getOriginalReportSpecXml() {
		return originalReportSpecXml;
	}
	public void setOriginalReportSpecXml(String aOriginalReportSpecXml) {
		originalReportSpecXml = aOriginalReportSpecXml;
	}
	
	

	public String getPackagePath() {
		return packagePath;
	}

	public void setPackagePath(String aPackagePath) {
		packagePath = aPackagePath;
	}
	
	

	public ContentStorePath getModifiedSpecContentStorePath() {
		return modifiedSpecContentStorePath;
	}






	public void setModifiedSpecContentStorePath(ContentStorePath aModifiedSpecContentStorePath) {
		modifiedSpecContentStorePath = aModifiedSpecContentStorePath;
	}

	
	

	public String getModifiedReportSpecXml() {
		return modifiedReportSpecXml;
	}
	public void setModifiedReportSpecXml(String aModifiedReportSpecXml) {
		modifiedReportSpecXml = aModifiedReportSpecXml;
	}
	

	public void setDispatcherEndPoint(String aDispatcherEndPoint) {
		dispatcherEndPoint = aDispatcherEndPoint;
	}

	/**
	 * The folder id is always read from the current target, never stored here, so it changes if
	 * setTarget is called again.
	 */
	public Long getExecutedFromFolderId() {
		return getTarget().getExecutedFromFolderId();
	}

	public void setExecutedFromFolderId(Long aExecutedFromFolderId) {
	}

	
	public String getExecutedFromFolderName() {
		// This overload uses the system default locale, not this request's output locale as
		// getTargetName does.
		return getTarget().getExecutedFromFolderName(RclLocaleCache.getSystemDefaultLocale());
	}

	public String getExecutedFromFolderName(RclLocale aRclLocale) {
		return getTarget().getExecutedFromFolderName(aRclLocale);
	}
	
	public void setExecutedFromFolderName(String aExecutedFromFolderName) {
	}

	
	
	public boolean isScheduled() {
		// True only for SCHEDULED, so a null type or any other type reports false.
		return ReportExecutionTypeEnum.SCHEDULED.equals(type);
	}

	public void setScheduled(boolean aScheduled) {
		// Passing false forces INTERACTIVE and overwrites whatever type was there before, not only
		// SCHEDULED.
		type = aScheduled ? ReportExecutionTypeEnum.SCHEDULED : ReportExecutionTypeEnum.INTERACTIVE;
	}

	public int getNumberOfErrors() {
		return numberOfErrors;
	}


	public void setNumberOfErrors(int aNumberOfErrors) {
		numberOfErrors = aNumberOfErrors;
	}
	
	@XmlTransient
	protected Set getReportInstanceForCascadingDelete() {
		return reportInstanceForCascadingDelete;
	}

	protected void setReportInstanceForCascadingDelete(Set aReportInstanceForCascadingDelete) {
		reportInstanceForCascadingDelete = aReportInstanceForCascadingDelete;
	}

	@XmlTransient
	protected Set getReportInstanceSummaryForCascadingDelete() {
		return reportInstanceSummaryForCascadingDelete;
	}

	protected void setReportInstanceSummaryForCascadingDelete(Set aReportInstanceSummaryForCascadingDelete) {
		reportInstanceSummaryForCascadingDelete = aReportInstanceSummaryForCascadingDelete;
	}
	
	protected Set getErrorsForCascadingDelete() {
		return errorsForCascadingDelete;
	}

	protected void setErrorsForCascadingDelete(Set aErrorsForCascadingDelete) {
		errorsForCascadingDelete = aErrorsForCascadingDelete;
	}
	

	public Date getStatsComputed() {
		return statsComputed;
	}

	public void setStatsComputed(Date aDate) {
		statsComputed = aDate;
		
	}
	
	public boolean getIsReuseCandidate() {
		return isReuseCandidate;
	}
	public void setIsReuseCandidate(boolean aReuseCandidate) {
		isReuseCandidate = aReuseCandidate;
	}

	public Long getReportSpecVersion() {
		return reportSpecVersion;
	}
	public void setReportSpecVersion(Long aReportSpecVersion) {
		reportSpecVersion = aReportSpecVersion;
	}

	public Long getPackageVersion() {
		return packageVersion;
	}
	public void setPackageVersion(Long aPackageVersion) {
		packageVersion = aPackageVersion;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String aOrigin) {
		origin = aOrigin;
	}


	public Long getClientId() {
		return clientId;
	}

	public void setClientId(Long aClientId) {
		clientId = aClientId;
	}


	
	

	@XmlTransient
	@Transient
	public ICognosRoutingDecision getRoutingDecision() {
		// Once chooseCognosInstance has run, the stored decision is returned unchanged.
		if (routingDecision != null)
			return routingDecision;

		// Before any routing has run, a decision is made fresh on each call from the configuration
		// named "default", and it is not stored. Two such calls can therefore return different
		// instances.
		ICognosConfigurationDao dao =  (ICognosConfigurationDao) RclAppContext.getAppContext().getBean("cognosConfigurationDao");
		ICognosConfiguration configuration = dao.selectByName("default");
		return configuration.chooseCognosInstance();
	}


	

	public void setRoutingDecision(ICognosRoutingDecision aRoutingDecision) {
		this.routingDecision = aRoutingDecision;
	}
	

	public RerPreSubmissionTestResult prepareForSubmission( ReportExecutionInputs aOverrideRei,
																IRclUser aForUser,
																RclSessionContext aRclSessionContext,
																boolean aEnforcePreLaunchTests) {
		
		// The target is read once, and every branch below tests the same reference.
		IReportExecutionRequestTarget rerTarget = getTarget(); 


		// if caller passed us an explicit REI block, then we will *replace* the
		// potentially denormalized REI copy on the RER with these explicit values
		// caller should pass null to imply re-run the REI from the source report schedule/profile
		// but you can pass us an override
		if (aOverrideRei != null ) {
			log.debug("overriding default REI with explict values passed in...");
			// The override replaces the whole inputs object, so the default merge and locale steps
			// below operate on the override, not on the snapshot copied at construction.
			setReportExecutionInputs(aOverrideRei);
		}


		// merge in any default values that may be *missing* from the REI block

		if (rerTarget instanceof CompositeReport) {
			// Default inputs are merged only for targets that are neither composite nor anonymous.
			// The merge fills only missing values, so explicit values from the snapshot or the
			// override survive.
			log.debug("skipping merge of <default> parameters for CompositeReport");
		}
		else if (rerTarget instanceof AnonymousReport) {
			log.debug("skipping merge of <default> parameters for AnonymousReport");
		}
		else {
			// only the non-composite and non-anonymous case needs special treatment
			getReportExecutionInputs().mergeWithDefaults(rerTarget.getTargetReport().getDefaultReportExecutionInputs());
		}

		// output locale comes from the session, falling back to the request's own output locale
		// and then to the system default locale
		getReportExecutionInputs().setOutputLocale(aRclSessionContext != null && aRclSessionContext.getRclLocale() != null
				? aRclSessionContext.getRclLocale()
				: getReportExecutionInputs().getOutputLocale() != null
					? getReportExecutionInputs().getOutputLocale()
					: RclLocaleCache.getSystemDefaultLocale());

		// Merge in any session-level parameters
		if (aRclSessionContext != null)
			aRclSessionContext.augmentParamSetWithSessionLevelParams( getReportExecutionInputs().getParameterSet());

		// By this point the locale is fixed. The session locale wins, then the inputs' existing
		// locale, then the system default. For example, a null session with an inputs locale set
		// keeps that locale. Session parameters are also merged in, so the customer environment
		// sees the final inputs before it ensures its minimum values.
		IRclCustomerEnvironment customerEnv = (IRclCustomerEnvironment) AbstractRclAppContext.getAppContext().getBean("rclCustomerEnvironment");
		customerEnv.ensureMinimalRei(this);

		// if the user specified a specific persistent storagePath where this RER will go
		// then override the default parent folder
		String pathPermission = getReportExecutionInputs().getReportExecutionRequestFolderPath();
		// Only the exact strings "public" and "private" select a user root folder. Any other
		// value, including null, keeps the current parent folder. aForUser is read only in those
		// two cases.
		String rerFolderPathFromRei = null; 
		if ("public".equals(pathPermission))
			rerFolderPathFromRei = aForUser.getRootPublicRerFolderPath();
		else if ("private".equals(pathPermission))
			rerFolderPathFromRei = aForUser.getRootPrivateRerFolderPath();


		if (rerFolderPathFromRei != null) {
			IReportExecutionRequestFolderDao reportExecutionRequestFolderDao= (IReportExecutionRequestFolderDao) AbstractRclAppContext.getAppContext().getBean("reportExecutionRequestFolderDao");
			ReportExecutionRequestFolder rerFolderFromRei = reportExecutionRequestFolderDao.selectByPath(rerFolderPathFromRei);
			// If no folder exists at the resolved path, the request keeps its existing parent and
			// only a warning is logged, so submission continues.
			if (rerFolderFromRei != null)
				setParentFolder( rerFolderFromRei );
			else
				log.warn("failed to find rerFolderPathFromRei [" + rerFolderPathFromRei + "]");
		}


		// Routing must run before the pre-launch tests, because the permission test builds its
		// CrnFacade from this decision's credentials. The three copied values are the persisted
		// record of the otherwise non-persisted decision.
		chooseCognosInstance();
		cognosInstanceId = routingDecision.getCognosInstance().getId();
		dispatcherEndPoint = routingDecision.getCognosDispatcher().getEndpoint();
		gatewayEndpoint = routingDecision.getCognosGateway().getEndpoint();

		
		RerPreSubmissionTestResult preLaunchTestResults;
		
		// With tests disabled, or for composite and anonymous targets, the result is a fresh
		// RerPreSubmissionTestResult to which nothing is added here.
		if (aEnforcePreLaunchTests) {
			if ((rerTarget instanceof CompositeReport) || (rerTarget instanceof AnonymousReport)) {
				preLaunchTestResults = new RerPreSubmissionTestResult();
			}
			else {
				// When the environment does not require parameter checks, this starts from an
				// empty result, so only permission failures can then be added.
				preLaunchTestResults = RclEnvironment.getReportServiceShouldVerifyRequiredParameters()
						? rerTarget.getTargetReport().testIfInputsSatisfyRequirements( getReportExecutionInputs() )
						: new RerPreSubmissionTestResult();

				// The permission check talks to Cognos as the routed service account rather than
				// the requesting user, using the credentials taken from the routing decision
				// chosen above.
				if (RclEnvironment.getReportServiceShouldVerifyPermissions()) {
					RerPreSubmissionTestResult permissionResult = rerTarget.getTargetReport().testTargetReportPermissions(
							new CrnFacade(routingDecision.getCrnSettingsAndServiceAccountCredentials())
					);

					// Permission failures are appended to the parameter-check result, so the
					// caller receives a single result holding both kinds of failure.
					for (int i = 0; i < permissionResult.getFailureReasons().size(); i++) {
						preLaunchTestResults.addFailure( permissionResult.getFailureReasons().get(i) );
					}
				}
			}
		}
		else {
			preLaunchTestResults  = new RerPreSubmissionTestResult();
		}


		// The queue names are copied onto the request at submission time, so later changes to the
		// target do not alter where this request is queued.
		preExecuteQueueName = target.getPreExecuteQueueName();
		executeQueueName = target.getExecuteQueueName();
		downloadQueueName = target.getDownloadQueueName();
		postExecuteQueueName = target.getPostExecuteQueueName();
		
		// These record the host and process that prepared the request, so preparing it again on
		// another node overwrites them.
		adfHostName = Util.getLocalHostName();
		adfProcessName = Util.getProcessName();

		return preLaunchTestResults	;	
	}


	/**
	 * lookup and assign cognosInstance to be hit during execution, using the target's routing algorithm
	 * or the default configuration's one if the target has none
	 */

	protected ICognosRoutingDecision chooseCognosInstance() {
			// The target's own routing algorithm takes precedence. The default configuration's
			// algorithm is used only when the target has none.
			ICognosRoutingAlgorithm cognosRoutingAlgorithm = getTarget().getCognosRoutingAlgorithm();
			if (cognosRoutingAlgorithm == null) {
				log.debug("no routing algorithm associated with target [" + getTarget() + "], falling back to default for Cognos Instance");

				ICognosConfigurationService cognosConfigService = (ICognosConfigurationService) AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");
				ICognosConfiguration configuration =  cognosConfigService.getDefaultConfiguration();
				cognosRoutingAlgorithm = configuration.getRoutingAlgorithm();
			}

		// A request tied to a schedule execution gets its credentials from the schedule owner
		// strategy. Any other request uses the owner's own CRN credentials.
		IRclUser owner = getOwner();
		CrnCredentials crnCredentials;
			
		if (scheduleExecutionId != null) {
			IScheduleOwnerStrategy scheduleOwnerStrategy = (IScheduleOwnerStrategy) RclAppContext.getAppContext().getBean("scheduleOwnerStrat");
			crnCredentials = scheduleOwnerStrategy.getScheduleExecutionCredentials(owner);
		}
		else {
			crnCredentials = owner.getCrnCredentials();
		}

			// The criteria carry this request, the target's content store path and the chosen
			// credentials, under the keys "service.rer", "contentStorePath" and
			// "user.credentials", for the algorithm to use.
			ICognosRoutingAlgorithmCriteria routingContext = cognosRoutingAlgorithm.createCriteria();
			routingContext.addProperty("service.rer", this)
						.addProperty("contentStorePath",getTarget().getContentStorePath())
						.addProperty("user.credentials", crnCredentials);

			// The decision is stored in routingDecision, so getRoutingDecision and
			// prepareForSubmission read this same decision afterwards.
			routingDecision =  cognosRoutingAlgorithm.chooseCognosInstance(routingContext);
			
		return routingDecision;
	}

	
	/**
	 * @param aPreExecuteQueueName The preExecuteQueueName to set.
	 */
	public void setPreExecuteQueueName(String aPreExecuteQueueName) {
		preExecuteQueueName = aPreExecuteQueueName;
	}
	/**
	 * @param aExecuteQueueName The executeQueueName to set.
	 */
	public void setExecuteQueueName(String aExecuteQueueName) {
		executeQueueName = aExecuteQueueName;
	}
	/**
	 * @param aDownloadQueueName The downloadQueueName to set.
	 */
	public void setDownloadQueueName(String aDownloadQueueName) {
		downloadQueueName = aDownloadQueueName;
	}
	/**
	 * @param aPostExecuteQueueName The postExecuteQueueName to set.
	 */
	public void setPostExecuteQueueName(String aPostExecuteQueueName) {
		postExecuteQueueName = aPostExecuteQueueName;
	}

	/**
	 * @return Returns the preExecuteQueueName.
	 */
	public String getPreExecuteQueueName() {
		return preExecuteQueueName;
	}
	/**
	 * @return Returns the executeQueueName.
	 */
	public String getExecuteQueueName() {
		return executeQueueName;
	}
	/**
	 * @return Returns the downloadQueueName.
	 */
	public String getDownloadQueueName() {
		return downloadQueueName;
	}
	/**
	 * @return Returns the postExecuteQueueName.
	 */
	public String getPostExecuteQueueName() {
		return postExecuteQueueName;
	}


	public String getAdfHostName() {
		return adfHostName;
	}

	public void setAdfHostName(String aAdfHostName) {
		adfHostName = aAdfHostName;
	}

	public String getAdfProcessName() {
		return adfProcessName;
	}

	public void setAdfProcessName(String aAdfProcessName) {
		adfProcessName = aAdfProcessName;
	}
	

	// ***************************************************************************
	//
	// Behavior
	//
	// ***************************************************************************		

	@Override
	public boolean equals(Object anObject) {
		// Equality covers the inherited state plus most value fields. It leaves out id, userId,
		// reUse fields, drill targets, source request, error count, statsComputed, packagePath and
		// routingDecision, so requests differing only in those compare equal.
		if (this == anObject) return true;

		if (anObject == null ||
			!(anObject instanceof ReportExecutionRequest))
			return false;

		// The superclass check runs first, so differences in inherited state end the comparison
		// before any field here is read.
		if (!super.equals(anObject))
			return false;

		ReportExecutionRequest that = (ReportExecutionRequest) anObject;

		if (scheduleExecutionId != null ? !scheduleExecutionId.equals(that.scheduleExecutionId) : that.scheduleExecutionId != null) return false;
		if (scheduleId != null ? !scheduleId.equals(that.scheduleId) : that.scheduleId != null) return false;
		if (targetReportId != null ? !targetReportId.equals(that.targetReportId) : that.targetReportId != null)
			return false;
		if (targetReportProfileId != null ? !targetReportProfileId.equals(that.targetReportProfileId) : that.targetReportProfileId != null)
			return false;
		if (transitionTimes != null ? !transitionTimes.equals(that.transitionTimes) : that.transitionTimes != null)
			return false;
		if (userLogon != null ? !userLogon.equals(that.userLogon) : that.userLogon != null) return false;
		if (dispatcherEndPoint != null ? !dispatcherEndPoint.equals(that.dispatcherEndPoint) : that.dispatcherEndPoint != null)
			return false;
		if (gatewayEndpoint != null ? !gatewayEndpoint.equals(that.gatewayEndpoint) : that.gatewayEndpoint != null)
			return false;
		if (cognosInstanceId != null ? !cognosInstanceId.equals(that.cognosInstanceId) : that.cognosInstanceId != null)
			return false;
		if (expirationDate != null ? !expirationDate.equals(that.expirationDate) : that.expirationDate != null)
			return false;
		if (type != null ? !type.equals(that.type) : that.type != null) return false;
		if (reportExecutionInputs != null ? !reportExecutionInputs.equals(that.reportExecutionInputs) : that.reportExecutionInputs != null)
			return false;
		if (shortDescriptionXml != null ? !shortDescriptionXml.equals(that.shortDescriptionXml) : that.shortDescriptionXml != null)
			return false;
		if (status != null ? !status.equals(that.status) : that.status != null) return false;
		if (target != null ? !target.equals(that.target) : that.target != null) return false;
		if (targetAnonymousReport != null ? !targetAnonymousReport.equals(that.targetAnonymousReport) : that.targetAnonymousReport != null)
			return false;
		if (reportSpecVersion != null ? !reportSpecVersion.equals(that.reportSpecVersion) : that.reportSpecVersion != null) return false;
		if (packageVersion != null ? !packageVersion.equals(that.packageVersion) : that.packageVersion != null) return false;
		if (origin != null ? !origin.equals(that.origin) : that.origin != null) return false;
		if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null) return false;
		if (parentFolder != null ? !parentFolder.equals(that.getParentFolder()) : that.getParentFolder() != null) return false;
		// isReuseCandidate is compared here but not hashed, which still satisfies the equals and
		// hashCode contract because equal objects hash alike.
		if (isReuseCandidate != that.isReuseCandidate) return false;
		if (preExecuteQueueName != null ? !preExecuteQueueName.equals(that.preExecuteQueueName) : that.preExecuteQueueName != null) return false;
		if (executeQueueName != null ? !executeQueueName.equals(that.executeQueueName) : that.executeQueueName != null) return false;
		if (downloadQueueName != null ? !downloadQueueName.equals(that.downloadQueueName) : that.downloadQueueName != null) return false;
		if (postExecuteQueueName != null ? !postExecuteQueueName.equals(that.postExecuteQueueName) : that.postExecuteQueueName != null) return false;
		if (adfHostName != null ? !adfHostName.equals(that.adfHostName) : that.adfHostName != null) return false;
		if (adfProcessName != null ? !adfProcessName.equals(that.adfProcessName) : that.adfProcessName != null) return false;
		if (modifiedSpecContentStorePath != null ? !modifiedSpecContentStorePath.equals(that.modifiedSpecContentStorePath) : that.modifiedSpecContentStorePath != null) return false;
		if (modifiedReportSpecXml != null ? !modifiedReportSpecXml.equals(that.modifiedReportSpecXml) : that.modifiedReportSpecXml != null) return false;
		if (originalReportSpecXml != null ? !originalReportSpecXml.equals(that.originalReportSpecXml) : that.originalReportSpecXml != null) return false;

		return true;
	}

	
	@Override
	public int hashCode() {
		// Every hashed field is also compared in equals. The value shifts whenever one of them
		// changes, for example after setStatusAndTransitionTimes.
		int result = super.hashCode();
		// Each step multiplies by 29 and adds the next field's hash, with 0 for null, and int
		// overflow wraps silently. Example: with a super hash of 1 and scheduleExecutionId null,
		// the result after this line is 29.
		result = 29 * result + (scheduleExecutionId != null ? scheduleExecutionId.hashCode() : 0);
		result = 29 * result + (scheduleId != null ? scheduleId.hashCode() : 0);
		result = 29 * result + (reportExecutionInputs != null ? reportExecutionInputs.hashCode() : 0);
		result = 29 * result + (transitionTimes != null ? transitionTimes.hashCode() : 0);
		result = 29 * result + (status != null ? status.hashCode() : 0);
		result = 29 * result + (type != null ? type.hashCode() : 0);
		result = 29 * result + (shortDescriptionXml != null ? shortDescriptionXml.hashCode() : 0);
		result = 29 * result + (userLogon != null ? userLogon.hashCode() : 0);
		result = 29 * result + (dispatcherEndPoint != null ? dispatcherEndPoint.hashCode() : 0);
		result = 29 * result + (gatewayEndpoint != null ? gatewayEndpoint.hashCode() : 0);
		result = 29 * result + (cognosInstanceId != null ? cognosInstanceId.hashCode() : 0);
		result = 29 * result + (originalReportSpecXml != null ? originalReportSpecXml.hashCode() : 0);
		result = 29 * result + (modifiedReportSpecXml != null ? modifiedReportSpecXml.hashCode() : 0);
		result = 29 * result + (target != null ? target.hashCode() : 0);
		result = 29 * result + (parentFolder != null ? parentFolder.hashCode() : 0);
		result = 29 * result + (expirationDate != null ? expirationDate.hashCode() : 0);
		result = 29 * result + (targetReportProfileId != null ? targetReportProfileId.hashCode() : 0);
		result = 29 * result + (targetAnonymousReport != null ? targetAnonymousReport.hashCode() : 0);
		result = 29 * result + (targetReportId != null ? targetReportId.hashCode() : 0);
		result = 29 * result + (reportSpecVersion != null ? reportSpecVersion.hashCode() : 0);
		result = 29 * result + (packageVersion != null ? packageVersion.hashCode() : 0);
		result = 29 * result + (origin != null ? origin.hashCode() : 0);
		result = 29 * result + (clientId != null ? clientId.hashCode() : 0);
		result = 29 * result + (preExecuteQueueName != null ? preExecuteQueueName.hashCode() : 0);
		result = 29 * result + (executeQueueName != null ? executeQueueName.hashCode() : 0);
		result = 29 * result + (downloadQueueName != null ? downloadQueueName.hashCode() : 0);
		result = 29 * result + (postExecuteQueueName != null ? postExecuteQueueName.hashCode() : 0);
		result = 29 * result + (adfHostName != null ? adfHostName.hashCode() : 0);
		result = 29 * result + (adfProcessName != null ? adfProcessName.hashCode() : 0);
		result = 29 * result + (modifiedSpecContentStorePath != null ? modifiedSpecContentStorePath.hashCode() : 0);
		return result;
	}



	/**
	 * Double dispatch: the visitor's visit overload for ReportExecutionRequest receives this
	 * instance.
	 */
	public void accept(IReportExecutionRequestNodeVisitor aVisitor) {
		aVisitor.visit(this);
	}
	
	public Long getScheduleId() {
		return scheduleId;
	}
	public void setScheduleId(Long aScheduleId) {
		scheduleId = aScheduleId;
	}
	
	public Long getScheduleExecutionId() {
		return scheduleExecutionId;
	}
	public void setScheduleExecutionId(Long aScheduleExecutionId) {
		this.scheduleExecutionId = aScheduleExecutionId;
	}



}
