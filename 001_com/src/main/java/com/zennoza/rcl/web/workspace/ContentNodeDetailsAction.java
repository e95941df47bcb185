/*
 * Struts action that loads a content node by the id and type on the submitted form and gathers
 * details for a properties view. For node types other than the two studio reports it also finds
 * the current user's latest successful execution in the node's folder and the execution count, and
 * for plain reports it reads the description through CrnReport. When the mapping parameter is
 * "ext.get.contentNode.details", the work goes to extExecuteAction instead. That method writes a
 * JSON object straight to the response and returns no forward. Otherwise the form and node are set
 * as request attributes and a forward chosen by node type is returned, with toJson flattening
 * execution inputs for the JSON path.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.FuzzyReportParameterValue;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.IDeliveryPreference;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.core.IReportParameterValue;
import com.zennoza.rcl.core.OutputPreference;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.RuntimeFilters;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.util.RclDateFormatUtils;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ContentNodeDetailsAction extends AbstractExtAction {

    private static final Log log = LogFactory.getLog(ContentNodeDetailsAction.class);
    /**
     * Forward names keyed by node type, built once when the class loads; the two studio report
     * types share "contentStoreNodeDetails".
     */
    private static final Map forwardsByNodeType = ContentNodeDetailsAction.getForwardsByNodeType();
    /**
     * Target type used when looking up past executions: a soft link is looked up as a report
     * profile and a wizard report as a report; the two studio types have no entry.
     */
    private static final Map rerTargetTypeByNodeType = ContentNodeDetailsAction.getRerTargetTypeByNodeType();

    /**
     * Tells the framework base class that this action only reads data.
     */
    @Override
    protected boolean isReadOnlyAction() {
        return true;
    }

    private static Map getForwardsByNodeType() {

        Map forwards = new TreeMap();

        forwards.put( ContentNodeTypeEnum.REPORT, "reportDetails" );
        forwards.put( ContentNodeTypeEnum.REPORT_PROFILE, "reportProfileDetails" );
        forwards.put( ContentNodeTypeEnum.SOFTLINK, "softLinkDetails" );
        forwards.put( ContentNodeTypeEnum.WIZARD_REPORT, "reportWizardDetails" );
        forwards.put( ContentNodeTypeEnum.QUERY_STUDIO_REPORT, "contentStoreNodeDetails" );
        forwards.put( ContentNodeTypeEnum.ANALYSIS_STUDIO_REPORT, "contentStoreNodeDetails" );

        return forwards;
    }

    /**
     * Its values are passed as the target type to
     * getLatestSuccessfulReportExecutionRequestFromFolder in both execute paths.
     */
    private static Map getRerTargetTypeByNodeType() {

        Map rerTargetTypes = new TreeMap();

        rerTargetTypes.put( ContentNodeTypeEnum.REPORT, ReportExecutionRequestTargetTypeEnum.REPORT );
        rerTargetTypes.put( ContentNodeTypeEnum.REPORT_PROFILE, ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE );
        rerTargetTypes.put( ContentNodeTypeEnum.SOFTLINK, ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE );
        rerTargetTypes.put( ContentNodeTypeEnum.WIZARD_REPORT, ReportExecutionRequestTargetTypeEnum.REPORT );

        return rerTargetTypes;
    }

    /**
     * Fills the form for the JSP view: node, latest successful execution id, execution count and
     * report description, then forwards by node type.
     */
    public ActionForward executeAction( IActionContext aContext ) {


//NOTE:  this will direct execution to "extExecuteAction" below, which is almost exactly the same
//as "executeAction", but provides a result better formatted for EXT consumption instead of JSP consumption...
String parameter = aContext.getMapping().getParameter();
// Null-safe check on the mapping's parameter; only this exact value switches to the JSON path.
if ( parameter != null && parameter.equals("ext.get.contentNode.details") )
{
	return extExecuteAction( aContext );
}


        ContentNodeDetailsForm form = (ContentNodeDetailsForm) aContext.getForm();
        // The form's integer node type becomes the enum used for the load and for both map
        // lookups.
        ContentNodeTypeEnum nodeTypeEnum = ContentNodeTypeEnum.parseFromValue( form.getNodeType() );

        log.debug( "getting content node [" + form.getNodeId() + "]" );

        IContentNode contentNode = super.getContentManagementService().getContentNode( form.getNodeId(), nodeTypeEnum );

        // Studio report types skip the history and stats block; they also have no entry in
        // rerTargetTypeByNodeType.
        if ( !ContentNodeTypeEnum.ANALYSIS_STUDIO_REPORT.equals( nodeTypeEnum ) &&
                !ContentNodeTypeEnum.QUERY_STUDIO_REPORT.equals( nodeTypeEnum ) ) {
            // Searches the node's parent folder for the current user's newest successful execution
            // of this node, so the node must have a parent folder here.
            ReportExecutionRequest rer = super.getReportService().getLatestSuccessfulReportExecutionRequestFromFolder( contentNode.getParentFolder().getId(),
                    aContext.getCurrentUser().getId(),
                    contentNode.getId(),
                    ( ReportExecutionRequestTargetTypeEnum ) rerTargetTypeByNodeType.get( nodeTypeEnum ) );

            // Stays null when the user has no successful run, leaving the form's recentRerId null.
            Long rerId = null;
            if ( rer != null ) {
                rerId = rer.getId();
            }

            CrnFacade crnFacade = aContext.getCrnFacade();

            // Both the node type and the runtime class are checked before the cast, so only plain
            // reports get a description.
            if ( contentNode.getNodeType().equals( ContentNodeTypeEnum.REPORT ) && contentNode instanceof Report ) {
                Report report = ( Report ) contentNode;
                CrnReport crnReport = new CrnReport( report.getContentStorePath(), crnFacade );
                String description = crnReport.getDescription();
                // Newlines become spaces so the description stays on one line; a null description
                // stays null under commons-lang.
                description = StringUtils.replaceChars( description, '\n', ' ' );
                form.setReportDescription( description );
            }

            log.debug( "getting stats" );

            form.setNumberOfTimesRun( super.getReportService().getReportExecutionCount( contentNode ) );
            form.setRecentRerId( rerId );
        }

        // The form keeps the node so its derived getters (target report, paths, inputs) can
        // resolve from it in the view.
        form.setContentNode( contentNode );

        // The same objects are exposed under fixed attribute names for the view to read.
        aContext.getRequest().setAttribute( "contentNode", contentNode );
        aContext.getRequest().setAttribute( "contentNodeDetailsForm", form );

        log.debug( "done with ContentNodeDetailsAction" );

String prefix = "";
if ( "ext.get.contentNode.details".equals( aContext.getMapping().getParameter() ) )
{
	prefix = "ext.";
}
        // The forward name comes from forwardsByNodeType, prefixed with "ext." when the mapping
        // parameter matches; for example a SOFTLINK on a plain mapping forwards to
        // "softLinkDetails".
        return aContext.getMapping().findForward( prefix + (String)forwardsByNodeType.get( nodeTypeEnum ) );
    }

