/*
 * A criteria builder whose add calls return the builder for chaining and which yields a Hibernate
 * DetachedCriteria.
 */
package com.zennoza.rcl;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.SimpleExpression;

public interface IHibernateEnabledCriteria {
    public IHibernateEnabledCriteria add(SimpleExpression aExpression);
    public DetachedCriteria generatedDetachedCriteria();

}
