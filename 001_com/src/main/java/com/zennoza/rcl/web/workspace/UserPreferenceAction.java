/*
 * Reads and updates the current user's preferences, choosing an operation from the Struts mapping
 * parameter. The form-based edit and save operations fill or read UserPreferenceForm and answer
 * with a forward, the save one also with a JavaScript snippet in the "clientJs" request attribute.
 * The Ext-style edit and save operations write JSON straight to the response and return null. Both
 * save operations load the stored user from the user service and run the same private save
 * helpers, which copy form fields onto that user's UserPreference. They then place the object on
 * the current user and persist it. The resize operation instead edits the preference object cached
 * in the session and saves it on the current user.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.ui.ContentViewCategorizeByEnum;

import java.io.IOException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.MessageSource;

/**
 * Class handles updates to user preferences.
 */
public class UserPreferenceAction extends AbstractExtAction {

    /**
     * Used only to record IOExceptions raised while writing JSON responses.
     */
    private static final Log log = LogFactory.getLog(UserPreferenceAction.class);

    /**
     * Dispatches to the preference operation named by the action mapping
     * parameter; saves the preferences by default.
     *
     * @return ActionForward
     */
    @Override
    public ActionForward executeAction(IActionContext aContext) {

        // The parameter comes from the action mapping configuration; any value other than the four
        // checked, including null, falls through to the form-based save.
        String param = aContext.getMapping().getParameter();

        if ("edit".equals(param)) {
            return displayUserPreference(aContext);
        } else if ("ext.edit".equals(param)) {
            return extDisplayUserPreference(aContext);
        } else if ("ext.saveUserPreference".equals(param)) {
            return extSaveUserPreference(aContext);
        } else if ("resize".equals(param)) {
            return resizePropertyPanel(aContext);
        } 

        return saveUserPreference(aContext);
    }

    /**
     * Display an existing user preference.
     * 
     * @param aContext per request attributes.
     * @return an action forward
     */
    private ActionForward displayUserPreference(IActionContext aContext) {

        // The mapping must bind a UserPreferenceForm, otherwise this cast throws
        // ClassCastException.
        UserPreferenceForm form = (UserPreferenceForm) aContext.getForm();

        // Values come from the user record fetched by logon through the user service, not from the
        // session copy, so the form shows what is persisted.
        UserPreference userPreference = 
            super.getUserService().getUser(aContext.getCurrentUser().getLogon()).getUser().getPreferences();

        // Only the user-editable fields are copied; the report and output workspace sizes set by
        // resizePropertyPanel are not shown in the form.
        form.setSavedCategory(userPreference.getSavedCategory());
        form.setNumberOfDaysUntilOuputExpiration(userPreference.getNumberOfDaysUntilOuputExpiration());
        form.setConfirmDeletes(userPreference.isConfirmDeletes());
        form.setItemsPerPage(userPreference.getItemsPerPage());
        form.setDateFormat(userPreference.getDateFormat());
        form.setTimeFormat(userPreference.getTimeFormat());
        form.setAutomaticallyLaunchReportViewer(userPreference.isAutomaticallyLaunchReportViewer());
        form.setLaunchViewerInSeparateWindows(userPreference.isLaunchViewerInSeparateWindows());
        form.setTheme(userPreference.getTheme());

        return aContext.getMapping().findForward("display");
    }

