package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.RclLocaleCache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for concrete content store nodes.
 */
public abstract class ContentStoreNode extends AbstractContentNode implements
		IContentNodeWithContentStorePath {

	private static final Log log = LogFactory.getLog(ContentStoreNode.class);

	public ContentStoreNode() {
		super();
	}

	public ContentStoreNode(MLString aName, ContentFolder aParentFolder,
			int aDisplaySequence, IRclUser aOwner) {
		super(aName, aParentFolder, aDisplaySequence, aOwner);
	}
	/**
	 * The node's name is the content store path's name, stored under aLocale. With no path, the
	 * name falls back to the literal "Unnamed".
	 */
	public ContentStoreNode(ContentFolder aParentFolder, int aDisplaySequence,
			IRclUser aOwner, ContentStorePath aContentStorePath, RclLocale aLocale) {
		super(
			(aContentStorePath != null ? aContentStorePath.getName() : "Unnamed"),
			aParentFolder,
			aDisplaySequence,
			aOwner, aLocale);
	}


	/**
	 * Uses the system default locale, so the text can differ from what a user with another locale
	 * sees.
	 */
	public String toString() {
		return getName(RclLocaleCache.getSystemDefaultLocale());
	}

	public abstract ContentStorePath getContentStorePath();

	public abstract void setContentStorePath(ContentStorePath aContentStorePath);

	/**
	 * Returns URL that can be used for executing content. The format of returned 
	 * value is dependent on the content type.
	 */
	public abstract String getExecuteUrl();



}
