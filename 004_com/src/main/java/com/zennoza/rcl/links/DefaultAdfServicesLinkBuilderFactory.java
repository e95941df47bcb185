/*
 * Maps a link relation name to a link builder whose path sits under the web application's context
 * name.
 */
package com.zennoza.rcl.links;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.AbstractLinkBuilderFactory;
import com.zennoza.rcl.util.ILinkBuilder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultAdfServicesLinkBuilderFactory extends AbstractLinkBuilderFactory {

	private static final Log log = LogFactory.getLog(DefaultAdfServicesLinkBuilderFactory.class);
	
	/**
	 * Names match exactly and case-sensitively; the ${url} and ${rclMessage} tokens are left in
	 * the path or query as written, so with context name rcl, proxy gives /rcl/secure/ep/${url}.
	 */
	public ILinkBuilder getLinkBuilderForRel(String aRel) {
		if ("redirect".equals(aRel)) {
			return newLinkBuilder().withPath("/" + RclEnvironment.getWebappContextName() + "/secure/actions/redirect.do")
					.withQuery("url=${url}");
		} else if ("proxy".equals(aRel)) {
			return newLinkBuilder().withPath("/" + RclEnvironment.getWebappContextName() + "/secure/ep/${url}");
		} else if ("displayMessage".equals(aRel)) {
			return newLinkBuilder().withPath("/" + RclEnvironment.getWebappContextName() + "/secure/actions/displayMessage.do")
					.withQuery("rclMessage=${rclMessage}");
		} else {
			// Any other name, including null, yields null.
			return null;
		}
	}

}
