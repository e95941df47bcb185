package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.SortDirective;

import java.io.Serializable;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import org.apache.commons.lang.Validate;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * This class represents a sort on the RCL level
 * if you're looking for the actual report spec childs, see
 * SortDirective
 */
public class SortOverride implements Serializable {

    private static final long serialVersionUID = 1L;

    // FIELDS ------------------------------------------------------------------

    private String refItemName;

    private SortDirective sortDirective;

    //STATIC METHODS =============================================================

    // COMPARATORS -------------------------------------------------------------
    public static final Comparator bySortOrderComparator = new Comparator() {

        public int compare(Object aLhs, Object aRhs) {
            // Casts both arguments, so any element that is not a SortOverride throws
            // ClassCastException. The ordering is whatever SortDirective.byOrderComparator returns
            // for the two directives.
            return SortDirective.byOrderComparator.compare(((SortOverride) aLhs).getSortDirective(), ((SortOverride) aRhs).getSortDirective());
        }
    };

    // CONSTRUCTORS ------------------------------------------------------------

    public SortOverride(String aRefItemName, SortDirective aSortDirective) {
        // Rejects a null or empty name, and the next check rejects a null directive, so both
        // fields are set once construction succeeds.
        Validate.notEmpty(aRefItemName, "Unable to add a sort of an unknown column.  provide column referenced name");
        this.refItemName = aRefItemName;
        Validate.notNull(aSortDirective, "Unable to sort without a direction and order");
        this.sortDirective = aSortDirective;
    }

    SortOverride() {

    }

    // GETTERS/SETTERS ---------------------------------------------------------

    @XmlAttribute
    public String getRefItemName() {
        return refItemName;
    }

    public void setRefItemName(String aRefItemName) {
        refItemName = aRefItemName;
    }

    @XmlElement
    public SortDirective getSortDirective() {
        return sortDirective;
    }

    public void setSortDirective(SortDirective aSortDirective) {
        sortDirective = aSortDirective;
    }

    //Object and Inherited Methods ===============================================

    // PUBLIC METHODS ----------------------------------------------------------


    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        // Uses a getClass comparison rather than instanceof, so a subclass instance is never equal
        // to a plain SortOverride.
        if ((null == anObject) || (getClass() != anObject.getClass())) {
            return false;
        }
        SortOverride that = (SortOverride) anObject;
        if (refItemName != null ? !refItemName.equals(that.refItemName) : that.refItemName != null) {
            return false;
        }
        if (sortDirective != null ? !sortDirective.equals(that.sortDirective) : that.sortDirective != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = (refItemName != null ? refItemName.hashCode() : 0);
        // Mixes the two hashes with a factor of 29. It uses the same two fields as equals, so
        // equal instances get equal hashes. With both fields null the result is 0.
        result = 29 * result + (sortDirective != null ? sortDirective.hashCode() : 0);
        return result;
    }

    /**
     * Appends a new sortOverride child to aParent and returns it. Each call adds another child
     * rather than replacing an earlier one.
     */
    public Element toDomElement(Branch aParent) {
        Validate.notEmpty(this.refItemName, "This is a bad sort element.  There is no ref item name");
        Element sortOverride = aParent.addElement("sortOverride");
        sortOverride.addAttribute("refItem", this.refItemName).addAttribute("sort", Integer.toString(this.sortDirective.getDirection()));
        // A directive with an insertion point is positional, so it is written with insertionPoint
        // and anchorColumn. Otherwise order and overrideRef are written instead. The two pairs are
        // never written together.
        if (this.sortDirective.getInsertionPoint() != null) {
            sortOverride.addAttribute("insertionPoint", this.sortDirective.getInsertionPoint().getName());
            sortOverride.addAttribute("anchorColumn", this.sortDirective.getAnchorColumn());
            // omit order and overrideRef
        } else {
            sortOverride.addAttribute("order", Integer.toString(this.sortDirective.getOrder()));
            sortOverride.addAttribute("overrideRef", this.sortDirective.getOverrideRef());
            // omit insertionPoint and anchorColumn
        }
        return sortOverride;
    }

}
