package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.scheduler.Schedule;
import com.zennoza.rcl.scheduler.ScheduleDetailsPropertyPanelRenderer;
import com.zennoza.rcl.service.IScheduleDetails;
import com.zennoza.rcl.web.framework.AbstractRclForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form for the GetScheduleDetailsAction.
 * 
 */
public class GetScheduleDetailsForm extends AbstractRclForm {
    private Long scheduleId;
    private Schedule schedule;
    private List contentNodes;
    
    /**
     * @see org.apache.struts.action.ActionForm#reset(ActionMapping, HttpServletRequest)
     */
    @Override
    public void reset(ActionMapping aMapping, HttpServletRequest aRequest) {
        super.reset(aMapping, aRequest);
        this.scheduleId = null;
        this.schedule = null;
    }

    /**
     * @return Returns the scheduleId.
     */
    public Long getScheduleId() {
        return scheduleId;
    }
    /**
     * @param aScheduleId The scheduleId to set.
     */
    public void setScheduleId(Long aScheduleId) {
        this.scheduleId = aScheduleId;
    }
    /**
     * @return Returns the schedule.
     */
    public Schedule getSchedule() {
        return schedule;
    }
    /**
     * @param aSchedule The schedule to set.
     */
    public void setSchedule(Schedule aSchedule) {
        this.schedule = aSchedule;
    }
    /**
     * @return Returns the contentNodes.
     */
    public List getContentNodes() {
        return contentNodes;
    }
    /**
     * @param aList the list of contentNodes (reports) to set
     */
    public void setContentNodes(List aList) {
        this.contentNodes = aList;
    }

    /**
     * Returns the HTML for the property panel based on the schedule
     * @return the property panel HTML
     */
    public String getPropertyPanelHtml() {
        ScheduleDetailsPropertyPanelRenderer renderer = new ScheduleDetailsPropertyPanelRenderer();
        ((IScheduleDetails) schedule.getScheduleDetails()).accept(renderer);
        return renderer.getPropertyPanelHtml();
    }

}
