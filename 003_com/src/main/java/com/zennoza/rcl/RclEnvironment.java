package com.zennoza.rcl;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.reportspec.IReportSpecFactory;
import com.zennoza.rcl.crn.reportspec.ITemplateReportSpecProvider;
import com.zennoza.rcl.crn.reportspec.impl.DefaultReportSpecFactory;
import com.zennoza.rcl.crn.reportspec.impl.DefaultTemplateReportSpecProvider;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * utility class to retrieve/parse/calculate various rcl properties.
 */
public class RclEnvironment {

	public static final String ZALVAZA_ADF_CONF_DIR_PROPERTY = "zalvaza.adf.conf.dir";
	private static final Log log = LogFactory.getLog(RclEnvironment.class);

	private CrnSettings crnSdkEndPointSettings;
	private ContentStorePath[] crnPackagePaths;
	private String[] allowedTimezones;
	private String[] allowedDateFormats;
	private String[] allowedTimeFormats;
	private DbTypeEnum dbType;

	protected RclEnvironment() {
	}

	/**
	 * The single instance holds all state for the static methods. The protected constructor does
	 * not change what getInstance returns.
	 */
	private static final RclEnvironment instance = new RclEnvironment();

	public static RclEnvironment getInstance() {
		return instance;
	}

	/**
	 * load the properties file
	 */
	public static void loadAndReplicateAdfPropertiesFile(String aFileName) {
		// The calling thread's context class loader is used to find the file on the classpath.
		loadAndReplicateAdfPropertiesFile(aFileName, Thread.currentThread().getContextClassLoader());
	}

	/**
	 * load the properties file
	 */
	public static void loadAndReplicateAdfPropertiesFile(String aFileName, ClassLoader aClassLoader) {
		String confDir = System.getProperty(ZALVAZA_ADF_CONF_DIR_PROPERTY);
		// Without the directory property, the file is looked up on the classpath and the directory
		// is never consulted.
		if (confDir == null) {
			log.warn("Please define system property [" + ZALVAZA_ADF_CONF_DIR_PROPERTY + "]");
			log.debug("attempting to load [" + aFileName + "] from classpath...");
			Util.loadAndReplicatePropertiesFromClassPath(aFileName, aClassLoader);
		} else {
			// When the directory property is set, the classpath is never consulted. A missing file
			// is an error rather than a fallback.
			File adfPropertiesFile = new File(confDir + File.separator + aFileName);
			if (!adfPropertiesFile.exists()) {
				throw new IllegalArgumentException("the file [" + adfPropertiesFile.getAbsolutePath()
						+ "] does not exist, or you do not have permission to read it.   "
						+ "You can control the path to this file via the system property "
						+ "[" + ZALVAZA_ADF_CONF_DIR_PROPERTY + "]");

			}

			Util.loadAndReplicateProperties(adfPropertiesFile);

		}
	}

	/**
	 * asking the js client to run in debug mode?
	 * 
	 * @return true for debug, false otherwise
	 */
	public static boolean getJsClientDebug() {
		return Boolean.valueOf(getProperty("rcl.js.clientDebug", "false"));
	}

	/**
	 * is the rcl content management enabled
	 */
	public static boolean isRclContentManagementServiceEnabled() {
		// Boolean.valueOf is true only for "true" in any case. "yes", "1" or "" all give false, so
		// a default-true flag is switched off by any other value.
		return Boolean.valueOf(getProperty("rcl.cms.enabled", "true"));
	}

	/**
	 * default timeout for crn service stubs
	 */
	public static int getCrnStubTimeout() {
		// Integer.parseInt does not trim and has no fallback. A value like "7200 " or "" throws
		// NumberFormatException to the caller, as do the other int getters built on getProperty.
		return Integer.parseInt(getProperty("rcl.crn.stub.timeout", "7200"));
	}

	/**
	 * the crn version string, ie "8.4".
	 * 
	 * @return crn version string
	 */
	public static String getCrnVersion() {
		return getProperty("crn.version", "8.4");
	}

	private static Pattern decimalPattern = Pattern.compile("[0-9]+(?:\\.[0-9]*)?");

	/**
	 * get a scalar float representation of the current Cognos version, ie
	 * "RC-8.4.101(b)" should map to 8.4; NaN if no number is found
	 * 
	 * @see #getCrnVersion()
	 */
	public static Float getScalarCognosVersion() {
		String version = getCrnVersion();
		// find() takes the first run of digits with an optional fraction, so "RC-8.4.101(b)" gives
		// "8.4" and "10.2.1" gives 10.2. Only the first dot is kept, so "8.10" and "8.1" give the
		// same value.
		Matcher matcher = decimalPattern.matcher(version);
		if (matcher.find()) {
			String match = matcher.group();
			try {
				return Float.valueOf(match);
			} catch (NumberFormatException e) {
				throw new RuntimeException("Attempting to derive a scalar Cognos version value "
						+ "from " + version, e);

			}

		} else {
			// NaN compares false against every number, so version checks with < or > are all false
			// when no digits are present.
			return Float.NaN;
		}
	}

	/**
	 * crn server end point url for the sdk, ie
	 * http://crnserver:port/crn/cgi-bin/cognos.cgi
	 */
	public static String getCrnSdkEndPoint() {
		return getProperty("rcl.crn.sdk.endpoint", "http://crnserver/crn/cgi-bin/cognos.cgi");
	}

	/**
	 * crn server end point url for the browser, ie
	 * http://crnserver:port/crn/cgi-bin/cognos.cgi
	 */
	public static String getCrnBrowserEndPoint() {
		return getProperty("rcl.crn.browser.endpoint", "http://crnserver/crn/cgi-bin/cognos.cgi");
	}

	/**
	 * should RCL instantiate a multiproxy dispatcher service stub instead of
	 * the single proxy stub?
	 * 
	 * @return true for multi , false for single
	 */
	public static boolean useMultiProxyDispatcher() {
		return Boolean.parseBoolean(getProperty("rcl.crn.use.multi.dispatcher", "false"));
	}

	/**
	 * should cached crn proxies eagerly logout on eviction?
	 */
	public static boolean shouldEagerLogoutEvictedCrnProxies() {
		return Boolean.parseBoolean(getProperty("rcl.crn.proxy.cache.eagerLogout", "true"));
	}

	/**
	 * default primary wait threshold
	 */
	public static int getRerDefaultPrimaryWaitThreshold() {
		return Integer.parseInt(getProperty("rcl.rer.primaryWaitThreshold", "15"));
	}

	/**
	 * default secondary wait threshold
	 */
	public static int getRerDefaultSecondaryWaitThreshold() {
		return Integer.parseInt(getProperty("rcl.rer.secondaryWaitThreshold", "30"));
	}

	/**
	 * default value for rows per page if the user doesn't override it
	 */
	public static int getRerDefaultRowsPerPage() {
		return Integer.parseInt(getProperty("rcl.rer.defaultRowsPerPage", "50"));
	}

	/**
	 * default value for rows per page for RERs that are being generated via a
	 * RunSpecification call
	 */
	public static int getRerDefaultRowsPerPageForRunSpecification() {
		return Integer.parseInt(getProperty("rcl.rer.runSpecification.defaultRowsPerPage",
				"10000"));
	}

