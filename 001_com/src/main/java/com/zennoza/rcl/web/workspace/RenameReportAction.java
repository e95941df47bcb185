/*
 * Handles the dialog that renames, moves or copies a content node (a soft link, report or report
 * profile) as a Struts action. executeAction picks one of four handlers by the mapping parameter.
 * Two of them fill the RenameReportForm with defaults, one forwarding to a page and one writing
 * the form as JSON. The other two apply the request: each first runs a validator that fills a map
 * from every target folder to the final name for it, then walks that map and creates or updates
 * nodes through the content management service. When permission is "private" and the chosen folder
 * lies outside the user's "My Folders", the targets are the selected users' own folders, found
 * through the chosen folder's id as their prototype.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.NameAndPathUtils;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.core.adhoc.WizardReport;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.apache.struts.util.LabelValueBean;
import org.json.simple.JSONObject;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Holds no per-request fields; each handler takes its inputs from the RenameReportForm in the
 * action context and from the current user.
 */
public class RenameReportAction extends AbstractExtAction {

    /**
     * Shared logger: a debug line per rename in the page path, and an info line when a name is
     * rejected for disallowed characters.
     */
    static private final Log log = LogFactory.getLog(RenameReportAction.class);

    public RenameReportAction() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    public ActionForward executeAction(IActionContext aContext) {

        // Any parameter other than "display", "ext.get.info" or "execute" falls through to the
        // JSON rename in extExecuteRename.
        final String param = aContext.getMapping().getParameter();

        if ("display".equals(param))
            return displayRename(aContext);

        if ("ext.get.info".equals(param))
            return getDisplayInfo(aContext);
        

        if ("execute".equals(param))
            return executeRename(aContext);

        return extExecuteRename(aContext);

    }

    /**
     * Fills the form for a fresh dialog: the node's current name in the user's locale, its folder
     * path, permission "private", move action "copy" and the current user as the only selected
     * user. Node id and type arrive as strings, so a non-numeric value makes Long.valueOf or
     * Integer.parseInt throw.
     */
    private ActionForward displayRename(IActionContext aContext) {
        IContentManagementService cms = super.getContentManagementService();

        RenameReportForm form = (RenameReportForm) aContext.getForm();
        String nodeId = form.getNodeId();
        String nodeType = form.getNodeType();
        // The numeric type is turned into the enum, and the service loads the node by both id and
        // type.
        IContentNode node = cms.getContentNode(Long.valueOf(nodeId), ContentNodeTypeEnum.parseFromValue(Integer.parseInt(nodeType)));
        
        form.setReportName(node.getName(getUserLocale()));
        // getCurrentFolderPath may replace a private folder with its prototype's path, so the
        // dialog offers the shared folder rather than this user's copy of it.
        form.setCurrentFolderPath(getCurrentFolderPath(node, aContext.getCurrentUser().getRootPrivateContentFolderPath()));
        form.setValidRenameMove(true);
        form.setPermission("private");
        form.setMoveAction("copy");
        form.setSelectedUser(new String[] { aContext.getCurrentUser().getLogon() });
        // The user list leaves out the system and test logons and is sorted by logon.
        form.setAllUsers(constructUserList(super.getUserService().getAllUsers()));

        String param = aContext.getMapping().getParameter();
        if ("display".equals(param))
            return aContext.getMapping().findForward("display");

        return aContext.getMapping().findForward("extDisplay");
    }

