/*
 * Runs a prompt conversation with a remote report service across several web requests and turns
 * the collected answers into a ReportParameterSet. The mapping parameter picks the step.
 * "promptViewer" copies request attributes into the form and stores a CapturePromptValuesBean in
 * the session. "prompt" starts or continues the conversation, and the Finish, XML-submit and
 * cancel paths hand that bean off or drop it. Each prompt step merges the submitted p_ fields into
 * the bean's paramSet, calls collectParameterValues, forward or back, polls with waitUntilComplete
 * and then rewrites the returned HTML page. The session bean must exist before any "prompt",
 * "displayXmlPrompt" or "processXmlParams" request, because those paths read it without creating
 * it.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.ftl.util.Util;
import com.zennoza.ftl.util.io.StreamToStringAdapter;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportParameterSet;
import com.zennoza.rcl.core.xml.ReportExecutionInputsXmlParser;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnParameter;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.CrnUtil;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IFormFieldVar;
import com.zalvaza.cogfusion.IParameterValue;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportOutput;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.enumeration.factory.IAsynchOptionEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IRunOptionEnumFactory;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;
import com.zalvaza.cogfusion.option.IOption;
import com.zalvaza.cogfusion.service.IReportService;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.axis.encoding.Base64;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.springframework.context.MessageSource;

/**
 * Struts action whose behaviour is chosen by the mapping's parameter string. Each branch of
 * executeAction either returns a forward or writes the response body itself and returns null. A
 * parameter that matches no branch also returns null.
 */
public class CapturePromptValuesAction extends AbstractRclAction {

    private static final Log log = LogFactory.getLog(CapturePromptValuesAction.class);

    /**
     * Per-session state stored under STATE_BEAN so that successive prompt requests share the
     * report path, the answers gathered so far and the last reply from the report service.
     */
    static class CapturePromptValuesBean implements Serializable {
        CrnSettingsAndCredentials crnSettingsAndCredentials;
        String crnBrowserEndPoint;
        String reportPath;
        /**
         * Answers collected so far, starting empty. addSubmittedParamsToParameterSet adds and
         * removes entries, and processXmlParameters replaces the whole set.
         */
        ReportParameterSet paramSet;
        /**
         * Values decoded from the reiXml attribute. They pre-fill the first prompt page and seed
         * the XML editor, and are null when no reiXml was given until the XML view fills them with
         * an empty set.
         */
        ReportParameterSet previousParamSet;
        /**
         * Latest reply from the report service. Its primary request is what the forward, back and
         * search steps continue from, so handleInitialPromptPage must have set it before any of
         * them runs.
         */
        IAsynchReply reportServiceReply;
        /**
         * Relative action paths that are forwarded to when the user finishes, cancels, or runs a
         * report that has no prompts.
         */
        String actionWhenDone;
        String actionWhenCancelled;
        String actionWhenNoReportParameters;
        String trackingInfo;

        CapturePromptValuesBean(
            CrnSettingsAndCredentials aCrnSettingsAndCredentials,
            String aReportPath,
            String aCrnBrowserEndPoint,
            ReportParameterSet aParamSet,
            ReportParameterSet aPreviousParamSet,
            IAsynchReply aCrnResponse,
            String aActionWhenDone,
            String aActionWhenCancelled,
            String aActionWhenNoReportParameters,
            String aTrackingInfo) {
            this.crnSettingsAndCredentials = aCrnSettingsAndCredentials;
            this.crnBrowserEndPoint = aCrnBrowserEndPoint;
            this.reportPath = aReportPath;
            this.paramSet = aParamSet;
            this.previousParamSet = aPreviousParamSet;
            this.reportServiceReply = aCrnResponse;
            // Only null triggers the built-in echo, cancel and no-prompts defaults, so these three
            // fields are never null after construction. An empty string passed in is kept as is.
            this.actionWhenDone = aActionWhenDone != null ? aActionWhenDone : "/secure/actions/capturePromptValues/echoParameterSet.do";
            this.actionWhenCancelled = aActionWhenCancelled != null ? aActionWhenCancelled : "/secure/actions/capturePromptValues/cancel.do";
            this.actionWhenNoReportParameters = aActionWhenNoReportParameters != null ? aActionWhenNoReportParameters : "/secure/actions/capturePromptValues/noReportParameters.do";
            this.trackingInfo = aTrackingInfo;

        }
    }

    /**
     * Session attribute key shared by the save, retrieve and purge helpers, by whenDone and by the
     * direct lookup in processXmlParameters.
     */
    private static final String STATE_BEAN = "capturePromptValuesStateBean";

