/*
 * Carries the ids of the report execution requests that CancelRerAction cancels; reset nulls them
 * so ids from an earlier request are not reused.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class CancelRerForm extends AbstractRclForm
{
    private Long rerIds[];

    public CancelRerForm()
    {
    }

    public void reset(ActionMapping aActionMapping, HttpServletRequest aHttpServletRequest)
    {
        super.reset(aActionMapping, aHttpServletRequest);
        rerIds = null;
    }

    public Long[] getRerIds()
    {
        return rerIds;
    }

    public void setRerIds(Long aRerIds[])
    {
        rerIds = aRerIds;
    }
}