    /**
     * Applies a rename, move or copy sent from the page form. Nothing is changed unless validation
     * passes; in that case the request gets a script that refreshes the opener and closes the
     * popup. Otherwise the form is refilled and the request goes back to "display".
     */
    private ActionForward executeRename(IActionContext aContext) {
        
        IContentManagementService contentManagementService = super.getContentManagementService();
        RenameReportForm form = (RenameReportForm) aContext.getForm();
        RclLocale locale = getUserLocale();
        String nodeId = form.getNodeId();
        String nodeType = form.getNodeType();
        IContentNode node = contentManagementService.getContentNode(Long.valueOf(nodeId), ContentNodeTypeEnum.parseFromValue(Integer.parseInt(nodeType)));
        String reportName = form.getReportName();
        // The path is resolved through the user's session context. For a private copy this can be
        // a prototype folder, which validation then maps to each selected user's folder.
        ContentFolder contentFolder = contentManagementService.getFolderByPath(form.getCurrentFolderPath(), true, getUserRclSessionContext()).getFolder();        
        String currentUserHomeFolder = aContext.getCurrentUser().getRootPrivateContentFolderPath();

        log.debug("user [" + aContext.getCurrentUser().getLogon() + "] is renaming object at [" + node.getPath() + "] to  [" + reportName + "]");

        Map<ContentFolder, String> contentFolders = new HashMap<ContentFolder, String>();
        // Defaulting to the current user keeps validateRenameMoveAction from reading length on a
        // null array in its per-user loop.
        if (form.getSelectedUser() == null) {
            form.setSelectedUser(new String[] { aContext.getCurrentUser().getLogon() });
        }
        // Puts one entry per target folder into contentFolders, holding the final name for that
        // folder, which may be a generated "Copy of ..." name.
        boolean validRenameMoveAction = validateRenameMoveAction(form, contentFolder, currentUserHomeFolder, node, reportName, contentFolders);
        form.setValidRenameMove(validRenameMoveAction);
        // Name, parent and sequence are read before the loop because the non-copy branches rename
        // and move the node itself. A copy made on a later pass still starts from the original
        // values.
        final String nodeName = node.getName(getUserLocale());
        final ContentFolder nodeParentFolder = node.getParentFolder();
        final int nodeDisplaySequence = node.getDisplaySequence();
        ReportProfile reportProfile;
        Report report;

        if (form.isValidRenameMove()) {

            SoftLink softLink;

            // The map is a HashMap, so folders are visited in no defined order, not in the order
            // the users were selected.
            Set<ContentFolder> keySet = contentFolders.keySet();
            Iterator<ContentFolder> keyIterator = keySet.iterator();
            while (keyIterator.hasNext()) {
                contentFolder = keyIterator.next();
                reportName = contentFolders.get(contentFolder);

                if (node.isSoftLink()) {

                    // check to see if the action is to make a copy and that
                    // this copy
                    // is for a different user AND is not in the user's home
                    // folder.
                    if (moveActionIsCopy(node.getPath(), contentFolder.getPath(), currentUserHomeFolder, form.getPermission(), form.getMoveAction())) {
                        // The copy is built from the original's name, parent, sequence, owner and
                        // target profile; lines below then give it the target name and folder, so
                        // the original link stays where it is.
                        softLink = new SoftLink(nodeName, nodeParentFolder, nodeDisplaySequence, ((SoftLink) node).getOwner(),
                        // create the new soft link object
                        ((SoftLink) node).getTargetProfile(), locale);
                    } else {
                        // A move reuses the existing link and also renames and moves the profile
                        // and report it points to. For example, target name "Sales" gives a report
                        // "Sales" and a profile "Sales - Profile", both in the target folder.
                        softLink = ((SoftLink) node);

                        // update the report; a copy links the same profile and leaves it and its report as they are.
                        reportProfile = softLink.getTargetProfile();
                        report = softLink.getTargetReport();

                        // update the report content node properties from the form
                        // bean.
                        reportProfile.setName(reportName + " - Profile", locale);
                        report.setName(reportName, locale);

                        reportProfile.setParentFolder(contentFolder);
                        report.setParentFolder(contentFolder);

                        contentManagementService.updateReport(report);
                        contentManagementService.updateReportProfile(reportProfile);
                    }
                    // Both branches end here, so the new or existing link takes the target name
                    // and folder before updateSoftLink stores it.
                    softLink.setName(reportName, locale);
                    softLink.setParentFolder(contentFolder);

                    contentManagementService.updateSoftLink(softLink);

                } else if (node.isReport()) {

                    // Copying a report makes a new ReportProfile that points at the same report,
                    // with its rer folder, owner and execution inputs; the report itself is not
                    // duplicated.
                    if (moveActionIsCopy(node.getPath(), contentFolder.getPath(), currentUserHomeFolder, form.getPermission(), form.getMoveAction())) {
                        reportProfile = new ReportProfile(nodeName, nodeParentFolder, ((Report) node).getRerFolder(), nodeDisplaySequence, ((Report) node).getOwner(),
                        // create the new report profile object.
                                (Report) node, ((Report) node).getReportExecutionInputs(), locale);
                        reportProfile.setName(reportName, locale);
                        reportProfile.setParentFolder(contentFolder);
                        contentManagementService.updateReportProfile(reportProfile);
                    } else {
                        // update the report.
                        report = (Report) node;
                        // update the report content node properties from the
                        // form bean.
                        report.setName(reportName, locale);
                        // A move renames and reparents the report itself.
                        report.setParentFolder(contentFolder);

                        // A wizard report also carries its name inside its wizard XML. The XML is
                        // parsed, renamed and written back before updateReport so the two names
                        // agree.
                        if (((Report) node).isWizardReport()) {
                            WizardReport wizardReport = WizardReport.createFromXml(((Report) node).getWizardXml());
                            wizardReport.setName(reportName);
                            ((Report) node).setWizardXml(wizardReport.toXml());
                        }

                        contentManagementService.updateReport(report);
                    }

                } else if (node.isReportProfile()) {

                    // check to see if the action is to make a copy and that
                    // this copy is for a different user AND is not in the
                    // user's home folder.
                    if (!"copy".equals(form.getMoveAction()) && ((form.getSelectedUser() == null) || (form.getSelectedUser().length <= 1) || StringUtils.contains(contentFolder.getPath(), currentUserHomeFolder))) {
                        // Reached when the action is not "copy" and either at most one user is
                        // selected or the target path contains the home path. The existing profile
                        // is then renamed and moved below. With users a and b and a target outside
                        // the home path, the else branch creates a new profile even for a move.
                        reportProfile = (ReportProfile) node;
                    } else {
                        // The new profile copies the original's values and points at the same
                        // target report.
                        reportProfile = new ReportProfile(nodeName, nodeParentFolder, ((ReportProfile) node).getRerFolder(), nodeDisplaySequence, ((ReportProfile) node).getOwner(),
                        // create the new report profile object.
                                ((ReportProfile) node).getTargetReport(), ((ReportProfile) node).getReportExecutionInputs(), locale);
                        reportProfile.setName(reportName, locale);
                        reportProfile.setParentFolder(contentFolder);
                        contentManagementService.updateReportProfile(reportProfile);
                    }

                    // update the report profile.
                    reportProfile.setName(reportName, locale);
                    // Both branches run these lines: a reused profile is updated only here, while
                    // a new one is given the same name and folder again and stored a second time.
                    reportProfile.setParentFolder(contentFolder);
                    contentManagementService.updateReportProfile(reportProfile);
                }

            }
            // The "clientJs" forward renders this request attribute. The script calls refreshPage
            // on the opener's uiController and closes the popup.
            StringBuffer clientJs = new StringBuffer("<script type=\"text/javascript\">");
            clientJs.append("window.opener.uiController.refreshPage(); window.close();");
            clientJs.append("</script>");
            aContext.getRequest().setAttribute("clientJs", clientJs.toString());
            return aContext.getMapping().findForward("clientJs");

        }
        // else redisplay the page with messages.

        form.setReportName(node.getName(getUserLocale()));
        // On failure the form goes back to the node's current name and folder, so the typed name
        // is discarded; the selected users are kept.
        form.setCurrentFolderPath(getCurrentFolderPath(node, aContext.getCurrentUser().getRootPrivateContentFolderPath()));
        form.setSelectedUser(form.getSelectedUser());
        form.setAllUsers(constructUserList(super.getUserService().getAllUsers()));

        // Failure always returns to the "display" page.
        return aContext.getMapping().findForward("display");

    }
    
