/*
 * Persistent version of the lightweight property set: the same named string properties with a
 * label and a required flag, kept in a HashSet, but built on AbstractEntity so each set also
 * carries audit, logical-delete and version state. All name lookups go through the public
 * findProperty scan. addProperty and both setProperty overloads do the same update-or-create, with
 * createProperty building new entries. copyPropertiesTo replays this set's properties into another
 * set through that update-or-create. Equality requires the inherited audit and logical-delete
 * state to match as well as the property sets.
 */
package com.zennoza.rcl.base;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

@XmlRootElement
public abstract class AbstractPropertySetSupport extends AbstractEntity implements IPersistentPropertySet, Serializable
{
    private Set<AbstractProperty> properties = new HashSet<AbstractProperty>();

    protected Set<AbstractProperty> abstractGetProperties()
    {
        return properties;
    }
    
    /**
     * Stores the given set itself, so the caller's set becomes the backing set.
     */
    protected void setProperties(Set<AbstractProperty> aProperties)
    {
        this.properties = aProperties;
    }
    
    /**
     * Returns a read-only snapshot list of names; later changes to the set do not appear in it.
     */
    public Collection<String> getPropertyNames()
    {
        return CollectionUtils.unmodifiableCollection( CollectionUtils.collect(properties, new Transformer()
        {
            public Object transform(Object aProperty)
            {
                return ((AbstractProperty) aProperty).getName();
            }
        }) );
    }

    /**
     * Returns false when no property has the name; otherwise removes the matched object from the
     * backing set.
     */
    public boolean deleteProperty(String aName)
    {
        IPersistentProperty property = getProperty(aName);
        if (property == null)
        {
            return false;
        }
        
        properties.remove(property);
        
        return true;
    }
    
    public IPersistentProperty getRequiredProperty( String aName ) throws IllegalStateException
    {
        IPersistentProperty property = getProperty(aName);
        if (property == null)
        {
            throw new IllegalStateException("missing required property [" + aName + "]");
        }
        else
        {
            return property;
        }
    }
    
    /**
     * A missing name throws IllegalStateException; a present property with a null value returns
     * null.
     */
    public String getRequiredPropertyValue( String aName ) throws IllegalStateException
    {
        IPersistentProperty property = getProperty(aName);
        if (property == null)
        {
            throw new IllegalStateException("missing required property [" + aName + "]");
        }
        else
        {
            return property.getValue();
        }
    }
    
    public IPersistentProperty getProperty(String aName)
    {
        return findProperty( aName );
    }

    public String getPropertyValue(String aName)
    {
        IPersistentProperty property = findProperty(aName);
        return property != null ? property.getValue() : null;
    }

    /**
     * Falls back to aDefaultValue both when the name is absent and when its value is null.
     */
    public String getPropertyValue(String aName, String aDefaultValue)
    {
        String value = getPropertyValue(aName);
        return value != null ? value : aDefaultValue;
    }

    /**
     * Linear scan returning the first property whose name equals aName, or null; each element is
     * cast to AbstractProperty for the name check.
     */
    public IPersistentProperty findProperty(final String aName)
    {
        return (IPersistentProperty) CollectionUtils.find(properties, new Predicate()
        {
            public boolean evaluate(Object anObject)
            {
                return ((AbstractProperty) anObject).getName().equals(aName);
            }
        });
    }

    public IPersistentProperty addProperty(String aName, String aValue)
    {
        return addProperty(aName, aValue, null, false);
    }

    /**
     * An alias of addProperty, so it also creates a missing property, and on an existing one it
     * resets the label to null and required to false.
     */
    public IPersistentProperty setProperty(String aName, String aValue)
    {
        return addProperty(aName, aValue);
    }

    public IPersistentProperty setProperty(String aName, String aValue, String aLabelProperty, boolean aIsRequired)
    {
        return addProperty(aName, aValue, aLabelProperty, aIsRequired);
    }

    /**
     * For example, setting "a" to "1" with label "lbl" and required true, then calling
     * addProperty("a","2"), leaves value "2", no label and required false on the same object.
     */
    public IPersistentProperty addProperty(String aName, String aValue, String aLabelProperty, boolean aIsRequired)
    {
        IPersistentProperty property = findProperty(aName);
        
        if (property != null)
        {
            property.setValue(aValue);
            property.setLabelProperty(aLabelProperty);
            property.setRequired(aIsRequired);
        }
        else
        {
            property = createProperty(aName, aValue, aLabelProperty, aIsRequired);
            // The new property must be an AbstractProperty, or this cast throws ClassCastException
            // before the set is changed.
            this.properties.add((AbstractProperty) property);
        }
        
        return property;
    }
    
    public boolean isPropertyDefined(String aName)
    {
        return getProperty(aName) != null;
    }

    @XmlElement
    public abstract Set<AbstractProperty> getProperties();

    /**
     * New map on each call, keyed by name, holding the same property objects as the set; if a name
     * repeats, the entry iterated last is kept.
     */
    public Map getPropertiesMap()
    {
        Map propertiesMap = new HashMap();
        
        Iterator itor = properties.iterator();
        while (itor.hasNext())
        {
            AbstractProperty eachProperty = (AbstractProperty) itor.next();
            propertiesMap.put(eachProperty.getName(), eachProperty);
        }
        
        return propertiesMap;
    }
    
    /**
     * Reads through the subclass's getProperties and upserts each entry into aTarget; target
     * properties with other names stay, and same-named ones take this side's value, label and
     * required flag.
     */
    public void copyPropertiesTo(AbstractPropertySetSupport aTarget)
    {
        for (IPersistentProperty eachProperty : this.getProperties())
        {
            aTarget.addProperty(eachProperty.getName(), eachProperty.getValue(), eachProperty.getLabelProperty(), eachProperty.isRequired());
        }
    }
    
    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }

        if (anObject == null || !(anObject instanceof AbstractPropertySetSupport) )
        {
            return false;
        }
        
        // The superclass comparison checks the logical-delete and audit state; the version takes
        // no part in equality.
        if (!super.equals(anObject))
        {
            return false;
        }
        
        AbstractPropertySetSupport that = (AbstractPropertySetSupport) anObject;

        if (properties != null ? !properties.equals(that.properties) : that.properties != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // With a superclass hash h the result is 29 * h plus the property set's hash, matching the
        // fields that equals compares.
        int result = super.hashCode();
        result = 29 * result + (properties != null ? properties.hashCode() : 0);
        return result;
    }
}
