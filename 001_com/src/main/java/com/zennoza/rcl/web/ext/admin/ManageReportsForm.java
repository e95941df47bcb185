package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.IContentNodeWithContentStorePath;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportColumnDefinition;
import com.zennoza.rcl.core.RerProcessorChain;
import com.zennoza.rcl.reportservice.ReportFragment;
import com.zennoza.rcl.web.admin.ReportColumnDefinitionForm;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Struts action form behind the report administration screens. It holds the editable settings of
 * one report, the lists that fill its choice boxes, and the paging and sort state of the report
 * grid, and renders them as JSON.
 */
public class ManageReportsForm extends AbstractExtForm {
	private static final Log log = LogFactory.getLog(ManageReportsForm.class);

	private List allReports;
	
	private String reportName;
	private String reportXpath;
	private List parentFolders;
	private String parentFolderId;
	private List customPrompts;
	private String customPromptId;
	private Long reportId;
	private Long adjacentId;
	private String extraPromptParams;
	private String viewGesture;
	private List availableFragments;
	private List reportFragments;
	private String pageTitle;
	private String operation;
	private String reportValidationErrorMsg;
	private String reUseAlgorithm;
	private String reUseAlgorithmParameters;
	private boolean hidden;
	private boolean offline;
	private boolean drillInFrame;
	private Long[] targetReportId;
	private int fragmentCount;
	private String maxExecutionTime;
	
	private ReportColumnDefinitionForm[] reportColumnDefinitions = new ReportColumnDefinitionForm[1];
	private String doAppendixDefinitions;

	private boolean isDefinitionsUnavailable;

	// Nested Forms
	private ManagePermissionsForm permissionsForm = new ManagePermissionsForm();
	
	private List preProcessorChainList;
	private List outputProcessorChainList;
	private List postProcessorChainList;

	private Long preProcessorChainId;
	private Long outputProcessorChainId;
	private Long postProcessorChainId;
	
	private int start;
	private int limit;
	
	private String sort;
	private String dir;


	/**
	 * @return Returns the doAppendixDefinitions.
	 */
	public String getDoAppendixDefinitions() {
		return this.doAppendixDefinitions;
	}

	/**
	 * @param aDoAppendixDefinitions
	 *            The doAppendixDefinitions to set.
	 */
	public void setDoAppendixDefinitions(String aDoAppendixDefinitions) {
		this.doAppendixDefinitions = aDoAppendixDefinitions;
	}

	public void reset(ActionMapping aActionMapping, HttpServletRequest aServletRequest) {
		super.reset(aActionMapping, aServletRequest);

		allReports = null;
		
		reportName = null;
		reportXpath = null;
		customPrompts = null;
		// "-1" remains the prompt id unless setValuesFromReport finds a custom prompt on the
		// report.
		customPromptId = "-1";
		reportId = null;
		adjacentId = null;
		extraPromptParams = null;
		reportValidationErrorMsg = null;
		this.parentFolders = null;
		this.parentFolderId = null;
		viewGesture = null;
		pageTitle = null;
		operation = null;
		targetReportId = null;
		availableFragments = null;
		reportFragments = null;
		// An empty string rather than null, so getJsonReport writes an empty value for
		// maxExecutionTime.
		maxExecutionTime = "";

		// The default reuse algorithm, by class name. setValuesFromReport overwrites it for Report
		// nodes.
		reUseAlgorithm = "com.zennoza.rcl.reportservice.NoRerReUseAlgorithm";
		reUseAlgorithmParameters = null;
		fragmentCount = 0;
		offline = false;
		drillInFrame = false;

		if (aServletRequest.getParameter("reportColumnDefinitionsSize") != null) {
			// A value that is not a number throws NumberFormatException here. After clamping, a
			// negative size becomes an empty array, and a size of 500 with 12 request parameters
			// becomes 12.
			int reportColumnDefinitionArraySize = Integer.parseInt(aServletRequest
					.getParameter("reportColumnDefinitionsSize"));
			// every submitted column definition carries its own request parameters
			reportColumnDefinitionArraySize = Math.max(0, Math.min(reportColumnDefinitionArraySize,
					aServletRequest.getParameterMap().size()));
			// The array is replaced only when the size parameter is present. Without it, the array
			// from the previous use of this form stays in place.
			this.reportColumnDefinitions = new ReportColumnDefinitionForm[reportColumnDefinitionArraySize];
			// Every slot is filled before population, so indexed properties such as
			// reportColumnDefinitionFormInput[i] never land on a null element.
			for (int i = 0; i < reportColumnDefinitionArraySize; i++) {
				this.reportColumnDefinitions[i] = new ReportColumnDefinitionForm();
			}
		}
		this.permissionsForm.reset(aActionMapping, aServletRequest);
		
		start = 0;
		limit = 0;
		sort = null;
		dir = null;
		preProcessorChainId = null;
		outputProcessorChainId = null;
		postProcessorChainId = null;
	}