    /**
     * JSON counterpart of executeRename. It validates with extValidateRenameMoveAction, runs the
     * same per-type update loop and writes success and validRenameMove to the response. A failed
     * write is swallowed, so the client can get no body even though the changes are already
     * stored.
     */
    private ActionForward extExecuteRename(IActionContext aContext) {
        IContentManagementService contentManagementService = super.getContentManagementService();
        RenameReportForm form = (RenameReportForm) aContext.getForm();  
        aContext.getMapping().getParameter();
        RclLocale locale = getUserLocale();        
        String nodeId = form.getNodeId();
        String nodeType = form.getNodeType();
        IContentNode node = contentManagementService.getContentNode(Long.valueOf(nodeId), ContentNodeTypeEnum.parseFromValue(Integer.parseInt(nodeType)));
        String reportName = form.getReportName();
        ContentFolder contentFolder = contentManagementService.getFolderByPath(form.getCurrentFolderPath(), true, getUserRclSessionContext()).getFolder();        
        String currentUserHomeFolder = aContext.getCurrentUser().getRootPrivateContentFolderPath();
        
        Map<ContentFolder, String> contentFolders = new HashMap<ContentFolder, String>();
        if (form.getSelectedUser() == null) {
            form.setSelectedUser(new String[] { aContext.getCurrentUser().getLogon() });
        }
        // This validator adds a folder only after its name passes, and it stops at the first user
        // folder that fails.
        boolean validRenameMoveAction = extValidateRenameMoveAction(form, contentFolder, currentUserHomeFolder, node, reportName, contentFolders);
        form.setValidRenameMove(validRenameMoveAction);
        
        if (validRenameMoveAction) {
        	
	        // Read before the loop for the same reason as in executeRename: later passes must copy
	        // from the node's original values.
	        final String nodeName = node.getName(getUserLocale());
	        final ContentFolder nodeParentFolder = node.getParentFolder();
	        final int nodeDisplaySequence = node.getDisplaySequence();
	        
	        ReportProfile reportProfile;
	        Report report;
	        SoftLink softLink;
        
	        // Folders are visited in HashMap order; each pass follows the same per-type copy and
	        // move rules as executeRename.
	        Set<ContentFolder> keySet = contentFolders.keySet();
	        Iterator<ContentFolder> keyIterator = keySet.iterator();
	        while (keyIterator.hasNext()) {
	            contentFolder = keyIterator.next();
	            reportName = contentFolders.get(contentFolder);

	            if (node.isSoftLink()) {
	
	                // check to see if the action is to make a copy and that
	                // this copy
	                // is for a different user AND is not in the user's home
	                // folder.
	                if (moveActionIsCopy(node.getPath(), contentFolder.getPath(), currentUserHomeFolder, form.getPermission(), form.getMoveAction())) {
	                    // A copied link keeps the original's owner and target profile and is then
	                    // renamed and moved below.
	                    softLink = new SoftLink(nodeName, nodeParentFolder, nodeDisplaySequence, ((SoftLink) node).getOwner(),
	                    // create the new soft link object
	                    ((SoftLink) node).getTargetProfile(), locale);
	                } else {
	                    // A move also renames and moves the linked profile (with the " - Profile"
	                    // suffix) and its report.
	                    softLink = ((SoftLink) node);
	
	                    // update the report; a copy links the same profile and leaves it and its report as they are.
	                    reportProfile = softLink.getTargetProfile();
	                    report = softLink.getTargetReport();
	
	                    // update the report content node properties from the form
	                    // bean.
	                    reportProfile.setName(reportName + " - Profile", locale);
	                    report.setName(reportName, locale);
	
	                    reportProfile.setParentFolder(contentFolder);
	                    report.setParentFolder(contentFolder);
	
	                    contentManagementService.updateReport(report);
	                    contentManagementService.updateReportProfile(reportProfile);
	                }
	                softLink.setName(reportName, locale);
	                softLink.setParentFolder(contentFolder);
	
	                contentManagementService.updateSoftLink(softLink);
	
	            } else if (node.isReport()) {
	
	                if (moveActionIsCopy(node.getPath(), contentFolder.getPath(), currentUserHomeFolder, form.getPermission(), form.getMoveAction())) {
	                    // A report copy is a new profile that points at the original report.
	                    reportProfile = new ReportProfile(nodeName, nodeParentFolder, ((Report) node).getRerFolder(), nodeDisplaySequence, ((Report) node).getOwner(),
	                    // create the new report profile object.
	                            (Report) node, ((Report) node).getReportExecutionInputs(), locale);
	                    reportProfile.setName(reportName, locale);
	                    reportProfile.setParentFolder(contentFolder);
	                    contentManagementService.updateReportProfile(reportProfile);
	                } else {
	                    // update the report.
	                    report = (Report) node;
	                    // update the report content node properties from the
	                    // form bean.
	                    report.setName(reportName, locale);
	                    report.setParentFolder(contentFolder);
	
	                    // The name inside the wizard XML is kept in step with the report name.
	                    if (((Report) node).isWizardReport()) {
	                        WizardReport wizardReport = WizardReport.createFromXml(((Report) node).getWizardXml());
	                        wizardReport.setName(reportName);
	                        ((Report) node).setWizardXml(wizardReport.toXml());
	                    }
	
	                    contentManagementService.updateReport(report);
	                }
	
	            } else if (node.isReportProfile()) {
	
	                // check to see if the action is to make a copy and that
	                // this copy is for a different user AND is not in the
	                // user's home folder.
	                if (!"copy".equals(form.getMoveAction()) && ((form.getSelectedUser() == null) || (form.getSelectedUser().length <= 1) || StringUtils.contains(contentFolder.getPath(), currentUserHomeFolder))) {
	                    // The existing profile is reused only for a non-copy action with at most
	                    // one user or a target in the home path.
	                    reportProfile = (ReportProfile) node;
	                } else {
	                    reportProfile = new ReportProfile(nodeName, nodeParentFolder, ((ReportProfile) node).getRerFolder(), nodeDisplaySequence, ((ReportProfile) node).getOwner(),
	                    // create the new report profile object.
	                            ((ReportProfile) node).getTargetReport(), ((ReportProfile) node).getReportExecutionInputs(), locale);
	                    reportProfile.setName(reportName, locale);
	                    reportProfile.setParentFolder(contentFolder);
	                    contentManagementService.updateReportProfile(reportProfile);
	                }
	
	                // update the report profile.
	                reportProfile.setName(reportName, locale);
	                reportProfile.setParentFolder(contentFolder);
	                // A new profile is stored a second time here with the same values.
	                contentManagementService.updateReportProfile(reportProfile);
	            }

	        }
	        
	        // Reached only after validation passed, so validRenameMove is true here.
	        try {
	        	JSONObject jsonResponse = new JSONObject();
	        	jsonResponse.put("success", true);
	        	jsonResponse.put("validRenameMove", form.isValidRenameMove());
	        	aContext.getResponse().getWriter().write(jsonResponse.toJSONString());
	            
	        } catch (IOException e) {
	            // don't care if we get an exception here, we can ignore it if we
	            // get it.
	        }
        }
        else{
	        // Validation failed and nothing was changed; both flags tell the client so.
	        try {
	        	JSONObject jsonResponse = new JSONObject();
	        	jsonResponse.put("success", false);
	        	jsonResponse.put("validRenameMove", form.isValidRenameMove());
	        	aContext.getResponse().getWriter().write(jsonResponse.toJSONString());
	        }
	        catch (IOException e) {}
        }
        // A null forward means the JSON already written is the whole reply.
        return null;
    }    

