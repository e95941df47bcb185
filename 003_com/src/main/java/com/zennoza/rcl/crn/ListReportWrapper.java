/*
 * Builds a report specification XML document for a single-query list report from an in-memory
 * model of columns, filters and column settings. The model is filled either by initialize, which
 * copies the data items and filters of a one-query report, or by the add, set, sort, group, hide
 * and format calls. getReportSpec deep-copies a template spec and writes the model into its dom4j
 * Document in a fixed order: the order matters because later steps look up elements that earlier
 * steps created. The columns and filters lists are also exposed as JAXB elements under the
 * "reportList" root.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.metadata.IPackageMetaDataNode;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;
import com.zennoza.rcl.crn.reportspec.BiQuery;
import com.zennoza.rcl.crn.reportspec.BiQuerySet;
import com.zennoza.rcl.crn.reportspec.CrnListUtil;
import com.zennoza.rcl.crn.reportspec.IReportSpec;
import com.zennoza.rcl.crn.reportspec.QueryDataItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Keeps the report model as plain lists and flags; no XML exists until getReportSpec builds a
 * fresh document from the template on each call.
 */
@XmlRootElement(name = "reportList")
public class ListReportWrapper implements IReportWrapper {

    private static final Log log = LogFactory.getLog(ListReportWrapper.class);

    /**
     * Template name passed to the environment's template provider when no template spec has been
     * assigned yet.
     */
    private static final String DEFAULT_TEMPLATE_NAME = "ListReportWrapper.xml";
    private String modelPath;
    private String title;
    private String queryName;
    /**
     * Items written only into the query selection, with no list column in the layout.
     */
    private List<QueryDataItem> nonVisualDataItems = new ArrayList<QueryDataItem>();
    private List<ReportColumn> columns = new ArrayList<ReportColumn>();
    private List<ReportFilter> filters = new ArrayList<ReportFilter>();
    /**
     * Assigned lazily by getReportSpec; the schema-version checks dereference it, so they need
     * getReportSpec to have set it first.
     */
    private IReportSpec templateSpec;
    /**
     * Raw list whose elements are cast to ReportColumn; they go into the query selection after the
     * layout is built and never get a list column.
     */
    private List queryLevelColumns = new ArrayList();
    /**
     * Set only by the constructor that takes settings and credentials; when null, initialize gives
     * every column the data type "unknown".
     */
    private PackageMetaData packageMetaData;

    /**
     * Creates an empty model; columns and filters are added afterwards.
     */
    public ListReportWrapper(String aModelPath) {
        modelPath = aModelPath;
    }

    /**
     * No package metadata is loaded here, so every column copied from the template gets the data
     * type "unknown"; any failure is printed and rethrown unchecked.
     */
    public ListReportWrapper(String aModelPath, CrnReport aReportTemplate) {
        try {
            initialize(aReportTemplate);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error initializing ListReportWrapper from reportspec", e);
        }
        modelPath = aModelPath;
    }

    /**
     * Metadata is fetched before initialize runs because initialize resolves each column's data
     * type through it; the transient report only carries the given spec text.
     */
    public ListReportWrapper(String aModelPath, String aReportSpec, CrnSettingsAndCredentials aSettingsAndCredentials) {
        try {
            CrnReport report = CrnReport.createTransientInstance("transient", new CrnFacade(aSettingsAndCredentials));
            report.setSpecification(aReportSpec);
            this.packageMetaData = ReferenceDataCache.getInstance().getPackageMetaData(aSettingsAndCredentials,
                    aModelPath);
            initialize(report);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error initializing ListReportWrapper from reportspec", e);
        }
        modelPath = aModelPath;
    }


    /**
     * Leaves every field at its default, so modelPath stays null until set.
     */
    ListReportWrapper() {
    }

    /**
     * A query set with more than one query is rejected; an empty one makes next() throw
     * NoSuchElementException. Only columns and filters are cleared, so non-visual and query-level
     * items already added survive a second call.
     */
    protected void initialize(CrnReport aCrnReport) throws Exception {
        BiQuerySet biQuerySet = aCrnReport.getQuerySet();
        if (biQuerySet.getBiQueries().size() > 1) {
            throw new IllegalArgumentException("cannot LRW from report with more than one query...");
        }
        columns.clear();
        filters.clear();
        // The single query is taken as the source of all columns and filters.
        BiQuery query = (BiQuery) biQuerySet.getBiQueries().iterator().next();

        // Each data item becomes one column in query order, keeping its expression, name and
        // aggregate; the data type comes from the metadata node whose path equals the item
        // expression.
        Iterator itor = query.getDataItems().iterator();
        while (itor.hasNext()) {
            QueryDataItem queryDataItem = (QueryDataItem) itor.next();
            RegularAggregateEnum regularAggregate = RegularAggregateEnum.parseFromReportSpecValue(queryDataItem
                    .getAggregate().getCrnValue());
            // no package metadata when built from a report template alone
            IPackageMetaDataNode metaDataNode = packageMetaData == null ? null
                    : packageMetaData.getNodeByPath(queryDataItem.getExpression());
            String dataType = metaDataNode == null ? "unknown" : metaDataNode.getDataType();
            ReportColumn column = new ReportColumn(queryDataItem.getExpression(), queryDataItem.getName(), dataType,
                    regularAggregate);
            this.addColumn(column);
        }

        // Detail filters are appended before summary filters; both land in the same list, and each
        // filter's own summary flag later decides which container it is written into.
        Iterator detailFiltersItor = query.getDetailFilters().iterator();
        while (detailFiltersItor.hasNext()) {
            this.addFilter((ReportFilter) detailFiltersItor.next());
        }

        Iterator summaryFiltersItor = query.getSummaryFilters().iterator();
        while (summaryFiltersItor.hasNext()) {
            this.addFilter((ReportFilter) summaryFiltersItor.next());
        }


    }

