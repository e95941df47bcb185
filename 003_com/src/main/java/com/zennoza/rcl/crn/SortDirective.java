/*
 * Holds one sort directive from a CRN file: a direction, plus either an order rank with an
 * optional overrideRef and preSort flag, or an anchor column and insertion point for relational
 * placement. JAXB binds it through the annotated getters and EnumerationAdapter, while toXml
 * writes the same data by hand in one of two shapes. The direction is stored as a SortEnum, and
 * the int constants ASCENDING and DESCENDING are converted to and from it by the two protected
 * helpers. byOrderComparator sorts lists of directives by their order rank.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.crn.config.EnumerationAdapter;
import com.zennoza.rcl.crn.reportspec.RelationalInsertionPointEnum;

import java.io.Serializable;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This class represents the <sort> directive specified in a CRN file.
 * Instances of this class are Java-Bean friendly.
 */
public class SortDirective
   implements Serializable
    {

    //-------------------------------------------------------------------------------
    // CONSTANTS
    //-------------------------------------------------------------------------------

    public static final Comparator byOrderComparator = new Comparator()
        {
        // Puts null entries ahead of every non-null entry, then sorts by ascending order rank. For
        // example, ranks 3, null and 1 sort as null, 1, 3. Only the sign of the returned
        // difference matters to callers.
        public int compare(Object aLhs, Object aRhs)
            {
            // Both casts run before the null checks; casting null succeeds, but an element of
            // another type throws ClassCastException here.
            SortDirective lhs = (SortDirective) aLhs;
            SortDirective rhs = (SortDirective) aRhs;
            // We want Nulls at the BEGINNING of the list.
            if (lhs == null && rhs == null)
                {
                return 0;
                }
            if (lhs == null)
                {
                return -1;
                }
            if (rhs == null)
                {
                return 1;
                }
            return lhs.getOrder()- rhs.getOrder();
            }
        };

    /** Constant for ascending. */
    public static final int ASCENDING = 0;

    /** Constant for descending. */
    public static final int DESCENDING = 1;

    /** The maximum order integer value. */
    public static final int MAX_ORDER = Integer.MAX_VALUE;

    //-------------------------------------------------------------------------------
    // MEMBERS
    //-------------------------------------------------------------------------------

    /** The sort crn value. */
    private SortEnum sortDirection;

    /** Optional rank that can be assigned to determine ordering of multiple sort directives. */
    private int order;

    /** The overrideRef is the reference to the column or folder that overrides this sort directive.
    *   If null then this object doesn't have override to other objects.  */
    private String overrideRef = null;
    /**
     * anchorColumn and insertionPoint describe a relational placement that takes the place of
     * order. toXml writes them only when insertionPoint is non-null, and equals and hashCode
     * ignore both.
     */
    private String anchorColumn = null;
    private RelationalInsertionPointEnum insertionPoint = null;

    /** flag to indicate whether to do a pre-sort. */
    private boolean preSort;

    //-------------------------------------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------------------------------------

    public SortDirective(int aOrder)
        {
        // The direction defaults to ascending, overrideRef stays null and preSort stays false.
        this(SortEnum.SORT_ASCENDING, aOrder);
        }

    public SortDirective(SortEnum aSortDirection)
        {
        // Without a rank, order is Integer.MAX_VALUE (the same as MAX_ORDER), so byOrderComparator
        // places this directive after any directive with a smaller non-negative order.
        this(aSortDirection, Integer.MAX_VALUE);
        }

    public SortDirective(SortEnum aSortDirection, int aOrder)
        {
        this(aSortDirection, aOrder, null);
        }

    public SortDirective(SortEnum aSortDirection, int aOrder, String aOverrideRef)
        {
        this(aSortDirection, aOrder, aOverrideRef, false);
        }

    /**
     * Every constructor that takes an order and a SortEnum chains to this one.
     */
    public SortDirective(SortEnum aSortDirection, int aOrder, String aOverrideRef, boolean aPreSort)
        {
        sortDirection = aSortDirection;
        order = aOrder;
        overrideRef = aOverrideRef;
        preSort = aPreSort;
        }

    /**
     * In the placement form, order stays 0, overrideRef stays null and preSort stays false.
     * insertionPoint must be non-null for toXml to write this shape.
     */
    public SortDirective(SortEnum aSortDirection, String aAnchorColumn, RelationalInsertionPointEnum aInsertionPoint)
        {
        sortDirection = aSortDirection;
        anchorColumn = aAnchorColumn;
        insertionPoint = aInsertionPoint;
        }

    public SortDirective(SortEnum aSortDirection, RelationalInsertionPointEnum aInsertionPoint)
        {
        // The anchor column becomes the empty string rather than null, so toXml writes
        // anchorColumn="" when insertionPoint is set.
        this(aSortDirection, "", aInsertionPoint);
        }

    public SortDirective(int aDirection, int aOrder)
        {
        // In the integer form, 0 maps to ascending, 1 to descending and any other value to
        // DONT_SORT. For example, 7 gives DONT_SORT.
        sortDirection = internalIntValueToSortEnum(aDirection);
        order = aOrder;
        }

    public SortDirective(int aDirection, int aOrder, String anOverrideRef)
        {
        sortDirection = internalIntValueToSortEnum(aDirection);
        order = aOrder;
        overrideRef = anOverrideRef;
        }

    public SortDirective(int aDirection, int aOrder, String anOverrideRef, boolean aPreSort)
        {
        sortDirection = internalIntValueToSortEnum(aDirection);
        order = aOrder;
        overrideRef = anOverrideRef;
        preSort = aPreSort;
        }

    /**
     * Required and used by JAXB
     */
    SortDirective()
        {    
        }

    //-------------------------------------------------------------------------------
    // PUBLIC METHODS
    //-------------------------------------------------------------------------------

    @XmlTransient
    public int getDirection()
        {
        // Maps the direction back to 0 or 1; DONT_SORT or a null direction gives -1. So
        // setDirection(7) followed by getDirection() returns -1, not 7. The @XmlTransient
        // annotation makes JAXB bind the direction through getSortDirection instead.
        return sortEnumToInternalIntValue(sortDirection);
        }

    /**
     * JAXB reads and writes the direction as a SortEnum through EnumerationAdapter on this getter.
     */
    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public SortEnum getSortDirection()
        {
        return sortDirection;
        }

    public void setSortDirection(SortEnum aSortEnum)
        {
        sortDirection = aSortEnum;
        }

    public void setDirection(int aDirection)
        {
        // Goes through setSortDirection, so the int setter and the enum setter store into the same
        // single field.
        setSortDirection(internalIntValueToSortEnum(aDirection));
        }

    /**
     * Optional rank for sort precedence when there are multiple sort directives.
     * Ignored otherwise.
     */
    @XmlAttribute
    public int getOrder()
        {
        return order;
        }

    /**
     * Optional rank for sort precedence when there are multiple sort directives.
     * Ignored otherwise.
     */
    public void setOrder(int aOrder)
        {
        order = aOrder;
        }

    @XmlAttribute
    public String getOverrideRef()
        {
        return overrideRef;
        }

    public void setOverrideRef(String aOverrideRef)
        {
        overrideRef = aOverrideRef;
        }

    @XmlAttribute
    public String getAnchorColumn()
        {
        return anchorColumn;
        }

    public void setAnchorColumn(String aAnchorColumn)
        {
        anchorColumn = aAnchorColumn;
        }

    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public RelationalInsertionPointEnum getInsertionPoint()
        {
        return insertionPoint;
        }

    public void setInsertionPoint(RelationalInsertionPointEnum aInsertionPoint)
        {
        insertionPoint = aInsertionPoint;
        }

    public boolean isAscending()
        {
        // Comparing from the constant side means a null direction returns false instead of
        // throwing.
        return SortEnum.SORT_ASCENDING.equals(sortDirection);
        }

    public boolean isDescending()
        {
        return SortEnum.SORT_DESCENDING.equals(sortDirection);
        }

    /**
     * Excluded from JAXB binding, so within this class preSort is written out only by toXml.
     */
    @XmlTransient
    public boolean isPreSort()
        {
        return preSort;
        }

    public void setPreSort(boolean aPreSort)
        {
        preSort = aPreSort;
        }

    /**
     * Same as {@link #setPreSort(boolean)}.
     */
    public void setIsPreSort(boolean aPreSort)
        {
        this.preSort = aPreSort;
        }

    public String getReportSpecValue()
        {
        // Returns the direction's CRN text, for example "descending" for SORT_DESCENDING. It
        // requires a non-null direction.
        return sortDirection.getCrnValue();
        }
    public String toXml()
        {
        // Builds a self-closing sort element with its attributes in a fixed order, taking the
        // direction text from the enum's getValue. For example, a descending directive with order
        // 2 and no override gives <sort direction="…" order="2" preSort="false" />. Attribute
        // values are appended as they are.
        StringBuilder result = new StringBuilder();
        result.append("<sort direction=\"").append(sortDirection.getValue()).append("\" ");
        // A non-null insertionPoint selects the placement shape, which leaves out order, preSort
        // and overrideRef.
        if (insertionPoint != null)
            {
            result.append("insertionPoint=\"").append(insertionPoint.getName()).append("\" ");
            result.append("anchorColumn=\"").append(anchorColumn).append("\" ");
            }
        else
            {
            result.append("order=\"").append(order).append("\" preSort=\"").append(preSort).append("\" ");
            if (overrideRef != null)
                {
                result.append("overrideRef=\"").append(overrideRef).append("\" ");
                }
            }
        result.append("/>");
        return result.toString();
        }
    //-------------------------------------------------------------------------------
    // IMPLEMENTING Object INTERFACE
    //-------------------------------------------------------------------------------
    public boolean equals(Object anObject)
        {
        if (this == anObject)
            {
            return true;
            }
        if (!(anObject instanceof SortDirective))
            {
            return false;
            }
        SortDirective that = (SortDirective) anObject;

        // Equality compares only order, preSort, direction and overrideRef. Two placement
        // directives that differ only in anchorColumn or insertionPoint are therefore equal.
        if (order != that.order)
            {
            return false;
            }
        if (preSort != that.preSort)
            {
            return false;
            }
        if (sortDirection != null ? !sortDirection.equals(that.sortDirection) : that.sortDirection != null)
            {
            return false;
            }
        if (overrideRef != null ? !overrideRef.equals(that.overrideRef) : that.overrideRef != null)
            {
            return false;
            }
        return true;
        }

    public int hashCode()
        {
        int result;
        // Hashes exactly the four fields that equals compares, which keeps hashCode consistent
        // with equals.
        result = (sortDirection != null ? sortDirection.hashCode() : 0);
        result = 31 * result + order;
        result = 31 * result + (overrideRef != null ? overrideRef.hashCode() : 0);
        result = 31 * result + (preSort ? 1 : 0);
        return result;
        }




    //-------------------------------------------------------------------------------
    // PROTECTED METHODS
    //-------------------------------------------------------------------------------

    /**
     * Translates the {@link SortEnum} to the internal integer value used by this package.
     * Returns -1 is not translation is defined for <code>aSortEnum</code>.
     */
    protected int sortEnumToInternalIntValue(SortEnum aSortEnum)
        {
        // The chained conditional maps ascending to 0 and descending to 1. DONT_SORT, null or any
        // other SortEnum gives -1.
        return SortEnum.SORT_ASCENDING.equals(aSortEnum) ? ASCENDING : SortEnum.SORT_DESCENDING.equals(aSortEnum) ? DESCENDING : -1;
        }

    /**
     * Translates the internal sort value as used by this package to the {@link SortEnum}.
     */
    protected SortEnum internalIntValueToSortEnum(int aInternalSortValue)
        {
        // Inverse of the mapping above for 0 and 1; every other int, including -1, yields
        // DONT_SORT.
        return ASCENDING == aInternalSortValue ?
               SortEnum.SORT_ASCENDING :
               DESCENDING == aInternalSortValue ? SortEnum.SORT_DESCENDING : SortEnum.DONT_SORT;
        }

    }
