package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.web.framework.AbstractRclForm;
import com.zennoza.rcl.web.ui.ContentViewCategorizeByEnum;
import com.zennoza.rcl.web.ui.ContentViewCategory;
import com.zennoza.rcl.web.ui.ContentViewFilterByEnum;
import com.zennoza.rcl.web.ui.ContentViewItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action form used when retrieving folder
 * contents based on the selected
 * folder in the tree listing.
 * 
 *
 */
public class FolderContentsForm extends AbstractRclForm
{
   /** Folder id. */
   private Long folderId;
   
   /** Categorize by value for ContentView. */
   private Integer categorizeBy;
   
   /** Sort value for ContentView. */
   private Integer sortBy;
   
   /** Workspace size. */
   private String workSpaceSize;
   
   /** List of ContentView categories. */
   private List categories;
   
   /** Value used to determine whether or not to
    * display the filter options. */
   private boolean displayFilterOptions;
   
   /** ContentView filter type. */
   private String filterType;
   
   /**
    * @see com.zennoza.rcl.web.framework.AbstractRclForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
    */
   public void reset(ActionMapping aMapping, HttpServletRequest aRequest)
   {
      // workSpaceSize and categories are not cleared here. categories is expected to be set by the
      // action on each request.
      super.reset(aMapping, aRequest);
      folderId = null;
      categorizeBy = null;
      sortBy = null;
      displayFilterOptions = false;
      filterType= null;
   }
   
   /**
    * Set method for the ContentView categories list.
    * @param aCategories List of categories.
    */
   public void setCategories(List aCategories)
   {
      this.categories = aCategories;
   }
   
   /**
    * Get method for the ContentView categories list.
    * @return List of categories.
    */
   public List getCategories()
   {
      return (this.categories);
   }

   /**
    * Get method for the user's categorize by value.
    * @return Integer categorize by value.
    */
   public Integer getCategorizeBy()
   {
      return this.categorizeBy;
   }
   
   /**
    * Set method for the user's categorize by value.
    * @param aCategorizeBy Ineger categorize by value.
    */
   public void setCategorizeBy(Integer aCategorizeBy)
   {
      this.categorizeBy = aCategorizeBy;
   }
   
   /**
    * Get method for the user's sort value.
    * @return Integer sort value.
    */
   public Integer getSortBy()
   {
      return this.sortBy;
   }
   
   /**
    * Set method for the user's sort value.
    * @param aSortBy Integer sort value.
    */
   public void setSortBy(Integer aSortBy)
   {
      this.sortBy = aSortBy;
   }
   
   /**
    * Get method for the selected folder id.
    * @return Long folder id.
    */
   public Long getFolderId()
   {
      return this.folderId;
   }
   
   /**
    * Set method for the selected folder id.
    * @param aFolderId The folder id.
    */
   public void setFolderId(Long aFolderId)
   {
      this.folderId = aFolderId;
   }
   
   /**
    * Get method for the workspace size.
    * @return The workspace size.
    */
   public String getWorkSpaceSize()
   {
      return this.workSpaceSize;
   }
   
   /**
    * Set method for the workspace size.
    * @param aWorkSpaceSize workspace size.
    */
   public void setWorkSpaceSize(String aWorkSpaceSize)
   {
      this.workSpaceSize = aWorkSpaceSize;
   }

   /**
    * Get method for the display filter options value.
    * @return Value indicating whether or not the 
    * filter options are displayed.
    */
   public boolean isDisplayFilterOptions()
   {
      return (this.displayFilterOptions);
   }

   /**
    * Set method for the display filter options value.
    * @param aDisplayFilterOptions Value indicating whether or not the 
    * filter options are displayed.
    */
   public void setDisplayFilterOptions(boolean aDisplayFilterOptions)
   {
      this.displayFilterOptions = aDisplayFilterOptions;
   }
   
   /**
    * Get method for the ContentView filter type.
    * @return The ContentView filter type.
    */
   public String getFilterType()
   {
      return this.filterType;
   }
   
   /**
    * Get method for the ContentView filter type.
    * @return The ContentView filter type.
    */
   public ContentViewFilterByEnum getFilterTypeEnum()
   {
      // The action treats a null result as "no filter chosen" and falls back to the session value.
      return ContentViewFilterByEnum.parseFromName(this.filterType);
   }

   /**
    * Set method for the ContentView filter type.
    * @param aFilterType The ContentView  filter type.
    */
   public void setFilterType(String aFilterType)
   {
      this.filterType = aFilterType;
   }
   
