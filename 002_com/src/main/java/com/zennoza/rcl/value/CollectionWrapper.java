package com.zennoza.rcl.value;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class CollectionWrapper for wrap collection to xml
 */
@XmlRootElement
public class CollectionWrapper<T> {

    private Collection<T> objects;

    public CollectionWrapper(Collection<T> objects) {
        this.objects = objects;
    }

    public CollectionWrapper() {
    }

    /**
     * Gets the objects.
     *
     * @return the objects
     */
    @XmlElement(name = "object")
    public Collection<T> getObjects() {
        return objects;
    }

    /**
     * Sets the objects.
     *
     * @param objects
     *            the new objects
     */
    public void setObjects(Collection<T> objects) {
        this.objects = objects;
    }


}
