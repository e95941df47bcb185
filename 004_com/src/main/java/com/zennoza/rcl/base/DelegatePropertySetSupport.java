package com.zennoza.rcl.base;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Support class for implementations of IPersistentPropertySet.
 */
@XmlRootElement
public class DelegatePropertySetSupport implements IPersistentPropertySet, Serializable {

    /**
     * Lookups scan this set linearly by name. addProperty keeps at most one entry per name, but
     * setProperties can install any set.
     */
    private Set<IPersistentProperty> properties = new HashSet<IPersistentProperty>();

    /**
     * Gets the persistent properties.
     * 
     * @return set of persistent properties.
     */
    public Set<IPersistentProperty> getProperties() {
        // Returns the live set, so changes made through it change this object.
        return properties;
    }

    /**
     * Sets the persistent properties.
     * 
     * @param aProperties
     *            set of persistent properties.
     */
    public void setProperties(final Set<IPersistentProperty> aProperties) {
        // Stores the given set itself, not a copy, and uses it for every later lookup. A null set
        // makes the lookups throw.
        this.properties = aProperties;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({ "unchecked" })
    public Collection<String> getPropertyNames() {
        // collect builds a new list, so the returned view does not reflect later additions or
        // deletions.
        return CollectionUtils.unmodifiableCollection(CollectionUtils.collect(properties,
                new Transformer() {
                    public Object transform(final Object aProperty) {
                        return ((IPersistentProperty) aProperty).getName();
                    }
                }));
    }

    /**
     * {@inheritDoc}
     */
    public boolean deleteProperty(final String aName) {
        final IPersistentProperty property = getProperty(aName);
        if (property == null) {
            return false;
        }
        // Returns true whenever a matching name was found, whatever remove reports.
        properties.remove(property);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public IPersistentProperty getRequiredProperty(final String aName) throws IllegalStateException {
        final IPersistentProperty property = getProperty(aName);
        if (property == null) {
            throw new IllegalStateException("missing required property [" + aName + "]");
        }
        return property;
    }

    /**
     * {@inheritDoc}
     */
    public String getRequiredPropertyValue(final String aName) throws IllegalStateException {
        final IPersistentProperty property = getProperty(aName);
        if (property == null) {
            throw new IllegalStateException("missing required property [" + aName + "]");
        }
        return property.getValue();
    }

    /**
     * {@inheritDoc}
     */
    public IPersistentProperty getProperty(final String aName) {
        return findProperty(aName);
    }

    /**
     * {@inheritDoc}
     */
    public String getPropertyValue(final String aName) {
        final IPersistentProperty property = findProperty(aName);
        return (property != null) ? property.getValue() : null;
    }

    /**
     * {@inheritDoc}
     */
    public String getPropertyValue(final String aName, final String aDefaultValue) {
        final String value = getPropertyValue(aName);
        return (value != null) ? value : aDefaultValue;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({ "unchecked" })
    public IPersistentProperty findProperty(final String aName) {
        return (IPersistentProperty) CollectionUtils.find(properties, new Predicate() {
            public boolean evaluate(final Object anObject) {
                // Returns the first match in iteration order, or null if none matches. A stored
                // property with a null name throws NullPointerException here.
                return ((IPersistentProperty) anObject).getName().equals(aName);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public IPersistentProperty addProperty(final String aName, final String aValue) {
        // On an existing property this resets the label property to null and required to false.
        return addProperty(aName, aValue, null, false);
    }

    /**
     * {@inheritDoc}
     */
    public IPersistentProperty setProperty(final String aName, final String aValue) {
        // Behaves exactly like addProperty, including the null return when a new property is
        // added.
        return addProperty(aName, aValue);
    }

    /**
     * {@inheritDoc}
     */
    public IPersistentProperty setProperty(final String aName, final String aValue,
            final String aLabelProperty, final boolean aIsRequired) {
        return addProperty(aName, aValue, aLabelProperty, aIsRequired);
    }

    /**
     * {@inheritDoc}
     */
    public IPersistentProperty addProperty(final String aName, final String aValue,
            final String aLabelProperty, final boolean aIsRequired) {
        final IPersistentProperty property = findProperty(aName);
        if (property != null) {
            property.setValue(aValue);
            property.setLabelProperty(aLabelProperty);
            property.setRequired(aIsRequired);
        }
        else {
            properties.add(createProperty(aName, aValue, aLabelProperty, aIsRequired));
        }
        // Returns the updated existing property, or null when a new one was created.
        return property;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPropertyDefined(final String aName) {
        return (getProperty(aName) != null);
    }

    /**
     * Creates a persistent property instance for the given parameters. Default
     * implementation returns
     * <code>new BasicProperty(aName, aValue, aLabelProperty, aIsRequired)</code>
     * .
     * 
     * @param aName
     *            property name.
     * @param aValue
     *            property value.
     * @param aLabelProperty
     *            the label property to use for creating this a new Property
     * @param aIsRequired
     *            the required flag.
     * @return instance of new IPersistentProperty.
     */
    public IPersistentProperty createProperty(final String aName, final String aValue,
            final String aLabelProperty, final boolean aIsRequired) {
        // Subclasses may override this to store another IPersistentProperty type. addProperty uses
        // it for every new entry.
        return new BasicProperty(aName, aValue, aLabelProperty, aIsRequired);
    }

    /**
     * Convert the parameterized collection of properties to an un-parameterized
     * map.
     * 
     * @return map of the properties of this set, keyed by property name.
     */
    public Map getPropertiesMap() {
        // Raw map keyed by name. If names repeat, a later property overwrites an earlier one.
        final Map propertiesMap = new HashMap();
        for (IPersistentProperty eachProperty : properties) {
            propertiesMap.put(eachProperty.getName(), eachProperty);
        }
        return propertiesMap;
    }

    /**
     * Copies all of the properties of this set to the given property set.
     * 
     * @param aTarget
     *            the property set to which the properties of this set are
     *            copied.
     */
    public void copyPropertiesTo(final DelegatePropertySetSupport aTarget) {
        // Goes through the target's addProperty, so target entries with the same name are
        // overwritten, others are kept, and new ones come from the target's createProperty.
        for (IPersistentProperty eachProperty : getProperties()) {
            aTarget.addProperty(eachProperty.getName(), eachProperty.getValue(), eachProperty
                    .getLabelProperty(), eachProperty.isRequired());
        }
    }

    /**
     * {@inheritDoc}
     */

    public boolean equals(final Object anObject) {
        if (this == anObject) {
            return true;
        }
        if ((anObject == null) || !(anObject instanceof DelegatePropertySetSupport)) {
            return false;
        }
        final DelegatePropertySetSupport that = (DelegatePropertySetSupport) anObject;
        if ((properties != null) ? !properties.equals(that.properties) : (that.properties != null)) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */

    public int hashCode() {
        int result;
        result = 0;
        result = 29 * result + ((properties != null) ? properties.hashCode() : 0);
        return result;
    }
}
