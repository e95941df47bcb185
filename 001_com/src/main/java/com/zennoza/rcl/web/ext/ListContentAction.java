/*
 * Answers an Ext request for one folder's contents by writing a paged object literal straight to
 * the response. It first settles the categorization scheme and filter type, and keeps both for
 * later requests: the scheme in the user's preferences and the filter in the session. It then
 * loads the folder and, inside My Folders, may synchronize it with the CRN. Next it builds
 * category lists from the shared folder, the user's private copy, or a merge of both. Items are
 * counted across all categories in order, and only those inside the page window are emitted, while
 * totalCount reports every item.
 */
package com.zennoza.rcl.web.ext;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.crn.CrnFolder;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.ui.ContentViewCategorizeByEnum;
import com.zennoza.rcl.web.ui.ContentViewCategory;
import com.zennoza.rcl.web.ui.ContentViewFilterByEnum;
import com.zennoza.rcl.web.ui.ContentViewItem;
import com.zennoza.rcl.web.util.RclWebUtil;
import com.zalvaza.cogfusion.content.IBaseClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * List the contents of a Single RCL Folder specified by a request parameter.
 * 
 */
public class ListContentAction extends AbstractExtAction
{

	private static final Log log = LogFactory.getLog(ListContentAction.class);

	/**
	 * @see com.zennoza.rcl.web.framework.AbstractExtAction#isReadOnlyAction()
	 */
	protected boolean isReadOnlyAction()
	{
		return true;
	}

	/**
	 * @see com.zennoza.rcl.web.framework.AbstractExtAction#executeAction(com.zennoza.rcl.web.framework.IActionContext)
	 */
	public ActionForward executeAction(IActionContext aContext)
	{
		return this.displayFolderContents(aContext);
	}

