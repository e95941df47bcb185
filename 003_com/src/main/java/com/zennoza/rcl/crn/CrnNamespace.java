/*
 * Holds a namespace's id, default name and search path as a serializable value. Equality and
 * hashing use all three fields, while ordering uses the default name alone.
 */
package com.zennoza.rcl.crn;

import java.io.Serializable;

public class CrnNamespace implements Serializable {

    // Attributes
    private String id;

    private String defaultName;
    private String searchPath;

    public CrnNamespace() {
    }

    /**
     * searchPath stays null until setSearchPath is called.
     */
    public CrnNamespace(String anId, String aName) {
        this.id = anId;
        this.defaultName = aName;
    }

    public String getId() {
        return id;
    }

    public void setId(String anId) {
        this.id = anId;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String aDefaultName) {
        this.defaultName = aDefaultName;
    }

    public String getSearchPath() {
        return searchPath;
    }

    public void setSearchPath(String aSearchPath) {
        this.searchPath = aSearchPath;
    }

    // Compares by default name
    public int compareTo(Object anObject) {
        // Throws NullPointerException when this default name is null and ClassCastException when
        // the argument is not a CrnNamespace. Two namespaces can compare as 0 while equals returns
        // false, because id and search path are ignored here.
        return defaultName.compareTo(((CrnNamespace)anObject).getDefaultName());
    }

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject)
            return true;
        if (anObject == null || getClass() != anObject.getClass()) {
            return false;
        }

        final CrnNamespace namespace = (CrnNamespace)anObject;

        if (id != null ? !id.equals(namespace.id) : namespace.id != null) {
            return false;
        }
        if (defaultName != null ? !defaultName.equals(namespace.defaultName) : namespace.defaultName != null) {
            return false;
        }
        if (searchPath != null ? !searchPath.equals(namespace.searchPath) : namespace.searchPath != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Null fields count as 0. For example, with all three fields null the result is 0, and
        // with only id set it is id.hashCode() multiplied by 841 (29 times 29).
        int result = (id != null ? id.hashCode() : 0);
        result = 29 * result + (defaultName != null ? defaultName.hashCode() : 0);
        result = 29 * result + (searchPath != null ? searchPath.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(CrnNamespace.class.getName());
        buff.append(" {");
        buff.append("id=");
        buff.append(id);
        buff.append(", defaultName=");
        buff.append(defaultName);
        buff.append(", searchPath=");
        buff.append(searchPath);
        buff.append("}");

        return buff.toString();
    }
}
