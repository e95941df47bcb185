package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.xml.UserPreferenceXmlParser;

import java.io.Serializable;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class UserPreference implements ISupportsDomRepresentation, Serializable {

	private static final Log log = LogFactory.getLog( UserPreference.class );
	
	/**
	 * Sentinel stored in dateFormat and timeFormat; getDateFormatter maps it to FastDateFormat's
	 * default formatter instead of using it as a pattern.
	 */
	public static final String SYSTEM_DEFAULT = "DEFAULT";

	/**
	 * Used both at construction and by clear(), so a cleared instance still has a theme to write.
	 */
	public static final String DEFAULT_THEME = "blue";
	
	public static Integer DEFAULT_CATEGORY = new Integer( 0 );
	
	public static String DEFAULT_WORK_SPACE_SIZE = "350";

	private Long numberOfDaysUntilOuputExpiration;
	private Integer currentCategory;
	private Integer savedCategory;
	private Integer itemsPerPage;
	private String reportWorkSpaceSize;
	private String outputWorkSpaceSize;
	private Long defaultDashboardId;

	/**
	 * Raw XML not yet applied; while non-null the fields do not reflect it. It is not transient,
	 * so a serialised instance keeps its pending XML.
	 */
	private String unparsedUserPreferenceXml;

	private boolean confirmDeletes = true;
	private boolean automaticallyLaunchReportViewer = RclEnvironment.isDefaultAutomaticallyLaunchReportViewer();
	private boolean launchViewerInSeparateWindows = RclEnvironment.isDefaultLaunchViewerInSeparateWindows();

	/**
	 * Last XML built by getUnparsedUserPreferenceXml. Every ensureReconstituted call nulls it,
	 * because any accessor may be about to change a field.
	 */
	private transient String cachedUserPreferenceXml;

	private String dateFormat = SYSTEM_DEFAULT;

	private String timeFormat = SYSTEM_DEFAULT;

	private String theme = DEFAULT_THEME;

	/**
	 * Built lazily from dateFormat. setDateFormat and clear() reset it so that a changed pattern
	 * takes effect on the next getDateFormatter call.
	 */
	private transient FastDateFormat dateFormatter;

	/**
	 * Starts with the environment's expiration days and viewer flags, 100 items per page and "350"
	 * for both work-space sizes; currentCategory and defaultDashboardId stay null.
	 */
	public UserPreference() {
		this.numberOfDaysUntilOuputExpiration = new Long( RclEnvironment.getNumberOfDaysUntilOuputExpiration() );

		this.savedCategory = new Integer( 0 );
		this.itemsPerPage = new Integer( 100 );

		this.reportWorkSpaceSize = "350";
		this.outputWorkSpaceSize = "350";

		this.automaticallyLaunchReportViewer = RclEnvironment.isDefaultAutomaticallyLaunchReportViewer();
		this.launchViewerInSeparateWindows = RclEnvironment.isDefaultLaunchViewerInSeparateWindows();
	}

	/**
	 * Each field getter and setter first runs ensureReconstituted, so pending XML is applied
	 * before the field is read or written; a value set before that step would be overwritten by
	 * the later parse.
	 */
	public Long getNumberOfDaysUntilOuputExpiration() {
		ensureReconstituted();
		return numberOfDaysUntilOuputExpiration;
	}

	public void setNumberOfDaysUntilOuputExpiration( Long aNumberOfDaysUntilOuputExpiration ) {
		ensureReconstituted();
		this.numberOfDaysUntilOuputExpiration = aNumberOfDaysUntilOuputExpiration;
	}

	public Integer getSavedCategory() {
		ensureReconstituted();
		return savedCategory;
	}

	public void setSavedCategory( Integer aSavedCategory ) {
		ensureReconstituted();
		this.savedCategory = aSavedCategory;

	}

	public Integer getCurrentCategory() {
		ensureReconstituted();
		return currentCategory;
	}

	public void setCurrentCategory( Integer aCurrentCategory ) {
		ensureReconstituted();
		this.currentCategory = aCurrentCategory;

	}

	public String getReportWorkSpaceSize() {
		ensureReconstituted();
		return reportWorkSpaceSize;
	}

	public void setReportWorkSpaceSize( String aReportWorkSpaceSize ) {
		ensureReconstituted();
		this.reportWorkSpaceSize = aReportWorkSpaceSize;
	}

	public String getOutputWorkSpaceSize() {
		ensureReconstituted();
		return outputWorkSpaceSize;
	}

	public void setOutputWorkSpaceSize( String aOutputWorkSpaceSize ) {
		ensureReconstituted();
		this.outputWorkSpaceSize = aOutputWorkSpaceSize;
	}

	public Integer getItemsPerPage() {
		ensureReconstituted();
		return itemsPerPage;
	}

	public void setItemsPerPage( Integer aItemsPerPage ) {
		ensureReconstituted();
		this.itemsPerPage = aItemsPerPage;
	}

	public boolean isConfirmDeletes() {
		ensureReconstituted();
		return confirmDeletes;
	}

	public void setConfirmDeletes( boolean aConfirmDeletes ) {
		ensureReconstituted();
		this.confirmDeletes = aConfirmDeletes;
	}

	public boolean isAutomaticallyLaunchReportViewer() {
		ensureReconstituted();
		return automaticallyLaunchReportViewer;
	}

	public void setAutomaticallyLaunchReportViewer( boolean aAutomaticallyLaunchReportViewer ) {
		ensureReconstituted();
		this.automaticallyLaunchReportViewer = aAutomaticallyLaunchReportViewer;
	}

	public boolean isLaunchViewerInSeparateWindows() {
		ensureReconstituted();
		return launchViewerInSeparateWindows;
	}

	public void setLaunchViewerInSeparateWindows( boolean aLaunchViewerInSeparateWindows ) {
		ensureReconstituted();
		this.launchViewerInSeparateWindows = aLaunchViewerInSeparateWindows;
	}

	public Long getDefaultDashboardId() {
		ensureReconstituted();
		return defaultDashboardId;
	}

	public void setDefaultDashboardId( Long aDefaultDashboardId ) {
		ensureReconstituted();
		this.defaultDashboardId = aDefaultDashboardId;
	}

	public String getDateFormat() {
		ensureReconstituted();
		return dateFormat;
	}

	/**
	 * Caches one formatter per pattern. getDateFormat applies pending XML before the pattern is
	 * read. A pattern FastDateFormat rejects is logged, and the default formatter is cached
	 * instead, so later calls do not retry it.
	 */
	public FastDateFormat getDateFormatter() {
		if ( dateFormatter == null ) {
			try {
				String currentFormat = getDateFormat();
				dateFormatter = SYSTEM_DEFAULT.equals( currentFormat ) ? FastDateFormat.getInstance() : FastDateFormat.getInstance( currentFormat );
			} catch ( Exception e ) {
				log.error( "error creating date formatter with format [" + getDateFormat() + "] " + e.getMessage(), e );
				dateFormatter = FastDateFormat.getInstance();
			}
		}
		return dateFormatter;
	}

	/**
	 * Rewrites the Java date pattern into a single-letter token style, e.g. "MM/dd/yyyy" becomes
	 * "m/d/Y" and "dd.MM.yy" becomes "d.m.y". "yyyy" must be replaced before "yy", or a four-digit
	 * year would become "yy". The sentinel "DEFAULT" contains none of these tokens and comes back
	 * unchanged.
	 */
	public String getExtDateFormat() {
		String format = getDateFormat();		
		format = format.replace( "MM", "m" );
		format = format.replace( "dd", "d" );
		format = format.replace( "yyyy", "Y" );
		format = format.replace( "yy", "y" );		
		return format;
	}

	/**
	 * Same rewrite for the time pattern, e.g. "HH:mm:ss" becomes "H:i:s" and "hh:mm a" becomes
	 * "h:i a". Minutes map to "i", so the result cannot be confused with the "m" month token of
	 * getExtDateFormat.
	 */
	public String getExtTimeFormat() {
		String format = getTimeFormat();		
		format = format.replace( "hh", "h" );
		format = format.replace( "HH", "H" );
		format = format.replace( "mm", "i" );
		format = format.replace( "ss", "s" );		
		return format;
	}

	public void setDateFormat( String aDateFormat ) {
		ensureReconstituted();
		this.dateFormat = aDateFormat;
		// Drops the formatter built from the old pattern; without this, getDateFormatter would
		// keep formatting with it.
		dateFormatter = null;
	}

	public String getTimeFormat() {
		ensureReconstituted();
		return timeFormat;
	}

	/**
	 * The formatter depends only on the date pattern, so it is left in place here.
	 */
	public void setTimeFormat( String aTimeFormat ) {
		ensureReconstituted();
		this.timeFormat = aTimeFormat;
	}

	public String getTheme() {
		ensureReconstituted();
		return theme;
	}

	public void setTheme( String aTheme ) {
		ensureReconstituted();
		this.theme = aTheme;
	}

	/**
	 * Must run before any field is read or written. It is public so that callers can force the
	 * pending XML to be applied.
	 */
	public void ensureReconstituted() {

		// any access may change the state, so the cached XML is dropped
		cachedUserPreferenceXml = null;

		// pending XML is parsed into this instance on first access
		if ( unparsedUserPreferenceXml != null ) {
			String xml = unparsedUserPreferenceXml;
			// The field is cleared before parsing, so any accessor the parser calls on this
			// instance re-enters with nothing pending and does not start a second parse.
			unparsedUserPreferenceXml = null;

			log.debug( "*** lazily creating UserPreference from its XML representation :\n\n" + xml + "\n\n..." );
			( new UserPreferenceXmlParser() ).parse( xml, this );

		}

	}

	/**
	 * Returns the freshest XML without needless work. Pending XML is returned as is, without a
	 * parse and reserialise. A cached string is returned when no accessor has run since it was
	 * built; otherwise the fields are serialised and the result cached.
	 */
	public String getUnparsedUserPreferenceXml() {

		if ( unparsedUserPreferenceXml != null ) {
			return unparsedUserPreferenceXml;
		}

		if ( cachedUserPreferenceXml != null ) {
			return cachedUserPreferenceXml;
		}
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();

		Document domDocument = DocumentHelper.createDocument();
		toDomElement( domDocument );

		cachedUserPreferenceXml = domDocument.asXML();

		stopWatch.stop();
		if ( log.isDebugEnabled() ) {
			log.debug( "took [" + stopWatch.toString() + "] to convert UserPreference -> xml, instance [" + System.identityHashCode( this ) + "]" );
		}
		return cachedUserPreferenceXml;
	}

	/**
	 * Only stores the XML; the fields are overwritten on the next accessor call. A stale cache
	 * cannot leak, since the getter checks the pending XML first.
	 */
	public void setUnparsedUserPreferenceXml( String aUnparsedUserPreferenceXml ) {
		this.unparsedUserPreferenceXml = aUnparsedUserPreferenceXml;
	}

	/**
	 * Discards any pending XML without parsing it and nulls most fields. itemsPerPage and
	 * defaultDashboardId keep their values. Date and time formats become null rather than
	 * SYSTEM_DEFAULT, and both viewer flags become false rather than the environment defaults.
	 */
	public void clear() {
		unparsedUserPreferenceXml = null;
		cachedUserPreferenceXml = null;
		dateFormatter = null;
		numberOfDaysUntilOuputExpiration = null;
		currentCategory = null;
		savedCategory = null;
		reportWorkSpaceSize = null;
		outputWorkSpaceSize = null;
		confirmDeletes = true;
		dateFormat = null;
		timeFormat = null;
		automaticallyLaunchReportViewer = false;
		launchViewerInSeparateWindows = false;
		theme = DEFAULT_THEME;
	}

	/**
	 * Appends one "userPreference" element with a child per preference. currentCategory is never
	 * written, and elements for null expiration, saved category, empty formats or a null dashboard
	 * id are skipped. The result is what getUnparsedUserPreferenceXml turns into a string.
	 */
	@Override
	public Element toDomElement( Branch aParent ) {
		ensureReconstituted();

		Element userPreference = aParent.addElement( "userPreference" );

		// Expiration days and saved category are written only when set, as clear() leaves them
		// null. Page size is written unconditionally and must be non-null here.
		if ( numberOfDaysUntilOuputExpiration != null ) {
			Element outputExpiration = userPreference.addElement( "numberOfDaysUntilOuputExpiration" );
			outputExpiration.addAttribute( "days", numberOfDaysUntilOuputExpiration.toString() );
		}

		if ( savedCategory != null ) {
			Element savedCategoryElement = userPreference.addElement( "savedCategory" );
			savedCategoryElement.addAttribute( "category", savedCategory.toString() );
		}

		Element itemsPerPageElement = userPreference.addElement( "pageSize" );
		itemsPerPageElement.addAttribute( "size", itemsPerPage.toString() );

		Element reportWorkSpaceSizeElement = userPreference.addElement( "reportWorkSpaceSize" );
		reportWorkSpaceSizeElement.addAttribute( "size", reportWorkSpaceSize );

		Element outputWorkSpaceSizeElement = userPreference.addElement( "outputWorkSpaceSize" );
		outputWorkSpaceSizeElement.addAttribute( "size", outputWorkSpaceSize );

		Element confirmDeletesElement = userPreference.addElement( "confirmDeletes" );
		confirmDeletesElement.addAttribute( "enabled", Boolean.toString( confirmDeletes ) );

		Element automaticallyLaunchReportViewerElement = userPreference.addElement( "automaticallyLaunchReportViewer" );
		automaticallyLaunchReportViewerElement.addAttribute( "enabled", Boolean.toString( automaticallyLaunchReportViewer ) );

		Element launchViewerInSeparateWindowsElement = userPreference.addElement( "launchViewerInSeparateWindows" );
		launchViewerInSeparateWindowsElement.addAttribute( "enabled", Boolean.toString( launchViewerInSeparateWindows ) );

		// isNotEmpty also skips the null that clear() leaves here, so a cleared instance writes no
		// dateFormat element.
		if ( StringUtils.isNotEmpty( dateFormat ) ) {
			Element dateFormatElement = userPreference.addElement( "dateFormat" );
			dateFormatElement.addAttribute( "pattern", StringEscapeUtils.escapeXml( dateFormat ) );
		}

		if ( StringUtils.isNotEmpty( timeFormat ) ) {
			Element dateFormatElement = userPreference.addElement( "timeFormat" );
			dateFormatElement.addAttribute( "pattern", StringEscapeUtils.escapeXml( timeFormat ) );
		}

		if ( defaultDashboardId != null ) {
			Element dashboardElement = userPreference.addElement( "defaultDashboard" );
			dashboardElement.addAttribute( "id", defaultDashboardId.toString() );
		}

		// Always written; theme is reset to DEFAULT_THEME by clear(), not to null.
		Element themeElement = userPreference.addElement( "theme" );
		themeElement.addAttribute( "name", theme );
		return userPreference;
	}

	/**
	 * Value equality over all thirteen preference fields, with nulls equal only to nulls. Both
	 * sides are reconstituted first, so an instance still holding pending XML compares by its
	 * parsed values; this also drops the cached XML of both.
	 */
	@Override
	public boolean equals( Object anObject ) {
		if ( this == anObject ) {
			return true;
		}
		if ( ( anObject == null ) || ( getClass() != anObject.getClass() ) ) {
			return false;
		}
		UserPreference that = ( UserPreference ) anObject;

		ensureReconstituted();
		that.ensureReconstituted();

		if ( confirmDeletes != that.confirmDeletes ) {
			return false;
		}
		if ( automaticallyLaunchReportViewer != that.automaticallyLaunchReportViewer ) {
			return false;
		}
		if ( launchViewerInSeparateWindows != that.launchViewerInSeparateWindows ) {
			return false;
		}

		if ( currentCategory != null ? !currentCategory.equals( that.currentCategory ) : that.currentCategory != null ) {
			return false;
		}
		if ( dateFormat != null ? !dateFormat.equals( that.dateFormat ) : that.dateFormat != null ) {
			return false;
		}
		if ( itemsPerPage != null ? !itemsPerPage.equals( that.itemsPerPage ) : that.itemsPerPage != null ) {
			return false;
		}
		if ( numberOfDaysUntilOuputExpiration != null ? !numberOfDaysUntilOuputExpiration.equals( that.numberOfDaysUntilOuputExpiration )
				: that.numberOfDaysUntilOuputExpiration != null ) {
			return false;
		}
		if ( outputWorkSpaceSize != null ? !outputWorkSpaceSize.equals( that.outputWorkSpaceSize ) : that.outputWorkSpaceSize != null ) {
			return false;
		}
		if ( reportWorkSpaceSize != null ? !reportWorkSpaceSize.equals( that.reportWorkSpaceSize ) : that.reportWorkSpaceSize != null ) {
			return false;
		}
		if ( savedCategory != null ? !savedCategory.equals( that.savedCategory ) : that.savedCategory != null ) {
			return false;
		}
		if ( timeFormat != null ? !timeFormat.equals( that.timeFormat ) : that.timeFormat != null ) {
			return false;
		}
		if ( theme != null ? !theme.equals( that.theme ) : that.theme != null ) {
			return false;
		}
		if ( defaultDashboardId != null ? !defaultDashboardId.equals( that.defaultDashboardId ) : that.defaultDashboardId != null ) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the same fields as equals, folded with the usual 31 multiplier, so equal instances hash
	 * alike. A null dashboard id adds 13 rather than 0, and both null sides still agree. Any
	 * setter call can change the result.
	 */
	@Override
	public int hashCode() {
		ensureReconstituted();
		int result;
		result = ( numberOfDaysUntilOuputExpiration != null ? numberOfDaysUntilOuputExpiration.hashCode() : 0 );
		result = 31 * result + ( currentCategory != null ? currentCategory.hashCode() : 0 );
		result = 31 * result + ( savedCategory != null ? savedCategory.hashCode() : 0 );
		result = 31 * result + ( itemsPerPage != null ? itemsPerPage.hashCode() : 0 );
		result = 31 * result + ( theme != null ? theme.hashCode() : 0 );
		result = 31 * result + ( reportWorkSpaceSize != null ? reportWorkSpaceSize.hashCode() : 0 );
		result = 31 * result + ( outputWorkSpaceSize != null ? outputWorkSpaceSize.hashCode() : 0 );
		result = 31 * result + ( confirmDeletes ? 1 : 0 );
		result = 31 * result + ( dateFormat != null ? dateFormat.hashCode() : 0 );
		result = 31 * result + ( timeFormat != null ? timeFormat.hashCode() : 0 );
		result = 31 * result + ( automaticallyLaunchReportViewer ? 1 : 0 );
		result = 31 * result + ( launchViewerInSeparateWindows ? 1 : 0 );
		result = 31 * result + ( defaultDashboardId != null ? defaultDashboardId.hashCode() : 13 );

		return result;
	}

	/**
	 * Reconstitutes first so pending XML shows up as values. theme and defaultDashboardId are not
	 * included in the output.
	 */
	@Override
	public String toString() {
		ensureReconstituted();
		return new ToStringBuilder( this ).append( "numberOfDaysUntilOuputExpiration", numberOfDaysUntilOuputExpiration ).append( "currentCategory", currentCategory ).append(
				"savedCategory", savedCategory ).append( "itemsPerPage", itemsPerPage ).append( "reportWorkSpaceSize", reportWorkSpaceSize ).append( "outputWorkSpaceSize",
				outputWorkSpaceSize ).append( "confirmDeletes", confirmDeletes ).append( "dateFormat", dateFormat ).append( "timeFormat", timeFormat ).append( "automaticallyLaunchReportViewer",
				automaticallyLaunchReportViewer ).append( "launchViewerInSeparateWindows", launchViewerInSeparateWindows ).toString();
	}

}
