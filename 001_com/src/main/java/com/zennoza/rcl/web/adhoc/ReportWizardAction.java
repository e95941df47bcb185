/*
 * Runs each request of a multi-step ad hoc report wizard and forwards to the page for the step to
 * show next. The steps form a static linked chain, built once from environment switches, and are
 * looked up by the name the form posts back. The report being edited travels between requests as
 * wizard XML in the form, and each request rebuilds it from that XML. executeAction picks a branch
 * from the mapping parameter, the form's wizard step and its view gesture. Prompted parameter
 * values are turned back into report filters, and the finished report is created or updated
 * through the content management service.
 */
package com.zennoza.rcl.web.adhoc;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.AbstractReportParameterValue;
import com.zennoza.rcl.core.ConcreteReportParameterValue;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportParameterSet;
import com.zennoza.rcl.core.adhoc.PageOrientationEnum;
import com.zennoza.rcl.core.adhoc.WizardReport;
import com.zennoza.rcl.core.adhoc.WizardReportFilter;
import com.zennoza.rcl.core.adhoc.WizardReportTypeEnum;
import com.zennoza.rcl.core.dao.IWizardReportFilterDao;
import com.zennoza.rcl.core.xml.ReportExecutionInputsXmlParser;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.ReportFilter;
import com.zennoza.rcl.crn.ReportValidationResult;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.util.RclDateFormatUtils;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.js.ReportValidationResultJsAdapter;
import com.zennoza.rcl.web.util.RclWebUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Figures out the next step of the Report Wizard and forwards to the JSP
 * that renders it.
 * 
 * <p>If the wizard step is initialize, the user is prompted for a report name and
 * report type (list or crosstab).  Otherwise the user has provided a report
 * name, type and known step.
 */
public class ReportWizardAction extends AbstractExtAction {
	private static final Log log = LogFactory.getLog(ReportWizardAction.class);

	/**
	 * Only used as a name for the first request; its page is built from a null path, and the
	 * branch for it forwards to SELECT_REPORT_TYPE instead.
	 */
	private static final WizardStep INITIALIZE =
		new WizardStep("initialize", null);
	
	private static final WizardStep SELECT_REPORT_TYPE =
		new WizardStep("selectReportType", "/WEB-INF/pages/rcl/adhoc/selectType.jsp");

	private static final WizardStep CALCULATION = 
		new WizardStep("calculatedFields", "/WEB-INF/pages/rcl/adhoc/calculatedFields.jsp");
	
	private static final WizardStep FILTER = 
		new WizardStep("filter", "/WEB-INF/pages/rcl/adhoc/filter.jsp");
	
	private static final WizardStep PROMPT = 
		new WizardStep("prompt", "/WEB-INF/pages/rcl/adhoc/wizardPrompt.jsp");

	private static final WizardStep SUMMARY = 
		new WizardStep("summary", "/WEB-INF/pages/rcl/adhoc/summary.jsp");
	
	/**
	 * The anonymous subclass swaps the page per request, so a CROSSTAB report gets the crosstab
	 * selection page and every other type gets the plain one.
	 */
	private static final WizardStep COLUMN_SELECTION = 
		// crosstab reports use their own column selection page
		new WizardStep("columnSelection", "/WEB-INF/pages/rcl/adhoc/columnSelection.jsp") {
			public ActionForward getPage(WizardReport aWizardReport) {
				return
					(WizardReportTypeEnum.CROSSTAB.equals(aWizardReport.getReportType())) ?
						new ActionForward("/WEB-INF/pages/rcl/adhoc/crossTabColumnSelection.jsp") 
						:
							new ActionForward("/WEB-INF/pages/rcl/adhoc/columnSelection.jsp"); 
			}								
		};

	/**
	 * Must stay declared after all the step constants, because static fields initialize in text
	 * order and initializeWizardSteps links and registers those constants. The environment
	 * switches are therefore read once, when the class loads.
	 */
	private static final Map wizardSteps = initializeWizardSteps(); 
	
