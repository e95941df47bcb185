package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.GroupDirective;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortDirective;
import com.zennoza.rcl.crn.config.EnumerationAdapter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.Validate;
import org.dom4j.Element;

/**
 * This entity represents a reference to a data item of a query.
 */
public class QueryItemRef implements Serializable
{
  /**
   * alias of the referenced item
   */
  private String alias;

  /**
   * name of the referenced data item
   */
  private String refItem;

  /**
   * expression of the referenced item
   *
   * @see #getRefExpression()
   */
  private String refExpression = null;

  /**
   * defines which edge an item is located on (within a crosstab)
   */
  private String edgeLocation = null;

  private CssStyle style = null;

  private CssStyle bodyStyle = null;

  private CssStyle titleStyle = null;

  /**
   * REPORT SPEC: grouping
   */
  private GroupDirective groupDirective;

  /**
   * REPORT SPEC: sortDirective
   */
  private SortDirective sortDirective;

  /**
   * REPORT SPEC: rollupAggregate
   */
  private AggregateFunctionEnum aggregateFunction;

  /**
   * REPORT SPEC: regularAggregate
   */
  private RegularAggregateEnum regularAggregate;

  /**
   * REPORT SPEC: hasTopSummary
   */
  private boolean hasTopSummary = false;

  /**
   * aggregation used for the top summary
   */
  private AggregateFunctionEnum topSummaryAggregate = null;

  /**
   * REPORT SPEC: hasBottomSummary
   */
  private boolean hasBottomSummary = false;

  /**
   * aggregation used for the bottom summary
   */
  private AggregateFunctionEnum bottomSummaryAggregate = null;

  /**
   * Leaves refItem null. equals and hashCode dereference refItem, so it must be set before either
   * is used.
   */
  public QueryItemRef()
  {
  }

  public QueryItemRef(final String aRefItem)
  {
    // Validate.notEmpty throws IllegalArgumentException for a null or empty name.
    Validate.notEmpty(aRefItem, "Cannot create a data item with a null refItemValue");
    refItem = aRefItem;
  }

  @XmlAttribute
  public String getAlias()
  {
    return alias;
  }

  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  @XmlAttribute
  public String getRefItem()
  {
    return refItem;
  }

  public void setRefItem(String aRefItem)
  {
    refItem = aRefItem;
  }

  @XmlElement
  public CssStyle getBodyStyle()
  {
    return bodyStyle;
  }

  public void setBodyStyle(CssStyle aBodyStyle)
  {
    bodyStyle = aBodyStyle;
  }

  @XmlElement
  public CssStyle getStyle()
  {
    return style;
  }

  public void setStyle(CssStyle aStyle)
  {
    style = aStyle;
  }

  @XmlElement
  public CssStyle getTitleStyle()
  {
    return titleStyle;
  }

  public void setTitleStyle(CssStyle aTitleStyle)
  {
    titleStyle = aTitleStyle;
  }

  @XmlAttribute
  public String getEdgeLocation()
  {
    return edgeLocation;
  }

  public void setEdgeLocation(String aEdgeLocation)
  {
    edgeLocation = aEdgeLocation;
  }


  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    QueryItemRef that = (QueryItemRef) o;