    /**
     * Validator for the JSON path. After the base name passes, the private case walks the selected
     * users and finds each user's folder from the chosen folder's id. A name is generated and
     * checked again only when the name already exists in that folder; a free name is taken as is.
     * The other case generates a name for the chosen folder and checks it fully. A folder enters
     * aContentFolders only after it passes.
     */
    private boolean extValidateRenameMoveAction(RenameReportForm aForm, ContentFolder aContentFolder, String aCurrentUserHomeFolder, IContentNode aNode, String aReportName, Map<ContentFolder, String> aContentFolders) {
        IContentManagementService contentManagementService = super.getContentManagementService();
        boolean returnValue;
        boolean validRenameMoveAction = NameAndPathUtils.isValidName(aReportName);
        ContentFolder userContentFolder;
        
        if (validRenameMoveAction) {
            // check the currently selected folder
            // to see if it is the private folders and if it is not in the
            // current user's "My Folders".
            if ("private".equals(aForm.getPermission()) && (!StringUtils.contains(aContentFolder.getPath(), aCurrentUserHomeFolder + "/My Folders"))) {
                String reportName = aReportName;
                int i = 0;
                while ((i < aForm.getSelectedUser().length) && validRenameMoveAction) {
                    reportName = aReportName;
                    // The chosen folder's id is used as the prototype, together with the selected
                    // logon, to find that user's folder.
                    userContentFolder = contentManagementService.getUserFolderByPrototypeId(aContentFolder.getId(), aForm.getSelectedUser()[i]);
                    if (duplicateNameValidation(aForm.getActionContext(), reportName, userContentFolder)) {                   	
                    	// The name changes only for a copy into the node's own folder. Otherwise
                    	// it comes back unchanged, so the duplicate fails validateNameAndLocation
                    	// and the loop ends.
                    	reportName = generateReportNameForLocalCopy(aForm.getActionContext(), userContentFolder, aNode, aForm.getMoveAction(), aReportName);     
                        validRenameMoveAction = validateNameAndLocation(aForm.getActionContext(), reportName, userContentFolder);
                    }
                    if (validRenameMoveAction) {
                        aContentFolders.put(userContentFolder, reportName);
                    }                    
                    i++;
                }
            } else {
            	// Outside the private case the copy name is generated first; for anything other
            	// than a copy in the same folder it passes through unchanged.
            	aReportName = generateReportNameForLocalCopy(aForm.getActionContext(), aContentFolder, aNode, aForm.getMoveAction(), aReportName);
                validRenameMoveAction = validateNameAndLocation(aForm.getActionContext(), aReportName, aContentFolder);
                
                if (validRenameMoveAction) {
                    aContentFolders.put(aContentFolder, aReportName);
                    }
                }
            }

        returnValue = validRenameMoveAction;
        return returnValue;
    }
    
