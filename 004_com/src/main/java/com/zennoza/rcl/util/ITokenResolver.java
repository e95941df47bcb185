package com.zennoza.rcl.util;

import java.util.List;

/**
 * Supplies the values of the ${name} tokens in a link.
 */
public interface ITokenResolver {

    /**
     * Binds the given values to a token name.
     *
     * @return this resolver
     */
    ITokenResolver bind(String aName, String... aValues);

    /**
     * @return the values of the named token, or null if this resolver does not know it
     */
    List<String> resolveVariableReference(String aRef);
}
