/*
 * A prompt-screen item that ties a CascadingParameterInfo to its hierarchical prompt objects, kept
 * in a TreeMap keyed by each object's id so getChildren returns them in key order.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class CascadingPromptSet implements GeneratedPromptScreenItem, Serializable, IHierarchicalPrompt {
    
    private CascadingParameterInfo paramInfo;

    private Map hierarchicalValues = new TreeMap();
    
    public CascadingPromptSet(CascadingParameterInfo aParamInfo)
    {
        paramInfo = aParamInfo;
    }
    
    public CascadingParameterInfo getParamInfo() {
        return paramInfo;
    }

    public Collection getChildren()
    {
        return hierarchicalValues.values();
    }
    
    public void addChild(GenericHierarchicalPromptObject aHierarchicalPromptObject)
    {
        // Adding an object whose id is already present replaces the earlier entry.
        hierarchicalValues.put( aHierarchicalPromptObject.getId(), aHierarchicalPromptObject );
    }
    
    public GenericHierarchicalPromptObject getChild(String aChildKey)
    {
        // Returns null when no child has that key.
        return (GenericHierarchicalPromptObject)hierarchicalValues.get(aChildKey);
    }
}