    public void addNonVisualDataItem(QueryDataItem aQueryDataItem) {
        nonVisualDataItems.add(aQueryDataItem);
    }

    /**
     * Appends, so list columns in the generated layout follow insertion order.
     */
    public void addColumn(ReportColumn aColumn) {
        columns.add(aColumn);
    }

    /**
     * Returns the live list, so changes made through it alter the model directly.
     */
    @XmlElement(name = "column")
    public List<ReportColumn> getColumns() {
        return columns;
    }

    /**
     * Replaces the list reference rather than copying the entries.
     */
    void setColumns(List<ReportColumn> aColumns) {
        this.columns = aColumns;
    }

    void setFilters(List<ReportFilter> aFilters) {
        this.filters = aFilters;
    }

    public List getQueryLevelColumns() {
        return queryLevelColumns;
    }

    public void setQueryLevelColumns(List aQueryLevelColumns) {
        queryLevelColumns = aQueryLevelColumns;
    }

    public void addQueryLevelColumns(ReportColumn aColumn) {
        queryLevelColumns.add(aColumn);
    }

    public void addFilter(ReportFilter aFilter) {
        filters.add(aFilter);
    }

    @XmlElement(name = "filter")
    public List<ReportFilter> getFilters() {
        return filters;
    }

    /**
     * Wraps a name and expression into a selection-only data item.
     */
    public void addNonVisualDataItem(String aDataItemName, String aDataItemExpression) {
        nonVisualDataItems.add(new QueryDataItem(aDataItemName, aDataItemExpression));
    }

    public void addColumn(ColumnReference aColumnRef) {
        addColumn(aColumnRef.getName(), aColumnRef.getExpression(), aColumnRef.getAggregate());
    }

    /**
     * Passes the literal "unsupported" as the aggregate string to ColumnReference.
     */
    public void addColumn(String aColumnName, String aColumnExpression) {
        addColumn(aColumnName, aColumnExpression, "unsupported");
    }

    public void addCalculatedColumn(String aColumnName, String aColumnExpression) {
        addCalculatedColumn(aColumnName, aColumnExpression, "unsupported");
    }

    /**
     * Calculated columns go through exactly the same path as ordinary columns.
     */
    public void addCalculatedColumn(String aColumnName, String aColumnExpression, String aRegularAggregate) {
        addColumn(aColumnName, aColumnExpression, aRegularAggregate);
    }

    /**
     * Delegates conversion of the aggregate string to ColumnReference.createReportColumn.
     */
    public void addColumn(String aColumnName, String aColumnExpression, String aRegularAggregate) {
        addColumn(new ColumnReference(aColumnName, aColumnExpression, aRegularAggregate).createReportColumn());
    }

    public void addColumn(String aColumnName, String aColumnExpression, String aAggregate, String aRollupAggregrate) {
        addColumn(new ColumnReference(aColumnName, aColumnExpression, aAggregate, aRollupAggregrate).createReportColumn());
    }