	/**
	 * @return Returns the maxExecutionTime.
	 */
	public String getMaxExecutionTime() {
		return this.maxExecutionTime;
	}

	/**
	 * @param aMaxExecutionTime
	 *            The maxExecutionTime to set.
	 */
	public void setMaxExecutionTime(String aMaxExecutionTime) {
		this.maxExecutionTime = aMaxExecutionTime;
	}

	/**
	 * @return Returns the reportName.
	 */
	public String getReportName() {
		return this.reportName;
	}

	/**
	 * @param aReportName
	 *            The reportName to set.
	 */
	public void setReportName(String aReportName) {
		this.reportName = aReportName;
	}

	/**
	 * @param aAvailableFragments
	 *            The availableFragments to set.
	 */
	public void setAvailableFragments(List aAvailableFragments) {
		this.availableFragments = aAvailableFragments;
	}

	/**
	 * @param aReportFragments
	 *            The reportFragments to set.
	 */
	public void setReportFragments(List aReportFragments) {
		this.reportFragments = aReportFragments;
	}

	/**
	 * @return Returns the availableFragments.
	 */
	public List getAvailableFragments() {
		return this.availableFragments;
	}

	/**
	 * @return Returns the reportFragments.
	 */
	public List getReportFragments() {
		return this.reportFragments;
	}

	/**
	 * @return Returns the fragmentCount.
	 */
	public int getFragmentCount() {
		return this.fragmentCount;
	}

	/**
	 * @param aFragmentCount
	 *            The fragmentCount to set.
	 */
	public void setFragmentCount(int aFragmentCount) {
		this.fragmentCount = aFragmentCount;
	}

	/**
	 * @return Returns the reportValidationErrorMsg.
	 */
	public String getReportValidationErrorMsg() {
		return this.reportValidationErrorMsg;
	}

	/**
	 * @param aReportValidationErrorMsg
	 *            The reportValidationErrorMsg to set.
	 */
	public void setReportValidationErrorMsg(String aReportValidationErrorMsg) {
		this.reportValidationErrorMsg = aReportValidationErrorMsg;
	}

	/**
	 * @return Returns the reportXpath.
	 */
	public String getReportXpath() {
		return reportXpath;
	}

	/**
	 * @param aReportXpath
	 *            The reportXpath to set.
	 */
	public void setReportXpath(String aReportXpath) {
		reportXpath = aReportXpath;
	}

	/**
	 * @return Returns the customPrompts.
	 */
	public List getCustomPrompts() {
		return customPrompts;
	}

	/**
	 * @param aCustomPrompts
	 *            The customPrompts to set.
	 */
	public void setCustomPrompts(List aCustomPrompts) {
		customPrompts = aCustomPrompts;
	}

	/**
	 * @return Returns the customPromptId.
	 */
	public String getCustomPromptId() {
		return customPromptId;
	}

	/**
	 * @param aCustomPromptId
	 *            The customPromptId to set.
	 */
	public void setCustomPromptId(String aCustomPromptId) {
		customPromptId = aCustomPromptId;
	}

	/**
	 * @return Returns the reportId.
	 */
	public Long getReportId() {
		return reportId;
	}

	/**
	 * @param aReportId
	 *            The reportId to set.
	 */
	public void setReportId(Long aReportId) {
		reportId = aReportId;
	}

	/**
	 * @return Returns the extraPromptParams.
	 */
	public String getExtraPromptParams() {
		return extraPromptParams;
	}

	/**
	 * @param aExtraPromptParams
	 *            The extraPromptParams to set.
	 */
	public void setExtraPromptParams(String aExtraPromptParams) {
		this.extraPromptParams = aExtraPromptParams;
	}

	/**
	 * @return Returns the parentFolders.
	 */
	public List getParentFolders() {
		return parentFolders;
	}

