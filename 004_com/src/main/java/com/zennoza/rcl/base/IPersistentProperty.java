/*
 * Declares a property with an id and a fixed name, plus a string value, a label property and a
 * required flag that can be changed.
 */
package com.zennoza.rcl.base;

public interface IPersistentProperty {

    Long getId();

    String getName();

    String getValue();

    void setValue(final String aValue);

    String getLabelProperty();

    void setLabelProperty(final String aLabelProperty);

    boolean isRequired();

    void setRequired(final boolean aIsRequired);
}
