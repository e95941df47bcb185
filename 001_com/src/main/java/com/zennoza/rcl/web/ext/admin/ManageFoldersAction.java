/*
 * Handles the folder-administration screen; the mapping parameter selects listing, preparing an
 * add or edit form, saving, or deleting a folder. Each handler writes its response into the
 * request attribute "clientJs" and forwards to the "clientJs" mapping, except a refused move in
 * saveFolder, which forwards to "folderDetails". ManageFoldersForm carries state between steps:
 * addFolder and editFolder set operation to "add" or "edit", and saveFolder uses that value to
 * decide whether to load the stored folder or build a new one. Folder lists come from
 * getProtoFolderChildren, which walks the user's public folder tree.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.DefaultContentNodeVisitor;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.results.CreateFolderResult;
import com.zennoza.rcl.service.results.GetFolderResult;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class ManageFoldersAction extends AbstractExtAction {
	private static final Log log = LogFactory.getLog(ManageFoldersAction.class);

	/**
	 * Dispatch uses the action mapping's configured parameter, not a request value. Any unmatched
	 * value throws IllegalStateException.
	 */
	public ActionForward executeAction(final IActionContext aContext) {
		final String param = aContext.getMapping().getParameter();
		if ("manage".equals(param)) {
			return manageFolders(aContext);
		} else if ("editFolder".equals(param)) {
			return editFolder(aContext);
		} else if ("addFolder".equals(param)) {
			return addFolder(aContext);
		} else if ("saveFolder".equals(param)) {
			return saveFolder(aContext);
		} else if ("deleteFolders".equals(param)) {
			return deleteFolders(aContext);
		} else {
			throw new IllegalStateException("don't know how to handle param [" + param + "]");
		}
	}

	private ActionForward manageFolders(final IActionContext aContext) {
		final ManageFoldersForm form = (ManageFoldersForm) aContext.getForm();
		form.setAllFolders(getProtoFolderChildren(aContext));
		aContext.getRequest().setAttribute("clientJs", form.getJsonPagedFoldersRecords());
		return aContext.getMapping().findForward("clientJs");
	}

	/**
	 * Prepares a blank form for a new folder under the root public folder, with permission
	 * inheritance on by default. operation "add" makes a following saveFolder build a new
	 * ContentFolder. Any failure, including a missing root folder, is turned into an Ext error
	 * message instead of propagating.
	 */
	private ActionForward addFolder(final IActionContext aContext) {
		final MessageSource source = getLocalizedStrings();

		try {
			final ManageFoldersForm form = (ManageFoldersForm) aContext.getForm();
			form.setPageTitle(source.getMessage("admin.folders.add.title", new Object[] {}, getUserLocale().getJavaLocale()));
			form.setFolderName(source.getMessage("admin.folders.add.newFolderName", new Object[] {}, getUserLocale().getJavaLocale()));
			form.setParentFolderPath(getRootPublicFolder(aContext).getPath());
			form.setFolderId(null);
			form.setOperation("add");
			form.getPermissionsForm().setCanInheritPermissions(true);
			form.getPermissionsForm().setInheritPermissions(true);
			form.getPermissionsForm().setNamespace(aContext.getCurrentUser().getCrnCredentials().getNamespace());
			form.getPermissionsForm().setAllRolesString(source.getMessage("admin.managePermissions.allPermissions", new Object[] {}, getUserLocale().getJavaLocale()));
			aContext.getRequest().setAttribute("clientJs", form.getJsonFolderRecord());
			return aContext.getMapping().findForward("clientJs");
		} catch (final Exception e) {
			aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e));
			return aContext.getMapping().findForward("clientJs");
		}
	}

	/**
	 * Expects folderId to be bound on the form already, then loads that folder to fill the name,
	 * parent path, permissions and list of candidate parents. Unlike addFolder, it does not catch
	 * exceptions.
	 */
	private ActionForward editFolder(final IActionContext aContext) {
		final MessageSource source = getLocalizedStrings();
		final ManageFoldersForm form = (ManageFoldersForm) aContext.getForm();
		form.setPageTitle(source.getMessage("admin.folders.edit.title", new Object[] {}, getUserLocale().getJavaLocale()));
		final IContentManagementService cms = super.getContentManagementService();
		final ContentFolder folder = cms.getFolderById(form.getFolderId(), false, false, getUserRclSessionContext()).getFolder();
		form.setParentFolderPath(folder.getParentFolder().getPath());
		form.setFolderId(folder.getId());
		final RclLocale locale = getUserLocale();
		form.setFolderName(folder.getName(locale));
		form.setAllFolders(getProtoFolderChildren(aContext));
		form.getPermissionsForm().setCanInheritPermissions(true);
		form.getPermissionsForm().syncPermissionsFromObject(folder);
		form.getPermissionsForm().setNamespace(aContext.getCurrentUser().getCrnCredentials().getNamespace());
		form.getPermissionsForm().setAllRolesString(source.getMessage("admin.managePermissions.allPermissions", new Object[] {}, getUserLocale().getJavaLocale()));
		form.setOperation("edit");
		aContext.getRequest().setAttribute("clientJs", form.getJsonFolderRecord());
		return aContext.getMapping().findForward("clientJs");
	}

	private ActionForward saveFolder(final IActionContext aContext) {
		try {
			final ManageFoldersForm form = (ManageFoldersForm) aContext.getForm();
			final IContentManagementService cms = super.getContentManagementService();
			ContentFolder folder = "edit".equals(form.getOperation()) ? cms.getFolderById(form.getFolderId(), false, false, getUserRclSessionContext()).getFolder()
					: new ContentFolder();

			// Names longer than 255 characters are rejected before any CMS call: 255 characters
			// pass, while 256 return an error keyed to folderName. The response is a single-quoted
			// JavaScript literal, not strict JSON.
			if (form.getFolderName().length() > 255) {
				form.setAllFolders(getProtoFolderChildren(aContext));
				aContext.getRequest().setAttribute("clientJs", "{success:'false',errors:{folderName:'Folder name longer than 255 characters.'}}");
				return aContext.getMapping().findForward("clientJs");
			}

			// On the create path, permissions are applied to the folder returned by
			// createSystemFolder. clonePublicFolderForUsers runs only when creation did not fail.
			if (folder.getId() == null) {
				// New folders are created as system folders.
				final CreateFolderResult result = cms.createSystemFolder(form.getFolderName(), form.getParentFolderPath(),
						getUserRclSessionContext());
				folder = result.getFolder();
				form.getPermissionsForm().syncPermissionsToObject(folder);
				if (!result.failed()) {
					cms.clonePublicFolderForUsers(folder, getUserRclSessionContext());
				}
			} else {
				folder.setName(form.getFolderName(), getUserLocale());
				folder.setDefaultName(form.getFolderName());

				// The target parent path is accepted when it equals the current parent, which is a
				// rename without a move, or when it is neither the folder itself nor inside its
				// subtree. For a folder at /a/b with parent /a: /a and /c pass, while /a/b and
				// /a/b/c are refused. /a/bc also passes, because "/" is appended before the prefix
				// test.
				String path = form.getParentFolderPath();

				// only allow valid moves
				if (folder.getParentFolder().getPath().equals(path)
						|| !(folder.getPath().equals(path) || (path != null && path.startsWith(folder.getPath() + "/")))) {
					// The parent is read by path and assigned before permissions are synced and
					// the folder is saved. updateUserFolders runs after updateFolder.
					final ContentFolder parentFolder = cms.getFolderByPath(path, false, getUserRclSessionContext()).getFolder();
					folder.setParentFolder(parentFolder);
					form.getPermissionsForm().syncPermissionsToObject(folder);
					cms.updateFolder(folder);
					cms.updateUserFolders(folder, getUserRclSessionContext());
				} else {
					// A refused move reports through the form's invalid message and forwards to
					// folderDetails, not to the clientJs response.
					MessageSource source = getLocalizedStrings();
					form.setInvalidMessage(source.getMessage("admin.folders.edit.cannotMoveFolder", new Object[0], getUserLocale().getJavaLocale()));
					form.setAllFolders(getProtoFolderChildren(aContext));
					return aContext.getMapping().findForward("folderDetails");
				}

			}
			aContext.getRequest().setAttribute("clientJs", "{success:'true'}");
			return aContext.getMapping().findForward("clientJs");
		} catch (final Exception e) {
			// The exception message is escaped with escapeJavaScript, so quotes in it cannot close
			// the single-quoted literal early.
			log.error("Error occurred during folder save.", e);
			aContext.getRequest().setAttribute("clientJs", "{success:'false', errorMessage:'" + StringEscapeUtils.escapeJavaScript(e.getMessage()) + "'}");
			return aContext.getMapping().findForward("clientJs");
		}
	}

	/**
	 * Deletes the single id held in targetFolderId. Exceptions from the CMS propagate; otherwise
	 * the response always reports success.
	 */
	private ActionForward deleteFolders(final IActionContext aContext) {
		final ManageFoldersForm form = (ManageFoldersForm) aContext.getForm();
		log.info("user [" + aContext.getCurrentUser().getLogon() + "] is deleting the following reports [" + form.getTargetFolderId() + "]");
		super.getContentManagementService().deleteFolder(form.getTargetFolderId());
		final StringBuilder clientJs = new StringBuilder("{success:'true'}");
		aContext.getRequest().setAttribute("clientJs", clientJs.toString());
		return aContext.getMapping().findForward("clientJs");
	}

	/**
	 * Returns every ContentFolder under the user's root public path, excluding the root itself,
	 * ordered by AbstractContentNode.ByPathComparator. The visitor is restricted to the
	 * ContentFolder class, so other node types are not collected.
	 */
	private List getProtoFolderChildren(final IActionContext aContext) {
		final RclLocale rclLocale = getUserLocale();
		final GetFolderResult folderTreeResult = super.getContentManagementService().getFolderTreeByPath(aContext.getCurrentUser().getRootPublicContentFolderPath(),
				getUserRclSessionContext());
		final ContentFolder publicRoot = folderTreeResult.getFolder();

		final List<ContentFolder> childrenFolders = new ArrayList<ContentFolder>();

		publicRoot.accept(new DefaultContentNodeVisitor(new Class[] { ContentFolder.class }) {
			public void visit(final ContentFolder aFolder, final RclLocale aRclLocale) {
				if (!publicRoot.equals(aFolder)) {
					childrenFolders.add(aFolder);
				}
			}
		}, rclLocale);
		Collections.sort(childrenFolders, AbstractContentNode.ByPathComparator);
		return childrenFolders;
	}

	/**
	 * Unlike getProtoFolderChildren, this checks the lookup result: a null or failed result throws
	 * IllegalStateException, which addFolder catches and turns into an error response.
	 */
	private ContentFolder getRootPublicFolder(final IActionContext aContext) {
		final GetFolderResult result = super.getContentManagementService().getFolderByPath(aContext.getCurrentUser().getRootPublicContentFolderPath(), true,
				getUserRclSessionContext());
		if (result == null || result.failed()) {
			throw new IllegalStateException("There is no ContentFolder at [" + aContext.getCurrentUser().getRootPublicContentFolderPath()
					+ "], did you run load.sample.data...?");
		} else {
			return result.getFolder();
		}
	}
}