	/**
	 * when invoking RCL to run a RunSpecification, should we request immediate
	 * output?
	 */
	public static boolean isRerRequestImmediateOutputForRunSpecification() {
		return Boolean.parseBoolean(getProperty(
				"rcl.rer.runSpecification.immediateOutput", "false"));
	}

	/**
	 * should the RERs inner modified spec be saved to session?
	 */
	public static boolean isRerSaveModifiedSpecToSession() {
		return Boolean.parseBoolean(getProperty("rcl.rer.modifiedSpec.saveToSession", "true"));
	}

	/**
	 * should the list column suppressions of a RER be reduced to one directive per list?
	 */
	public static boolean isReduceSuppressionDirectives() {
		return Boolean.parseBoolean(getProperty("rcl.rer.reduceSuppressionDirectives", "true"));
	}

	/**
	 * should the RCL Engine enable the advanced dispatcher routing features?
	 */
	public static boolean isRerEnableAdvancedDispatcherRouting() {
		return Boolean.parseBoolean(getProperty("rcl.rer.enable.advanced.dispatcher.routing",
				"true"));
	}

	/**
	 * gets the default max pages for RERs
	 * 
	 * @return default will be 10
	 */
	public static int getRerDefaultMaxPages() {
		return Integer.parseInt(getProperty("rcl.rer.defaultMaxPages", "10"));
	}

	/**
	 * should the modified RPE report spec xml be stored to cms?
	 * 
	 * @return true if the rcl sdk should store the modified report spec xml to
	 *         cms, otherwise false
	 */
	public static boolean getRerShouldStoreModifiedSpec() {
		// This reads System.getProperty directly, so unlike getProperty it logs nothing when
		// falling back to the default.
		return Boolean.parseBoolean(System.getProperty("rcl.rer.save.modified.spec", "false"));
	}

	/**
	 * should the modified RPE report extension instructions xml be stored to
	 * cms?
	 * 
	 * @return true if the rcl sdk should store the modified report extension
	 *         instructions xml to cms, otherwise false
	 */
	public static boolean getRerShouldStoreModifiedRei() {
		return Boolean.parseBoolean(System.getProperty("rcl.rer.save.modified.rei", "false"));
	}

	/**
	 * should RPE apply explicit permissions to the modified spec?
	 * 
	 * @return true to allow explicit permissions, otherwise false
	 */
	public static boolean getRerShouldApplyExplicitPermissionsToModifiedSpec() {
		return Boolean.parseBoolean(System.getProperty("rcl.rer.applyExplicitPermissions.modified.spec", "false"));
	}

	/**
	 * get the default output formats to use in the event that none are
	 * specified
	 * 
	 * @return a list of at least one OutputFormatEnum, never null
	 * @see com.zennoza.rcl.crn.OutputFormatEnum
	 */
	public static List<OutputFormatEnum> getRerDefaultOutputFormatsWhenNoneAreSpecified() {
		String propertyName = "rcl.rer.outputFormat.defaults";
		String propertyValue = System.getProperty(propertyName, "HTML");
		// "PDF, HTML" gives two entries after trimming. Unknown names, null results and parse
		// exceptions are skipped one by one. Duplicates are kept, so "HTML,HTML" gives two
		// entries.
		String[] outputFormatNames = propertyValue.split(",");
		List<OutputFormatEnum> defaultFormats = new ArrayList<OutputFormatEnum>(
				outputFormatNames.length);
		for (String eachName : outputFormatNames) {
			try {
				OutputFormatEnum parsed = OutputFormatEnum.parseFromName(StringUtils
						.trim(eachName));
				if (parsed != null) {
					defaultFormats.add(parsed);
				}
			} catch (Exception e) {
				log.error("error parsing the current value of system property [" + propertyName
						+ "], current value = [" + propertyValue + "], could not parse ["
						+ eachName + "]");
			}
		}

		// The list is never returned empty: when nothing parses, HTML is added as the only entry.
		if (defaultFormats.size() == 0) {
			// try to fail safe
			OutputFormatEnum failsafe = OutputFormatEnum.HTML;
			log.error("the current value of system property [" + propertyName + "] is invalid, "
					+ "current value = [" + propertyValue + "], falling back to single "
					+ "failsafe OutputFormatFormat enum of [" + failsafe.getName() + "]");

			defaultFormats.add(failsafe);

		}

		return defaultFormats;

	}

	/**
	 * default validation timeout, represented in seconds
	 */
	public static int getDefaultValidationTimeoutSeconds() {
		return Integer.parseInt(getProperty("rcl.validate.defaultTimeoutSecs", "120"));
	}

	/**
	 * get the default timeout, in seconds, to use for a report execution
	 * 
	 * @return timeout in seconds, default 0
	 */
	public static int getDefaultExecutionTimeoutSecs() {
		return Integer.parseInt(getProperty("rcl.rer.defaultTimeoutSecs", "0"));
	}

	/**
	 * when performing validation, if cognos reports a warning, should we deem
	 * the validation as a failure? This returns the value of the property
	 * " rcl.validate.failOnWarning ", (default is true).
	 */
	public static boolean getValidationFailOnWarning() {
		return Boolean.valueOf(getProperty("rcl.validate.failOnWarning", "true"));
	}

	public static int getRerDefaultErrorHandlerNumberOfRetries() {
		return Integer.parseInt(getProperty("rcl.rer.defaultErrorHandler.numRetries", "5"));
	}

	public static int getRerDefaultErrorHandlerSleepInterval() {
		return Integer.parseInt(getProperty("rcl.rer.defaultErrorHandler.sleepInterval", "10"));
	}

	/**
	 * default retry codes for the RERs error Handler
	 * 
	 * @return codes, parsed from a comma delimited property, default set to
	 *         DPR-ERR-2002
	 */
	public static String[] getRerDefaultErrorHandlerRetryCodes() {
		// split(",") does not trim: "A, B" gives " B" with a leading space. Empty middle pieces
		// are kept, as in "A,,B", while trailing empty pieces are dropped.
		return getProperty("rcl.rer.defaultErrorHandler.retryCodes", "DPR-ERR-2002").split(",");
	}

	/**
	 * default retry codes for the RERs wait Handler
	 * 
	 * @return codes, parsed from a comma delimited property, default set to
	 *         DPR-ERR-2072
	 */
	public static String[] getRerWaitRetryCodes() {
		return getProperty("rcl.rer.wait.retryCodes", "DPR-ERR-2072").split(",");
	}

	/**
	 * default upgrade codes for the RERs error Handler
	 * 
	 * @return codes, parsed from a comma delimited property, default set to
	 *         RSV-SRV-0067
	 */
	public static String[] getRerDefaultErrorHandlerUpgradeCode() {
		return getProperty("rcl.rer.defaultErrorHandler.upgradeCode", "RSV-SRV-0067").split(",");
	}

	public static int getRerWaitNumberOfRetries() {
		return Integer.parseInt(getProperty("rcl.rer.wait.numRetries", "5"));
	}

	/**
	 * should the tracking header be reset?
	 * 
	 * @return true to reset the header, otherwise false. Defaults to false.
	 */
	public static boolean getRerResetTrackingHeader() {
		return Boolean.valueOf(getProperty("rcl.rer.reset.tracking.header", "false"));
	}

