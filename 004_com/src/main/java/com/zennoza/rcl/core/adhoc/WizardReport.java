/*
 * Holds an ad hoc report definition: a package path, a name, a list or crosstab type, a page
 * orientation, an insertion-ordered set of report columns, a filter list, and optional section and
 * page break columns. toXml writes this state as a wizard-report document, and parse reads such a
 * document back into the same fields through the inner SAX element handler, so the two layouts
 * must stay in step. getReportSpecXml passes the columns and filters to a list or crosstab
 * wrapper, chosen by the report type, and returns that wrapper's spec. Changing the report type,
 * by the setter or at the end of parsing, retypes columns between generic and measure.
 */
package com.zennoza.rcl.core.adhoc;

import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrosstabReportWrapper;
import com.zennoza.rcl.crn.FilterUsageEnum;
import com.zennoza.rcl.crn.GroupDirective;
import com.zennoza.rcl.crn.IReportWrapper;
import com.zennoza.rcl.crn.ListReportWrapper;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.ReportColumn;
import com.zennoza.rcl.crn.ReportColumnTypeEnum;
import com.zennoza.rcl.crn.ReportFilter;
import com.zennoza.rcl.crn.SortDirective;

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
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class WizardReport implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(WizardReport.class);
    
	private String packagePath;
    /**
     * The default name uses the identity hash code, so fresh instances usually get different
     * names, but the value is not a stable identifier.
     */
    private String name = "Wizard Report " + System.identityHashCode(this);
    private WizardReportTypeEnum reportType = WizardReportTypeEnum.LIST;
    private PageOrientationEnum pageOrientation = PageOrientationEnum.PORTRAIT;
    private Long saveToFolderId;
    private Long reportId;
    private ReportColumn sectionBreakColumn;
    private ReportColumn pageBreakColumn;
    
    /**
     * LinkedHashSet keeps insertion order, which is the order columns reach both the report spec
     * and the XML. Membership in the set follows ReportColumn equality, while the lookups in this
     * class compare getName.
     */
    private final Set reportColumns = new LinkedHashSet();
    /**
     * Filters keep insertion order and may repeat. getFilters returns this live list, so callers
     * can change it directly.
     */
    private final List filters = new ArrayList(2);
    

    /**
     * Only stores the path; nothing here checks it.
     */
    public WizardReport(final String aPackagePath) throws IllegalArgumentException {
        packagePath = aPackagePath;
    }
    
    public WizardReport(final String aPackagePath, final String aName) throws IllegalArgumentException {
        this(aPackagePath);
        name = aName;
    }
    
    
    /**
     * Starts from an empty package path, which the package-path element of the XML then replaces;
     * if the XML has no such element, the path stays empty.
     */
    public static WizardReport createFromXml(final String anXml) {
        WizardReport wizReport = new WizardReport("");
        wizReport.initializeFromXml(anXml);
        return wizReport;
    }
    
    
    public String getPackagePath() {
        return packagePath;
    }
    
    public String getName() {
        return name;
    }
    
    public WizardReportTypeEnum getReportType() {
        return reportType;
    }
    
    /**
     * Null is rejected by Validate.notNull. Retyping runs only when the type actually changes, so
     * generic columns added after a switch to CROSSTAB stay generic if CROSSTAB is set again.
     */
    public void setReportType(final WizardReportTypeEnum aReportType) {
    	
    	Validate.notNull(aReportType);
    	
    	WizardReportTypeEnum oldType = reportType;
    	
    	reportType = aReportType;
    	
    	if (!reportType.equals(oldType)) {
    		updateColumnTypesBasedOnReportType();
    	}
    }
    
    public PageOrientationEnum getPageOrientation() {
		return pageOrientation;
	}

	public void setPageOrientation(final PageOrientationEnum aPageOrientation) {
		pageOrientation = aPageOrientation;
	}
	
	public void initializeFromXml(final String aWizardXml) {
        parse(aWizardXml);
    }

    
    /**
     * Returns a read-only view over the live set: later changes to the report show through it, and
     * any attempt to modify it throws UnsupportedOperationException.
     */
    public Set getReportColumns() {
        return Collections.unmodifiableSet(reportColumns);
    }
    
    
    public void setName(final String aName) {
        name = aName;
    }
    
    public void setPackagePath(final String aPackagePath) {
        packagePath = aPackagePath;
    }
    
    /**
     * Clears only columns and filters; the name, type, ids, orientation and break columns keep
     * their values.
     */
    public void reset() {
        reportColumns.clear();
        filters.clear();
    }

    
    public List getFilters() {
    	return filters;
    }
    
    public void addFilter(final ReportFilter aFilter) {
        filters.add(aFilter);
    }
    
    /**
     * Matches by filter name, not identity: every stored filter whose name equals the name of any
     * argument filter is removed. For example, stored [A, B, A] with argument [A] leaves [B].
     * Matches are collected first and removed after the loops, because calling filters.remove
     * while its iterator is running would throw ConcurrentModificationException.
     */
    public void removeFilters(final List aFilters) {
    	List remove = new ArrayList();
    	Iterator it = aFilters.iterator();
    	while(it.hasNext()) {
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
    
    public ReportColumn getReportColumnByName(final String aColumnName) {
        // Linear scan in insertion order that returns the first column whose name equals the
        // argument, or null when no column matches.
        return (ReportColumn)CollectionUtils.find(reportColumns, new Predicate() {
            public boolean evaluate(final Object anObject) {
                return aColumnName.equals(((ReportColumn)anObject).getName());
            }
        });
    }
    
    public void removeReportColumn(final String aColumnName) {
        reportColumns.remove(this.getReportColumnByName(aColumnName));
    }

    /**
     * The branch is chosen by the set's contains, which uses ReportColumn equality, but
     * updateReportColumn then finds the stored column by name. A known column is patched in place
     * rather than replaced, so its position in the order is kept.
     */
    public void addOrUpdateReportColumn(final ReportColumn aReportColumn) {
        
        if (reportColumns.contains(aReportColumn)) {
            this.updateReportColumn(aReportColumn);
        } 
        else {
            this.appendReportColumn(aReportColumn);
        }
    }
    
    /**
     * Adding a column equal to one already in the set leaves the set and its order unchanged.
     */
    public void appendReportColumn(final ReportColumn aReportColumn) {
        
        reportColumns.add(aReportColumn);
    }
    
    /**
     * Copies only the calculated flag and the expression onto the first stored column with the
     * same name, and every other field of that column is kept. Returns false and changes nothing
     * when no name matches.
     */
    public boolean updateReportColumn(final ReportColumn aReportColumn) {
        
        ReportColumn prevReportColumn = null;
        Iterator it = reportColumns.iterator();
        while (it.hasNext()) {
            ReportColumn reportColumn = (ReportColumn)it.next();
            if (reportColumn.getName().equals(aReportColumn.getName())) {
                prevReportColumn = reportColumn;
                break;
            }
        }
        
        if (prevReportColumn == null) {
            return false;
        }
        else {

            prevReportColumn.setCalculated(aReportColumn.isCalculated());
            prevReportColumn.setExpression(aReportColumn.getExpression());
            
            return true;
        }
    }

	public Long getSaveToFolderId() {
		return saveToFolderId;
	}

	public void setSaveToFolderId(final Long aSaveToFolderId) {
		saveToFolderId = aSaveToFolderId;
	}

	public Long getReportId() {
        return reportId;
    }

    public void setReportId(final Long aReportId) {
        reportId = aReportId;
    }
	
    public ReportColumn getSectionBreakColumn() {
        return sectionBreakColumn;
    }

    public void setSectionBreakColumn(final ReportColumn aSectionBreakColumn) {
        sectionBreakColumn = aSectionBreakColumn;
    }

    public ReportColumn getPageBreakColumn() {
        return pageBreakColumn;
    }

    public void setPageBreakColumn(final ReportColumn aPageBreakColumn) {
        pageBreakColumn = aPageBreakColumn;
    }

    /**
     * For CROSSTAB, every GENERIC column becomes MEASURE; for any other type, every MEASURE column
     * becomes GENERIC; columns of other types are left alone. Example: a LIST report with one
     * GENERIC and one MEASURE column switched to CROSSTAB ends with two MEASURE columns, and
     * switching back makes both GENERIC, so the original mix is not restored.
     */
    public void updateColumnTypesBasedOnReportType() {

    	ReportColumnTypeEnum fromType = WizardReportTypeEnum.CROSSTAB.equals(reportType) ? ReportColumnTypeEnum.GENERIC : ReportColumnTypeEnum.MEASURE;
    	ReportColumnTypeEnum toType = WizardReportTypeEnum.CROSSTAB.equals(reportType) ? ReportColumnTypeEnum.MEASURE : ReportColumnTypeEnum.GENERIC;
    	
		Iterator itor = reportColumns.iterator();
		while (itor.hasNext()) {
			ReportColumn eachColumn = (ReportColumn) itor.next();
			if (fromType.equals(eachColumn.getColumnType())) {
				eachColumn.setColumnType(toType);
			}
		}
	}
    
    /**
     * Builds a fresh wrapper on each call, gives it the title, every column and every filter in
     * stored order, lets willGenerateReportSpec adjust it, and returns the wrapper's XML. The
     * break columns and the page orientation are not passed to the wrapper here.
     */
    public final String getReportSpecXml() {
        IReportWrapper reportWrapper = null;
        
        if (WizardReportTypeEnum.LIST.equals(reportType)) {
            reportWrapper = new ListReportWrapper(getPackagePath());
        }
        else if (WizardReportTypeEnum.CROSSTAB.equals(reportType)) {
            reportWrapper = new CrosstabReportWrapper(getPackagePath());
        }
        else {
            throw new IllegalStateException("reportType is in an invalid state [" + reportType + "]");
        }
        
        reportWrapper.setTitle(name);
        
        for (Iterator iterator = reportColumns.iterator(); iterator.hasNext(); ) {
            ReportColumn reportColumn = (ReportColumn)iterator.next();
            reportWrapper.addColumn(reportColumn);
        }

        for (Iterator filterIterator = filters.iterator(); filterIterator.hasNext(); ) {
        	ReportFilter reportFilter = (ReportFilter)filterIterator.next();
        	reportWrapper.addFilter(reportFilter);
        }
        
        // The hook runs after columns and filters are added and before the XML is produced, so an
        // override can still change the wrapper.
        this.willGenerateReportSpec(reportWrapper);
        
        return reportWrapper.getReportSpecXml();
    }

    private void parse(final String aWizardXml)  {
        
        // Columns and filters are cleared so re-parsing replaces rather than appends.
        // saveToFolderId, reportId and the section and page break columns are not reset and keep
        // their old values when the XML omits them.
        reportColumns.clear();
        filters.clear();
        
        SAXReader saxReader = new SAXReader();
        // wizard XML never carries a DOCTYPE; refuse one to keep external entities out
        try {
            saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (SAXException e) {
            log.warn("could not disable DOCTYPE declarations [" + e.getMessage() + "]");
        }
        StringReader xmlReader = new StringReader(aWizardXml);
        // The handler is an inner instance that writes straight into this report's fields as SAX
        // events arrive, so if reading fails partway, the report is left partly filled.
        ElementHandler elementHandler = new WizardReportXmlParser();
        saxReader.setDefaultHandler(elementHandler);
        
        try {
            saxReader.read(xmlReader);
        }
        catch (DocumentException e) {
            // Parse failures are logged and rethrown unchecked, and the columns and filters
            // cleared above stay cleared.
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Empty hook for subclasses; the base class adds nothing to the wrapper.
     */
    protected void willGenerateReportSpec(final IReportWrapper aReportWrapper) {
        
    }
    
    /**
     * Writes the layout parse reads: attributes on wizard-report, then package-path, filters,
     * columns, and the break columns, each wrapped in its own element. The 3 * 1024 only sizes the
     * initial buffer.
     */
    public String toXml() {
        StringBuffer xml = new StringBuffer(3 * 1024);
        // The name is XML-escaped, while orientation and type are written by enum name. The ids
        // appear only when non-null, and parse likewise skips absent or blank id attributes.
        xml.append("<wizard-report name=\"" + StringEscapeUtils.escapeXml(name) + "\" pageOrientation=\"" + pageOrientation.getName() + "\" reportType=\"" + reportType.getName() + "\"" + (saveToFolderId != null ? " saveToFolderId=\"" + saveToFolderId + "\"" : "") + (reportId != null ? " reportId=\"" + reportId + "\"" : "") + ">");
        xml.append("<package-path>" + StringEscapeUtils.escapeXml(packagePath) + "</package-path>");
        
        xml.append("<filters>");
        for (Iterator filterItor = filters.iterator(); filterItor.hasNext(); ) {
        	ReportFilter eachFilter = (ReportFilter)filterItor.next();
        	xml.append(eachFilter.toXml());
        }
        xml.append("</filters>");
        
        xml.append("<columns>");
        for (Iterator columnItor = reportColumns.iterator(); columnItor.hasNext(); ) {
            ReportColumn eachColumn = (ReportColumn)columnItor.next();
            xml.append(eachColumn.toXml());
        }
        xml.append("</columns>");
        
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
    
    
    /**
     * Event-driven reader that sets the outer report's fields directly. The only state it keeps
     * between events is the column being built, to which later sort, group and expr elements
     * attach, and whether parsing is currently inside columns.
     */
    class WizardReportXmlParser implements ElementHandler {
        
        private ReportColumn currentColumn = null;
        private boolean inReportColumnList = false;
        
        public WizardReportXmlParser() {
            // intentional no-op
        }
        

        /** 
         * @see org.dom4j.ElementHandler#onStart(org.dom4j.ElementPath)
         */
        public void onStart(final ElementPath aElementPath) {
            Element element = aElementPath.getCurrent();
            String elementName = element.getName();
            
            
            if ("columns".equals(elementName)) {
                inReportColumnList = true;
            }
            else if ("report-column".equals(elementName)) {
                // A flag is true only when its attribute is present and equals "true" ignoring
                // case; an absent or any other value gives false.
                boolean isCalculated = element.attributeValue("isCalculated") != null && Boolean.valueOf(element.attributeValue("isCalculated")).booleanValue();
                boolean isDefault = element.attributeValue("isDefault") != null && Boolean.valueOf(element.attributeValue("isDefault")).booleanValue();
                boolean isSuppressed = element.attributeValue("isSuppressed") != null && Boolean.valueOf(element.attributeValue("isSuppressed")).booleanValue();
                boolean isHidden = element.attributeValue("isHidden") != null && Boolean.valueOf(element.attributeValue("isHidden")).booleanValue();
                ReportColumnTypeEnum columnType = ReportColumnTypeEnum.parseFromName(element.attributeValue("columnType"));
                // The column id is always empty here; the other arguments come from attributes,
                // converted through the enum parsers.
                currentColumn = new ReportColumn(					
                    /* columnId */ "",
                    /* columnName */ element.attributeValue("name"),
                    /* dataType */ element.attributeValue("dataType"),
                    RegularAggregateEnum.parseFromModelValue(element.attributeValue("regularAggregate")),
                    /* columnType */ columnType,
                    AggregateFunctionEnum.parseFromName(element.attributeValue("summaryFunction")),
                    isCalculated,
                    isDefault);
                currentColumn.setSuppressed(isSuppressed);
                currentColumn.setHidden(isHidden);

                log.debug("Adding Report Column " + currentColumn);
                
                // Only columns inside <columns> join the column set. A report-column outside it
                // becomes sectionBreakColumn inside <sectionBreakColumn> and pageBreakColumn
                // otherwise, which matches how toXml writes the breaks, and the last such column wins.
                if (inReportColumnList) {
                    WizardReport.this.appendReportColumn(currentColumn);
                }
                else if ("sectionBreakColumn".equals(element.getParent().getName())) {
                    sectionBreakColumn = currentColumn;
                }
                else {
                    pageBreakColumn = currentColumn;
                }
            }
            else if ("sort".equals(elementName)) {
                // Applies to the most recently started report-column. A missing or non-numeric
                // direction or order throws NumberFormatException.
                int direction = Integer.parseInt(element.attributeValue("direction"));
                int order = Integer.parseInt(element.attributeValue("order"));
                currentColumn.setSortDirective(new SortDirective(direction, order));
            }
            else if ("group".equals(elementName)) {
                int order = Integer.parseInt(element.attributeValue("order"));
                currentColumn.setGroupDirective(new GroupDirective(order));
            }
            else if ("wizard-report".equals(elementName)) {
                // Read on the start event, before any child element, so name, orientation and type
                // are set before columns arrive. The ids are overwritten only when their
                // attributes are non-blank; otherwise earlier values remain.
                WizardReport.this.name = element.attributeValue("name");
                WizardReport.this.pageOrientation = PageOrientationEnum.parseFromName(element.attributeValue("pageOrientation"));
                WizardReport.this.reportType = WizardReportTypeEnum.parseFromName(element.attributeValue("reportType"));
                String saveToFolderIdAttr = element.attributeValue("saveToFolderId");
                if (saveToFolderIdAttr != null && saveToFolderIdAttr.trim().length() > 0) {
                	WizardReport.this.saveToFolderId = new Long(Long.parseLong(saveToFolderIdAttr));
                }
                String reportIdAttr = element.attributeValue("reportId");
                if (reportIdAttr != null && reportIdAttr.trim().length() > 0) {
                    WizardReport.this.reportId = new Long(Long.parseLong(reportIdAttr));
                }
            }
        }


        /** 
         * @see org.dom4j.ElementHandler#onEnd(org.dom4j.ElementPath)
         */
        public void onEnd(final ElementPath aElementPath) {
            // Elements that carry text are handled at end time, when their full text has been
            // collected.
            Element element = aElementPath.getCurrent();
            String elementName = element.getName();
            
            if ("expr".equals(elementName)) {
                // Sets the expression on the column still current, which is the last report-column
                // started.
                currentColumn.setExpression(element.getText());
            }
            else if ("package-path".equals(elementName)) {
                WizardReport.this.packagePath = element.getText();
            }
            else if("filter".equals(elementName)) {
            	// The element's text becomes the filter condition, and the filter is optional only
            	// when application equals OPTIONAL ignoring case.
            	ReportFilter filter = new ReportFilter(
            			element.attributeValue("name"),
            			element.getText(),
            			FilterUsageEnum.parseFromName(element.attributeValue("usage")),
            			element.attributeValue("application").equalsIgnoreCase("OPTIONAL")
            			);
            	filters.add(filter);
            }
            else if ("columns".equals(elementName)) {
                inReportColumnList = false;
            }
            else if ("wizard-report".equals(elementName)) {
                // Retypes all parsed columns to match the parsed reportType, so for example a
                // GENERIC column stored in a crosstab report loads as MEASURE.
                updateColumnTypesBasedOnReportType();
            }
        }
    }
}
