package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.reportspec.CrnList;
import com.zennoza.rcl.crn.reportspec.QueryItemRef;
import com.zennoza.rcl.crn.reportspec.RelationalInsertionPointEnum;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * <code>GroupContentDirective</code> adds or removes a grouping on a list column of a report.
 */
@XmlRootElement
public class GroupContentDirective extends AbstractContentDirective
{
    public static final String ADD_TYPE = "add-group";
    public static final String REMOVE_TYPE = "remove-group";
    private ContentDirectiveTypeEnum verb;
    private ContentLocator contentLocator;
    private ModifiableContentTypeEnum contentType;
    /**
     * Zero-based index into the list's current groups at which to insert; null switches placement
     * to anchorColumn and direction.
     */
    private Integer groupOrder;
    private String anchorColumn;
    private RelationalInsertionPointEnum direction;
    private boolean suppressGroupFooter = false;

    public GroupContentDirective()
    {
    }

    public GroupContentDirective(String aAction, String aContainer, String aRefItemName,
                                 ModifiableContentTypeEnum aContentType, Integer aGroupOrder)
    {
        this(aAction, aContainer, aRefItemName, aContentType, aGroupOrder, false);
    }

    public GroupContentDirective(String aAction, String aContainer, String aRefItemName,
        ModifiableContentTypeEnum aContentType, Integer aGroupOrder, boolean aSuppressGroupFooter)
    {
        verb = ContentDirectiveTypeEnum.parseFromName(aAction);
        contentLocator = new ContentLocator(aContainer, aRefItemName);
        contentType = aContentType;
        groupOrder = aGroupOrder;
        suppressGroupFooter = aSuppressGroupFooter;
    }

    public GroupContentDirective(String aAction, String aContainer, String aRefItemName, String aAnchorColumn,
                                 RelationalInsertionPointEnum aDirection, ModifiableContentTypeEnum aContentType)
    {
        verb = ContentDirectiveTypeEnum.parseFromName(aAction);
        contentLocator = new ContentLocator(aContainer, aRefItemName);
        anchorColumn = aAnchorColumn;
        contentType = aContentType;
        direction = aDirection;
    }

    public String getType()
    {
        return verb.getName();
    }

    public ContentDirectiveTypeEnum getEnumType()
    {
        return verb;
    }

    public ContentLocator getTarget()
    {
        return contentLocator;
    }

    public static final Log log = LogFactory.getLog(GroupContentDirective.class);

    /**
     * Does nothing and returns true when contentType is neither LIST_COLUMN nor null; returns
     * false only when the verb is neither ADD_GROUP nor REMOVE_GROUP.
     */
    public boolean applyToReport(CrnReport aReport)
    {
        String refItemName = contentLocator.getRefItemName();
        if (ModifiableContentTypeEnum.LIST_COLUMN.equals(contentType) || contentType == null)
        {
             log.debug("applying grouping for column [" + refItemName + "] for container [" + contentLocator.getContainerXpath() + "]");
             String containerXpath = contentLocator.getContainerXpath();
             CrnList list = aReport.getListObject(containerXpath);
             if (verb.equals(ContentDirectiveTypeEnum.ADD_GROUP))
             {
                 // Existing groups are read before inserting, so groupOrder is measured against
                 // the grouping as it stands now.
                 List<QueryItemRef> groups = list.getGroupByQueryItemRefs();
                 if (groupOrder ==  null)
                 {  // place the new group relative to the anchor column
                     list.addGroup(refItemName, direction, anchorColumn, null, suppressGroupFooter);
                 }
                 else if (groupOrder != null && groups.size() > 0)
                 {  // insert before the group at the given order, or after the last group
                     // Example with groups [region, year]: order 0 or 1 inserts before that group,
                     // order 5 inserts after year, the last group; a negative order makes
                     // groups.get throw IndexOutOfBoundsException.
                     if (groupOrder < groups.size())
                     {
                         QueryItemRef ref = groups.get(groupOrder);
                         list.addGroup(refItemName, RelationalInsertionPointEnum.BEFORE, ref.getRefItem(), null, suppressGroupFooter );
                     }
                     else
                     {
                         QueryItemRef ref = groups.get(groups.size() - 1);
                         list.addGroup(refItemName, RelationalInsertionPointEnum.AFTER, ref.getRefItem(), null, suppressGroupFooter );
                     }
                 }
                 else
                 {
                     // Reached when groupOrder is set but the list has no groups yet, so there is
                     // nothing to position against and the plain addGroup is used.
                     list.addGroup(refItemName, suppressGroupFooter);
                 }
             }
             else if (verb.equals(ContentDirectiveTypeEnum.REMOVE_GROUP))
             {
                 // Removal ignores groupOrder, direction and anchorColumn and identifies the group
                 // by column name alone.
                 list.removeGroup(refItemName);
             }
             else
             {
                 log.warn("there is no group type of " + getType());
                 return false;
             }
        }
        return true;
    }