	/**
	 * after reports execute, should RCL delete the output objects that cognos
	 * stored?
	 */
	public static boolean getCleanUpOutputsAfterExecution() {
		return Boolean.valueOf(getProperty("rcl.rer.delete.outputs", "true"));
	}

	/**
	 * should the outputs be validated after report execution?
	 * 
	 * @return true to validate outputs, otherwise false. Defaults to false.
	 */
	public static boolean getValidateOutputs() {
		return Boolean.valueOf(getProperty("rcl.rer.validate.outputs", "false"));
	}

	/**
	 * should pdf drills be disabled?
	 * 
	 * @return true to disable pdf drills, otherwise false. Defaults to false.
	 */
	public static boolean isDisablePdfDrills() {
		return Boolean.valueOf(getProperty("rcl.disable.pdf.drills", "false"));
	}

	/**
	 * the domain to set on the cognos cookie.
	 * 
	 * @return cookie domain, defaults to the crn host
	 */
	public static String getCrnCookieDomain() {
		// The default argument is evaluated before the lookup, so this always forces the lazy
		// fields to be parsed, even when rcl.cookie.domain is set. A malformed endpoint therefore
		// fails here too.
		return getProperty("rcl.cookie.domain", getCrnHost());
	}

	/**
	 * the system property label for the baseUrl is " rcl.server.baseUrl "
	 * (default is "http://localhost:8080/rcl")
	 */
	public static String getRclBaseUrl() {
		return getProperty("rcl.server.baseUrl", "http://localhost:8080/rcl");
	}

	/**
	 * get the webapp.name value
	 */
	public static String getWebappContextName() {
		return getProperty("webapp.name", "non-sensical-default-for-webapp.name");
	}

	/**
	 * the baseUrl for fragment images, defaults to getRclBaseUrl()
	 */
	public static String getBaseUrlForFragmentReportImages() {
		return getProperty("rcl.fragment.images.baseUrl", getRclBaseUrl());
	}

	/**
	 * get the host name of the email server
	 */
	public static String getRclEmailHost() {
		return getProperty("rcl.email.emailHost", "mail.example");
	}

	/**
	 * get smtp port
	 */
	public static int getRclEmailPort() {
		return Integer.parseInt(getProperty("rcl.email.port", "25"));
	}

	/**
	 * get RCL email userName
	 */
	public static String getRclEmailUserName() {
		return getProperty("rcl.email.userName", "RCLSDK");
	}

	/**
	 * get RCL email password
	 */
	public static String getRclEmailPassword() {
		return getProperty("rcl.email.password", "<password>");
	}

	/**
	 * get email subject
	 */
	public static String getRclEmailSubject() {
		return getProperty("rcl.email.emailSubject", "RCL");
	}

	/**
	 * get sender email address
	 */
	public static String getRclEmailFrom() {
		return getProperty("rcl.email.emailFrom", "sender@mailhost.example");
	}

	/**
	 * get the maximum email size
	 */
	public static int getRclMaxEmailSize() {
		String maxSize = getProperty("rcl.email.maxSize", Integer.toString(0));
		return Integer.parseInt(maxSize);
	}

	/**
	 * the namespace for the run as account
	 * 
	 * @return namespace, default will be "samplens".
	 */
	public static String getCrnSdkNameSpace() {
		return getProperty("crn.security.namespace", "samplens");
	}

	/**
	 * the name of the run as account
	 * 
	 * @return log-on name, default will be "RCLSDK"
	 */
	public static String getCrnSdkLogon() {
		return getProperty("crn.security.user", "RCLSDK");
	}

	/**
	 * the password for the run as account, must match the account indicated by
	 * getCrnSdkLogon()
	 * 
	 * @return password
	 */
	public static String getCrnSdkPassword() {
		return getProperty("crn.security.password", "<password>");
	}

	/**
	 * returns the CrnSettings object to use for access to the crn SDK
	 * 
	 * @return the endpoints object
	 */
	public static CrnSettings getCrnSdkEndpointSettings() {
		// The endpoint settings are parsed once from rcl.crn.sdk.endpoint and
		// rcl.crn.browser.endpoint. Later property changes need rebuildLazyFields to take effect.
		ensureLazyFieldsArePresent();
		return getInstance().crnSdkEndPointSettings;
	}

	/**
	 * the credentials to log onto the crn sdk with
	 */
	public static CrnCredentials getCrnSdkCredentials() {
		// A new credentials object is built on each call from the current system properties.
		// Changes take effect immediately, unlike the lazily parsed endpoint settings.
		return new DefaultCrnCredentials(getCrnSdkNameSpace(), getCrnSdkLogon(), getCrnSdkPassword());
	}

	public static CrnSettingsAndCredentials getCrnSdkSettingsAndCredentials() {
		return new CrnSettingsAndCredentials(getCrnSdkEndpointSettings(), getCrnSdkCredentials());
	}

	/**
	 * are usernames case sensitive in this environment?
	 * 
	 * @return true if the username is case sensitive, false if not, default is
	 *         false
	 */
	public static boolean isUsernameCaseSensitive() {
		return Boolean.valueOf(getProperty("crn.security.username.isCaseSensitive", "false"));
	}

	/**
	 * the allowed time zones, if set
	 * 
	 * @return the zones, or an empty array if not set
	 */
	public static String[] getAllowedTimeZones() {
		ensureLazyFieldsArePresent();
		// This returns the shared array itself, so changes made by a caller are seen by every
		// other caller.
		return getInstance().allowedTimezones;
	}

	/**
	 * a list of allowed date formats
	 */
	public static String[] getAllowedDateFormats() {
		ensureLazyFieldsArePresent();
		return getInstance().allowedDateFormats;
	}

	public static String getDefaultDateFormat() {
		return getProperty("rcl.default.date.format", "MM/dd/yy");
	}

	public static String getDefaultTimeFormat() {
		return getProperty("rcl.default.time.format", "hh:mm:ss a");
	}

	/**
	 * a list of allowed time formats
	 */
	public static String[] getAllowedTimeFormats() {
		ensureLazyFieldsArePresent();
		return getInstance().allowedTimeFormats;
	}

	/**
	 * an array of cognos xpaths which indicates the location of your packages
	 * in cognos, ie
	 * <ul>
	 * <li>/content/package[@name='GO Sales and Retailers']</li>
	 * <li>/content/package[@name='GO Data Warehouse (analysis)']</li>
	 * </ul>
	 * 
	 * @return the package paths
	 */
	public static ContentStorePath[] getCrnPackageXpaths() {
		ensureLazyFieldsArePresent();
		return getInstance().crnPackagePaths;
	}

	/**
	 * get a system property, or the default if it is not set
	 * 
	 * @param aKey
	 *            system property key, required
	 * @param aDefault
	 *            default to return in the event of null
	 * @return the value of the property, or the default
	 */
	public static String getProperty(String aKey, String aDefault) {
		// Only a missing property falls back. A property set to "" is returned as "", and aDefault
		// may itself be null.
		String value = System.getProperty(aKey);
		if (value == null) {
			log.debug("WARNING - falling back to default value for property [" + aKey
					+ "], default value is [" + aDefault + "]");

		}

		return value == null ? aDefault : value;
	}