    /**
     * @see com.zennoza.rcl.web.framework.AbstractRclAction#executeAction(com.zennoza.rcl.web.framework.IActionContext)
     */
    @Override
    public ActionForward executeAction(IActionContext aContext) {

        // One class serves several mapped URLs, and the mapping's parameter selects which branch
        // below runs.
        String param = aContext.getMapping().getParameter();

        CapturePromptValuesForm form = (CapturePromptValuesForm) aContext.getForm();

        // Entry step. Values placed as request attributes by the forwarding action override the
        // form. Missing or empty attributes leave the form's own values untouched; for the
        // settings object only null is checked.
        if ("promptViewer".equals(param)) {
            if (!StringUtils.isEmpty((String) aContext.getRequest().getAttribute("crnBrowserEndPoint"))) {
                form.setCrnBrowserEndPoint((String) aContext.getRequest().getAttribute("crnBrowserEndPoint"));
            }
            if (aContext.getRequest().getAttribute("crnSettingsAndCredentials")!=null) {
                form.setCrnSettingsAndCredentials((CrnSettingsAndCredentials) aContext.getRequest().getAttribute("crnSettingsAndCredentials"));
            }
            if (!StringUtils.isEmpty((String) aContext.getRequest().getAttribute("reportSearchPath"))) {
                form.setReportSearchPath((String) aContext.getRequest().getAttribute("reportSearchPath"));
            }
            if (!StringUtils.isEmpty((String) aContext.getRequest().getAttribute("actionWhenCancelled"))) {
                form.setActionWhenCancelled((String) aContext.getRequest().getAttribute("actionWhenCancelled"));
            }
            if (!StringUtils.isEmpty((String) aContext.getRequest().getAttribute("actionWhenDone"))) {
                form.setActionWhenDone((String) aContext.getRequest().getAttribute("actionWhenDone"));
            }
            if (!StringUtils.isEmpty((String) aContext.getRequest().getAttribute("actionWhenNoReportParameters"))) {
                form.setActionWhenNoReportParameters((String) aContext.getRequest().getAttribute("actionWhenNoReportParameters"));
            }
            if (!StringUtils.isEmpty((String) aContext.getRequest().getAttribute("trackingInfo"))) {
                form.setTrackingInfo((String) aContext.getRequest().getAttribute("trackingInfo"));
            }
            if (!StringUtils.isEmpty((String) aContext.getRequest().getAttribute("reiXml"))) {
                form.setReiXml((String) aContext.getRequest().getAttribute("reiXml"));
            }
            // Rebuilding the bean here replaces any earlier conversation stored in the same
            // session.
            createStateBeanAndStoreInSession(aContext);
            return aContext.getMapping().findForward("promptViewer");
        }

        if ("prompt".equals(param)) {
            try {
                // Dispatch order matters. A forward with no run.prompt value is treated as a
                // search before the generic next-page test, and the finish test applies only when
                // the environment closes the dialog on finish. For example, run.prompt=false with
                // ui.action=forward goes to handleFinished when that setting is on, and to
                // handleNextPage when it is off.
                String runPrompt = aContext.getRequest().getParameter("run.prompt");
                String uiAction = aContext.getRequest().getParameter("ui.action");
                if (StringUtils.isEmpty(runPrompt) && "forward".equals(uiAction)) {
                    return handleSearchButton(aContext);
                } else if (RclEnvironment.getPromptDialogCloseOnFinish() && (("".equals(runPrompt)) || ("false".equals(runPrompt)))) {
                    return handleFinished(aContext);
                } else if ("forward".equals(uiAction)) {
                    return handleNextPage(aContext);
                } else if ("back".equals(uiAction)) {
                    return handleGoToPreviousPage(aContext);
                } else {
                    return handleInitialPromptPage(aContext);
                }
            } catch (Throwable e) {
                log.error(e);
                throw new RuntimeException(e);
            }
        }

        if ("echoParamSet".equals(param)) {
            try {
                // Default done action. It writes the parameters of the set that whenDone placed in
                // the request as UTF-8 text; without that attribute it writes nothing.
                ReportParameterSet paramSet = (ReportParameterSet) aContext.getRequest().getAttribute("parameterSet");
                if (paramSet == null) return null;
                aContext.getResponse().getOutputStream().write(paramSet.getParameters().toString().getBytes("UTF-8"));
            } catch (Exception e) {
                log.error(e);
                throw new RuntimeException(e);
            }
            return null;
        }

        if ("cancel".equals(param)) {
            // The session state is dropped before the body is written. Control then falls through
            // to the final return null.
            purgeStateBeanFromSession(aContext);
            try {
                aContext.getResponse().getOutputStream().write("canceled...".getBytes("UTF-8"));
            } catch (IOException e) {
                log.error(e.getMessage());
                throw new RuntimeException(e);
            }

        } else if ("noReportParameters".equals(param)) {
            try {
                // The content type is set before writing, so the plain message is sent as UTF-8
                // HTML.
                aContext.getResponse().setContentType("text/html; charset=utf-8");
                aContext.getResponse().getOutputStream().write("Report does not have any prompts".getBytes("UTF-8"));
            } catch (IOException e) {
                log.error(e.getMessage());
                throw new RuntimeException(e);
            }
            return null;

        } else if ("displayXmlPrompt".equals(param)) {
            // the parameters xml is only built when the form doesn't carry one yet
            if (StringUtils.isEmpty(form.getParametersXml())) {
                try {
                    // The editor text is built from previousParamSet. When none was supplied, an
                    // empty set is stored in the bean so that the editor still gets a root
                    // element.
                    CapturePromptValuesBean state = retrieveStateBeanFromSession(aContext);
                    Document doc = DocumentFactory.getInstance().createDocument();
                    if (state == null) {
                        log.error("state is null");
                        throw new RuntimeException("state is null");
                    }
                    if (state.previousParamSet == null) {
                        state.previousParamSet = new ReportParameterSet();
                    }
                    Element parametersElem = state.previousParamSet.toDomElement(doc);
                    StreamToStringAdapter adapter = new StreamToStringAdapter();
                    OutputFormat format = new OutputFormat("  ", true);
                    XMLWriter writer = new XMLWriter(adapter.getPrintStream(), format);
                    writer.write(parametersElem);
                    writer.flush();
                    form.setParametersXml(adapter.toString());
                } catch (IOException e) {
                    log.error(e.getMessage());
                    throw new RuntimeException(e);
                }
            }
            return aContext.getMapping().findForward("xmlPromptViewer");
        } else if ("processXmlParams".equals(param)) {
            // Parses the edited XML and, on success, ends the conversation the same way Finish
            // does.
            return processXmlParameters(aContext, form);
        }

        return null;
    }

