/*
 * Holds the content store paths posted to the localized report name action as a string array, and
 * clears them on each reset so one request's paths are not carried into the next.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.ServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form class used for the GetLocalizedReportName Struts action.
 * 
 */
public class GetLocalizedReportNameForm extends AbstractRclForm
{

    private String[] contentStorePath;

    @Override
    public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest)
    {
        super.reset(aActionMapping, aServletRequest);
        // Null, not an empty array, is the no-paths state, and the action checks for null before
        // looping.
        contentStorePath = null;
    }

    public String[] getContentStorePath()
    {
        return contentStorePath;
    }

    public void setContentStorePath(String[] aContentStorePath)
    {
        contentStorePath = aContentStorePath;
    }

}
