/*
 * Holds the folder-contents view state: folder id, categorize and sort choices, filter options,
 * paging window and the categories to show. It also generates JavaScript source for the page.
 * getCategorizeByOptionsJs builds an Ext menu with six categorize-by check items whose labels are
 * localized and escaped. getJsCategories emits statements that create a ContentViewCategory for
 * each category and add a ContentViewItem for each item that is not hidden. getJsCategories needs
 * setCategories called first, and an action context with a request and a current user.
 */
package com.zennoza.rcl.web.ext;

import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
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

public class FolderContentsForm extends AbstractExtForm
{
    private Long folderId;

    private Integer categorizeBy;
    private Integer sortBy;
    private String workSpaceSize;
    private int start;
    private int limit;
    /**
     * Null until setCategories is called; getJsCategories iterates it without a null check.
     */
    private List categories = null;
    private boolean displayFilterOptions;
    private String filterType;

    /**
     * Reset to defaults.
     *
     * @param aMapping The action mapping.
     * @param aRequest The http request.
     */
    @Override
    public void reset(ActionMapping aMapping, HttpServletRequest aRequest)
    {
        // Clears the selection, filter and paging state to start 0 and limit 1; workSpaceSize and
        // categories are left as they were.
        super.reset(aMapping, aRequest);
        this.folderId = null;
        this.categorizeBy = null;
        this.sortBy = null;
        this.displayFilterOptions = false;
        this.filterType = null;
        this.start = 0;
        this.limit = 1;
    }

    public int getStart()
    {
        return start;
    }

    public void setStart(int aStart)
    {
        start = aStart;
    }

    public int getLimit()
    {
        return limit;
    }

    public void setLimit(int aLimit)
    {
        limit = aLimit;
    }

    public void setCategories(List aCategories)
    {
        categories = aCategories;
    }

    public List getCategories()
    {
        return categories;
    }

    public Integer getCategorizeBy()
    {
        return categorizeBy;
    }

    public void setCategorizeBy(Integer aCategorizeBy)
    {
        categorizeBy = aCategorizeBy;
    }

    public Integer getSortBy()
    {
        return sortBy;
    }

    public void setSortBy(Integer aSortBy)
    {
        this.sortBy = aSortBy;
    }

    public Long getFolderId()
    {
        return folderId;
    }

    public void setFolderId(Long aFolderId)
    {
        folderId = aFolderId;
    }

    public String getWorkSpaceSize()
    {
        return workSpaceSize;
    }

    public void setWorkSpaceSize(String aWorkSpaceSize)
    {
        workSpaceSize = aWorkSpaceSize;
    }

    public boolean isDisplayFilterOptions()
    {
        return displayFilterOptions;
    }

    public void setDisplayFilterOptions(boolean aDisplayFilterOptions)
    {
        displayFilterOptions = aDisplayFilterOptions;
    }

    public String getFilterType()
    {
        return filterType;
    }

    public ContentViewFilterByEnum getFilterTypeEnum()
    {
        return ContentViewFilterByEnum.parseFromName(filterType);
    }

    public void setFilterType(String aFilterType)
    {
        filterType = aFilterType;
    }

    /**
     * Lists the same six options, in the same order, as the menu built by
     * getCategorizeByOptionsJs.
     */
    public Collection getCategorizeByOptions()
    {
        return Arrays.asList(ContentViewCategorizeByEnum.FLAT_VIEW,
                ContentViewCategorizeByEnum.BY_SOURCE_REPORT,
                ContentViewCategorizeByEnum.BY_TYPE,
                ContentViewCategorizeByEnum.BY_PROMPT_TYPE,
                ContentViewCategorizeByEnum.BY_USAGE_FREQUENCY,
                ContentViewCategorizeByEnum.OVERLAY_VIEW
        );
    }

    public ContentViewCategorizeByEnum getCategorizeByEnum()
    {
        // The stored integer is the value written into each menu item's "value:" field, mapped
        // back to its enum constant.
        return ContentViewCategorizeByEnum.parseFromValue(getCategorizeBy());
    }

