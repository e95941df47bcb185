/*
 * Loads the details of one report execution request by id and either returns them as a JSON object
 * or forwards to a page that renders them. executeAction first stores the details on the form.
 * When the request URI ends with the ext getRerDetails path, it builds JSON covering the run
 * description, parameters, status, start and end times, available outputs, active delivery
 * preferences, timing figures from the form and runtime filters. It writes that JSON to the
 * response and returns no forward. Otherwise the details go into a request attribute, and the
 * mapping parameter chooses between the display.ext and display forwards.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.IDeliveryPreference;
import com.zennoza.rcl.core.IFuzzyReportParameterValue;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.core.IReportParameterValue;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RuntimeFilter;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportExecutionRequestDetails;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportOutputSummary;
import com.zennoza.rcl.util.RclDateFormatUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.util.RclWebUtil;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

import org.apache.struts.action.ActionForward;

/**
 * Action that handles a request to get details about a previously executed RER.
 * 
 */
public class GetRerDetailsAction extends AbstractExtAction
{

    @Override
    protected boolean isReadOnlyAction()
    {
        // Returning true marks this action as read-only to the AbstractExtAction base; it only
        // reads from the report service.
        return true;
    }

    @Override
    public ActionForward executeAction(IActionContext aContext)
    {

        GetRerDetailsForm form = (GetRerDetailsForm) aContext.getForm();
        // Both the JSON branch and the page branch below read every field from this one details
        // object.
        ReportExecutionRequestDetails rerDetails = super.getReportService().getReportExecutionRequestDetails(form.getRerId());

        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

        /*
         * Store the RER details view object on the form
         */
        form.setRerDetails(rerDetails);

        /** Determine whether the client is requesting HTML or JSON.  JSON content will be returned prior to actually rendering this page **/
        if (aContext.getRequest().getRequestURI().endsWith("/secure/actions/ext/getRerDetails.do")) {

            // The user's locale is resolved once and used for the localized report and profile
            // names.
            RclLocale locale = this.getUserLocale();

            try {

                JSONObject rerDetailsJson = new JSONObject();

                /* Basic info */
                rerDetailsJson.put("rerId", rerDetails.getRer().getId());

                /* Run Description */
                rerDetailsJson.put("reportName", rerDetails.getRerSummary().getReportName(locale));
                // The profile name is looked up only when the request targeted a report profile;
                // otherwise the value is null, and org.json's put with a null value removes the
                // key, so profileName is left out of the output.
                rerDetailsJson.put("profileName", (rerDetails.getRer().getTargetReportProfileId() != null) ? rerDetails.getRerSummary().getReportProfileName(locale) : null);

                // Parameters are taken from the execution inputs held on the request itself.
                Collection<IReportParameter> parameterSet = rerDetails.getRer().getReportExecutionInputs().getParameterSet().getParameters();

                JSONArray parameterSetJson = new JSONArray();
                // There is one JSON entry per parameter value, not per parameter, so a parameter
                // with three values appears three times under the same name.
                for (IReportParameter parameter : parameterSet) {
                    for (IReportParameterValue parameterValue : parameter.getValues()) {
                        JSONObject parameterJson = new JSONObject();
                        parameterJson.put("name", parameter.getName());
                        // A fuzzy value has its auxiliary value appended after a space, so display
                        // text X with auxiliary value Y becomes "X Y"; other values use the
                        // display text alone.
                        parameterJson.put("displayText", parameterValue.getDisplayText() + ((parameterValue instanceof IFuzzyReportParameterValue) ? " " + ((IFuzzyReportParameterValue) parameterValue).getAuxiliaryValue() : ""));
                        parameterSetJson.put(parameterJson);
                    }
                }

                rerDetailsJson.put("parameterSet", parameterSetJson);

                /* Status and run times */
                ReportExecutionStatusEnum status = rerDetails.getRer().getStatus();
                JSONObject statusJson = new JSONObject();
                // Status is sent as an object holding the finished flag, the raw value and the
                // display property.
                statusJson.put("finished", status.isFinished());
                statusJson.put("value", status.getValue());
                statusJson.put("displayProperty", status.getDisplayProperty());
                rerDetailsJson.put("status", statusJson);
                rerDetailsJson.put("startTime", RclDateFormatUtils.formatDateAndTime(rerDetails.getRerSummary().getStartTime()));
                // A run with no end time is sent an empty string, so the endTime key is still
                // present.
                rerDetailsJson.put("endTime", ((rerDetails.getRerSummary().getEndTime() != null) ? RclDateFormatUtils.formatDateAndTime(rerDetails.getRerSummary().getEndTime()) : ""));

                List<ReportOutputSummary> outputSummaries = rerDetails.getRerSummary().getOutputSummaries();
                JSONArray outputSummariesJson = new JSONArray();
                for (ReportOutputSummary outputSummary : outputSummaries) {
                    // Outputs not marked available are left out of the array.
                    if (outputSummary.isAvailable()) {
                        JSONObject outputSummaryJson = new JSONObject();
                        outputSummaryJson.put("outputFormat", outputSummary.getOutputFormat().getDisplayValue());
                        outputSummaryJson.put("compressedSizeInKb", outputSummary.getCompressedSizeInKb());
                        outputSummaryJson.put("uncompressedSizeInKb", outputSummary.getUncompressedSizeInKb());
                        outputSummariesJson.put(outputSummaryJson);
                    }
                }
                rerDetailsJson.put("outputSummaries", outputSummariesJson);

                // Only active delivery preferences are listed, each with its delivery type name
                // and the display values of its output formats.
                Collection<IDeliveryPreference> deliveryPreferences = rerDetails.getRer().getReportExecutionInputs().getDeliveryPreferences().getActiveDeliveryPreferences();
                JSONArray deliveryPreferencesJson = new JSONArray();
                for (IDeliveryPreference deliveryPreference : deliveryPreferences) {
                    JSONObject deliveryPreferenceJson = new JSONObject();
                    deliveryPreferenceJson.put("deliveryType", deliveryPreference.getDeliveryType().getName());
                    List<OutputFormatEnum> outputReferences = deliveryPreference.getOutputReferences();
                    JSONArray outputReferencesJson = new JSONArray();
                    for (OutputFormatEnum outputReference : outputReferences) {
                        outputReferencesJson.put(outputReference.getDisplayValue());
                    }
                    deliveryPreferenceJson.put("outputReferences", outputReferencesJson);
                    deliveryPreferencesJson.put(deliveryPreferenceJson);
                }
                rerDetailsJson.put("deliveryPreferences", deliveryPreferencesJson);

                rerDetailsJson.put("maxExecutionTime", rerDetails.getRer().getReportExecutionInputs().getMaxExecutionTime());
                // These timing figures come from getters on the form, not from rerDetails.
                rerDetailsJson.put("preExecutionBlockedTime", form.getPreExecutionBlockedTime());
                rerDetailsJson.put("totalPreExecutionTime", form.getTotalPreExecutionTime());
                rerDetailsJson.put("executionBlockedTime", form.getExecutionBlockedTime());
                rerDetailsJson.put("totalExecutionTime", form.getTotalExecutionTime());
                rerDetailsJson.put("downloadBlockedTime", form.getDownloadBlockedTime());
                rerDetailsJson.put("totalDownloadTime", form.getTotalDownloadTime());
                rerDetailsJson.put("postExecutionBlockedTime", form.getPostExecutionBlockedTime());
                rerDetailsJson.put("totalPostExecutionTime", form.getTotalPostExecutionTime());
                rerDetailsJson.put("totalTime", form.getTotalTime());
                rerDetailsJson.put("numberOfFailedAttempts", form.getNumberOfFailedAttempts());
                // Tells the client whether the current user holds the INCIDENT capability.
                rerDetailsJson.put("incidentReportCapability", RclWebUtil.currentUserHasCapability("INCIDENT"));

                List<RuntimeFilter> runtimeFilters = rerDetails.getRer().getReportExecutionInputs().getRuntimeFilters().getFilters();
                JSONArray runtimeFiltersJson = new JSONArray();
                for (RuntimeFilter runtimeFilter : runtimeFilters) {
                    runtimeFiltersJson.put(runtimeFilter.getRuntimeFilterExpression().getExpression());
                }
                rerDetailsJson.put("runtimeFilters", runtimeFiltersJson);

                // The JSON goes out through the response writer, and returning null ends the
                // request with no page forward.
                aContext.getResponse().getWriter().write(rerDetailsJson.toString());

                return null;

            } catch (Exception e) {
                // Runtime exceptions propagate unchanged, while checked ones, such as an
                // IOException from getWriter, are wrapped so that executeAction need not declare
                // them.
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                } else {
                    throw new RuntimeException(e);
                }
            }
        }

        // For the page branch, the details are exposed to the page as the rerDetails request
        // attribute.
        aContext.getRequest().setAttribute("rerDetails", form.getRerDetails());
        form.setReportDescription("");
        // A mapping parameter equal to ext.get.rer.details selects the display.ext forward; any
        // other value, including null, selects display.
        return "ext.get.rer.details".equals(aContext.getMapping().getParameter()) ? aContext.getMapping().findForward("display.ext") : aContext.getMapping().findForward("display");

    }

}
