/*
 * Base factory for link builders. newLinkBuilder returns a new DefaultLinkBuilder each time, and
 * getErrorPage points one at the path the customer environment returns for the rel error.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.util.DefaultLinkBuilder;
import com.zennoza.rcl.util.ILinkBuilder;
import com.zennoza.rcl.util.ILinkBuilderFactory;

/**
 * Base link builder factory that can be extended by each customer environment.
 */
public abstract class AbstractLinkBuilderFactory implements ILinkBuilderFactory {

    /**
     * Casts the application context itself, so this works only when that context implements
     * IRclCustomerEnvironment.
     */
    public IRclCustomerEnvironment getCustomerEnvironment() {
        return (IRclCustomerEnvironment) AbstractRclAppContext.getAppContext();
    }

    protected ILinkBuilder getErrorPage() {
        return newLinkBuilder().withPath(getCustomerEnvironment().getUrlPathForRel("error"));
    }

    public ILinkBuilder newLinkBuilder() {
        return new DefaultLinkBuilder();
    }

}
