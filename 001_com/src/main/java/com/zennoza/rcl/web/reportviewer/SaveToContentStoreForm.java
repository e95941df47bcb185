package com.zennoza.rcl.web.reportviewer;

import com.zennoza.rcl.web.framework.AbstractRclForm;

/**
 * Carries the report instance id as a raw request string, parsed by SaveToContentStoreAction.
 */
public class SaveToContentStoreForm extends AbstractRclForm
{

    private String reiId;

    /**
     * @return the reiId
     */
    public String getReiId()
    {
        return reiId;
    }

    /**
     * @param aReiId the reiId to set
     */
    public void setReiId(String aReiId)
    {
        this.reiId = aReiId;
    }

}
