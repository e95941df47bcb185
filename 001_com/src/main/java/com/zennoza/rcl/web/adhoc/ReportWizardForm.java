/*
 * Struts form bean that carries the ad hoc report wizard's state between requests and renders
 * parts of it as JavaScript source for the page. Plain fields hold the posted wizard inputs, while
 * the getJs* methods turn lookups and held objects into 'var' declarations. Framework models and
 * save-to folders come from application-context beans for the current user, the wizard report and
 * execution inputs go through their JS adapters, and parameter info is emitted as push statements.
 * reset clears only the posted fields, so the wizard report, execution inputs and parameter info
 * survive until replaced through their setters.
 */
package com.zennoza.rcl.web.adhoc;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportParameterInfo;
import com.zennoza.rcl.core.adhoc.WizardReport;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.web.framework.AbstractRclForm;
import com.zennoza.rcl.web.js.ReportExecutionInputsJsAdapter;
import com.zennoza.rcl.web.js.WizardReportJsAdapter;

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

public class ReportWizardForm extends AbstractRclForm {
  private static final Log log = LogFactory.getLog(ReportWizardForm.class);

  private String wizardStep; // the stage at which we are in the wizard.
  private String jumpTo;
  private String viewGesture;
  private String wizardXml;
  private String packagePath;
  private String reportType;
  private String pageOrientation;
  private String reportName;
  private Long saveToFolderId;
  private Long reportId;

  private WizardReport wizardReport; // the wizard report all packaged into a container
  private String reportPreview;
  private String responseFormat;

  private String customPromptPath;
  /**
   * Filled as a side effect of getJsRei from the default inputs' XML, so it only holds a value
   * once that getter has run.
   */
  private String defaultReiXml;
  /**
   * Inputs of the current run; getJsRei renders them just before the defaults held in
   * defaultReportExecutioninputs.
   */
  private ReportExecutionInputs reportExecutioninputs;
  private ReportExecutionInputs defaultReportExecutioninputs;
  /**
   * Raw set whose elements getJsReportParameterInfo casts to ReportParameterInfo, so any other
   * element type fails there with a ClassCastException.
   */
  private Set reportParameterInfo;
  private String reiXml;

  /**
   * Clears the per-request wizard fields before Struts fills the form. responseFormat,
   * customPromptPath, the wizard report and the execution-input fields are not cleared here, so
   * they keep their values across reset.
   */
  public void reset(ActionMapping aActionMapping, HttpServletRequest aRequest) {
    super.reset(aActionMapping, aRequest);
    this.wizardStep = null;
    this.jumpTo = null;
    this.viewGesture = null;
    this.wizardXml = null;
    this.packagePath = null;
    this.reportType = null;
    this.pageOrientation = null;
    this.reportName = null;
    this.saveToFolderId = null;
    this.reportId = null;
    this.reportPreview = null;
  }

  public WizardReport getWizardReport() {
    return this.wizardReport;
  }

  public void setWizardReport(WizardReport aWizardReport) {
    this.wizardReport = aWizardReport;
  }

  public String getWizardStep() {
    return this.wizardStep;
  }

  public void setWizardStep(String aStageName) {
    this.wizardStep = aStageName;
  }

  public String getJumpTo() {
    return this.jumpTo;
  }

  public void setJumpTo(String aJumpTo) {
    this.jumpTo = aJumpTo;
  }

  public String getViewGesture() {
    return this.viewGesture;
  }

  public void setViewGesture(String aViewGesture) {
    this.viewGesture = aViewGesture;
  }

  public String getWizardXml() {
    return this.wizardXml;
  }

  public void setWizardXml(String aWizardXml) {
    this.wizardXml = aWizardXml;
  }

  public String getPackagePath() {
    return this.packagePath;
  }

  public void setPackagePath(String aPackagePath) {
    this.packagePath = aPackagePath;
  }

  public String getReportType() {
    return this.reportType;
  }

  public void setReportType(String aReportType) {
    this.reportType = aReportType;
  }

  public String getPageOrientation() {
    return this.pageOrientation;
  }

  public void setPageOrientation(String aPageOrientation) {
    this.pageOrientation = aPageOrientation;
  }

