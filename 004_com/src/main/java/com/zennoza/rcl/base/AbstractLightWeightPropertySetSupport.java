/*
 * Keeps a set of named string properties, each with a label property and a required flag, and
 * offers lookup, update-or-create, delete and map views over it, without the audit, deletion and
 * version state of the entity-based property set. Every name lookup goes through findProperty, a
 * linear scan that returns the first property whose name matches. addProperty updates a found
 * property in place and otherwise asks the subclass's createProperty for a new one. Names stay
 * unique only while the set is changed through these methods. Subclasses expose the same backing
 * set for XML binding through getProperties, reading it via abstractGetProperties.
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
public abstract class AbstractLightWeightPropertySetSupport implements Serializable
{
    /**
     * Backing set used by every method here; lookups scan it by name rather than by set
     * membership.
     */
    private Set<AbstractProperty> properties = new HashSet<AbstractProperty>();

    protected Set<AbstractProperty> abstractGetProperties()
    {
        return properties;
    }
    
    /**
     * Stores the given set itself, not a copy, so later changes through either reference are seen
     * by both.
     */
    public void setProperties(Set<AbstractProperty> aProperties)
    {
        this.properties = aProperties;
    }
    
    public Collection getPropertyNames()
    {
        // Builds a new list of names in the set's iteration order, which HashSet leaves
        // unspecified, and wraps it read-only; it is a snapshot that later additions do not
        // change.
        return CollectionUtils.unmodifiableCollection( CollectionUtils.collect(properties, new Transformer()
        {
            public Object transform(Object aProperty)
            {
                return ((AbstractProperty) aProperty).getName();
            }
        }) );
    }

    public boolean deleteProperty(String aName)
    {
        AbstractProperty property = getProperty(aName);
        if (property == null)
        {
            return false;
        }
        
        properties.remove(property);
        
        return true;
    }
    
    /**
     * Treats absence as an error: a missing name such as host throws IllegalStateException with
     * the message "missing required property [host]".
     */
    public AbstractProperty getRequiredProperty( String aName ) throws IllegalStateException
    {
        AbstractProperty property = getProperty(aName);
        if (property == null)
        {
            throw new IllegalStateException("missing required property [" + aName + "]");
        }
        else
        {
            return property;
        }
    }
    
    public String getRequiredPropertyValue( String aName ) throws IllegalStateException
    {
        AbstractProperty property = getProperty(aName);
        if (property == null)
        {
            throw new IllegalStateException("missing required property [" + aName + "]");
        }
        else
        {
            return property.getValue();
        }
    }
    
    public AbstractProperty getProperty(String aName)
    {
        return findProperty( aName );
    }

    public String getPropertyValue(String aName)
    {
        AbstractProperty property = findProperty(aName);
        return property != null ? property.getValue() : null;
    }

    /**
     * A null from the one-argument form means either no such property or a property whose value is
     * null; both cases return aDefaultValue.
     */
    public String getPropertyValue(String aName, String aDefaultValue)
    {
        String value = getPropertyValue(aName);
        return value != null ? value : aDefaultValue;
    }

    /**
     * Returns the first match or null; a null aName matches nothing, because String.equals(null)
     * is false.
     */
    protected AbstractProperty findProperty(final String aName)
    {
        return (AbstractProperty) CollectionUtils.find(properties, new Predicate()
        {
            public boolean evaluate(Object anObject)
            {
                return ((AbstractProperty) anObject).getName().equals(aName);
            }
        });
    }

    public AbstractProperty addProperty(String aName, String aValue)
    {
        return addProperty(aName, aValue, null, false);
    }

    /**
     * Update-or-create: for an existing name all three fields are overwritten, so
     * addProperty("a","1","lbl",true) followed by addProperty("a","2") leaves value "2", label
     * null and required false.
     */
    public AbstractProperty addProperty(String aName, String aValue, String aLabelProperty, boolean aIsRequired)
    {
        AbstractProperty property = findProperty(aName);
        
        if (property != null)
        {
            property.setValue(aValue);
            property.setLabelProperty(aLabelProperty);
            property.setRequired(aIsRequired);
        }
        else
        {
            // Only reached when no property has this name, so createProperty is never asked for a
            // duplicate.
            property = createProperty(aName, aValue, aLabelProperty, aIsRequired);
            this.properties.add(property);
        }
        
        return property;
    }
    
    public boolean isPropertyDefined(String aName)
    {
        return getProperty(aName) != null;
    }

    /**
     * Subclasses return the backing set from abstractGetProperties here so it is bound as XML
     * elements.
     */
    @XmlElement
    public abstract Set<AbstractProperty> getProperties();

    protected abstract AbstractProperty createProperty(String aName, String aValue, String aLabelProperty, boolean aIsRequired);
    
    /**
     * Builds a new HashMap on each call from name to the property objects themselves; if two
     * entries share a name, the one iterated last wins.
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
    
    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }

        if (anObject == null || !(anObject instanceof AbstractLightWeightPropertySetSupport) )
        {
            return false;
        }
        
        AbstractLightWeightPropertySetSupport that = (AbstractLightWeightPropertySetSupport) anObject;

        if (properties != null ? !properties.equals(that.properties) : that.properties != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 0;
        // With result starting at 0 this equals properties.hashCode(), so sets that are equal
        // under equals hash alike.
        result = 29 * result + (properties != null ? properties.hashCode() : 0);
        return result;
    }
}