    if (aggregateFunction != null ? !aggregateFunction.equals(that.aggregateFunction) :
        that.aggregateFunction != null)
    {
      return false;
    }
    if (alias != null ? !alias.equals(that.alias) : that.alias != null)
    {
      return false;
    }
    if (bodyStyle != null ? !bodyStyle.equals(that.bodyStyle) : that.bodyStyle != null)
    {
      return false;
    }
    if (edgeLocation != null ? !edgeLocation.equals(that.edgeLocation) : that.edgeLocation != null)
    {
      return false;
    }
    if (groupDirective != null ? !groupDirective.equals(that.groupDirective) : that.groupDirective != null)
    {
      return false;
    }
    if (refExpression != null ? !refExpression.equals(that.refExpression) : that.refExpression != null)
    {
      return false;
    }
    // refItem is compared without a null check, unlike every other field.
    if (!refItem.equals(that.refItem))
    {
      return false;
    }
    if (regularAggregate != null ? !regularAggregate.equals(that.regularAggregate) : that.regularAggregate != null)
    {
      return false;
    }
    if (sortDirective != null ? !sortDirective.equals(that.sortDirective) : that.sortDirective != null)
    {
      return false;
    }
    if (style != null ? !style.equals(that.style) : that.style != null)
    {
      return false;
    }
    if (titleStyle != null ? !titleStyle.equals(that.titleStyle) : that.titleStyle != null)
    {
      return false;
    }
    if (hasTopSummary != that.hasTopSummary)
    {
      return false;
    }
    if (topSummaryAggregate != null ? !topSummaryAggregate.equals(that.topSummaryAggregate) : that.topSummaryAggregate != null)
    {
      return false;
    }
    if (hasBottomSummary != that.hasBottomSummary)
    {
      return false;
    }
    if (bottomSummaryAggregate != null ? !bottomSummaryAggregate.equals(that.bottomSummaryAggregate) : that.bottomSummaryAggregate != null)
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    // Starts from refItem, so it throws NullPointerException while refItem is null. It covers
    // every field that equals compares, with 31 as the multiplier.
    int result = refItem.hashCode();
    result = 31 * result + (refExpression != null ? refExpression.hashCode() : 0);
    result = 31 * result + (edgeLocation != null ? edgeLocation.hashCode() : 0);
    result = 31 * result + (style != null ? style.hashCode() : 0);
    result = 31 * result + (bodyStyle != null ? bodyStyle.hashCode() : 0);
    result = 31 * result + (titleStyle != null ? titleStyle.hashCode() : 0);
    result = 31 * result + (groupDirective != null ? groupDirective.hashCode() : 0);
    result = 31 * result + (sortDirective != null ? sortDirective.hashCode() : 0);
    result = 31 * result + (aggregateFunction != null ? aggregateFunction.hashCode() : 0);
    result = 31 * result + (regularAggregate != null ? regularAggregate.hashCode() : 0);
    result = 31 * result + (hasTopSummary ? 1 : 0);
    result = 31 * result + (topSummaryAggregate != null ? topSummaryAggregate.hashCode() : 0);
    result = 31 * result + (hasBottomSummary ? 1 : 0);
    result = 31 * result + (bottomSummaryAggregate != null ? bottomSummaryAggregate.hashCode() : 0);
    return result;
  }

  /**
   * Utility factory method to create an instance of this class based on a {@link
   * org.dom4j.Element}
   *
   * @param aElement containing expected XML to create a QueryItemRef instance
   *
   * @return an instance of this class based on the data contained within the provided aElement argument
   */
  static public QueryItemRef createFromDomElement(Element aElement)
  {
    // Only refDataItem and edgeLocation are read; all other fields keep their defaults. A missing
    // refDataItem attribute throws IllegalArgumentException through the constructor.
    QueryItemRef ref = new QueryItemRef(aElement.attributeValue("refDataItem"));
    ref.setEdgeLocation(aElement.attributeValue("edgeLocation"));
    return ref;
  }

  /**
   * REPORT SPEC: grouping
   *
   * @return may return null
   */
    @XmlElement
  public GroupDirective getGroupDirective()
  {
    return groupDirective;
  }

  public void setGroupDirective(GroupDirective aGroupDirective)
  {
    groupDirective = aGroupDirective;
  }

  /**
   * REPORT SPEC: sortDirective
   *
   * @return may return null
   */
  @XmlElement
  public SortDirective getSortDirective()
  {
    return sortDirective;
  }

  public void setSortDirective(SortDirective aSortDirective)
  {
    sortDirective = aSortDirective;
  }

  /**
   * serialized as the rollupAggregate element
   *
   * @return may return null
   */
  @XmlElement(name = "rollupAggregate")
  @XmlJavaTypeAdapter(EnumerationAdapter.class)
  public AggregateFunctionEnum getAggregateFunction()
  {
    // Written under the name rollupAggregate, while regularAggregate has its own getter.
    return aggregateFunction;
  }

  public void setAggregateFunction(AggregateFunctionEnum aAggregateFunction)
  {
    aggregateFunction = aAggregateFunction;
  }

  /**
   * @see #regularAggregate
   */
  @XmlJavaTypeAdapter(EnumerationAdapter.class)
  public RegularAggregateEnum getRegularAggregate()
  {
    return regularAggregate;
  }

  /**
   * Package-private, unlike the other setters, so regularAggregate can only be changed from this
   * package.
   */
  void setRegularAggregate(RegularAggregateEnum aRegularAggregate)
  {
    regularAggregate = aRegularAggregate;
  }

  @XmlAttribute
  public String getRefExpression()
  {
    return refExpression;
  }

  public void setRefExpression(String aRefExpression)
  {
    refExpression = aRefExpression;
  }

  /**
   * @deprecated redundant with {@link #getHasSummary()}
   *
   * @return the same value as hasSummary, backwards compatibility
   */
  @XmlAttribute
  @Deprecated
  public boolean getIncludeInSummary()
  {
    // Always returns the same value as getHasSummary.
    return getHasTopSummary() || getHasBottomSummary();
  }

  /**
   * @return true if either a top or a bottom summary is enabled
   */
  @XmlAttribute
  public boolean getHasSummary()
  {
    return getHasTopSummary() || getHasBottomSummary();
  }

  /**
   * first, if the bottom summary is enabled, its aggregate is returned; otherwise, if the top summary is enabled, its
   * aggregate is returned.
   *
   * @return null if neither bottom nor top summaries are on
   */
  @XmlJavaTypeAdapter(EnumerationAdapter.class)
  public AggregateFunctionEnum getSummaryAggregate()
  {
    // The bottom summary wins when both are enabled. For example, top enabled with an aggregate
    // and bottom enabled with a null aggregate returns null. An aggregate set for a disabled
    // summary is never returned.
    if (hasBottomSummary)
    {
      return bottomSummaryAggregate;
    }
    else if (hasTopSummary)
    {
      return topSummaryAggregate;
    }
    else
    {
      return null;
    }
  }

  /**
   * @return true if a top summary should be included for this item, false otherwise
   *
   * @see #topSummaryAggregate
   */
  @XmlAttribute
  public boolean getHasTopSummary()
  {
    return hasTopSummary;
  }

  public void setHasTopSummary(boolean aHasTopSummary)
  {
    hasTopSummary = aHasTopSummary;
  }

  /**
   * @return <i>how</i> to generate the top summary for this item
   */
  @XmlJavaTypeAdapter(EnumerationAdapter.class)
  public AggregateFunctionEnum getTopSummaryAggregate()
  {
    return topSummaryAggregate;
  }

  public void setTopSummaryAggregate(AggregateFunctionEnum aTopSummaryAggregate)
  {
    topSummaryAggregate = aTopSummaryAggregate;
  }

  /**
   * @return true if a bottom summary should be included for this item, false otherwise
   *
   * @see #bottomSummaryAggregate
   */
  @XmlAttribute
  public boolean getHasBottomSummary()
  {
    return hasBottomSummary;
  }

  public void setHasBottomSummary(boolean aHasBottomSummary)
  {
    hasBottomSummary = aHasBottomSummary;
  }

  /**
   * @return <i>how</i> to generate the bottom summary for this item
   */
  @XmlJavaTypeAdapter(EnumerationAdapter.class)
  public AggregateFunctionEnum getBottomSummaryAggregate()
  {
    return bottomSummaryAggregate;
  }

  public void setBottomSummaryAggregate(AggregateFunctionEnum aBottomSummaryAggregate)
  {
    bottomSummaryAggregate = aBottomSummaryAggregate;
  }

  public String toString()
  {
    // Shows only refItem and refExpression, so refs that differ in style, grouping or summaries
    // print the same.
    return "Name[" + getRefItem() + "]:Expression[" + getRefExpression() + "]";
  }

  static final private long serialVersionUID = 1L;
}