    /**
     * Save an existing user preference.
     * 
     * @param aContext per request attributes.
     * @return an action forward
     */
    private ActionForward saveUserPreference(IActionContext aContext) {

        // The stored user record is loaded, edited and saved, rather than editing the current-user
        // object directly.
        IRclUser currentUser = 
            super.getUserService().getUser(aContext.getCurrentUser().getLogon()).getUser();

        // Each helper reads the same form and overwrites its own group of preference fields; no
        // two helpers set the same field, so their order does not change the result.
        saveCategoryPreference(aContext, currentUser.getPreferences());
        saveDeletePreference(aContext, currentUser.getPreferences());
        saveExpirationPreference(aContext, currentUser.getPreferences());
        saveItemsPerPagePreference(aContext, currentUser.getPreferences());
        saveDateFormat(aContext, currentUser.getPreferences());
        saveTimeFormat(aContext, currentUser.getPreferences());
        saveReportViewerPreference(aContext, currentUser.getPreferences());

        UserPreferenceForm form = (UserPreferenceForm) aContext.getForm();
        // The theme has no helper and is copied here; extSaveUserPreference repeats the same step.
        currentUser.getPreferences().setTheme(form.getTheme());
        
        // The same preference object is placed on the current user, so the session sees the new
        // values without reloading the user.
        aContext.getCurrentUser().setPreferences(currentUser.getPreferences());
        super.getUserService().saveUser(currentUser);

        MessageSource source = getLocalizedStrings();
        // The saved message is JavaScript-escaped because it is placed inside a single-quoted
        // literal, wrapped in a paragraph.
        StringBuffer clientJs = new StringBuffer(
                "uiController.setServerInfoMessage('<p>" + StringEscapeUtils.escapeJavaScript(source.getMessage(
                        "userPrefs.preferencesSaved", new Object[]{}, super.getUserLocale().getJavaLocale())) + "</p>');\n");

        // Concatenating the boolean yields the literal true or false, so the browser flag matches
        // the saved preference without a page reload.
        clientJs.append("top.ServerEnvironment.launchViewerInSeparateWindows = " 
                + currentUser.getPreferences().isLaunchViewerInSeparateWindows() + ";\n");

        // The snippet reaches the "saved" forward through the request attribute, not the response
        // body.
        aContext.getRequest().setAttribute("clientJs", clientJs.toString());

        return aContext.getMapping().findForward("saved");
    }

    /**
     * Save items per page preference.
     * 
     * @param aContext the request attributes
     * @param aUserPreference a user preference object
     */
    private void saveItemsPerPagePreference(IActionContext aContext,
            UserPreference aUserPreference) {

        UserPreferenceForm form = (UserPreferenceForm) aContext.getForm();
        
        //Validate the items per preference.  Use default of 20 if prefered # of lines is
        //invalid.
        aUserPreference.setItemsPerPage(form.getItemsPerPage() != null && form.getItemsPerPage().intValue() > 0 ? 
                form.getItemsPerPage() : Integer.valueOf(20));
    }

    /**
     * Save default group by category element.
     * 
     * @param aContext the current request attributes
     * @param aUserPreference a user preference object 
     */
    private void saveCategoryPreference(IActionContext aContext, UserPreference aUserPreference) {
        UserPreferenceForm form = (UserPreferenceForm) aContext.getForm();
        // Both the current and the saved category get the form value, so the active grouping
        // switches at once and is also remembered.
        aUserPreference.setCurrentCategory(form.getSavedCategory());
        aUserPreference.setSavedCategory(form.getSavedCategory());
    }

    /**
     * Save user prompts delete preference.
     * 
     * @param aContext the current request attributes
     * @param aUserPreference a user preference object 
     */
    private void saveDeletePreference(IActionContext aContext, UserPreference aUserPreference) {
        UserPreferenceForm form = (UserPreferenceForm) aContext.getForm();
        aUserPreference.setConfirmDeletes( form.isConfirmDeletes());
    }

    /**
     * Save report viewer launch preferences.
     * 
     * @param aContext the current request attributes
     * @param aUserPreference a user preference object 
     */
    private void saveReportViewerPreference(IActionContext aContext,
            UserPreference aUserPreference) {

        UserPreferenceForm form = (UserPreferenceForm)aContext.getForm();

        // The two report-viewer flags are saved together from the same form; the separate-windows
        // flag is the one echoed back to the browser after saving.
        aUserPreference.setAutomaticallyLaunchReportViewer(
                form.isAutomaticallyLaunchReportViewer());
        aUserPreference.setLaunchViewerInSeparateWindows(
                form.isLaunchViewerInSeparateWindows());
    }