    /**
     * When the action is "copy" and the target has the same path as the node's parent, a taken
     * name is replaced by the first free one of "Copy of N", "Copy of N (2)" up to "Copy of N
     * (100)". For example, with "Sales" and "Copy of Sales" taken, the result is "Copy of Sales
     * (2)". A free name is returned unchanged.
     */
    private String generateReportNameForLocalCopy(IActionContext aContext, ContentFolder aContentFolder, IContentNode aNode, String aMoveAction, String aReportName){
    
    	// when a make a local copy (copy in same folder) a 'Copy of ...' name is used.
    	String copiedReportName = aReportName;
		// Folders are compared by path string, not by object.
		if ("copy".equals(aMoveAction) && aContentFolder.getPath().equals(aNode.getParentFolder().getPath())) {
			// look for validity of our new (generated) report name
			boolean isDuplicate = duplicateNameValidation(aContext, copiedReportName, aContentFolder);
			for (int i = 1; i < 101 && isDuplicate; i++) {
                copiedReportName = "Copy of " + aReportName + ((i == 1) ? "" : (" (" + String.valueOf(i) + ")"));
                isDuplicate = duplicateNameValidation(aContext, copiedReportName, aContentFolder);
            }			
			// If all 100 candidates are taken, an empty name goes back to the caller, which passes
			// it to validateNameAndLocation.
			if (isDuplicate) {
				copiedReportName = "";
				// TODO error message about unable to generate unique report
				// name!
            } 

		}			
		return copiedReportName;
    	
    }
    