	/**
	 * Checks order: the permission check first, then the ext display mapping, then the initialize
	 * step, and only after that the gestures of a known step.
	 */
	public ActionForward executeAction(IActionContext aContext) {
        if (!RclWebUtil.isAllowedReportWizard()) {
        	return aContext.getMapping().findForward("permissionDenied");
        }
        // The return value of processExtWizard is not used here; this branch always forwards to
        // extReportWizard, even when that method's own permission check would fail.
        if (aContext.getMapping().getParameter().equals("ext.display")) {
        	this.processExtWizard(aContext);
        	return aContext.getMapping().findForward("extReportWizard");
        }
		
		ReportWizardForm form = (ReportWizardForm) aContext.getForm();
		// handle the 'save' mapping parameter
		if (aContext.getMapping().getParameter().equals("save")) {
			 saveReport(form.getWizardReport(), aContext, form);
		}
		
		if (INITIALIZE.name.equals(form.getWizardStep())) {
			log.debug("creating new wizard report...");
			// init a wizard report & prompt user for report type & name
			IContentManagementService contentManagementService = getContentManagementService();
			
			WizardReport wizardReport;
			// An existing report id means editing: the wizard state is rebuilt from the stored
			// report's wizard XML. Otherwise a new report is given a default name: the localized
			// reportWizard.newReportName text, a space, then the current date and time.
			if (form.getReportId() != null) {
			    wizardReport =
					WizardReport.createFromXml(
						contentManagementService
							.getReportById(form.getReportId())
							.getWizardXml());
			} else {
				// use defaults for report properties
    	        org.springframework.context.MessageSource localizedStrings = (MessageSource) RclAppContext.getAppContext().getBean("messageSource");
        	    String name = localizedStrings.getMessage("reportWizard.newReportName", null, getUserLocale().getJavaLocale()) + " " +
        	    	RclDateFormatUtils.formatDateAndTime(new Date());
				IRclCustomerEnvironment customerEnvironment = (IRclCustomerEnvironment) super.getBean("rclCustomerEnvironment");
		        String defaultPackagePath = customerEnvironment.getDefaultCrnPackageXpath(aContext.getCurrentUser());
            	wizardReport = new WizardReport(defaultPackagePath, name);
			}
            
            // On a new report this copies a null id, which saveReport and willShow later read as
            // "not stored yet".
            wizardReport.setReportId(form.getReportId());
			// The save folder is reset to the user's default folder even when an existing report
			// is being edited.
			wizardReport.setSaveToFolderId(
				contentManagementService
					.getDefaultSaveToFolderFor(
						aContext.getCurrentUser(),
						getUserRclSessionContext())
					.getId());
			form.setWizardReport(wizardReport);
			// the user is prompted for the name, type and target report
			// folder before moving into the body of the wizard
			willShow(SELECT_REPORT_TYPE, wizardReport, form, aContext);
			return SELECT_REPORT_TYPE.getPage(wizardReport);
		} else { 
	        // handle a known wizard state
			WizardReport wizardReport = getUpdatedWizardReport(aContext);
			form.setWizardReport(wizardReport);
			// jumpTo goes straight to a named step, skipping the next/previous chain. willShow
			// runs first, so jumping to PROMPT stores the report and sets its id before the report
			// is loaded by that id below.
			if ("jumpTo".equals(form.getViewGesture())) {
					WizardStep wizardStep = getWizardStep(form.getJumpTo());
					willShow(wizardStep, wizardReport, form, aContext);
					ActionForward forward = wizardStep.getPage(wizardReport);
					// check for updates in the report execution inputs and
					// save as needed
					if (!StringUtils.isEmpty(form.getReiXml())) {
						Report report = getContentManagementService().getReportById(wizardReport.getReportId());                                    	
						ReportExecutionInputs inputs =
							new ReportExecutionInputsXmlParser().parse(form.getReiXml());
						// we need to handle any changes that were made to the filter value because of prompting.
						List filters = createFilters(inputs);
						wizardReport.removeFilters(filters);
						for (Iterator it = filters.iterator(); it.hasNext();) {
							ReportFilter reportFilter = (ReportFilter) it.next();
							wizardReport.addFilter(reportFilter);
						}
        		        report.setReportExecutionInputs(inputs);          	
        				getContentManagementService().updateReport(report);
					}
					return forward;
			} else if ("run".equals(form.getViewGesture())) {
				// Launches the report from its current spec without saving it, with empty
				// execution inputs, under the current thread's session context.
				super.getReportService().launchAnonymousReport(
            		wizardReport.getName(), 
            		wizardReport.getReportSpecXml(),
            		null,
            		new ReportExecutionInputs(), 
            		aContext.getCurrentUser(), 
            		RclAuthentication.getCurrentThreadIdentity().getRclSessionContext());
            	
            	org.springframework.context.MessageSource localizedStrings = super.getLocalizedStrings();
	            // The message and report name are escaped for JavaScript because they sit inside a
	            // single-quoted string literal. Without escaping, a quote in a report name would
	            // end the literal.
	            StringBuffer clientJs = 
	            	new StringBuffer(
	            		"uiController.setServerInfoMessage('<p>" +
	            		 StringEscapeUtils.escapeJavaScript(localizedStrings.getMessage("reportWizard.runReport.submitMsg", null, getUserLocale().getJavaLocale())) + 
	            		 "<ul><li>" + StringEscapeUtils.escapeJavaScript(wizardReport.getName()) + "</li></ul></p>');"
	    			);
	            
	            aContext.getRequest().setAttribute("clientJs", clientJs.toString() );
				return aContext.getMapping().findForward("clientJs");
			} else if ("save".equals(form.getViewGesture())) {
				saveReport(wizardReport, aContext, form);
				return aContext.getMapping().findForward("closeWindow");
			} else if ("finish".equals(form.getViewGesture())) {
				saveReport(wizardReport, aContext, form);
				return aContext.getMapping().findForward("closeWindow");
			} else if ("cancel".equals(form.getViewGesture())) {
				return aContext.getMapping().findForward("closeWindow");
			} else if ("preview".equals(form.getViewGesture())) {
            	String previewHTMLString = ""; 
            	// Reads the report through the form, which holds the same object that was just set
            	// from the posted XML.
            	if (WizardReportTypeEnum.LIST.equals(form.getWizardReport().getReportType())) {
            		ReportPreview reportPreview = new ListReportPreview(form.getWizardReport(), aContext);
					previewHTMLString = reportPreview.getReportPreview();
            	} else if (WizardReportTypeEnum.CROSSTAB.equals(form.getWizardReport().getReportType())) {
            		ReportPreview reportPreview = new CrosstabReportPreview(form.getWizardReport(), aContext);
					previewHTMLString = reportPreview.getReportPreview();
            	} else {
            	    org.springframework.context.MessageSource localizedStrings = super.getLocalizedStrings();
                	previewHTMLString = localizedStrings.getMessage("reportWizard.errMsg.unknownReportType", null, getUserLocale().getJavaLocale()); 
            	}
            	aContext.getRequest().setAttribute("preview", previewHTMLString);
        		return  aContext.getMapping().findForward("preview"); 
			} else if ("validate".equals(form.getViewGesture())) {
            	return validateReport(wizardReport, aContext);
			}
		        
       		// Only next and previous reach this point; getRelatedStep throws on any other gesture.
       		WizardStep currentStep = getWizardStep(form.getWizardStep());
            // The comparison is by identity, as WizardStep does not override equals. Leaving the
            // prompt page with posted inputs stores them on the report, which willShow saved and
            // gave an id when the prompt page was shown.
            if (currentStep.equals(PROMPT) && !StringUtils.isEmpty(form.getReiXml())) {
                	Report report = getContentManagementService().getReportById(wizardReport.getReportId());                                    	
                    ReportExecutionInputs inputs = new ReportExecutionInputsXmlParser().parse(form.getReiXml());
        		    // we need to handle any changes that were made to the filter value because of prompting.
        		    List filters = createFilters(inputs);
        		    wizardReport.removeFilters(filters);
        		    for (Iterator it = filters.iterator(); it.hasNext();) {
        				ReportFilter reportFilter = (ReportFilter) it.next();
        				wizardReport.addFilter(reportFilter);
        			}
            	    report.setReportExecutionInputs(inputs);          	
    				getContentManagementService().updateReport(report);
             }
			// Moving next from summary gives a null step, because summary is the end of the chain.
			// Moving previous from selectReportType also gives null, because that step has no
			// previous step.
			WizardStep nextStep = currentStep.getRelatedStep(form.getViewGesture());
			willShow(nextStep, wizardReport, form, aContext);
			return nextStep.getPage(wizardReport);
		}
	}

