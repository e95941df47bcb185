/*
 * Struts action behind the report viewer, dispatching on the mapping parameter to one of several
 * sub-actions and otherwise loading the viewer page. The main path puts the requested execution
 * request ids on the ReportViewerForm and splits them into finished and in-progress requests.
 * Finished requests have their report instances loaded, together with any drill-through target
 * instances, while in-progress ones are shown as placeholders. Most sub-actions build a JavaScript
 * snippet, store it under the clientJs request attribute and forward to a view that emits it;
 * getPagedRerStatus instead writes JavaScript straight to the response. Profile saving, deletion
 * and the edit dialog each work on a single request or instance id taken from the form.
 */
package com.zennoza.rcl.web.reportviewer;

import com.zennoza.rcl.core.AnonymousReport;
import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.results.AbstractContentNodeResult;
import com.zennoza.rcl.service.results.CreateReportProfileResult;
import com.zennoza.rcl.service.results.GetFolderResult;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.js.ReportInstanceJsAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class ReportViewerAction extends AbstractRclAction
{
    private static final Log log = LogFactory.getLog( ReportViewerAction.class );

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionForward executeAction( IActionContext aContext )
    {
        // The mapping parameter selects the sub-action; any value not matched below, including
        // null, falls through to rendering the full viewer.
        String param = aContext.getMapping().getParameter();
        if ( "saveProfile".equals( param ) )
        {
            return saveAsNewProfile(aContext);
        }
        else if ( "launchEditReiDialog".equals( param ) )
        {
            return launchEditReiDialog( aContext );
        }
        else if ( "addReportInstances".equals( param ) )
        {
            return addReportInstances( aContext );
        }
        else if( "delete".equals( param ) )
        {
            return deleteReportInstance( aContext );
        }
        else if ("pagedRerOutputAvailable".equals(param) )
        {
            return pagedRerOutputAvailable( aContext );
        }
        else if("getPagedRerStatus".equals( param ))
        {
            return getPagedRerStatus( aContext );
        }
        ReportViewerForm form = (ReportViewerForm)aContext.getForm();

        // When a rerId request attribute is present, it replaces the form's submitted rerIds with
        // that single id.
        Long rerId = (Long)aContext.getRequest().getAttribute( "rerId" );
        if( rerId != null )
        {
            form.setRerIds( new Long[] { rerId } );
        }
        burstIdToForm( aContext, form );
        // Runs after the rerIds are settled above, because it reads them to split finished from
        // running requests.
        insertReportInstancesToForm( form, aContext.getCrnFacade() );

        form.setSaveToFolderPath( aContext.getCurrentUser().getMyFoldersPath() );   // set the default folder path for "Save Profile" dialog

        return aContext.getMapping().findForward( "success" );
    }

    /**
     * Builds a script for a hidden frame, telling the parent window that paged output for the
     * form's rerId is ready. The instance is looked up with the second argument true.
     * Validate.notNull throws IllegalArgumentException when no instance is found, so no script is
     * produced for an unknown id.
     */
    private ActionForward pagedRerOutputAvailable( IActionContext aContext )
    {
        ReportViewerForm form = (ReportViewerForm)aContext.getForm();
        ReportInstance reportInstance = getReportService().getReportInstanceFromReportExecutionRequestId( form.getRerId(), true );
        Validate.notNull( reportInstance );

        StringBuilder clientJs = new StringBuilder( 256 );

        clientJs.append( "<script type=\"text/javascript\">\n" );
        // Everything from here to the closing quote sits inside one single-quoted parent.eval
        // string, so the adapter output is passed through escapeJavaScript to keep quotes and
        // newlines from ending that string early.
        clientJs.append( "parent.eval('" );
        clientJs.append( StringEscapeUtils.escapeJavaScript( ReportInstanceJsAdapter.getVariableDeclarations() ) );
        clientJs.append( StringEscapeUtils.escapeJavaScript( ReportInstanceJsAdapter.toJsReportInstance( reportInstance, getUserLocale() ) ) );
        clientJs.append( "parent.uiController.onPagedRerOutputAvailable(" ).append( form.getRerId() ).append(",reportInstance,\"").append( esc( form.getTabId() ) ).append( "\");" );
        clientJs.append( "');" );
        clientJs.append( "\n</script>\n" );

        aContext.getRequest().setAttribute( "clientJs", clientJs.toString() );

        return aContext.getMapping().findForward( "clientJs" );
    }

    /**
     * Writes a JavaScript array literal straight to the response, with the id, total page count
     * and paging status name of each instance whose id is in the form's reportInstanceId.
     * Returning null tells Struts the response is already complete, so no forward happens. An
     * IOException from the writer is only logged.
     */
    private ActionForward getPagedRerStatus( IActionContext aContext )
    {
        try
        {
            ReportViewerForm form = (ReportViewerForm)aContext.getForm();
            StringBuilder clientJs = new StringBuilder( 256 );
            clientJs.append( "var pagedRerStatusUpdate = [ " );

            List<ReportInstance> reportInstances = super.getReportService().getReportInstances( form.getReportInstanceId() );

            for(ReportInstance eachReportInstance : reportInstances)
            {
                clientJs.append( "\n{" )
                .append( "reportInstanceId:" )
                .append( eachReportInstance.getId() )
                .append( ", totalPages:" )
                .append( eachReportInstance.getTotalPages() )
                .append( ", pagingStatus: '" )
                .append( eachReportInstance.getPagingStatus().getName() )
                .append( "'},");
            }

            // Removes the comma after the last entry; with no instances it removes the space after
            // the opening bracket instead, which still yields an empty array.
            clientJs.deleteCharAt( clientJs.length() -1 );
            clientJs.append( "\n];" );

            aContext.getResponse().getWriter().write( clientJs.toString() );

        }
        catch( IOException ioe )
        {
            log.error( ioe.getMessage(), ioe );
        }

        return null;
    }


    /**
     * Copies the burstDiscriminator request parameter onto the form only when it is non-empty, so
     * a missing or empty parameter leaves any value already on the form.
     */
    private void burstIdToForm( IActionContext aContext, ReportViewerForm aForm )
    {
        String burstDiscriminator = aContext.getRequest().getParameter( "burstDiscriminator" );
        if( burstDiscriminator != null && !burstDiscriminator.isEmpty() )
        {
            aForm.setBurstDiscriminator( burstDiscriminator );
        }
    }


    /**
     * Adds the report instances of the form's report execution requests
     * to an existing viewer.
     */
    private ActionForward addReportInstances( IActionContext aContext )
    {
        ReportViewerForm form = (ReportViewerForm) aContext.getForm();

        insertReportInstancesToForm( form, aContext.getCrnFacade() );
        // The tab-adding script covers both the finished instances and the in-progress
        // placeholders that were just set on the form.
        aContext.getRequest().setAttribute( "clientJs", form.getJsAddTabs( "uiController" ) );

        return aContext.getMapping().findForward( "addReportInstances" );
    }


    /**
     * Fills the <code>reportInstances</code> and <code>inProgressRers</code> fields of the given form.
     */
    private void insertReportInstancesToForm( ReportViewerForm aForm, CrnFacade aFacade )
    {
        // The summaries for the requested ids are then filtered in place, so afterwards this list
        // holds only requests whose status is not final.
        List inProgressRers = super.getRerSummaryDao().selectById( aForm.getRerIds() );

        // only those which aren't finished yet go here
        CollectionUtils.filter( inProgressRers, new Predicate(){
            public boolean evaluate( Object aObject )
            {
                return ! ( (ReportExecutionRequestSummary) aObject ).getStatus().isFinalStatus();
            }
        });
        aForm.setInProgressRers( inProgressRers );

        // ids of the unfinished requests, used to separate out the finished ones to be displayed in the tabbed window viewer
        Collection inProgressRerIds = CollectionUtils.collect( inProgressRers, new Transformer(){
            public Object transform( Object aInput )
            {
                ReportExecutionRequestSummary summary = (ReportExecutionRequestSummary) aInput;
                return summary.getReportExecutionRequestId();
            }
        });

        List<Long> allRerIds = new ArrayList<Long>( Arrays.asList( aForm.getRerIds() ) );
        // Symmetric difference of all requested ids and the in-progress ids. Because the
        // in-progress ids come from a lookup of the requested ids, this leaves the finished ones;
        // for example, rerIds {1,2,3} with 2 still running give {1,3}.
        Collection<Long> completedRers = CollectionUtils.disjunction( allRerIds, inProgressRerIds );

        Long[] completedRerArray = completedRers.toArray( new Long[completedRers.size()] );

        List reportInstances;
        // only get report instances if the array is nonempty.
        if( completedRerArray.length > 0 )
        {
            reportInstances = super.getReportService().getReportInstancesFromReportExecutionRequestIds( completedRerArray, true );
        }
        else
        {
            reportInstances = new ArrayList();
        }

        // Drill-through target instances are appended to the same list, so they are set on the
        // form alongside the finished requests' instances.
        addDrillReportInstaces( reportInstances, aFacade );
        aForm.setReportInstances( reportInstances );
    }

    /**
     * Produces script for editing an instance's inputs. An anonymous report with no originating
     * profile cannot be edited, so a localized alert naming the target type is shown; otherwise a
     * new window opens on editReiForRer.do for the instance's execution request.
     */
    private ActionForward launchEditReiDialog( IActionContext aContext )
    {
        ReportViewerForm form = (ReportViewerForm) aContext.getForm();
        Long reiId = form.getReiId();

        ReportInstance reportInstance = super.getReportService().getReportInstance( reiId );

        ReportExecutionInputs rei = reportInstance.getReportExecutionRequest().getReportExecutionInputs();
        IReportExecutionRequestTarget target = reportInstance.getReportExecutionRequest().getTarget();
        ReportExecutionRequestTargetTypeEnum targetType = target.getTargetType();

        MessageSource source = getLocalizedStrings();
        StringBuffer clientJs;

        if( ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.equals( targetType ) &&
            ( (AnonymousReport)target).getOriginatedFromProfile() == null )
        {
            clientJs = new StringBuffer( "DialogUtil.rclAlert('" +
                    StringEscapeUtils.escapeJavaScript( source.getMessage( "reportViewer.alert.failedToFindReport", new Object[]{target.getTargetType().getName()},
                                                            getUserLocale().getJavaLocale() ) ) + "'" )
                    .append( ", '" + StringEscapeUtils.escapeJavaScript( source.getMessage( "reportViewer.alert.failedToFindReport.title", null,
                                                                                            getUserLocale().getJavaLocale() ) ) + "', null, 50, 50);" );

        }
        else
        {
            clientJs =
            new StringBuffer( "var geom = new BrowserGeometry();" )
                .append( "var rerEditor = JsUtil.openNewWindow(\"" ).append( aContext.getRequest().getContextPath() )
                .append( "/secure/actions/editReiForRer.do?rerId=" ).append( reportInstance.getReportExecutionRequest().getId() )
                .append( "\", \"_blank\"," )
                .append( "\"width=1010,height=693,top=geom.top,left=geom.left,menubar=no,toolbar=no,scrollbars=no,resizable=yes,status=yes\");" );
        }
        aContext.getRequest().setAttribute( "clientJs", clientJs.toString() );

        return aContext.getMapping().findForward( "saved" );
    }


    /**
     * Deletes the form's single execution request through the report service, then returns script
     * that shows a localized deleted message in the viewer.
     */
    private ActionForward deleteReportInstance( IActionContext aContext )
    {
        ReportViewerForm form = (ReportViewerForm) aContext.getForm();
        Long rerId = form.getRerId();

        super.getReportService().deleteRequests( new Long[]{rerId} );

        MessageSource source = getLocalizedStrings();
        StringBuffer clientJs = new StringBuffer( "uiController.setServerInfoMessage('<p>" + StringEscapeUtils.escapeJavaScript( source.getMessage( "reportOutputs.deleted", new Object[]{}, getUserLocale().getJavaLocale() ) ) + "</p>');" );

        aContext.getRequest().setAttribute( "clientJs", clientJs.toString() );
        return aContext.getMapping().findForward( "saved" );
    }


    /**
     * Saves the inputs of the form's report instance as a new report profile in the folder at
     * saveToFolderPath. The target report is the originating profile's report when the target is
     * an anonymous report that came from a profile, or the request's own target report otherwise.
     * When neither exists, a failed result with NO_SUCH_TARGET_REPORT is built locally, so every
     * case goes through the same alert-or-message step below.
     */
    private ActionForward saveAsNewProfile( IActionContext aContext )
    {
        ReportViewerForm form = (ReportViewerForm) aContext.getForm();

        Long reiId = form.getReiId();
        ReportInstance reportInstance = super.getReportService().getReportInstance( reiId );

        ReportExecutionInputs rei = reportInstance.getReportExecutionRequest().getReportExecutionInputs();
        IReportExecutionRequestTarget rerTarget = reportInstance.getReportExecutionRequest().getTarget();

        // The folder is resolved before the target check, so the lookup happens even when saving
        // later fails for lack of a target report.
        GetFolderResult folderResult = getContentManagementService().getFolderByPath( form.getSaveToFolderPath(), false, getUserRclSessionContext() );

        CreateReportProfileResult createResult;

        if ( rerTarget.getTargetType().equals( ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT )
             && ((AnonymousReport)rerTarget).getOriginatedFromProfile() != null )
        {
            Report targetReport = ((AnonymousReport)rerTarget).getOriginatedFromProfile().getTargetReport();
            createResult = getContentManagementService().createReportProfile( form.getSaveAsNewProfileName(),
                                                                              aContext.getCurrentUser(),
                                                                              folderResult.getFolder().getId(), targetReport.getId(),
                                                                              rei, form.isPrivateProfile(), getUserRclSessionContext() );
        }
        else if( !rerTarget.getTargetType().equals( ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT ) &&
                 rerTarget.getTargetReport() != null )
        {
            Report targetReport = rerTarget.getTargetReport();

            createResult = getContentManagementService().createReportProfile( form.getSaveAsNewProfileName(),
                                                                              aContext.getCurrentUser(),
                                                                              folderResult.getFolder().getId(), targetReport.getId(),
                                                                              rei, form.isPrivateProfile(), getUserRclSessionContext() );
        }
        else
        {
            createResult = new CreateReportProfileResult();

            MessageSource source = getLocalizedStrings();
            createResult.setFailed( source.getMessage( "reportViewer.alert.failedToFindReport",
                                                       new Object[]{rerTarget.getTargetType().getName()},
                                                       getUserLocale().getJavaLocale()),
                                                       AbstractContentNodeResult.FailureCode.NO_SUCH_TARGET_REPORT);
        }
        log.debug( String.valueOf( createResult.succeeded() ) );

        MessageSource source = getLocalizedStrings();
        StringBuffer clientJs;

        // A failure shows the result's reason in an alert, and a success shows a localized saved
        // message in the viewer.
        if ( !createResult.succeeded() )
        {
            clientJs = new StringBuffer( "DialogUtil.rclAlert ('" + StringEscapeUtils.escapeJavaScript( createResult.getFailureReason() ) + "', '" +
                                         StringEscapeUtils.escapeJavaScript( source.getMessage( "reportViewer.alert.failedToFindReport.title", null,
                                                                   getUserLocale().getJavaLocale() ) ) +
                                         "', null, 50, 50);" );
        }
        else
        {
            clientJs = new StringBuffer( "uiController.setServerInfoMessage('<p>"
                                         + StringEscapeUtils.escapeJavaScript( source.getMessage("reportViewer.profileSaved", new Object[]{},
                                                                  getUserLocale().getJavaLocale()))
                                         + "</p>');" );
        }

        aContext.getRequest().setAttribute( "clientJs", clientJs.toString() );

        return aContext.getMapping().findForward( "saved" );
    }

    /**
     * Depth-first walk that appends the id of every drill target, followed by that target's own
     * drill targets, to aDrillTargetIds. A request with null drill targets adds nothing and ends
     * that branch. For a request A with targets B and C, where B has target D, the list gains B,
     * D, C in that order.
     */
    private void getDrillTargetIds(  ReportExecutionRequest aReportExecutionRequest , List aDrillTargetIds )
    {

      if( aReportExecutionRequest.getDrillTargets() != null )
      {
          Iterator drillReportIterator = aReportExecutionRequest.getDrillTargets().iterator();
          while ( drillReportIterator.hasNext() )
          {
             ReportExecutionRequest drillReportExecutionRequest = (ReportExecutionRequest) drillReportIterator.next();
             aDrillTargetIds.add( drillReportExecutionRequest.getId() );

             getDrillTargetIds( drillReportExecutionRequest , aDrillTargetIds );
          }
      }
    }

    /**
     * Appends to aReportInstances the instances of the drill targets reachable from each listed
     * instance. Instances with a nonzero burst group total are skipped, as are those whose target
     * report drills in frame; an instance with no target report is treated as not drilling in
     * frame.
     */
    private void addDrillReportInstaces( List aReportInstances, CrnFacade aFacade )
    {
        List drillInstances = new ArrayList();
        List drillTargetIds = new ArrayList();

        IReportService reportService = getReportService();
        CrnFacade facade = aFacade;

        Iterator iterator = aReportInstances.iterator();
        while ( iterator.hasNext() )
        {
           ReportInstance reportInstance = (ReportInstance) iterator.next();
           if( reportService.getBurstGroupTotal( reportInstance.getId(), aFacade, null ).intValue() != 0 )  // burst false only
           {
               continue;
           }
           boolean isDrillInFrame = false;
           Report targetReport = reportInstance.getReportExecutionRequest().getTarget().getTargetReport();
           if( targetReport != null )  // if this is not anonymous report?
           {
               isDrillInFrame = targetReport.isDrillInFrame();
           }

           if(isDrillInFrame == false)
           {
              ReportExecutionRequest reportExecutionRequest = reportInstance.getReportExecutionRequest();

              getDrillTargetIds( reportExecutionRequest , drillTargetIds );
           }
        }
        // The id list is copied into a Long array for the service call; when there are no ids the
        // service is not called and the input list is left unchanged.
        Long [] drillTargetsAsArray = new Long [ drillTargetIds.size() ];
        for( int i = 0; i < drillTargetIds.size(); i++)
        {
            drillTargetsAsArray[i] = (Long) drillTargetIds.get(i);
        }

        if(  drillTargetsAsArray.length != 0 )
        {
            drillInstances.addAll( super.getReportService().getReportInstancesFromReportExecutionRequestIds( drillTargetsAsArray, true ) );
        }
        aReportInstances.addAll( drillInstances );
    }

}
