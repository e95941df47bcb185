/*
 * Answers a request for the contents of the folder picked in the tree, grouped into categories of
 * items. executeAction hands off to displayFolderContents, which first resolves the categorize-by
 * value (getCategorizeBy, which may save the user's preferences) and the filter type
 * (getFilterType, which stores it in the session). It then chooses which folder's categories to
 * load. Folders under the user's My Folders path skip the filter and may first be synchronized
 * with the content store. The mapping parameter then decides between forwarding to a page and
 * writing the items straight to the response as a script object literal.
 */
package com.zennoza.rcl.web.workspace;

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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * Struts action class used to retrieve folder contents based on
 * the selected folder in the tree listing.
 * 
 *
 */
public class FolderContentsAction extends AbstractExtAction
{
   private static final Log log = LogFactory.getLog(FolderContentsAction.class);
   
   /**
    * @see com.zennoza.rcl.web.framework.AbstractExtAction#executeAction(com.zennoza.rcl.web.framework.IActionContext)
    */
   public ActionForward executeAction(IActionContext aContext)
   {
      return this.displayFolderContents(aContext);
   }
   
   /**
    * This method is used to return whether or not this action is read-only (idempotent).
    * @return Whether or not this action is read-only (idempotent).
    */
   protected boolean isReadOnlyAction()
   {
      // Returning true marks the action as read-only, though getCategorizeBy can still save the
      // user's preferences during the request.
      return true;
   }
   
