/*
 * Holds the ids of the content nodes that CheckRequiredParametersAction checks; reset nulls them
 * so each request starts without ids from a previous one.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class CheckRequiredParametersForm extends AbstractRclForm
{
    private Long[] targetIds;

    public void reset(ActionMapping aMapping, HttpServletRequest aRequest)
    {
        super.reset(aMapping, aRequest);
        targetIds = null;
    }

    public Long[] getTargetIds()
    {
        return targetIds;
    }

    public void setTargetIds(Long[] aTargetIds)
    {
        targetIds = aTargetIds;
    }
}
