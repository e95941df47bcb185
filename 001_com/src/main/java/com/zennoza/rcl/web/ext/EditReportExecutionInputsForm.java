/*
 * Holds the state for showing and editing one set of report execution inputs, and renders parts of
 * it for the browser. The getJs* methods build JavaScript source text that declares variables and
 * pushes objects into arrays. getJsonObjectString and getContentAdjustmentsJson build JSON strings
 * with a "success" flag and a "data" object. Struts fills the plain properties from requests.
 * Several getters read the action context or the current user, and some dereference crnReport,
 * availableDestinations or the data source lists, so those must be set before the page renders.
 */
package com.zennoza.rcl.web.ext;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.ftl.web.WebUtil;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportParameterInfo;
import com.zennoza.rcl.core.RetentionEnum;
import com.zennoza.rcl.crn.CrnDataSourceConnection;
import com.zennoza.rcl.crn.CrnDataSourceSignon;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.SortEnum;
import com.zennoza.rcl.crn.reportspec.BiQuerySet;
import com.zennoza.rcl.delivery.ReportOutputDestination;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.web.ext.json.ReportExecutionInputsJsonAdapter;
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

/**
 * This class supports the various display modes of an instance of ReportExecutionInputs (REI).
 */
public class EditReportExecutionInputsForm extends AbstractExtForm {

    // member data
    private final static Log log = LogFactory.getLog(EditReportExecutionInputsForm.class);
    private String initialEntryPoint;
    private String currentStage;
    private String reiXml;
    private ReportExecutionInputs reportExecutioninputs;
    private Set reportParameterInfo;
    private String viewGesture;
    private String jumpTo;
    /**
     * Starts as "none" rather than null, so the page sees a value before any request sets one.
     */
    private String onFinishAction = "none";
    private String saveAsNewProfileName;
    private List availableDestinations;
    private String targetName;
    private Long targetId;
    private String targetType;
    private Long saveToFolderId;
    private String saveToFolderPath;
    private boolean privateProfile;
    private String customPromptUrl;
    /**
     * hasCustomPrompt goes into the JSON data as a boolean; canBurst is only exposed through its
     * accessors.
     */
    private boolean hasCustomPrompt, canBurst;
    private boolean fromDeepLinkAction;
    /**
     * Holds a message produced during initialization, as the getter's comment says; it starts
     * null.
     */
    private String filterMessage = null;

    private String selectedColumnNames;
    private String allSelectedColumnNames;

    private List queries;
    private List packages;
    private String query;
    /**
     * Needed by getBiQueries and getJsPackagePath, which read it without a null check;
     * getContentAdjustmentsJson simply leaves it out when it is null.
     */
    private CrnReport crnReport;
    private String connectionSearchPath;
    private CrnDataSourceConnection crnDataSourceConnection;

    /**
     * The size getters call size() on this list and on the signons list directly, so both must be
     * set before those getters are read.
     */
    private List<CrnDataSourceConnection> crnDataSourceConnections;

    private List<CrnDataSourceSignon> crnDataSourceSignons;

    private Report targetReport;
    private Long emailServerDestinationId;

    private String queryItemRef;
    private String displayItemRef;
    private String crnPackage;
    private String relation;
    private Long launchNodeId;
    /**
     * Holds a numeric code that getLaunchNodeTypeAsEnum turns into a ContentNodeTypeEnum by value.
     */
    private Integer launchNodeType;

    private Long reiId;
    private Long rerId;
    private List generatedSql;

    @Override
    public void reset(ActionMapping aMapping, HttpServletRequest aRequest) {
        super.reset(aMapping, aRequest);

        // Struts calls reset before it populates the form. A false flag is not submitted by the
        // request, so clearing it here makes it false unless the current request sets it.
        fromDeepLinkAction = false;
    }

    public Long getReiId() {
        return reiId;
    }

    public void setReiId(Long reiId) {
        this.reiId = reiId;
    }

    public String getInitialEntryPoint() {
        return initialEntryPoint;
    }

