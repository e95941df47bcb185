/*
 * Defines the base artifact. It holds a database id, a parent folder path, a default name and a
 * multilingual name. It also implements the persistent property set by forwarding every property
 * call to one LocalDelegatePropertySetSupport per object. Subclasses keep their own typed settings
 * as named string properties through that same protected delegate. So the property accessors here
 * and the subclass accessors read and write one shared store. Equality and hash code use only the
 * folder path, default name and name.
 */
package com.zalvaza.adf.core.artifact;

import com.zennoza.rcl.base.IPersistentProperty;
import com.zennoza.rcl.base.IPersistentPropertySet;
import com.zennoza.rcl.core.MLString;

import java.util.Collection;
import java.util.Set;

/**
 * Base artifact holding the id, location and names of an artifact; property handling
 * is delegated to a {@link LocalDelegatePropertySetSupport}.
 */
public class AbstractArtifact implements IArtifact,IPersistentPropertySet {

    //id
    private Long id;
    /**
     * The id takes no part in equals or hashCode, so two artifacts with different ids but the same
     * folder path and names compare equal.
     */
    public Long getId() {
        return id;
    }

    public void setId(final Long aId) {
        id = aId;
    }

    //parentFolderPath
    private String parentFolderPath;
    @Override
    public String getParentFolderPath() {
        return parentFolderPath;
    }

    @Override public void setParentFolderPath(final String aParentFolder) {
        parentFolderPath = aParentFolder;
    }

    //defaultName
    private String defaultName;
    @Override public String getDefaultName() {
        return defaultName;
    }

    @Override public void setDefaultName(final String aDefaultName) {
        defaultName = aDefaultName;
    }

    //name
    //we might need a "name" that is messaged
    private MLString name;
    @Override public MLString getName() {
        return name;
    }

    public void setName(final MLString aName) {
        name = aName;
    }

    //the full path of the content node, folder + name
    public String getFullPath() {
        // Joins folder and default name with one slash, so folder "/reports" and name "sales" give
        // "/reports/sales". A folder that already ends in a slash yields a double slash.
        return getParentFolderPath()+"/"+getDefaultName();
    }

    //properties
    protected LocalDelegatePropertySetSupport propertySetSupport = new LocalDelegatePropertySetSupport();
    /**
     * Each property method below passes its arguments unchanged to propertySetSupport. Subclasses
     * also call that field directly, so both routes reach the same properties.
     */
    public Set<IPersistentProperty> getProperties() {
        return propertySetSupport.getProperties();
    }
    public void setProperties(final Set<IPersistentProperty> aProps) {
        propertySetSupport.setProperties(aProps);
    }
    @Override public Collection<String> getPropertyNames() {
        return propertySetSupport.getPropertyNames();
    }
    @Override public boolean deleteProperty(final String aName) {
        return propertySetSupport.deleteProperty(aName);
    }
    /**
     * The required variants declare IllegalStateException; when it is thrown is decided inside the
     * delegate.
     */
    @Override public IPersistentProperty getRequiredProperty(final String aName) throws IllegalStateException {
        return propertySetSupport.getRequiredProperty(aName);
    }
    @Override public String getRequiredPropertyValue(final String aName) throws IllegalStateException {
        return propertySetSupport.getRequiredPropertyValue(aName);
    }
    @Override public IPersistentProperty getProperty(final String aName) {
        return propertySetSupport.getProperty(aName);
    }
    @Override public String getPropertyValue(final String aName) {
        return propertySetSupport.getPropertyValue(aName);
    }
    @Override public String getPropertyValue(final String aName, final String aDefaultValue) {
        return propertySetSupport.getPropertyValue(aName, aDefaultValue);
    }
    @Override public IPersistentProperty findProperty(final String aName) {
        return propertySetSupport.findProperty(aName);
    }
    @Override public IPersistentProperty addProperty(final String aName, final String aValue) {
        return propertySetSupport.addProperty(aName, aValue);
    }
    @Override public IPersistentProperty setProperty(final String aName, final String aValue) {
        return propertySetSupport.setProperty(aName, aValue);
    }
    @Override public IPersistentProperty addProperty(final String aName, final String aValue, final String aLabelProperty, final boolean aIsRequired) {
        return propertySetSupport.addProperty(aName, aValue, aLabelProperty, aIsRequired);
    }
    @Override public IPersistentProperty setProperty(final String aName, final String aValue, final String aLabelProperty, final boolean aIsRequired) {
        return propertySetSupport.setProperty(aName, aValue, aLabelProperty, aIsRequired);
    }
    @Override public boolean isPropertyDefined(final String aName) {
        return propertySetSupport.isPropertyDefined(aName);
    }
    /**
     * The delegate is a LocalDelegatePropertySetSupport, so the property created here is a
     * BasicProperty built from these four arguments.
     */
    @Override public IPersistentProperty createProperty(final String aName, final String aValue, final String aLabelProperty, final boolean aIsRequired) {
        return propertySetSupport.createProperty(aName, aValue, aLabelProperty, aIsRequired);
    }

    /**
     * Compares classes with getClass rather than instanceof. A CognosReportArtifact therefore
     * never equals a TableauWorkbookArtifact, even with identical folder and names. Properties and
     * id are not compared.
     */
    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractArtifact that = (AbstractArtifact) o;

        if (defaultName != null ? !defaultName.equals(that.defaultName) : that.defaultName != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (parentFolderPath != null ? !parentFolderPath.equals(that.parentFolderPath) : that.parentFolderPath != null)
            return false;

        return true;
    }

    /**
     * Combines the same three fields as equals, with null counted as 0 and a multiplier of 31, so
     * equal artifacts always get equal hashes. For example, all three fields null gives 0.
     */
    @Override public int hashCode() {
        int result = parentFolderPath != null ? parentFolderPath.hashCode() : 0;
        result = 31 * result + (defaultName != null ? defaultName.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "AbstractArtifact{" +
            "id=" + id +
            ", parentFolderPath=" + parentFolderPath +
            ", defaultName='" + defaultName + '\'' +
            ", name=" + name +
            '}';
    }
}
