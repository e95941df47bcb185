/*
 * Admin test action that sends a number of echo commands through the adfClusterService bean, to
 * all nodes or to a single node depending on the form's type, then shows the display page.
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.admin.IClusterService;
import com.zennoza.rcl.events.EchoCommand;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class ClusterServiceAction extends AbstractRclAction {
  private static final Log log = LogFactory.getLog(ClusterServiceAction.class);

  public ActionForward executeAction(IActionContext aContext) {
    ClusterServiceForm form = (ClusterServiceForm) aContext.getForm();
    IClusterService clusterService = (IClusterService) super.getBean("adfClusterService");
    // Any type other than all or single sends nothing. The count is unboxed in each loop, so a
    // value of 3 sends commands numbered 0, 1 and 2.
    if ("all".equals(form.getType())) {
      for (int i = 0; i < form.getNumCommands().intValue(); i++)
        clusterService.executeOnAllNodes(new EchoCommand("All Node, Test Command [" + i + "]"));
    } else if ("single".equals(form.getType())) {
      for (int i = 0; i < form.getNumCommands().intValue(); i++)
        clusterService.executeOnSingleNode(new EchoCommand("Single Node, Test Command [" + i + "]"));
    }
    return aContext.getMapping().findForward("display");
  }
}
