package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;

import java.io.Serializable;

import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * <code>IContentManipulationDirective</code> describes a modification to be applied to the
 * content of a report.
 */
public interface IContentManipulationDirective extends Serializable
{
    /**
     * @return String representation of what this directive does
     * @deprecated should use getEnumType instead (compare as enums for switch statements)
     */
    @Deprecated
    public String getType();
    /**
     * Preferred over getType for comparisons, because enum identity avoids string matching.
     */
    public ContentDirectiveTypeEnum getEnumType();

    /**
     * Fetch the target of this directive, meaning an element that points to the exact
     * path + element name that this directive should modify.
     */
    public ContentLocator getTarget();

    /**
     * Apply this modifiable content directive to the given crnReport object
     * @param aReport the xml dom object that represents the complete ReportSpec definition
     */
    public boolean applyToReport(CrnReport aReport);

    /**
     * Adds this directive as a child of aParent and returns that child.
     */
    public Element toDomElement(Branch aParent);

    /**
     * Tells callers whether applying the directive invalidates the report's summary row.
     */
    public boolean summaryRowDirty();
}
