package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * A content manipulation directive which adds a page group to a named pageSet of a report.
 */
public class AddPageSetGroupDirective extends AbstractContentDirective
    implements IContentManipulationDirective
{

  public static final Log log = LogFactory.getLog(AddPageSetGroupDirective.class);

  /**
   * Used as the receiver of equals during the search, so it must be set before applyToReport
   * whenever the spec has any pageSet.
   */
  private String pageSetName;
  /**
   * When this is null, the new pageGroup gets no refDataItem and no sort list, and sortItem is
   * ignored.
   */
  private String groupItem;
  private String sortItem;
  private String detailSortItem;

  public String getPageSetName()
  {
    return pageSetName;
  }

  public void setPageSetName(String aPageSetName)
  {
    pageSetName = aPageSetName;
  }

  public String getGroupItem()
  {
    return groupItem;
  }

  public void setGroupItem(String aGroupItem)
  {
    groupItem = aGroupItem;
  }

  public String getSortItem()
  {
    return sortItem;
  }

  public void setSortItem(String aSortItem)
  {
    sortItem = aSortItem;
  }

  public String getDetailSortItem()
  {
    return detailSortItem;
  }

  public void setDetailSortItem(String aDetailSortItem)
  {
    detailSortItem = aDetailSortItem;
  }

  @Override
  public boolean applyToReport(CrnReport aReport)
  {
    Element pageSetItem = findPageSetElement(aReport, pageSetName);
    if (pageSetItem == null)
    {
      log.error("failed to find pageSet named [" + pageSetName + "]");
      return false;
    }
    // An existing pageGroups element is reused, and only a missing one is created.
    Element pageGroupsItem = pageSetItem.element("pageGroups");
    if (pageGroupsItem == null)
    {
      pageGroupsItem = pageSetItem.addElement("pageGroups");
    }
    // A new pageGroup is appended on every call, so applying the same directive twice leaves two
    // page groups.
    Element pageGroupItem = pageGroupsItem.addElement("pageGroup");
    if (groupItem != null)
    {
      pageGroupItem.addAttribute("refDataItem", groupItem);
      if (sortItem != null)
      {
        pageGroupItem.addElement("sortList").addElement("sortItem").
            addAttribute("refDataItem", sortItem);
      } else
      {
        // Without a sortItem, the group is sorted on its own grouping item.
        pageGroupItem.addElement("sortList").addElement("sortItem").
            addAttribute("refDataItem", groupItem);
      }
    }
    if (detailSortItem != null)
    {
      // The detail sort goes on the pageSet's own sortList, not on the page group's. element()
      // returns the first such child, and the new sortItem is appended after any existing ones.
      Element detailSortList = pageSetItem.element("sortList");
      if (detailSortList == null)
      {
        detailSortList = pageSetItem.addElement("sortList");
      }
      detailSortList.addElement("sortItem").addAttribute("refDataItem", detailSortItem);
    }
    return true;
  }

  /**
   * Find the pageSet element with the given name.
   *
   * @param aReport - the report whose spec is searched.
   * @param aPageName   - the exact name of the pageSet.
   * @return the matching pageSet element, or null if there is none.
   */
  @SuppressWarnings({ "unchecked" })
  private Element findPageSetElement(CrnReport aReport, String aPageName)
  {
    Document xmlDocument = aReport.getReportSpecDocument();
    // The descendant step matches pageSets at any depth under each layout. The method suppresses
    // unchecked warnings because selectNodes returns a raw List.
    List elements = xmlDocument.selectNodes("/report/layouts/layout//pageSet");

    Iterator<Element> iterator = elements.iterator();
    while (iterator.hasNext())
    {
      Element element = iterator.next();
      // Returns the first match in document order, so a later pageSet with the same name is never
      // used.
      if (aPageName.equals(element.attributeValue("name")))
      {
        return element;
      }
    }
    return null;
  }

  @Override
  public String getType()
  {
    return ContentDirectiveTypeEnum.ADD_PAGE_SET.getName();
  }

  @Override
  public ContentDirectiveTypeEnum getEnumType()
  {
    return ContentDirectiveTypeEnum.ADD_PAGE_SET;
  }


  @Override
  public ContentLocator getTarget()
  {
    // The locator is fixed and does not depend on pageSetName.
    return new ContentLocator("/report/layouts/layout/reportPages/");
  }

  @Override
  public Element toDomElement(Branch aParent)
  {
    // Null settings are written as empty strings, so a missing value and an empty value look the
    // same in the output.
    Element addPageSetGroupRoot = aParent.addElement("addPageSetGroup")
                                         .addAttribute("pageSetName",
                                                       pageSetName != null ? pageSetName : "")
                                         .addAttribute("groupItem",
                                                       groupItem != null ? groupItem : "")
                                         .addAttribute("sortItem",
                                                       sortItem != null ? sortItem : "")
                                         .addAttribute("detailSortItem",
                                                       detailSortItem != null ? detailSortItem : "");

    return addPageSetGroupRoot;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    // Compares classes with getClass, so a subclass instance never equals one of this class.
    if (o == null || getClass() != o.getClass())
      return false;

    AddPageSetGroupDirective that = (AddPageSetGroupDirective) o;

    if (pageSetName != null ? !pageSetName.equals(that.pageSetName) : that.pageSetName != null)
      return false;
    if (groupItem != null ? !groupItem.equals(that.groupItem) : that.groupItem != null)
      return false;
    if (sortItem != null ? !sortItem.equals(that.sortItem) : that.sortItem != null)
      return false;
    if (detailSortItem != null ? !detailSortItem.equals(that.detailSortItem) : that.detailSortItem != null)
      return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = pageSetName != null ? pageSetName.hashCode() : 0;
    result = 31 * result + (groupItem != null ? groupItem.hashCode() : 0);
    result = 31 * result + (sortItem != null ? sortItem.hashCode() : 0);
    result = 31 * result + (detailSortItem != null ? detailSortItem.hashCode() : 0);
    return result;
  }
}