    /**
     * Every column gets a query data item first; a column omitted from the list stops there, so it
     * can be queried but has no list column, which later XPath lookups by its name will not find.
     */
    private void addColumnToSpec(ReportColumn aColumn, Document aReportSpec) {
        addToQuerySelection(aColumn, aReportSpec);

        if (aColumn.isOmitedFromList()) {
            return;
        }

        // Uses the first list element found under a page of the layouts; its listColumns container
        // is created on first use.
        Element list = (Element) aReportSpec.selectSingleNode("/report/layouts//page//list");
        Element listColumns = (Element) list.selectSingleNode("listColumns");
        if (listColumns == null) {
            listColumns = list.addElement("listColumns");
        }
        Element listColumn = DocumentHelper.createElement("listColumn");
        Element listColumnBody = null;
        Element listColumnBodyStyle = null;
        
        listColumn.add(createListColumnTitleElement(aColumn.getName()));
        
        // The schema-3.0 branch sets the class attribute directly and adds a style element only
        // when CSS or a format is present; otherwise CrnListUtil supplies the style element, so
        // the CSS and format steps below always have a style element to write into.
        if (isC82Spec()) {
            listColumnBody = listColumn.addElement("listColumnBody").addAttribute("class", "lc");
            if (aColumn.getCss() != null || aColumn.getFormatDirective()!=null) {
                listColumnBodyStyle = listColumnBody.addElement("style");
            }
        } else {
            listColumnBody = listColumn.addElement("listColumnBody");
            listColumnBodyStyle = CrnListUtil.addStyleToCognosElement(listColumnBody, "lc");
        }
        
        // The cell shows the data item by name, which is why the selection data item and the list
        // column share the column name.
        listColumnBody.addElement("contents")
                .addElement("textItem")
                .addElement("dataSource")
                .addElement("dataItemValue")
                .addAttribute("refDataItem", aColumn.getName());
        
        if (aColumn.getCss() != null) {
            listColumnBodyStyle.addElement("CSS").addAttribute("value", aColumn.getCss());
        }

        if (aColumn.getFormatDirective() != null) {
            Element formatElement = listColumnBodyStyle.addElement("dataFormat").addElement(
                    aColumn.getFormatDirective().getName());
            String formatAttributes = aColumn.getFormatDirective().getAttributes();
            // Attributes are semicolon-separated name=value pairs split at the first "=":
            // "decimalSize=2;x=a=b" adds decimalSize="2" and x="a=b". A pair without "=" gives
            // indexOf -1, and substring(0, -1) throws StringIndexOutOfBoundsException.
            if (formatAttributes != null && formatAttributes.trim().length() > 0) {
                StringTokenizer attributes = new StringTokenizer(formatAttributes, ";");
                String nvPair = null;
                String name = null;
                String value = null;
                int equalsSign = -1;
                while (attributes.hasMoreTokens()) {
                    nvPair = attributes.nextToken();
                    equalsSign = nvPair.indexOf("=");
                    name = nvPair.substring(0, equalsSign);
                    value = nvPair.substring(equalsSign + 1);

                    formatElement.addAttribute(name, value);
                }
            }
        }

        // Added last, after its title, body and style are complete.
        listColumns.add(listColumn);
    }

    /**
     * Exact string equality with the schema namespace, so any other schema version answers false
     * in all three checks.
     */
    protected boolean isC82Spec() {
        return ("http://developer.cognos.com/schemas/report/3.0/".equals(templateSpec.getSchemaVersion()));
    }
    
    protected boolean isC83Spec() {
        return ("http://developer.cognos.com/schemas/report/4.0/".equals(templateSpec.getSchemaVersion()));
    }
    
    protected boolean isC84Spec() {
        return ("http://developer.cognos.com/schemas/report/6.0/".equals(templateSpec.getSchemaVersion()));
    }
    
    /**
     * Builds the column header holding the title as a static value, styled with class "lt" either
     * directly or through CrnListUtil, by the same schema split as the column body.
     */
    protected Element createListColumnTitleElement(String aColumnTitle) {
        Element element = DocumentHelper.createElement("listColumnTitle");
        if (isC82Spec()) {
            element.addAttribute("class", "lt").addElement("contents").addElement("textItem").addElement("dataSource").addElement("staticValue").setText(aColumnTitle);
        } else {
            CrnListUtil.addStyleToCognosElement(element, "lt");
            element.addElement("contents").addElement("textItem").addElement("dataSource").addElement("staticValue").setText(aColumnTitle);
        }
        
        return element;
        
    }

    /**
     * Always throws; page breaks cannot be set on this wrapper.
     */
    public void setPageBreakColumn(String aRefItem) {
        throw new RuntimeException("ListReportWrapper.setPageBreakColumn is not implemented");
    }

    /**
     * Returns the first column the name predicate accepts, or null when none matches.
     */
    public ReportColumn getColumnByName(String aRefItem) {
        return (ReportColumn) CollectionUtils.find(columns, new ReportColumn.ByNamePredicate(aRefItem));
    }

    /**
     * CollectionUtils.select keeps iteration order, so grouped columns come back in column order.
     */
    public Collection<ReportColumn> getGroupByColumns() {
        return CollectionUtils.select(columns, new Predicate() {
            public boolean evaluate(Object anObject) {
                return ((ReportColumn) anObject).isGroupBy();
            }
        });
    }

    /**
     * Pre-sorts are excluded because addToQuerySelection writes them as a sort attribute on the
     * data item; the remaining sorts are ordered by their directives' order comparator, so
     * precedence 0 is written first.
     */
    public Collection<ReportColumn> getSortByColumns() {
        List columsWithSorts = new ArrayList(CollectionUtils.select(columns, new Predicate() {
            public boolean evaluate(Object anObject) {
                return ((ReportColumn) anObject).isSortBy()
                        && !((ReportColumn) anObject).getSortDirective().isPreSort();
            }
        }));

        Collections.sort(columsWithSorts, new Comparator() {
            public int compare(Object aLhs, Object aRhs) {
                return SortDirective.byOrderComparator.compare(((ReportColumn) aLhs).getSortDirective(),
                        ((ReportColumn) aRhs).getSortDirective());
            }
        });

        return columsWithSorts;
    }

    public Collection getHiddenColumns() {
        return CollectionUtils.select(columns, new Predicate() {
            public boolean evaluate(Object anObject) {
                return ((ReportColumn) anObject).isHidden();
            }
        });
    }

