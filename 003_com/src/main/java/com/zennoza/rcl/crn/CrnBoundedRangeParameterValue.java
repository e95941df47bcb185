package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.IBoundRangeParmValueItem;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IParmValueItem;
import com.zalvaza.cogfusion.ISimpleParmValueItem;

import java.io.Serializable;

/**
 * Abstracts interactions with Cognos Content Manager's BoundRangeParmValueItem
 */
public class CrnBoundedRangeParameterValue implements
                                          ICrnParameterValue,
                                          Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Defaults to true, matching the Content Manager default; only constructors with an inclusive
   * flag change it.
   */
  private boolean isInclusive = true;
  private CrnSimpleParameterValue start;
  private CrnSimpleParameterValue end;

  /**
   * <strong>NOTE:</strong> The inclusive attribute defaults to TRUE within the CM
   * @see #CrnBoundedRangeParameterValue(String, String, boolean)
   */
  public CrnBoundedRangeParameterValue(CrnSimpleParameterValue aStart,
                                       CrnSimpleParameterValue aEnd)
  {
    start = aStart;
    end = aEnd;
  }

  /**
   * <strong>NOTE:</strong> The inclusive attribute defaults to TRUE within the CM
   * @see #CrnBoundedRangeParameterValue(String, String, boolean)
   */
  public CrnBoundedRangeParameterValue(String aStartValue,
                                       String aEndValue)
  {
    this(aStartValue, aEndValue, true);
  }

  /**
   * Creates a bounded range value that performs a 'BETWEEN' filter on the
   * provided values using the given 'inclusive' rule.
   * @param aStartValue
   * @param aEndValue
   * @param aIsInclusive TRUE if the filter should be inclusive on the boundaries, FALSE for exclusive.
   */
  public CrnBoundedRangeParameterValue(String aStartValue,
                                       String aEndValue,
                                       boolean aIsInclusive)
  {
    // A this(...) call must come first, so the flag is set after the bounds are built.
    this(new CrnSimpleParameterValue(aStartValue),
         new CrnSimpleParameterValue(aEndValue));
    isInclusive = aIsInclusive;
  }

  /**
   * Creates a "use-display" BETWEEN filter.
   * <p><strong>NOTE:</strong> The inclusive attribute defaults to TRUE within the CM.
   * @param aStartDisplayValue
   * @param aStartUseValue
   * @param aEndDisplayValue
   * @param aEndUseValue
   */
  public CrnBoundedRangeParameterValue(String aStartDisplayValue,
                                       String aStartUseValue,
                                       String aEndDisplayValue,
                                       String aEndUseValue)
  {
    // Use-display form; inclusive stays at its default of true.
    this(new CrnSimpleParameterValue(aStartDisplayValue, aStartUseValue),
         new CrnSimpleParameterValue(aEndDisplayValue, aEndUseValue));
  }

  public CrnBoundedRangeParameterValue(ISimpleParmValueItem aStart,
                                       ISimpleParmValueItem aEnd,
                                       boolean aInclusive)
  {
    // Each raw bound is wrapped in its own new simple value.
    start = new CrnSimpleParameterValue(aStart);
    end = new CrnSimpleParameterValue(aEnd);
    isInclusive = aInclusive;
  }

  public CrnBoundedRangeParameterValue(IBoundRangeParmValueItem aRawCrnValueItem)
  {
    this(aRawCrnValueItem.getStart(),
         aRawCrnValueItem.getEnd(),
         aRawCrnValueItem.getInclusive().booleanValue());
  }

  @Override
  public IParmValueItem asParamValueItem(ICognosSession aCognosSession)
  {
    IBoundRangeParmValueItem rangePvi = aCognosSession.getFactory()
                                                      .newBoundRangeParmValueItem();

    // A null bound is left unset on the raw item instead of being written as null.
    if (start != null) rangePvi.setStart((ISimpleParmValueItem) start.asParamValueItem(aCognosSession));
    if (end != null) rangePvi.setEnd((ISimpleParmValueItem) end.asParamValueItem(aCognosSession));

    // The inclusive flag is always written, even when both bounds are null.
    rangePvi.setInclusive(isInclusive);

    return rangePvi;
  }

  @Override
  public boolean equals(Object anObject)
  {
    if (this == anObject) return true;
    if (anObject == null || getClass() != anObject.getClass()) return false;

    CrnBoundedRangeParameterValue that = (CrnBoundedRangeParameterValue) anObject;

    // Uses the same three fields as hashCode, so equal objects hash alike.
    if (isInclusive != that.isInclusive) return false;
    if (end != null ? !end.equals(that.end) : that.end != null) return false;
    if (start != null ? !start.equals(that.start) : that.start != null)
    return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    // Example: inclusive with both bounds null gives 1, then 29, then 841.
    int result = isInclusive ? 1 : 0;
    result = 29 * result + (start != null ? start.hashCode() : 0);
    result = 29 * result + (end != null ? end.hashCode() : 0);
    return result;
  }

  public CrnSimpleParameterValue getEnd()
  {
    return end;
  }

  public void setEnd(CrnSimpleParameterValue aEnd)
  {
    end = aEnd;
  }

  public CrnSimpleParameterValue getStart()
  {
    return start;
  }

  public void setStart(CrnSimpleParameterValue aStart)
  {
    start = aStart;
  }

  /**
   * @return TRUE if the filter is inclusive on the range boundaries, FALSE for exclusive.
   */
  @Override
  public boolean isInclusive()
  {
    return isInclusive;
  }

  /**
   * Use to change the 'inclusive' flag on the range boundaries.
   * @param aInclusive  TRUE for inclusive, FALSE for exclusive
   */
  public void setIsInclusive(boolean aInclusive)
  {
    isInclusive = aInclusive;
  }

  @Override
  public String toString()
  {
    // A null bound prints as "null", e.g. "[null to 5]".
    return "["+start+" to "+end+"]";
  }
}
