package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form for the Manage Schedule Action
 * 
 */
public class ManageScheduleForm extends AbstractRclForm {
    private Long[] scheduleIds;

    /**
     * @see org.apache.struts.action.ActionForm#reset(ActionMapping,
     *      HttpServletRequest)
     */
    @Override
    public void reset(ActionMapping aActionMapping, HttpServletRequest aHttpServletRequest) {
        super.reset(aActionMapping, aHttpServletRequest);
        this.scheduleIds = null;
    }

    /**
     * @return Returns the scheduleIds.
     */
    public Long[] getScheduleIds() {
        return this.scheduleIds;
    }

    /**
     * @param aScheduleIds
     *            The scheduleIds to set.
     */
    public void setScheduleIds(Long[] aScheduleIds) {
        this.scheduleIds = aScheduleIds;
    }

}
