package com.zennoza.rcl.base;

import java.util.Collection;

/**
 * Model for a collection of properties that need to be persisted. This
 * interface exposes the methods to check, get, add and delete properties. It
 * also allows modifying properties - though this should be used with care.
 */
public interface IPersistentPropertySet {

    /**
     * Returns unmodifiable collection of names of all properties in property
     * set.
     * 
     * @return the list of property names in this set.
     */
    Collection<String> getPropertyNames();

    /**
     * Deletes the property with the given name, if it exists.
     * 
     * @param aName
     *            property name.
     * @return true if property existed and was deleted and false otherwise.
     */
    boolean deleteProperty(String aName);

    /**
     * Returns the persistent property for the given name. If property is not
     * found, an exception will be thrown.
     * 
     * @param aName
     *            property name.
     * @return instance of IPersistentProperty for the given name.
     * @throws IllegalStateException
     *             if property is not found.
     */
    IPersistentProperty getRequiredProperty(String aName) throws IllegalStateException;

    /**
     * Returns the value for the property with the given name. If property is
     * not found, an exception will be thrown.
     * 
     * @param aName
     *            property name.
     * @return value of property with given name.
     * @throws IllegalStateException
     *             if property is not found.
     */
    String getRequiredPropertyValue(String aName) throws IllegalStateException;

    /**
     * Returns the persistent property for the given name. If property does not
     * exist, null is returned.
     * 
     * @param aName
     *            property name.
     * @return instance of IPersistentProperty for the given name, or null if it
     *         doesn't exist.
     */
    IPersistentProperty getProperty(String aName);

    /**
     * Returns the value for the property with the given name. If property does
     * not exist, null is returned.
     * 
     * @param aName
     *            property name.
     * @return value of property with given name, or null if it doesn't exist.
     */
    String getPropertyValue(String aName);

    /**
     * Returns the value for the property with the given name. If property does
     * not exist, the specified default value is returned.
     * 
     * @param aName
     *            property name
     * @param aDefaultValue
     *            default value to be returned if property does not have a
     *            value.
     * @return value of property with the given name, or the default value if it
     *         doesn't exist.
     */
    String getPropertyValue(String aName, String aDefaultValue);

    /**
     * Returns the persistent property for the given name. If property does not
     * exist, null is returned.
     * 
     * @param aName
     *            property name.
     * @return instance of IPersistentProperty for the given name, or null if it
     *         doesn't exist
     */
    IPersistentProperty findProperty(String aName);

    /**
     * Adds a property with the given name and value, or updates the existing
     * property with that name.
     * 
     * @param aName
     *            property name.
     * @param aValue
     *            property value.
     * @return the updated property, or null if a new one was added
     */
    IPersistentProperty addProperty(String aName, String aValue);

    /**
     * Sets a property with the given name and value.
     * 
     * @param aName
     *            property name.
     * @param aValue
     *            property value.
     * @return the updated property, or null if a new one was added
     */
    IPersistentProperty setProperty(String aName, String aValue);

    /**
     * Adds a property with the given name, value, label property and required
     * setting, or updates the existing property with that name.
     * 
     * @param aName
     *            property name.
     * @param aValue
     *            property value.
     * @param aLabelProperty
     *            the label property.
     * @param aIsRequired
     *            the flag indiciating whether or not property is required.
     * @return the updated property, or null if a new one was added
     */
    IPersistentProperty addProperty(String aName, String aValue, String aLabelProperty,
            boolean aIsRequired);

    /**
     * Sets a property with a label property. If a property with the given name
     * already exists it is reset to the given values, otherwise a new one is
     * added.
     * 
     * @param aName
     *            the property name
     * @param aValue
     *            the property value
     * @param aLabelProperty
     *            label property string used by some implemenations of property
     *            set to label properties in ways relevant to the
     *            implementation.
     * @param aIsRequired
     *            flag indicating if this propery is required or not
     * @return the updated property, or null if a new one was added
     */
    IPersistentProperty setProperty(String aName, String aValue, String aLabelProperty,
            boolean aIsRequired);

    /**
     * Tests to see if a property is defined for the given property name.
     * 
     * @param aName
     *            the property name to examine.
     * @return <code>true</code> if a property is defined for the named property
     */
    boolean isPropertyDefined(String aName);

    /**
     * Creates a persistent property instance for the given parameters.
     * 
     * @param aName
     *            property name.
     * @param aValue
     *            property value.
     * @param aLabelProperty
     *            the label property to use for creating this a new Property
     * @param aIsRequired
     *            the isRequired flag.
     * @return instance of new IPersistentProperty.
     */
    IPersistentProperty createProperty(String aName, String aValue, String aLabelProperty,
            boolean aIsRequired);
}
