/*
 * Holds the state of the report execution inputs prompt page, which Struts fills from request
 * parameters and which actions set directly, and turns parts of it into JavaScript source or JSON
 * for the page. The getJs* getters build script text that declares arrays and pushes objects into
 * them, with string values escaped through commons-lang JavaScript escaping. getJsQuerySet loads
 * report and package metadata to choose which columns can be filtered and which get a value
 * picker, and records a localized filterMessage when none can. crnReport, targetReport,
 * availableDestinations, reportParameterInfo and both execution-input objects must be set before
 * the getters that read them run, or those getters fail with a NullPointerException.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.ftl.web.WebUtil;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportDataItemMetaData;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportMetaData;
import com.zennoza.rcl.core.ReportParameterInfo;
import com.zennoza.rcl.core.ReportQueryMetaData;
import com.zennoza.rcl.crn.CrnDataSourceConnection;
import com.zennoza.rcl.crn.CrnDataSourceSignon;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.crn.metadata.IPackageMetaDataNode;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.QueryItem;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;
import com.zennoza.rcl.crn.reportspec.BiQuerySet;
import com.zennoza.rcl.crn.reportspec.CrnList;
import com.zennoza.rcl.delivery.ReportOutputDestination;
import com.zennoza.rcl.metadata.PickParamValueHintEnum;
import com.zennoza.rcl.metadata.QueryItemMetaData;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.web.framework.AbstractRclForm;
import com.zennoza.rcl.web.js.BiQuerySetJsAdapter;
import com.zennoza.rcl.web.js.CrnListJsAdapter;
import com.zennoza.rcl.web.js.ReportExecutionInputsJsAdapter;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.MessageSource;

/**
 * Form for when the user is prompted for Report Execution Inputs
 * 
 */
public class EditReportExecutionInputsForm extends AbstractRclForm
{
	/**
	 * Used only by getJsQuerySet, for debug tracing and for logging the failure it absorbs.
	 */
	private static final Log log = LogFactory.getLog(EditReportExecutionInputsForm.class);

	private String initialEntryPoint;
	private String currentStage;
	private String reiXml;
	private String defaultReiXml;
	private ReportExecutionInputs reportExecutioninputs;
	private ReportExecutionInputs defaultReportExecutioninputs;
	/**
	 * Holds ReportParameterInfo elements; getJsReportParameterInfo casts each element to that
	 * type.
	 */
	private Set reportParameterInfo;
	private String viewGesture;
	private String jumpTo;
	/**
	 * Starts as "none"; reset below does not restore this value.
	 */
	private String onFinishAction = "none";
	private String saveAsNewProfileName;
	/**
	 * Holds ReportOutputDestination elements; getJsDestinations and toJSONObject cast each element
	 * to that type.
	 */
	private List availableDestinations;
	private String targetName;
	private Long targetId;
	private String targetType;
	private Long saveToFolderId;
	private String saveToFolderPath;
	/**
	 * Decides isSaveEnabled: a private profile can always be saved, a shared one only by security
	 * admins.
	 */
	private boolean privateProfile;
	private String customPromptUrl;
	private boolean hasCustomPrompt;
	private boolean canBurst;
	private boolean fromDeepLinkAction;

	/**
	 * Stays null unless getJsQuerySet finds no filterable query or fails, in which case it gets
	 * the localized "filters not available" text.
	 */
	private String filterMessage = null;
	private String selectedColumnNames;
	private String allSelectedColumnNames;

	private List queries;
	private List packages;

	private String query;

	/**
	 * Supplies the query set, list objects and model path, so getBiQueries, getJsVisualContainers,
	 * getJsPackagePath and getJsQuerySet all need it set; toJSONObject is the only reader that
	 * tolerates null.
	 */
	private CrnReport crnReport;

	private String connectionSearchPath;
	private CrnDataSourceConnection crnDataSourceConnection;
	private List<CrnDataSourceConnection> crnDataSourceConnections;
	private List<CrnDataSourceSignon> crnDataSourceSignons;