	/**
	 * A null report id means a new report is added; otherwise the stored report is loaded, renamed
	 * in the user's locale and updated. In both cases the wizard XML is written last, after the
	 * prompted filters are merged, so the stored XML holds the rebuilt filters.
	 */
	private void saveReport(WizardReport aWizardReport, IActionContext aContext, ReportWizardForm aForm) {
    	IContentManagementService contentManagementService = getContentManagementService();
    	if (aWizardReport.getReportId() == null) {
    		ContentFolder folder = contentManagementService.getFolderById(aWizardReport.getSaveToFolderId(), false, false, getUserRclSessionContext()).getFolder();
    		// New reports always get the root execution request folder as their output folder.
    		ReportExecutionRequestFolder outputFolder = contentManagementService.getReportExecutionRequestFolderById(ReportExecutionRequestFolder.rootFolderId, false, false, getUserRclSessionContext()).getFolder();
            Report newReport = new Report(aWizardReport.getName(), folder, outputFolder, 0, aContext.getCurrentUser(), null, null, null, getUserLocale());
            newReport.markAsCreated(aContext.getCurrentUser().getLogon());
            if (!StringUtils.isEmpty(aForm.getReiXml())) {
                	ReportExecutionInputs inputs = new ReportExecutionInputsXmlParser().parse(aForm.getReiXml());
                    // we need to handle any changes that were made to the filter value because of prompting.
        		    List filters = createFilters(inputs);
        		    aWizardReport.removeFilters(filters);
        		    for (Iterator it = filters.iterator(); it.hasNext();) {
        				ReportFilter reportFilter = (ReportFilter) it.next();
        				aWizardReport.addFilter(reportFilter);
        			}
            	    newReport.setReportExecutionInputs(inputs);          	
             }
            newReport.setWizardXml(aWizardReport.toXml());
            contentManagementService.addReport(newReport);
    	} else {
        	Report report = contentManagementService.getReportById(aWizardReport.getReportId());
    		RclLocale locale = getUserLocale();
    		report.setName(aWizardReport.getName(), locale);
            report.markAsUpdated(aContext.getCurrentUser().getLogon());
            if (!StringUtils.isEmpty(aForm.getReiXml())) {
                	ReportExecutionInputs inputs = new ReportExecutionInputsXmlParser().parse(aForm.getReiXml());
                    // we need to handle any changes that were made to the filter value because of prompting.
        		    List filters = createFilters(inputs);
        		    aWizardReport.removeFilters(filters);
        		    for (Iterator it = filters.iterator(); it.hasNext();) {
        				ReportFilter reportFilter = (ReportFilter) it.next();
        				aWizardReport.addFilter(reportFilter);
        			}
        			report.setReportExecutionInputs(inputs);
            }
         	report.setWizardXml(aWizardReport.toXml());
         	contentManagementService.updateReport(report);
    	}
	}
	