    /**
     * Save the number of days until the output expires.
     * 
     * @param aContext the current request attributes
     * @param aUserPreference a user preference object 
     */
    private void saveExpirationPreference(IActionContext aContext,
            UserPreference aUserPreference) {

        UserPreferenceForm form = (UserPreferenceForm) aContext.getForm();
        // The expiration value is copied as submitted.
        aUserPreference.setNumberOfDaysUntilOuputExpiration(form.getNumberOfDaysUntilOuputExpiration());
    }
    
    /**
     * Persists user-defined date format.
     * 
     * @param aContext the current request attributes
     * @param aUserPreference a user preference object 
     */
    private void saveDateFormat( IActionContext aContext, UserPreference aUserPreference ) {
        UserPreferenceForm form = (UserPreferenceForm) aContext.getForm();
        // The submitted value may be "DEFAULT", the first option offered by getAllowedDateFormats,
        // or one of the configured formats.
        aUserPreference.setDateFormat(form.getDateFormat());
    }

    /**
     * Persists user-defined time format.
     * 
     * @param aContext the current request attributes
     * @param aUserPreference a user preference object 
     */
    private void saveTimeFormat( IActionContext aContext, UserPreference aUserPreference ) {
        UserPreferenceForm form = (UserPreferenceForm) aContext.getForm();
        // Like the date format, this accepts "DEFAULT" or a configured time format as offered by
        // getAllowedTimeFormats.
        aUserPreference.setTimeFormat(form.getTimeFormat());
    }

    /**
     * Caches the size of a property panel within the user's session.
     *
     * @param aContext request context.
     * @return Action forward associated with successful operation.
     */
    private ActionForward resizePropertyPanel(IActionContext aContext) {
        // The preference is read from the session under the class name as key; the same object is
        // updated and then stored back.
        UserPreference userPreference =
            (UserPreference)aContext.getSession().getAttribute(UserPreference.class.getName());

        String workSpaceSize =
            aContext.getRequest().getParameter("workSpaceSize");

        String panel =
            aContext.getRequest().getParameter("panel");
        // The panel parameter decides which size is set; any other value changes neither size, but
        // the preference is still stored and saved.
        if("reportPanel".equals(panel)) {
            userPreference.setReportWorkSpaceSize(workSpaceSize);
        } else if("outputPanel".equals(panel)) {
            userPreference.setOutputWorkSpaceSize(workSpaceSize);
        }
        aContext.getSession().setAttribute(UserPreference.class.getName(), userPreference);

        IRclUser currentUser = aContext.getCurrentUser();
        // Unlike the save operations, this does not reload the user from the user service; the
        // session preference object is put on the current user and saved directly.
        currentUser.setPreferences(userPreference);
        super.getUserService().saveUser(currentUser);

        // The empty script means the client gets no action to run, only the forward.
        StringBuffer clientJs = new StringBuffer("");

        aContext.getRequest().setAttribute("clientJs", clientJs.toString());

        return aContext.getMapping().findForward("clientJs");
    }

    /**
     * Display an existing user preference.
     * 
     * @param aContext <code>IActionContext</code> object for per request
     *          attributes.
     * @return an action forward
     */
    private ActionForward extDisplayUserPreference(IActionContext aContext) {

        // The keys match the form property names, so the client sees the same fields the
        // form-based edit shows.
        JSONObject form = new JSONObject();

        UserPreference userPreference = 
                super.getUserService().getUser(aContext.getCurrentUser().getLogon())
                        .getUser().getPreferences();

        form.put("savedCategory", userPreference.getSavedCategory());
        form.put("numberOfDaysUntilOuputExpiration", 
                userPreference.getNumberOfDaysUntilOuputExpiration());
        form.put("confirmDeletes", userPreference.isConfirmDeletes());
        form.put("itemsPerPage", userPreference.getItemsPerPage());
        form.put("dateFormat", userPreference.getDateFormat());
        form.put("timeFormat", userPreference.getTimeFormat());
        form.put("automaticallyLaunchReportViewer", 
                userPreference.isAutomaticallyLaunchReportViewer());
        form.put("launchViewerInSeparateWindows", 
                userPreference.isLaunchViewerInSeparateWindows());
        form.put("theme", userPreference.getTheme());
        
        // The option lists are built on every request in the user's locale.
        form.put("categorizeByOptions", getCategorizeByOptions());
        form.put("allowedDateFormats", getAllowedDateFormats());
        form.put("allowedTimeFormats", getAllowedTimeFormats());
        
        try {
            // The JSON is written straight to the response; returning null tells Struts not to
            // forward anywhere.
            aContext.getResponse().getWriter().write(form.toJSONString());
        } catch (IOException e) {
            // An IOException is only logged, so the client may get an empty or partial body.
            log.error(e);
        }
        return null;
    }
    
