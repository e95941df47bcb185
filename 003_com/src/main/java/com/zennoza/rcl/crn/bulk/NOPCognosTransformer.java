package com.zennoza.rcl.crn.bulk;

import com.zalvaza.cogfusion.content.IBaseClass;

/**
 * A NOP implementation of the {@link ICognosObjectTransformer} that always returns a no-change result.
 * It is the default transformer of a {@link BulkCognosOperation}.
 */
public final class NOPCognosTransformer implements ICognosObjectTransformer {

	/**
	 * One shared instance. The private constructor leaves getInstance as the only way to get it.
	 */
	private static final ICognosObjectTransformer INSTANCE = new NOPCognosTransformer();

	private NOPCognosTransformer() {}

	@Override
	public TransformResult transform( String aSearchPath, IBaseClass aBaseClass ) { return TransformResult.createNoChangedResult(); }

	public static ICognosObjectTransformer getInstance() { return INSTANCE; }
}