	/**
	 * Validates through a scratch report named validateReport in the user's temp folder. That
	 * report is saved to the content store before its spec is set, and each validation reuses the
	 * same search path.
	 */
	private ActionForward validateReport(WizardReport aWizardReport, IActionContext aContext) {
		ReportWizardForm form = (ReportWizardForm) aContext.getForm();
        String validateSearchPath = 
        	aContext.getCurrentUser().getCrnFacade().getUserTempFolder().getSearchPath().getValue() + 
        	"/report[@name='validateReport']";
        CrnReport validateCrnReport = new CrnReport(validateSearchPath, aContext.getCurrentUser().getCrnFacade()); 
        validateCrnReport.saveToContentStore();
        validateCrnReport.setSpecification(aWizardReport.getReportSpecXml());
        ReportValidationResult validationResult = validateCrnReport.validate();
        // For the JS format the result is written straight to the response, and null is returned
        // so that no forward follows.
        if ("JS".equals(form.getResponseFormat())) {
        	try {
				aContext.getResponse().getWriter().write(ReportValidationResultJsAdapter.toJsCrnFunctionMetaData(validationResult));
			} catch (IOException ex) {
				log.error("exception occurred [" + ex.getMessage() + "]", ex);
				throw new RuntimeException(ex);
			}
			return null;
        } else {
    		// Each error category shows either its own list or a single "No Errors." entry. This
    		// way the page always gets a non-empty list for all four categories.
    		List noErrorsMessage = Collections.singletonList("No Errors.");
    	    if (!validationResult.isValid()) {
            	aContext.getRequest().setAttribute("validationSummary", "There are Validation Errors in this Report.");
            	aContext.getRequest().setAttribute("layoutErrors", validationResult.getLayoutErrors().size() > 0 ? validationResult.getLayoutErrors() :  noErrorsMessage);
            	aContext.getRequest().setAttribute("calculatedErrors", validationResult.getQuerySelectionErrors().size() > 0 ? validationResult.getQuerySelectionErrors() :  noErrorsMessage);
            	
            	aContext.getRequest().setAttribute("filterErrors", validationResult.getFilterErrors().size() > 0 ? validationResult.getFilterErrors() :  noErrorsMessage);
            	
            	aContext.getRequest().setAttribute("otherErrors", validationResult.getOtherErrors().size() > 0 ? validationResult.getOtherErrors() :  noErrorsMessage);
            } else {
            	aContext.getRequest().setAttribute("validationSummary", "This Report is Valid");
            	aContext.getRequest().setAttribute("layoutErrors", noErrorsMessage);
            	aContext.getRequest().setAttribute("calculatedErrors", noErrorsMessage);
            	
            	aContext.getRequest().setAttribute("filterErrors", noErrorsMessage);            	            
            	aContext.getRequest().setAttribute("otherErrors", noErrorsMessage);
            }
    		return aContext.getMapping().findForward("validate");
        }
	}