    /**
     * Picks the columns whose summary function is set to something other than none; these drive
     * both the group footers and the overall footer.
     */
    public Collection getColumnsWithSummaryFunctions() {
        return CollectionUtils.select(columns, new Predicate() {
            public boolean evaluate(Object anObject) {
                return ((ReportColumn) anObject).summaryFunctionIsNotNoneOrNull();
            }
        });
    }

    /**
     * Unknown names are ignored silently; a match gets a group directive at position 0 and its
     * aggregate replaced by the parsed value.
     */
    public void addGroupBy(String aRefItem, String aAggregate, boolean aIsKey) {
        ReportColumn column = getColumnByName(aRefItem);
        if (column != null) {
            column.setGroupDirective(new GroupDirective(0));
            column.setRegularAggregate(RegularAggregateEnum.parseFromReportSpecValue(aAggregate));
        }
    }

    /**
     * Needs the column's list column to exist already, so it must run after addColumnToSpec; an
     * omitted column makes the ancestor lookup return null. The matched body gets a row span, and
     * a listGroup is appended under the first list, creating listGroups if absent.
     */
    private void addGroupByToReportSpec(String aRefItem, Document aReportSpec) {
        Element listColumnBody = (Element) aReportSpec.selectSingleNode("//listColumnBody//dataItemValue[@refDataItem='" + aRefItem + "']/ancestor::listColumnBody");
        listColumnBody.addElement("listColumnRowSpan").addAttribute("refDataItem", aRefItem);

        Element listGroups = (Element) aReportSpec.selectSingleNode("//listGroups");
        if (listGroups==null) {
            listGroups = ((Element)aReportSpec.selectSingleNode("//list")).addElement("listGroups");
        }
        listGroups.addElement("listGroup").addAttribute("refDataItem", aRefItem);

    }

    public int getNumberOfColumns() {
        return columns.size();
    }

    /**
     * Counts columns with any group directive, in the same way getGroupedColumnNames selects them.
     */
    public int getNumberOfGroupedColumns() {
        return CollectionUtils.select(columns, new Predicate() {
            public boolean evaluate(Object aReportColumn) {
                return ((ReportColumn) aReportColumn).getGroupDirective() != null;
            }
        }).size();
    }

    /**
     * Only stored here; getReportSpec writes it into each generated document.
     */
    public void setTitle(String aReportTitle) {
        this.title = aReportTitle;
    }

    /**
     * A template without a page-header text item named ReportTitle keeps its title text; only a
     * warning is logged and no exception is raised.
     */
    public void setTitleInSpec(String aReportTitle, Document aSpec) {
        String titleSearchPath = "//pageHeader//textItem[@name='ReportTitle']//staticValue";
        Element titleElement = (Element) aSpec.selectSingleNode(titleSearchPath);
        if (titleElement==null) {
            log.warn("can't set the title in this spec, as its missing a node which matches : " + titleSearchPath);
        } else {
            titleElement.setText(aReportTitle);
        }
    }