	/**
	 * @param aParentFolders
	 *            The parentFolders to set.
	 */
	public void setParentFolders(List aParentFolders) {
		this.parentFolders = aParentFolders;
	}

	/**
	 * @return Returns the parentFolderId.
	 */
	public String getParentFolderId() {
		return parentFolderId;
	}

	/**
	 * @param aParentFolderId
	 *            The parentFolderId to set.
	 */
	public void setParentFolderId(String aParentFolderId) {
		this.parentFolderId = aParentFolderId;
	}

	/**
	 * Copies the stored node into the form. Only Report nodes carry the reuse, prompt, offline,
	 * appendix, column definition and processor chain settings; other nodes set just the common
	 * fields. The node's content store path and parent folder must be non-null.
	 */
	public void setValuesFromReport(IContentNodeWithContentStorePath aNode, RclLocale aRclLocale) {
		setReportName(aNode.getName(aRclLocale));
		setReportXpath(aNode.getContentStorePath().getValue());
		setReportId(aNode.getId());
		setHidden(aNode.isHidden());
		setParentFolderId(aNode.getParentFolder().getPath());

		if (aNode instanceof Report) {
			Report report = (Report) aNode;
			setReUseAlgorithm(report.getReUseAlgorithm());
			setReUseAlgorithmParameters(report.getReUseAlgorithmParameters());
			// Without a custom prompt, customPromptId and extraPromptParams keep their current
			// values.
			if (report.hasCustomPrompt()) {
				setCustomPromptId(report.getCustomPromptAssociation().getCustomPrompt().getId().toString());
				setExtraPromptParams(report.getCustomPromptAssociation().getExtraPromptParams());
			}
			setOffline(report.isOffline());
			setDrillInFrame(report.isDrillInFrame());
			setDrillInFrame(report.isDrillInFrame());
			// The boolean is stored as the strings "yes" and "no", which is also how getJsonReport
			// sends it.
			setDoAppendixDefinitions(report.getIsShowColDefsInAppendix() ? "yes" : "no");

			List columnDefinitionsSet = report.getReportColumnDefinitions();
			// A null or empty list leaves the column definition array unchanged.
			if (columnDefinitionsSet != null && columnDefinitionsSet.size() != 0) {
				ReportColumnDefinitionForm[] columnDefinitionsArray = new ReportColumnDefinitionForm[columnDefinitionsSet
						.size()];
				Iterator iter = columnDefinitionsSet.iterator();
				int i = 0;
				// Array order follows the list iterator. Every definition loaded from a report is
				// marked as overridden.
				while (iter.hasNext()) {
					ReportColumnDefinition reportColumnDefinition = (ReportColumnDefinition) iter.next();
					ReportColumnDefinitionForm columnDefinitionForm = new ReportColumnDefinitionForm();
					columnDefinitionForm.setReportColumnDefinitionId(reportColumnDefinition
							.getReportColumnDefinitionId().toString());
					columnDefinitionForm.setReportColumn(reportColumnDefinition.getReportColumn());
					columnDefinitionForm.setDefinition(reportColumnDefinition.getColumnDefinition());
					columnDefinitionForm.setRef(reportColumnDefinition.getRef());
					columnDefinitionForm.setIsFMOverriden(true);
					columnDefinitionsArray[i] = columnDefinitionForm;
					i++;
				}
				setReportColumnDefinitions(columnDefinitionsArray);
			}

			// A missing chain leaves the matching id field unchanged rather than clearing it.
			if (report.getRerPreExecutionProcessorsChain() != null) {
				setPreProcessorChainId(report.getRerPreExecutionProcessorsChain().getId());
			}

			if (report.getRerOutputExecutionProcessorsChain() != null) {
				setOutputProcessorChainId(report.getRerOutputExecutionProcessorsChain().getId());
			}

			if (report.getRerPostExecutionProcessorsChain() != null) {
				setPostProcessorChainId(report.getRerPostExecutionProcessorsChain().getId());
			}

		}
	}

	/**
	 * @return Returns the allReports.
	 */
	public List getAllReports() {
		return allReports;
	}

	/**
	 * @param aAllReports
	 *            The allReports to set.
	 */
	public void setAllReports(List aAllReports) {
		allReports = aAllReports;
	}

	/**
	 * @return Returns the viewGesture.
	 */
	public String getViewGesture() {
		return viewGesture;
	}

	/**
	 * @param aViewGesture
	 *            The viewGesture to set.
	 */
	public void setViewGesture(String aViewGesture) {
		viewGesture = aViewGesture;
	}

