package com.zennoza.spring;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * This {@link org.springframework.beans.factory.FactoryBean FactoryBean}
 * is used to create a composite Map from other Map instances.
 */
public class CompositeMapFactoryBean extends AbstractFactoryBean{
    private List sourceList;
    private Class targetMapClass = HashMap.class;

    /**
     * The list of inner java.util.Map instances must be
     * set as the sourceList of this CompositeMapFactoryBean.
     */
    public void setSourceList(List aSourceList) {
        sourceList = aSourceList;
    }

    /**
     * Specify the target map class explicitly.
     * The implementing class <code>MUST</code> have a no-args constructor.
     *
     * Default: <code>java.util.HashMap</code>
     */
    public void setTargetMapClass(Class aTargetMapClass) {
        if(aTargetMapClass == null) {
            throw new IllegalArgumentException("targetMapClass must not be null");
        }

        // Checked when set, so a non-Map class fails at configuration rather than at creation.
        if(!Map.class.isAssignableFrom(aTargetMapClass)){
            throw new IllegalArgumentException("targetMapClass " +
                    " must implement [java.util.Map]");
        }
        targetMapClass = aTargetMapClass;
    }

    public Class getObjectType() {
        return Map.class;
    }

    /**
     * Maps are merged in sourceList order with put, so later maps win, e.g. [{a=1}, {a=2, b=3}]
     * gives {a=2, b=3}.
     */
    protected Object createInstance() {
        // An empty sourceList yields an empty map; only a null one is an error.
        if(sourceList == null) {
            throw new IllegalArgumentException("sourceList is required");
        }

        final Map compositeMap = (Map) BeanUtils.instantiateClass(targetMapClass);

        //iterate over each element in the sourceList
        final Iterator itor = sourceList.iterator();
        while(itor.hasNext()) {
            final Object eachItem = itor.next();

            //must be a map
            if(!(eachItem instanceof Map)) {
                throw new IllegalArgumentException("the values in the sourceList must implement java.util.Map");
            }

            //add all the keys and values from the individual map to the composite
            final Map eachMap = (Map)eachItem;
            final Set keys = eachMap.keySet();
            for (Object eachKey : keys) {
                compositeMap.put(eachKey, eachMap.get(eachKey));
            }
        }
        return compositeMap;
    }

}
