package com.zennoza.rcl.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves tokens from the values bound to it.
 */
public class DefaultTokenResolver implements ITokenResolver {

    private Map<String, List<String>> bindings = new HashMap<String, List<String>>();

    /**
     * A later bind of the same name replaces the earlier values.
     */
    public ITokenResolver bind(final String aName, final String... aValues) {
        bindings.put(aName, Arrays.asList(aValues));
        return this;
    }

    public List<String> resolveVariableReference(final String aRef) {
        return bindings.get(aRef);
    }
}