	/**
	 * getJsQuerySet may replace this reference with a freshly scanned report when the current one
	 * has no metadata.
	 */
	private Report targetReport;

	private Long emailServerDestinationId;

	private String queryItemRef;
	private String displayItemRef;
	private String crnPackage;
	private String relation;

	private Long launchNodeId;
	private Integer launchNodeType;
	private Long rerId;
	private List generatedSql;

	/**
	 * Struts calls reset before copying request parameters into the form. This form itself clears
	 * only fromDeepLinkAction, so a request that omits that parameter leaves it false rather than
	 * carrying over an earlier true.
	 */
	public void reset(ActionMapping aMapping, HttpServletRequest aRequest)
	{
		super.reset(aMapping, aRequest);
		fromDeepLinkAction = false;
	}

	/**
	 * @return Returns the initialEntryPoint.
	 */
	public String getInitialEntryPoint()
	{
		return initialEntryPoint;
	}

	/**
	 * @param aInitialEntryPoint
	 *            The initialEntryPoint to set.
	 */
	public void setInitialEntryPoint(String aInitialEntryPoint)
	{
		initialEntryPoint = aInitialEntryPoint;
	}

	/**
	 * The result is true for a private profile. Otherwise it depends on whether the caller of the
	 * current request holds one of the configured security admin groups.
	 */
	public boolean isSaveEnabled()
	{
		if (isPrivateProfile())
		{
			return true;
		}
		else
		{
			return WebUtil.isCallerMemberOfRole(getActionContext().getRequest(), RclEnvironment.getRclSecurityAdminGroupsArray());
		}
	}

	/**
	 * @return Returns the reiXml.
	 */
	public String getReiXml()
	{
		return reiXml;
	}

	/**
	 * @param aReiXml
	 *            The reiXml to set.
	 */
	public void setReiXml(String aReiXml)
	{
		reiXml = aReiXml;
	}

	/**
	 * @return Returns the defaultReiXml.
	 */
	public String getDefaultReiXml()
	{
		return defaultReiXml;
	}

	/**
	 * @param aDefaultReiXml
	 *            The defaultReiXml to set.
	 */
	public void setDefaultReiXml(String aDefaultReiXml)
	{
		defaultReiXml = aDefaultReiXml;
	}

	/**
	 * @return Returns the reportExecutioninputs.
	 */
	public ReportExecutionInputs getReportExecutioninputs()
	{
		return reportExecutioninputs;
	}

	/**
	 * @param aReportExecutioninputs
	 *            The reportExecutioninputs to set.
	 */
	public void setReportExecutioninputs(ReportExecutionInputs aReportExecutioninputs)
	{
		reportExecutioninputs = aReportExecutioninputs;
	}

	/**
	 * @return Returns the default reportExecutioninputs.
	 */
	public ReportExecutionInputs getDefaultReportExecutioninputs()
	{
		return defaultReportExecutioninputs;
	}

	/**
	 * @param aDefaultReportExecutioninputs
	 *            The defaultReportExecutioninputs to set.
	 */
	public void setDefaultReportExecutioninputs(ReportExecutionInputs aDefaultReportExecutioninputs)
	{
		defaultReportExecutioninputs = aDefaultReportExecutioninputs;
	}

	/**
	 * @return Returns the jumpTo.
	 */
	public String getJumpTo()
	{
		return jumpTo;
	}

	/**
	 * @param aJumpTo
	 *            The jumpTo to set.
	 */
	public void setJumpTo(String aJumpTo)
	{
		jumpTo = aJumpTo;
	}

	/**
	 * @return Returns the viewGesture.
	 */
	public String getViewGesture()
	{
		return viewGesture;
	}

	/**
	 * @param aViewGesture
	 *            The viewGesture to set.
	 */
	public void setViewGesture(String aViewGesture)
	{
		viewGesture = aViewGesture;
	}

	/**
	 * @return Returns the targetId.
	 */
	public Long getTargetId()
	{
		return targetId;
	}