    /**
     * this method initializes the stateBean and stores it in the session.
     * the main purpose of the state bean is to maintain data across
     * the cognos prompting requests.
     */
    private void createStateBeanAndStoreInSession(IActionContext aContext) {

        CapturePromptValuesForm form = (CapturePromptValuesForm) aContext.getForm();

        final CrnSettingsAndCredentials crnSettingsAndCredentials = form.getCrnSettingsAndCredentials();

        String reportPath = "";
        try {
            // The report search path arrives URL-encoded and is decoded as UTF-8. For example, %2F
            // becomes '/' and '+' becomes a space.
            reportPath = URLDecoder.decode(form.getReportSearchPath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e.getMessage());
            throw new RuntimeException(e);
        }

        ReportParameterSet reportParameterSet = null;
        // reiXml holds Base64-encoded report-execution-inputs XML, and only its parameter set is
        // kept. The decoded bytes become a String using the platform default charset.
        if (!StringUtils.isEmpty(form.getReiXml())) {
            ReportExecutionInputsXmlParser parser = new ReportExecutionInputsXmlParser();
            ReportExecutionInputs rei = parser.parse(new String(Base64.decode(form.getReiXml())));
            reportParameterSet = rei.getParameterSet();
        }

        // The conversation starts with an empty answer set. The previous values only seed the
        // first service call and the XML editor.
        CapturePromptValuesBean state = new CapturePromptValuesBean(
            crnSettingsAndCredentials,
            reportPath,
            form.getCrnBrowserEndPoint(),
            new ReportParameterSet(),
            reportParameterSet,
            null, // reportServiceReply will be initialized in handleInitialPromptPage()
            form.getActionWhenDone(),
            form.getActionWhenCancelled(),
            form.getActionWhenNoReportParameters(),
            form.getTrackingInfo());

        saveStateBeanIntoSession(aContext, state);

    }

