package com.zennoza.rcl.crn.modelspec;

import org.dom4j.Element;

/**
 * A user, group or role named in the access list of a package or a security view.
 */
public abstract class ModelSecurityObject {

	public abstract Element toDomElement();
}