	/**
	 * Prepares the form for the step about to be shown. Only two steps need work: selectReportType
	 * gets its fields copied from the report, and prompt stores the report first. All other steps
	 * pass through unchanged.
	 */
	private void willShow(WizardStep aWizardStep, WizardReport aWizardReport, ReportWizardForm aForm, IActionContext aContext) {
		log.debug("will show [" + aWizardStep.name + "]");
		String params = "";
		if (aWizardStep == SELECT_REPORT_TYPE) {
			aForm.setReportName(aWizardReport.getName());
			aForm.setPageOrientation(aWizardReport.getPageOrientation().getName());
			aForm.setReportType(aWizardReport.getReportType().getName());
	        aForm.setPackagePath(aWizardReport.getPackagePath());
	        aForm.setSaveToFolderId(aWizardReport.getSaveToFolderId());
		} else if (aWizardStep == PROMPT) {
			IContentManagementService contentManagementService = getContentManagementService();
			Report report;
			// A new report is built here but stored with updateReport, unlike saveReport, which
			// uses addReport for new reports.
			if (aWizardReport.getReportId() == null) {
				// save the report now so the prompt can reference the id
	    		ContentFolder folder = contentManagementService.getFolderById(aWizardReport.getSaveToFolderId(), false, false, getUserRclSessionContext()).getFolder();
	    		ReportExecutionRequestFolder outputFolder = contentManagementService.getReportExecutionRequestFolderById(ReportExecutionRequestFolder.rootFolderId, false, false, getUserRclSessionContext()).getFolder();
	    		report = new Report(aWizardReport.getName(), folder, outputFolder, 0, aContext.getCurrentUser(), null, null, null, getUserLocale());
	    		report.setWizardXml(aWizardReport.toXml());
	    		report.markAsCreated(aContext.getCurrentUser().getLogon());
			} else {
				// update the report now so the prompt can reference the id
	        	report = contentManagementService.getReportById(aWizardReport.getReportId());
	    		RclLocale locale = getUserLocale();
	    		report.setName(aWizardReport.getName(), locale);
            	report.setWizardXml(aWizardReport.toXml());
	            report.markAsUpdated(aContext.getCurrentUser().getLogon());
			}
	        
	        contentManagementService.updateReport(report);
			// The parameter info and the current and default execution inputs are read from the
			// report just stored, so the prompt page reflects the latest spec. The new id is
			// copied to both the form and the wizard report, so later requests treat the report as
			// existing.
			Set parameterInfo = report.getParameterInfo();
			aForm.setCustomPromptPath(RclEnvironment.getWizardPromptPath());
			aForm.setReportId(report.getId());
			aForm.setReportParameterInfo(parameterInfo);
			aForm.setReportExecutioninputs(report.getReportExecutionInputs());
			aForm.setDefaultReportExecutioninputs(report.getDefaultReportExecutionInputs());
			aForm.setDefaultReiXml(report.getDefaultReportExecutionInputsAsXml());
			aWizardReport.setReportId(report.getId());
			aForm.setWizardReport(aWizardReport);
		}
	}