    /**
     * handles the initial request to retrieve the form.
     */
    private ActionForward handleInitialPromptPage(IActionContext aContext) throws RemoteException {

        CapturePromptValuesBean state = retrieveStateBeanFromSession(aContext);
        CrnFacade crnFacade = new CrnFacade(state.crnSettingsAndCredentials);

        ReportParameterSet reportParameterSet = state.previousParamSet;
        // Previous values are converted to the service's parameter-value form so the first page
        // opens pre-filled. With no previous values, an empty list is sent.
        List<IParameterValue> startingParameterValues = reportParameterSet != null ? reportParameterSet.asCrnParameterSet().asParameterValueArray(crnFacade.getCognosSession()) : Collections.<IParameterValue>emptyList();
        log.info("retrieving prompt page from [" + state.crnSettingsAndCredentials.getCrnSettings().getDispatcherUrl() + "] using credentials [" + state.crnSettingsAndCredentials.getCrnCredentials().getNamespace() + "/" + state.crnSettingsAndCredentials.getCrnCredentials().getUsername() + "]");
        List<IOption> options = getRunOptions(crnFacade.getCognosSession());

        // A fresh duplicated service port is obtained on every request. The conversation carries
        // over between requests through the primary request held in the stored reply, not through
        // the port.
        IReportService newReportService = crnFacade.getDuplicateRawReportServicePort(true);
        clearImplicitHeaders(newReportService);
        IAsynchReply crnResponse = null;
        String errMsg = "";
        try {
            // collectParameterValues opens the prompt conversation, and waitUntilComplete then
            // polls until the reply is complete or offers no secondary request. A
            // RemoteRuntimeException leaves crnResponse null and becomes a localized message for
            // the error page.
            crnResponse = newReportService.collectParameterValues(state.reportPath, startingParameterValues, options);
            crnResponse = waitUntilComplete(newReportService, crnResponse, crnFacade);

        } catch (RemoteRuntimeException e) {
            log.error(e);
            errMsg = getPrettyErrorMessage(e, aContext);
        }

        // writePromptPage reads this field to choose between the error page and the prompt page.
        state.reportServiceReply = crnResponse;

        // A returned reply whose details list is empty means the report has no prompts, so the
        // no-prompts action is returned instead of a page.
        if ( (crnResponse != null) && (crnResponse.getDetails().isEmpty()) ) {
            // this report doesn't have any prompts. just return
            return state.actionWhenNoReportParameters != null ? new ActionForward(state.actionWhenNoReportParameters) : null;
        }

        return writePromptPage(aContext, state, crnFacade, errMsg);
    }

    /**
     * Builds a localized HTML fragment. It starts with the generic retrieval message, then adds
     * the exception text and the cause's text when they are non-empty, each preceded by <br/>. For
     * example, the message "timeout" with no cause gives the generic text + "<br/>" +
     * capturePrompts.error formatted with "timeout".
     */
    private String getPrettyErrorMessage(RemoteRuntimeException anException, IActionContext aContext) {

        MessageSource source = getLocalizedStrings();

        String errMsg = source.getMessage("capturePrompts.errorRetrievingPrompt", null, getUserLocale().getJavaLocale());
        if (!StringUtils.isEmpty(anException.getMessage())) {
            errMsg += "<br/>" + source.getMessage("capturePrompts.error", new Object[] {anException.getMessage()}, getUserLocale().getJavaLocale());
        }
        if ( (anException.getCause() != null) && (! StringUtils.isEmpty(anException.getCause().getMessage())) ) {
            errMsg += "<br/>" + source.getMessage("capturePrompts.causedBy", new Object[] {anException.getCause().getMessage()}, getUserLocale().getJavaLocale());
        }
        return errMsg;
    }

    /**
     * handles the case where user clicks on the <--back button.
     */
    private ActionForward handleGoToPreviousPage(IActionContext aContext) throws NoSuchFieldException, IllegalAccessException, RemoteException {
        CapturePromptValuesBean state = retrieveStateBeanFromSession(aContext);
        CrnFacade crnFacade = new CrnFacade(state.crnSettingsAndCredentials);

        // The accumulated set in the bean is updated, but only the parameters added on this page
        // are sent with back.
        List<IParameterValue> addedParameters = addSubmittedParamsToParameterSet(aContext, state, crnFacade.getCognosSession());
        List<IFormFieldVar> formFieldVar = getFormFieldVarsArray(aContext, crnFacade);
        IReportService reportService = crnFacade.getDuplicateRawReportServicePort(true);
        setFormFieldVarsInBiBusHeader(reportService, formFieldVar);

        IAsynchReply crnResponse = null;
        String errMsg = "";
        try {
            // Uses the reply stored by the previous step, whose primary request identifies the
            // conversation to step back in.
            crnResponse = reportService.back(state.reportServiceReply.getPrimaryRequest(), addedParameters, getRunOptions(crnFacade.getCognosSession()));
            crnResponse = waitUntilComplete(reportService, crnResponse, crnFacade);
        } catch (RemoteRuntimeException e) {
            log.error(e);
            errMsg = getPrettyErrorMessage(e, aContext);
        }

        state.reportServiceReply = crnResponse;
        return writePromptPage(aContext, state, crnFacade, errMsg);
    }