  public String getReportName() {
    return this.reportName;
  }

  public void setReportName(String aReportName) {
    this.reportName = aReportName;
  }

  public Long getReportId() {
    return this.reportId;
  }

  public void setReportId(Long aReportId) {
    this.reportId = aReportId;
  }

  /**
   * Looks up the customer environment bean by name on every call and asks it for the package paths
   * visible to the current user; nothing is cached on the form.
   */
  public ContentStorePath[] getAvailableFrameworkModels() {
    IRclCustomerEnvironment customerEnvironment = (IRclCustomerEnvironment) AbstractRclAppContext.getAppContext().getBean("rclCustomerEnvironment");
    return customerEnvironment.getCrnPackageXpaths(getActionContext().getCurrentUser());
  }

  /**
   * Produces one JavaScript statement of the form var availableFrameworkModels = [...], with one
   * object per model in array order, each having value and name keys. Any failure, including one
   * from the lookup, is logged and rethrown wrapped in a RuntimeException.
   */
  public String getJsAvailableFrameworkModels() {
    String js = "";
    try {
      JSONArray frameworkModels = new JSONArray();
      ContentStorePath[] models = getAvailableFrameworkModels();
      for (int i = 0; i < models.length; i++) {
        ContentStorePath eachModel = models[i];
        JSONObject model = new JSONObject();
        model.put("value", eachModel.getValue());
        model.put("name", eachModel.getName());
        frameworkModels.add(model);
      }
      js += "var " + "availableFrameworkModels" + " = " + frameworkModels.toJSONString();
      return js;
    } catch (Exception e) {
      String msg = "exception occurred [" + e.getMessage() + "]";
      log.error(msg, e);
      throw new RuntimeException(e);
    }
  }

  public Long getSaveToFolderId() {
    return saveToFolderId;
  }

  /**
   * Resolves the folder from the wizard report's saveToFolderId rather than from this form's
   * saveToFolderId field, so a wizard report must be set before this getter is used.
   */
  public ContentFolder getSaveToFolder() {
    return getActionContext().getAction().getContentManagementService().getFolderById(getWizardReport().getSaveToFolderId(), false, false, getUserRclSessionContext()).getFolder();
  }

  public void setSaveToFolderId(Long aSaveToFolderId) {
    this.saveToFolderId = aSaveToFolderId;
  }

  /**
   * Like the framework models, fetched fresh from the contentManagementService bean on each call
   * for the current user and session context.
   */
  public List getAvailableSaveToFolders() {
    IContentManagementService contentManagementService = (IContentManagementService) AbstractRclAppContext.getAppContext().getBean("contentManagementService");
    return contentManagementService.getSaveToFoldersFor(getActionContext().getCurrentUser(), getUserRclSessionContext());
  }