	/**
	 * @param aReportProfileId
	 *            The targetId to set.
	 */
	public void setTargetId(Long aReportProfileId)
	{
		targetId = aReportProfileId;
	}

	/**
	 * @return Returns the targetName.
	 */
	public String getTargetName()
	{
		return targetName;
	}

	/**
	 * @param aReportProfileName
	 *            The targetName to set.
	 */
	public void setTargetName(String aReportProfileName)
	{
		targetName = aReportProfileName;
	}

	/**
	 * @return Returns the currentStage.
	 */
	public String getCurrentStage()
	{
		return currentStage;
	}

	/**
	 * @param aCurrentStage
	 *            The currentStage to set.
	 */
	public void setCurrentStage(String aCurrentStage)
	{
		currentStage = aCurrentStage;
	}

	/**
	 * @return Returns the saveAsNewProfileName.
	 */
	public String getSaveAsNewProfileName()
	{
		return saveAsNewProfileName;
	}

	/**
	 * @param aSaveAsNewProfileName
	 *            The saveAsNewProfileName to set.
	 */
	public void setSaveAsNewProfileName(String aSaveAsNewProfileName)
	{
		saveAsNewProfileName = aSaveAsNewProfileName;
	}

	/**
	 * @return Returns true if the current report has a custom prompt
	 */
	public boolean isHasCustomPrompt()
	{
		return hasCustomPrompt;
	}

	/**
	 * @return Returns true if the current report is burstable
	 */
	public boolean isCanBurst()
	{
		return canBurst;
	}

	public void setCanBurst(boolean aCanBurst)
	{
		canBurst = aCanBurst;
	}

	/**
	 * @param aHasCustomPrompt
	 *            The value to set
	 */
	public void setHasCustomPrompt(boolean aHasCustomPrompt)
	{
		hasCustomPrompt = aHasCustomPrompt;
	}

	/**
	 * @return Returns the onFinishAction.
	 */
	public String getOnFinishAction()
	{
		return onFinishAction;
	}

	/**
	 * @param aOnFinishAction
	 *            The value to set.
	 */
	public void setOnFinishAction(String aOnFinishAction)
	{
		onFinishAction = aOnFinishAction;
	}

	/**
	 * @return Returns the launchNodeId.
	 */
	public Long getLaunchNodeId()
	{
		return launchNodeId;
	}

	/**
	 * @param aLaunchNodeId
	 *            The value to set.
	 */
	public void setLaunchNodeId(Long aLaunchNodeId)
	{
		launchNodeId = aLaunchNodeId;
	}

	/**
	 * @return Returns the launchNodeType.
	 */
	public Integer getLaunchNodeType()
	{
		return launchNodeType;
	}

	/**
	 * Maps the numeric launchNodeType through parseFromValue; getTargetTypeAsEnum instead parses
	 * the string targetType by name.
	 */
	public ContentNodeTypeEnum getLaunchNodeTypeAsEnum()
	{
		return ContentNodeTypeEnum.parseFromValue(getLaunchNodeType());
	}

	/**
	 * @param aLaunchNodeType
	 *            The value to set.
	 */
	public void setLaunchNodeType(Integer aLaunchNodeType)
	{
		launchNodeType = aLaunchNodeType;
	}

	/**
	 * @return Returns the saveToFolderId.
	 */
	public Long getSaveToFolderId()
	{
		return saveToFolderId;
	}

	/**
	 * @param aSaveToFolderId
	 *            The saveToFolderId to set.
	 */
	public void setSaveToFolderId(Long aSaveToFolderId)
	{
		saveToFolderId = aSaveToFolderId;
	}

	/**
	 * @return the customPromptUrl
	 */
	public String getCustomPromptUrl()
	{
		return customPromptUrl;
	}

	/**
	 * @param aCustomPromptUrl
	 *            the customPromptUrl to set
	 */
	public void setCustomPromptUrl(String aCustomPromptUrl)
	{
		this.customPromptUrl = aCustomPromptUrl;
	}