    /** Returns the 1-based position of the named column, or -1 if there is none. */
    public int getColumnIndex(String aRefItem) {
        // Exact, case-sensitive match on the first column with that name; for columns [Region,
        // Product, Sales], "Product" gives 2.
        for (int i = 0; i < columns.size(); i++) {
            ReportColumn reportColumn = columns.get(i);
            if (reportColumn.getName().equals(aRefItem)) {
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * The array follows column order and its length equals the number of grouped columns.
     */
    public String[] getGroupedColumnNames() {
        Collection reportColumns = CollectionUtils.select(columns, new Predicate() {
            public boolean evaluate(Object aReportColumn) {
                return ((ReportColumn) aReportColumn).getGroupDirective() != null;
            }
        });
        String[] names = new String[reportColumns.size()];

        ReportColumn reportColumn = null;
        int i = 0;
        Iterator iterator = reportColumns.iterator();
        while (iterator.hasNext()) {
            reportColumn = (ReportColumn) iterator.next();
            names[i] = reportColumn.getName();
            i++;
        }

        return names;
    }

    /**
     * Reads the refItem attribute of each cube level item in the query set; an item lacking that
     * attribute causes a NullPointerException.
     */
    private String[] getGroupedColumnNames(Document aXmlDocument) {
        List groupedColumns = aXmlDocument.selectNodes("/report/querySet/BIQuery/cube/dimension/level/item");
        String[] names = new String[groupedColumns.size()];
        int i = 0;
        Iterator itor = groupedColumns.iterator();
        while (itor.hasNext()) {
            names[i++] = ((Element) itor.next()).attribute("refItem").getValue();
        }
        return names;
    }

    /**
     * Always throws; sorting by an expression that is not a column is not supported.
     */
    public void addSortByForNonColumn(String aExpression, boolean aIsAscending) {
        throw new RuntimeException("com.zennoza.rcl.crn.ListReportWrapper.addSortByForNonColumn not implemented");
    }

    private void addToQuerySelection(QueryDataItem aQueryDataItem, Document aReportSpec) {
        Element selection = getQuerySelectionElement(aReportSpec);
        selection.add(aQueryDataItem.toXMLElement());
    }

    /**
     * A column with no aggregate gets aggregate "none"; rollupAggregate appears only with a
     * summary function and sort only for a pre-sort directive. For example, a column X with
     * neither yields dataItem name="X" aggregate="none" with its expression as child text.
     */
    private void addToQuerySelection(ReportColumn aColumn, Document aReportSpec) {
        Element selection = getQuerySelectionElement(aReportSpec);
        Element dataItem = DocumentHelper.createElement("dataItem");
        dataItem.addAttribute("name", aColumn.getName());
        String agg = aColumn.getRegularAggregate() == null ? "none" : aColumn.getRegularAggregate().getReportSpecValue();
        dataItem.addAttribute("aggregate", agg);

        if (aColumn.getSummaryFunction() != null) {
            dataItem.addAttribute("rollupAggregate", aColumn.getSummaryFunction().getCrnValue());
        }
        if (aColumn.hasSortDirective() && aColumn.getSortDirective().isPreSort()) {
            dataItem.addAttribute("sort", aColumn.getSortDirective().getReportSpecValue());
        }
        
        Element expression = DocumentHelper.createElement("expression");
        expression.setText(aColumn.getExpression());
        dataItem.add(expression);
        selection.add(dataItem);
    }

    /**
     * Applies the same direction to every listed column.
     */
    public void setSortColumns(String[] aRefItems, boolean aSortDirection) {
        boolean[] sortDirections = new boolean[aRefItems.length];
        for (int i = 0; i < aRefItems.length; i++) {
            sortDirections[i] = aSortDirection;
        }
        setSortColumns(aRefItems, sortDirections);
    }

    /**
     * Precedence is the array position, so the first name sorts first; aSortDirections must be at
     * least as long as aRefItems. Iterating backwards means that for a repeated name the earliest
     * position wins: ["A","B","A"] leaves A at precedence 0.
     */
    public void setSortColumns(String[] aRefItems, boolean[] aSortDirections) {
        for (int i = aRefItems.length - 1; i >= 0; i--) {
            addSortBy(aRefItems[i], aSortDirections[i], i);
        }
    }

    /**
     * Replaces any earlier sort directive on the column; an unknown name is ignored.
     */
    public void addSortBy(String aRefItem, boolean aIsAscending, int aPrecedence) {
        SortDirective sortDirective = new SortDirective(aIsAscending ? SortEnum.SORT_ASCENDING
                : SortEnum.SORT_DESCENDING, aPrecedence);
        ReportColumn reportColumn = getReportColumnByRefItem(aRefItem);
        if (reportColumn != null) {
            reportColumn.setSortDirective(sortDirective);
        }
    }

    /**
     * aRefItem must not be null, since equals is called on it; returns the first column with that
     * exact name, or null.
     */
    private ReportColumn getReportColumnByRefItem(final String aRefItem) {
        return (ReportColumn) CollectionUtils.find(columns, new Predicate() {
            public boolean evaluate(Object aReportColumn) {
                return aRefItem.equals(((ReportColumn) aReportColumn).getName());
            }
        });
    }

    /**
     * For a grouped column the listGroup must already exist, so groups are written before sorts. A
     * sorted non-group column gets its own listGroup, created with listGroups if needed, and its
     * sortList; the sortItem refers to the override reference when one is given.
     */
    private void addSortByToSpec(String aRefItem, boolean aIsAscending, String anOverrideRef, Document anXmlDocument) {
        String direction = aIsAscending ? "ascending" : "descending";
        Element insertionPoint;
        if (isGroupByField(aRefItem)) {
            Element listGroup = (Element) anXmlDocument.selectSingleNode("//listGroup[@refDataItem='" + aRefItem + "']");
            insertionPoint = (Element) listGroup.selectSingleNode("sortList");
            if (insertionPoint == null) {
                insertionPoint = listGroup.addElement("sortList");
            }
        } else {
            Element listGroups = (Element) anXmlDocument.selectSingleNode("//listGroups");
            if (listGroups==null) {
                listGroups = ((Element)anXmlDocument.selectSingleNode("//list")).addElement("listGroups");
            }
            Element listGroup = (Element) anXmlDocument.selectSingleNode("//listGroup[@refDataItem='" + aRefItem + "']");
            if (listGroup == null) {
                listGroup = listGroups.addElement("listGroup").addAttribute("refDataItem", aRefItem);
            }
            insertionPoint = (Element) listGroup.selectSingleNode("sortList");
            if (insertionPoint == null) {
                insertionPoint = listGroup.addElement("sortList");
            }
        }
        String sortBy = anOverrideRef != null ? anOverrideRef : aRefItem;
        insertionPoint.addElement("sortItem").addAttribute("refDataItem", sortBy).addAttribute("sortOrder", direction);
    }

    public void addFilter(String aFilterCondition, String aUse, boolean aIsSummary) {
        addFilter(aFilterCondition, aUse, aIsSummary, false);
    }

    /**
     * A filter inserted at the beginning is also written first into the spec, since filters are
     * emitted in list order.
     */
    public void addFilter(String aFilterCondition, String aUse, boolean aIsSummary, boolean aInsertAtBeginning) {
        ReportFilter newFilter = new ReportFilter(null, aFilterCondition, FilterUsageEnum.parseFromCrnValue(aUse), aIsSummary);
        if  (aInsertAtBeginning) 
            filters.add(0, newFilter);
        else
            filters.add(newFilter);
    }

    /**
     * The summary flag alone chooses the container; the use string is written unchanged as the use
     * attribute.
     */
    protected void addFilterToSpec(String aFilterExpression, String aUse, boolean aIsSummary, Document aReportSpec) {
        if (aIsSummary) {
            addSummaryFilterToSpec(aFilterExpression, aUse, aReportSpec);
        } else {
            addDetailFilterToSpec(aFilterExpression, aUse, aReportSpec);
        }
    }

    /**
     * The "//summaryFilters" search covers the whole document and reuses the first match; only
     * when none exists is a new container added under the first query.
     */
    protected void addSummaryFilterToSpec(String aFilterExpression, String aUse, Document aReportSpec) {
        Element summaryFilters = (Element) aReportSpec.selectSingleNode("//summaryFilters");
        if (summaryFilters == null) {
            summaryFilters = getQueryElement(aReportSpec).addElement("summaryFilters");
        }
        summaryFilters.addElement("summaryFilter").addAttribute("use", aUse).addElement("filterExpression")
                .setText(aFilterExpression);
    }

    /**
     * Same lookup-or-create rule as summary filters; every detail filter is written with
     * postAutoAggregation="false".
     */
    protected void addDetailFilterToSpec(String aFilterExpression, String aUse, Document aReportSpec) {
        Element detailFilters = (Element) aReportSpec.selectSingleNode("//detailFilters");
        if (detailFilters == null) {
            detailFilters = getQueryElement(aReportSpec).addElement("detailFilters");
        }
        detailFilters.addElement("detailFilter").addAttribute("use", aUse).addAttribute("postAutoAggregation", "false")
                .addElement("filterExpression").setText(aFilterExpression);
    }

    /**
     * The name must belong to a column, otherwise the null lookup result throws
     * NullPointerException; the same holds for the four setters below.
     */
    public boolean isGroupByField(String aRefItem) {
        return getReportColumnByRefItem(aRefItem).hasGroupDirective();
    }

    public void setColumnCss(String aRefItem, String aCssValues) {
        getReportColumnByRefItem(aRefItem).setCss(aCssValues);
    }

    public void setColumnFormat(String aRefItem, String aFormatName, String aFormatAttributes) {
        getReportColumnByRefItem(aRefItem).setFormatDirective(new FormatDirective(aFormatName, aFormatAttributes));
    }

    public void hideColumn(String aRefItem) {
        getReportColumnByRefItem(aRefItem).setHidden(true);
    }

    /**
     * The column stays in the query selection but gets no list column when the spec is built.
     */
    public void omitColumnFromList(String aRefItem) {
        getReportColumnByRefItem(aRefItem).setOmitedFromList(true);
    }

    /**
     * The column must have a list column, so it cannot also be omitted from the list. Schema 3.0
     * hides title and body separately with display:none CSS; other schemas put one style on the
     * list column itself.
     */
    private void hideColumnInSpec(String aRefItem, Document aReportSpec) {
        Element listColumn = (Element) aReportSpec.selectSingleNode("//listColumnBody//dataItemValue[@refDataItem='"
                + aRefItem + "']/ancestor::listColumn");

        if (isC82Spec()) {
            Element listColumnTitle = (Element)listColumn.selectSingleNode("listColumnTitle");
            listColumnTitle.addElement("style").addElement("CSS").addAttribute("value", "display:none");
            Element listColumnBody = (Element)listColumn.selectSingleNode("listColumnBody");
            listColumnBody.addElement("style").addElement("CSS").addAttribute("value", "display:none");
            
        } else {
            listColumn.addElement("style").addElement("CSS").addAttribute("value", "display:none");
        }
    }

    /**
     * Writes into the document, not the field; the template must contain a /report/modelPath
     * element.
     */
    public void setModelPath(String aModelPath, Document aReportSpec) {
        aReportSpec.selectSingleNode("/report/modelPath").setText(aModelPath);
    }

    public void setModelPath(String aModelPath) {
        this.modelPath = aModelPath;
    }

    public String getQueryName() {
        return queryName;
    }

    public void setQueryName(String aQueryName) {
        this.queryName = aQueryName;
    }

    /**
     * Resolves the default template through the environment's provider; this may return null,
     * which getReportSpec reports.
     */
    public IReportSpec getDefaultTemplateSpec() {
        return RclEnvironment.getTemplateReportSpecProvider().getTemplateSpec(DEFAULT_TEMPLATE_NAME);
    }


    /**
     * Deep-copies the template so each call builds from an untouched copy and the model is not
     * consumed; any failure, including a missing template, is rethrown unchecked.
     */
    public IReportSpec getReportSpec() {
        try {
            if (templateSpec == null) {
                templateSpec = getDefaultTemplateSpec();
            }

            if (templateSpec == null) {
                throw new IllegalStateException("Failed to find template spec [" + DEFAULT_TEMPLATE_NAME + "]");
            }

            IReportSpec spec = templateSpec.deepCopy();

            Document reportSpec = spec.getReportSpecDocument();

            // "Query1" is treated as the template's query name: a different name renames the query
            // element and repoints every refQuery attribute that still refers to "Query1".
            if (queryName != null && !"Query1".equals(queryName)) {
                ((Element) reportSpec.selectSingleNode("/report/queries/query")).addAttribute("name", queryName);
                Iterator itor = reportSpec.selectNodes("//*[@refQuery=\"Query1\"]").iterator();
                while (itor.hasNext()) {
                    ((Element) itor.next()).addAttribute("refQuery", queryName);
                }
            }

            setModelPath(modelPath, reportSpec);

            if (title != null) {
                setTitleInSpec(title, reportSpec);
            }

            // Non-visual items are written before the columns, so they come first in the
            // selection.
            Iterator itor = nonVisualDataItems.iterator();
            while (itor.hasNext()) {
                QueryDataItem queryDataItem = (QueryDataItem) itor.next();
                addToQuerySelection(queryDataItem, reportSpec);
            }

            // Columns come before groups, sorts, footers and hiding because those steps locate the
            // list columns and data items by name.
            itor = columns.iterator();
            while (itor.hasNext()) {
                ReportColumn reportColumn = (ReportColumn) itor.next();
                addColumnToSpec(reportColumn, reportSpec);
            }

            // Groups precede sorts because addSortByToSpec expects the listGroup of a grouped
            // column to exist.
            itor = getGroupByColumns().iterator();
            while (itor.hasNext()) {
                ReportColumn reportColumn = (ReportColumn) itor.next();
                addGroupByToReportSpec(reportColumn.getName(), reportSpec);
            }

            itor = getSortByColumns().iterator();
            while (itor.hasNext()) {
                ReportColumn reportColumn = (ReportColumn) itor.next();
                addSortByToSpec(reportColumn.getName(), reportColumn.getSortDirective().isAscending(), reportColumn.getSortDirective()
                        .getOverrideRef(), reportSpec);
            }

            // Group footers need both the data items and the listGroups, including any that
            // sorting added, so this runs after both.
            addSummaryFunctionsToSpec(getColumnsWithSummaryFunctions(), reportSpec);

            itor = getHiddenColumns().iterator();
            while (itor.hasNext()) {
                ReportColumn reportColumn = (ReportColumn) itor.next();
                hideColumnInSpec(reportColumn.getName(), reportSpec);
            }

            // The overall footer is added after the group footers, under the first list.
            addOverallFooter(reportSpec);

            itor = queryLevelColumns.iterator();
            while (itor.hasNext()) {
                ReportColumn queryLevelColumn = (ReportColumn) itor.next();
                addToQuerySelection(queryLevelColumn, reportSpec);
            }

            // Filters are written last, in list order, each into its detail or summary container.
            itor = filters.iterator();
            while (itor.hasNext()) {
                ReportFilter reportFilter = (ReportFilter) itor.next();
                addFilterToSpec(reportFilter.getFilterExpression(), reportFilter.getUsage().getCrnValue(),
                        reportFilter.isSummary(), reportSpec);
            }

            return spec;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getReportSpecXml() {
        return getReportSpec().getReportSpecXml();
    }


    /**
     * Nothing changes when no column has a summary function. Each summary column's data item,
     * which must already be in the selection, gets rollupAggregate set, replacing any value
     * written earlier.
     */
    private void addSummaryFunctionsToSpec(Collection aSummaryColumns, Document aReportSpec) {
        if (aSummaryColumns.size() == 0) {
            return;
        }
        ReportColumn eachSummaryColumn = null;
        Map summaryColumnsByRef = new HashMap();
        Iterator itor = aSummaryColumns.iterator();
        while (itor.hasNext()) {
            eachSummaryColumn = (ReportColumn) itor.next();
            summaryColumnsByRef.put(eachSummaryColumn.getName(), eachSummaryColumn);
            Element dataItem = (Element) aReportSpec.selectSingleNode("//dataItem[@name='"
                    + eachSummaryColumn.getName() + "']");
            dataItem.addAttribute("rollupAggregate", eachSummaryColumn.getSummaryFunction().getCrnValue());
        }

        // add a footer row to every list group, with summary cells for the columns after the group column
        List listColumnElements = aReportSpec.selectNodes("//listColumn");
        // Every listGroup in the document gets a footer, including those addSortByToSpec created
        // for sorted non-group columns.
        List listGroupElements = aReportSpec.selectNodes("//listGroup");
        Iterator listGroupItor = listGroupElements.iterator();
        while (listGroupItor.hasNext()) {
            Element eachListGroup = (Element) listGroupItor.next();
            String eachListGroupRefItem = eachListGroup.attributeValue("refDataItem");
            // getColumnIndex is 1-based, so the same number serves as the colspan and as the
            // 0-based index of the first column after the group column.
            int eachGroupByColumnIndex = getColumnIndex(eachListGroupRefItem);
            Element rowCells = eachListGroup.addElement("listFooter").addElement("listRows").addElement("listRow")
                    .addElement("rowCells");
            // The first cell shows the group value and covers the group column and every column before it.
            int colspan = eachGroupByColumnIndex;
            Element rowCell = rowCells.addElement("rowCell");
            CrnListUtil.addStyleToCognosElement(rowCell, "of");
            rowCell.addAttribute("colSpan", Integer.toString(colspan))
                    .addElement("contents")
                    .addElement("textItem")
                    .addElement("dataSource")
                    .addElement("dataItemValue")
                    .addAttribute("refDataItem", eachListGroupRefItem);

            // Example with columns [Region, Product, Sales] grouped by Product: the first cell
            // spans 2 and shows Product, then i starts at 2, so Sales gets a value cell styled
            // "os" if it has a summary, otherwise an empty cell styled "of".
            for (int i = eachGroupByColumnIndex; i < listColumnElements.size(); i++) {
                Element eachListColumn = (Element) listColumnElements.get(i);
                Element dataItemValue = (Element) eachListColumn.selectSingleNode("listColumnBody//dataItemValue");
                // A list column without a data item value contributes no cell.
                if (dataItemValue == null)
                    continue;
                String eachColumnRef = dataItemValue.attributeValue("refDataItem");
                eachSummaryColumn = (ReportColumn) summaryColumnsByRef.get(eachColumnRef);
                if (eachSummaryColumn == null) {
                    rowCell = rowCells.addElement("rowCell");
                    CrnListUtil.addStyleToCognosElement(rowCell, "of");
                    rowCell.addElement("contents");
                } else {
                    rowCell = rowCells.addElement("rowCell");
                    CrnListUtil.addStyleToCognosElement(rowCell, "os");
                    rowCell.addElement("contents")
                            .addElement("textItem")
                            .addElement("dataSource")
                            .addElement("dataItemValue")
                            .addAttribute("refDataItem", eachSummaryColumn.getName());
                }
            }

        }

    }

    /**
     * Only added when at least one column has a summary function; the row goes under a
     * listOverallGroup of the first list.
     */
    private void addOverallFooter(Document aSpec) {
        Collection columnsWithSummaryFunctions = getColumnsWithSummaryFunctions();
        if (columnsWithSummaryFunctions.size() > 0) {
            Element rowCells = ((Element) aSpec.selectSingleNode("//list")).addElement("listOverallGroup")
                    .addElement("listFooter")
                    .addElement("listRows")
                    .addElement("listRow")
                    .addElement("rowCells");

            // The 0-based index equals the number of columns before the first summary column,
            // which the "Summary" label cell spans.
            int indexOfFirstSummaryFunction = getIndexOfFirstSummaryFunction();

            Element rowCell = rowCells.addElement("rowCell");
            CrnListUtil.addStyleToCognosElement(rowCell, "of");
            rowCell.addAttribute("colSpan", Integer.toString(indexOfFirstSummaryFunction))
                    .addElement("contents")
                    .addElement("textItem")
                    .addElement("dataSource")
                    .addElement("staticValue")
                    .setText("Summary");

            // Example with [A, B, C(sum), D, E(sum)]: the label spans 2 (A and B), C gets a value
            // cell, D an empty cell and E a value cell, five columns in all. Columns before the
            // first summary are covered by the label, and the column at that index is always a
            // summary, so the strict comparison adds blanks only after it.
            int i = 0;
            ReportColumn eachColumn = null;
            Iterator itor = columns.iterator();
            while (itor.hasNext()) {
                eachColumn = (ReportColumn) itor.next();
                if (eachColumn.summaryFunctionIsNotNoneOrNull()) {
                    rowCell = rowCells.addElement("rowCell");
                    CrnListUtil.addStyleToCognosElement(rowCell, "os");
                    rowCell.addElement("contents")
                            .addElement("textItem")
                            .addElement("dataSource")
                            .addElement("dataItemValue")
                            .addAttribute("refDataItem", eachColumn.getName());
                } else if (i > indexOfFirstSummaryFunction) {
                    rowCell = rowCells.addElement("rowCell");
                    CrnListUtil.addStyleToCognosElement(rowCell, "of");
                    rowCell.addElement("contents");
                }
                i++;
            }

        }

    }

    /**
     * Returns -1 when no column has a summary function; addOverallFooter calls it only after
     * confirming there is at least one.
     */
    private int getIndexOfFirstSummaryFunction() {
        int i = 0;
        ReportColumn eachColumn = null;
        Iterator itor = columns.iterator();
        while (itor.hasNext()) {
            eachColumn = (ReportColumn) itor.next();
            if (eachColumn.summaryFunctionIsNotNoneOrNull())
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Targets the first query of the document; filters and selections are all written into that
     * query.
     */
    protected Element getQuerySelectionElement(Document aXmlDocument) {
        return (Element) aXmlDocument.selectSingleNode("/report/queries/query/selection");
    }

    protected Element getQueryElement(Document aSpec) {
        return (Element) aSpec.selectSingleNode("/report/queries/query");
    }

}
