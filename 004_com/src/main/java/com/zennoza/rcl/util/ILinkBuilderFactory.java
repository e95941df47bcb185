package com.zennoza.rcl.util;

/**
 * Hands out link builders by relation name.
 */
public interface ILinkBuilderFactory {

    /**
     * @return a new builder for the relation, or null if this factory does not know it
     */
    ILinkBuilder getLinkBuilderForRel(String aRel);
}