    public String getCategorizeByOptionsJs()
    {
        StringBuffer sb = new StringBuffer();

        // Each enum's display value is used as a message key in the user's locale. The text is
        // escaped because it is placed inside single-quoted JavaScript string literals below.
        String categorizeByDisplay = StringEscapeUtils.escapeJavaScript(
                getLocalizedStrings().getMessage("button.categorizeBy", new Object[]{}, getUserLocale().getJavaLocale())
        );
        String flatViewName = StringEscapeUtils.escapeJavaScript(
                getLocalizedStrings().getMessage(ContentViewCategorizeByEnum.FLAT_VIEW.getDisplayValue(), new Object[]{}, getUserLocale().getJavaLocale()));

        String bySourceReportDisplayName = StringEscapeUtils.escapeJavaScript(
                getLocalizedStrings().getMessage(ContentViewCategorizeByEnum.BY_SOURCE_REPORT.getDisplayValue(), new Object[]{}, getUserLocale().getJavaLocale()));

        String byTypeDisplayName = StringEscapeUtils.escapeJavaScript(
                getLocalizedStrings().getMessage(ContentViewCategorizeByEnum.BY_TYPE.getDisplayValue(), new Object[]{}, getUserLocale().getJavaLocale()));

        String byPromptTypeDisplayName = StringEscapeUtils.escapeJavaScript(
                getLocalizedStrings().getMessage(ContentViewCategorizeByEnum.BY_PROMPT_TYPE.getDisplayValue(), new Object[]{}, getUserLocale().getJavaLocale()));

        String byUsageFrequencyDisplayName = StringEscapeUtils.escapeJavaScript(
                getLocalizedStrings().getMessage(ContentViewCategorizeByEnum.BY_USAGE_FREQUENCY.getDisplayValue(), new Object[]{}, getUserLocale().getJavaLocale()));
        String overlayViewDisplayName = StringEscapeUtils.escapeJavaScript(
                getLocalizedStrings().getMessage(ContentViewCategorizeByEnum.OVERLAY_VIEW.getDisplayValue(), new Object[]{}, getUserLocale().getJavaLocale()));

        // Emits one var statement whose items all share group 'theme', which Ext treats as
        // mutually exclusive check items. The onItemClick handler must exist in the scope where
        // the page evaluates this string. Ids are the enum names and values are unquoted numbers.
        sb.append("var categorizeByOptionsMenu = {items: [\n");
        sb.append("new Ext.menu.CheckItem({ group: 'theme', scope: this, handler: onItemClick, id:'" + ContentViewCategorizeByEnum.FLAT_VIEW.getName() + "',text:'" + flatViewName + "',value:" + ContentViewCategorizeByEnum.FLAT_VIEW.getValue() + " }),\n");
        sb.append("new Ext.menu.CheckItem({ group: 'theme', scope: this, handler: onItemClick, id:'" + ContentViewCategorizeByEnum.BY_SOURCE_REPORT.getName() + "',text:'" + bySourceReportDisplayName + "',value:" + ContentViewCategorizeByEnum.BY_SOURCE_REPORT.getValue() + " }),\n");
        sb.append("new Ext.menu.CheckItem({ group: 'theme', scope: this, handler: onItemClick, id:'" + ContentViewCategorizeByEnum.BY_TYPE.getName() + "',text:'" + byTypeDisplayName + "',value:" + ContentViewCategorizeByEnum.BY_TYPE.getValue() + " }),\n");
        sb.append("new Ext.menu.CheckItem({ group: 'theme', scope: this, handler: onItemClick, id:'" + ContentViewCategorizeByEnum.BY_PROMPT_TYPE.getName() + "',text:'" + byPromptTypeDisplayName + "',value:" + ContentViewCategorizeByEnum.BY_PROMPT_TYPE.getValue() + " }),\n");
        sb.append("new Ext.menu.CheckItem({ group: 'theme', scope: this, handler: onItemClick, id:'" + ContentViewCategorizeByEnum.BY_USAGE_FREQUENCY.getName() + "',text:'" + byUsageFrequencyDisplayName + "',value:" + ContentViewCategorizeByEnum.BY_USAGE_FREQUENCY.getValue() + " }),\n");
        sb.append("new Ext.menu.CheckItem({ group: 'theme', scope: this, handler: onItemClick, id:'" + ContentViewCategorizeByEnum.OVERLAY_VIEW.getName() + "',text:'" + overlayViewDisplayName + "',value:" + ContentViewCategorizeByEnum.OVERLAY_VIEW.getValue() + " })] };");

        return sb.toString();
    }