   /**
    * Get method for the ContentView categorize by options.
    * @return List of ContentView categorize by options.
    */
   public Collection getCategorizeByOptions()
   {
      // A new fixed-size list is built on each call. The order matches the menu built in
      // getCategorizeByOptionsJs.
      return (Arrays.asList(new ContentViewCategorizeByEnum[]{ContentViewCategorizeByEnum.FLAT_VIEW,
                                                              ContentViewCategorizeByEnum.BY_SOURCE_REPORT,
                                                              ContentViewCategorizeByEnum.BY_TYPE,
                                                              ContentViewCategorizeByEnum.BY_PROMPT_TYPE,
                                                              ContentViewCategorizeByEnum.BY_USAGE_FREQUENCY,
                                                              ContentViewCategorizeByEnum.OVERLAY_VIEW}));
   }

   /**
    * Gets the currently selected categorize by option.
    * @return The currently selected categorize by option.
    */
   public ContentViewCategorizeByEnum getCategorizeByEnum()
   {
      return ContentViewCategorizeByEnum.parseFromValue(this.getCategorizeBy());
   }

   /**
    * Gets a script to render the categorize by options in Ext JS.
    * @return The categorize by options.
    */
   public String getCategorizeByOptionsJs()
   {
      final StringBuffer sb = new StringBuffer();
      // Each label is looked up in the user's locale and escaped so it can sit inside a
      // single-quoted script string.
      final String flatViewName = StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage(ContentViewCategorizeByEnum.FLAT_VIEW.getDisplayValue(), new Object[] {}, super.getUserLocale().getJavaLocale()));
      final String bySourceReportDisplayName = StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage(ContentViewCategorizeByEnum.BY_SOURCE_REPORT.getDisplayValue(), new Object[] {}, super.getUserLocale().getJavaLocale()));
      final String byTypeDisplayName = StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage(ContentViewCategorizeByEnum.BY_TYPE.getDisplayValue(), new Object[] {}, super.getUserLocale().getJavaLocale()));
      final String byPromptTypeDisplayName = StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage(ContentViewCategorizeByEnum.BY_PROMPT_TYPE.getDisplayValue(), new Object[] {}, super.getUserLocale().getJavaLocale()));
      final String byUsageFrequencyDisplayName = StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage(ContentViewCategorizeByEnum.BY_USAGE_FREQUENCY.getDisplayValue(), new Object[] {}, super.getUserLocale().getJavaLocale()));
      final String overlayViewDisplayName = StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage(ContentViewCategorizeByEnum.OVERLAY_VIEW.getDisplayValue(), new Object[] {}, super.getUserLocale().getJavaLocale()));

      // All items share group 'theme', which lets only one option be checked at a time.
      // onItemClick must exist in the page that runs this script.
      sb.append("var categorizeByOptionsMenu = {items: [\n");
      sb.append("new Ext.menu.CheckItem({ group: 'theme', scope: this, handler: onItemClick, id:'" + ContentViewCategorizeByEnum.FLAT_VIEW.getName() + "',text:'" + flatViewName + "',value:" + ContentViewCategorizeByEnum.FLAT_VIEW.getValue() + " }),\n");
      sb.append("new Ext.menu.CheckItem({ group: 'theme', scope: this, handler: onItemClick, id:'" + ContentViewCategorizeByEnum.BY_SOURCE_REPORT.getName() + "',text:'" + bySourceReportDisplayName + "',value:" + ContentViewCategorizeByEnum.BY_SOURCE_REPORT.getValue() + " }),\n");
      sb.append("new Ext.menu.CheckItem({ group: 'theme', scope: this, handler: onItemClick, id:'" + ContentViewCategorizeByEnum.BY_TYPE.getName() + "',text:'" + byTypeDisplayName + "',value:" + ContentViewCategorizeByEnum.BY_TYPE.getValue() + " }),\n");
      sb.append("new Ext.menu.CheckItem({ group: 'theme', scope: this, handler: onItemClick, id:'" + ContentViewCategorizeByEnum.BY_PROMPT_TYPE.getName() + "',text:'" + byPromptTypeDisplayName + "',value:" + ContentViewCategorizeByEnum.BY_PROMPT_TYPE.getValue() + " }),\n");
      sb.append("new Ext.menu.CheckItem({ group: 'theme', scope: this, handler: onItemClick, id:'" + ContentViewCategorizeByEnum.BY_USAGE_FREQUENCY.getName() + "',text:'" + byUsageFrequencyDisplayName + "',value:" + ContentViewCategorizeByEnum.BY_USAGE_FREQUENCY.getValue() + " }),\n");
      // The last item has no trailing comma and closes both the items array and the menu object.
      sb.append("new Ext.menu.CheckItem({ group: 'theme', scope: this, handler: onItemClick, id:'" + ContentViewCategorizeByEnum.OVERLAY_VIEW.getName() + "',text:'" + overlayViewDisplayName + "',value:" + ContentViewCategorizeByEnum.OVERLAY_VIEW.getValue() + " })] };");

      return sb.toString();
   }
   
   /**
    * Utility method used to get a script to render the ContentView category list.
    * @return The ContentView category list.
    */
   public String getJsCategories()
   {
      // Output is plain script statements: one ContentViewCategory per category, its items added
      // to it, then a push onto categories. getCategories() must not be null here.
      StringBuffer js = new StringBuffer(3 * (1024));
      ContentViewCategory eachCategory = null;
      ContentViewItem eachItem = null;
      js.append("var categories = new Array();\nvar category = null;\n\n");
      for (Iterator categoryItor = this.getCategories().iterator(); categoryItor.hasNext();)
      {
         eachCategory = (ContentViewCategory) categoryItor.next();
         js.append("category = new ContentViewCategory('" + org.apache.commons.lang.StringEscapeUtils.escapeJavaScript(eachCategory.getName()) + "', true)\n");
         for (Iterator itemItor = eachCategory.getItems().iterator(); itemItor.hasNext();)
         {
            // The context path is prefixed to the prompt action path, so the client gets a URL
            // from the web root.
            String contextPath = this.getActionContext().getRequest().getContextPath();
            StringBuffer jsPrompt = new StringBuffer();
            CustomPrompt prompt = null;
            eachItem = (ContentViewItem) itemItor.next();
            if ((eachItem.getContentNode().isReportProfile()) || (eachItem.getContentNode().isSoftLink()))
            {
               // A soft link is read through its target profile. The custom prompt comes from that
               // profile's target report.
               ReportProfile profile = eachItem.getContentNode().isSoftLink() ? 
                                       ((SoftLink) eachItem.getContentNode()).getTargetProfile() : 
                                       (ReportProfile) eachItem.getContentNode();
               if (profile.getTargetReport().hasCustomPrompt())
               {
                  prompt = profile.getTargetReport().getCustomPromptAssociation().getCustomPrompt();
                  RclLocale locale = this.getUserLocale();
                  jsPrompt.append("new CustomPrompt('"
                        + org.apache.commons.lang.StringEscapeUtils.escapeJavaScript(prompt.getName(locale)) + "','"
                        + org.apache.commons.lang.StringEscapeUtils.escapeJavaScript(prompt.getDescription(locale)) + "','"
                        + org.apache.commons.lang.StringEscapeUtils.escapeJavaScript(contextPath + prompt.getActionPath()) + "')");
               }
               else
               {
                  // Items without a custom prompt pass the literal null as the last constructor
                  // argument.
                  jsPrompt.append("null");
               }
            }
            else
            {
               jsPrompt.append("null");
            }
            String type = eachItem.getType();
            if (eachItem.getContentNode().isReport() && ((Report) eachItem.getContentNode()).isWizardReport())
            {
               // Wizard reports get their own client type instead of the node's type name.
               type = "WIZARD_REPORT";
            }
            // The permission is "public" when the parent folder path contains the user's public
            // root path. Otherwise it is "private".
            String permission = StringUtils.contains(eachItem.getContentNode().getParentFolder().getPath(),super.getActionContext().getCurrentUser().getRootPublicContentFolderPath())?"public":"private";
            // Hidden items are left out entirely. The hidden argument written below is therefore
            // always false.
            if (!(eachItem.getContentNode().isHidden()))
            	{
            // Argument order is name, id, type, hidden, parentId, permission, offline, prompt. It
            // must match the ContentViewItem constructor in the page script.
            js.append("category.addItem(new ContentViewItem('" + org.apache.commons.lang.StringEscapeUtils.escapeJavaScript(eachItem.getName()) + "',"
                    + eachItem.getId() + ",ContentViewItemTypes['" + org.apache.commons.lang.StringEscapeUtils.escapeJavaScript(type) + "'],"
                    + eachItem.getContentNode().isHidden() + "," + eachItem.getParentId() + ",'" + permission + "',");
            if (eachItem.getContentNode().isReport())
            {
               Report reportItem = (Report) eachItem.getContentNode();
               js.append(reportItem.isOffline() + ", ");
            }
            else
            {
               // Only reports carry an offline state. Every other node is sent as not offline.
               js.append("false, ");
            }
            js.append(jsPrompt.toString() + "));\n");
            	}
         }
         // A category is pushed even when all its items are hidden, so it reaches the client
         // empty.
         js.append("categories.push(category);\n");
         js.append("\n\n");
      }
      return (js.toString());
   }

}