	/**
	 * @return Returns the targetType.
	 */
	public String getTargetType()
	{
		return targetType;
	}

	/**
	 * @return Returns the targetTypeAsEnum.
	 */
	public ContentNodeTypeEnum getTargetTypeAsEnum()
	{
		return ContentNodeTypeEnum.parseFromName(targetType);
	}

	/**
	 * @param aTargetType
	 *            The targetType to set.
	 */
	public void setTargetType(String aTargetType)
	{
		targetType = aTargetType;
	}

	public boolean isPrivateProfile()
	{
		return privateProfile;
	}

	public void setPrivateProfile(boolean aPrivateProfile)
	{
		privateProfile = aPrivateProfile;
	}

	/**
	 * @return Returns the saveToFolderPath.
	 */
	public String getSaveToFolderPath()
	{
		return saveToFolderPath;
	}

	/**
	 * @param aSaveToFolderPath
	 *            The saveToFolderPath to set.
	 */
	public void setSaveToFolderPath(String aSaveToFolderPath)
	{
		saveToFolderPath = aSaveToFolderPath;
	}

	public String getSelectedColumnNames()
	{
		return selectedColumnNames;
	}

	public void setSelectedColumnNames(String aSelectedColumnNames)
	{
		selectedColumnNames = aSelectedColumnNames;
	}
	
	public String getAllSelectedColumnNames()
	{
		return allSelectedColumnNames;
	}

	public void setAllSelectedColumnNames(String aAllSelectedColumnNames)
	{
		allSelectedColumnNames = aAllSelectedColumnNames;
	}

	public String getQueryItemRef()
	{
		return queryItemRef;
	}

	public void setQueryItemRef(String aQueryItemRef)
	{
		queryItemRef = aQueryItemRef;
	}

	public String getDisplayItemRef()
	{
		return displayItemRef;
	}

	public void setDisplayItemRef(String aDisplayItemRef)
	{
		displayItemRef = aDisplayItemRef;
	}

	public String getCrnPackage()
	{
		return crnPackage;
	}

	public void setCrnPackage(String aCrnPackage)
	{
		crnPackage = aCrnPackage;
	}

	public String getRelation()
	{
		return relation;
	}

	public void setRelation(String aRelation)
	{
		relation = aRelation;
	}

	public List getQueries()
	{
		return queries;
	}

	public void setQueries(List aQueries)
	{
		queries = aQueries;
	}

	public String getQuery()
	{
		return query;
	}

	public void setQuery(String aQuery)
	{
		query = aQuery;
	}

	/**
	 * Reads straight from crnReport, so it fails if no report has been set.
	 */
	public BiQuerySet getBiQueries()
	{
		return crnReport.getQuerySet();
	}

	/**
	 * Converts the same query set that getBiQueries returns into script text.
	 */
	public String getJsBiQuerySet()
	{
		return BiQuerySetJsAdapter.toJsBiQuerySet(getBiQueries());
	}
	
	public String getFilterMessage()
	{
		return filterMessage;
	}
	
	public void setFilterMessage(String aFilterMessage)
	{
		filterMessage = aFilterMessage;
	}
	
	public CrnReport getCrnReport()
	{
		return crnReport;
	}
	
	public void setCrnReport(CrnReport aCrnReport)
	{
		this.crnReport = aCrnReport;
	}
	
	public void setTargetReport(Report aTargetReport)
	{
		this.targetReport = aTargetReport;
	}

	public Report getTargetReport()
	{
		return this.targetReport;
	}

	/**
	 * @return Returns the rerId.
	 */
	public Long getRerId()
	{
		return rerId;
	}

	/**
	 * @param aRerId
	 *            The value to set.
	 */
	public void setRerId(Long aRerId)
	{
		rerId = aRerId;
	}

	/**
	 * Read live from the current user's organization on each call, unlike availableDestinations,
	 * which an action sets.
	 */
	public Set getDestinations()
	{
		return getActionContext().getCurrentUser().getOrganization().getDestinations();
	}