/**
 * Same lookups as executeAction, but values go into a JSONObject rather than form setters (the
 * node is still set on the form). It adds update info, paths, the custom prompt name and execution
 * inputs, then writes the JSON to the response.
 */
private ActionForward extExecuteAction( IActionContext aContext ) {

	JSONObject jsonForm = new JSONObject();

        ContentNodeDetailsForm form = (ContentNodeDetailsForm) aContext.getForm();
        ContentNodeTypeEnum nodeTypeEnum = ContentNodeTypeEnum.parseFromValue( form.getNodeType() );

	// Written as the enum's value, not its name.
	jsonForm.put( "nodeType", nodeTypeEnum.getValue() );

        log.debug( "getting content node [" + form.getNodeId() + "]" );

        IContentNode contentNode = super.getContentManagementService().getContentNode( form.getNodeId(), nodeTypeEnum );

        // As in executeAction, studio types skip this block, so reportDescription,
        // numberOfTimesRun and recentRerId are absent from their JSON.
        if ( !ContentNodeTypeEnum.ANALYSIS_STUDIO_REPORT.equals( nodeTypeEnum ) &&
            !ContentNodeTypeEnum.QUERY_STUDIO_REPORT.equals( nodeTypeEnum ) ) {
            ReportExecutionRequest rer = super.getReportService().getLatestSuccessfulReportExecutionRequestFromFolder( contentNode.getParentFolder().getId(),
                    aContext.getCurrentUser().getId(),
                    contentNode.getId(),
                    ( ReportExecutionRequestTargetTypeEnum ) rerTargetTypeByNodeType.get( nodeTypeEnum ) );

            Long rerId = null;
            if ( rer != null ) {
                rerId = rer.getId();
            }

            CrnFacade crnFacade = aContext.getCrnFacade();

            if ( contentNode.getNodeType().equals( ContentNodeTypeEnum.REPORT ) && contentNode instanceof Report ) {
                Report report = ( Report ) contentNode;
                CrnReport crnReport = new CrnReport( report.getContentStorePath(), crnFacade );
                String description = crnReport.getDescription();
                description = StringUtils.replaceChars( description, '\n', ' ' );

		jsonForm.put( "reportDescription", description );
            }

            log.debug( "getting stats" );

		jsonForm.put( "numberOfTimesRun", super.getReportService().getReportExecutionCount( contentNode ) );
		// A JSON null when no successful run was found.
		jsonForm.put( "recentRerId", rerId );
        }

        form.setContentNode( contentNode );

	// The nested object is attached before it is filled; JSONObject keeps the reference, so the
	// later puts still appear in the output.
	JSONObject jsonContentNode = new JSONObject();
	jsonForm.put( "contentNode", jsonContentNode );

	// The name is localized with the current user's locale.
	jsonForm.put( "contentNodeName",contentNode.getName(getUserLocale()) );

	// Each branch below sets these to the target report and the inputs; both stay null for other
	// node types, and the later blocks are then skipped.
	Report report = null;
	ReportExecutionInputs rei = null;

	if ( contentNode.isReport() )
	{
		report = (Report) contentNode;
		jsonContentNode.put( "lastUpdatedBy", report.getLastUpdatedBy() );
		jsonContentNode.put( "lastUpdatedOn", RclDateFormatUtils.formatDateAndTime( report.getLastUpdatedOn() ) );
		rei = report.getReportExecutionInputs();
	}
	else if ( contentNode.isReportProfile() )
	{
		ReportProfile profile = (ReportProfile) contentNode;
		jsonContentNode.put( "lastUpdatedBy", profile.getLastUpdatedBy() );
		jsonContentNode.put( "lastUpdatedOn", RclDateFormatUtils.formatDateAndTime( profile.getLastUpdatedOn() ) );

		// For a profile the report is the profile's target, while the inputs come from the profile
		// itself.
		report = profile.getTargetReport();
		rei = profile.getReportExecutionInputs();
	}
	else if ( contentNode.isSoftLink() )
	{
		SoftLink softLink = (SoftLink) contentNode;
		jsonContentNode.put( "lastUpdatedBy", softLink.getLastUpdatedBy() );
		jsonContentNode.put( "lastUpdatedOn", RclDateFormatUtils.formatDateAndTime( softLink.getLastUpdatedOn() ) );

		// A soft link goes through its target profile for both the report and the inputs, and only
		// this branch writes targetProfileSimplePath.
		report =  softLink.getTargetProfile().getTargetReport();
		jsonForm.put( "targetProfileSimplePath", softLink.getTargetProfile().getSimplePath() );

		rei = softLink.getTargetProfile().getReportExecutionInputs();
	}

	if ( report != null )
	{
		// Both keys carry the same path.
		jsonForm.put( "reportSimplePath", report.getSimplePath() );
		jsonForm.put( "targetReportSimplePath", report.getSimplePath() );

		RclLocale locale = getUserLocale();

		// Localized "none" text used when the report has no custom prompt.
		String localized = getLocalizedStrings().getMessage("propertiesPanel.none", null, locale.getJavaLocale() );
		String targetReportCustomPromptName = ( report.hasCustomPrompt() ) ?
				report.getCustomPromptAssociation().getCustomPrompt().getName(locale)
				: localized;

		jsonForm.put( "targetReportCustomPromptName", targetReportCustomPromptName );
	}

	if ( rei != null )
	{
		jsonForm.put( "reportExecutionInputs", toJson( rei ) );
	}

        log.debug( "done with ContentNodeDetailsAction" );

	// An IOException is only logged; null is still returned, so the client gets whatever was
	// written.
	try
	{
		aContext.getResponse().getWriter().write( jsonForm.toJSONString() );
	}
	catch (IOException ex)
	{
		log.error( ex );
	}

	// A null ActionForward tells Struts the response is already complete.
	return null;
}