    @SuppressWarnings("unchecked")
	private JSONArray getCategorizeByOptions() {
    	MessageSource source = getLocalizedStrings();

    	JSONArray categorizeByOptions = new JSONArray();
    	JSONObject categorizeByOption = new JSONObject();
    	
        categorizeByOption.put("value", ContentViewCategorizeByEnum.FLAT_VIEW.getValue());
        categorizeByOption.put("displayValue", source.getMessage(
                ContentViewCategorizeByEnum.FLAT_VIEW.getDisplayValue(), new Object[]{}, 
                super.getUserLocale().getJavaLocale()));
    	categorizeByOptions.add(categorizeByOption);

    	// A fresh JSONObject is needed for each entry because the array holds references; reusing
    	// one object would make every entry show the last option.
    	categorizeByOption = new JSONObject();
        categorizeByOption.put("value", ContentViewCategorizeByEnum.BY_SOURCE_REPORT.getValue());
        categorizeByOption.put("displayValue", source.getMessage(
                ContentViewCategorizeByEnum.BY_SOURCE_REPORT.getDisplayValue(), new Object[]{}, 
                super.getUserLocale().getJavaLocale()));
    	categorizeByOptions.add(categorizeByOption);

    	categorizeByOption = new JSONObject();
        categorizeByOption.put("value", ContentViewCategorizeByEnum.BY_TYPE.getValue());
        categorizeByOption.put("displayValue", source.getMessage(
                ContentViewCategorizeByEnum.BY_TYPE.getDisplayValue(), new Object[]{}, 
                super.getUserLocale().getJavaLocale()));
    	categorizeByOptions.add(categorizeByOption);

    	categorizeByOption = new JSONObject();
        categorizeByOption.put("value", ContentViewCategorizeByEnum.BY_PROMPT_TYPE.getValue());
        categorizeByOption.put("displayValue", source.getMessage(
                ContentViewCategorizeByEnum.BY_PROMPT_TYPE.getDisplayValue(), new Object[]{}, 
                super.getUserLocale().getJavaLocale()));
    	categorizeByOptions.add(categorizeByOption);

    	categorizeByOption = new JSONObject();
        categorizeByOption.put("value", ContentViewCategorizeByEnum.BY_USAGE_FREQUENCY.getValue());
        categorizeByOption.put("displayValue", source.getMessage(
                ContentViewCategorizeByEnum.BY_USAGE_FREQUENCY.getDisplayValue(), new Object[]{}, 
                super.getUserLocale().getJavaLocale()));
    	categorizeByOptions.add(categorizeByOption);

    	categorizeByOption = new JSONObject();
        categorizeByOption.put("value", ContentViewCategorizeByEnum.OVERLAY_VIEW.getValue());
        categorizeByOption.put("displayValue", source.getMessage(
            ContentViewCategorizeByEnum.OVERLAY_VIEW.getDisplayValue(), new Object[]{}, 
            super.getUserLocale().getJavaLocale()));
        categorizeByOptions.add(categorizeByOption);
    	
    	return categorizeByOptions;
	}
    