	public List getAvailableDestinations()
	{
		return availableDestinations;
	}

	public void setAvailableDestinations(List aDestinations)
	{
		availableDestinations = aDestinations;
	}

	public List getPackages()
	{
		return packages;
	}

	public void setPackages(List aPackages)
	{
		packages = aPackages;
	}

	/**
	 * Emits one constructor call and push per destination whose permitted roles include the
	 * current user; other destinations are left out. For example, a permitted destination with id
	 * 7, named "Mail", produces new ReportOutputDestination('7', 'Mail', '<agent class>',
	 * DeliveryTypeEnum.<type name>) and then a push. Reusing the var outputDestination declaration
	 * on each pass is fine because each object is pushed before the next one replaces it.
	 */
	public String getJsDestinations()
	{
		StringBuffer js = new StringBuffer(1024);
		js.append("var availableDestinations = [];\n");
		IRclUser user = getActionContext().getCurrentUser();
		for (Iterator iterator = availableDestinations.iterator(); iterator.hasNext();)
		{
			ReportOutputDestination outputDestination = (ReportOutputDestination) iterator.next();
			boolean hasPermittedRole = outputDestination.userHasPermittedRoles(user);
			if (hasPermittedRole)
			{
				// The delivery type name is written as a property reference on DeliveryTypeEnum,
				// not as a quoted string, so it must resolve as a JavaScript identifier.
				js.append("var outputDestination = new ReportOutputDestination('" + esc(outputDestination.getId().toString()) + "', '"
						+ esc(outputDestination.getName()) + "', '" + esc(outputDestination.getDeliveryAgentClassName()) + "', DeliveryTypeEnum."
						+ esc(outputDestination.getDeliveryType().getName()) + ");\n");

				js.append("availableDestinations.push(outputDestination);\n");
			}
			
		}
		return js.toString();
	}
	
	/**
	 * Writes the adapter's shared variable declarations once, then one block per list object in
	 * crnReport. The push after each block relies on that block having assigned crnList.
	 */
	public String getJsVisualContainers()
	{
		StringBuffer js = new StringBuffer(1024);
		js.append("var visualContainers = [];\n" + CrnListJsAdapter.getVariableDeclarations());
		CrnList[] listObjects = crnReport.getListObjects();
		for (int i=0; i<listObjects.length; i++)
		{
			// The false flag is passed on to CrnListJsAdapter unchanged; its meaning lies in that
			// adapter.
			js.append(CrnListJsAdapter.toJsCrnList(listObjects[i], false));

			js.append("visualContainers.push(crnList);\n");
		}

		return js.toString();
	}

	/**
	 * Writes the declarations, then the current inputs, then the default inputs, all to one
	 * PrintWriter, so the script keeps that order. Both reportExecutioninputs and
	 * defaultReportExecutioninputs must be non-null.
	 */
	public String getJsRei()
	{
		WriterToStringAdapter streamAdapter = new WriterToStringAdapter(4096);

		ReportExecutionInputsJsAdapter.writeVariableDeclarations(streamAdapter.getPrintWriter());
		ReportExecutionInputsJsAdapter.toJsReportExecutionInputs(reportExecutioninputs, streamAdapter.getPrintWriter());
		ReportExecutionInputsJsAdapter.toDefaultJsReportExecutionInputs(defaultReportExecutioninputs, streamAdapter.getPrintWriter());

		// Rendering this script also refreshes defaultReiXml, so that field's value depends on
		// whether this getter has already run.
		setDefaultReiXml(defaultReportExecutioninputs.getReiAsXml());

		return streamAdapter.toString();
	}

	public String getJsPackagePath()
	{
		// Escaped so the model path can sit inside a quoted JavaScript string on the page.
		return esc(getCrnReport().getSpecModelPath());
	}
	