 	/**
 	 * One wizard page in a doubly linked chain; nextStep and previousStep stay null until
 	 * initializeWizardSteps links them.
 	 */
 	static class WizardStep {
		private String name;
		private ActionForward page;
		private WizardStep nextStep;
		private WizardStep previousStep;
		
		public WizardStep(String aName, String aPage) {
			this.name = aName;
			this.page = new ActionForward(aPage);
		}
		
		/**
		 * Looks for the requested related step.
		 * 
		 * @param aViewGesture Either a next or a previous requested.
		 * @return WizardStep The wizard step related.
		 */
		public WizardStep getRelatedStep(String aViewGesture) {
			if ("next".equals(aViewGesture)) {
				return nextStep;
			} else if ("previous".equals(aViewGesture)) {
				return previousStep;
			} else {
				throw new IllegalArgumentException("don't know how to handle viewGesture of [" + aViewGesture + "]");
			}
		}
		
		/**
		 * With aIsBidirectional false, the target gets no back link. initializeWizardSteps uses
		 * this so that "previous" can never lead back to initialize.
		 */
		public void setNextStep(WizardStep aNext, boolean aIsBidirectional) {
			nextStep = aNext;
			if (aIsBidirectional) {
				aNext.previousStep = this;
			}
		}
		
        public String getName() { return name; }
        public WizardStep getNextStep() { return nextStep; }
        public WizardStep getPreviousStep() { return previousStep; }
		public ActionForward getPage(WizardReport aWizardReport) { return page; }

	}
	
	/**
	 * Name, package path, orientation, type and save folder are copied from the form only when the
	 * submitted step is selectReportType, the page that posts those fields. On other steps they
	 * come only from the XML.
	 */
	private WizardReport getUpdatedWizardReport(IActionContext aContext) {
		ReportWizardForm form = (ReportWizardForm) aContext.getForm();
		log.debug("wizard xml "+form.getWizardXml());
		WizardReport wizardReport = WizardReport.createFromXml(form.getWizardXml());
		WizardStep wizardStep = getWizardStep(form.getWizardStep());
		if (wizardStep == SELECT_REPORT_TYPE) {
			wizardReport.setName(form.getReportName());
			wizardReport.setPackagePath(form.getPackagePath());
			wizardReport.setPageOrientation(PageOrientationEnum.parseFromName(form.getPageOrientation()));
			wizardReport.setReportType(WizardReportTypeEnum.parseFromName(form.getReportType()));
			wizardReport.setSaveToFolderId(form.getSaveToFolderId());
        }
        return wizardReport;
	}
	/**
	 * Fails with an exception for unknown names, including prompt or calculatedFields when their
	 * switch is off, since those steps are then not registered.
	 */
	private WizardStep getWizardStep(String aStepName) {
		WizardStep ans = (WizardStep) wizardSteps.get(aStepName);
		Validate.notNull(ans, "failed to find wizardStep named [" + aStepName + "]");		
		return ans;
	}