    public String getJsCategories()
    {
        // The capacity of 3072 only presizes the buffer; it grows past that as needed.
        StringBuffer js = new StringBuffer(3072);
        ContentViewCategory eachCategory = null;
        ContentViewItem eachItem = null;

        // The generated script reuses a single category variable, building each category in turn
        // and pushing it onto the categories array.
        js.append("var categories = new Array();\n");
        js.append("var category = null;\n\n");

        Iterator categoryItor = getCategories().iterator();
        while (categoryItor.hasNext())
        {
            eachCategory = (ContentViewCategory) categoryItor.next();

            // The category name is escaped for a single-quoted literal; every category is created
            // with true as its second argument.
            js.append("category = new ContentViewCategory('" + StringEscapeUtils.escapeJavaScript(eachCategory.getName()) + "', true)\n");

            Iterator itemItor = eachCategory.getItems().iterator();
            while (itemItor.hasNext())
            {
                // The context path is prefixed to the prompt's action path, so the client gets a
                // URL that includes the web application's path.
                String contextPath = getActionContext().getRequest().getContextPath();
                StringBuffer jsPrompt = new StringBuffer();
                CustomPrompt prompt = null;
                eachItem = (ContentViewItem) itemItor.next();

                // A custom prompt is looked up only for report profiles and soft links, with a
                // soft link using its target profile. Any other node, or a profile whose target
                // report has no custom prompt, gets the JavaScript literal null.
                if (eachItem.getContentNode().isReportProfile() || eachItem.getContentNode().isSoftLink())
                {
                    ReportProfile profile = eachItem.getContentNode().isSoftLink() ? ((SoftLink) eachItem.getContentNode()).getTargetProfile() : (ReportProfile) eachItem.getContentNode();

                    if (profile.getTargetReport().hasCustomPrompt())
                    {
                        prompt = profile.getTargetReport().getCustomPromptAssociation().getCustomPrompt();

                        RclLocale locale = getUserLocale();

                        // Emits new CustomPrompt(name, description, url) with each argument
                        // escaped and quoted, using the user's locale for name and description.
                        jsPrompt.append("new CustomPrompt('"
                                + StringEscapeUtils.escapeJavaScript(prompt.getName(locale)) + "','"
                                + StringEscapeUtils.escapeJavaScript(prompt.getDescription(locale)) + "','"
                                + StringEscapeUtils.escapeJavaScript(contextPath + prompt.getActionPath())
                                + "')");
                    }
                    else
                        jsPrompt.append("null");
                }
                else
                    jsPrompt.append("null");

                // Wizard reports replace the item's type with "WIZARD_REPORT", the key used to
                // look up ContentViewItemTypes in the generated script.
                String type = eachItem.getType();
                if (eachItem.getContentNode().isReport() && ((Report) eachItem.getContentNode()).isWizardReport())
                    type = "WIZARD_REPORT";

                // Marks the item "public" when its parent folder's path contains the user's root
                // public content folder path anywhere as a substring, otherwise "private".
                // Example: parent "/pub/sales" with root "/pub" gives "public".
                String permission = StringUtils.contains(eachItem.getContentNode().getParentFolder().getPath(), super.getActionContext().getCurrentUser().getRootPublicContentFolderPath()) ? "public" : "private";
                // Hidden nodes are left out of the script entirely, so the hidden argument written
                // below is always false.
                if (!eachItem.getContentNode().isHidden())
                {
                    // Argument order: escaped name, unquoted id, type looked up in
                    // ContentViewItemTypes, hidden flag, unquoted parent id, permission. The
                    // offline flag and the prompt follow.
                    js.append("category.addItem(new ContentViewItem('"
                            + StringEscapeUtils.escapeJavaScript(eachItem.getName()) + "',"
                            + eachItem.getId() + ",ContentViewItemTypes['"
                            + StringEscapeUtils.escapeJavaScript(type) + "'],"
                            + eachItem.getContentNode().isHidden() + "," + eachItem.getParentId() + ",'"
                            + permission + "',");

                    // Only reports carry a real offline flag; every other node type gets false.
                    if (eachItem.getContentNode().isReport())
                    {
                        Report reportItem = (Report) eachItem.getContentNode();
                        js.append(reportItem.isOffline() + ", ");
                    }
                    else
                    {
                        js.append("false, ");
                    }
                    js.append(jsPrompt.toString() + "));\n");
                }
            }

            // A category is pushed even when all its items were hidden, so the client can receive
            // empty categories.
            js.append("categories.push(category);\n");
            js.append("\n\n");
        }

        return js.toString();
    }
}