   /**
    * Action method used to display the folder contents of the selected
    * folder in the left hand tree.
    * 
    * @param aContext Struts action context object.
    * @return Struts ActionForward object.
    */
   private ActionForward displayFolderContents(IActionContext aContext)
   {
      FolderContentsForm form = (FolderContentsForm) aContext.getForm();
      ContentViewCategorizeByEnum categorizeBy = getCategorizeBy(aContext);
      List categories = null;
      String param = aContext.getMapping().getParameter();
      // The folder is loaded only to test its path and, for My Folders, to synchronize it;
      // categories below are loaded by id through the presentation service.
      ContentFolder folder = super.getContentManagementService().getFolderById(form.getFolderId(), true, false, this.getUserRclSessionContext()).getFolder();
      
      // Plain substring test: any folder whose path contains the private root followed by "/My
      // Folders", subfolders included, counts as My Folders and gets no filter options.
      if (StringUtils.contains(folder.getPath(),aContext.getCurrentUser().getRootPrivateContentFolderPath() + "/My Folders"))
      {
         form.setDisplayFilterOptions(false);
         if (RclEnvironment.isSynchronizeMyFoldersLinks())
         {
            // The query result must hold at least one entry, since get(0) takes the first
            // converted object as the content-store folder; it is synchronized in the user's
            // locale and saved before any categories are read.
            List<IBaseClass> crnMyFolders = aContext.getCrnFacade().query("~/folder");
            folder.synchronizeContentStoreContent((CrnFolder)aContext.getCrnFacade().getRclObjectsFromBaseClasses(crnMyFolders).get(0), this.getUserLocale());
            getContentManagementService().updateFolder(folder);
         }
      }
      else
      {
         form.setDisplayFilterOptions(true);
      }

      // Called on every path, so the filter type is stored in the session and form even when My
      // Folders ignores it.
      ContentViewFilterByEnum filterType = getFilterType(aContext);
      if (form.isDisplayFilterOptions())
      {
         if (ContentViewFilterByEnum.PUBLIC.equals(filterType))
         {
            categories = getPresentationService().getFolderContentsByCategory(form.getFolderId(), categorizeBy, aContext.getCurrentUser(), this.getUserRclSessionContext());
         }
         else
         {
            if (ContentViewFilterByEnum.PRIVATE.equals(filterType))
            {
               // PRIVATE lists the user's own copy of the folder, found by prototype id; without a
               // copy it falls back to the selected folder itself.
               ContentFolder userFolder = super.getContentManagementService().getUserFolderByPrototypeId(form.getFolderId(), aContext.getCurrentUser().getLogon());
               if (userFolder == null)
               {
                  userFolder = super.getContentManagementService().getFolderById(form.getFolderId(), false, false, this.getUserRclSessionContext()).getFolder();
               }
               categories = getPresentationService().getFolderContentsByCategory(userFolder.getId(), categorizeBy, aContext.getCurrentUser(), this.getUserRclSessionContext());
            }
            else
            {
               // Any other filter, COMBINED included, starts from the public categories and then
               // merges in the user's copy.
               categories = getPresentationService().getFolderContentsByCategory(form.getFolderId(), categorizeBy, aContext.getCurrentUser(), this.getUserRclSessionContext());
               ContentFolder userFolder = super.getContentManagementService().getUserFolderByPrototypeId(form.getFolderId(), aContext.getCurrentUser().getLogon());
               boolean unAdded = true;
               boolean hasUserCopy = userFolder != null;
	            if (userFolder==null)
	            {
	               userFolder = super.getContentManagementService().getFolderById(form.getFolderId(), false, false, this.getUserRclSessionContext()).getFolder();
	            }
	            // With no user copy this list comes from the selected folder, but the hasUserCopy
	            // test in the loop condition keeps it from being merged.
	            List secondCategoryList = getPresentationService().getFolderContentsByCategory(userFolder.getId(), categorizeBy ,aContext.getCurrentUser(), this.getUserRclSessionContext());
	            //Merge the categories of the user's folder into the public categories; 
	            //categories with a matching name are not added a second time.
	            
	   			for (int i=0 ; hasUserCopy && i <  secondCategoryList.size() ; i++)
	   			{
	   				ContentViewCategory contentViewCategoryFromSecond = (ContentViewCategory)secondCategoryList.get(i);
	   			
	   				for (int j=0; j < categories.size() ;j++)
	   				{
	   					ContentViewCategory contentViewCategoryFromFirst = (ContentViewCategory)categories.get(j);
	   			
	   					// An exact name match appends the user's items to the public category. A
	   					// name equal only when case is ignored clears unAdded without merging, so
	   					// that user category is dropped: public "Sales" and user "sales" leaves
	   					// only "Sales" with its own items.
	   					if(contentViewCategoryFromSecond.getName().equals(contentViewCategoryFromFirst.getName()))
	   					{	  	
	   						contentViewCategoryFromFirst.getItems().addAll(contentViewCategoryFromSecond.getItems());
	   						unAdded = false;
	   					}	  	
	   					else if(contentViewCategoryFromFirst.getName().equalsIgnoreCase(contentViewCategoryFromSecond.getName()))
	   					{	  	
	   						unAdded = false;
	   					}	  	
	   				} 
	   				// Added only when no public category matched; because it is now in categories,
	   				// later user categories are compared against it too.
	   				if(unAdded) 
	   				{
	   					categories.add(contentViewCategoryFromSecond);
	   				} 
	   				// Reset so each user category starts out as unmatched.
	   				unAdded = true ;
	   			}
            }
         }
      }
      else
      {
         // My Folders path: no filter applies and the selected folder's categories are used as
         // they are.
         categories = getPresentationService().getFolderContentsByCategory(form.getFolderId(), categorizeBy, aContext.getCurrentUser(), this.getUserRclSessionContext());
      }
      
      form.setCategories(categories);

      // "ext.display" forwards to an Ext page, "ext.fetch.folderContents" writes the data itself,
      // and any other parameter uses the plain display forward.
      if ("ext.display".equals(param))
      {
         return aContext.getMapping().findForward("display.ext");
      }
      else if ("ext.fetch.folderContents".equals(param))
      {
         RclLocale locale = RclWebUtil.getUserLocale(aContext.getRequest());
         
         //
         //folderContents: contains the items of all categories, each as
         //{category, name, id, type, parentId, isPublic, prompt, isOffline}
         //
         StringBuffer jsContents = new StringBuffer(3 * (1024));
         int itemCount = 0;
         for (Iterator itor = categories.iterator(); itor.hasNext();)
         {
            ContentViewCategory eachCategory = (ContentViewCategory) itor.next();
            for (Iterator itemItor = eachCategory.getItems().iterator(); itemItor.hasNext();)
            {
               ContentViewItem eachItem = (ContentViewItem) itemItor.next();
               // Each item becomes one object literal: names and prompt go through esc, type is
               // the numeric value of the node type parsed from the item's type name, isPublic is
               // 1 when the node's path contains the user's public root, and isOffline is always
               // 0.
               jsContents.append("{category:'" + esc(eachCategory.getName()) + "',name:'" +
                                 esc(eachItem.getName()) + "',id:" + eachItem.getId() + ",type:" +
                                 ContentNodeTypeEnum.parseFromName(eachItem.getType()).getValue() + ",parentId:" + eachItem.getParentId() + ",isPublic:" + (StringUtils.contains(eachItem.getContentNode().getPath(),aContext.getCurrentUser().getRootPublicContentFolderPath())?1:0) + ",prompt:'" +
                                 esc(eachItem.getPromptName(locale)) + "',isOffline:0},");
               itemCount++;
            }
         }
         // Example: two items give "{...},{...}," and the last comma is removed; with none the
         // buffer stays empty and the output is {totalCount:0,folderContents: [] }.
         if (itemCount > 0)
         {
            //trim trailing comma
            jsContents.deleteCharAt(jsContents.length() - 1);
         }
         try
         {
            aContext.getResponse().getWriter().write("{totalCount:" + itemCount + ",folderContents: [" + jsContents.toString() + "] }");
         }
         catch (IOException eIOException)
         {
            // A write failure is only logged; null is still returned, so the client may get a
            // partial or empty body.
            log.error(eIOException);
         }
         // Null tells Struts the response was written here and no forward follows.
         return null;
      }
      return aContext.getMapping().findForward("display");
   }

