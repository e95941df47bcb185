/*
 * Answers a request for the contents of a content-store folder with JavaScript. It joins the
 * folder id with each requested object type into one search path and queries it through CrnFacade
 * for four properties. It then emits one folderContents.push statement per result and stores the
 * script in the clientJs request attribute for the clientJs forward. Any failure is logged and
 * rethrown unchecked.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class GetCrnFolderContentsAction extends AbstractRclAction {
    
    private static final Log log = LogFactory.getLog(GetCrnFolderContentsAction.class);

    public ActionForward executeAction(IActionContext aContext) {
        try {
            GetCrnFolderContentsForm form = (GetCrnFolderContentsForm) aContext.getForm();
            log.debug ("querying for folder contents of folder [" + form.getFolderId());

            CrnFacade crnFacade = aContext.getCrnFacade();
            
            String basePath = form.getFolderId();
            StringBuffer queryPath = new StringBuffer(256);
            // Each type becomes folder/type, joined by '|'; folder F with types report and query
            // gives F/report|F/query once deleteCharAt removes the last separator. A null type
            // array throws here and ends in the catch below.
            for (int i = 0; i < form.getObjectType().length; i++) {
                queryPath.append(basePath + "/" + form.getObjectType()[i] + "|");
            }
            queryPath.deleteCharAt(queryPath.length()-1);
            log.debug ("querying for [" + queryPath.toString() + "]");
            
            // The query asks only for search path, store id, default name and object class, so the
            // loop reads only values from that set.
            IPropEnumFactory propEnum = crnFacade.getCognosSession().getFactory().propEnum();
            List<IBaseClass> contents = crnFacade.query (queryPath.toString(),
                    Arrays.asList(new IPropEnum[] {propEnum.SearchPath(),
                                                   propEnum.StoreID(),
                                                   propEnum.DefaultName(),
                                                   propEnum.ObjectClass()}));
            // Sizes the buffer at 128 characters per result; StringBuffer grows if a line is
            // longer.
            StringBuffer js = new StringBuffer (contents.size()*128);
            js.append ("var folderContents = new Array();");
            for (IBaseClass eachContent : contents) {
                String searchPath = eachContent.getSearchPath();
                String defaultName = eachContent.getDefaultName();
                String objectClass = eachContent.getObjectClass().getValue();
                // Each value is escaped for JavaScript and then for HTML before it is placed
                // between single quotes.
                js.append ("folderContents.push(new FolderContentsItem('" + StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(searchPath)) +
                        "','" + StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(defaultName)) +
                        "','" + StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(objectClass)) + "'));\n");
            }
            aContext.getRequest().setAttribute("clientJs", js.toString());
            return aContext.getMapping().findForward("clientJs");
        } catch (Exception  e) {
            log.error("exception occurred [" + e.getMessage() + "]",e);
            throw new RuntimeException(e);
        }
    }
}