	/**
	 * handles the case where the user clicks on the 'next -->' button.
	 */
	@SuppressWarnings({"unchecked", "unused"})
    private ActionForward handleNextPage(IActionContext aContext) throws NoSuchFieldException, IllegalAccessException, RemoteException {

        CapturePromptValuesBean state = retrieveStateBeanFromSession(aContext);
        CrnFacade crnFacade = new CrnFacade(state.crnSettingsAndCredentials);

        // The page's answers are merged into paramSet first, because forward sends the whole
        // accumulated set rather than only the new values.
        addSubmittedParamsToParameterSet(aContext, state, crnFacade.getCognosSession());
        List<IFormFieldVar> formFieldVar = getFormFieldVarsArray(aContext, crnFacade);
        IReportService reportService = crnFacade.getDuplicateRawReportServicePort(true);
        setFormFieldVarsInBiBusHeader(reportService, formFieldVar);

		IAsynchReply crnResponse = null;
        String errMsg = "";
		try {
			// The result replaces the stored reply, so the next step continues from this page.
			crnResponse = reportService.forward(
					state.reportServiceReply.getPrimaryRequest(),
					state.paramSet.asCrnParameterSet().asParameterValueArray(crnFacade.getCognosSession()),
					getRunOptions(crnFacade.getCognosSession()));
			crnResponse = waitUntilComplete(reportService, crnResponse, crnFacade);
        } catch (RemoteRuntimeException e) {
            log.error(e);
            errMsg = getPrettyErrorMessage(e, aContext);
        }

        state.reportServiceReply = crnResponse;
		return writePromptPage(aContext, state, crnFacade, errMsg);
	}

	/**
	 * handles the case where user clicks on the "Finish" button
	 */
    private ActionForward handleFinished(IActionContext aContext) {
        // No service call is made here. The bean is read into a local before whenDone purges the
        // session, so actionWhenDone is still available for the forward afterwards.
        CapturePromptValuesBean state = retrieveStateBeanFromSession(aContext);
        CrnFacade crnFacade = new CrnFacade(state.crnSettingsAndCredentials);

        addSubmittedParamsToParameterSet(aContext, state, crnFacade.getCognosSession());
        whenDone(aContext);
        return state.actionWhenDone != null ? new ActionForward(state.actionWhenDone) : null;
    }

    /**
     * Same flow as a next-page step, but it sends the options from getOtherRunOptions. It is
     * reached when ui.action is forward and run.prompt has no value.
     */
    private ActionForward handleSearchButton(IActionContext aContext) throws NoSuchFieldException, IllegalAccessException, RemoteException {
        CapturePromptValuesBean state = retrieveStateBeanFromSession(aContext);
        CrnFacade crnFacade = new CrnFacade(state.crnSettingsAndCredentials);

        addSubmittedParamsToParameterSet(aContext, state, crnFacade.getCognosSession());
        IReportService reportService = crnFacade.getDuplicateRawReportServicePort(true);
        List<IFormFieldVar> formFieldVars = getFormFieldVarsArray(aContext, crnFacade);
        setFormFieldVarsInBiBusHeader(reportService, formFieldVars);
        IAsynchReply crnResponse = null;
        String errMsg = "";
        try {
            crnResponse = reportService.forward(
                    state.reportServiceReply.getPrimaryRequest(),
                    state.paramSet.asCrnParameterSet().asParameterValueArray(crnFacade.getCognosSession()),
                    getOtherRunOptions(crnFacade.getCognosSession()));
            crnResponse = waitUntilComplete(reportService, crnResponse, crnFacade);
        } catch (RemoteRuntimeException e) {
            log.error(e);
            errMsg = getPrettyErrorMessage(e, aContext);
        }

        state.reportServiceReply = crnResponse;
        return writePromptPage(aContext, state, crnFacade, errMsg);
    }

	private ActionForward processXmlParameters(IActionContext aContext, CapturePromptValuesForm aForm) {
		ReportExecutionInputsXmlParser reiParser = new ReportExecutionInputsXmlParser();

		// An empty editor is replaced by a bare root element, so the parser always receives a
		// document.
		String reiXml = StringUtils.isEmpty(aForm.getParametersXml()) ? "<reportExecutionInputs/>" : aForm.getParametersXml();

		ReportExecutionInputs rei = new ReportExecutionInputs();

		try {
			// parse fills the supplied empty inputs object. getReiAsXml is called afterwards only
			// to surface conversion errors before any session state changes.
			rei = reiParser.parse(reiXml, rei);

			// just to catch any errors creating the xml here
			// such as numberFormatException, illegalArgumentException...
			rei.getReiAsXml();

		} catch(Exception e) {

            // On error, the localized messages are joined with spaces and the XML view is shown
            // again. The session bean is left as it was, so the user can correct the XML and
            // resubmit.
            MessageSource source = getLocalizedStrings();
			log.error(e.getMessage());
			String errMsg = source.getMessage("capturePrompts.errorParsingXML", null, getUserLocale().getJavaLocale());
			if (e.getMessage()!=null) {
			    errMsg += " " + source.getMessage("capturePrompts.error", new Object[] {e.getMessage()}, getUserLocale().getJavaLocale());
			}
			if ( (e.getCause() != null) && (! StringUtils.isEmpty(e.getCause().getMessage())) ) {
			    errMsg += " " + source.getMessage("capturePrompts.causedBy", new Object[] {e.getCause().getMessage()}, getUserLocale().getJavaLocale());
			}
			aForm.setXmlParserErrorMsg(errMsg);
			return aContext.getMapping().findForward("xmlPromptViewer");
		}

        // Reads the session directly. The parsed set replaces paramSet entirely, discarding
        // answers from earlier prompt pages.
        CapturePromptValuesBean state = (CapturePromptValuesBean) aContext.getSession().getAttribute(STATE_BEAN);
		state.paramSet = rei.getParameterSet();
        whenDone(aContext);
        return state.actionWhenDone != null ? new ActionForward(state.actionWhenDone) : null;

	}