   /**
    * This method is used to retrieve the
    * ContentView filter type.
    * @param aContext Struts action context object.
    * @return ContentView filter type.
    */
   private ContentViewFilterByEnum getFilterType(IActionContext aContext)
   {
      FolderContentsForm form = ((FolderContentsForm) aContext.getForm());

      // Precedence: the form's value, then the one kept in the session, then COMBINED.
      ContentViewFilterByEnum filterType = form.getFilterTypeEnum();
      if (filterType == null)
      {
         filterType = (ContentViewFilterByEnum) aContext.getSession().getAttribute(ContentViewFilterByEnum.class.getName());
      }

      if (filterType == null)
      {
         filterType = ContentViewFilterByEnum.COMBINED;
      }

      // Written back to both session and form so the choice carries over to later requests and the
      // page shows the resolved filter name.
      aContext.getSession().setAttribute(ContentViewFilterByEnum.class.getName(), filterType);
      form.setFilterType(filterType.getName());

      return filterType;
   }

   /**
    * This method is used to retrieve the 
    * ContentView categorize by value.
    * @param aContext Struts action context object.
    * @return ContentView categorize by value.
    */
   private ContentViewCategorizeByEnum getCategorizeBy(IActionContext aContext)
   {

      FolderContentsForm form = (FolderContentsForm) aContext.getForm();
      Integer categorizeBy = form.getCategorizeBy();

      final UserPreference userPreference = aContext.getCurrentUser().getPreferences();

      // Falls back from the form to the current preference, then the saved one, then
      // UserPreference.DEFAULT_CATEGORY.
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

      // Save the category if it has changed.
      if (!userPreference.getCurrentCategory().equals(userPreference.getSavedCategory()))
      {
         // The current category is never null at this point, so an unset saved category also
         // counts as a change. The user is reloaded by logon, given these preferences and saved.
         userPreference.setSavedCategory(userPreference.getCurrentCategory());
         final IRclUser currentUser = super.getUserService().getUser(aContext.getCurrentUser().getLogon()).getUser();
         currentUser.setPreferences(userPreference);
         super.getUserService().saveUser(currentUser);
      }

      // Stored on the form so the page shows the resolved value rather than the request's possibly
      // empty one.
      form.setCategorizeBy(categorizeBy);

      return ContentViewCategorizeByEnum.parseFromValue(categorizeBy);
   }

}