	private ActionForward displayFolderContents(IActionContext aContext)
	{
		String param = aContext.getMapping().getParameter();
		FolderContentsForm form = (FolderContentsForm)aContext.getForm();
		// Runs before the folder lookup, so a changed category preference is saved even when the
		// folder is not found.
		ContentViewCategorizeByEnum categorizeBy = this.getCategorizeBy(aContext);
		ContentFolder folder =
		        super.getContentManagementService().getFolderById(form.getFolderId(), true, true, getUserRclSessionContext()).getFolder();
		if (folder == null)
		{
			// Nothing is written to the response in this case.
			return null;
		}
		// If this is the MyFolders Folder, then we need to synchronize its subfolder with the CRN
		if (StringUtils.contains(folder.getPath(), aContext.getCurrentUser().getRootPrivateContentFolderPath()
		        + "/My Folders"))
		{
			// Hiding filter options sends the later branching to the plain folder listing, so the
			// filter choice is ignored inside My Folders.
			form.setDisplayFilterOptions(false);
			// area for improvement: convert to static variable
			if (RclEnvironment.isSynchronizeMyFoldersLinks())
			{
				// The first object converted from this query is used as the CRN counterpart of the
				// folder, and the synchronized folder is stored again at the next step.
				List<IBaseClass> crnMyFolders = aContext.getCrnFacade().query("~/folder");
				folder.synchronizeContentStoreContent((CrnFolder)aContext.getCrnFacade()
				        .getRclObjectsFromBaseClasses(crnMyFolders)
				        .get(0), getUserLocale());
				super.getContentManagementService().updateFolder(folder);
			}
		}
		else
		{
			form.setDisplayFilterOptions(true);
		}
		List categories;
		// we also need the filter option before we display folder contents.
		ContentViewFilterByEnum filterType = this.getFilterType(aContext);
		if (form.isDisplayFilterOptions())
		{
			if (ContentViewFilterByEnum.PUBLIC.equals(filterType))
			{
				categories = this.getPresentationService().getFolderContentsByCategory(form.getFolderId(), categorizeBy,
				        aContext.getCurrentUser(), getUserRclSessionContext());
			}
			else if (ContentViewFilterByEnum.PRIVATE.equals(filterType))
			{
				// The private copy is found by the shared folder's id and the user's logon. When
				// none exists, the folder itself is listed instead.
				ContentFolder userFolder =
				        super.getContentManagementService().getUserFolderByPrototypeId(form.getFolderId(),
				                aContext.getCurrentUser().getLogon());
				if (userFolder == null)
					{
					userFolder =
					        super.getContentManagementService().getFolderById(form.getFolderId(), false, false, getUserRclSessionContext())
					                .getFolder();
					}
				categories =
				        this.getPresentationService().getFolderContentsByCategory(userFolder.getId(), categorizeBy,
				                aContext.getCurrentUser(), getUserRclSessionContext());
			}
			else
			{
				// Any filter other than PUBLIC or PRIVATE, including the default COMBINED, starts
				// from the shared folder's categories and merges the private ones into them.
				categories = this.getPresentationService().getFolderContentsByCategory(form.getFolderId(), categorizeBy,
				        aContext.getCurrentUser(), getUserRclSessionContext());
				ContentFolder userFolder =
				        super.getContentManagementService().getUserFolderByPrototypeId(form.getFolderId(),
				                aContext.getCurrentUser().getLogon());
				boolean unAdded = true;
				// Recorded before the fallback lookup. Without a private copy the merge loop does
				// not run, so the result equals the shared list.
				boolean hasPrivateCopy = (userFolder != null);
				if (userFolder == null)
					{
					userFolder =
					        super.getContentManagementService().getFolderById(form.getFolderId(), false, false, getUserRclSessionContext())
					                .getFolder();
					}
				List secondCategoryList =
				        this.getPresentationService().getFolderContentsByCategory(userFolder.getId(), categorizeBy,
				                aContext.getCurrentUser(), getUserRclSessionContext());
				// Each private category is matched by name against every shared category. An exact
				// match appends its items to the shared category. A match that differs only in
				// case adds nothing. No match appends the whole category. For example, private
				// "Drafts" with no counterpart is added at the end, while private "reports"
				// against shared "Reports" is dropped.
				for (int i = 0; hasPrivateCopy && i < secondCategoryList.size(); i++)
				{
					ContentViewCategory contentViewCategoryFromSecond =
					        (ContentViewCategory)secondCategoryList.get(i);
					for (int j = 0; j < categories.size(); j++)
					{
						ContentViewCategory contentViewCategoryFromFirst = (ContentViewCategory)categories.get(j);
						if (contentViewCategoryFromSecond.getName().equals(contentViewCategoryFromFirst.getName()))
						{
							contentViewCategoryFromFirst.getItems().addAll(contentViewCategoryFromSecond.getItems());
							unAdded = false;
						}
						else if (contentViewCategoryFromFirst.getName().equalsIgnoreCase(
						        contentViewCategoryFromSecond.getName()))
						{
							unAdded = false;
						}
					}
					if (unAdded)
						{
						categories.add(contentViewCategoryFromSecond);
						}
					// Reset for each private category, because the flag marks whether that
					// category found any match.
					unAdded = true;
				}
			}
		}
		else
		{
			categories =
			        this.getPresentationService().getFolderContentsByCategory(form.getFolderId(), categorizeBy,
			                aContext.getCurrentUser(), getUserRclSessionContext());
		}

		form.setCategories(categories);
		// This is the only supported mapping parameter. Any other value throws after the
		// categories are already set on the form.
		if ("ext.fetch.folderContents".equals(param))
		{
			RclLocale locale = RclWebUtil.getUserLocale(aContext.getRequest());
			StringBuffer jsContents = new StringBuffer(3 * 1024);
			List<ContentViewItem> offlineItems = new ArrayList();
			int itemCount = 0;
			// The page window is [start, start + itemsPerPage). For example, start 20 with 10 per
			// page emits items 20 to 29.
			int limit = aContext.getCurrentUser().getPreferences().getItemsPerPage();
			int max = form.getStart() + limit;
			Iterator itor = categories.iterator();
			while (itor.hasNext())
			{
				ContentViewCategory eachCategory = (ContentViewCategory)itor.next();
				Iterator itemItor = eachCategory.getItems().iterator();
				while (itemItor.hasNext())
				{
					ContentViewItem eachItem = (ContentViewItem)itemItor.next();
					if ((itemCount >= form.getStart()) && (itemCount < max))
					{
						// Category, name and prompt are escaped and quoted. isPublic is 1 when the
						// node path contains the user's public root path, and isOffline is always
						// 0.
						jsContents.append("{category:'" + this.esc(eachCategory.getName()) + "',name:'"
						        + this.esc(eachItem.getName()) + "',id:"
						        + eachItem.getId() + ",type:"
						        + ContentNodeTypeEnum.parseFromName(eachItem.getType()).getValue() + ",parentId:"
						        + eachItem.getParentId() + ",isPublic:"
						        + (StringUtils.contains(eachItem.getContentNode().getPath(), aContext.getCurrentUser()
						                .getRootPublicContentFolderPath())
						                ? 1
						                : 0)
						        + ",prompt:'" + this.esc(eachItem.getPromptName(locale)) + "',isOffline:"
						        + 0 + "},");
					}
					// Counts every item, not just the emitted ones, so the final value is the
					// total across all categories.
					itemCount++;
				}
			}
			if (jsContents.length() > 0)
			{
				// Drops the trailing comma left by the last emitted item. An empty page leaves the
				// array empty.
				jsContents.deleteCharAt(jsContents.length() - 1);
			}

			try
			{
				// Output has the shape {totalCount:N,folderContents: [ ... ] }.
				aContext.getResponse().getWriter().write(
				        "{totalCount:" + itemCount + ",folderContents: [" + jsContents.toString() + "] }");
			}
			catch (IOException e)
			{
				// A write failure is only logged, and the action still returns normally.
				log.error(e);
			}
		}
		else
		{
			throw new RuntimeException("Unrecognized parameter in ListContentAction [" + param + "]");
		}
		// Returning null means no forward is followed, because the response body is already
		// written.
		return null;
	}