	/**
	 * Escapes quotes, backslashes and control characters so a value can go inside a single-quoted
	 * JavaScript literal. commons-lang returns null for null input, and concatenation then writes
	 * the text null between the quotes.
	 */
	private String esc(String aValue)
	{
		return StringEscapeUtils.escapeJavaScript(aValue);
	}

	/**
	 * @return Returns the reportParameterInfo.
	 */
	public Set getReportParameterInfo()
	{
		return reportParameterInfo;
	}

	/**
	 * @param aReportParameterInfo
	 *            The reportParameterInfo to set.
	 */
	public void setReportParameterInfo(Set aReportParameterInfo)
	{
		reportParameterInfo = aReportParameterInfo;
	}

	public Long getEmailServerDestinationId()
	{
		return emailServerDestinationId;
	}

	public void setEmailServerDestinationId(Long aEmailServerDestinationId)
	{
		emailServerDestinationId = aEmailServerDestinationId;
	}

	/**
	 * @return Returns the sql.
	 */
	public List getGeneratedSql()
	{
		return generatedSql;
	}

	/**
	 * @param aGeneratedSql
	 *            The sql to set.
	 */
	public void setGeneratedSql(List aGeneratedSql)
	{
		generatedSql = aGeneratedSql;
	}

	public boolean isFromDeepLinkAction()
	{
		return fromDeepLinkAction;
	}

	public void setFromDeepLinkAction(boolean aFromDeepLinkAction)
	{
		fromDeepLinkAction = aFromDeepLinkAction;
	}

	public String getConnectionSearchPath()
	{
		return connectionSearchPath;
	}

	public void setConnectionSearchPath(String aPath)
	{
		connectionSearchPath = aPath;
	}

	/**
	 * No null check: crnDataSourceConnections must have been set before this is called.
	 */
	public int getCrnDataSourceConnectionsSize()
	{
		return crnDataSourceConnections.size();
	}

	/**
	 * Likewise requires crnDataSourceSignons to have been set.
	 */
	public int getCrnDataSourceSignonsSize()
	{
		return crnDataSourceSignons.size();
	}

	public CrnDataSourceConnection getCrnDataSourceConnection()
	{
		return crnDataSourceConnection;
	}

	public void setCrnDataSourceConnection(CrnDataSourceConnection aDataSourceConnection)
	{
		crnDataSourceConnection = aDataSourceConnection;
	}

	public List<CrnDataSourceConnection> getCrnDataSourceConnections()
	{
		return crnDataSourceConnections;
	}

	public void setCrnDataSourceConnections(List<CrnDataSourceConnection> aDataSourceConnections)
	{
		crnDataSourceConnections = aDataSourceConnections;
	}

	public List<CrnDataSourceSignon> getCrnDataSourceDataSourceSignons()
	{
		return crnDataSourceSignons;
	}

	public void setCrnDataSourceSignons(List<CrnDataSourceSignon> aDataSourceSignons)
	{
		crnDataSourceSignons = aDataSourceSignons;
	}

	/**
	 * Builds one ReportParameterInfo constructor call per element, in the set's iteration order.
	 * The two booleans are concatenated unquoted, so they appear as JavaScript true/false
	 * literals. For example, a parameter of type xs:string, single-valued, optional, named p1,
	 * gives new ReportParameterInfo('xs:string',false,true,'p1','<filter item>').
	 */
	public String getJsReportParameterInfo()
	{
		StringBuffer js = new StringBuffer(1024);

		js.append("var reportParameterInfo = [];\n");

		for (Iterator itor = reportParameterInfo.iterator(); itor.hasNext();)
		{
			ReportParameterInfo parameterInfo = (ReportParameterInfo) itor.next();

			js.append("reportParameterInfo.push(new ReportParameterInfo('" + esc(parameterInfo.getDataType()) + "'," + parameterInfo.isMultiValue() + ","
					+ parameterInfo.isOptional() + ",'" + esc(parameterInfo.getName()) + "','" + esc(parameterInfo.getModelFilterItem()) + "'));\n");
		}

		return js.toString();
	}

