package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form for the GetRerSummaries Action
 *
 */
public class GetRerSummariesForm extends AbstractRclForm {
    private Long[] rerId; // list of rerId

    /**
     * @see org.apache.struts.action.ActionForm#reset(ActionMapping, HttpServletRequest)
     */
    @Override
    public void reset(ActionMapping aMapping, HttpServletRequest aRequest) {
        super.reset(aMapping, aRequest);
        rerId = null;
    }

    /**
     * @return Returns the rerId.
     */
    public Long[] getRerId() {
        return rerId;
    }

    /**
     * @param aRerId The rerId to set.
     */
    public void setRerId(Long[] aRerId) {
        this.rerId = aRerId;
    }

}