	/**
	 * For example, with prompts on and calculation off the chain is selectReportType,
	 * columnSelection, prompt, filter, summary. With both on it is selectReportType,
	 * columnSelection, prompt, calculatedFields, filter, summary. Disabled steps are neither
	 * linked nor put in the map.
	 */
	private static Map initializeWizardSteps() {
		Map ans = new HashMap();
		INITIALIZE.setNextStep(SELECT_REPORT_TYPE, false);
        // there is no previous step back to initialize
        SELECT_REPORT_TYPE.setNextStep(COLUMN_SELECTION, true);
        if (RclEnvironment.isWizardPromptEnabled()) {
        	COLUMN_SELECTION.setNextStep(PROMPT, true);
        	if (RclEnvironment.isWizardCalculationEnabled()) {
        		PROMPT.setNextStep(CALCULATION, true);
        		CALCULATION.setNextStep(FILTER, true);
        	} else {
        		PROMPT.setNextStep(FILTER, true);
        	}
        } else if (RclEnvironment.isWizardCalculationEnabled()) {
            COLUMN_SELECTION.setNextStep(CALCULATION, true);
            CALCULATION.setNextStep(FILTER, true);
        } else {
            COLUMN_SELECTION.setNextStep(FILTER, true);
        }
        FILTER.setNextStep(SUMMARY, true);
        ans.put(INITIALIZE.name, INITIALIZE); 
        ans.put(SELECT_REPORT_TYPE.name, SELECT_REPORT_TYPE);
        ans.put(COLUMN_SELECTION.name, COLUMN_SELECTION);
        if (RclEnvironment.isWizardPromptEnabled()) {
            ans.put(PROMPT.name, PROMPT);
        }
        if (RclEnvironment.isWizardCalculationEnabled()) {
            ans.put(CALCULATION.name, CALCULATION);
        }
        ans.put(FILTER.name, FILTER);
        ans.put(SUMMARY.name, SUMMARY);
        return ans;
	}
	
	/**
     * Creates the 'ReportFilters' for the filters page from the wizard report
     * filters, filled in with the prompted parameter values.
     * 
     * @param aInputs the report execution inputs holding the parameter values.
     * @return List The report filters.
     */
    private List createFilters(ReportExecutionInputs aInputs) {
        // Builds one ReportFilter for every wizard filter the DAO returns, whether or not the
        // report uses it. Each filter gets a text in which each index i is replaced by the value
        // of the parameter named by the i-th entry of its comma-separated value list.
        List filters = new ArrayList();

        IWizardReportFilterDao wizardReportDao = getWizardFilterDao();
        List wizardReportFilters = wizardReportDao.selectAll();
        for (Iterator it = wizardReportFilters.iterator(); it.hasNext();) {
			WizardReportFilter wizardReportFilter = (WizardReportFilter) it.next();
			
			// The names from the list are looked up one by one in the execution inputs' parameter
			// set, in list order, so a name's position decides which index it replaces.
			String[] values = parseFromString(wizardReportFilter.getValues());
			String filter = wizardReportFilter.getFilter();
			for (int i = 0; i < values.length; i++) {
				ReportParameterSet parameterSet = aInputs.getParameterSet();
				IReportParameter reportParameter =
					parameterSet.getParameter(
						values[i]);
				List parameterValues = reportParameter.getValues();
				if (wizardReportFilter.isMultiValued()) {
					String finalFilter = "";
					// We have multiple values for this one value.  For instance, this
					// would be the case for Between (%1 and %2).
					Iterator itor = parameterValues.iterator();
					// loop through each value and replace the token with the value.
					while (itor.hasNext()) {
						String parameterValue =
							((ConcreteReportParameterValue) itor.next()).getValue();
						// replaceAll takes the index as a regular expression, so for i = 1 every
						// "1" in the text is replaced. Each value adds a copy of the filter plus "
						// ", the between text and " ". For example, with values 10 and 20 and
						// between text "and", that gives the text with 10, then " and ", then the
						// text with 20, then " and ".
						finalFilter +=
							filter.replaceAll(
								"" + i,
								parameterValue)
								+ " "
								+ wizardReportFilter.getBetweenValues()
								+ " ";
					}
					// strip off the trailing separator
					finalFilter =
						finalFilter.substring(
							0,
							finalFilter.length()
								- 
								(wizardReportFilter.getBetweenValues().length() 
								+ 2));
					// Later indexes then work on this joined text rather than on the original
					// filter text.
					filter = finalFilter;
				} else {
					String parameterValue;
					// we have a single token value filter from the wizard report filter
					if (wizardReportFilter.isFuzzy()) {
						parameterValue =
							((AbstractReportParameterValue) parameterValues.iterator().next()).getValue();
					} else {
						parameterValue =
							((ConcreteReportParameterValue) parameterValues.iterator().next()).getValue();
					}
					filter = filter.replaceAll("" + i, parameterValue); 
				}
			}
			ReportFilter reportFilter =
				new ReportFilter(wizardReportFilter.getFilterName(), filter);
			filters.add(reportFilter);
        }
        
        return filters;
    }
    
