/*
 * Serves the admin screen for processor chains, choosing one of five operations (fetch, add, edit,
 * save, delete) from the mapping parameter and always answering with script text stored under the
 * request attribute "clientJs". Fetch joins the pre, output and post chains and lets
 * ManageRerProcessorChainsForm sort, page and render them. Add and edit fill the form with the
 * type options and, for edit, the stored chain. Save copies the name and type from the form, then
 * rebuilds the chain's links from a packed string before persisting. Delete refuses to remove the
 * three default chains.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.RerProcessorChain;
import com.zennoza.rcl.core.RerProcessorChainLink;
import com.zennoza.rcl.core.dao.IRerProcessorChainDao;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class ManageRerProcessorChainsAction extends AbstractExtAction {
  private static final Log log = LogFactory.getLog(ManageRerProcessorChainsAction.class);
  
  /**
   * Each known parameter stores its reply under "clientJs" and forwards to "clientJs". Any other
   * parameter throws IllegalStateException instead of answering.
   */
  public ActionForward executeAction(IActionContext aContext) {
    ManageRerProcessorChainsForm form = (ManageRerProcessorChainsForm) aContext.getForm();
    String parameter = aContext.getMapping().getParameter();
    if ("ext.fetch".equals(parameter)) {
      // Chains are gathered in the order pre, output, post, but getPagedJsonChainsList re-sorts
      // them before paging.
      List chainList = new ArrayList();
      chainList.addAll(getProcessorChainService().selectAllPreExecutionChains());
      chainList.addAll(getProcessorChainService().selectAllOutputExecutionChains());
      chainList.addAll(getProcessorChainService().selectAllPostExecutionChains());
      form.setChainList(chainList);
      aContext.getRequest().setAttribute("clientJs", form.getPagedJsonChainsList());
      return aContext.getMapping().findForward("clientJs"); 
    } else if ("ext.add".equals(parameter)) {
      // No chain is loaded here, so the JSON reflects whatever the form holds, and it has an empty
      // link array when no link list was set.
      populateTypeSelectList(form, aContext);
      aContext.getRequest().setAttribute("clientJs", form.getJsonChain());
      return aContext.getMapping().findForward("clientJs"); 
    } else if ("ext.edit".equals(parameter)) {
      try {
        // Any failure while loading or rendering is logged and sent back as an error message
        // rather than thrown.
        RerProcessorChain chain = getProcessorChainService().selectById(form.getChainId());
        form.populateForm(chain);
        populateTypeSelectList(form, aContext);
        aContext.getRequest().setAttribute("clientJs", form.getJsonChain());
        return aContext.getMapping().findForward("clientJs"); 
      } catch (Exception e) {
        log.error("Error during edit processor chain.", e);
        aContext.getRequest().setAttribute("clientJs", this.buildExtErrorMessage(e));
        return aContext.getMapping().findForward("clientJs"); 
      }
    } else if ("ext.save".equals(parameter)) {
      try {
        // A cancelled request skips persistence but still gets the success message.
        if (!this.isCancelled(aContext.getRequest())) {
          RerProcessorChain chain;
          // A chain id of 0 marks a new chain; any other id reloads the stored chain so its
          // existing links can be matched by id.
          if (form.getChainId().longValue() != 0) {
            chain = this.getProcessorChainService().selectById(form.getChainId());
          } else {
            chain = new RerProcessorChain();
          }
          // Name and type are copied first, then the links are rebuilt in place, so a single save
          // persists both.
          form.dumpToDomain(chain);
          updateChainLinks(chain, form);
          this.getProcessorChainService().saveOrUpdate(chain);
        }
        aContext.getRequest().setAttribute("clientJs", this.buildExtSuccessMessage());
        return aContext.getMapping().findForward("clientJs"); 
      } catch (Exception e) {
        aContext.getRequest().setAttribute("clientJs", this.buildExtErrorMessage(e));
        return aContext.getMapping().findForward("clientJs"); 
      }
    } else if ("ext.delete".equals(parameter)) {
      log.info("user [" + aContext.getCurrentUser().getLogon()
          + "] is deleting the following reports [" + Arrays.toString(form.getSelectedChains())
          + "]");
      List checkList = Arrays.asList(form.getSelectedChains());
      StringBuffer msgSB = new StringBuffer();
      // If any selected id equals one of the three default chain ids, nothing at all is deleted,
      // including the other selected chains.
      if (checkList.contains(IRerProcessorChainDao.DEFAULT_RER_PRE_EXECUTION_CHAIN_ID) || checkList.contains(IRerProcessorChainDao.DEFAULT_RER_OUTPUT_CHAIN_ID)
          || checkList.contains(IRerProcessorChainDao.DEFAULT_RER_POST_EXECUTION_CHAIN_ID)) {
        aContext.getRequest().setAttribute(
            "clientJs",
            buildExtErrorMessage("Cannot delete system processor chain."));
        return aContext.getMapping().findForward("clientJs");
      }
      this.getProcessorChainService().delete(form.getSelectedChains());
      aContext.getRequest().setAttribute("clientJs",this.buildExtSuccessMessage());
      return aContext.getMapping().findForward("clientJs");
    } else {
      throw new IllegalStateException("don't know how to handle param ["
          + parameter + "]");
    }
  }

  /**
   * Builds three options, each pairing a JavaScript-escaped label in the user's locale with its
   * chain type constant.
   */
  private void populateTypeSelectList(ManageRerProcessorChainsForm aForm, IActionContext aContext) {
    MessageSource source = getLocalizedStrings();
    List typeList = new ArrayList();
    typeList.add(new ManageRerProcessorChainsForm.ProcessorTypeOption(StringEscapeUtils.escapeJavaScript(source.getMessage("admin.rerProcessorChain.type.pre", new Object[0], this.getUserLocale().getJavaLocale())),RerProcessorChain.PRE_EXECTION_TYPE));
    typeList.add(new ManageRerProcessorChainsForm.ProcessorTypeOption(StringEscapeUtils.escapeJavaScript(source.getMessage("admin.rerProcessorChain.type.output", new Object[0], this.getUserLocale().getJavaLocale())),RerProcessorChain.OUTPUT_EXECTION_TYPE));
    typeList.add(new ManageRerProcessorChainsForm.ProcessorTypeOption(StringEscapeUtils.escapeJavaScript(source.getMessage("admin.rerProcessorChain.type.post", new Object[0], this.getUserLocale().getJavaLocale())),RerProcessorChain.POST_EXECTION_TYPE));
    aForm.setProcessorChainTypes(typeList);
  }
  
  /**
   * Entries are separated by "|" and have the form id:className or id:className:extraArgs. For
   * example, "12:a.Foo:x|0:a.Bar" reuses link 12 with class a.Foo and extra args "x", then adds a
   * new link with class a.Bar and no extra args.
   */
  private void updateChainLinks(RerProcessorChain aChain, ManageRerProcessorChainsForm aForm) {
    String formProcessorString = aForm.getChainLinksString();
    // StringUtils.split treats adjacent separators as one, so empty fields are dropped rather than
    // kept as empty strings.
    String[] formProcessorArray = StringUtils.split(formProcessorString, "|");
     // remember the old links so existing ones can be reused by id.
    List oldProcessorList = new ArrayList(aChain.getRerProcessorChainLinks());
    // Clearing the chain's own list means links missing from the string are removed and the new
    // order replaces the old one.
    List newProcessorList = aChain.getRerProcessorChainLinks();
    newProcessorList.clear();
    for (int i=0;i<formProcessorArray.length;i++) {
      // parse the form processor string
      String[] processorSplit = StringUtils.split(formProcessorArray[i], ":");
      RerProcessorChainLink chainLink;
      // An id that fails to parse stays 0 and is handled like a new link.
      Long chainId = 0L;
      try {
        chainId = Long.decode(processorSplit[0]);
      } catch (NumberFormatException nfe) {
      }
      // An id that is not among the chain's old links also yields a new link.
      if (chainId != 0) chainLink = getChainLink(Long.decode(processorSplit[0]), oldProcessorList);
      else chainLink = new RerProcessorChainLink();
      chainLink.setProcessorClassName(processorSplit[1]);
      // Only a third field sets extra args; two fields clear any previous value to null.
      if (processorSplit.length == 3) chainLink.setExtraArgs(processorSplit[2]);
      else chainLink.setExtraArgs((String) null);
      
      newProcessorList.add(chainLink);   
    }
  }
  
  /**
   * Linear search by id over the links copied before the list was cleared.
   */
  private RerProcessorChainLink getChainLink(Long aId, List aRerProcessorChainLinkList) {
    for (int i=0;i<aRerProcessorChainLinkList.size();i++) {
      RerProcessorChainLink chainLink = (RerProcessorChainLink) aRerProcessorChainLinkList.get(i);
      if (aId.equals(chainLink.getId())) return chainLink;
    }
    return new RerProcessorChainLink();
  }
}
