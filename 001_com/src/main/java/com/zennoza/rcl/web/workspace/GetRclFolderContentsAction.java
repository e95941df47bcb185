/*
 * Answers a folder-contents request by loading the folder named by the form and merging its
 * visible reports and profiles with those of the user's matching folder. It can keep only
 * execution targets whose parameters are satisfied, then writes the result straight to the
 * response as JavaScript. executeAction drives the flow: addFolderContents and addContents build
 * one set, and appendNameValue renders each node as an object literal pushed onto a folderContents
 * array. Any failure is logged and rethrown unchecked, and the method returns no forward.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.util.RclWebUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * Struts action that queries for the contents of the selected folder, and returns the folder content as JavaScript
 * via an http servlet response
 * 
 */
public class GetRclFolderContentsAction extends AbstractRclAction
{

    private static final Log log = LogFactory.getLog(GetRclFolderContentsAction.class);

    @Override
    public ActionForward executeAction(IActionContext aContext)
    {

        try {

            GetRclFolderContentsForm form = (GetRclFolderContentsForm) aContext.getForm();
            log.debug("querying for folder contents of folder [" + form.getFolderId());

            Long folderId = form.getFolderId();
            ContentFolder folder = super.getContentManagementService().getFolderById(folderId, true, false,
                    this.getUserRclSessionContext()).getFolder();

            // A HashSet means a node found in both the selected folder and the user folder is kept
            // once, as judged by the nodes' equals and hashCode.
            Set folderContents = new HashSet();

            // get all visible folder contents
            addFolderContents(folderContents, folder);

            // get user folder contents
            IRclUser currentUser = aContext.getCurrentUser();
            // The user folder lookup is skipped when RclWebUtil treats the selected folder as
            // private for this user; otherwise the user's folder for the same prototype id, found
            // by the user's logon, is merged in.
            if (!RclWebUtil.isPrivateFolder(folder, currentUser)) {
                ContentFolder userFolder = super.getContentManagementService().getUserFolderByPrototypeId(folderId,
                        currentUser.getLogon());
                addFolderContents(folderContents, userFolder);
            }

            // filter out targets which do not have all parameters satisfied
            if (form.isFilterByRequiredParms()) {
                // CollectionUtils.filter removes in place every element for which the predicate
                // returns false.
                CollectionUtils.filter(folderContents, new Predicate()
                {

                    public boolean evaluate(Object anObject)
                    {
                        if (anObject instanceof IReportExecutionRequestTarget) {
                            return ((IReportExecutionRequestTarget) anObject).parametersSatisfied().succeeded();
                        } else {
                            // Whenever filtering is on, nodes that are not execution targets are
                            // dropped.
                            return false;
                        }
                    }

                });
            }

            // construct some JS to represent folder contents, sorted by name
            List alphaSortedFolders = new ArrayList(folderContents);
            // The HashSet has no order, so the copy is sorted with the name comparator after
            // filtering, giving the client names in that order.
            Collections.sort(alphaSortedFolders, AbstractContentNode.ByNameComparator);

            // The size is only an estimate of 128 characters per node; the buffer grows if more is
            // needed.
            StringBuffer js = new StringBuffer(alphaSortedFolders.size() * 128);
            js.append("var folderContents = new Array();");

            for (Iterator it = alphaSortedFolders.iterator(); it.hasNext();) {
                AbstractContentNode contentNode = (AbstractContentNode) it.next();
                js.append("folderContents.push({");
                // The id goes out as a bare number followed by a comma, and the name as an escaped
                // quoted string with no comma, giving for example
                // folderContents.push({'id':42,'name':'Sales'});
                appendNameValue(js, "id", contentNode.getId(), true);
                appendNameValue(js, "name", contentNode.getName(this.getUserLocale()), false);
                js.append("});\n");
            }

            HttpServletResponse response = aContext.getResponse();
            response.setContentType("text/javascript");

            String javaScript = js.toString();
            if (log.isDebugEnabled()) {
                log.debug("Sending back javascript [" + javaScript + "]");
            }
            response.getOutputStream().print(javaScript);

        } catch (Exception e) {

            log.error("exception occurred [" + e.getMessage() + "]", e);
            // Checked exceptions, such as an IOException from the output stream, are wrapped so
            // that executeAction need not declare them.
            throw new RuntimeException(e);

        }

        // The script has already been written to the response, and returning null tells Struts not
        // to follow any forward.
        return null;

    }

    private void addFolderContents(Set aFolderContents, ContentFolder aFolder)
    {
        // Only the visible child reports and the visible child profiles are added.
        addContents(aFolderContents, aFolder.getVisibleChildReports());
        addContents(aFolderContents, aFolder.getVisibleChildProfiles());
    }

    /*
     * Delegates to the Collection.addAll method, allowing Nulls to be ignored.
     * 
     * @param aFolderContents A Java Set that the aTargets are added to
     * 
     * @param aTargets A collection of targets
     */
    private void addContents(Set aFolderContents, Set aTargets)
    {
        // A null set adds nothing, where addAll would otherwise throw.
        if (aTargets != null) {
            aFolderContents.addAll(aTargets);
        }
    }

    private void appendNameValue(StringBuffer aJs, String aName, String aValue, boolean aAppendTrailingComma)
    {
        aJs.append("'");
        aJs.append(aName);
        aJs.append("':'");
        // Escaping quotes, backslashes and control characters keeps a name such as O'Brien from
        // closing the single-quoted literal early.
        aJs.append(StringEscapeUtils.escapeJavaScript(aValue));
        aJs.append("'");
        if (aAppendTrailingComma) {
            aJs.append(",");
        }
    }

    private void appendNameValue(StringBuffer aJs, String aName, Long aValue, boolean aAppendTrailingComma)
    {
        aJs.append("'");
        aJs.append(aName);
        aJs.append("':");
        // append(Object) writes the number's decimal text unquoted, or the text null when the id
        // is null.
        aJs.append(aValue);
        if (aAppendTrailingComma) {
            aJs.append(",");
        }
    }

}