	/**
	 * @return Returns the pageTitle.
	 */
	public String getPageTitle() {
		return pageTitle;
	}

	/**
	 * @param aPageTitle
	 *            The pageTitle to set.
	 */
	public void setPageTitle(String aPageTitle) {
		pageTitle = aPageTitle;
	}

	/**
	 * @return Returns the operation.
	 */
	public String getOperation() {
		return operation;
	}

	/**
	 * @param aOperation
	 *            The operation to set.
	 */
	public void setOperation(String aOperation) {
		operation = aOperation;
	}

	/**
	 * @return Returns the reUseAlgorithm.
	 */
	public String getReUseAlgorithm() {
		return reUseAlgorithm;
	}

	/**
	 * @param aReUseAlgorithm
	 *            The reUseAlgorithm to set.
	 */
	public void setReUseAlgorithm(String aReUseAlgorithm) {
		reUseAlgorithm = aReUseAlgorithm;
	}

	/**
	 * @return Returns the reUseAlgorithmParameters.
	 */
	public String getReUseAlgorithmParameters() {
		return reUseAlgorithmParameters;
	}

	/**
	 * @param aReUseAlgorithmParameters
	 *            The reUseAlgorithmParameters to set.
	 */
	public void setReUseAlgorithmParameters(String aReUseAlgorithmParameters) {
		reUseAlgorithmParameters = aReUseAlgorithmParameters;
	}

	/**
	 * @return Returns the hidden.
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * @param aHidden
	 *            The hidden to set.
	 */
	public void setHidden(boolean aHidden) {
		hidden = aHidden;
	}

	/**
	 * @return Returns the offline.
	 */
	public boolean isOffline() {
		return offline;
	}

	/**
	 * @param aOffline
	 *            The offline to set.
	 */
	public void setOffline(boolean aOffline) {
		offline = aOffline;
	}

	/**
	 * @return Returns the drillInFrame.
	 */
	public boolean isDrillInFrame() {
		return drillInFrame;
	}

	/**
	 * @param aDrillInFrame
	 *            The drillInFrame to set.
	 */
	public void setDrillInFrame(boolean aDrillInFrame) {
		drillInFrame = aDrillInFrame;
	}

	/**
	 * @return Returns the targetReportId.
	 */
	public Long[] getTargetReportId() {
		return targetReportId;
	}

	/**
	 * @param aTargetReportId
	 *            The targetReportId to set.
	 */
	public void setTargetReportId(Long[] aTargetReportId) {
		targetReportId = aTargetReportId;
	}

	/**
	 * @return Returns the adjacentId.
	 */
	public Long getAdjacentId() {
		return adjacentId;
	}

	/**
	 * @param aAdjacentId
	 *            The adjacentId to set.
	 */
	public void setAdjacentId(Long aAdjacentId) {
		adjacentId = aAdjacentId;
	}

	/**
	 * @return Returns the reportColumnDefinitions.
	 */
	public ReportColumnDefinitionForm[] getReportColumnDefinitions() {
		// This guarantees at least one non-null entry for the page to bind to. An empty array
		// becomes a single new form. Only slot 0 is filled here; later slots are left as they are.
		if (this.reportColumnDefinitions.length == 0) {
			this.reportColumnDefinitions = new ReportColumnDefinitionForm[1];
		}
		if (this.reportColumnDefinitions[0] == null) {
			this.reportColumnDefinitions[0] = new ReportColumnDefinitionForm();
		}
		return reportColumnDefinitions;
	}

	/**
	 * @param aReportColumnDefinitions
	 *            The reportColumnDefinitions to set.
	 */
	public void setReportColumnDefinitions(ReportColumnDefinitionForm[] aReportColumnDefinitions) {
		reportColumnDefinitions = aReportColumnDefinitions;
	}

	/**
	 * @param anIndex
	 * @return Returns the reportColumnDefinitionFormInput.
	 */
	public ReportColumnDefinitionForm getReportColumnDefinitionFormInput(int anIndex) {
		// The index must be within the current array length, or an ArrayIndexOutOfBoundsException
		// is thrown.
		return reportColumnDefinitions[anIndex];
	}

	public int getReportColumnDefinitionsSize() {
		// This reports the raw array length and does not go through the getter's padding, so it
		// can be 0.
		return this.reportColumnDefinitions.length;
	}