    @SuppressWarnings("unchecked")
	private JSONArray getAllowedDateFormats() {
    	JSONArray allowedDateFormats = new JSONArray();
    	MessageSource source = getLocalizedStrings();
    	
    	JSONObject allowedDateFormat = new JSONObject();
    	allowedDateFormat.put("value", "DEFAULT");
    	allowedDateFormat.put("displayValue", source.getMessage("userPrefs.default", new Object[]{}, 
                super.getUserLocale().getJavaLocale()));
    	allowedDateFormats.add(allowedDateFormat);
    	String[] dateFormats = RclEnvironment.getAllowedDateFormats();
    	
    	// An empty configured list leaves only the "DEFAULT" entry.
    	for(String dateFormat : dateFormats) {
    		allowedDateFormat = new JSONObject();
    		allowedDateFormat.put("value", dateFormat);
    		allowedDateFormat.put("displayValue", dateFormat);
    		allowedDateFormats.add(allowedDateFormat);
    	}

    	return allowedDateFormats;
	}
    
    @SuppressWarnings("unchecked")
	private JSONArray getAllowedTimeFormats() {
    	JSONArray allowedTimeFormats = new JSONArray();
    	MessageSource source = getLocalizedStrings();
    	
    	JSONObject allowedTimeFormat = new JSONObject();
    	allowedTimeFormat.put("value", "DEFAULT");
    	allowedTimeFormat.put("displayValue", source.getMessage("userPrefs.default", new Object[]{}, 
                super.getUserLocale().getJavaLocale()));
    	allowedTimeFormats.add(allowedTimeFormat);
    	
    	String[] timeFormats = RclEnvironment.getAllowedTimeFormats();
    	
    	for(String timeFormat : timeFormats) {
    		allowedTimeFormat = new JSONObject();
    		allowedTimeFormat.put("value", timeFormat);
    		allowedTimeFormat.put("displayValue", timeFormat);
    		allowedTimeFormats.add(allowedTimeFormat);
    	}

    	return allowedTimeFormats;
	}

    /**
     * Save an existing user preference.
     * 
     * @param aContext
     *          <code>IActionContext</code> object for per request attributes.
     * @return an action forward
     */
    private ActionForward extSaveUserPreference(IActionContext aContext) {

        // Follows the same load, update and persist steps as saveUserPreference, but answers with
        // JSON instead of a forward.
        IRclUser currentUser = 
            super.getUserService().getUser(aContext.getCurrentUser().getLogon()).getUser();

        saveCategoryPreference(aContext, currentUser.getPreferences());
        saveDeletePreference(aContext, currentUser.getPreferences());
        saveExpirationPreference(aContext, currentUser.getPreferences());
        saveItemsPerPagePreference(aContext, currentUser.getPreferences());
        saveDateFormat(aContext, currentUser.getPreferences());
        saveTimeFormat(aContext, currentUser.getPreferences());
        saveReportViewerPreference(aContext, currentUser.getPreferences());

        UserPreferenceForm form = (UserPreferenceForm) aContext.getForm();
        currentUser.getPreferences().setTheme(form.getTheme());
        
        aContext.getCurrentUser().setPreferences(currentUser.getPreferences());
        super.getUserService().saveUser(currentUser);

        MessageSource source = getLocalizedStrings();
        JSONObject jsonResponse = new JSONObject();
        
        // The message is not JavaScript-escaped here, because toJSONString handles the quoting
        // when it encodes the value.
        jsonResponse.put("saveMessage",
                source.getMessage("userPrefs.preferencesSaved", new Object[]{}, 
                super.getUserLocale().getJavaLocale()));
        
        // Carries the same flag-setting script as the form-based save, as a string value in the
        // JSON reply.
        jsonResponse.put("clientJs", "top.ServerEnvironment.launchViewerInSeparateWindows = " 
                + currentUser.getPreferences().isLaunchViewerInSeparateWindows() + ";\n");
                
        try {
        	aContext.getResponse().getWriter().write(jsonResponse.toJSONString());
        } catch (IOException e) {
        	log.error(e);
        }
        // Returning null signals that the response was already written.
        return null;
    }
}