    public void setInitialEntryPoint(String aInitialEntryPoint) {
        initialEntryPoint = aInitialEntryPoint;
    }

    /**
     * A private profile can always be saved; otherwise the caller of the action context's current
     * request must be in one of the configured security admin groups.
     */
    public boolean isSaveEnabled() {
        //profile is private or caller is a member of a security admin group
        if (isPrivateProfile()) {
            return true;
        } else {
            return WebUtil.isCallerMemberOfRole(getActionContext().getRequest(), RclEnvironment.getRclSecurityAdminGroupsArray());
        }
    }

    /**
     * The XML form of all parameters for a show report dialog.
     */
    public String getReiXml() {
        return reiXml;
    }

    public void setReiXml(String aReiXml) {
        reiXml = aReiXml;
    }

    public ReportExecutionInputs getReportExecutioninputs() {
        return reportExecutioninputs;
    }

    public void setReportExecutioninputs(ReportExecutionInputs aReportExecutioninputs) {
        reportExecutioninputs = aReportExecutioninputs;
    }

    /**
     * A stored reportProfile can have multiple layered dialogs, so this property can be set in order to
     * direct the user to the proper deck when an action is being set up.
     */
    public String getJumpTo() {
        return jumpTo;
    }

    public void setJumpTo(String aJumpTo) {
        jumpTo = aJumpTo;
    }

    public String getViewGesture() {
        return viewGesture;
    }

    public void setViewGesture(String aViewGesture) {
        viewGesture = aViewGesture;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long aReportProfileId) {
        targetId = aReportProfileId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String aReportProfileName) {
        targetName = aReportProfileName;
    }

    public String getCurrentStage() {
        return currentStage;
    }

    public void setCurrentStage(String aCurrentStage) {
        currentStage = aCurrentStage;
    }

    /**
     * Used to hold value of name when action is being saved.
     */
    public String getSaveAsNewProfileName() {
        return saveAsNewProfileName;
    }

    public void setSaveAsNewProfileName(String aSaveAsNewProfileName) {
        saveAsNewProfileName = aSaveAsNewProfileName;
    }

    public boolean isHasCustomPrompt() {
        return hasCustomPrompt;
    }

    public boolean isCanBurst() {
        return canBurst;
    }

    public void setCanBurst(boolean aCanBurst) {
        canBurst = aCanBurst;
    }

    public void setHasCustomPrompt(boolean aHasCustomPrompt) {
        hasCustomPrompt = aHasCustomPrompt;
    }

    public String getOnFinishAction() {
        return onFinishAction;
    }

    public void setOnFinishAction(String aOnFinishAction) {
        onFinishAction = aOnFinishAction;
    }

    public Long getLaunchNodeId() {
        return launchNodeId;
    }

    public void setLaunchNodeId(Long aLaunchNodeId) {
        launchNodeId = aLaunchNodeId;
    }

    public Integer getLaunchNodeType() {
        return launchNodeType;
    }

    public ContentNodeTypeEnum getLaunchNodeTypeAsEnum() {
        return ContentNodeTypeEnum.parseFromValue(getLaunchNodeType());
    }

    public void setLaunchNodeType(Integer aLaunchNodeType) {
        launchNodeType = aLaunchNodeType;
    }

    public Long getSaveToFolderId() {
        return saveToFolderId;
    }

    public void setSaveToFolderId(Long aSaveToFolderId) {
        saveToFolderId = aSaveToFolderId;
    }

    public String getCustomPromptUrl() {
        return customPromptUrl;
    }

    public void setCustomPromptUrl(String aCustomPromptUrl) {
        customPromptUrl = aCustomPromptUrl;
    }

    public String getTargetType() {
        return targetType;
    }

    public ContentNodeTypeEnum getTargetTypeAsEnum() {
        // Unlike the launch node type, the target type is held as a name and parsed by name.
        return ContentNodeTypeEnum.parseFromName(targetType);
    }

    public void setTargetType(String aTargetType) {
        targetType = aTargetType;
    }

    public boolean isPrivateProfile() {
        return privateProfile;
    }

