package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form for the GetScheduleSummaries Action
 * 
 */
public class GetScheduleSummariesForm extends AbstractRclForm {
    private Long[] scheduleId; // list of scheduleId

    /**
     * @see org.apache.struts.action.ActionForm#reset(ActionMapping,
     *      HttpServletRequest)
     */
    @Override
    public void reset(ActionMapping aMapping, HttpServletRequest aRequest) {
        super.reset(aMapping, aRequest);
        scheduleId = null;
    }

    /**
     * @return Returns the scheduleId.
     */
    public Long[] getScheduleId() {
        return scheduleId;
    }

    /**
     * @param aRerId
     *            The scheduleId to set.
     */
    public void setScheduleId(Long[] aRerId) {
        scheduleId = aRerId;
    }

}
