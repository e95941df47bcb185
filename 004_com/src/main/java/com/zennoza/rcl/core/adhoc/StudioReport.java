package com.zennoza.rcl.core.adhoc;

import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.FilterUsageEnum;
import com.zennoza.rcl.crn.GroupDirective;
import com.zennoza.rcl.crn.IReportWrapper;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.ReportColumn;
import com.zennoza.rcl.crn.ReportColumnTypeEnum;
import com.zennoza.rcl.crn.ReportFilter;
import com.zennoza.rcl.crn.SortDirective;
import com.zennoza.rcl.crn.StudioReportWrapper;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class StudioReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(StudioReport.class);

	private String packagePath;

	/**
	 * identityHashCode gives unnamed instances differing default names, for example "Wizard Report
	 * 1234567", though it does not guarantee they are unique.
	 */
	private String name = "Wizard Report " + System.identityHashCode(this);

	private StudioReportTypeEnum reportType = StudioReportTypeEnum.CROSSTAB;

	private PageOrientationEnum pageOrientation = PageOrientationEnum.PORTRAIT;

	private Long saveToFolderId;

	private Long reportId;

	private ReportColumn sectionBreakColumn;

	private ReportColumn pageBreakColumn;

	/**
	 * Insertion order is kept, and it sets the column order in the generated spec and in toXml.
	 */
	private final Set reportColumns = new LinkedHashSet();

	/**
	 * Duplicates are allowed, and order is kept.
	 */
	private final List filters = new ArrayList(2);

	private final Set queryLevelColumns = new LinkedHashSet();

	public StudioReport(String aPackagePath) throws IllegalArgumentException {
		packagePath = aPackagePath;
	}

	public StudioReport(String aPackagePath, String aName) throws IllegalArgumentException {
		this(aPackagePath);
		name = aName;
	}

	/**
	 * Instantiates a new StudioReport object from its xml.
	 * 
	 * @param anXml
	 *          the xml
	 * @return the new StudioReport object
	 */
	public static StudioReport createFromXml(String anXml) {
		// The empty package path is replaced when the package-path element is parsed.
		StudioReport wizReport = new StudioReport("");
		wizReport.initializeFromXml(anXml);
		return wizReport;
	}

	public String getPackagePath() {
		return packagePath;
	}

	public String getName() {
		return name;
	}

	public StudioReportTypeEnum getReportType() {
		return reportType;
	}

	/**
	 * Columns are retyped only when the type actually changes.
	 */
	public void setReportType(StudioReportTypeEnum aReportType) {
		Validate.notNull(aReportType);
		StudioReportTypeEnum oldType = reportType;
		reportType = aReportType;

		if (!reportType.equals(oldType)) {
			updateColumnTypesBasedOnReportType();
		}
	}

	public PageOrientationEnum getPageOrientation() {
		return pageOrientation;
	}

	public void setPageOrientation(PageOrientationEnum aPageOrientation) {
		pageOrientation = aPageOrientation;
	}

	/**
	 * Initializes the report from an xml definition of StudioReport.
	 * 
	 * @param aWizardXml
	 *          the wizard xml
	 */
	public void initializeFromXml(String aWizardXml) {
		parse(aWizardXml);
	}

	public Set getReportColumns() {
		return Collections.unmodifiableSet(reportColumns);
	}

	/**
	 * Gets the query-level columns.
	 * 
	 * @return unmodifiable set containing the columns
	 */
	public Set getQueryLevelColumns() {
		return Collections.unmodifiableSet(queryLevelColumns);
	}

	public void appendQueryLevelColumn(ReportColumn aReportColumn) {
		queryLevelColumns.add(aReportColumn);
	}

	public void setName(String aName) {
		name = aName;
	}

	public void setPackagePath(String aPackagePath) {
		packagePath = aPackagePath;
	}

	/**
	 * Resets the filters and report columns to empty-state
	 */
	public void reset() {
		reportColumns.clear();
		filters.clear();
	}

	/**
	 * Returns the list itself, so changes made by the caller change this report.
	 */
	public List getFilters() {
		return filters;
	}

	public void addFilter(ReportFilter aFilter) {
		filters.add(aFilter);
	}

	/**
	 * Removes every filter of this report whose name matches one of the given
	 * filters.
	 * 
	 * @param aFilters
	 *          the filters to remove
	 */
	public void removeFilters(List aFilters) {
		// Matches are collected first and removed afterwards, so the list is not modified while it
		// is being iterated. Every filter sharing a given name is removed.
		List remove = new ArrayList();
		Iterator it = aFilters.iterator();
		while (it.hasNext()) {
			String filterName = ((ReportFilter) it.next()).getName();

			Iterator itor = filters.iterator();
			while (itor.hasNext()) {
				ReportFilter reportFilter = (ReportFilter) itor.next();
				if (reportFilter.getName().equals(filterName)) {
					remove.add(reportFilter);
				}
			}
		}

		filters.removeAll(remove);
	}

	/**
	 * Returns null when no column has that name.
	 */
	public ReportColumn getReportColumnByName(final String aColumnName) {
		return (ReportColumn) CollectionUtils.find(reportColumns, new Predicate() {
			public boolean evaluate(Object anObject) {
				return aColumnName.equals(((ReportColumn) anObject).getName());
			}
		});
	}

	public void removeReportColumn(String aColumnName) {
		// An unknown name removes nothing.
		reportColumns.remove(getReportColumnByName(aColumnName));
	}

	/**
	 * Adds a new report column or updates an existing one.
	 * 
	 * @param aReportColumn
	 *          the report column
	 */
	public void addOrUpdateReportColumn(ReportColumn aReportColumn) {
		// Membership here depends on ReportColumn equality, while updateReportColumn matches by
		// name only.
		if (reportColumns.contains(aReportColumn)) {
			updateReportColumn(aReportColumn);
		} else {
			appendReportColumn(aReportColumn);
		}
	}

	public void appendReportColumn(ReportColumn aReportColumn) {
		reportColumns.add(aReportColumn);
	}

	/**
	 * Tries to locate an existing report column with the same name and, if
	 * found, updates its calculated flag and expression. Note that a report
	 * column is considered unique by its name only.
	 * <p>
	 * Does not update the column name because it is the key used to locate the
	 * existing report column.
	 * 
	 * @param aReportColumn
	 *          the report column
	 * @return true if aReportColumn was found and the update was performed,
	 *         false otherwise
	 */
	public boolean updateReportColumn(ReportColumn aReportColumn) {
		ReportColumn prevReportColumn = null;

		// Only the first column with a matching name is updated.
		for (Iterator it = reportColumns.iterator(); it.hasNext();) {
			ReportColumn reportColumn = (ReportColumn) it.next();
			if (reportColumn.getName().equals(aReportColumn.getName())) {
				prevReportColumn = reportColumn;
				break;
			}
		}

		if (prevReportColumn == null) return false;

		prevReportColumn.setCalculated(aReportColumn.isCalculated());
		prevReportColumn.setExpression(aReportColumn.getExpression());
		return true;
	}

	public Long getSaveToFolderId() {
		return saveToFolderId;
	}

	public void setSaveToFolderId(Long aSaveToFolderId) {
		saveToFolderId = aSaveToFolderId;
	}

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long aReportId) {
		reportId = aReportId;
	}

	public ReportColumn getSectionBreakColumn() {
		return sectionBreakColumn;
	}

	public void setSectionBreakColumn(ReportColumn aSectionBreakColumn) {
		sectionBreakColumn = aSectionBreakColumn;
	}

	public ReportColumn getPageBreakColumn() {
		return pageBreakColumn;
	}

	public void setPageBreakColumn(ReportColumn aPageBreakColumn) {
		pageBreakColumn = aPageBreakColumn;
	}

	public void updateColumnTypesBasedOnReportType() {
		// For a crosstab, GENERIC columns become MEASURE; for any other type it is the reverse.
		// Columns of other types are left unchanged.
		ReportColumnTypeEnum fromType =
			(StudioReportTypeEnum.CROSSTAB.equals(reportType) ? ReportColumnTypeEnum.GENERIC
					: ReportColumnTypeEnum.MEASURE);

		ReportColumnTypeEnum toType =
			(StudioReportTypeEnum.CROSSTAB.equals(reportType) ? ReportColumnTypeEnum.MEASURE
					: ReportColumnTypeEnum.GENERIC);

		for (Iterator itor = reportColumns.iterator(); itor.hasNext();) {
			ReportColumn eachColumn = (ReportColumn) itor.next();
			if (fromType.equals(eachColumn.getColumnType())) {
				eachColumn.setColumnType(toType);
			}
		}
	}

	/**
	 * Translates this StudioReport to its Adhoc Report XML specification.
	 * 
	 * @return a string containing the Adhoc Report corresponding to this
	 *         StudioReport object
	 */
	public final String getReportSpecXml() {
		return getReportSpecXml(null);
	}

	/**
	 * Translates this StudioReport to its Adhoc Report XML specification.
	 * 
	 * @param aBaseReportSpec
	 *          the blank report specification that will be used in the generation
	 *          of the report specification corresponding to this StudioReport
	 *          object
	 * @return a string containing the Adhoc Report corresponding to this
	 *         StudioReport object
	 */
	public final String getReportSpecXmlFromDocument(Document aBaseReportSpec) {
		// The document is turned into text and used as the base spec; a null document is not
		// accepted here. Use getReportSpecXml(null) for the default base.
		return getReportSpecXml(aBaseReportSpec.asXML());
	}

	/**
	 * Translates this StudioReport to its Adhoc Report XML specification.
	 * 
	 * @param aBaseReportSpec
	 *          the blank report specification that will be used in the generation
	 *          of the report specification corresponding to this StudioReport
	 *          object
	 * @return a string containing the Adhoc Report corresponding to this
	 *         StudioReport object
	 */
	public final String getReportSpecXml(String aBaseReportSpec) {
		IReportWrapper reportWrapper = null;

		// Only CROSSTAB can produce a spec; any other type throws IllegalStateException.
		if (StudioReportTypeEnum.CROSSTAB.equals(reportType)) {
			StudioReportWrapper wrapper = null;

			if (aBaseReportSpec == null) {
				wrapper = new StudioReportWrapper(getPackagePath());
			} else {
				wrapper = new StudioReportWrapper(getPackagePath(), aBaseReportSpec);
			}
			reportWrapper = wrapper;

			reportWrapper.setTitle(name);

			// Columns, then query-level columns, then filters are passed to the wrapper, each in
			// insertion order. The hook runs last, so a subclass sees the full content before
			// serialization.
			for (Iterator it = reportColumns.iterator(); it.hasNext();) {
				ReportColumn reportColumn = (ReportColumn) it.next();
				reportWrapper.addColumn(reportColumn);
			}

			for (Iterator it = queryLevelColumns.iterator(); it.hasNext();) {
				ReportColumn reportColumn = (ReportColumn) it.next();
				reportWrapper.addQueryLevelColumns(reportColumn);
			}

			for (Iterator it = filters.iterator(); it.hasNext();) {
				ReportFilter reportFilter = (ReportFilter) it.next();
				reportWrapper.addFilter(reportFilter);
			}

			willGenerateReportSpec(reportWrapper);
		} else {
			throw new IllegalStateException("reportType is in an invalid state [" + reportType + "]");
		}

		return reportWrapper.getReportSpecXml();
	}

	private void parse(String aWizardXml) {
		// Parsing replaces the columns and filters instead of merging with existing ones.
		reportColumns.clear();
		filters.clear();
		queryLevelColumns.clear();
		sectionBreakColumn = null;
		pageBreakColumn = null;

		SAXReader saxReader = new SAXReader();
		StringReader xmlReader = new StringReader(aWizardXml);

		ElementHandler elementHandler = new StudioReportXmlParser();
		saxReader.setDefaultHandler(elementHandler);
		try {
			// do not resolve external entities or DTDs
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxReader.read(xmlReader);
		} catch (DocumentException e) {
			// Parse failures are logged and rethrown unchecked, so callers need no
			// checked-exception handling.
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		} catch (SAXException e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Callback method that gets called just before getReportSpecXml() serializes
	 * the report's data into XML.
	 * 
	 * @param aReportWrapper
	 */
	protected void willGenerateReportSpec(IReportWrapper aReportWrapper) {}

	/**
	 * The xml definition of this Wizard Report.
	 * 
	 * @return a string containing the xml definition of this Wizard Report.
	 */
	public String toXml() {
		// Starts at 3 KB to limit buffer growth on typical reports.
		StringBuffer xml = new StringBuffer(3 * 1024);

		// Name and package path are XML-escaped. Enum names and numeric ids are written as they
		// are. A null id leaves its attribute out, and parsing then leaves that field unchanged.
		xml.append("<wizard-report name=\"" + StringEscapeUtils.escapeXml(name) + "\" pageOrientation=\""
				+ pageOrientation.getName() + "\" reportType=\"" + reportType.getName() + "\""
				+ (saveToFolderId != null ? " saveToFolderId=\"" + saveToFolderId + "\"" : "")
				+ (reportId != null ? " reportId=\"" + reportId + "\"" : "") + ">");

		xml.append("<package-path>" + StringEscapeUtils.escapeXml(packagePath) + "</package-path>");

		xml.append("<filters>");
		for (Iterator itor = filters.iterator(); itor.hasNext();) {
			ReportFilter eachFilter = (ReportFilter) itor.next();
			xml.append(eachFilter.toXml());
		}
		xml.append("</filters>");

		xml.append("<columns>");
		for (Iterator itor = reportColumns.iterator(); itor.hasNext();) {
			ReportColumn eachColumn = (ReportColumn) itor.next();
			xml.append(eachColumn.toXml());
		}
		xml.append("</columns>");

		xml.append("<queryLevelColumns>");
		for (Iterator itor = queryLevelColumns.iterator(); itor.hasNext();) {
			ReportColumn eachQueryLevelColumn = (ReportColumn) itor.next();
			xml.append(eachQueryLevelColumn.toXml());
		}
		xml.append("</queryLevelColumns>");

		// Written outside both column lists, which is how the parser recognises them as the
		// section and page break columns on reading; the enclosing element tells them apart.
		if (sectionBreakColumn != null) {
			xml.append("<sectionBreakColumn>");
			xml.append(sectionBreakColumn.toXml());
			xml.append("</sectionBreakColumn>");
		}

		if (pageBreakColumn != null) {
			xml.append("<pageBreakColumn>");
			xml.append(pageBreakColumn.toXml());
			xml.append("</pageBreakColumn>");
		}

		xml.append("</wizard-report>");
		return xml.toString();
	}

	class StudioReportXmlParser implements ElementHandler {
		private ReportColumn currentColumn = null;

		private boolean inReportColumnList = false;

		private boolean inQueryLevelColumnList = false;

		public StudioReportXmlParser() {}

		public void onStart(ElementPath aElementPath) {
			Element element = aElementPath.getCurrent();
			String elementName = element.getName();

			// These flags tell which set a report-column belongs to. The end events for columns
			// and queryLevelColumns reset them.
			if ("columns".equals(elementName)) {
				inReportColumnList = true;
			} else if ("queryLevelColumns".equals(elementName)) {
				inQueryLevelColumnList = true;
			} else if ("report-column".equals(elementName)) {
				// A missing attribute gives false. Boolean.valueOf also gives false for any text
				// other than "true", in any letter case.
				boolean isCalculated =
					(element.attributeValue("isCalculated") == null ? false : Boolean
							.valueOf(element.attributeValue("isCalculated")).booleanValue());

				boolean isDefault =
					(element.attributeValue("isDefault") == null ? false : Boolean
							.valueOf(element.attributeValue("isDefault")).booleanValue());

				boolean isSuppressed =
					(element.attributeValue("isSuppressed") == null ? false : Boolean
							.valueOf(element.attributeValue("isSuppressed")).booleanValue());

				boolean isHidden =
					(element.attributeValue("isHidden") == null ? false : Boolean
							.valueOf(element.attributeValue("isHidden")).booleanValue());

				ReportColumnTypeEnum columnType =
					ReportColumnTypeEnum.parseFromName(element.attributeValue("columnType"));

				currentColumn =
					new ReportColumn("", element.attributeValue("name"), element
							.attributeValue("dataType"), RegularAggregateEnum
							.parseFromModelValue(element.attributeValue("regularAggregate")),
							columnType, AggregateFunctionEnum.parseFromName(element
									.attributeValue("summaryFunction")), isCalculated, isDefault);
				currentColumn.setSuppressed(isSuppressed);
				currentColumn.setHidden(isHidden);

				log.debug("Adding Report Column " + currentColumn);

				if (inReportColumnList) {
					appendReportColumn(currentColumn);
				} else if (inQueryLevelColumnList) {
					appendQueryLevelColumn(currentColumn);
				} else if ("sectionBreakColumn".equals(element.getParent().getName())) {
					sectionBreakColumn = currentColumn;
				} else {
					// any other column outside both lists is the page break column
					pageBreakColumn = currentColumn;
				}
			} else if ("sort".equals(elementName)) {
				// Direction and order must be plain integers; otherwise parseInt throws
				// NumberFormatException and parsing stops.
				int direction = Integer.parseInt(element.attributeValue("direction"));
				int order = Integer.parseInt(element.attributeValue("order"));
				String overrideRef = element.attributeValue("overrideRef");
				currentColumn.setSortDirective(new SortDirective(direction, order, overrideRef));
			} else if ("group".equals(elementName)) {
				int order = Integer.parseInt(element.attributeValue("order"));
				currentColumn.setGroupDirective(new GroupDirective(order));
			} else if ("wizard-report".equals(elementName)) {
				// Attributes are read at the start event, before any child. The type is assigned
				// directly rather than through setReportType, so columns are retyped only once, at
				// the end of wizard-report, after all of them exist.
				name = element.attributeValue("name");
				pageOrientation = PageOrientationEnum.parseFromName(element.attributeValue("pageOrientation"));
				reportType = StudioReportTypeEnum.parseFromName(element.attributeValue("reportType"));

				String saveToFolderIdAttr = element.attributeValue("saveToFolderId");
				if (saveToFolderIdAttr != null && saveToFolderIdAttr.trim().length() > 0) {
					saveToFolderId = new Long(Long.parseLong(saveToFolderIdAttr));
				}

				String reportIdAttr = element.attributeValue("reportId");
				if (reportIdAttr != null && reportIdAttr.trim().length() > 0) {
					reportId = new Long(Long.parseLong(reportIdAttr));
				}
			}
		}

		public void onEnd(ElementPath aElementPath) {
			Element element = aElementPath.getCurrent();
			String elementName = element.getName();

			// The expression is read on the end event, because an element's text is only complete
			// once its closing tag has been seen.
			if ("expr".equals(elementName)) {
				currentColumn.setExpression(element.getText());
			} else if ("package-path".equals(elementName)) {
				packagePath = element.getText();
			} else if ("filter".equals(elementName)) {
				ReportFilter filter =
					new ReportFilter(element.attributeValue("name"), element.getText(), FilterUsageEnum
							.parseFromName(element.attributeValue("usage")), element
							.attributeValue("application").equalsIgnoreCase("OPTIONAL"));
				filters.add(filter);
			} else if ("columns".equals(elementName)) {
				inReportColumnList = false;
			} else if ("queryLevelColumns".equals(elementName)) {
				inQueryLevelColumnList = false;
			} else if ("wizard-report".equals(elementName)) {
				// Runs after every column has been read, so stored GENERIC columns become MEASURE
				// for a crosstab.
				updateColumnTypesBasedOnReportType();
			}
		}
	}
}
