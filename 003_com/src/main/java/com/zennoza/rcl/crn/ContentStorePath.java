package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IBaseClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContentStorePath implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(ContentStorePath.class);

	private String value;
	/**
	 * Cache of ancestor paths, filled lazily by getAnscestorPaths. It is not part of equals or
	 * hashCode.
	 */
	private ContentStorePath[] parentsPaths = null;

	public static final char INVALID_QUOTE_CHAR = '!';
	public static final ContentStorePath[] EMPTY_ARRAY = new ContentStorePath[0];

	/**
	 * Leaves value null.
	 */
	protected ContentStorePath(){
		super();
	}
	
	/**
	 * aPath - nulls are allowed
	 * 
	 * @param aPath
	 */
	public ContentStorePath(String aPath) {
		// we cheaply get rid of consecutive spaces
		this.value = (aPath != null) ? aPath.replaceAll("\\b\\s{2,}\\b", " ") : null;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Equality is exact string equality of value. The constructor has already collapsed runs of
	 * whitespace between word characters.
	 */
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (!(anObject instanceof ContentStorePath)) {
			return false;
		}
		ContentStorePath contentStorePath = (ContentStorePath) anObject;
		if (this.value != null ? !this.value.equals(contentStorePath.value) : contentStorePath.value != null) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		return (value != null ? value.hashCode() : 0);
	}

	public String toString() {
		return value;
	}

	public boolean isWildcardExpression() {
		String s = this.value;
		return isWildcardExpression(s);
	}

	/**
	 * Answers whether supplied aSearchPath contains a wildcard expression, relies on the convention of ending the search
	 * path with a wildcard expression ending to make it a wildcard.
	 * 
	 * @param aSearchPath
	 * @return
	 */
	public static boolean isWildcardExpression(String aSearchPath) {
		return (aSearchPath == null) ? false : (aSearchPath.endsWith("//*") || aSearchPath.endsWith("/*")) ? true : false;
	}

	/**
	 * Lets one add on an arbitrary string to the content store path.
	 * 
	 * @param aFragment
	 *            - never null
	 * @return
	 */
	public ContentStorePath add(String aFragment) {
		// aFragment must be non-empty, because charAt(0) fails on an empty string. A missing
		// leading slash is supplied and an existing one is kept.
		if (aFragment.charAt(0) != '/') {
			aFragment = "/" + aFragment;
		}
		return new ContentStorePath(this.value + aFragment);
	}

	/**
	 * Lets one add on a class name (backed in terms of the name of a cognos object ) and a "name" for the name part of
	 * the search path.
	 * 
	 * @param aClassName
	 * @param aObjectName
	 * @return
	 * @throws IllegalArgumentException
	 *             if class name or objectName is null or empty
	 */
	public ContentStorePath add(String aClassName, String aObjectName) throws IllegalArgumentException {
		return new ContentStorePath(addToPath(this.value, aClassName, aObjectName));
	}

	/**
	 * Lets one add on a class name (backed in terms of the name of a cognos object ) and a "name" for the name part of
	 * the search path.
	 * 
	 * @param aSearchPath path to add portion on to, may be itself null or empty to support building a initial portion of the search path 
	 * @param aClassName
	 * @param aObjectName
	 * @return
	 * @throws IllegalArgumentException
	 *             if class name or objectName is null or empty
	 */
	public static String addToPath(String aSearchPath, String aClassName, String aObjectName) throws IllegalArgumentException {
		Validate.notEmpty(aClassName, "aClassName can not be null or empty");
		Validate.notEmpty(aObjectName, "aObjectName can not be null or empty");
		// A null or empty search path starts a new path, and the result then begins with "/".
		StringBuilder builder = new StringBuilder((aSearchPath == null) ? "" : aSearchPath);
		// A name containing a single quote is wrapped in double quotes, so "O'Brien" becomes
		// [@name="O'Brien"]. A name with both kinds cannot be quoted and is rejected. The name is
		// never escaped.
		char quoteChar = getQuoteCharacter(aObjectName);
		if (quoteChar == INVALID_QUOTE_CHAR) {
			throw new IllegalArgumentException("Name can not contain both single and double quotes aObjectName=[" + aObjectName + "]");
		}
		// For example, ("/content", "folder", "Sales") yields "/content/folder[@name='Sales']".
		builder.append('/').append(aClassName).append("[@name=").append(quoteChar).append(aObjectName).append(quoteChar).append(']');
		return builder.toString();
	}

	/**
	 * Tries to determine if the given name should be enclosed in single or double quotes.
	 * 
	 * @param aObjectName
	 * @return single quote, double quote, or INVALID_QUOTE_CHAR if the name contains both single and double quotes.
	 */
	public static char getQuoteCharacter(String aObjectName) {
		// Single quotes are the default. A null name contains no quotes, so it also gets a single
		// quote.
		char quoteChar = '\'';
		if (StringUtils.contains(aObjectName, '\'')) {
			if (StringUtils.contains(aObjectName, '"')) {
				quoteChar = INVALID_QUOTE_CHAR;
			} else {
				quoteChar = '"';
			}
		}
		return quoteChar;
	}
	
	/**
	 * Parses this search path for a name
	 * @return name associated with this search path, returns null if the path is empty or a wildcard expression,
	 * returns "Public Folders" if this is at the root of the content store, "unparseable" if no name can be found.
	 */
	public String getName() {
		return parseNameFromSearchPath(this.value);
	}
	
	/**
	 * Parses out a name from the supplied aSearchPath.  The method works strictly via string manipulation, and not via
	 * communication with Cognos.
	 * 
	 * The method handles the default and common search path syntax of .../*[@name='blah']/ ... as well as search paths
	 * containing CAMID("..."). When using the latter style, the CAMID content, with ':', '=' and '|' replaced by '_' and
	 * double quotes removed, is substituted for the name.
	 * 
	 * While multiple names can be represented by a search path with a wildcard expression at the end of the search (//* or /*), this method will not work in those cases and
	 * will return null. 
	 * 
	 * @param aSearchPath
	 * @return
	 */
	public static String parseNameFromSearchPath(String aSearchPath) {
		if (StringUtils.isEmpty(aSearchPath)) {
			return null;
		}
		if (isWildcardExpression(aSearchPath)) {
			log.warn("cannot translate repository path ending in //* or /* into a single name, returning null");
			return null;
		}
		// Only the exact string "/content" counts as the root.
		if ("/content".equals(aSearchPath)) {
			return "Public Folders";
		}
		
		String prefix = "[@name=";
		String suffix = "]";
		int start = aSearchPath.lastIndexOf(prefix);
		int end = aSearchPath.lastIndexOf(suffix);
		if (start != -1 && end != -1) {
			// Skips the prefix plus the opening quote and drops the closing quote before the last
			// "]", so "/content/folder[@name='Sales']" gives "Sales". This assumes exactly one
			// quote character on each side of the name.
			return aSearchPath.substring(start + 1 + prefix.length(), end - 1);
		}
		
		// Reached only when there is no "[@name=" predicate. Uses the first CAMID("...") in the
		// path, so CAMID("ns:u:abc") gives the name "ns_u_abc".
		String camId = StringUtils.substringBetween(aSearchPath, "CAMID(\"", "\")");
		if (camId != null && !"".equals(camId)) {
			return camId.replaceAll("\\:", "_")
					.replaceAll("=", "_")
					.replaceAll("\\|", "_")
					.replaceAll("\"", "");
		}
		
		// Returned for any other path, such as "/content/folder" with no name predicate.
		return ("unparseable");
	}
	
	/**
	 * Answers the CrnObjectType of the parsed the "type of the Cognos object" from this searchpath -- the parsing is
	 * done without a roundtrip to the server.
	 * 
	 * @return the object type parsed from this search path, null for a wildcard expression.
	 */
	public String getType() {
		return getCrnObjectType();
	}

	/**
	 * Answers the CrnObjectType of the parsed the "type of the Cognos object" from this searchpath -- the parsing is
	 * done without a roundtrip to the server.
	 * 
	 * @return the object type parsed from this search path, null for a wildcard expression.
	 */
	public String getCrnObjectType() {
		if (isWildcardExpression()) {
			log.warn("cannot translate repository path ending in //* or /* into a single BaseClass descendant, returning null");
			return null;
		}
		String endString = "\\[@name=";
		Pattern pattern = Pattern.compile("/[^/]+" + endString);
		// Requires a non-null value.
		Matcher matcher = pattern.matcher(getValue());
		String group = null;
		// Keeps the last match so that the type of the leaf segment wins over the types of its
		// ancestors.
		while (matcher.find()) {
			group = matcher.group();
		}
		if (group != null) {
			// endString holds the regex escape, so it is one character longer than the "[@name="
			// text actually matched, and the +1 makes up for it. For a group of "/folder[@name="
			// (14 chars) the end index is 14 - 8 + 1 = 7, giving "folder".
			return group.substring(1, group.length() - endString.length()  + 1);
		}
		// no [@name= part: fall back to the text around the last single-quoted section or the last slash
		int lastQuote = value.lastIndexOf('\'');
		// With no quote the type is whatever follows the last slash, so "/content" gives
		// "content", which isContent relies on.
		if (lastQuote == -1) {
			int lastSlash = value.lastIndexOf('/');
			return value.substring(lastSlash + 1);
		}
		// Only single quotes are looked at here. The type is the text between the slash and the
		// "[" that come before the last quoted pair, so "/content/folder[@id='x']" gives "folder".
		int nextToLastQuote = value.lastIndexOf('\'', lastQuote - 1);
		int lastBracketBeforeThat = value.lastIndexOf('[', nextToLastQuote - 1);
		int lastSlashBeforeThat = value.lastIndexOf('/', lastBracketBeforeThat - 1);
		return value.substring(lastSlashBeforeThat + 1, lastBracketBeforeThat);
	}

	/**
	 * Create an empty, transient Crn object from this searchpath
	 * @param aCognosSession
	 * @return null if the object type is not handled
	 */
	public IBaseClass toCrnObject(ICognosSession aCognosSession) {
		// A wildcard path yields a null type, which falls into the warning branch and returns
		// null. Type names are matched case-sensitively.
		String crnObjectType = getCrnObjectType();
		Object o = null;
		if ("folder".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newFolder();
		} else if ("URL".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newURL();
		} else if ("report".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newReport();
		} else if ("package".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newPackage();
		} else if ("query".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newQuery();
		} else if ("reportVersion".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newReportVersion();
		} else if ("output".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newOutput();
		} else if ("graphic".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newGraphic();
		} else if ("reportView".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newReportView();
		} else if ("model".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newModel();
		} else if ("modelView".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newModelView();
		} else if ("powerPlayReport".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newPowerPlayReport();
		} else if ("analysis".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newAnalysis();
		} else if ("dataSource".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newDataSource();
		} else if ("dataSourceConnection".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newDataSourceConnection();
		} else if ("dataSourceSignon".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newDataSourceSignon();
		} else if ("schedule".equals(crnObjectType)) {
			o = aCognosSession.getFactory().newSchedule();
		} else {
			log.warn("don't know how to handle crn object type of [" + crnObjectType + "]");
		}
		
		// populate on the searchpath
		if (o != null) {
			((IBaseClass)o).setSearchPath(value);
		}

		// Null for every type not listed above, including "content".
		return (IBaseClass) o;
	}
	
	/**
	 * Unhandled types leave null entries, so the list stays index-aligned with aPaths.
	 */
	public static List<IBaseClass> toCrnObjects(ContentStorePath[] aPaths, ICognosSession aCognosSession) {
		List<IBaseClass> objects = new ArrayList<IBaseClass>(aPaths.length);
		for (int i = 0; i < aPaths.length; i++) {
			objects.add(aPaths[i].toCrnObject(aCognosSession));
		}
		return objects;
	}

	/**
	 * Return a file-system-style path with a leading slash and forward slash (/) for each components.
	 * @return
	 */
	public String asFileSystemStylePath() {
		// Requires a path that is not a wildcard, since getAnscestorPaths returns null for one.
		// "/content/folder[@name='A']/report[@name='B']" becomes "/Public Folders/A/B"; the first
		// component is named through the "/content" rule of getName.
		ContentStorePath[] paths = this.getAllComponentPaths();
		StringBuffer fileSystemStylePath = new StringBuffer(256);
		fileSystemStylePath.append("/");
		for (int i=0;i < paths.length; i++) {
			fileSystemStylePath.append(paths[i].getName() + "/");
		}
		// for loop always ends with extra slash...
		fileSystemStylePath.deleteCharAt(fileSystemStylePath.length() -1);
		return fileSystemStylePath.toString();
	}
	
	/**
	 * Returns the ancestor paths of this search path, in order, followed by this path itself.
	 * @return
	 */
	public ContentStorePath[] getAllComponentPaths() {
		ContentStorePath[] anscestorPaths = getAnscestorPaths();
		// Ancestors keep their order, root first, and this path takes the last slot.
		ContentStorePath[] allComponentPaths = new ContentStorePath[anscestorPaths.length + 1]; // plus one for this leaf element
		System.arraycopy(anscestorPaths, 0 , allComponentPaths, 0, anscestorPaths.length);
		allComponentPaths[allComponentPaths.length - 1] = this;
		return allComponentPaths;
	}

	/**
	 * Answers array of anscestor content store paths of this search path.
	 * 
	 * Given this search path is "/folder[@name='Great Outdoors Sample VP']/folder[@name='Scripted Sample Reports and Styles']/folder[@name='Tabular Reports By Style']/report[@name='Safety Sash']" this method would
	 * return the following: <br/>
	 * "/folder[@name='Great Outdoors Sample VP']", <br/>
	 * "/folder[@name='Great Outdoors Sample VP']/folder[@name='Scripted Sample Reports and Styles']",<br/>
	 * "/folder[@name='Great Outdoors Sample VP']/folder[@name='Scripted Sample Reports and Styles']/folder[@name='Tabular Reports By Style']"<br/>
	 * 
	 * The array is a copy of the backing array so that it cannot be externally manipulated.
	 * 
	 * @return null for a wildcard expression
	 */
	public ContentStorePath[] getAnscestorPaths() {
		if(isWildcardExpression() ) {
			log.warn("cannot translate repository path ending in //* or /* into a single name, returning null");
			return null;
		}
		
		if (parentsPaths != null) {
			return copy(parentsPaths);
		}

		List parents = new ArrayList();
		boolean inQuotes = false;
		char closingQuoteChar = '\'';
		for (int index = 0; index < value.length(); index++) {
			char eachChar = value.charAt(index);
			// Splits only on slashes outside a quoted name, so "/content/folder[@name='A/B']"
			// yields just "/content". The index > 0 test keeps the leading slash from producing an
			// empty ancestor.
			if (eachChar == '/' && !inQuotes && index > 0) {
				parents.add(new ContentStorePath(value.substring(0, index)));
			} else if (!inQuotes && (eachChar == '\'' || eachChar == '\"')) {
				inQuotes = true;
				closingQuoteChar = eachChar;
			} else if (eachChar == closingQuoteChar) {
				inQuotes = false;
			}
		}
		// cache the parsed ancestor paths
		synchronized (this) {
			// A zero-length argument makes toArray allocate an array of exactly the right size. An
			// empty list stores EMPTY_ARRAY itself.
			parentsPaths = (ContentStorePath[]) parents.toArray(EMPTY_ARRAY);
		}

		// clone
		return copy(parentsPaths);
	}

	/**
	 * Shallow copy: callers get their own array and can overwrite entries without touching the
	 * cache, but the path objects are shared.
	 */
	private ContentStorePath[] copy(ContentStorePath[] aPaths) {
		if (aPaths == null) {
			return null;
		}
		if (aPaths.length == 0) {
			return EMPTY_ARRAY;
		}
		return aPaths.clone();
	}

	/**
	 * Answer the number of ancestors components in this path, i.e. count of /blah[@name=''] in this search path.
	 * 
	 * @return number of anscestors in this path, i.e. /blah[@name=''] substrings in this search path.
	 */
	public int getNumberOfAncestors() {
		// The cache is filled by getAnscestorPaths, except for a wildcard path, which leaves it
		// null, so call this only on paths that are not wildcards. For
		// "/content/folder[@name='A']" the count is 1.
		if (parentsPaths == null) {
			getAnscestorPaths();
		}
		return parentsPaths.length;
	}

	/**
	 * Answers returns the parent path of this path
	 * 
	 * @return may be null if root or orphaned of parent, or a wildcard expression
	 */
	public ContentStorePath getParent() {
		if(isWildcardExpression() ) {
			log.warn("cannot translate repository path ending in //* or /* into a single name, returning null");
			return null;
		}
		
		ContentStorePath[] paths = getAnscestorPaths();
		// A path with no ancestors, such as "/content", gives null. Otherwise the parent is the
		// nearest ancestor, which is the last entry.
		return paths.length >= 1 ? paths[paths.length - 1] : null;
	}

	/**
	 * Answers a new path in which the CAMID(...) portion, if it exists, of this path is replaced by
	 * CrnUtil.replaceCamIdWithTilde.
	 * 
	 * @return
	 */
	public ContentStorePath replaceCamIdWithTilde() {
		return new ContentStorePath(CrnUtil.replaceCamIdWithTilde(value));
	}

	/**
	 * Answers true if the object type of this path is content
	 * @return
	 */
	public boolean isContent() {
		return "content".equals(getCrnObjectType());
	}

	public boolean isDataSource() {
		return "dataSource".equals(getCrnObjectType());
	}

	public boolean isDataSourceConnection() {
		return "dataSourceConnection".equals(getCrnObjectType());
	}

	public boolean isDataSourceSignon() {
		return "dataSourceSignon".equals(getCrnObjectType());
	}

	public boolean isFolder() {
		return "folder".equals(getCrnObjectType());
	}

	public boolean isReport() {
		return "report".equals(getCrnObjectType());
	}

	public boolean isSchedule() {
		return "schedule".equals(getCrnObjectType());
	}

	public boolean isQuery() {
		return "query".equals(getCrnObjectType());
	}

	public boolean isPowerPlayReport() {
		return "powerPlayReport".equals(getCrnObjectType());
	}

	public boolean isPackage() {
		return "package".equals(getCrnObjectType());
	}

	/**
	 * A null value does not count as an empty path.
	 */
	public boolean isEmptyPath() {
		return "".equals(value);
	}

	public boolean isModel() {
		return "model".equals(getCrnObjectType());
	}
	
	public boolean isModelView() {
		return "modelView".equals(getCrnObjectType());
	}

}