  /**
   * Emits var availableSaveToFolders = [...] with an id and a locale-formatted pretty path per
   * folder. Each list element is cast to ContentFolder, and any exception is logged and rethrown
   * as a RuntimeException.
   */
  public String getJsAvailableSaveToFolders() {
    String js = "";
    try {
      JSONArray saveToFolders = new JSONArray();
      List folders = getAvailableSaveToFolders();
      for (Iterator itor = folders.iterator(); itor.hasNext();) {
        Object eachFolder = itor.next();
        JSONObject folder = new JSONObject();
        folder.put("id", ((ContentFolder) eachFolder).getId());
        folder.put("path", ((ContentFolder) eachFolder).getPrettyPath(getUserLocale()));
        saveToFolders.add(folder);
      }
      js += "var " + "availableSaveToFolders" + " = " + saveToFolders.toJSONString();
      return js;
    } catch (Exception e) {
      String msg = "exception occurred [" + e.getMessage() + "]";
      log.error(msg, e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Joins the adapter's variable declarations, a newline and the serialized wizard report, so the
   * declarations come before the code that uses them; the whole script is logged at debug level.
   */
  public String getJsWizardReport() {
    String js = WizardReportJsAdapter.getVariableDeclarations() + "\n" + WizardReportJsAdapter.toJsWizardReport(getWizardReport());
    log.debug("returning : \n" + js + "\n\n...");
    return js;
  }

  public String getReportPreview() {
    return this.reportPreview;
  }

  public void setReportPreview(String aReportPreview) {
    this.reportPreview = aReportPreview;
  }

  public String getResponseFormat() {
    return this.responseFormat;
  }

  public void setResponseFormat(String aResponseFormat) {
    this.responseFormat = aResponseFormat;
  }

  public String getCustomPromptPath() {
    return this.customPromptPath;
  }

  public void setCustomPromptPath(String aCustomPromptPath) {
    this.customPromptPath = aCustomPromptPath;
  }

  /**
   * Writes three pieces into one writer in this order: variable declarations, the current inputs,
   * then the defaults. It also stores the default inputs' XML in defaultReiXml as a side effect.
   * defaultReportExecutioninputs must therefore be set before this getter runs, or the getReiAsXml
   * call fails with a NullPointerException.
   */
  public String getJsRei() {
    WriterToStringAdapter streamAdapter = new WriterToStringAdapter(1024 * 4);
    ReportExecutionInputsJsAdapter.writeVariableDeclarations(streamAdapter.getPrintWriter());
    ReportExecutionInputsJsAdapter.toJsReportExecutionInputs(this.reportExecutioninputs, streamAdapter.getPrintWriter());
    ReportExecutionInputsJsAdapter.toDefaultJsReportExecutionInputs(this.defaultReportExecutioninputs, streamAdapter.getPrintWriter());
    this.setDefaultReiXml(this.defaultReportExecutioninputs.getReiAsXml());
    return streamAdapter.toString();
  }

  /**
   * Builds an empty-array declaration, then one reportParameterInfo.push(new
   * ReportParameterInfo(...)) line per entry, in the set's iteration order. String arguments are
   * single-quoted and escaped, and the two booleans are written bare. For example, a name Year's
   * end becomes 'Year\'s end', so its quote cannot end the literal.
   */
  public String getJsReportParameterInfo() {
    StringBuffer js = new StringBuffer(1024);
    js.append("var reportParameterInfo = [];\n");
    for (Iterator itor = this.reportParameterInfo.iterator(); itor.hasNext();) {
      ReportParameterInfo parameterInfo = (ReportParameterInfo) itor.next();
      js.append("reportParameterInfo.push(new ReportParameterInfo('" + esc(parameterInfo.getDataType()) + "',"
        + parameterInfo.isMultiValue() + "," + parameterInfo.isOptional() + ",'"
        + esc(parameterInfo.getName()) + "','" + esc(parameterInfo.getModelFilterItem()) + "'));\n");
    }
    return js.toString();
  }

  /**
   * Uses Commons Lang to escape quotes, backslashes and control characters, so a value cannot
   * close the single-quoted JavaScript literal it is placed in.
   */
  private String esc(String aValue) {
    return StringEscapeUtils.escapeJavaScript(aValue);
  }

  public String getDefaultReiXml() {
    return this.defaultReiXml;
  }

  public void setDefaultReiXml(String aDefaultReiXml) {
    this.defaultReiXml = aDefaultReiXml;
  }

  public ReportExecutionInputs getReportExecutioninputs() {
    return this.reportExecutioninputs;
  }

  public void setReportExecutioninputs(ReportExecutionInputs aReportExecutioninputs) {
    this.reportExecutioninputs = aReportExecutioninputs;
  }

  public ReportExecutionInputs getDefaultReportExecutioninputs() {
    return this.defaultReportExecutioninputs;
  }

  public void setDefaultReportExecutioninputs(ReportExecutionInputs aDefaultReportExecutioninputs) {
    this.defaultReportExecutioninputs = aDefaultReportExecutioninputs;
  }

  public Set getReportParameterInfo() {
    return this.reportParameterInfo;
  }

  public void setReportParameterInfo(Set aReportParameterInfo) {
    this.reportParameterInfo = aReportParameterInfo;
  }

  public String getReiXml() {
    return this.reiXml;
  }

  public void setReiXml(String aReiXml) {
    this.reiXml = aReiXml;
  }
}