    /**
     * True when the folder has a child of that name in the user's locale.
     */
    private boolean duplicateNameValidation(IActionContext aContext, String aReportName, ContentFolder aContentFolder){
    	boolean returnValue = false;
    	if (aContentFolder.getChildByName(aReportName, getUserLocale()) != null){
    		returnValue = true;
    	}
    	return returnValue;
    }

    /**
     * Validator for the page path. The base name is checked first, and a rejected name is logged
     * with the disallowed characters. Each target folder then gets its name from
     * updateReportNameForLocalCopy and a full check. The map entry is written before the check, so
     * a failing folder is also in the map; the caller walks the map only when the result is true.
     */
    private boolean validateRenameMoveAction(RenameReportForm aForm, ContentFolder aContentFolder, String aCurrentUserHomeFolder, IContentNode aNode, String aReportName, Map<ContentFolder, String> aContentFolders) {
        boolean returnValue;
        boolean validRenameMoveAction = true;

        IContentManagementService contentManagementService = super.getContentManagementService();

        // check the base name for validity based on site wide parameters
        boolean isValidBaseName = NameAndPathUtils.isValidName(aReportName);
        if (!isValidBaseName) {
            log.info("rename of report to [" + aReportName + "] is disallowed due to INVALID CHARACTERS, one of [" + NameAndPathUtils.getDisallowedNameChars() + "]");
            return false;
        }

        // check the currently selected folder
        // to see if it is the private folders and if it is not in the
        // current user's "My Folders".
        if ("private".equals(aForm.getPermission()) && (!StringUtils.contains(aContentFolder.getPath(), aCurrentUserHomeFolder + "/My Folders"))) {
            ContentFolder userContentFolder;
            int i = 0;
            // The loop stops at the first user folder that fails, and later users are not checked.
            while ((i < aForm.getSelectedUser().length) && validRenameMoveAction) {
                userContentFolder = contentManagementService.getUserFolderByPrototypeId(aContentFolder.getId(), aForm.getSelectedUser()[i]);
                String userReportName = updateReportNameForLocalCopy(aForm.getActionContext(), userContentFolder, aNode, aForm.getMoveAction(), aReportName);
                aContentFolders.put(userContentFolder, userReportName);

                // TODO must validate all of the pieces, even if we have an
                // error!
                validRenameMoveAction = validateNameAndLocation(aForm.getActionContext(), userReportName, userContentFolder);

                i++;
            }
        } else {
            // check the name of a report that is to be renamed (and not local
            // copied)
            // or that we are local copying the renamed copy into the same
            // folder and it's the users home folder.
            aReportName = updateReportNameForLocalCopy(aForm.getActionContext(), aContentFolder, aNode, aForm.getMoveAction(), aReportName);

            // The entry is added before it is validated, as in the per-user branch.
            aContentFolders.put(aContentFolder, aReportName);
            validRenameMoveAction = validateNameAndLocation(aForm.getActionContext(), aReportName, aContentFolder);
        }

        returnValue = validRenameMoveAction;
        return returnValue;
    }

