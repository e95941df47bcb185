package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortEnum;
import org.json.JSONObject;

import java.io.Serializable;

import org.apache.commons.collections.Predicate;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * This entity represents the <code>&lt;dataItem&gt;&lt;/dataItem&gt;</code> element which can be defined within a
 * <code>&lt;query&gt;&lt;/query&gt;</code> element.
 */
public class QueryDataItem implements Serializable
{
  /**
   * Predicate that can be used to test whether a QueryDataItem is visible on a page
   */
  public static final Predicate isVisiblePredicate = new Predicate()
  {
    public boolean evaluate(Object anObject)
    {
      // Casts without a check, so any object that is not a QueryDataItem throws ClassCastException
      // and a null element throws NullPointerException.
      return ((QueryDataItem) anObject).isVisible();
    }
  };

  /**
   * Predicate that matches a QueryDataItem whose name equals a given string.
   *
   * @see QueryDataItem#name
   */
  public static class ByNamePredicate implements Predicate
  {
    private String name;

    /**
     * @param aName the name a {@link QueryDataItem} must have to be matched
     *
     * @see QueryDataItem#name
     */
    public ByNamePredicate(String aName)
    {
      name = aName;
    }

    /**
     * checks if the name of a QueryDataItem matches the search criteria given to the constructor
     *
     * @return true if the QueryDataItem's name matches this criteria.
     *
     * @see QueryDataItem#getName
     */
    public boolean evaluate(Object object)
    {
      // The item's name is dereferenced, so an item with a null name throws NullPointerException.
      // A predicate built with a null name matches no item that has a name.
      return ((QueryDataItem) object).getName().equals(name);
    }
  }

  /**
   * aggregation function or "rule"
   */
  private AggregateFunctionEnum aggregate;

  /**
   * aggregation function used for rollups
   */
  private RegularAggregateEnum rollupAggregate;

  /**
   * name attribute
   */
  private String name;

  /**
   * sort direction for the dataItem itself
   */
  private SortEnum preSort;

  /**
   * represents the entire expression defined for this dataItem
   */
  private String expression;

  /**
   * client facing name, label attribute
   */
  private String label;

  /**
   * Stays false for both constructors; only createFromDomElement assigns it from the spec.
   */
  private boolean isVisible;

  /**
   * creates an instance with a name and expression for this data item
   *
   * @param aName used to reference this dataItem's expression ("Revenue")
   * @param aExpression defines how to populate the dataItem's value
   */
  public QueryDataItem(String aName, String aExpression)
  {
    name = aName;
    expression = aExpression;
  }

  /**
   * full constructor
   *
   * @param aName used to reference this dataItem's expression ("Revenue")
   * @param aExpression defines how to populate the dataItem's value
   * @param aLabel "display name" (client facing)
   * @param aAggregate defines the aggregation function ("sum", or how this data values should be aggregated)
   * @param aRollupAggregate defines the aggregation function used for rollups ("sum")
   * @param aPreSort defines the sort direction of this dataItem
   */
  public QueryDataItem(String aName, String aExpression, String aLabel, AggregateFunctionEnum aAggregate,
                            RegularAggregateEnum aRollupAggregate, SortEnum aPreSort)
  {
    name = aName;
    expression = aExpression;
    label = aLabel;
    aggregate = aAggregate;
    rollupAggregate = aRollupAggregate;
    preSort = aPreSort;
  }

  public AggregateFunctionEnum getAggregate()
  {
    return aggregate;
  }

  public void setAggregate(AggregateFunctionEnum aAggregate)
  {
    aggregate = aAggregate;
  }

  public RegularAggregateEnum getRollupAggregate()
  {
    return rollupAggregate;
  }

  public void setRollupAggregate(RegularAggregateEnum aRollupAggregate)
  {
    rollupAggregate = aRollupAggregate;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String aName)
  {
    name = aName;
  }

  public SortEnum getPreSort()
  {
    return preSort;
  }

  public void setPreSort(SortEnum aPreSort)
  {
    this.preSort = aPreSort;
  }

  public String getExpression()
  {
    return expression;
  }

  public void setExpression(String aExpression)
  {
    expression = aExpression;
  }

  public boolean isVisible()
  {
    return isVisible;
  }

  public void setVisible(boolean aVisible)
  {
    isVisible = aVisible;
  }

  public String getLabel()
  {
    return label;
  }

  public void setLabel(String aLabel)
  {
    label = aLabel;
  }

