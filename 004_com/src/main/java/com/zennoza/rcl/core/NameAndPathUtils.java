package com.zennoza.rcl.core;

import com.zennoza.rcl.RclEnvironment;

import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities for building paths.
 */
public final class NameAndPathUtils {

	private static final Log log = LogFactory.getLog(NameAndPathUtils.class);

	private NameAndPathUtils() {
		super();
	}

	/**
	 * Concats the given arguments to produce a path by adding the node name to the folder name.
	 *
	 * @param aFolderName the name of the folder
	 * @param aNodeName the name of the node to be appended to the folder name.
	 *
	 * @return {@code aFolderName + / + aNodeName}, or an empty string if either argument is {@code null}
	 */
	public static String join(String aFolderName, String aNodeName) {
		// Either argument null gives "" rather than a partial path. A slash is added only when
		// missing, so ("a", "b") and ("a/", "b") both give "a/b".
		if (aFolderName == null || aNodeName == null) {
			return "";
		}
		StringBuffer result = new StringBuffer();
		result.append(aFolderName);
		if (!aFolderName.endsWith("/")) {
			result.append("/");
		}
		result.append(aNodeName);
		return result.toString();
	}

	/**
	 * Builds a full path from a parent and a name.
	 *
	 * @param aParent node to create a node beneath underneath, can be null in which case the root is implied
	 * @param aName name to use for the node
	 * @return the full path name to the prospective node
	 */
	public static String buildFullPath(ISupportsPath aParent, String aName) {

		// An empty name is only logged, not rejected. With a parent at "/x" and name "" the result
		// is "/x/". With no parent, the name is returned as given.
		if (StringUtils.isEmpty(aName)) {
			log.debug("aName is null or empty");
		}

		return (aParent != null) ? aParent.getPath() + "/" + aName : aName;
	}

	/**
	 * Builds a full path from a parent and a name.
	 *
	 * @param aParent node to create a node beneath underneath, can be null in which case the root is implied
	 * @param aName name to use for the node
	 * @param aRclLocale the locale to use
	 * @return the full path name to the prospective node
	 */
	public static String buildFullPath(ISupportsPath aParent, String aName, RclLocale aRclLocale) {

		if (StringUtils.isEmpty(aName)) {
			log.debug("aName is null or empty");
		}

		// Same as the other overload, but the parent's path is taken for the given locale.
		return (aParent != null) ? aParent.getPath(aRclLocale) + "/" + aName : aName;
	}

	/**
	 * Builds a pretty path from a full path.
	 *
	 * @param aFullPath name to use for the node
	 * @return the pretty path
	 */
	public static String buildPrettyPath(String aFullPath) {
		// "/content/a/b" gives "a/b", and a path without "/content/" gives "".
		return StringUtils.substringAfter(aFullPath, "/content/");
	}

	/**
	 * Determines the set of disallowed characters that are forbidden from being present in a file name.
	 *
	 * @return the set of disallowed characters for file names and paths.
	 */
	public static String getDisallowedNameChars() {
		return RclEnvironment.getNameAndPathUtilsDisallowedChars();
	}

	/**
	 * Validates the argument as potentially being a valid name.  Note that this method is <em>boolean</em> and thus
	 * doesn't really return a reason it is invalid.
	 *
	 * @param aName the name to validate.
	 * @return {@code true} iff the name appears (as far as we know) to be a valid name, {@code false} if the name is
	 * definitely invalid, or clearly invalid.
	 */
	public static boolean isValidName(String aName) {

		if (StringUtils.isEmpty(aName)) {
			return false;
		}

		// Delimiters are returned as tokens, so a disallowed character next to other text raises
		// the count above one. If ':' were disallowed, "a:b" would give three tokens.
		StringTokenizer toks = new StringTokenizer(aName, getDisallowedNameChars(), true);
		return (toks.countTokens() == 1 && StringUtils.containsNone(aName, getDisallowedNameChars()));
	}
}