    /**
     * False if the name breaks the site rules or the folder already holds a child with that name
     * in the user's locale. A node that keeps its own name in its own folder is therefore found as
     * its own duplicate.
     */
    private boolean validateNameAndLocation(IActionContext aContext, String aReportName, ContentFolder aContentFolder) {
        boolean returnValue = true;

        // look for validity of our new (maybe generated) report name
        if (!NameAndPathUtils.isValidName(aReportName)) {
            returnValue = false;
        } else if (aContentFolder.getChildByName(aReportName, getUserLocale()) != null) {
            returnValue = false;
        }
        
        return returnValue;
    }

    /**
     * An explicit "copy" always counts as a copy. Any other action also counts when the node's
     * path contains "root/public/prototype/content" and the target is in the user's "My Folders"
     * or permission is "private". For example, "move" of a prototype node with permission
     * "private" makes a copy, so that node is not moved into a user's area.
     */
    private boolean moveActionIsCopy(String aNodePath, String aContentFolderPath, String aUserHomeFolder, String aPermission, String aMoveAction) {
        return "copy".equals(aMoveAction) || (StringUtils.contains(aNodePath, "root/public/prototype/content") && (StringUtils.contains(aContentFolderPath, aUserHomeFolder + "/My Folders") || "private".equals(aPermission)));
    }

    /**
     * Page counterpart of generateReportNameForLocalCopy. It loops while validateNameAndLocation
     * fails, checking the name as given first and then "Copy of N", "Copy of N (2)" and so on. It
     * has no cap on attempts, and it also regenerates when the name is invalid rather than only
     * when it is taken.
     */
    private String updateReportNameForLocalCopy(IActionContext aContext, ContentFolder aContentFolder, IContentNode aNode, String aMoveAction, String aReportName) {
        if ("copy".equals(aMoveAction) && aContentFolder.getPath().equals(aNode.getParentFolder().getPath())) {
            String copiedReportName = aReportName;

            // look for validity of our new (generated) report name
            int i = 1;
            while (!validateNameAndLocation(aContext, copiedReportName, aContentFolder)) {
                // start with "Copy of ..." thereafter "Copy of ... (n)".
                copiedReportName = aReportName;

                copiedReportName = "Copy of " + copiedReportName + ((i == 1) ? "" : (" (" + String.valueOf(i) + ")"));

                i++;
            }

            aReportName = copiedReportName;
        }

        return aReportName;
    }
    
