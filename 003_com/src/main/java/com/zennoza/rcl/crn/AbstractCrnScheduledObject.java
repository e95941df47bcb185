package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.IUiClass;

/**
 * Common behaviour for cognos objects that can implicitly/explictly be executed
 * 
 */
@SuppressWarnings("deprecation")
public abstract class AbstractCrnScheduledObject extends AbstractCrnUiObject {

	/** wrap an existing scheduled object */
    protected AbstractCrnScheduledObject(IUiClass aCrnObject,
			CrnFacade aCrnFacade) {
		// Adds no state of its own. All three constructors pass straight through: one wraps an
		// existing object, two load or create by a search path string or a ContentStorePath.
		super(aCrnObject, aCrnFacade);
	}

    /** load or create an object from the content store */
	protected AbstractCrnScheduledObject(String aSearchPath,
			IUiClass aCrnObject, CrnFacade aCrnFacade,
			boolean aParseDefaultNameFromPath) {
		super(aSearchPath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);

	}
    /** load or create an object from the content store */
    protected AbstractCrnScheduledObject(ContentStorePath aContentStorePath, IUiClass aCrnObject, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath) {
        super(aContentStorePath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
    }

}
