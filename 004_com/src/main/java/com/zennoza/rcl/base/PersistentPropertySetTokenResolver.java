/*
 * Adapts an IPersistentPropertySet to ITokenResolver by looking up each variable reference as a
 * property name.
 */
package com.zennoza.rcl.base;

import com.zennoza.rcl.util.ITokenResolver;

import java.util.Collections;
import java.util.List;

public class PersistentPropertySetTokenResolver implements ITokenResolver {

    private IPersistentPropertySet propertySet;

    public PersistentPropertySetTokenResolver(final IPersistentPropertySet aPropertySet) {
        this.propertySet = aPropertySet;
    }

    // Bound values are ignored; tokens are resolved from the property set only.
    public ITokenResolver bind(final String aName, final String... aValues) {
        return this;
    }

    public List<String> resolveVariableReference(final String aRef) {
        final String propertyValue = propertySet.getPropertyValue(aRef);
        // A missing property returns null, not an empty list. A value that is present becomes an
        // immutable one-element list.
        return ((propertyValue != null) ? Collections.singletonList(propertyValue) : null);
    }
}