    /**
     * Builds Struts LabelValueBeans with the logon as both label and value, ordered by label. The
     * TreeSet drops beans whose labels compare equal, so duplicate logons collapse into one entry.
     */
    private List constructUserList(List aUsersList) {
        // Sort by user name.
        Set labelValueBeans = new TreeSet(new Comparator() {
            @Override
            public int compare(Object aLhs, Object aRhs) {
                LabelValueBean lvo1 = (LabelValueBean) aLhs, lvo2 = (LabelValueBean) aRhs;
                if ((lvo1 == null) || (lvo2 == null)) {
                    return 0;
                } else {
                    return lvo1.getLabel().compareTo(lvo2.getLabel());
                }
            }
        });

        IRclUser eachUser;
        for (int i = 0; i < aUsersList.size(); i++) {
            eachUser = (IRclUser) aUsersList.get(i);
            // Don't create an entry for the System or testUser or testUser2.
            if (!eachUser.getLogon().equals("system") && !eachUser.getLogon().equals("testUser") && !eachUser.getLogon().equals("testUser2")) {
                labelValueBeans.add(new LabelValueBean(eachUser.getLogon(), "" + eachUser.getLogon()));
            }
        }

        return new ArrayList(labelValueBeans);

    }
    
    /**
     * Falls back to the parent's own path when it lies outside the private root or has no
     * prototype. The validators later map a prototype folder back to each user's folder.
     */
    private String getCurrentFolderPath(IContentNode aNode, String aUserFolderPath) {
    	// a node inside the user's private area is shown with its prototype folder's path
    	String currentFolderPath = aNode.getParentFolder().getPath();
    	// This is a substring match, so any parent path containing the private root path counts as
    	// inside it.
    	boolean isInUserFolder = StringUtils.contains(currentFolderPath, aUserFolderPath);
    	if(isInUserFolder && aNode.getParentFolder().getPrototypeFolder() != null){
    		currentFolderPath = aNode.getParentFolder().getPrototypeFolder().getPath();
    	}
    	return currentFolderPath;
    }
    
    /**
     * JSON counterpart of displayRename. It sets the same defaults plus the user's private and
     * public root paths and the user-select flag, then writes the form's JSON and returns null.
     */
    private ActionForward getDisplayInfo(IActionContext aContext) {
        IContentManagementService cms = super.getContentManagementService();

        RenameReportForm form = (RenameReportForm) aContext.getForm();
        String nodeId = form.getNodeId();
        String nodeType = form.getNodeType();
        IContentNode node = cms.getContentNode(Long.valueOf(nodeId), ContentNodeTypeEnum.parseFromValue(Integer.parseInt(nodeType)));
        
        form.setReportName(node.getName(getUserLocale()));
        form.setCurrentFolderPath(getCurrentFolderPath(node, aContext.getCurrentUser().getRootPrivateContentFolderPath()));
        form.setValidRenameMove(true);
        form.setPermission("private");
        form.setMoveAction("copy");
        form.setSelectedUser(new String[] { aContext.getCurrentUser().getLogon() });
        form.setAllUsers(constructUserList(super.getUserService().getAllUsers()));
        
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // The principal is cast to RclAuthentication, so any other principal type throws
        // ClassCastException, and a missing authentication throws NullPointerException.
        RclAuthentication rclAuthentication = (RclAuthentication) authentication.getPrincipal();
        IRclUser rclUser = rclAuthentication.getRclUser();
        form.setRootPrivateContentFolderPath(rclUser.getRootPrivateContentFolderPath());
    	form.setRootPublicContentFolderPath(rclUser.getRootPublicContentFolderPath());
    	
        // the client may select users only when security admin groups are configured.
        boolean userSelectPermission = StringUtils.isNotEmpty(RclEnvironment.getRclSecurityAdminGroups()); 
    	form.setUserSelectPermission(userSelectPermission);
        
        try {
        	
			aContext.getResponse().getWriter().write(form.getJson());
			return null;
 
		} catch (IOException e) {
			 // Unlike the JSON rename, a failed write here is rethrown wrapped, keeping the cause.
			 throw new RuntimeException("An error occurred while writing the Rename/Move JSON object to the response.", e);
		}
        
    }

}
