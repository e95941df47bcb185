/*
 * Loads the schedules for the ids in GetScheduleSummariesForm and turns each one into a
 * ScheduleSummary. Each summary carries the id, name, previous and next run times, status and
 * owner logon. The summaries are then passed as client JavaScript to the clientJs view through a
 * request attribute.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.scheduler.Schedule;
import com.zennoza.rcl.scheduler.ScheduleSummary;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.js.ScheduleSummaryJsAdapter;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.struts.action.ActionForward;

/**
 * Helper action to retrieve lists of {@link ScheduleSummary ScheduleSummaries}.
 * 
 */
public class GetScheduleSummariesAction extends AbstractRclAction {

    /**
     * @see com.zennoza.rcl.web.framework.AbstractRclAction#executeAction(com.zennoza.rcl.web.framework.IActionContext)
     */
    @Override
    public ActionForward executeAction(IActionContext aContext) {
        GetScheduleSummariesForm form = (GetScheduleSummariesForm) aContext.getForm();

        // get schedule summaries data
        List scheduleSummaries = null;
        
        scheduleSummaries = super.getSchedulerService().getSchedules(form.getScheduleId(), false);
                
        // schedules are converted to summaries to be rendered
        CollectionUtils.transform(
                scheduleSummaries,
                new Transformer() {
                    // CollectionUtils.transform replaces each element of the same list in place.
                    // Afterwards the list holds only ScheduleSummary objects, which is what lets
                    // the ScheduleSummary[] array copy below succeed.
                    public Object transform(Object aInput) {
                        Schedule schedule = (Schedule)aInput;
                        return new ScheduleSummary(schedule.getId(), schedule.getScheduleName(), schedule.getPreviousRunTime(), schedule.getNextRunTime(), schedule.getScheduleStatus(), schedule.getOwner().getLogon());
                    }
                });
        
        // return results
        aContext.getRequest().setAttribute("clientJs", ScheduleSummaryJsAdapter.toJsScheduleSummaries((ScheduleSummary[]) scheduleSummaries.toArray(new ScheduleSummary[0]), getUserLocale()));
        return aContext.getMapping().findForward("clientJs");
    }

}