	/**
	 * Builds the filter choices for the page: a ReportQuery per report query that has visible data
	 * items, and a QueryItem per visible data item that supports runtime filters. Only queries
	 * with at least one such item are pushed into querySet. Every failure is caught, and the
	 * method then returns an empty querySet declaration so the page script still runs.
	 */
	public String getJsQuerySet()
	{
		try
		{
			StringBuffer js = new StringBuffer(3072);
			js.append("var querySet = new Array();\n");
			ReportMetaData reportMd = targetReport.getReportMetaData();
			QueryItemMetaData queryItemMetaData;
			// Metadata can be absent until the report has been scanned. The scan result replaces
			// targetReport, and the second read takes the metadata from the new object.
			if (reportMd == null)
			{
				log.debug("reportMetadata is null, so trying to lazily calculate it...");
				IContentManagementService contentManagementService = (IContentManagementService) AbstractRclAppContext.getAppContext().getBean(
						"contentManagementService");
				targetReport = contentManagementService.scanCognosForReportChanges(targetReport.getId());
				reportMd = targetReport.getReportMetaData();
			}
			Set queryMdSet = reportMd.getChildQueryMetadata();
			
			// The default Cognos configuration chooses an instance, and its service-account
			// credentials load the package metadata for the report's model path in the current
			// session's locale. That metadata is only needed for the value-picker fallback below.
			ICognosConfigurationService cognosConfigService = (ICognosConfigurationService) AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");
			ICognosRoutingDecision routingDecision = cognosConfigService.getDefaultConfiguration().chooseCognosInstance();
			
			PackageMetaData crnPackageMetaData = ReferenceDataCache.getInstance().getPackageMetaData(routingDecision.getCrnSettingsAndServiceAccountCredentials(),
					crnReport.getSpecModelPath(), RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale().getJavaLocale());
			
			// Counts queries that end up in querySet; zero after the loop triggers the "filters
			// not available" message.
			int nonEmptyQueryCount = 0;
			for (Iterator queryMdItor = queryMdSet.iterator(); queryMdItor.hasNext();)
			{
				ReportQueryMetaData eachQueryMd = (ReportQueryMetaData) queryMdItor.next();

				if (eachQueryMd.getNumberOfVisibleDataItems() == 0)
				{
					// only queries with visible data items are offered for filtering
					continue;
				}

				js.append("var query = new ReportQuery('" + StringEscapeUtils.escapeJavaScript(eachQueryMd.getName()) + "');\n");

				// A query whose visible items all lack runtime-filter support is still declared in
				// the script by the line above, but it is never pushed. For example, with three
				// queries, where one has no visible items, one has visible items that all lack
				// filter support, and one has two filterable items, the first writes nothing, the
				// second writes an unpushed ReportQuery, and nonEmptyQueryCount ends at 1.
				int filterableColumnCount = 0;

				for (Iterator dataItemItor = eachQueryMd.getVisibleChildDataItems().iterator(); dataItemItor.hasNext();)
				{
					ReportDataItemMetaData eachDataItemMd = (ReportDataItemMetaData) dataItemItor.next();

					if (!eachDataItemMd.isSupportsRuntimeFilters())
					{
						log.debug("skipping [" + eachDataItemMd.getName() + "] because its supportsRuntimeFilters flag is false");
						continue;
					}

					filterableColumnCount++;

					String dataType;
					boolean supportsValuePicker = false;

					// Type mapping: xs:dateTime and xs:date become DATETIME, xs:string becomes
					// STRING, and every other value, including null, becomes NUMBER. Only STRING
					// items can get a value picker.
					if ("xs:dateTime".equals(eachDataItemMd.getDataType()) || "xs:date".equals(eachDataItemMd.getDataType()))
					{
						dataType = "DATETIME";
					}
					else if ("xs:string".equals(eachDataItemMd.getDataType()))
					{
						dataType = "STRING";
						// A hint set on the data item itself takes precedence. Only a missing or
						// NONE hint falls back to the package node that the item's expression
						// references.
						if (eachDataItemMd.getPickValueParamHint() == null || PickParamValueHintEnum.NONE.equals(eachDataItemMd.getPickValueParamHint()))
						{
							// no hint on the data item, so fall back to the package's query item metadata
							IPackageMetaDataNode packageMdNode = crnPackageMetaData.getNodeByRef(eachDataItemMd.getExpression());
							if (packageMdNode != null && packageMdNode instanceof QueryItem)
							{
								queryItemMetaData = QueryItemMetaData.retrieveFromQueryItem((QueryItem) packageMdNode);
								if (queryItemMetaData != null)
								{
									// The picker is offered only for SHOW_DISTINCT_VALUES; every
									// other hint, or a node that is not a QueryItem, leaves it
									// false.
									supportsValuePicker = PickParamValueHintEnum.SHOW_DISTINCT_VALUES.equals(queryItemMetaData.getPickValueParamHint());
								}
							}

						}
						else
						{
							supportsValuePicker = PickParamValueHintEnum.SHOW_DISTINCT_VALUES.equals(eachDataItemMd.getPickValueParamHint());
						}

					}
					else
					{
						dataType = "NUMBER";
					}
					// supportsValuePicker is concatenated unquoted as a boolean literal, while
					// dataType is one of the three fixed words and needs no escaping.
					js.append("var queryItem = new QueryItem('" + esc(eachDataItemMd.getName()) + "', '" + esc(eachDataItemMd.getExpression()) + "', '" + dataType + "', "
							+ supportsValuePicker + ");\n" + "query.addQueryItem(queryItem);\n");
				}
				if (filterableColumnCount > 0)
				{
					nonEmptyQueryCount++;
					js.append("querySet.push(query);\n");
				}
			}
			// Covers both an empty metadata set and queries that have no filterable columns.
			if (nonEmptyQueryCount == 0)
			{
				log.debug("no non-empty queries");
				this.setFilterMessage(getLocalizedStrings().getMessage("profileWizard.filters.notAvailable", new Object[0], getUserLocale().getJavaLocale()));
			}

			return js.toString();
		}
		catch (Throwable e)
		{
			// Catching Throwable includes runtime errors such as a null targetReport or failed
			// metadata lookups. The page then gets the same localized message as the
			// no-filterable-query case, and the script declares an empty querySet.
			log.error("exception occurred [" + e.getMessage() + "]", e);
			MessageSource messageSource = getLocalizedStrings();
			this.setFilterMessage(messageSource.getMessage("profileWizard.filters.notAvailable", new Object[0], getUserLocale().getJavaLocale()));
			return "var querySet = new Array();\n";

		}

	}
	
	/**
	 * targetName is written as "" when null, while the other scalar fields may be written as null.
	 * targetReport and availableDestinations must be non-null; crnReport is optional.
	 */
	public JSONObject toJSONObject() throws Exception
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("targetType", getTargetType());
		jsonObject.put("targetName", getTargetName() != null ? getTargetName() : "");
		jsonObject.put("targetId", getTargetId());
		jsonObject.put("launchNodeId", getLaunchNodeId());
		jsonObject.put("crnPackage", getCrnPackage());
		jsonObject.put("report", getTargetReport().toJSONObject());
			
		List availableDestinations = getAvailableDestinations();
		JSONArray jsonArray = new JSONArray();
		// Every available destination is included here, with no permitted-role check, unlike
		// getJsDestinations.
		for (Object element : availableDestinations)
		{
			ReportOutputDestination reportOutputDestination = (ReportOutputDestination) element;
			jsonArray.add(reportOutputDestination.toJSONObject());
		}
		jsonObject.put("availableDestinations", jsonArray);
		
		// The crnReport key is left out entirely when no CRN report is set, rather than written as
		// null.
		if (this.crnReport != null) {
			jsonObject.put("crnReport", this.crnReport.toJSONObject());
		}	
		return jsonObject;
	}
}
