package com.zennoza.spring;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * This {@link org.springframework.beans.factory.FactoryBean FactoryBean}
 * is used to create a composite List from other List instances.
 */
public class CompositeListFactoryBean extends AbstractFactoryBean {

	private List sourceList;
    private Class targetListClass = ArrayList.class;

    /**
     * The list of inner java.util.List instances must be
     * set as the sourceList of this CompositeListFactoryBean.
     */
    public void setSourceList(List aSourceList) {
        sourceList = aSourceList;
    }

    /**
     * Specify the target list class explicitly.
     * The implementing class <code>MUST</code> have a no-args constructor.
     *
     * Default: <code>java.util.ArrayList</code>
     */
    public void setTargetListClass(Class aTargetListClass) {
        // Both checks run when the property is set, so a bad class fails at configuration rather
        // than at creation.
        if(aTargetListClass == null) {
            throw new IllegalArgumentException("targetListClass must not be null");
        }

        if(!List.class.isAssignableFrom(aTargetListClass)){
            throw new IllegalArgumentException("targetListClass must implement [java.util.List]");
        }
        targetListClass = aTargetListClass;
    }

	/**
	 * Reports only the List interface, since the concrete class is whatever targetListClass names.
	 */
	public Class getObjectType() {
		return List.class;
	}

	/**
	 * Flattens one level in sourceList order, keeping duplicates, e.g. [[a, b], c, [d]] gives [a,
	 * b, c, d]; lists nested deeper stay as single items.
	 */
	protected Object createInstance() {
        // An empty sourceList gives an empty list; only a null one is rejected.
        if(sourceList == null) {
            throw new IllegalArgumentException("sourceList is required");
        }

        final List result = (List) BeanUtils.instantiateClass(targetListClass);

        //iterate over each element in the sourceList
        final Iterator itor = sourceList.iterator();
        while(itor.hasNext()) {
            final Object eachItem = itor.next();

            //add all the items to the result
            if(eachItem instanceof Collection) {
                result.addAll( (Collection)eachItem);
            } else {
                result.add(eachItem); //not a collection, add the item itself
            }
        }
        return result;
    }
}
