/*
 * Property set delegate that builds each new property as a BasicProperty. The property holds the
 * name, value, label property and required flag it was given.
 */
package com.zalvaza.adf.core.artifact;

import com.zennoza.rcl.base.BasicProperty;
import com.zennoza.rcl.base.DelegatePropertySetSupport;
import com.zennoza.rcl.base.IPersistentProperty;

public class LocalDelegatePropertySetSupport extends DelegatePropertySetSupport {
    @Override
    public IPersistentProperty createProperty(final String aName, final String aValue, final String aLabelProperty, final boolean aIsRequired) {
        return new BasicProperty(aName, aValue, aLabelProperty, aIsRequired);
    }
}