	/**
	 * @return Returns the isDefinitionsUnavailable.
	 */
	public boolean getIsDefinitionsUnavailable() {
		return this.isDefinitionsUnavailable;
	}

	/**
	 * @param aIsDefinitionsUnavailable
	 *            The isDefinitionsUnavailable to set.
	 */
	public void setIsDefinitionsUnavailable(boolean aIsDefinitionsUnavailable) {
		this.isDefinitionsUnavailable = aIsDefinitionsUnavailable;
	}

	/**
	 * @return Returns the permissionsForm.
	 */
	public ManagePermissionsForm getPermissionsForm() {
		return this.permissionsForm;
	}

	/**
	 * @param aPermissionsForm
	 *            The permissionsForm to set.
	 */
	public void setPermissionsForm(ManagePermissionsForm aPermissionsForm) {
		this.permissionsForm = aPermissionsForm;
	}

	/**
	 * @return Returns the preProcessorChainList.
	 */
	public List getPreProcessorChainList() {
		return this.preProcessorChainList;
	}

	/**
	 * @param aPreProcessorChainList
	 *            The preProcessorChainList to set.
	 */
	public void setPreProcessorChainList(List aPreProcessorChainList) {
		this.preProcessorChainList = aPreProcessorChainList;
	}

	/**
	 * @return Returns the outputProcessorChainList.
	 */
	public List getOutputProcessorChainList() {
		return this.outputProcessorChainList;
	}

	/**
	 * @param aOutputProcessorChainList
	 *            The outputProcessorChainList to set.
	 */
	public void setOutputProcessorChainList(List aOutputProcessorChainList) {
		this.outputProcessorChainList = aOutputProcessorChainList;
	}

	/**
	 * @return Returns the postProcessorChainList.
	 */
	public List getPostProcessorChainList() {
		return this.postProcessorChainList;
	}

	/**
	 * @param aPostProcessorChainList
	 *            The postProcessorChainList to set.
	 */
	public void setPostProcessorChainList(List aPostProcessorChainList) {
		this.postProcessorChainList = aPostProcessorChainList;
	}

	/**
	 * @return Returns the preProcessorChainId.
	 */
	public Long getPreProcessorChainId() {
		return this.preProcessorChainId;
	}

	/**
	 * @param aPreProcessorChainId
	 *            The preProcessorChainId to set.
	 */
	public void setPreProcessorChainId(Long aPreProcessorChainId) {
		this.preProcessorChainId = aPreProcessorChainId;
	}

	/**
	 * @return Returns the outputProcessorChainId.
	 */
	public Long getOutputProcessorChainId() {
		return this.outputProcessorChainId;
	}

	/**
	 * @param aOutputProcessorChainId
	 *            The outputProcessorChainId to set.
	 */
	public void setOutputProcessorChainId(Long aOutputProcessorChainId) {
		this.outputProcessorChainId = aOutputProcessorChainId;
	}

	/**
	 * @return Returns the postProcessorChainId.
	 */
	public Long getPostProcessorChainId() {
		return this.postProcessorChainId;
	}

	/**
	 * @param aPostProcessorChainId
	 *            The postProcessorChainId to set.
	 */
	public void setPostProcessorChainId(Long aPostProcessorChainId) {
		this.postProcessorChainId = aPostProcessorChainId;
	}

	/**
	 * @return Returns the start.
	 */
	public int getStart() {
		return start;
	}

	/**
	 * @param aStart The start to set.
	 */
	public void setStart(int aStart) {
		start = aStart;
	}

	/**
	 * @return Returns the limit.
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * @param aLimit The limit to set.
	 */
	public void setLimit(int aLimit) {
		limit = aLimit;
	}

	/**
	 * @return Returns the sort.
	 */
	public String getSort() {
		return sort;
	}

	/**
	 * @param aSort The sort to set.
	 */
	public void setSort(String aSort) {
		sort = aSort;
	}

	/**
	 * @return Returns the dir.
	 */
	public String getDir() {
		return dir;
	}

	/**
	 * @param aDir The dir to set.
	 */
	public void setDir(String aDir) {
		dir = aDir;
	}