    public void setPrivateProfile(boolean aPrivateProfile) {
        privateProfile = aPrivateProfile;
    }

    public String getSaveToFolderPath() {
        return saveToFolderPath;
    }

    public void setSaveToFolderPath(String aSaveToFolderPath) {
        saveToFolderPath = aSaveToFolderPath;
    }

    public String getSelectedColumnNames() {
        return selectedColumnNames;
    }

    public void setSelectedColumnNames(String aSelectedColumnNames) {
        selectedColumnNames = aSelectedColumnNames;
    }

    public String getAllSelectedColumnNames() {
        return allSelectedColumnNames;
    }

    public void setAllSelectedColumnNames(String aAllSelectedColumnNames) {
        allSelectedColumnNames = aAllSelectedColumnNames;
    }

    /**
     * Used to supply identifier for a single value prompt.
     */
    public String getQueryItemRef() {
        return queryItemRef;
    }

    public void setQueryItemRef(String aQueryItemRef) {
        queryItemRef = aQueryItemRef;
    }

    public String getDisplayItemRef() {
        return displayItemRef;
    }

    public void setDisplayItemRef(String aDisplayItemRef) {
        displayItemRef = aDisplayItemRef;
    }

    public String getCrnPackage() {
        return crnPackage;
    }

    public void setCrnPackage(String aCrnPackage) {
        crnPackage = aCrnPackage;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String aRelation) {
        relation = aRelation;
    }

    public List getQueries() {
        return queries;
    }

    public void setQueries(List aQueries) {
        queries = aQueries;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String aQuery) {
        query = aQuery;
    }

    public BiQuerySet getBiQueries() {
        // Requires crnReport to be set; the query set comes straight from it.
        return crnReport.getQuerySet();
    }

    /**
     * Sometimes a message is returned during initialization which cannot be conveyed via a thrown exception.
     */
    public String getFilterMessage() {
        return this.filterMessage;
    }

    /**
     * Sometimes a message is returned during initialization which cannot be conveyed via a thrown exception.
     */
    public void setFilterMessage(String aFilterMessage) {
        this.filterMessage = aFilterMessage;
    }

    public CrnReport getCrnReport() {
        return crnReport;
    }

    public void setCrnReport(CrnReport aCrnReport) {
        this.crnReport = aCrnReport;
    }

    public void setTargetReport(Report aTargetReport) {
        this.targetReport = aTargetReport;
    }

    public Report getTargetReport() {
        return this.targetReport;
    }

    public Long getRerId() {
        return rerId;
    }

    public void setRerId(Long aRerId) {
        rerId = aRerId;
    }

    public Set getDestinations() {
        // Read fresh from the current user's organization on each call, independent of the
        // availableDestinations list set on the form.
        return getActionContext().getCurrentUser().getOrganization().getDestinations();
    }

    public List getAvailableDestinations() {
        return availableDestinations;
    }

    public void setAvailableDestinations(List aDestinations) {
        availableDestinations = aDestinations;
    }

    public List getPackages() {
        return packages;
    }

    public void setPackages(List aPackages) {
        packages = aPackages;
    }

    public String getJsDestinations() {
        StringBuffer js = new StringBuffer(1024);
        js.append("var availableDestinations = [];\n");
        IRclUser currentUser = getActionContext().getCurrentUser();
        boolean hasPermittedRole;

        ReportOutputDestination outputDestination;

        // Requires availableDestinations to be set. Only destinations for which the current user
        // has a permitted role are written out; the others are skipped silently.
        for (Iterator iter = availableDestinations.iterator(); iter.hasNext();) {
            outputDestination = (ReportOutputDestination)iter.next();
            hasPermittedRole = outputDestination.userHasPermittedRoles(currentUser);

            if (hasPermittedRole) {

                // Each value passes through esc so quotes and backslashes cannot end the
                // single-quoted JavaScript literal. For an id of 7 and a name of Sales's, the line
                // reads new ReportOutputDestination('7', 'Sales\'s', ...). The delivery type name
                // is appended after "DeliveryTypeEnum." as a property reference, not as a string.
                js.append("var outputDestination = new ReportOutputDestination('" + esc(outputDestination.getId().toString()) + "'"
                    + ", '"  + esc(outputDestination.getName())  + "'"
                    + ", '"  + esc(outputDestination.getDeliveryAgentClassName())  + "'"
                    + ", DeliveryTypeEnum." + esc(outputDestination.getDeliveryType().getName())
                    + ");\n");

                // Every emitted destination reuses the one script variable outputDestination,
                // which is pushed before the next declaration reassigns it.
                js.append("availableDestinations.push(outputDestination);\n");
            }
        }

        return js.toString();
    }

