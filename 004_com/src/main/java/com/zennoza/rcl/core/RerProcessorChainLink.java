/*
 * Holds one link of a report request processor chain: the processor class name, extra arguments
 * kept as XML text, and an optional Long id. The ExtraArgs constructor and setter turn the object
 * into XML with toXml, and getExtraArgsObject parses that text back on request. Equality and
 * hashing use only the class name and the XML text, never the id.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.ExtraArgs;

import java.io.Serializable;

/**
 * An entity that represents a report execution request processor definition.
 *
 */
public class RerProcessorChainLink implements Serializable {

    private Long id;
    /**
     * Kept as XML text rather than as an ExtraArgs object; null means no arguments were given.
     */
    private String extraArgs;
    private String processorClassName;

    // ------------------------------------------------------

    public RerProcessorChainLink() {
    }

    public RerProcessorChainLink(String aProcessorClassName) {
        processorClassName = aProcessorClassName;
    }

    public RerProcessorChainLink(String aProcessorClassName, ExtraArgs aExtraArgs) {
        processorClassName = aProcessorClassName;
        // A null ExtraArgs leaves the field null instead of producing XML.
        extraArgs = aExtraArgs != null ? aExtraArgs.toXml() : null;
    }

    // --------------------------------------------------------

    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        id = aId;
    }

    public String getExtraArgs() {
        return extraArgs;
    }

    public void setExtraArgs(String aExtraArgs) {
        extraArgs = aExtraArgs;
    }

    public ExtraArgs getExtraArgsObject() {
        // The result is rebuilt from the stored text, so edits to it are not kept until they are
        // passed back through setExtraArgs(ExtraArgs).
        return ExtraArgs.parseFromXml(extraArgs);
    }

    /**
     * Overloads the String setter, so a bare setExtraArgs(null) is ambiguous at compile time and
     * needs a cast to pick one.
     */
    public void setExtraArgs(ExtraArgs aExtraArgs) {
        extraArgs = aExtraArgs != null ? aExtraArgs.toXml() : null;
    }

    public String getProcessorClassName() {
        return processorClassName;
    }

    public void setProcessorClassName(String aProcessorClassName) {
        processorClassName = aProcessorClassName;
    }

    // --------------------------------------------------------

    public boolean equals(Object aObject) {
        if (this == aObject) return true;
        if (aObject == null || !(aObject instanceof RerProcessorChainLink)) return false;

        RerProcessorChainLink that = (RerProcessorChainLink) aObject;

        // Two links with different ids but the same class name and XML text are equal, and
        // hashCode agrees with that.
        if (extraArgs != null ? !extraArgs.equals(that.extraArgs) : that.extraArgs != null) return false;
        if (processorClassName != null ? !processorClassName.equals(that.processorClassName) : that.processorClassName != null)
            return false;

        return true;
    }

      public int hashCode() {
        int result;
        result = (extraArgs != null ? extraArgs.hashCode() : 0);
        result = 29 * result + (processorClassName != null ? processorClassName.hashCode() : 0);
        return result;
    }

}
