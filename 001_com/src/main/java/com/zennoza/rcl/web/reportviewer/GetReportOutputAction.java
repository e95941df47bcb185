/*
 * Serves one output of a report execution request. It first resolves the output id, either given
 * directly or looked up from a page number. Callers who are not in a security admin group must own
 * the request or have been granted access to it. Once the id is resolved and access is allowed,
 * the work goes to writeRerOutputToResponse.
 */
package com.zennoza.rcl.web.reportviewer;

import com.zennoza.ftl.web.WebUtil;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.web.framework.IActionContext;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * action for getting the report data
 */
public class GetReportOutputAction extends AbstractGetReportOutputAction {

    private static final Log log = LogFactory.getLog(GetReportOutputAction.class);

    /**
     * @see AbstractRclAction#executeAction(IActionContext aActionContext)
     */
    public ActionForward executeAction(IActionContext aContext) {
        GetReportOutputForm form = (GetReportOutputForm)aContext.getForm();
        IReportExecutionRequestDao rerDao = (IReportExecutionRequestDao) super.getBean("reportExecutionRequestDao");

        HttpServletResponse response = aContext.getResponse();
        OutputFormatEnum outputFormat = OutputFormatEnum.getEnum(form.getOutputFormat());

        Long rerId = form.getRerId();
        Long outputId = form.getOutputId();
       
        // A given outputId wins and pageNum is then ignored. Otherwise the page number is mapped
        // to an output id within this request, and if both are missing the request is rejected.
        if(outputId == null) {
            Integer pageNum = form.getPageNum();
            if(pageNum == null) {
                throw new IllegalArgumentException("must specify rerId and at least outputId or pageNum");
            } else {
                outputId = super.getReportInstanceDao().selectReportOutputIdByPageNumber(rerId, pageNum);
            }
        }

        // non-admins may only view output they own or were granted access to
        if(!WebUtil.isCallerMemberOfRole(aContext.getRequest(), RclEnvironment.getRclSecurityAdminGroupsArray())) {
            Long rerOwnerId = rerDao.selectRerOwnerId(rerId);
            // Access is denied when no owner is recorded for the request, or when the caller is
            // not the owner and has no grant. Because of short-circuit evaluation, the grant
            // lookup runs only for callers who are not the owner.
            if(rerOwnerId == null || (!aContext.getCurrentUser().getId().equals(rerOwnerId) && !rerDao.canUserViewOutput(aContext.getCurrentUser().getId(), rerId))) {
                log.warn("User [" + aContext.getCurrentUser().getLogon() + "] attempted to access RER id [" + rerId + "] which was executed by user [" + rerOwnerId + "]");
                return aContext.getMapping().findForward("permissionDenied");
            }
        }
            
        // Reached only by admins, the owner, or users granted access.
        writeRerOutputToResponse(aContext, response, outputFormat, rerId, outputId);

        return null;  // this Action does not need to define where the request is to be forwarded
    }
}