	/**
	 * convenience method to retrieve the specified system property, but if the
	 * specified system property contains a fully blank string value, if you
	 * specify returnDefaultIfOriginalIsEmpty, the default will be returned
	 * instead of the original value
	 * 
	 * @param aKey
	 *            system property key, required
	 * @param aDefault
	 *            default to return in the event of null
	 * @param aReturnDefaultIfOriginalIsEmpty
	 *            if the system property is present, but is blank, if
	 *            aReturnDefaultIfOriginalIsEmpty is enabled, the aDefault param
	 *            will be returned
	 * @return the value of the property, or the default
	 */
	public static String getProperty(String aKey, String aDefault,
			boolean aReturnDefaultIfOriginalIsEmpty) {
		String value = getProperty(aKey, aDefault);

		// && binds tighter than ?:, so the default is returned only when all three conditions
		// hold. A whitespace-only value such as "   " counts as blank. The default itself is
		// returned unchecked and may be null or blank.
		return value != null && value.trim().length() == 0
				&& aReturnDefaultIfOriginalIsEmpty ? aDefault : value;
	}

	/**
	 * what is the type of this database, typical options are oracle or mssql
	 */
	public static DbTypeEnum getDbType() {
		ensureLazyFieldsArePresent();
		return getInstance().dbType;
	}

	/**
	 * convenience method that returns the host of the crn sdk dispatcher url
	 */
	public static String getCrnHost() {
		return getCrnSdkEndpointSettings().getDispatcherUrl().getHost();
	}

	/**
	 * convenience method that does this:
	 * getCrnSdkEndpointSettings().getDispatcherBaseUrl();
	 */
	public static String getCrnBaseUrl() {
		return getCrnSdkEndpointSettings().getDispatcherBaseUrl();
	}

	/**
	 * convenience method that does this:
	 * getCrnSdkEndpointSettings().getDispatcherContext();
	 */
	public static String getCrnContext() {
		return getCrnSdkEndpointSettings().getDispatcherContext();
	}

	/**
	 * the protocol, ie: http (as opposed to https)
	 */
	public String getCrnProtocol() {
		// This is an instance method, unlike the rest, so it needs an RclEnvironment reference
		// such as getInstance().
		return getCrnSdkEndpointSettings().getDispatcherUrl().getProtocol();
	}

	/**
	 * calculates the lazily parsed fields, like
	 * CrnSettings/ContentStorePath/scalar database type, if they are not
	 * present yet
	 */
	private static synchronized void ensureLazyFieldsArePresent() {
		// dbType is the only field checked. It stands in for every lazy field, so
		// calculateLazyFields must keep assigning all of them in the same pass, or a field added
		// there will stay null once dbType is set.
		if (getInstance().dbType == null) {
			calculateLazyFields();
		}
	}

	/**
	 * parses the lazily loaded fields from the system properties
	 */
	private static synchronized void calculateLazyFields() {
		try {
			// DB TYPE
			getInstance().dbType = DbTypeEnum.parseFromName(getProperty("rcl.db.type", "oracle"));

			// CRN ENDPOINT
			getInstance().crnSdkEndPointSettings = CrnSettings.createFromUrlString(
					getCrnSdkEndPoint(), getCrnBrowserEndPoint());

			// PACKAGE PATHS
			String packagePaths = getProperty("rcl.crn.package.xpath",
					"/content/package[@name='GO Sales and Retailers']");

			// StringTokenizer skips empty tokens, so "A||B" yields two paths and countTokens sizes
			// the array exactly. For example,
			// "/content/package[@name='X']|/content/package[@name='Y']" gives two
			// ContentStorePaths. Because "|" is always the separator, a single path can never
			// contain "|".
			StringTokenizer toks = new StringTokenizer(packagePaths, "|");
			getInstance().crnPackagePaths = new ContentStorePath[toks.countTokens()];

			for (int i = 0; toks.hasMoreTokens(); i++) {
				getInstance().crnPackagePaths[i] = new ContentStorePath(toks.nextToken());
			}

			// TIME ZONES

			getInstance().allowedTimezones = getMultiValueProperty("rcl.allowed.time.zones", "|",
					ArrayUtils.EMPTY_STRING_ARRAY);

			// DATE FORMATS
			getInstance().allowedDateFormats = getMultiValueProperty("rcl.allowed.date.formats",
					"|", ArrayUtils.EMPTY_STRING_ARRAY);

			// TIME FORMATS
			getInstance().allowedTimeFormats = getMultiValueProperty("rcl.allowed.time.formats",
					"|", ArrayUtils.EMPTY_STRING_ARRAY);

			// GZIP FILTER URL EXCLUSIONS
			getInstance().gzipFilterExclusions = Arrays.asList(getMultiValueProperty(
					"rcl.web.gzip.filter.excludePaths", "|", ArrayUtils.EMPTY_STRING_ARRAY));

		} catch (Exception e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}
	}

	private static String[] getMultiValueProperty(String aKey, String aSeporatorChar,
			String[] aDefaultValue) {
		// The property defaults to "". StringUtils.split treats every character of aSeporatorChar
		// as a separator and drops empty pieces, so "a||b" gives ["a","b"], and an unset or empty
		// property gives an empty array.
		String stringVal = getProperty(aKey, "");
		String[] values = StringUtils.split(stringVal, aSeporatorChar);
		if (values == null) {
			values = aDefaultValue;
		}

		return values;

	}

	/**
	 * get the maximum size for an IN( clause. Default will be 900
	 */
	public static int getDbMaxSizeForInClause() {
		return Integer.parseInt(getProperty("rcl.db.maxSizeForInClause", "900"));
	}

	/**
	 * get the content store path to the temp folder that RCL should use for
	 * temporary output directories only
	 * 
	 * @return always not null
	 */
	public static ContentStorePath getContentStoreRootForTempFolders() {
		return new ContentStorePath(getProperty("rcl.crn.tempFolderPath",
				"/content/folder[@name='RCL']/folder[@name='system']/folder[@name='temp']"));
	}

	/**
	 * get the number of days to keep old temp folders around
	 * 
	 * @see #getContentStoreRootForTempFolders()
	 */
	public static int getNumberOfDaysToKeepOldTempFolders() {
		return Integer.parseInt(getProperty("rcl.crn.tempFolder.daysToKeep", "2"));
	}

	/**
	 * has the server been configured for production or development?
	 * 
	 * @return true for production, false if development
	 */
	public static boolean isProductionMode() {
		return Boolean.valueOf(getProperty("rcl.productionMode", "true"));
	}

	/**
	 * get a parameter date format to use it returns: new SimpleDateFormat(
	 * getProperty("rcl.parameter.date.format", "yyyy-MM-dd"));
	 * 
	 * @return never null, new instance
	 */
	public static DateFormat getParameterDateFormat() {
		// A new SimpleDateFormat is returned on each call because SimpleDateFormat is not
		// thread-safe and must not be shared. An invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(getProperty("rcl.parameter.date.format", "yyyy-MM-dd"));
	}

