/*
 * Models a tree node for hierarchical prompts, with an id, a label and children kept in a TreeMap
 * keyed by child id. getChildren therefore returns children ordered by id rather than by
 * insertion. Adding a child whose id is already present replaces the earlier child. getChild looks
 * a child up by that same id.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class GenericHierarchicalPromptObject implements Serializable, IHierarchicalPrompt
{
    String id;
    String label;
    Map children = new TreeMap();



    public GenericHierarchicalPromptObject()
    {
    }

    public GenericHierarchicalPromptObject(String aId, String aLabel)
    {
        id = aId;
        label = aLabel;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String aId)
    {
        id = aId;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String aLabel)
    {
        label = aLabel;
    }

    public Collection getChildren()
    {
        return children.values();
    }

    public GenericHierarchicalPromptObject getChild(String aChildKey)
    {
        return (GenericHierarchicalPromptObject) children.get(aChildKey);
    }

    public void addChild(GenericHierarchicalPromptObject aChildObject)
    {
        children.put(aChildObject.getId(), aChildObject);
    }
}
