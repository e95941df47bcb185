/*
 * Struts action whose execute step always throws UnsupportedOperationException, so any request
 * mapped to it fails instead of returning a forward.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class DashboardModuleSettingsAction extends AbstractRclAction {

    private static final Log log = LogFactory.getLog(DashboardModuleSettingsAction.class);

    @Override
    public ActionForward executeAction(IActionContext aContext) {
        throw new UnsupportedOperationException();
    }

}