    /**
     * Splits on commas and trims each part, so "a, b ,c" gives ["a", "b", "c"]. An empty string
     * gives one empty entry, and a trailing comma gives a trailing empty entry.
     */
    private String[] parseFromString(String aValues) {
        List initialValues = new ArrayList();
        String values = aValues;
        boolean notEmpty = true;
        while (notEmpty) {
            int index = values.indexOf(',');
            String aValue;
            if (index != -1) {
            	aValue = values.substring(0, index);
                values = values.substring(index + 1);
            } else {
                aValue = values;
                notEmpty = false;
            }
            aValue = StringUtils.trim(aValue);
			initialValues.add(aValue);
		}
		
        return (String[]) initialValues.toArray(new String[initialValues.size()]);
	}

    /**
     * Sets up a new or stored wizard report the same way as the initialize step, but copies the
     * selectReportType fields into the form directly rather than through willShow. It then always
     * forwards to the ext wizard page.
     */
    public ActionForward processExtWizard(IActionContext aContext) {
        if (!RclWebUtil.isAllowedReportWizard()) {
        	return aContext.getMapping().findForward("permissionDenied");
        }
        
		ReportWizardForm form = (ReportWizardForm) aContext.getForm();
		log.debug("creating new wizard report...");
		// init a wizard report & prompt user for report type & name
		IContentManagementService contentManagementService = getContentManagementService();
		
		WizardReport wizardReport;
		if (form.getReportId() != null) {
		    wizardReport =
				WizardReport.createFromXml(
					contentManagementService
						.getReportById(form.getReportId())
						.getWizardXml());
		} else {
			// use defaults for report properties
	        ResourceBundleMessageSource localizedStrings = (ResourceBundleMessageSource) RclAppContext.getAppContext().getBean("messageSource");
    	    String name = localizedStrings.getMessage("reportWizard.newReportName", null, getUserLocale().getJavaLocale()) + " " +
    	    	RclDateFormatUtils.formatDateAndTime(new Date());
			IRclCustomerEnvironment customerEnvironment = (IRclCustomerEnvironment) super.getBean("rclCustomerEnvironment");
	        String defaultPackagePath = customerEnvironment.getDefaultCrnPackageXpath(aContext.getCurrentUser());
        	wizardReport = new WizardReport(defaultPackagePath, name);
		}
        
        wizardReport.setReportId(form.getReportId());
		wizardReport.setSaveToFolderId(
			contentManagementService
				.getDefaultSaveToFolderFor(
					aContext.getCurrentUser(),
					getUserRclSessionContext())
				.getId());
		form.setWizardReport(wizardReport);
		form.setReportName(wizardReport.getName());
		form.setPageOrientation(wizardReport.getPageOrientation().getName());
		form.setReportType(wizardReport.getReportType().getName());
		form.setPackagePath(wizardReport.getPackagePath());
		form.setSaveToFolderId(wizardReport.getSaveToFolderId());
		return aContext.getMapping().findForward("extReportWizard");
	}
    
}
