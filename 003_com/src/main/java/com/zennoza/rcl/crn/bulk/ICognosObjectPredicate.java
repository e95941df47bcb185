package com.zennoza.rcl.crn.bulk;

import com.zalvaza.cogfusion.content.IBaseClass;

/**
 * Your basic {@link com.google.common.base.Predicate}, except not coupled to google collections
 */
public interface ICognosObjectPredicate {

	/**
	 * Default predicate that always fails.  Use this when a bulk operation is tested purely for what will be changed.
	 */
	ICognosObjectPredicate ALWAYS_FALSE = new ICognosObjectPredicate() {
		// The default predicate of BulkCognosOperation, and the fallback for a null predicate in
		// AbstractPredicateDecorator.
		@Override public boolean evaluate( IBaseClass aBaseClass ) { return false; }
	};

	/**
	 * Default predicate that always returns true.
	 */
	ICognosObjectPredicate ALWAYS_TRUE = new ICognosObjectPredicate() {
		@Override public boolean evaluate( IBaseClass aBaseClass ) { return true; }
	};

	/**
	 * Receives the object as fetched with the configured properties. In a real run that object has
	 * already been transformed.
	 */
	boolean evaluate( IBaseClass aBaseClass );
}
