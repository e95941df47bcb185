/*
 * Admin diagnostic action that reports where a named class is loaded from. With no class name
 * posted, it prefills the Axis Stub class name and shows the form. Otherwise JWhich writes its
 * lookup result into a string, which becomes the form's classLocation, and the same display page
 * is shown.
 */
package com.zennoza.rcl.web.admin;

import com.clarkware.JWhich;
import com.zennoza.ftl.util.io.StreamToStringAdapter;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.axis.client.Stub;
import org.apache.struts.action.ActionForward;

public class DebugClassLoaderAction extends AbstractRclAction {
  public ActionForward executeAction(IActionContext aContext) {
    DebugClassLoaderForm classLoaderForm = (DebugClassLoaderForm) aContext.getForm();
    // A null name means the first visit, because the form's reset nulls className before request
    // values are applied.
    if (classLoaderForm.getClassName() == null) {
      return showInputScreen(aContext);
    } else {
      return lookupClass(aContext);
    }
  }

  public ActionForward showInputScreen(IActionContext aContext) {
    DebugClassLoaderForm classLoaderForm = (DebugClassLoaderForm) aContext.getForm();
    classLoaderForm.setClassName(Stub.class.getName());
    return aContext.getMapping().findForward("display");
  }

  public ActionForward lookupClass(IActionContext aContext) {
    DebugClassLoaderForm classLoaderForm = (DebugClassLoaderForm) aContext.getForm();
    // JWhich prints to a PrintStream, so the adapter collects that output for toString.
    StreamToStringAdapter streamAdapter = new StreamToStringAdapter(1024);
    JWhich.which(classLoaderForm.getClassName(), streamAdapter.getPrintStream());
    classLoaderForm.setClassLocation(streamAdapter.toString());
    return aContext.getMapping().findForward("display");
  }
}