    public String getJsRei() {
        WriterToStringAdapter streamAdapter = new WriterToStringAdapter(4096);
        // Variable declarations are written before the inputs so the generated script declares its
        // variables first; the adapter gathers both writes into one string.
        ReportExecutionInputsJsAdapter.writeVariableDeclarations(streamAdapter.getPrintWriter());
        ReportExecutionInputsJsAdapter.toJsReportExecutionInputs(this.reportExecutioninputs, streamAdapter.getPrintWriter());
        return streamAdapter.toString();
    }

    public String getJsPackagePath() {
        // Requires crnReport to be set; the spec model path is escaped for use inside a JavaScript
        // string.
        return esc(getCrnReport().getSpecModelPath());
    }

    /**
     * escapeJavaScript returns null for null input, and string concatenation then prints it as the
     * text null.
     */
    private String esc(String aValue) {
        return StringEscapeUtils.escapeJavaScript(aValue);
    }

    public Set getReportParameterInfo() {
        return reportParameterInfo;
    }

    public void setReportParameterInfo(Set aReportParameterInfo) {
        this.reportParameterInfo = aReportParameterInfo;
    }

    public Long getEmailServerDestinationId() {
        return emailServerDestinationId;
    }

    public void setEmailServerDestinationId(Long aEmailServerDestinationId) {
        this.emailServerDestinationId = aEmailServerDestinationId;
    }

    /**
     * Gets the list of generated SQL statements.
     */
    public List getGeneratedSql() {
        return generatedSql;
    }

    /**
     * Sets the list of generated SQL statements.
     */
    public void setGeneratedSql(List aGeneratedSql) {
        this.generatedSql = aGeneratedSql;
    }

    /**
     * Returns a flag indicating whether the initial request originated from a deep link or not.
     */
    public boolean isFromDeepLinkAction() {
        return fromDeepLinkAction;
    }

    public void setFromDeepLinkAction(boolean aFromDeepLinkAction) {
        this.fromDeepLinkAction = aFromDeepLinkAction;
    }

    public String getConnectionSearchPath() {
        return connectionSearchPath;
    }

    public void setConnectionSearchPath(String aPath) {
        connectionSearchPath = aPath;
    }

    public int getCrnDataSourceConnectionsSize() {
        return crnDataSourceConnections.size();
    }

    public int getCrnDataSourceSignonsSize() {
        return crnDataSourceSignons.size();
    }

    public CrnDataSourceConnection getCrnDataSourceConnection() {
        return crnDataSourceConnection;
    }

    public void setCrnDataSourceConnection(CrnDataSourceConnection aDataSourceConnection) {
        crnDataSourceConnection = aDataSourceConnection;
    }

    public List<CrnDataSourceConnection> getCrnDataSourceConnections() {
        return crnDataSourceConnections;
    }

    public void setCrnDataSourceConnections(List<CrnDataSourceConnection> aDataSourceConnections) {
        crnDataSourceConnections = aDataSourceConnections;
    }

    public List<CrnDataSourceSignon> getCrnDataSourceDataSourceSignons() {
        return crnDataSourceSignons;
    }

    public void setCrnDataSourceSignons(List<CrnDataSourceSignon> aDataSourceSignons) {
        crnDataSourceSignons = aDataSourceSignons;
    }