	/**
	 * allReports must be set before this is called, because reset sets it to null. The entries are
	 * written in list order without paging, and totalCount equals the number of entries.
	 */
	public String getJsonReportList() {
		JSONObject result = new JSONObject();
		JSONArray data = new JSONArray();
		RclLocale locale = getUserLocale();
		
		int total = 0;
		for (Object report : allReports) {
			IContentNodeWithContentStorePath curReport = (IContentNodeWithContentStorePath) report;
			JSONObject jsonCapability = new JSONObject();
			jsonCapability.put("reportId", curReport.getId());
			jsonCapability.put("reportName", curReport.getName(locale));
			// Prompt names are escaped for JavaScript. Nodes that are not a Report, or that have
			// no prompt, are listed as "none".
			String customPromptName = (curReport instanceof Report && ((Report)curReport).hasCustomPrompt()) 
				? StringEscapeUtils.escapeJavaScript(((Report)curReport).getCustomPromptAssociation().getCustomPrompt().getName(locale)) : "none";
			jsonCapability.put("customPromptName", customPromptName);
			data.add(jsonCapability);
			total++;
		}
		result.put("totalCount", total);
		result.put("data", data);
		return result.toJSONString();
	}

	/**
	 * The prompt list, both fragment lists and all three processor chain lists must be non-null,
	 * because each one is iterated. "success" is sent as the string "true", not as a boolean.
	 */
	public String getJsonReport() {
		JSONObject result = new JSONObject();
		result.put("success", "true");
		JSONObject data = new JSONObject();
		data.put("reportId", this.getReportId());
		data.put("reportName", this.getReportName());
		data.put("reportXpath", this.getReportXpath());
		data.put("parentFolderId",this.getParentFolderId());
		data.put("hidden", this.isHidden());
		data.put("customPromptId", this.getCustomPromptId());
		data.put("extraPromptParams", this.getExtraPromptParams());
		data.put("maxExecutionTime", this.getMaxExecutionTime());

		JSONArray customPromptArray = new JSONArray();
		// Each entry is a LabelValueBean. Its value becomes customPromptId and its label becomes
		// customPromptName.
		for (Object prmpt : getCustomPrompts()) {
			LabelValueBean curPrompt = (LabelValueBean) prmpt;
			JSONObject promptEntry = new JSONObject();
			promptEntry.put("customPromptId", curPrompt.getValue());
			promptEntry.put("customPromptName", curPrompt.getLabel());
			customPromptArray.add(promptEntry);
		}
		data.put("customPromptList", customPromptArray);

		JSONArray fragmentArray = new JSONArray();
		for (Object frag : getAvailableFragments()) {
			ReportFragment curFragment = (ReportFragment) frag;
			JSONObject fragEntry = new JSONObject();
			fragEntry.put("fragmentId", curFragment.getId());
			fragEntry.put("fragmentName", curFragment.getName());
			fragmentArray.add(fragEntry);
		}
		data.put("sourceFragments", fragmentArray);

		JSONArray selectedFragments = new JSONArray();
		for (Object frag : getReportFragments()) {
			ReportFragment curFragment = (ReportFragment) frag;
			JSONObject fragEntry = new JSONObject();
			fragEntry.put("fragmentId", curFragment.getId());
			fragEntry.put("fragmentName", curFragment.getName());
			selectedFragments.add(fragEntry);
		}
		data.put("destFragments", selectedFragments);

		JSONArray preProcessorArray = new JSONArray();
		// Each chain list uses its own id key (pre, output or post), so the client can tell the
		// three lists apart.
		for (Object link : getPreProcessorChainList()) {
			RerProcessorChain curLink = (RerProcessorChain) link;
			JSONObject promptEntry = new JSONObject();
			promptEntry.put("preProcessorChainId", curLink.getId());
			promptEntry.put("processorName", curLink.getName());
			preProcessorArray.add(promptEntry);
		}
		data.put("preProcessorChainList", preProcessorArray);
		data.put("preProcessorChainId", this.getPreProcessorChainId());

		JSONArray outputProcessorArray = new JSONArray();
		for (Object link : getOutputProcessorChainList()) {
			RerProcessorChain curLink = (RerProcessorChain) link;
			JSONObject promptEntry = new JSONObject();
			promptEntry.put("outputProcessorChainId", curLink.getId());
			promptEntry.put("processorName", curLink.getName());
			outputProcessorArray.add(promptEntry);
		}
		data.put("outputProcessorChainList", outputProcessorArray);
		data.put("outputProcessorChainId", this.getOutputProcessorChainId());

		JSONArray postProcessorArray = new JSONArray();
		for (Object link : getPostProcessorChainList()) {
			RerProcessorChain curLink = (RerProcessorChain) link;
			JSONObject promptEntry = new JSONObject();
			promptEntry.put("postProcessorChainId", curLink.getId());
			promptEntry.put("processorName", curLink.getName());
			postProcessorArray.add(promptEntry);
		}
		data.put("postProcessorChainList", postProcessorArray);
		data.put("postProcessorChainId", this.getPostProcessorChainId());
		
		data.put("reUseAlgorithm", this.getReUseAlgorithm());
		data.put("reUseAlgorithmParameters", this.getReUseAlgorithmParameters());
		
		// Permissions settings
		data.putAll(permissionsForm.getJson());
		
		// Report Definitions settings
		data.put("doAppendixDefinitions", this.getDoAppendixDefinitions());
		result.put("data", data);
		return result.toJSONString();
	}