/**
 * Builds parameterSet.parameters as a list of name and values entries, then
 * outputPreferences.enabledOutputPreferences and deliveryPreferences.activeDeliveryPreferences. It
 * finishes with maxExecutionTime and runtimeFilters.
 */
private JSONObject toJson( ReportExecutionInputs aReportExecutionInputs ) {

	JSONObject jsonReportExecutionInputs = new JSONObject();

	JSONObject	jsonParameterSet = new JSONObject();
	jsonReportExecutionInputs.put( "parameterSet", jsonParameterSet );

		JSONArray jsonParameters = new JSONArray();
		jsonParameterSet.put( "parameters", jsonParameters );

		// Raw iterator with each element cast to IReportParameter; a parameter with no values gets
		// an empty values array.
		Iterator itorReportParameters = aReportExecutionInputs.getParameterSet().getParameters().iterator();
		while ( itorReportParameters.hasNext() )
		{
			IReportParameter reportParameter = (IReportParameter)itorReportParameters.next();

			JSONObject jsonReportParameter = new JSONObject();
			jsonParameters.add( jsonReportParameter );

			jsonReportParameter.put("name", reportParameter.getName());

			JSONArray jsonValues = new JSONArray();
			jsonReportParameter.put("values", jsonValues);

			Iterator itorParameterValues = reportParameter.getValues().iterator();
			while ( itorParameterValues.hasNext() )
			{
				IReportParameterValue parameterValue = (IReportParameterValue)itorParameterValues.next();
				JSONObject jsonParameterValue = new JSONObject();
				jsonParameterValue.put("displayText", parameterValue.getDisplayText());
				jsonParameterValue.put("isConcreteParameterValue", parameterValue.isConcreteParameterValue());
				jsonParameterValue.put("isFuzzyParameterValue", parameterValue.isFuzzyParameterValue());
				jsonParameterValue.put("isBoundedParameterValue", parameterValue.isBoundedParameterValue());
				// Only fuzzy values carry auxiliaryValue; the cast assumes isFuzzyParameterValue
				// means the object is a FuzzyReportParameterValue.
				if (parameterValue.isFuzzyParameterValue())
				{
					jsonParameterValue.put("auxiliaryValue", ((FuzzyReportParameterValue) parameterValue).getAuxiliaryValue());
				}
				jsonValues.add( jsonParameterValue );
			}
		}

	JSONObject jsonOutputPreferences = new JSONObject();
	jsonReportExecutionInputs.put( "outputPreferences", jsonOutputPreferences );

		JSONArray jsonEnabledOutputPreferences = new JSONArray();
		// Only enabled preferences are written, each reduced to its format's display value.
		for ( OutputPreference outputPreference : aReportExecutionInputs.getOutputPreferences().getEnabledOutputPreferences() )
		{
			JSONObject jsonEnabledOutputPreference = new JSONObject();
			JSONObject jsonOutputFormat = new JSONObject();
			jsonOutputFormat.put("displayValue", outputPreference.getOutputFormat().getDisplayValue());
			jsonEnabledOutputPreference.put( "outputFormat", jsonOutputFormat );

			jsonEnabledOutputPreferences.add( jsonEnabledOutputPreference );
		}
		jsonOutputPreferences.put( "enabledOutputPreferences", jsonEnabledOutputPreferences );

	JSONObject deliveryPreferences = new JSONObject();
	JSONArray activeDeliveryPreferences = new JSONArray();
	// Only active delivery preferences are written; each output reference is cast to
	// OutputFormatEnum and written with name, value, display value, file extension and MIME type.
	Iterator itorActiveDeliveryPreferences = aReportExecutionInputs.getDeliveryPreferences().getActiveDeliveryPreferences().iterator();
	while ( itorActiveDeliveryPreferences.hasNext() )
	{
		IDeliveryPreference activeDeliveryPreference = (IDeliveryPreference)itorActiveDeliveryPreferences.next();
		JSONObject jsonActiveDeliveryPreference = new JSONObject();

		JSONObject jsonDeliveryType = new JSONObject();
		jsonDeliveryType.put( "name", activeDeliveryPreference.getDeliveryType().getName() );
		jsonDeliveryType.put( "value", activeDeliveryPreference.getDeliveryType().getValue() );
		jsonActiveDeliveryPreference.put( "deliveryType", jsonDeliveryType );

		JSONArray jsonOutputReferences = new JSONArray();
		Iterator itorOutputReferences = activeDeliveryPreference.getOutputReferences().iterator();
		while ( itorOutputReferences.hasNext() )
		{
			OutputFormatEnum outputFormat = (OutputFormatEnum)itorOutputReferences.next();
			JSONObject jsonOutputFormat = new JSONObject();
			jsonOutputFormat.put( "name", outputFormat.getName() );
			jsonOutputFormat.put( "value", outputFormat.getValue() );
			jsonOutputFormat.put( "displayValue", outputFormat.getDisplayValue() );
			jsonOutputFormat.put( "fileExtension", outputFormat.getFileExtension() );
			jsonOutputFormat.put( "mimeType", outputFormat.getMimeType() );
			jsonOutputReferences.add( jsonOutputFormat );
		}
		jsonActiveDeliveryPreference.put( "outputReferences", jsonOutputReferences );

		activeDeliveryPreferences.add( jsonActiveDeliveryPreference );
	}
	deliveryPreferences.put( "activeDeliveryPreferences", activeDeliveryPreferences );
	jsonReportExecutionInputs.put( "deliveryPreferences", deliveryPreferences );

	jsonReportExecutionInputs.put( "maxExecutionTime", aReportExecutionInputs.getMaxExecutionTime() );

	RuntimeFilters runtimeFilters = aReportExecutionInputs.getRuntimeFilters();
	// Any exception from building the filters JSON is printed and the key is left out, while the
	// rest of the inputs are still returned.
	try
	{
		jsonReportExecutionInputs.put( "runtimeFilters", runtimeFilters.toJSONObject() );
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
	}

	return jsonReportExecutionInputs;
}


}