    private List<IFormFieldVar> getFormFieldVarsArray(IActionContext aContext, CrnFacade aCrnFacade) {
    	// One form field var is built per request parameter, including fields that are not
    	// prompts, using only the first value of each. The list is presized to the parameter
    	// count.
    	List<IFormFieldVar> formFieldVars = new ArrayList<>(aContext.getRequest().getParameterMap().size());
        Enumeration paramNames = aContext.getRequest().getParameterNames();
        int i = 0;
        while (paramNames.hasMoreElements()) {
            String eachParamName = (String) paramNames.nextElement();
            String[] rawHttpParamValues = aContext.getRequest().getParameterValues(eachParamName);

            // every request parameter is copied into a form field var, using its first value
            IFormFieldVar field = aCrnFacade.getCognosSession().getFactory().newFormFieldVar();
            field.setName(eachParamName);
            field.setValue(rawHttpParamValues[0]);
            formFieldVars.add(field);
            i++;
        }
        return formFieldVars;
    }

	private void setFormFieldVarsInBiBusHeader(IReportService aReportService, List<IFormFieldVar> aFormFields) throws NoSuchFieldException, IllegalAccessException {
    }

	private void clearImplicitHeaders(IReportService aReportService) {
    }

    private ActionForward writePromptPage(IActionContext aContext, CapturePromptValuesBean aState, CrnFacade aCrnFacade, String aErrorMessage) {
		try {
		    // With no reply, an HTML error page is written using the given message, or the generic
		    // retrieval message when that is empty. Null is returned because the response has
		    // already been written.
		    if (aState.reportServiceReply == null) {
		    	aContext.getResponse().setContentType("text/html; charset=utf-8");
		    	String header = "<html><head><title>error</title></head><body>";
		    	String footer = "</body></html>";
		    	String page = aErrorMessage;
                MessageSource source = getLocalizedStrings();
		    	if (StringUtils.isEmpty(page)) {
		    		page = source.getMessage("capturePrompts.errorRetrievingPrompt", null, getUserLocale().getJavaLocale());
		    	}
		    	page = header + page + footer;
	    		aContext.getResponse().getOutputStream().write(page.getBytes("UTF-8"));
		    	return null;
		    }
		    // A reply without a report-output detail has no further page to show, so the
		    // conversation is treated as finished and the done action is taken.
		    IAsynchDetailReportOutput asynchDetailReportOutput = (IAsynchDetailReportOutput) CrnUtil.retrieveFromResponseDetails(aState.reportServiceReply, IAsynchDetailReportOutput.class, false);

			if (asynchDetailReportOutput == null) {
                whenDone(aContext);
                return aState.actionWhenDone != null ? new ActionForward(aState.actionWhenDone) : null;
			}

			// Only the first output page is used as the prompt page HTML.
			String promptPage = asynchDetailReportOutput.getOutputPages().get(0);

			// The browser end point, HTML-escaped, becomes a base href inserted after <head>, so
			// relative links in the page resolve against it. A script tag is added before </head>,
			// and five empty hidden inputs are added before </FORM> so they post back with the
			// form. StringUtils.replace is case-sensitive and replaces every occurrence, so a page
			// without these exact tags passes through unchanged.
			String browserEndPoint = aState.crnBrowserEndPoint;

			//* add base tags to prompt page
			promptPage = StringUtils.replace(promptPage, "<head>", "<head>\n<base href=\"" + StringEscapeUtils.escapeHtml(browserEndPoint) + "\"/>");

			//* inserting our custom javascript for integrating with extjs
            promptPage = StringUtils.replace(promptPage, "</head>", "<script src=\"" + RclEnvironment.getRclBaseUrl() +
            		"/scripts/rcl/crn/RclPrompting.js\"></script>\n</head>");

            //* inserting our custom html to be POSTed back to the server
            promptPage = StringUtils.replace(promptPage, "</FORM>", "<input type=\"hidden\" name=\"_promptControl\" value=\"\"/>\n" +
                "<input type=\"hidden\" name=\"_autosubmitParameter\" value=\"\"/>\n" +
                "<input type=\"hidden\" name=\"trackingInfo\" value=\"\"/>\n" +
                "<input type=\"hidden\" name=\"actionWhenDone\" value=\"\"/>\n" +
                "<input type=\"hidden\" name=\"actionWhenCancelled\" value=\"\"/>\n" +
                "</FORM>");


            //* point the prompt page's cancel actions at our own cancel action
            String cancelUrl = encodeForScriptInAttribute(
            		StringUtils.substringBefore(aContext.getRequest().getRequestURL().toString(), aContext.getRequest().getContextPath()) +
            		aContext.getRequest().getContextPath() +
            		aState.actionWhenCancelled);

            promptPage = StringUtils.replace(promptPage, "promptButtonCancel(&quot;",
            		"promptButtonCancel(&quot;" + cancelUrl);

            promptPage = StringUtils.replace(promptPage, "oCV.promptAction('cancel','",
            		"oCV.promptAction('cancel','" + cancelUrl);

            // Written as UTF-8 to match the declared content type.
            aContext.getResponse().setContentType("text/html; charset=utf-8");
            aContext.getResponse().getOutputStream().write(promptPage.getBytes("UTF-8"));
		} catch (IOException e) {
			log.error(e);
			throw new RuntimeException(e);
		}
		return null;
	}

