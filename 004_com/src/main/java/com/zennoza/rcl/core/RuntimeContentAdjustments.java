package com.zennoza.rcl.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * This class encapsulates and iterates over the different instances of
 * {@link IContentManipulationDirective}s.
 *
 */
public class RuntimeContentAdjustments implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<IContentManipulationDirective> adjustments = new ArrayList<IContentManipulationDirective>();

    // --------------------------------------------------------

    @XmlAnyElement(lax=true)
    @XmlElementWrapper
    public List<IContentManipulationDirective> getAdjustments() {
        // Returns the live list, not a copy, so changes made by a caller change this object.
        return adjustments;
    }

    public void setAdjustments(List<IContentManipulationDirective> aAdjustments) {
        adjustments = aAdjustments;
    }

    /**
     * Returns all instances of this collection of adjustments that has the specified type of adjustment.
     *
     * @param aType The type of adjustment you're looking for.
     * @return The collection of adjustments that has the specified type.
     */
    @SuppressWarnings({"unchecked"})
    public Collection getAdjustmentsByType(final String aType) {
        // Builds a new collection of the matches. aType must not be null because equals is called
        // on it, and a directive whose getType is null simply does not match.
        return CollectionUtils.select(adjustments, new Predicate() {
            public boolean evaluate(Object anObject) {
                return aType.equals(((IContentManipulationDirective) anObject).getType());
            }
        });
    }

    // --------------------------------------------------------

    public Element toDomElement(Branch aParent) {
        Element rcaElement = aParent.addElement("contentAdjustments");

        // Iterating in list order keeps the directives' DOM order the same as the order they were
        // added in.
        Iterator itor = adjustments.iterator();
        while (itor.hasNext()) {
            IContentManipulationDirective directive = (IContentManipulationDirective) itor.next();
            directive.toDomElement(rcaElement);
        }

        return rcaElement;
    }

    // --------------------------------------------------------

    public void addAdjustment(IContentManipulationDirective anAdjustment) {
        adjustments.add(anAdjustment);
    }

    public void clear() {
        adjustments.clear();
    }

    // --------------------------------------------------------

    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        // The exact class check means a subclass instance never equals a plain instance, even with
        // the same list.
        if (anObject == null || getClass() != anObject.getClass()) return false;

        RuntimeContentAdjustments that = (RuntimeContentAdjustments) anObject;

        if (adjustments != null ? !adjustments.equals(that.adjustments) : that.adjustments != null) return false;

        return true;
    }

    public int hashCode() {
        return (adjustments != null ? adjustments.hashCode() : 0);
    }

}
