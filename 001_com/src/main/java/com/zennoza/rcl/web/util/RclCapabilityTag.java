package com.zennoza.rcl.web.util;

import com.zennoza.rcl.security.RclAuthentication;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends {@link TagSupport} to provide base functionality for JSP tags that
 * need to make conditional decisions based on the capabilities of the current
 * user, or the inverse, with the purpose of conditionally including markup
 * depending on the capabilities of the user.
 * 
 * The tag has three attributes, which may be assigned a set of capability names
 * (separated by commas, semicolons, spaces or tabs), specifying how the
 * capabilities of the user should be checked:
 * <ul>
 * <li><b>hasAny</b> attribute - the current user must have the capability
 * assigned to <b>at least one</b> of the named capabilities in order to
 * evaluate to true</li>
 * <li><b>hasAll</b> attribute - the current user must have the capability
 * assigned to <b>all</b> the named capabilities in order to evaluate to true</li>
 * <li><b>hasNone</b> attribute - the current user must have none of the
 * listed capabilities in order to evaluate to true</li>
 * </ul>
 */
public class RclCapabilityTag extends TagSupport {
	private static final Log log = LogFactory.getLog( RclCapabilityTag.class );

	private String hasAny = null;
	private String hasAll = null;
	private String hasNone = null;
	
	
	/**
	 * StringUtils.split treats these as single delimiter characters and merges runs of them, so
	 * "a,, b" yields the two names "a" and "b".
	 */
	private final static String CAPABILITY_SEPARATOR_CHARS = ",; \t";
	
	public RclCapabilityTag() {
		super ();
		setDefaultValues ();
	}

	private void setDefaultValues() {
		// none
	}
	
	public String getHasAny () {
		return hasAny;
	}
	public void setHasAny (String aHasAny) {
		this.hasAny = aHasAny;
	}
	
	public String getHasAll () {
		return hasAll;
	}
	public void setHasAll (String aHasAll) {
		this.hasAll = aHasAll;
	}
	
	public String getHasNone () {
		return hasNone;
	}
	public void setHasNone (String aHasNone) {
		this.hasNone = aHasNone;
	}

  /**
   * Determines whether or not the body of the tag should be evaluated based on
   * the evaluation of the capability check. If it is determined that the body
   * content should be evaluated, then this this tag will return 
   * <code>EVAL_BODY_INCLUDE</code>, otherwise it will return 
   * <code>SKIP_BODY</code>.
   * @return the actual result to be returned by this method.
   */
	@Override
	public int doStartTag () throws JspException {
		// An attribute holding only separators passes this check but splits into no names. For
		// hasAny that always skips the body; for hasAll and hasNone it always includes it.
		if ((StringUtils.isEmpty (hasAny)) &&
				(StringUtils.isEmpty (hasAll)) &&
				(StringUtils.isEmpty (hasNone))) {
			throw new JspException ("Must set at least one attribute: hasAny, hasAll, or hasNone");
		} else {
			RclAuthentication ctxIdentity = RclAuthentication.getCurrentThreadIdentity ();
			// The checks combine with AND. Each unset attribute passes, and the first SKIP_BODY
			// ends the evaluation, so the later lists are not consulted.
			int actualResult = checkHasAny (ctxIdentity);
			if (actualResult == SKIP_BODY) {
				return SKIP_BODY;
			} else {
				actualResult = checkHasAll (ctxIdentity);
				if (actualResult == SKIP_BODY) {
					return SKIP_BODY;
				}
				return checkHasNone (ctxIdentity);
			}
		}
	}
	
	/**
	 * Passes when the attribute is unset or the user has at least one listed capability.
	 */
	private int checkHasAny (RclAuthentication aCurrentThreadIdentity) {
		if (StringUtils.isEmpty (hasAny)) {
			return EVAL_BODY_INCLUDE;
		} else {
			String[] capabilities = StringUtils.split (hasAny, CAPABILITY_SEPARATOR_CHARS);
			for (int i=0; i<capabilities.length; i++) {
				String cap = capabilities [i];
				if (aCurrentThreadIdentity.hasCapability (cap)) {
					return EVAL_BODY_INCLUDE;
				}
			}
			return SKIP_BODY;
		}
	}

	/**
	 * Passes when the attribute is unset or the user has every listed capability; stops at the
	 * first one missing.
	 */
	private int checkHasAll (RclAuthentication aCurrentThreadIdentity) {
		if (StringUtils.isEmpty (hasAll)) {
			return EVAL_BODY_INCLUDE;
		} else {
			String[] capabilities = StringUtils.split (hasAll, CAPABILITY_SEPARATOR_CHARS);
			for (int i=0; i<capabilities.length; i++) {
				String cap = capabilities [i];
				if (!aCurrentThreadIdentity.hasCapability (cap)) {
					return SKIP_BODY;
				}
			}
			return EVAL_BODY_INCLUDE;
		}
	}
	
	/**
	 * Passes when the attribute is unset or the user has none of the listed capabilities.
	 */
	private int checkHasNone (RclAuthentication aCurrentThreadIdentity) {
		if (StringUtils.isEmpty (hasNone)) {
			return EVAL_BODY_INCLUDE;
		} else {
			String[] capabilities = StringUtils.split (hasNone, CAPABILITY_SEPARATOR_CHARS);
			for (int i=0; i<capabilities.length; i++) {
				String cap = capabilities [i];
				if (aCurrentThreadIdentity.hasCapability (cap)) {
					return SKIP_BODY;
				}
			}
			return EVAL_BODY_INCLUDE;
		}
	}	
}