    public String getJsReportParameterInfo() {
        StringBuilder js = new StringBuilder(1024);
        js.append("var reportParameterInfo = [];\n");
        // With no parameter info set, the result is only the empty array declaration.
        if (reportParameterInfo != null) {
            Iterator itor = reportParameterInfo.iterator();
            ReportParameterInfo parameterInfo;

            while (itor.hasNext()) {
                parameterInfo = (ReportParameterInfo)itor.next();
                // Each entry becomes a line such as reportParameterInfo.push(new
                // ReportParameterInfo('type',false,true,'name','item')); the two flags are
                // unquoted booleans, and the strings are escaped and single-quoted.
                js.append("reportParameterInfo.push(new ReportParameterInfo('" + esc(parameterInfo.getDataType()) + "',"
                    + parameterInfo.isMultiValue()
                    + "," + parameterInfo.isOptional()
                    + ",'" + esc(parameterInfo.getName()) + "','" + esc(parameterInfo.getModelFilterItem()) + "'));\n");
            }
        }
        return js.toString();
    }

    public String getContentAdjustmentsJson() throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        // "success" is the string "true", not a JSON boolean, both here and in
        // getJsonObjectString.
        jsonObject.put("success", "true");
        // Without a report, data is an empty object.
        if (this.crnReport != null) {
            data.put("crnReport", crnReport.toJSONObject());
        }
        jsonObject.put("data", data);
        return jsonObject.toJSONString();
    }

    public String getJsonObjectString() throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        jsonObject.put("success", "true");
        data.put("hasCustomPrompt", hasCustomPrompt);
        data.put("customPromptUrl", customPromptUrl);
        data.put("targetType", getTargetType());
        // A null target name becomes an empty string, while other null values here are written as
        // JSON null.
        data.put("targetName", getTargetName() != null ? getTargetName() : "");
        data.put("targetId", getTargetId());
        data.put("launchNodeId", getLaunchNodeId());
        data.put("crnPackage", getCrnPackage());
        // putAll merges the adapter's keys into data. A later put with the same key replaces the
        // adapter's value, and the adapter's value replaces an earlier one.
        data.putAll(ReportExecutionInputsJsonAdapter.toJsonReportExecutionInputs(getReportExecutioninputs(), getAvailableDestinations()));
        data.put("report", getTargetReport() == null ? null : getTargetReport().toJSONObject());
        data.put("emailServerDestinationId", getEmailServerDestinationId());
        data.put("saveToFolderPath", getSaveToFolderPath());
        data.put("saveToFolderId", getSaveToFolderId());
        data.put("privateProfile", isPrivateProfile());
        data.put("saveToFolderPath", this.getSaveToFolderPath());
        data.put("retentionList", buildRetentionList());

        // Maps each of the three sort constants' names to its value, so the client can look sort
        // values up by name.
        JSONObject jsonSortEnum = new JSONObject();
        jsonSortEnum.put(SortEnum.DONT_SORT.getName(), SortEnum.DONT_SORT.getValue());
        jsonSortEnum.put(SortEnum.SORT_ASCENDING.getName(), SortEnum.SORT_ASCENDING.getValue());
        jsonSortEnum.put(SortEnum.SORT_DESCENDING.getName(), SortEnum.SORT_DESCENDING.getValue());
        data.put("SortEnum", jsonSortEnum);

        jsonObject.put("data", data);
        return jsonObject.toJSONString();
    }

    @SuppressWarnings( { "unchecked" })
    private JSONArray buildRetentionList() {

        JSONArray result = new JSONArray();

        // Adds one name-and-days entry for each RetentionEnum constant, in declaration order.
        for (int entryCount = 0; entryCount < RetentionEnum.values().length; entryCount++) {

            RetentionEnum curEntry = RetentionEnum.values()[entryCount];

            JSONObject entry = new JSONObject();
            entry.put("retentionValue", curEntry.getNumDays());
            entry.put("retentionName", curEntry.getDescription());

            result.add(entry);

        }

        return result;
    }

    public String getJsCustomPromptUrl() {
        // The URL is escaped into a single-quoted literal; with no URL set, the line assigns the
        // text null.
        return "var customPromptUrl='" + esc(customPromptUrl) + "';";
    }

}