  /**
   * Factory method to create an instance of this class based on a {@link
   * org.dom4j.Element}
   *
   * @param anElement containing expected XML to create a QueryDataItem instance
   * @param aQueryName the name of the query to which this data item is attached
   * @param aCalculateIsVisibleInfo whether to determine if the data item is visible on a layout
   *
   * @return an instance of this class based on the data contained within the provided anElement argument
   */
  static public QueryDataItem createFromDomElement(Element anElement, String aQueryName, boolean aCalculateIsVisibleInfo)
  {
    // A null element yields null rather than an exception, so callers must check the result.
    if (anElement == null)
    {
      return null;
    }

    // Missing aggregate and rollupAggregate attributes are parsed as "automatic". The sort
    // attribute has no default, so the parser receives null when it is absent.
    final AggregateFunctionEnum aggregateAttr =
            AggregateFunctionEnum.parseFromCrnValue(anElement.attributeValue("aggregate", "automatic"));
    final RegularAggregateEnum rollupAggregateAttr =
            RegularAggregateEnum.parseFromReportSpecValue(anElement.attributeValue("rollupAggregate", "automatic"));
    final SortEnum preSortAttr = SortEnum.parseFromCrnValue(anElement.attributeValue("sort"));

    // A dataItem without an expression child makes selectSingleNode return null, and getText then
    // throws NullPointerException.
    final String expressionText = anElement.selectSingleNode("expression").getText();
    QueryDataItem queryDataItem = new QueryDataItem(anElement.attributeValue("name"),
                                                         expressionText,
                                                         anElement.attributeValue("label"),
                                                         aggregateAttr,
                                                         rollupAggregateAttr,
                                                         preSortAttr);
    if (aCalculateIsVisibleInfo)
    {
      // For query "Q1" and item "Revenue" this matches any element under a report page with
      // refDataItem="Revenue" nested inside an element with refQuery="Q1". Both names are inserted
      // between double quotes exactly as given.
      final String visualRefXpath =
              "/report/layouts/layout/reportPages/descendant::page/descendant::" +
              "*[@refQuery=\"" + aQueryName + "\"]/descendant::" +
              "*[@refDataItem=\"" + queryDataItem.getName() + "\"]";

      // The search runs over the whole document, so the element must belong to one.
      Element visualRef = (Element) anElement.getDocument().selectSingleNode(visualRefXpath);

      /*
       * if there is any visual reference to the data item (report page stuff), then we'll consider it 'visible'
       */
      queryDataItem.setVisible(visualRef != null);
    }
    else
    {
      // Without the layout search every item counts as visible.
      queryDataItem.setVisible(true);
    }
    return queryDataItem;
  }

  /**
   * Generates a dom element that represents this data item.
   *
   * @return an Element instance of this
   *
   */
  public Element toXMLElement()
  {
    // The element is created detached; the caller attaches it. Visibility is not written out.
    final Element dataItemElement = new DefaultElement("dataItem");

    dataItemElement.addAttribute("name", name);
    if (label != null)
    {
      dataItemElement.addAttribute("label", label);
    }
    // Optional attributes are only written when set, so reading the element back yields
    // "automatic" aggregates and a null sort.
    if (aggregate != null)
    {
      dataItemElement.addAttribute("aggregate", aggregate.getCrnValue());
    }
    if (rollupAggregate != null)
    {
      dataItemElement.addAttribute("rollupAggregate", rollupAggregate.getReportSpecValue());
    }
    if (preSort != null)
    {
      dataItemElement.addAttribute("sort", preSort.getCrnValue());
    }
    dataItemElement.addElement("expression").setText(expression);

    return dataItemElement;
  }

  /**
   * @return a JSON representation of this data item
   */
  public JSONObject toJSONObject() throws Exception
  {
    JSONObject jsonObject = new JSONObject();

    jsonObject.put("name", getName());
    jsonObject.put("expression", getExpression());
    jsonObject.put("label", getLabel());
    // Set enums are written as their type name plus the enum name, e.g.
    // AggregateFunctionEnum.<name>. An unset aggregate becomes the text "null", not a JSON null.
    jsonObject.put("aggregate", getAggregate() != null
                                             ? "AggregateFunctionEnum." + getAggregate().getName()
                                             : "null");
    jsonObject.put("rollupAggregate", getRollupAggregate() != null
                                                   ? "RegularAggregateEnum." + getRollupAggregate().getName()
                                                   : "null");
    jsonObject.put("preSort", getPreSort() != null
                                      ? "SortEnum." + getPreSort().getName()
                                      : null);


    return jsonObject;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object anObject)
  {
    // Label takes no part in equality or hashing, so items that differ only in label are equal.
    if (this == anObject)
    {
      return true;
    }
    if (anObject == null || getClass() != anObject.getClass())
    {
      return false;
    }

    final QueryDataItem that = (QueryDataItem) anObject;

    if (isVisible != that.isVisible)
    {
      return false;
    }
    if (aggregate != null ? !aggregate.equals(that.aggregate) : that.aggregate != null)
    {
      return false;
    }
    if (expression != null ? !expression.equals(that.expression) : that.expression != null)
    {
      return false;
    }
    if (name != null ? !name.equals(that.name) : that.name != null)
    {
      return false;
    }
    if (preSort != null ? !preSort.equals(that.preSort) : that.preSort != null)
    {
      return false;
    }
    if (rollupAggregate != null ? !rollupAggregate.equals(that.rollupAggregate) : that.rollupAggregate != null)
    {
      return false;
    }

    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // Uses the same fields as equals, excluding label, with 29 as the multiplier, so equal items
    // hash alike.
    int result = (aggregate != null ? aggregate.hashCode() : 0);
    result = 29 * result + (rollupAggregate != null ? rollupAggregate.hashCode() : 0);
    result = 29 * result + (name != null ? name.hashCode() : 0);
    result = 29 * result + (preSort != null ? preSort.hashCode() : 0);
    result = 29 * result + (expression != null ? expression.hashCode() : 0);
    result = 29 * result + (isVisible ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Shows only the name, so items that differ in other fields print the same.
    return "QueryDataItem { name = [" + this.name + "]}";
  }

  static final private long serialVersionUID = 1L;
}
