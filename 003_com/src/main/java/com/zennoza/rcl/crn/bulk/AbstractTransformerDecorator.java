/*
 * Wraps a transformer so subclasses can extend it, and transform forwards the path and object to
 * it and returns its result.
 */
package com.zennoza.rcl.crn.bulk;

import com.zalvaza.cogfusion.content.IBaseClass;

/**
 * A decorator for an {@link com.zennoza.rcl.crn.bulk.ICognosObjectTransformer}
 */
abstract public class AbstractTransformerDecorator implements ICognosObjectTransformer {

	private final ICognosObjectTransformer transformer;

	protected AbstractTransformerDecorator( ICognosObjectTransformer aTransformer ) {
		// A null argument becomes the shared no-op transformer, whose results report no change.
		this.transformer = aTransformer == null ? NOPCognosTransformer.getInstance() : aTransformer;
	}

	public ICognosObjectTransformer getTransformer() {
		return transformer;
	}

	@Override
	public TransformResult transform( String aSearchPath, IBaseClass aBaseClass ) {
		return transformer.transform( aSearchPath, aBaseClass );
	}
}