	/**
	 * Handles the request and session sequence for getting the
	 * user's preferred filter type.
	 * 
	 * @param aContext
	 * @return the filter type to apply
	 */
	private ContentViewFilterByEnum getFilterType(IActionContext aContext)
	{
		FolderContentsForm form = (FolderContentsForm)aContext.getForm();
		// The form's value comes first, then the session's stored value, then COMBINED.
		ContentViewFilterByEnum filterType = form.getFilterTypeEnum();
		if (filterType == null)
			{
			filterType =
			        (ContentViewFilterByEnum)aContext.getSession().getAttribute(
			                ContentViewFilterByEnum.class.getName());
			}
		if (filterType == null)
			{
			filterType = ContentViewFilterByEnum.COMBINED;
			}
		// Storing the result lets later requests without a filter reuse it.
		aContext.getSession().setAttribute(ContentViewFilterByEnum.class.getName(), filterType);
		form.setFilterType(filterType.getName());
		return filterType;
	}

	/**
	 * Handles the request and the preference sequence for getting the user's
	 * preferred categorization scheme.
	 * 
	 * @param aContext
	 * @return the categorization scheme to apply
	 */
	private ContentViewCategorizeByEnum getCategorizeBy(IActionContext aContext)
	{
		FolderContentsForm form = (FolderContentsForm)aContext.getForm();
		// The form's value comes first, then the current preference, the saved preference, and
		// finally the default category.
		Integer categorizeBy = form.getCategorizeBy();
		UserPreference userPreference = aContext.getCurrentUser().getPreferences();
		if (categorizeBy == null)
			{
			categorizeBy = userPreference.getCurrentCategory();
			}
		if (categorizeBy == null)
			{
			categorizeBy = userPreference.getSavedCategory();
			}

		if (categorizeBy == null)
			{
			categorizeBy = UserPreference.DEFAULT_CATEGORY;
			}
		userPreference.setCurrentCategory(categorizeBy);
		// TODO: this is not right we need to ask preference service
		// to determine if we need to updated user.
		// we also don't need to pass the hole IRclUser
		if (!userPreference.getCurrentCategory().equals(userPreference.getSavedCategory()))
		{
			userPreference.setSavedCategory(userPreference.getCurrentCategory());
			IRclUser currentUser = super.getUserService().getUser(aContext.getCurrentUser().getLogon()).getUser();
			currentUser.setPreferences(userPreference);
			super.getUserService().saveUser(currentUser);
		}
		form.setCategorizeBy(categorizeBy);
		// The stored Integer is converted to the enum used for the listing.
		return ContentViewCategorizeByEnum.parseFromValue(categorizeBy.intValue());
	}
}
