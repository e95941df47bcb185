/*
 * Looks up the schedule whose id the form carries and fetches the content nodes for that
 * schedule's target ids. It stores both on GetScheduleDetailsForm and forwards to the display
 * view, which renders the property panel from the form.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.scheduler.Schedule;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.List;

import org.apache.struts.action.ActionForward;

/**
 * Returns the property panel for a selected Schedule as HTML.
 * 
 */
public class GetScheduleDetailsAction extends AbstractRclAction {

    /**
     * @see com.zennoza.rcl.web.framework.AbstractRclAction#executeAction(IActionContext)
     */
    @Override
    public ActionForward executeAction(IActionContext aContext) {
        GetScheduleDetailsForm form = (GetScheduleDetailsForm) aContext.getForm();

        Schedule schedule = super.getSchedulerService().getSchedule(form.getScheduleId());
        // The schedule must be loaded first because its target ids select which reports are
        // fetched.
        List reports = super.getContentManagementService().getContentNodes(schedule.getTargetIds());
                
        form.setSchedule(schedule);
        form.setContentNodes(reports);
        
        return aContext.getMapping().findForward("display");
    }

}