	/**
	 * get a parameter datetime format to use it returns: new SimpleDateFormat(
	 * getProperty("rcl.parameter.datetime.format", "yyyy-MM-dd HH:mm:ss"));
	 * 
	 * @return never null, new instance
	 */
	public static DateFormat getParameterDateTimeFormat() {
		// As with getParameterDateFormat, a new instance is created per call. A malformed pattern
		// in the property throws IllegalArgumentException.
		return new SimpleDateFormat(getProperty("rcl.parameter.datetime.format",
				"yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * get the temp dir location , ie a local file system path
	 * 
	 * @return the directory name, default will be ./tmp/rcl
	 */
	public static String getTempDir() {
		return getProperty("rcl.temp.dir", "./tmp/rcl");
	}

	/**
	 * should rcl try to hide the native browser chrome?
	 * 
	 * @return true/false
	 */
	public static boolean getShouldHideBrowserChrome() {
		String hideChrome = getProperty("rcl.ui.hideChrome", "true");
		return Boolean.valueOf(hideChrome);
	}

	/**
	 * should the query studio link show?
	 * 
	 * @return default will be false
	 */
	public static boolean isShowQueryStudioLink() {
		String showQueryStudioLink = getProperty("rcl.ui.queryStudioLink.show", "false");
		return Boolean.valueOf(showQueryStudioLink);
	}

	/**
	 * should RCL default to automatically launching the RCL report viewer?
	 */
	public static boolean isDefaultAutomaticallyLaunchReportViewer() {
		String defaultAutomaticallyLaunchReportViewer = getProperty(
				"rcl.ui.default.autoLaunchReportViewer", "false");
		return Boolean.valueOf(defaultAutomaticallyLaunchReportViewer);
	}

	/**
	 * should RCL default to running report viewers in separate windows?
	 */
	public static boolean isDefaultLaunchViewerInSeparateWindows() {
		String defaultLaunchViewerInSeparateWindows = getProperty(
				"rcl.ui.default.launchSeparateViewerWindows", "false");
		return Boolean.valueOf(defaultLaunchViewerInSeparateWindows);
	}

	/**
	 * should the my folders links be synchronized?
	 */
	public static boolean isSynchronizeMyFoldersLinks() {
		String synchronizeMyFolders = getProperty("rcl.ui.synchronize.myfolders.links", "false");
		return Boolean.valueOf(synchronizeMyFolders);
	}

	/**
	 * the maximum number of parameter value items per page
	 * 
	 * @return default 200
	 */
	public static int getDefaultMaxParamValueItemsPerPage() {
		return Integer.parseInt(getProperty("rcl.paramvalue.max.items.per.page", "200"));
	}

	/**
	 * get the default folder name to use when no folder name is set/selected
	 */
	public static String getDefaultWizardReportSaveToFolder() {
		return getProperty("rcl.default.wizard.folder.name", "Wizard Reports");
	}

	/**
	 * should output objects expire after
	 * getNumberOfDaysUntilOuputExpiration() days?
	 * 
	 * @return true to indicate that expiration is enabled, otherwise false
	 * @see #getNumberOfDaysUntilOuputExpiration()
	 */
	public static boolean isOuputExpirationEnabled() {
		return Boolean.valueOf(getProperty("rcl.output.expiration.enabled", "true"));
	}

	/**
	 * To be used in conjunction with isOuputExpirationEnabled() to derive the
	 * number of days after an output is generated to request cognos to expire
	 * it
	 * 
	 * @return number of days
	 * @see #isOuputExpirationEnabled()
	 */
	public static long getNumberOfDaysUntilOuputExpiration() {

		// The value is parsed as an int and widened to long, so it must fit in int even though the
		// return type is long.
		return Integer.parseInt(getProperty("rcl.output.expiration.days", "90"));
	}

	/**
	 * should the report service download via streaming?
	 * 
	 * @return true to download via streaming
	 */
	public static boolean getReportServiceShouldDownloadViaStreaming() {
		String useStreaming = getProperty("rcl.reportservice.download.useStreaming", "true");
		return Boolean.valueOf(useStreaming);
	}

	/**
	 * should the RER Execution Engine verify permissions?
	 */
	public static boolean getReportServiceShouldVerifyPermissions() {
		String verify = getProperty("rcl.reportservice.verifyPermissions", "true");
		return Boolean.valueOf(verify);
	}

	/**
	 * should the RER Execution Engine verify any required prompts are answered?
	 * 
	 * @return true to validate required prompts, otherwise false. Default is
	 *         true
	 */
	public static boolean getReportServiceShouldVerifyRequiredParameters() {
		String verify = getProperty("rcl.reportservice.verifyRequiredParameters", "true");
		return Boolean.valueOf(verify);
	}

	/**
	 * Should the RER Execution Engine calculate stats eagerly on executions?
	 * 
	 * @return true to calculate stats eagerly, default false
	 */
	public static boolean getReportServiceShouldCalculateEagerStats() {
		String verify = getProperty("rcl.reportservice.calculateEagerStats", "false");
		return Boolean.valueOf(verify);
	}

	/**
	 * get the chunk size to use when reading bytes downloaded via streaming in
	 * from cognos
	 * 
	 * @return int in bytes, 256000 default
	 */
	public static int getReportServiceDownloadChunkSize() {
		String chunkSize = getProperty("rcl.reportservice.download.chunkSize", Integer
				.toString(256000));
		return Integer.parseInt(chunkSize);
	}

	/**
	 * what type of application server am I running in?
	 * 
	 * @return the appserver type name, ie "jboss" (default)
	 */
	public static String getAppServerType() {
		return getProperty("rcl.appserver.type", "jboss");
	}

	/**
	 * get the default organization template , default : "default" from system
	 */
	public static String getDefaultOrganizationTemplate() {
		return getProperty("rcl.cms.default.org.template", "default");
	}

	/**
	 * should RCL CMS use only public folders?
	 * 
	 * @return true for public folders, otherwise false for private
	 */
	public static boolean isCmsUseOnlyPublicFolders() {
		String only = getProperty("rcl.cms.useOnlyPublicFolders", "false");
		return Boolean.valueOf(only);
	}

	/**
	 * when drill to url blocks are found inside a RER, should we send in all
	 * the source parameters from the parent report into the drill to
	 * destination report?
	 */
	public static boolean isCascadeSourceParamsToDrill() {
		String only = getProperty("rcl.reportservice.cascadeSourceParamsToDrill", "true");
		return Boolean.valueOf(only);
	}

	/**
	 * should the eager release of the conversation be skipped?
	 */
	public static boolean getRerSkipEagerReleaseOfConversation() {
		return Boolean.valueOf(getProperty("rcl.rer.skip.release", "false"));
	}

	/**
	 * get the value of the system property "rcl.enable.beta.features",
	 * otherwise false
	 */
	public static boolean isBetaFeaturesEnabled() {
		return Boolean.valueOf(getProperty("rcl.enable.beta.features", "false"));
	}

	/**
	 * should RPE automatically detect changes to the cognos dispatcher?
	 * 
	 * @return true to detect changes, otherwise false. Default is true
	 * @see #isAutoDetectCognosGatewayChanges()
	 */
	public static boolean isAutoDetectCognosDispatcherChanges() {
		return Boolean.parseBoolean(getProperty("rcl.cognos.auto.detectDispatcherChanges", "true"));
	}

	/**
	 * should RPE automatically detect changes to the cognos gateway?
	 * 
	 * @return true to detect changes, otherwise false. Default is false
	 * @see #isAutoDetectCognosDispatcherChanges()
	 */
	public static boolean isAutoDetectCognosGatewayChanges() {
		return Boolean.parseBoolean(getProperty("rcl.cognos.auto.detectGatewayChanges", "false"));
	}

	private Set<Integer> validDispatcherStatusCodes;

	/**
	 * get a set of integers that represent the http status codes that are
	 * considered valid responses from the Cognos dispatcher, default 200
	 * 
	 * @see #getValidGatewayHttpStatusCodes()
	 */
	public static Set<Integer> getValidDispatcherHttpStatusCodes() {
		// The set is computed on the first call and kept. Later changes to the property are
		// ignored, and rebuildLazyFields does not clear it. Callers receive the cached HashSet
		// itself.
		if (getInstance().validDispatcherStatusCodes == null) {
			getInstance().validDispatcherStatusCodes = parseIntegerListProperty(
					"rcl.cognos.auto.detectDispatcherChanges.validHttpStatusCodes", "200");

		}
		return getInstance().validDispatcherStatusCodes;
	}

	private Set<Integer> validGatewayStatusCodes;

	/**
	 * get a set of integers that represent the http status codes that are
	 * considered valid responses from the Cognos Gateway, default 200
	 * 
	 * @see #getValidDispatcherHttpStatusCodes()
	 */
	public static Set<Integer> getValidGatewayHttpStatusCodes() {
		// Cached like the dispatcher set: read once and not reset by rebuildLazyFields.
		if (getInstance().validGatewayStatusCodes == null) {
			getInstance().validGatewayStatusCodes = parseIntegerListProperty(
					"rcl.cognos.auto.detectGatewayChanges.validHttpStatusCodes", "200");

		}
		return getInstance().validGatewayStatusCodes;
	}

	/**
	 * get a system wide default locale string, such as "en" or "en-US"
	 * 
	 * @return defaults to "en"
	 */
	public static String getSystemDefaultLocale() {
		return getProperty("rcl.default.locale", "en");
	}

	/**
	 * get the batch size to use when querying roles
	 * 
	 * @return default 50
	 */
	public static int getRoleQueryBatchSize() {
		return Integer.parseInt(getProperty("rcl.role.query.batch.size", "50"));
	}

	/**
	 * get the directory to write logs to as a string
	 * 
	 * @return the value of the jboss.server.log.dir system property if the
	 *         property is not set or blank, otherwise the property value
	 */
	public static String getLocalLogDirectoryPath() {
		// The fallback comes from jboss.server.log.dir and is null when that property is unset. So
		// this returns null when both properties are missing, or when rcl.log.dir.path is blank
		// and the fallback is unset.
		return getProperty("rcl.log.dir.path", System.getProperty("jboss.server.log.dir"),
				true);
	}

	/**
	 * should the auxiliary logging context be added?
	 * 
	 * @return true if the auxillary logging context should be set and used.
	 */
	public static boolean getShouldAddAuxiliaryLoggingContext() {
		// The three-argument lookup makes a blank value fall back to "true" instead of turning the
		// flag off.
		return Boolean.valueOf(getProperty("rcl.log.auxLoggingContext.enabled", "true", true));
	}

	/**
	 * Maximum number of HTTP connections for each HTTP host.
	 * 
	 * @return the max number of connections, default 20
	 * @see #getHttpClientMaxTotalConnections()
	 */
	public static int getHttpClientMaxConnectionsPerHost() {
		return Integer.parseInt(getProperty("rcl.httpClient.maxConnectionsPerHost", "20"));
	}

	/**
	 * global maximum number of HTTP connections allowed
	 * 
	 * @return the max number for all hosts, defaults to twice the maximum
	 *         number of connections per host
	 * @see #getHttpClientMaxConnectionsPerHost()
	 */
	public static int getHttpClientMaxTotalConnections() {
		// The default is derived from the per-host limit: 20 per host gives 40 in total, and 30
		// per host gives 60. Above 1073741823 per host, the doubling overflows int and wraps
		// negative. An explicit rcl.httpClient.maxTotalConnections is used as is.
		String defaultMaxTotalConnections = Integer
				.toString(getHttpClientMaxConnectionsPerHost() * 2);
		return Integer.parseInt(getProperty("rcl.httpClient.maxTotalConnections",
				defaultMaxTotalConnections));
	}

	/**
	 * Should report output responses be compressed using GZip (default)?
	 * 
	 * @return true if the response should be gzipped when returned
	 */
	public static boolean isUseGzipEncodingForReportOutputResponses() {
		String useGZipEncoding = getProperty("rcl.reportOutput.responses.gzip", "true");
		return Boolean.valueOf(useGZipEncoding);
	}

	/**
	 * return a list of property values to hide in log
	 */
	public static String[] getHideKeyValuesInLog() {
		// String.split never returns an empty array for empty input. With the default "", this
		// returns [""], one empty string, not zero entries.
		return getProperty("rcl.log.propertyValuesToHideInLog", "").split(",");
	}

	/**
	 * get the environment label (DEV, TEST, PROD)
	 */
	public static String getEnvironmentLabel() {
		return getProperty("rcl.environment.label", "");
	}

	/**
	 * the customer name
	 */
	public static String getCustomerName() {
		// The default is the key name itself.
		return getProperty("rcl.customer.name", "rcl.customer.name");
	}

	/**
	 * the className of the expression evaluator to use for fragments. defaults
	 * to "com.zennoza.rcl.reportservice.JuelExpressionEvaluator".
	 */
	public static String getFragmentExpressionEvaluatorClassName() {
		return getProperty("rcl.fragment.expr.evaluator.className",
				"com.zennoza.rcl.reportservice.JuelExpressionEvaluator");
	}

	/**
	 * return the maximum buffer size, in kb, for RCL's gzip servlet filter.
	 * 
	 * You can turn the filter off outright, see isGzipFilterDisabled, or use
	 * getGzipFilterExclusions().
	 * 
	 * @return the max size, default 3000
	 */
	public static int getMaxGzipFilterResponseBufferSizeInKb() {
		return Integer.parseInt(getProperty("rcl.web.gzip.filter.maxBufferSizeInKb", "3000"));
	}

	/**
	 * return the default buffer size, in kb, that RCL's gzip servlet filter
	 * initially sets its underlying buffer to. Default 2k.
	 */
	public static int getDefaultGzipFilterResponseBufferSizeInKb() {
		return Integer.parseInt(getProperty("rcl.web.gzip.filter.defaultBufferSizeInKb", "2"));
	}

	/**
	 * is the GZIP servlet filter turned off outright? Default: false (no, not
	 * disabled)
	 * 
	 * @see #getMaxGzipFilterResponseBufferSizeInKb()
	 */
	public static boolean isGzipFilterDisabled() {
		return Boolean.valueOf(getProperty("rcl.web.gzip.filter.disabled", "false"));
	}

	/**
	 * paths excluded from the gzip filter buffer check
	 * 
	 * @return list of 0 or more url chunks to exclude
	 */
	public static List<String> getGzipFilterExclusions() {
		ensureLazyFieldsArePresent();
		// Built from rcl.web.gzip.filter.excludePaths split on "|". Arrays.asList gives a
		// fixed-size list that is shared by all callers.
		return getInstance().gzipFilterExclusions;
	}

	private List<String> gzipFilterExclusions;

	/**
	 * get the refresh rate of the param value cache
	 * 
	 * @return refresh rate, in minutes. defaults to 720 minutes, ie 12 hrs
	 */
	public static int getParamValueCacheRefreshFrequencyInMinutes() {
		return Integer.parseInt(getProperty("rcl.cache.paramValueCache.refreshRateInMinutes",
				"720"));
	}

	/**
	 * the size of the download output stream buffer
	 * 
	 * @return size, in kilobytes. Default 8
	 */
	public static int getDownloadBufferSizeInKb() {
		return Integer.parseInt(getProperty("rcl.download.output.stream.buffer.size.kb", "8"));

	}

	/**
	 * the size of the download gzip stream buffer
	 * 
	 * @return size, in kilobytes. Default 1
	 */
	public static int getDownloadGzipBufferSizeInKb() {
		return Integer.parseInt(getProperty("rcl.download.gzip.stream.buffer.size.kb", "1"));
	}

	/**
	 * is RCL tracking user sessions towards adf stats?
	 */
	public static boolean isRclStatsUserSessionTrackingEnabled() {
		return Boolean.valueOf(getProperty("rcl.stats.userSessionTracking.enabled", "true"));
	}

	/**
	 * should we always check the response to determine if a chart was
	 * embedded?
	 */
	public static boolean getAlwaysCheckCharts() {
		return Boolean.valueOf(getProperty("rcl.always.check.charts", "false"));
	}

	/**
	 * the regular expression used to look for charts in the response (ie,
	 * rcl.chart.check.regex= &lt;StockChart)
	 * 
	 * @see #getAlwaysCheckCharts()
	 */
	public static String getChartsRegEx() {
		// [a-z0-9A-Z_]* may match nothing, so the default matches "<Chart" as well as
		// "<StockChart" and "<vizDataSet".
		return getProperty("rcl.chart.check.regex", "<(?:[a-z0-9A-Z_]*Chart|vizDataSet)");
	}

	/**
	 * should the wizard prompt?
	 * 
	 * @return the default will be false
	 */
	public static boolean isWizardPromptEnabled() {
		return Boolean.valueOf(getProperty("rcl.wizard.prompt.enabled", "false"));
	}

	/**
	 * the cms path, ie: /content/folder[@name='RCL']/folder
	 * 
	 * @return the content store path, or an empty string. never null
	 * @see #isWizardPromptEnabled()
	 */
	public static String getWizardPromptPath() {
		// Returns "" when unset, never null.
		return getProperty("rcl.wizard.prompt.path", "");
	}

	/**
	 * should RCL perform calculations in the wizard?
	 *
	 * @return default true
	 */
	public static boolean isWizardCalculationEnabled() {
		return Boolean.valueOf(getProperty("rcl.wizard.calculation.enabled", "true"));
	}

	/**
	 * the simple date format pattern for admin monitor log dates
	 * 
	 * @return default "yyyy-MM-dd"
	 */
	public static String getAdminMonitorLogDateFormat() {
		return getProperty("rcl.admin.monitor.logDateFormat", "yyyy-MM-dd");
	}

	/**
	 * get the max age for cached report spec XML, defaults to 1 day (86400
	 * seconds)
	 */
	public static long getMaxAgeForCachedReportSpecXml() {
		// The default is 86400 = 24 * 60 * 60, and the value may exceed the int range because it
		// is parsed as a long.
		return Long.parseLong(getProperty("rcl.core.report.maxAgeForCachedReportSpecXml", Long
				.toString(86400)));
	}

	/**
	 * should the report output pages show a debug ui?
	 */
	public static boolean getRenderReportOutputUiDebugUi() {
		return Boolean.valueOf(getProperty("rcl.reportservice.reportOutput.debug.ui", "false"));
	}

	/**
	 * Optional security administration groups
	 * 
	 * @return comma delimited string, default returned will be
	 *         "Cognos:System Administrators" which is namespace:group
	 */
	public static String getRclSecurityAdminGroups() {
		return getProperty("rcl.security.admin.groups", "Cognos:System Administrators");
	}

	public static long getMaxTimeForCachedRoles() {
		// The default is 60 * 60 = 3600.
		return Long.parseLong(getProperty("rcl.crn.maxTimeForCachedRoles", Long
				.toString(60 * 60)));
	}

	/**
	 * Optional security administration groups, parsed into a String array
	 * 
	 * @return the String array
	 * @see #getRclSecurityAdminGroups()
	 */
	public static String[] getRclSecurityAdminGroupsArray() {
		// Empty pieces between commas are skipped and each group is trimmed. A piece of only
		// spaces, as in " ,X", still becomes an empty string "". A blank property gives an empty
		// array.
		StringTokenizer toks = new StringTokenizer(getRclSecurityAdminGroups(), ",");
		String[] groups = new String[toks.countTokens()];

		for (int i = 0; toks.hasMoreTokens(); i++) {
			groups[i] = toks.nextToken().trim();
		}
		return groups;
	}

	/**
	 * is the extra diagnostics processor enabled?
	 */
	public static boolean isExtraDiagnosticsProcessorEnabled() {
		return Boolean.valueOf(getProperty("rcl.reportservice.ExtraDiagnosticsProcessor.enabled", "false"));
	}
	public static boolean isReportServiceReuseAlgorithmEnabled() {
		return Boolean.valueOf(getProperty("rcl.reportservice.reuseAlgorithm.enabled", "true"));
	}
	public static int getReportServiceReuseAlgorithmMaxNumberOfRersToConsider() {
		return Integer.parseInt(getProperty("rcl.reportservice.reuseAlgorithm.maxNumberOfRersToConsider", "10"));
	}

	public static boolean isReportExecutionAllowedForMetaDataGeneration() {
		return Boolean.valueOf(getProperty("rcl.report.md.allowExecution", "false"));
	}
	/**
	 * are report column definitions enabled in admin? default false
	 */
	public static boolean isEnableReportColumnDefinitions() {
		return Boolean.valueOf(getProperty("rcl.admin.report.columnDefinitions.enabled", "false"));
	}
	/**
	 * force a rebuild of lazy fields, such as allowed timezones
	 */
	public static void rebuildLazyFields() {
		// This re-reads every lazy field from the current system properties. Arrays that callers
		// already hold keep their old contents.
		log.info("rebuilding lazy fields");
		calculateLazyFields();

	}

	public static String getRetentionAreaSearchPath() {
		return getProperty("retention.area.search.path", "~/folder[@name='My Folders']");
	}

	/**
	 * the errors that are considered recoverable
	 * 
	 * @return A list of names of recoverable errors
	 */
	public static List getRecoverableErrors() {
		// Like the other comma lists, the entries are not trimmed, so spaces after commas become
		// part of the names.
		return Arrays.asList(getProperty("rcl.camAuthUserRecoverable.exceptions", "camAuthUserRecoverable,camAuthSystemRecoverable").split(","));
	}

	/**
	 * This property decides whether to close the prompt dialog after finish on
	 * the prompt editor. Default false.
	 */
	public static boolean getPromptDialogCloseOnFinish() {
		return Boolean.valueOf(getProperty("rcl.prompt.dialog.close.on.finish", "false"));
	}

	/**
	 * should report wrapper functions be captured?
	 */
	public static boolean traceWrapperFunctions() {
		return Boolean.valueOf(getProperty("rcl.report.wrapper.capture", "false"));

	}

	/**
	 * should wizardable report wrappers be used?
	 */
	public static boolean useWizardableReportWrappers() {
		return Boolean.valueOf(getProperty("rcl.use.wizardable.report.wrappers", "false"));

	}

	/**
	 * get the maximum number of threads with which the SecurityService can query Cognos
	 * 
	 */
	public static int getSecurityServiceMaxConcurrentThreads() {
		return Integer.parseInt(getProperty("rcl.securityService.maxConcurrentThreads", "15"));
	}

	/**
	 * Gets the default (top level) directory for the default file based template report spec provider
	 */
	public static String getDefaultTemplateReportSpecProviderDirectory() {
		return getProperty("rcl.defaultTemplateReportSpecProvider.dir", ".");
	}

	/**
	 * get an instance of a template report spec provider.
	 * Defaults to DefaultTemplateReportSpecProvider
	 */
	public static ITemplateReportSpecProvider getTemplateReportSpecProvider() {
		String className = System.getProperty("rcl.templateReportSpecProvider.className", DefaultTemplateReportSpecProvider.class.getName());
		try {
			// A new instance is created on every call, so the class needs an accessible
			// no-argument constructor. Any Throwable, Errors included, is logged and rethrown as a
			// RuntimeException.
			return (ITemplateReportSpecProvider) Class.forName(className).newInstance();
		} catch (Throwable e) {
			log.error(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * get the spring bean name of the image match collector
	 */
	public static String getImageMatchCollector() {
		return getProperty("rcl.image.collector.bean", "servletImageMatchCollector");
	}

	public static IReportSpecFactory getReportSpecFactory() {
		String className = System.getProperty("rcl.reportSpecFactory.className", DefaultReportSpecFactory.class.getName());
		try {
			// Like getTemplateReportSpecProvider: a new instance per call, and any Throwable is
			// wrapped in a RuntimeException.
			return (IReportSpecFactory) Class.forName(className).newInstance();
		} catch (Throwable e) {
			log.error(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Should the report metadata cache be used.  The default is true.
	 * @return  false if the cache should not be used.
	 */
	public static boolean useReportMetadataCache() {
		// A blank value falls back to true, because the three-argument lookup replaces it with the
		// default.
		boolean val = Boolean.valueOf(getProperty("rcl.use.report.metadata.cache", "true", true));
		log.debug("Using report metadata cache? :[" + val + "] ");
		return val;
	}

	/**
	 * the ext page size
	 * 
	 * @return the configured page size, or 200 if it is not set or not a
	 *         number
	 */
	public static int getExtPageSize() {
		// Any unparseable value, blank included, silently gives 200. Negative numbers and zero
		// pass through unchanged.
		try {
			return Integer.parseInt(getProperty("adf.extPageSize", "200"));
		} catch (NumberFormatException ne) {
		}

		return 200;
	}

	/**
	 * get the maximum size of the audit service deferred event queue
	 * @return  int value
	 */
	public static int getAuditServiceDeferredEventQueueMaxSize() {
		return getIntegerSystemProperty("rcl.auditservice.deferredEventQueue.maxSize", 5000);
	}

	/**
	 * Utility method to parse an integer valued property and return a Set of Integer objects
	 *
	 * @param aPropertyName name of the property to look up
	 * @param aDefaultValue the default value to set if the property is not specified
	 * @return {@link java.util.Set} of {@link java.lang.Integer} objects.  Never null.
	 */
	protected static Set<Integer> parseIntegerListProperty(String aPropertyName, String aDefaultValue) {
		HashSet<Integer> integerSet = new HashSet<Integer>();
		// Each piece is trimmed, so "200, 302" works. Unparseable pieces are logged and skipped,
		// and duplicates collapse. For example, "200, 302,abc,200" gives {200, 302}. If every
		// piece fails, the result is an empty set, not the default.
		for (String eachValue : getProperty(aPropertyName, aDefaultValue).split(",")) {
			try {
				Integer intVal = Integer.parseInt(eachValue.trim());
				integerSet.add(intVal);
			} catch (NumberFormatException e) {
				log.error("parsing integer list [" + aPropertyName + "], failed to parse single value [" + eachValue + "], exception [" + e.getMessage() + "]", e);
			}
		}
		return integerSet;
	}

	/**
	 * Utility method to read a system property value as an integer.
	 * If the property could not be parsed as an integer, an error is logged
	 * and the default value is returned.
	 *
	 * @param aPropertyName  the name of the property to retrieve
	 * @param aDefaultValue  the default value to use if it's not specified or can't be parsed
	 * @return the property value as an int
	 */
	public static int getIntegerSystemProperty(String aPropertyName, int aDefaultValue) {
		// Unlike getProperty, a blank value also fails parseInt here and falls back to
		// aDefaultValue. The failure is logged at error level, not thrown.
		String propertyValue = System.getProperty(aPropertyName, Integer.toString(aDefaultValue));
		try {
			return Integer.parseInt(propertyValue);
		} catch (NumberFormatException e) {
			log.error("exception trying to parseInt on property value for [" + aPropertyName + "], the value was set to [" + propertyValue + "] which "
					+ "could not be parsed as an int, using a default value of [" + aDefaultValue + "] instead. Please fix this property in your "
					+ "ZalvazaAdf-*.properties files");
		}
		return aDefaultValue;
	}

	/**
	 * should the cognos version be forced?
	 */
	public static boolean getCogFusionForceVersionProperty() {
		// This reads the same key as getCogFusionForceVersion, without the fallback debug log.
		// Both return the same value.
		return Boolean.parseBoolean(System.getProperty("cogFusion.force.version", "false"));
	}

	/**
	 * is the audit service interceptor disabled?
	 *
	 */
	public static boolean isAuditInterceptorDisabled() {
		return Boolean.parseBoolean(getProperty("rcl.auditservice.interceptor.disabled", "false"));
	}

	/**
	 * should we include the server info in the name of a report
	 *
	 * @return Boolean.true/false default is true
	 * */
	public static boolean isIncludeServerInReportName() {
		return Boolean.parseBoolean(getProperty("rcl.rer.name.server", "true"));
	}

	/**
	 * should we include the report info in the name of a report
	 *
	 * @return Boolean.true/false default is false
	 * */
	public static boolean isIncludeReportInReportName() {
		return Boolean.parseBoolean(getProperty("rcl.rer.name.report", "false"));
	}

	public static boolean isIncludeRunDateInReportName() {
		return Boolean.parseBoolean(getProperty("rcl.rer.name.rundate", "false"));
	}

	public static String getReportNameRunDateFormat() {
		return getProperty("rcl.rer.name.rundate.format", "yyyy-MM-dd");
	}

	public static boolean isIncludeUsernameInReportName() {
		return Boolean.parseBoolean(getProperty("rcl.rer.name.username", "false"));
	}

	public static boolean isGatherStatsDuringQuickLaunch() {
		return Boolean.parseBoolean(getProperty("rcl.rer.quick.stats", "false"));
	}

	/**
	 * the characters disallowed by the name and path utility
	 *
	 * @return the disallowed characters, defaults to the backslash
	 *
	 */
	public static String getNameAndPathUtilsDisallowedChars() {
		// The Java literal "\\" is a single backslash character.
		return getProperty("rcl.nameAndPathUtils.disallowedChars", "\\");
	}

	public static boolean getCogFusionForceVersion() {
		return Boolean.parseBoolean(getProperty("cogFusion.force.version", "false"));
	}
}
