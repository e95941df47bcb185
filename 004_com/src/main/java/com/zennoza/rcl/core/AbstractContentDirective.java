package com.zennoza.rcl.core;

import java.io.Serializable;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * A ContentManipulationDirective is an object that can be sent to the ContentManipulator
 * to modify some aspect of the content hierarchy.
 */
public abstract class AbstractContentDirective implements IContentManipulationDirective, Serializable
{

    /**
     * Should return true if this directive should trigger a summary row for any reports that it operates on
     * in order to keep these summary rows in sync.
     */
    @Override
    public boolean summaryRowDirty()
    {
        // Default is false. Directives that change data a summary row depends on return true by
        // overriding this.
        return false;
    }

    /**
     * JAXB adapter between the directive interface and this class.
     */
    static class Adapter extends XmlAdapter<AbstractContentDirective, IContentManipulationDirective> {
        /**
         * JAXB cannot bind an interface directly, so directives are written and read as this
         * abstract class.
         */
        @Override
        public IContentManipulationDirective unmarshal(AbstractContentDirective v) {
            return v;
        }

        @Override
        public AbstractContentDirective marshal(IContentManipulationDirective v) {
            // Any directive that does not extend AbstractContentDirective fails here with a
            // ClassCastException.
            return (AbstractContentDirective) v;
        }
    }
}