	/**
	 * Escapes for JavaScript first and HTML second, because the value sits inside a script string
	 * within an HTML attribute. The browser removes the HTML layer before the script reads the
	 * string.
	 */
	private static String encodeForScriptInAttribute(String aValue) {
		return StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(aValue));
	}

	/**
	 * Publishes the final parameter set and the tracking info as request attributes for the done
	 * action, then removes the session bean. A caller that needs the bean afterwards must already
	 * hold a reference to it.
	 */
	private void whenDone(IActionContext aContext) {
        CapturePromptValuesBean state = (CapturePromptValuesBean) aContext.getSession().getAttribute(STATE_BEAN);
        aContext.getRequest().setAttribute("parameterSet", state.paramSet);
        aContext.getRequest().setAttribute("trackingInfo", state.trackingInfo);
        purgeStateBeanFromSession(aContext);
	}

    /**
     * Loops while the status is neither Complete nor ConversationComplete. Each pass calls wait on
     * the primary request with no parameters or options, and the loop stops early once a reply
     * offers no secondary requests. Failures from wait are rethrown unchecked through Util.
     */
    private IAsynchReply waitUntilComplete(IReportService aNewReportService, IAsynchReply aCrnResponse, CrnFacade aCrnFacade) {
		IAsynchReply crnResponse = aCrnResponse;
		while (! aCrnFacade.getCognosSession().getFactory().asynchReplyStatusEnum().Complete().equals(crnResponse.getStatus()) &&
				! aCrnFacade.getCognosSession().getFactory().asynchReplyStatusEnum().ConversationComplete().equals(crnResponse.getStatus())) {
			if (crnResponse.getSecondaryRequests().size() > 0) {
				CrnUtil.showValidSecondaryRequests(crnResponse);
				try {
                    log.debug("RER, call wait()");
					crnResponse = aNewReportService.wait(crnResponse.getPrimaryRequest(), Collections.<IParameterValue>emptyList(), Collections.<IOption>emptyList());
				} catch (Exception e) {
					Util.rethrowAsRuntimeException(e);
				}
			} else {
                log.debug("no more secondary requests, response is ready...");
				break;
			}
		}
        return crnResponse;
    }

	@SuppressWarnings("unchecked")
    private List<IOption> getRunOptions(ICognosSession aCognosSession) {
        IRunOptionEnumFactory runOptionEnum = aCognosSession.getFactory().runOptionEnum();
        IAsynchOptionEnumFactory asynchOptionEnum = aCognosSession.getFactory().asynchOptionEnum();

        // @formatter:off
        List<IOption> options = Arrays.<IOption>asList(
                CrnUtil.createRunOptionStringArray(runOptionEnum.OutputFormat(), Arrays.asList(new String[] { OutputFormatEnum.HTML.getName() }), aCognosSession),
                CrnUtil.createRunOptionBoolean(runOptionEnum.Prompt(), true, aCognosSession),
                CrnUtil.createAsynchOptionInt(asynchOptionEnum.PrimaryWaitThreshold(), 15, aCognosSession),
                CrnUtil.createRunOptionInt(runOptionEnum.SecondaryWaitThreshold(), 30, aCognosSession),
                CrnUtil.createAsyncBooleanOption(asynchOptionEnum.AlwaysIncludePrimaryRequest(), true, aCognosSession)
                );
        // @formatter:on

        return options;
    }


    /**
     * Used only by the search step. It builds the same five options as getRunOptions, so a change
     * meant for both methods has to be made in both.
     */
    private List<IOption> getOtherRunOptions(ICognosSession aCognosSession) {
        IRunOptionEnumFactory runOptionEnum = aCognosSession.getFactory().runOptionEnum();
        IAsynchOptionEnumFactory asynchOptionEnum = aCognosSession.getFactory().asynchOptionEnum();

        // @formatter:off
        List<IOption> options = Arrays.<IOption>asList(
                CrnUtil.createRunOptionStringArray(runOptionEnum.OutputFormat(), Arrays.asList(new String[] { OutputFormatEnum.HTML.getName() }), aCognosSession),
                CrnUtil.createRunOptionBoolean(runOptionEnum.Prompt(), true, aCognosSession),
                CrnUtil.createAsynchOptionInt(asynchOptionEnum.PrimaryWaitThreshold(), 15, aCognosSession),
                CrnUtil.createRunOptionInt(runOptionEnum.SecondaryWaitThreshold(), 30, aCognosSession),
                CrnUtil.createAsyncBooleanOption(asynchOptionEnum.AlwaysIncludePrimaryRequest(), true, aCognosSession)
                );
        // @formatter:on

        return options;
    }

    /**
     * Accepts a parameter when it is missing, or when it has a single value that is either empty
     * or contains a <selectChoices> element. For example, {""} and
     * {"<selectChoices>...</selectChoices>"} pass, while {"a","b"} and {"abc"} are rejected.
     */
    protected boolean canHandle(String[] aRawHttpParamValues) {
		if (aRawHttpParamValues == null) {
			return true;
		}

		if (aRawHttpParamValues.length > 1) {
            return false;
        }

		if ("".equals(aRawHttpParamValues[0])) {
			return true;
		}

		if (StringUtils.contains(aRawHttpParamValues[0], "<selectChoices>")) {
			return true;
		}

		return false;
	}

	@SuppressWarnings("unchecked")
    protected List<IParameterValue> addSubmittedParamsToParameterSet(IActionContext aContext, CapturePromptValuesBean aState, ICognosSession aCognosSession) {
        List<IParameterValue> addedParameters = new ArrayList<>();
        Enumeration paramNames = aContext.getRequest().getParameterNames();
        while (paramNames.hasMoreElements()) {
            String eachParamName = (String) paramNames.nextElement();
            if (eachParamName.startsWith("p_")) {
            	String[] rawHttpParamValues = aContext.getRequest().getParameterValues(eachParamName);
                if (canHandle(rawHttpParamValues)) {
					String paramName = eachParamName.substring(2);
					if ( (rawHttpParamValues == null || rawHttpParamValues.length==0 || "".equals(rawHttpParamValues[0])) ) {
                        // no value was submitted for this parameter - drop it from the set
                        aState.paramSet.removeParameter(paramName);
                    } else {
                    	CrnParameter param = parseParameterValues(paramName, rawHttpParamValues);
                        aState.paramSet.addParameter(param);
                        addedParameters.add(param.asParameterValue(aCognosSession));
                    }
                } else {
                	// Values that cannot be handled are only logged, each with its index and the
                	// total count, and paramSet keeps whatever it held for that name.
                	String length = (rawHttpParamValues!=null ? Integer.toString(rawHttpParamValues.length) : "null");
                	StringBuffer values = new StringBuffer(128);
                    if (rawHttpParamValues != null) {
                        for (int i = 0; i < rawHttpParamValues.length; i++) {
                        	values.append("   [" + i + "] = [" + rawHttpParamValues[i] + "]\n");
                        }
                    }
                    log.warn("\n\n\n\t\t*** WARNING - Don't know how to handle cognos parameter [" + eachParamName + "]\n\t\t    raw value length is [" +
                    		length + "]\n\t\t    values :\n" + values.toString() + "\n\n\n...");
                }
            }
        }
        log.debug("total parameters captured : \n\n" + aState.paramSet + "\n");
        return addedParameters;
    }

    /**
     * Only the first value is parsed, since canHandle has already rejected parameters with more
     * than one value.
     */
    private CrnParameter parseParameterValues(String aParamName, String[] aParameterValues) {
        return CrnParameter.parseFromCognosSelectXml(aParamName, aParameterValues[0]);
    }

    /**
     * Returns null, with only a warning, when no bean is stored, so the steps that use it need an
     * earlier promptViewer request in the same session.
     */
    protected CapturePromptValuesBean retrieveStateBeanFromSession(IActionContext aContext) {
        CapturePromptValuesBean state = (CapturePromptValuesBean) aContext.getSession().getAttribute(STATE_BEAN);
        if (state == null) {
            log.warn("state in the session is null");
        }
        return state;
    }

    /**
     * Under the servlet contract, storing null removes the attribute, so a null state clears the
     * conversation.
     */
    protected void saveStateBeanIntoSession(IActionContext aContext, CapturePromptValuesBean aState) {
        if (aState == null) {
            log.warn("saving a null state into the session");
        }
        aContext.getSession().setAttribute(STATE_BEAN, aState);
    }

    protected void purgeStateBeanFromSession(IActionContext aContext) {
        aContext.getSession().removeAttribute(STATE_BEAN);
    }

}
