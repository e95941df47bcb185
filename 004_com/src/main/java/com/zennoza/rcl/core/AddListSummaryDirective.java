package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.reportspec.CrnList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.dom4j.Branch;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A content manipulation directive which adds one or more summary rows to a list.
 * <p/>
 * A summary row is one or more summaries arranged horizontally across a row applying to a
 * specified group or overall to an entire list. One or more summary rows can be applied to a list
 * grouping. Each summary within a row can apply to a different dataitem.
 * <p/>
 */
public class AddListSummaryDirective extends AbstractContentDirective
    implements IContentManipulationDirective
{
  /**
   * applyToReport reports a missing list through this logger at error level and each added row at
   * debug level.
   */
  private static final Logger log = LoggerFactory.getLogger(AddListSummaryDirective.class);

  // ========================================================================
  // Instance Members
  // ========================================================================

  private String containerXPath;
  /**
   * Passed unchanged to every addSummaryRow call and written as the summaryRowAtTop attribute. No
   * constructor sets it, so it stays false unless setIsSummaryRowAtTop is called.
   */
  private boolean isSummaryRowAtTop = false;
  /**
   * One grouped summary row is added per name, in list order. An empty list adds no grouped rows,
   * which leaves at most the overall row.
   */
  private List<String> listGroupNames = new ArrayList<String>();
  /**
   * This list and the next two are read by the same index, so entry i of each describes one
   * summary cell. validateState rejects them unless all three have the same size.
   */
  private List<String> summaryColumnRefs = new ArrayList<String>();
  private List<String> summaryNewDataItemNames = new ArrayList<String>();
  private List<String> summaryNewDataItemExpressions = new ArrayList<String>();
  private RegularAggregateEnum regularAggregateEnum;
  private AggregateFunctionEnum aggregateFunction;
  /**
   * Optional styling passed to every summary row. When it is null, no css attribute is written.
   */
  private String cssValues;
  /**
   * The empty constructor leaves this false, but the constructors that omit the flag pass true.
   */
  private boolean isAddOverallListSummary;
  /**
   * Used only as the text of the overall, ungrouped row. Grouped rows are added without it.
   */
  private String label = "Overall";

  // ========================================================================
  // Constructors
  // ========================================================================

  /**
   * Empty constructor.
   */
  public AddListSummaryDirective()
  {
  }

  /**
   * @param aContainerXPath
   *          - XPath locator of the list to add the summary rows to.
   * @param aListGroupNames
   *          - List of the names of the list groups that this summary row is applied to.
   * @param aSummaryColumnRefs
   *          - List of the refs of the dataitems that this summary row is applied to.
   * @param aSummaryNewDataItemNames
   *          - List of new report level names for the new summary columns corresponding to the same
   *          indexed sequence of column refs.
   * @param aSummaryNewDataItemExpressions
   *          - List of new base expressions that determine the dataitems for each summary cell.
   * @param aRegularAggregateEnum
   *          - RA value that is used for all summary cells.
   * @param aAggregateFunction
   *          - AF value that is used for all summary cells.
   * @param aIsAddOverallListSummary
   *          - overall summary is computed as well
   * @param aLabel
   *          - label used in first cell
   */
  public AddListSummaryDirective(String aContainerXPath,
                                 List<String> aListGroupNames,
                                 List<String> aSummaryColumnRefs,
                                 List<String> aSummaryNewDataItemNames,
                                 List<String> aSummaryNewDataItemExpressions,
                                 RegularAggregateEnum aRegularAggregateEnum,
                                 AggregateFunctionEnum aAggregateFunction,
                                 Boolean aIsAddOverallListSummary,
                                 String aLabel)
  {
    this.containerXPath = aContainerXPath;
    // The lists are stored as given, not copied, so later changes made by the caller show through
    // in this directive.
    this.listGroupNames = aListGroupNames;
    this.summaryColumnRefs = aSummaryColumnRefs;
    this.summaryNewDataItemNames = aSummaryNewDataItemNames;
    this.summaryNewDataItemExpressions = aSummaryNewDataItemExpressions;
    this.regularAggregateEnum = aRegularAggregateEnum;
    this.aggregateFunction = aAggregateFunction;
    // The Boolean argument is unboxed into a primitive field, so passing null throws
    // NullPointerException.
    this.isAddOverallListSummary = aIsAddOverallListSummary;
    this.label = aLabel;
  }

  /**
   * Variant of constructor ommitting label (defaults to "Overall")
   * 
   * @param aContainerXPath
   * @param aListGroupNames
   * @param aSummaryColumnRefs
   * @param aSummaryNewDataItemNames
   * @param aSummaryNewDataItemExpressions
   * @param aRegularAggregateEnum
   * @param aAggregateFunction
   */
  public AddListSummaryDirective(String aContainerXPath,
                                 List<String> aListGroupNames,
                                 List<String> aSummaryColumnRefs,
                                 List<String> aSummaryNewDataItemNames,
                                 List<String> aSummaryNewDataItemExpressions,
                                 RegularAggregateEnum aRegularAggregateEnum,
                                 AggregateFunctionEnum aAggregateFunction)
  {
    // Turns the overall row on and uses "Overall", the same text as the field's default label.
    this(aContainerXPath, aListGroupNames, aSummaryColumnRefs, aSummaryNewDataItemNames,
         aSummaryNewDataItemExpressions, aRegularAggregateEnum, aAggregateFunction, true, "Overall");
  }

  /**
   * Single group name version of constructor
   * <p/>
   * For details of parameters, see main constructor.
   */
  public AddListSummaryDirective(String aContainerXPath,
                                 String aListGroupName,
                                 String[] aSummaryColumnRefs,
                                 String[] aSummaryNewDataItemNames,
                                 String[] aSummaryNewDataItemExpressions,
                                 RegularAggregateEnum aRegularAggregateEnum,
                                 AggregateFunctionEnum aAggregateFunction)
  {
    // Collections.singletonList is immutable, and Arrays.asList gives fixed-size views backed by
    // the arrays. Lists built here therefore cannot grow, and writes to the caller's arrays show
    // through.
    this(aContainerXPath, Collections.singletonList(aListGroupName),
         Arrays.asList(aSummaryColumnRefs), Arrays.asList(aSummaryNewDataItemNames),
         Arrays.asList(aSummaryNewDataItemExpressions), aRegularAggregateEnum, aAggregateFunction);
  }

  /**
   * Multiple group names version of the constructor.
   * <p/>
   * For details of the parameters, see the main constructor.
   */
  public AddListSummaryDirective(String aContainerXPath,
                                 String[] aListGroupNames,
                                 String[] aSummaryColumnRefs,
                                 String[] aSummaryNewDataItemNames,
                                 String[] aSummaryNewDataItemExpressions,
                                 RegularAggregateEnum aRegularAggregateEnum,
                                 AggregateFunctionEnum aAggregateFunction)
  {
    // Delegates to the seven-argument list constructor, so the overall row is added with the label
    // "Overall" by default.
    this(aContainerXPath, Arrays.asList(aListGroupNames), Arrays.asList(aSummaryColumnRefs),
         Arrays.asList(aSummaryNewDataItemNames), Arrays.asList(aSummaryNewDataItemExpressions),
         aRegularAggregateEnum, aAggregateFunction);
  }

  /**
   * Multiple group names version of the constructor with optional flag isAddOverallListSummary.
   * <p/>
   * For details of the parameters, see the main constructor.
   */
  public AddListSummaryDirective(String aContainerXPath,
                                 String[] aListGroupNames,
                                 String[] aSummaryColumnRefs,
                                 String[] aSummaryNewDataItemNames,
                                 String[] aSummaryNewDataItemExpressions,
                                 RegularAggregateEnum aRegularAggregateEnum,
                                 AggregateFunctionEnum aAggregateFunction,
                                 Boolean aIsAddOverallListSummary)
  {
    // Keeps the default label "Overall" but lets the caller decide whether the overall row is
    // added.
    this(aContainerXPath, Arrays.asList(aListGroupNames), Arrays.asList(aSummaryColumnRefs),
         Arrays.asList(aSummaryNewDataItemNames), Arrays.asList(aSummaryNewDataItemExpressions),
         aRegularAggregateEnum, aAggregateFunction, aIsAddOverallListSummary, "Overall");
  }

  /**
   * Multiple group names version of the constructor with optional flag isAddOverallListSummary and
   * label string.
   * <p/>
   * For details of the parameters, see the main constructor.
   */
  public AddListSummaryDirective(String aContainerXPath,
                                 String[] aListGroupNames,
                                 String[] aSummaryColumnRefs,
                                 String[] aSummaryNewDataItemNames,
                                 String[] aSummaryNewDataItemExpressions,
                                 RegularAggregateEnum aRegularAggregateEnum,
                                 AggregateFunctionEnum aAggregateFunction,
                                 Boolean aIsAddOverallListSummary,
                                 String aLabel)
  {
    // Each array becomes a fixed-size list view before everything is passed to the main
    // constructor.
    this(aContainerXPath, Arrays.asList(aListGroupNames), Arrays.asList(aSummaryColumnRefs),
         Arrays.asList(aSummaryNewDataItemNames), Arrays.asList(aSummaryNewDataItemExpressions),
         aRegularAggregateEnum, aAggregateFunction, aIsAddOverallListSummary, aLabel);
  }

  // ========================================================================
  // Accessors
  // ========================================================================

  public String getContainerXPath()
  {
    return containerXPath;
  }

  public void setContainerXPath(String aContainerXPath)
  {
    this.containerXPath = aContainerXPath;
  }

  public RegularAggregateEnum getRegularAggregateEnum()
  {
    return regularAggregateEnum;
  }

  public void setRegularAggregateEnum(RegularAggregateEnum aRegularAggregateEnum)
  {
    this.regularAggregateEnum = aRegularAggregateEnum;
  }

  public AggregateFunctionEnum getAggregateFunction()
  {
    return aggregateFunction;
  }

  public void setAggregateFunction(AggregateFunctionEnum aAggregateFunction)
  {
    this.aggregateFunction = aAggregateFunction;
  }

  public String getCssValues()
  {
    return cssValues;
  }

  public void setCssValues(String aCssValues)
  {
    this.cssValues = aCssValues;
  }

  public boolean getIsAddOverallListSummary()
  {
    return this.isAddOverallListSummary;
  }

  /**
   * The argument is unboxed, so null throws NullPointerException.
   */
  public void setIsAddOverallListSummary(Boolean aIsAddOverallListSummary)
  {
    this.isAddOverallListSummary = aIsAddOverallListSummary;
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
   * Returns the stored list itself. Changes made through it alter this directive, including its
   * equals and hashCode results.
   */
  public List<String> getListGroupNames()
  {
    return listGroupNames;
  }

  public void setListGroupNames(List<String> aListGroupNames)
  {
    this.listGroupNames = aListGroupNames;
  }

  public List<String> getSummaryColumnRefs()
  {
    return summaryColumnRefs;
  }

  public void setSummaryColumnRefs(List<String> aSummaryColumnRefs)
  {
    this.summaryColumnRefs = aSummaryColumnRefs;
  }

  public List<String> getSummaryNewDataItemNames()
  {
    return summaryNewDataItemNames;
  }

  public void setSummaryNewDataItemNames(List<String> aSummaryNewDataItemNames)
  {
    this.summaryNewDataItemNames = aSummaryNewDataItemNames;
  }

  public List<String> getSummaryNewDataItemExpressions()
  {
    return summaryNewDataItemExpressions;
  }

  public void setSummaryNewDataItemExpressions(List<String> aSummaryNewDataItemExpressions)
  {
    this.summaryNewDataItemExpressions = aSummaryNewDataItemExpressions;
  }

  public boolean isSummaryRowAtTop()
  {
    return isSummaryRowAtTop;
  }

  public void setIsSummaryRowAtTop(boolean aIsSummaryRowAtTop)
  {
    this.isSummaryRowAtTop = aIsSummaryRowAtTop;
  }

  // ========================================================================
  // Interface Implementation
  // ========================================================================

  @Override
  public String getType()
  {
    // Returns the enum constant's name(), the same constant that getEnumType returns.
    return ContentDirectiveTypeEnum.ADD_LIST_SUMMARY.name();
  }

  @Override
  public ContentDirectiveTypeEnum getEnumType()
  {
    return ContentDirectiveTypeEnum.ADD_LIST_SUMMARY;
  }

  @Override
  public ContentLocator getTarget()
  {
    // A new locator is built from the current containerXPath on each call, so it follows any later
    // setContainerXPath.
    return new ContentLocator(containerXPath);
  }

  @Override
  public Element toDomElement(Branch aParent)
  {
    // The lists are checked before anything is added to aParent. A size mismatch therefore throws
    // IllegalArgumentException without leaving a partial child behind.
    validateState();
    // Builds the root element with one attribute per scalar setting. The two booleans are written
    // as "true" or "false".
    Element addListGroup = aParent.addElement("addListSummary")
                                  .addAttribute("container", containerXPath)
                                  .addAttribute("regularAggregate", regularAggregateEnum.getName())
                                  .addAttribute("aggregateFunction", aggregateFunction.getName())
                                  .addAttribute("summaryRowAtTop",
                                                Boolean.toString(isSummaryRowAtTop))
                                  .addAttribute("addOverallListSummary",
                                                Boolean.toString(isAddOverallListSummary))
                                  .addAttribute("label", label);

    if (cssValues != null)
    {
      // The css attribute is written as given, like the other attributes; the XML writer escapes it.
      addListGroup.addAttribute("css", cssValues);
    }

    // Each group becomes an empty listGroup child that carries only its name, in list order.
    for (String eachGroupName : listGroupNames)
    {
      addListGroup.addElement("listGroup").addAttribute("name", eachGroupName);
    }

    // Walks the three summary lists by index. validateState has made them the same length, so
    // get(i) stays in range on all three. With refs [A, B] this writes two summarize children, and
    // the first pairs A with names.get(0) and expressions.get(0).
    for (int i = 0; i < summaryColumnRefs.size(); i++)
    {
      Element summarize = addListGroup.addElement("summarize")
                                      .addAttribute("refItem", summaryColumnRefs.get(i))
                                      .addAttribute("newDataItemName",
                                                    summaryNewDataItemNames.get(i));
      // The expression goes into a CDATA section, so its text is kept as-is and characters such as
      // < and & need no entity escaping.
      summarize.addElement("newDataItemExpr").addCDATA(summaryNewDataItemExpressions.get(i));
    }

    return addListGroup;
  }

  /**
   * Throws IllegalArgumentException, through commons-lang Validate, when any of the three summary
   * lists is null or their sizes differ. It does not check the group list, the aggregates or the
   * container XPath.
   */
  private void validateState()
  {
    Validate.notNull(summaryColumnRefs);
    Validate.notNull(summaryNewDataItemNames);
    Validate.notNull(summaryNewDataItemExpressions);
    Validate.isTrue((summaryColumnRefs.size() == summaryNewDataItemNames.size() && summaryColumnRefs.size() == summaryNewDataItemExpressions.size()),
                    "summaryColumnRefs, summaryNewDataItemNames " +
                        "& summaryNewDataItemExpressions must all have the same number of " +
                        "elements");
  }

  @Override
  public boolean applyToReport(CrnReport aReport)
  {
    validateState();
    // The list is looked up through the report by the stored XPath. When nothing matches, the
    // error is logged and false is returned before any row is added.
    CrnList crnList = aReport.getListObject(containerXPath);
    if (crnList == null)
    {
      log.error("failed to find crnList identified by containerXPath [" + containerXPath + "]");
      return false;
    }

    // Each toArray call below fills a new array of exactly this length, so every addSummaryRow
    // call gets its own arrays.
    int numSummaryColumns = summaryColumnRefs.size();

    // Adds one row per group name, each with the same cells, aggregates and css. With groups
    // [Region, Country] and the overall flag set, the list ends up with three new summary rows:
    // Region, then Country, then the ungrouped one.
    for (String eachListGroup : listGroupNames)
    {
      log.debug("adding summary row for listGroup [" + eachListGroup + "]");
      crnList.addSummaryRow(eachListGroup, isSummaryRowAtTop,
                            summaryColumnRefs.toArray(new String[numSummaryColumns]),
                            summaryNewDataItemNames.toArray(new String[numSummaryColumns]),
                            summaryNewDataItemExpressions.toArray(new String[numSummaryColumns]),
                            regularAggregateEnum, aggregateFunction, cssValues);
    }
    // summary for the entire list (not for each group)
    if ( isAddOverallListSummary ) {
      if ( log.isDebugEnabled() ) {
        log.debug("AddListSummaryDirective - Adding ungrouped summary row.");
      }
      // The ungrouped row passes null as the group, then adds the label and a trailing null, so it
      // goes through a different addSummaryRow overload from the grouped rows.
      crnList.addSummaryRow(null, isSummaryRowAtTop, label,
                            summaryColumnRefs.toArray(new String[numSummaryColumns]),
                            summaryNewDataItemNames.toArray(new String[numSummaryColumns]),
                            summaryNewDataItemExpressions.toArray(new String[numSummaryColumns]),
                            regularAggregateEnum, aggregateFunction, cssValues, null);
    }
    // True means the list was found and every requested row was handed to it. Nothing here checks
    // what addSummaryRow did with them.
    return true;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    // Uses instanceof, so an instance of a subclass can compare equal to one of this class.
    if (!(o instanceof AddListSummaryDirective))
      return false;

    AddListSummaryDirective that = (AddListSummaryDirective) o;

    // Compares the same eleven fields that hashCode mixes, so equal objects get equal hash codes.
    // Lists compare element by element in order, so a singletonList and an Arrays.asList holding
    // the same single name are equal.
    if (isSummaryRowAtTop != that.isSummaryRowAtTop)
      return false;
    if (containerXPath != null ? !containerXPath.equals(that.containerXPath) : that.containerXPath != null)
      return false;
    if (listGroupNames != null ? !listGroupNames.equals(that.listGroupNames) : that.listGroupNames != null)
      return false;
    if (summaryColumnRefs != null ? !summaryColumnRefs.equals(that.summaryColumnRefs) : that.summaryColumnRefs != null)
      return false;
    if (summaryNewDataItemNames != null ? !summaryNewDataItemNames.equals(that.summaryNewDataItemNames) : that.summaryNewDataItemNames != null)
      return false;
    if (summaryNewDataItemExpressions != null ? !summaryNewDataItemExpressions.equals(that.summaryNewDataItemExpressions) : that.summaryNewDataItemExpressions != null)
      return false;
    if (regularAggregateEnum != null ? !regularAggregateEnum.equals(that.regularAggregateEnum) : that.regularAggregateEnum != null)
      return false;
    if (aggregateFunction != null ? !aggregateFunction.equals(that.aggregateFunction) : that.aggregateFunction != null)
      return false;
    if (isAddOverallListSummary != that.isAddOverallListSummary)
      return false;
    if (label != null ? !label.equals(that.label) : that.label != null)
      return false;
    return cssValues != null ? cssValues.equals(that.cssValues) : that.cssValues == null;
  }

  @Override
  public int hashCode()
  {
    // Combines the fields by multiplying by 31 at each step, counting null as 0 and each boolean
    // as 1 or 0. Lists hash by content, so changing a stored list changes the result.
    int result = containerXPath != null ? containerXPath.hashCode() : 0;
    result = 31 * result + (isSummaryRowAtTop ? 1 : 0);
    result = 31 * result + (listGroupNames != null ? listGroupNames.hashCode() : 0);
    result = 31 * result + (summaryColumnRefs != null ? summaryColumnRefs.hashCode() : 0);
    result = 31 * result + (summaryNewDataItemNames != null ? summaryNewDataItemNames.hashCode() : 0);
    result = 31 * result + (summaryNewDataItemExpressions != null ? summaryNewDataItemExpressions.hashCode() : 0);
    result = 31 * result + (regularAggregateEnum != null ? regularAggregateEnum.hashCode() : 0);
    result = 31 * result + (aggregateFunction != null ? aggregateFunction.hashCode() : 0);
    result = 31 * result + (cssValues != null ? cssValues.hashCode() : 0);
    result = 31 * result + (isAddOverallListSummary ? 1 : 0);
    result = 31 * result + (label != null ? label.hashCode() : 0);
    return result;
  }

}