	public String getJsonPagedReportList() {
		JSONObject result = new JSONObject();
		JSONArray data = new JSONArray();
		final RclLocale locale = getUserLocale();
		
		// This sorts the form's own allReports list in place, so a later getJsonReportList call
		// sees the same order. allReports must be set and modifiable, or this fails.
		Collections.sort(allReports, new Comparator() {
			public int compare(Object aLhs, Object aRhs) {
				IContentNodeWithContentStorePath lhs = (IContentNodeWithContentStorePath)aLhs;
				IContentNodeWithContentStorePath rhs = (IContentNodeWithContentStorePath)aRhs;
				
				// A fresh collator for the user's locale is built on every comparison. Name order
				// therefore follows that locale's rules, not raw character codes.
				Collator collator = Collator.getInstance(getUserJavaLocale());
				
				// Only the exact value "DESC" reverses the order. Null, empty or any other value
				// sorts ascending.
				int dirModifier = (StringUtils.isNotEmpty(dir) && dir.equals("DESC")) ? -1 : 1;
				
				// Sorting by "reportName" or "customPromptName" uses the collator. Any other sort
				// key, including none, falls back to ascending or descending report id.
				if (StringUtils.isNotEmpty(sort) && sort.equals("reportName"))
					return dirModifier * collator.compare(lhs.getName(locale), rhs.getName(locale));
				else if (StringUtils.isNotEmpty(sort) && sort.equals("customPromptName")) {
					// Prompt names are compared as they are displayed. Nodes that are not a Report, or that have no prompt, compare as
					// "none" and sort among the real names.
					String lhsCustomPromptName = (lhs instanceof Report && ((Report)lhs).hasCustomPrompt()) 
							? ((Report)lhs).getCustomPromptAssociation().getCustomPrompt().getName(locale) : "none";
					String rhsCustomPromptName = (rhs instanceof Report && ((Report)rhs).hasCustomPrompt()) 
							? ((Report)rhs).getCustomPromptAssociation().getCustomPrompt().getName(locale) : "none";
					return dirModifier * collator.compare(lhsCustomPromptName, rhsCustomPromptName);
				} else
					return dirModifier * lhs.getId().compareTo(rhs.getId());
			}
		});

		int total = allReports.size();
		List pagedReports = allReports;
		// A limit of zero or less returns the whole sorted list. Zero is the value reset gives it.
		if (limit > 0) {
			// The end index is clamped to the list size. For example, total 45, start 40 and limit
			// 20 gives end 60, clamped to 45, so the page has 5 entries. A start beyond total is
			// clamped to total and gives an empty page.
			int end = start + limit;
			end = end > total ? total : end;
			int from = start > total ? total : start;
			// subList is a view onto allReports, not a copy. The list must not change while the
			// page is being written out.
			pagedReports = allReports.subList(from, end);
		}
		
		for (Object report : pagedReports) {

			IContentNodeWithContentStorePath curReport = (IContentNodeWithContentStorePath) report;
			JSONObject jsonCapability = new JSONObject();
			jsonCapability.put("reportId", curReport.getId());
			jsonCapability.put("reportName", curReport.getName(locale));
			String customPromptName = (curReport instanceof Report && ((Report)curReport).hasCustomPrompt()) 
				? ((Report)curReport).getCustomPromptAssociation().getCustomPrompt().getName(locale) : "none";
			jsonCapability.put("customPromptName", customPromptName);
			data.add(jsonCapability);
		}
		
		// totalCount is the size of the whole list, not of the page, so the client can work out
		// how many pages exist.
		result.put("totalCount", total);
		result.put("data", data);
		return result.toJSONString();
	}
}
