/*
 * Wraps a predicate so subclasses can extend it, and evaluate forwards each call to it unchanged.
 */
package com.zennoza.rcl.crn.bulk;

import com.zalvaza.cogfusion.content.IBaseClass;

/**
 * A base class for decorating a predicate
 */
abstract public class AbstractPredicateDecorator implements ICognosObjectPredicate {

	private final ICognosObjectPredicate predicate;

	protected AbstractPredicateDecorator( ICognosObjectPredicate aPredicate ) {
		// A null argument becomes ALWAYS_FALSE, so evaluate never hits null and matches nothing.
		this.predicate = aPredicate == null ? ALWAYS_FALSE : aPredicate;
	}

	public ICognosObjectPredicate getPredicate() {
		return predicate;
	}

	@Override
	public boolean evaluate( IBaseClass aBaseClass ) {
		return predicate.evaluate( aBaseClass );
	}
}