    public boolean summaryRowDirty()
    {
        // Flags the summary row as affected for exactly the content types applyToReport acts on:
        // LIST_COLUMN or none given.
        return ModifiableContentTypeEnum.LIST_COLUMN.equals(contentType) || contentType == null;
    }

    public Element toDomElement(Branch aParent)
    {
        Element element = aParent.addElement("groupContent");
        element.addAttribute("action", verb.getName());
        // Without groupOrder, direction is required, and anchorColumn too unless direction is
        // BEGINNING or END; Validate throws IllegalArgumentException when either is missing.
        if (groupOrder == null)
        {
            Validate.notNull(direction);
            if (!direction.equals(RelationalInsertionPointEnum.BEGINNING) && !direction.equals(RelationalInsertionPointEnum.END))
            {
                Validate.notNull(anchorColumn, "Need to know the column reference off of which this new group should reside");
            }
            element.addAttribute("direction", direction.getName());
            element.addAttribute("anchor", anchorColumn);
        }
        element.addAttribute("refDataItem", contentLocator.getRefItemName());
        // The order attribute is written only for ADD_GROUP, so a remove directive with a
        // groupOrder serialises with neither order nor direction.
        if (groupOrder != null && verb.equals(ContentDirectiveTypeEnum.ADD_GROUP))
        {
            element.addAttribute("order", groupOrder.toString());
        }
        element.addAttribute("container", contentLocator.getContainerXpath());
        // A null contentType is written as LIST_COLUMN, matching how applyToReport and
        // summaryRowDirty treat null.
        element.addAttribute("contentType", contentType == null ? ModifiableContentTypeEnum.LIST_COLUMN.getName() :
            contentType.getName());
        return element;
    }

    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof GroupContentDirective))
        {
            return false;
        }

        GroupContentDirective that = (GroupContentDirective) o;

        if (anchorColumn != null ? !anchorColumn.equals(that.anchorColumn) : that.anchorColumn != null)
        {
            return false;
        }
        if (contentLocator != null ? !contentLocator.equals(that.contentLocator) : that.contentLocator != null)
        {
            return false;
        }
        if (contentType != null ? !contentType.equals(that.contentType) : that.contentType != null)
        {
            return false;
        }
        if (direction != null ? !direction.equals(that.direction) : that.direction != null)
        {
            return false;
        }
        if (groupOrder != null ? !groupOrder.equals(that.groupOrder) : that.groupOrder != null)
        {
            return false;
        }
        if (verb != that.verb)
        {
            return false;
        }

        return true;
    }

    /**
     * Hashes the same six fields equals compares, in a fixed order with multiplier 31 and 0 for
     * null.
     */
    public int hashCode()
    {
        int result;
        result = verb != null ? verb.hashCode() : 0;
        result = 31 * result + (contentLocator != null ? contentLocator.hashCode() : 0);
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + (groupOrder != null ? groupOrder.hashCode() : 0);
        result = 31 * result + (anchorColumn != null ? anchorColumn.hashCode() : 0);
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        return result;
    }

    public ContentDirectiveTypeEnum getVerb()
    {
        return verb;
    }

    public void setVerb(ContentDirectiveTypeEnum aVerb)
    {
        verb = aVerb;
    }

    public ContentLocator getContentLocator()
    {
        return contentLocator;
    }

    public void setContentLocator(ContentLocator aContentLocator)
    {
        contentLocator = aContentLocator;
    }

    public ModifiableContentTypeEnum getContentType()
    {
        return contentType;
    }

    public void setContentType(ModifiableContentTypeEnum aContentType)
    {
        contentType = aContentType;
    }

    public Integer getGroupOrder()
    {
        return groupOrder;
    }

    public void setGroupOrder(Integer aGroupOrder)
    {
        groupOrder = aGroupOrder;
    }

    public String getAnchorColumn()
    {
        return anchorColumn;
    }

    public void setAnchorColumn(String aAnchorColumn)
    {
        anchorColumn = aAnchorColumn;
    }

    public RelationalInsertionPointEnum getDirection()
    {
        return direction;
    }

    public void setDirection(RelationalInsertionPointEnum aDirection)
    {
        direction = aDirection;
    }
}
