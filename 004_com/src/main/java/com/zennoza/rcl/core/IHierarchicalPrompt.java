/*
 * Contract for a prompt tree node that can list, add and look up children by key.
 */
package com.zennoza.rcl.core;

import java.util.Collection;

public interface IHierarchicalPrompt
{
    public Collection getChildren();
    public void addChild(GenericHierarchicalPromptObject aChild);
    public GenericHierarchicalPromptObject getChild(String aChildKey);
}
