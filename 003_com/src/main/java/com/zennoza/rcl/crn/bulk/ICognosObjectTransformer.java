/*
 * Declares one operation that turns an object at a search path into a TransformResult.
 */
package com.zennoza.rcl.crn.bulk;

import com.zalvaza.cogfusion.content.IBaseClass;

/**
 * An object transformer
 */
public interface ICognosObjectTransformer {

	TransformResult transform( String aSearchPath, IBaseClass aBaseClass );
}
