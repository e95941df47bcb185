/*
 * Serves the fragment administration screens of an Ext client through one Struts action whose
 * mapping parameter picks the operation: fetch, edit, add, save, delete or upload. Every handler
 * reads or fills the shared ManageFragmentsForm, puts a JavaScript or JSON reply under the request
 * attribute "clientJs" and forwards to the "clientJs" mapping. Fragments are read and stored
 * through the fragment service. Save and delete both load by id and call saveFragment; delete only
 * marks the fragment as deleted. Injector choices come from
 * RclConstants.Fragments.injectorOptionsMap, whose values are injector class names and whose keys
 * are the option names shown on the form.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.RclConstants;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.reportservice.IFragmentInjector;
import com.zennoza.rcl.reportservice.ReportFragment;
import com.zennoza.rcl.service.IFragmentService;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.apache.struts.upload.FormFile;
import org.springframework.context.MessageSource;

public class ManageFragmentsAction  extends AbstractExtAction {

    private static final Log log = LogFactory.getLog(ManageFragmentsAction.class);
    
    /**
     * The parameter comes from the action mapping configuration, not from the request, so each
     * configured mapping runs one fixed operation; an unrecognized value throws
     * IllegalStateException.
     */
    public ActionForward executeAction(IActionContext aContext) {
        String param = aContext.getMapping().getParameter();
        if ("fetch".equals(param)) {
            return fetchFragments(aContext);
        } else if ("edit".equals(param)) {
            return editFragment(aContext);
        } else if ("add".equals(param)) {
            return addFragment(aContext);
        } else if ("save".equals(param)) {
            return saveFragment(aContext);
        } else if ("delete".equals(param)) {
            return deleteFragment(aContext);
        } else if ("upload".equals(param)) {
            return uploadFragment(aContext);
        } else {
            throw new IllegalStateException("don't know how to handle param [" + param + "]");
        }
    }

    /**
     * Any exception, including one from reading the file, is logged and turned into an Ext error
     * reply, so the client still receives a clientJs response.
     */
    private ActionForward uploadFragment(IActionContext aContext) {
        try {
            ManageFragmentsForm form = (ManageFragmentsForm)aContext.getForm();
            org.apache.struts.upload.FormFile uploadFile = form.getXmlFile();
            form.setInjectorList(RclConstants.Fragments.injectorOptionsMap);
            // A file passes when Struts supplied one with a non-empty file name; a named file with
            // no content passes too and yields an empty fragmentXml.
            if (isValidUploadFile(uploadFile)) {
                // The uploaded XML only fills the form and is echoed back as the fragment JSON;
                // nothing is saved until a later save request.
                form.setFragmentXml(readAll(uploadFile));
                aContext.getRequest().setAttribute("clientJs", form.getJsonFragment());
            } else {
                aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage("File could not be found or was empty."));
            }
            return aContext.getMapping().findForward("clientJs");
        } catch (Exception e) {
            log.error("Error during fragment file upload.", e);
            aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e));
            return aContext.getMapping().findForward("clientJs");
        }
    }

    private String readAll(org.apache.struts.upload.FormFile aFile) throws IOException {
        // An InputStreamReader built without a charset decodes bytes with the platform default
        // charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(aFile.getInputStream()));
        try {
            StringBuffer retVal = new StringBuffer();
            String nextLine;
            // readLine drops each line terminator and a newline is appended in its place, so CRLF
            // and CR endings become "\n" and non-empty text ends with one newline, e.g. "a\r\nb"
            // becomes "a\nb\n".
            while ( (nextLine = br.readLine()) != null) {
                retVal.append(nextLine).append("\n");
            }
            return retVal.toString();
        } finally {
            // Closing the reader also closes the upload's input stream, and the finally block
            // makes this happen even when reading fails.
            br.close();
        }
    }

    private boolean isValidUploadFile(org.apache.struts.upload.FormFile anUploadFile) {
        return (anUploadFile != null) && (!StringUtils.isEmpty(anUploadFile.getFileName()));
    }

    /**
     * Builds a JavaScript snippet that assigns the localized "admin.fragments.uploadError"
     * message, with the exception message as its first argument, to errMsg between single quotes
     * and then shows it with alert.
     */
    private String createJSErrorMessage(Exception anException, RclLocale aLocale) {
        MessageSource source = getLocalizedStrings();
        StringBuffer errString = new StringBuffer();
        errString.append("var errMsg = '")
            .append(source.getMessage("admin.fragments.uploadError",
                                      new Object[] {(anException.getMessage())}, 
                                      aLocale.getJavaLocale()))
            .append("';\n")
            .append("alert(errMsg);");
        return errString.toString();
    }

    private ActionForward fetchFragments(IActionContext aContext) {
        ManageFragmentsForm form = (ManageFragmentsForm)aContext.getForm();
        // Unlike the other handlers, there is no try block here, so a service failure propagates
        // out of executeAction instead of becoming an Ext error reply.
        List allFragments = super.getFragmentService().getAllFragments(true);
        form.setAllFragments(allFragments);
        aContext.getRequest().setAttribute("clientJs", form.getPagedJsonFragmentSummaries());
        return aContext.getMapping().findForward("clientJs");
    }
    
    private ActionForward addFragment(IActionContext aContext) {
        ManageFragmentsForm form = (ManageFragmentsForm)aContext.getForm();
        try {
            MessageSource source = getLocalizedStrings();
            form.setPageTitle(
                source.getMessage("admin.fragments.add.title", 
                new Object[0], getUserLocale().getJavaLocale()));
            form.setFragmentName(source.getMessage("admin.fragments.add.newFragmentName", 
                new Object[0], getUserLocale().getJavaLocale()));
            // A null id makes the next save build a new ReportFragment: the save sees no id and
            // fills in the created fields.
            form.setFragmentId(null);
            form.setGlobal(false);
            form.setOperation("add");
            form.setInjectorList(RclConstants.Fragments.injectorOptionsMap);
            form.setInjectorName("Report Header");
            aContext.getRequest().setAttribute("clientJs", form.getJsonFragment());
            return aContext.getMapping().findForward("clientJs");
        } catch (Exception e) {
            log.error("Error during add fragment.", e);
            aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e));
            return aContext.getMapping().findForward("clientJs");
        }
    }

    private ActionForward editFragment(IActionContext aContext) {
        try {
            MessageSource source = getLocalizedStrings();
            ManageFragmentsForm form = (ManageFragmentsForm)aContext.getForm();
            form.setPageTitle(
                source.getMessage("admin.fragments.edit.title", 
                new Object[0], getUserLocale().getJavaLocale()));
            form.setAllFragments(super.getFragmentService().getAllFragments(true));
            // The fragment id was already bound to the form from the request. The stored
            // fragment's values then replace the form fields, and its injector's class name is
            // mapped back to an option key by reverseOptionNameLookup.
            ReportFragment fragment = super.getFragmentService().getFragmentById(form.getFragmentId(), true).getFragment();
            form.setFragmentId(fragment.getId());
            form.setFragmentName(fragment.getName());
            form.setFragmentXml(fragment.getFragmentXml());
            form.setFragmentParameters(fragment.getFragmentParameters());
            form.setGlobal(fragment.isGlobal());
            form.setInjectorName(reverseOptionNameLookup(fragment.getFragmentInjector().getClass().getName()));
            form.setInjectorList(RclConstants.Fragments.injectorOptionsMap);
            form.setOperation("edit");
            aContext.getRequest().setAttribute("clientJs", form.getJsonFragment());
            return aContext.getMapping().findForward("clientJs");
        } catch (Exception e) {
            log.error("Error during edit processor chain.", e);
            aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e));
            return aContext.getMapping().findForward("clientJs");
        }
    }

    private ActionForward saveFragment(IActionContext aContext) {
        try {
            ManageFragmentsForm form = (ManageFragmentsForm)aContext.getForm();
            IFragmentService fs = super.getFragmentService();
            // Only operation "edit" loads the existing fragment; any other value, including null,
            // starts from a fresh ReportFragment.
            ReportFragment fragment = ("edit".equals(form.getOperation())) ? 
                fs.getFragmentById(form.getFragmentId(), true).getFragment() 
                : new ReportFragment();
            fragment.setName(form.getFragmentName());
            fragment.setFragmentXml(form.getFragmentXml());
            // An empty injector name leaves the injector as it is. A name that is not among the
            // map's values is logged and ignored. A listed class that cannot be loaded or
            // instantiated is logged at info level, and the save still goes ahead without changing
            // the injector.
            if (!StringUtils.isEmpty(form.getInjectorName())) {
                if (RclConstants.Fragments.injectorOptionsMap.containsValue(form.getInjectorName())) {
                    try {
                        fragment.setFragmentInjector(
                            (IFragmentInjector)Class.forName(form.getInjectorName()).newInstance());
                    } catch (Exception exception) {
                        log.info(exception);
                    }
                } else {
                    log.info("unknown fragment injector [" + form.getInjectorName() + "]");
                }
            }
            fragment.setGlobal(form.isGlobal());
            fragment.setLastUpdatedOn(new Date());
            String userName = aContext.getCurrentUser().getLogon();
            fragment.setLastUpdatedBy(userName);
            // A null id marks a fragment that has not been stored yet, so the creation stamps are
            // set only on the first save and later edits keep the original creator. Separate new
            // Date() calls mean createdOn and lastUpdatedOn can differ by a few milliseconds.
            if (fragment.getId() == null) {
                fragment.setCreatedOn(new Date());
                fragment.setCreatedBy(userName);
            }
            fs.saveFragment(fragment);
            aContext.getRequest().setAttribute("clientJs", buildExtSuccessMessage());
            return aContext.getMapping().findForward("clientJs");
        } catch (Exception e) {
            log.error("Error during save fragment.", e);
            aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e));
            return aContext.getMapping().findForward("clientJs");
        }
    }

    private ActionForward deleteFragment(IActionContext aContext) {
        try {
            ManageFragmentsForm form = (ManageFragmentsForm)aContext.getForm();
            // The deletion is logged before the lookup, so the attempt is recorded even if the id
            // does not resolve.
            log.info("user [" + aContext.getCurrentUser().getLogon() + "] is deleting the following fragments ["
                + form.getTargetFragmentId() + "]");
            IFragmentService fs = super.getFragmentService();
            // Deletion is soft: the fragment is loaded by targetFragmentId rather than fragmentId,
            // flagged as deleted with the time and the user, and passed back to saveFragment
            // instead of being removed.
            ReportFragment fragment = fs.getFragmentById(form.getTargetFragmentId(), true).getFragment();
            fragment.setDeleted(true);
            fragment.setDeletedOn(new Date());
            fragment.setDeletedBy(aContext.getCurrentUser().getLogon());
            fs.saveFragment(fragment);
            aContext.getRequest().setAttribute("clientJs", buildExtSuccessMessage());
            return aContext.getMapping().findForward("clientJs");
        } catch (Exception e) {
            log.error("Error during delete fragment.", e);
            aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e));
            return aContext.getMapping().findForward("clientJs");
        }
    }
    
    /**
     * Maps an injector class name back to its option key by scanning the keys. It returns the
     * first key, in the map's iteration order, whose value equals the name, or null when no value
     * matches.
     */
    private String reverseOptionNameLookup(String aClassName) {
        String retVal = null;
        Map tempMap = RclConstants.Fragments.injectorOptionsMap;
        Iterator mapIter = tempMap.keySet().iterator();
        while (mapIter.hasNext()) {
            String currentKey = (String)mapIter.next();
            if (tempMap.get(currentKey).equals(aClassName)) {
                retVal =  currentKey;
                break;
            }
        }
        return retVal;
    }
    
}
