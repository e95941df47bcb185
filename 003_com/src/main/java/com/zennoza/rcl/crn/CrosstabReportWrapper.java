/*
 * Builds a crosstab report specification as a dom4j XML document, starting from a template spec. A
 * constructor picks the template (the provider's default, a given spec string, or a report's
 * specification), parses it into the working document and writes the model path. Callers record
 * columns, filters and a title in fields. getReportSpecXml then re-parses the template and replays
 * them in a fixed order: row and column edges, then measures, filters, sorts and the title, before
 * serializing. The lower-level addRow/addColumn/addMeasure/addFilter overloads edit the current
 * document directly, so any such edits made before getReportSpecXml are discarded when it
 * re-parses.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.reportspec.IReportSpec;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CrosstabReportWrapper implements IReportWrapper {
    private static final Log log = LogFactory.getLog(CrosstabReportWrapper.class);

    /**
     * Working DOM that every add method edits; it is replaced by a fresh parse on each initialize
     * call.
     */
    private Document xmlDocument;
    /**
     * Source of every rebuild, and of the schema version that decides whether nodes get a class
     * attribute or a style element.
     */
    private IReportSpec templateSpec;
    /**
     * Raw spec text passed to the second and third constructors; the default constructor leaves it
     * null.
     */
    private String baseReportSpec;
    private String modelPath;
    /**
     * Only stored here; it reaches the DOM in getReportSpecXml, because setTitle itself does not
     * touch the document.
     */
    private String title;
    private static final String DEFAULT_TEMPLATE_NAME = "CrosstabReportWrapper.xml";
    
    /**
     * Fails with IllegalStateException when the provider finds no default template, before
     * initialize would dereference it.
     */
    public CrosstabReportWrapper(String aModelPath) {
        this.modelPath = aModelPath;
        this.templateSpec = getDefaultTemplateSpec();
        if(templateSpec == null) {
            throw new IllegalStateException("Failed to find template spec ["+DEFAULT_TEMPLATE_NAME+"]");
        }
        initialize(templateSpec.getReportSpecXml(), modelPath);
    }
    
    public CrosstabReportWrapper(String aModelPath, String aReportSpec) {
        this.baseReportSpec = aReportSpec;
        this.modelPath = aModelPath;
        // Parses the given spec as the template, encoding the bytes in UTF-8, as the factory reads them.
        this.templateSpec = RclEnvironment.getReportSpecFactory().createReportSpec(new ByteArrayInputStream(aReportSpec.getBytes(StandardCharsets.UTF_8)));
        initialize(templateSpec.getReportSpecXml(), modelPath);
    }
    
    /**
     * Uses the report's specification text as the template; a null specification would throw at
     * getBytes.
     */
    public CrosstabReportWrapper(String aModelPath, CrnReport aReportTemplate) {
        this.baseReportSpec = aReportTemplate.getSpecification();
        this.modelPath = aModelPath;
        this.templateSpec = RclEnvironment.getReportSpecFactory().createReportSpec(new ByteArrayInputStream(this.baseReportSpec.getBytes(StandardCharsets.UTF_8)));
        initialize(templateSpec.getReportSpecXml(), modelPath);
    }
    
    /**
     * Parsing replaces the whole document, so all earlier edits are lost. The template must
     * contain /report/modelPath, or setModelPath throws NullPointerException.
     */
    protected void initialize(String aReportSpec, String aModelPath) {
        xmlDocument = CrnUtil.reportSpecXmlToDomDocument(aReportSpec);
        this.setModelPath(aModelPath);
    }
    

    /**
     * Only records the column for getReportSpecXml. Unlike the ColumnReference and String
     * overloads, it leaves the DOM untouched.
     */
    public void addColumn(ReportColumn aColumn) {
        columns.add(aColumn);
    }
    /**
     * Returns the live list, so a caller's changes to it show up in the next build.
     */
    public List getColumns() {
        return columns;
    }
    
    public List getQueryLevelColumns() {
        return queryLevelColumns;
    }
    
    public void setQueryLevelColumns(List aQueryLevelColumns) {
        queryLevelColumns = aQueryLevelColumns;
    }
    
    /**
     * Appends to whichever list setQueryLevelColumns last installed.
     */
    public void addQueryLevelColumns(ReportColumn aColumn) {
        queryLevelColumns.add(aColumn);
    }
    
    public void addFilter(ReportFilter aFilter) {
        filters.add(aFilter);
    }
    public List getFilters() {
        return filters;
    }
    
    public void setTitle(String aReportTitle) {
        this.title = aReportTitle;
    }
    
    /**
     * Writes into the first staticValue under the page header's ReportTitle text item; a template
     * without one causes a NullPointerException.
     */
    private void setTitleInternal(String aReportTitle) {
        Element titleElement = (Element)xmlDocument.selectSingleNode("//pageHeader//textItem[@name='ReportTitle']//staticValue");
        titleElement.setText(aReportTitle);
    }
    
    /**
     * Changes only the current document, not the modelPath field. The next getReportSpecXml
     * re-initializes with the field's value.
     */
    public void setModelPath(String aModelPath) {
        Element modelPathElement = (Element) xmlDocument.selectSingleNode("/report/modelPath");
        modelPathElement.setText(aModelPath);
    }
    
    public void addRow(ColumnReference aReference) {
        addRow(aReference.getName(), aReference.getExpression(), false);
    }
    
    public void addRow(ColumnReference aReference, boolean aShowTotals) {
        addRow(aReference.getName(), aReference.getExpression(), aShowTotals);
    }

    /**
     * The data item name links the query item and the crosstab member through refDataItem. Row
     * items always use aggregate "none".
     */
    public void addRow(String aName, String aRef, boolean aShowTotals) {
        addToQuerySelection(aName, aRef, "none");
        addToCrosstabRows(aName, aShowTotals);
    }
    
    public void addColumn(ColumnReference aReference) {
        addColumn(aReference.getName(), aReference.getExpression(), false);
    }
    
    public void addColumn(ColumnReference aReference, boolean aShowTotals) {
        addColumn(aReference.getName(), aReference.getExpression(), aShowTotals);
    }

    public void addColumn(String aName, String aRef) {
        addColumn(aName, aRef, false);
    }
    
    /**
     * Same two steps as addRow, but nests the item into the column edge.
     */
    public void addColumn(String aName, String aRef, boolean aShowTotals) {
        addToQuerySelection(aName, aRef, "none");
        addToCrosstabColumns(aName, aShowTotals);
    }

    public void addMeasure(ColumnReference aReference) {
        addMeasure(aReference.getName(), aReference.getExpression(), aReference.getAggregate());
    }
    
    /**
     * Unlike edges, the query item carries the caller's aggregate, and the crosstab member is
     * placed in the measure node.
     */
    public void addMeasure(String aName, String aRef, String anAggregate) {
        addToQuerySelection(aName, aRef, anAggregate);
        addToCrosstabMeasures(aName);
    }
    
    /**
     * Appends a new sortList to the first crosstabNodeMember whose refDataItem equals the name.
     * The item must already be in the crosstab, otherwise insertionPoint is null and this throws.
     * For example, addSortBy("Year", false) yields sortItem refDataItem="Year"
     * sortOrder="descending".
     */
    public void addSortBy(String aRefItem, boolean aIsAscending) {
        String direction = aIsAscending ? "ascending" : "descending";
        Element insertionPoint =
            (Element)xmlDocument.selectSingleNode("//crosstabNodeMember[@refDataItem=\""+aRefItem+"\"]");
        insertionPoint.addElement("sortList")
            .addElement("sortItem")
            .addAttribute("refDataItem", aRefItem)
            .addAttribute("sortOrder", direction);
    }
    
    public void addSortByForNonColumn(String aExpression, boolean aIsAscending) {
        throw new RuntimeException("CrosstabReportWrapper.addSortByForNonColumn is not implemented for C8");
    }

    /**
     * Appends to the first query selection in the document. A repeated name adds a second dataItem
     * rather than replacing the first.
     */
    private void addToQuerySelection(String aName, String anExpression, String anAggregateDirective) {
        // Add to query selection
        Element selection = (Element)xmlDocument.selectSingleNode("//query/selection");
        selection.addElement("dataItem")
            .addAttribute("name", aName)
            .addAttribute("aggregate", anAggregateDirective)
            .addElement("expression")
            .setText(anExpression);
    }
    
    /**
     * Nests each new column under the current innermost one, so adding A then B gives
     * crosstabColumns/crosstabNode(A)/crosstabNestedNodes/crosstabNode(B). A null last column
     * means the edge is empty, so the node goes directly under crosstabColumns.
     */
    private void addToCrosstabColumns(String aName, boolean aShowTotals) {
        Element currentLastColumn = getCrosstabLastColumnElement();
        Element newLastColumn = null;
        if(currentLastColumn == null) {
            newLastColumn = getCrosstabColumnsElement().addElement("crosstabNode");
        } else {
            Element measureNestedNodes = (Element)currentLastColumn.selectSingleNode("crosstabNestedNodes");
            
            if(measureNestedNodes == null) {
                newLastColumn = currentLastColumn.addElement("crosstabNestedNodes").addElement("crosstabNode");
                
            } else {
                // move the existing nested nodes under the new node
                currentLastColumn.remove(measureNestedNodes);
                // The moved nested nodes, which hold the measure node, end up below the new
                // column, so measures stay the innermost level.
                newLastColumn = currentLastColumn.addElement("crosstabNestedNodes").addElement("crosstabNode");
                newLastColumn.add(measureNestedNodes);
            }
            
        }
        
        // New Column, do the following...
        // Create the crosstab node member
        Element crosstabNodeMembers = DocumentHelper.createElement("crosstabNodeMembers");
        // The members element is built detached so that it can be inserted at a chosen position
        // below.
        Element newCrosstabNodeMember = crosstabNodeMembers.addElement("crosstabNodeMember");
        newCrosstabNodeMember.addAttribute("refDataItem", aName)
            .addElement("contents")
            .addElement("textItem")
            .addElement("dataSource")
            .addElement("dataItemValue")
            .addAttribute("refDataItem", aName);
        // If the template's schema version equals one fixed namespace URI, the style ref goes in a
        // class attribute. Any other version gets a style/defaultStyles/defaultStyle child with
        // the same ref.
        if (this.isC82Spec()) {
            newCrosstabNodeMember.addAttribute("class", "ml");
        } else {
            addDefaultStyleElement(newCrosstabNodeMember, "ml");
        }
        
        // Index 0 puts the members before any crosstabNestedNodes already moved into the node.
        // This relies on dom4j's elements() list being backed by the element.
        newLastColumn.elements().add(0, crosstabNodeMembers);
        
        // Totals add a query item named after the column. For "Region", the name is
        // "aggregate(Region)" and the expression is "aggregate(currentMeasure within set
        // [Region])".
        if(aShowTotals) {
            getQuerySelectionElement()
                .addElement("dataItem")
                .addAttribute("name", "aggregate("+aName+")")
                .addElement("expression")
                .setText("aggregate(currentMeasure within set ["+aName+"])");
            
            // The parent of newLastColumn is crosstabNestedNodes or crosstabColumns; going up two
            // levels reaches the outer column's crosstabNode, or the crosstab itself for the first
            // column.
            Element crosstabNodeParent = newLastColumn.getParent().getParent();
            // The lookup needs class="ml", which only the attribute branch writes. With style
            // elements nothing matches, and the total label falls back to aName.
            Element crosstabPreviousCol = (Element)crosstabNodeParent.selectSingleNode("crosstabNodeMembers/crosstabNodeMember[@class=\"ml\"]");
            String previousColRefDataItem = null;
            if(crosstabPreviousCol != null) previousColRefDataItem = crosstabPreviousCol.attributeValue("refDataItem");
            String thisRefDataItem = (previousColRefDataItem != null && previousColRefDataItem.length() > 0) ?
                    previousColRefDataItem : aName;
                    
                // The total node is added as a sibling of the new column under the same parent, so
                // it sits after it at the same level.
                Element crosstabNodeMember = newLastColumn.getParent()
                    .addElement("crosstabNode")
                    .addElement("crosstabNodeMembers")
                    .addElement("crosstabNodeMember")
                    .addAttribute("refDataItem", "aggregate("+aName+")");
            if (this.isC82Spec()) {
                crosstabNodeMember.addAttribute("class", "ol");
            } else {
                addDefaultStyleElement(crosstabNodeMember, "ol");
            }

                crosstabNodeMember.addElement("contents")
                    .addElement("textItem")
                    .addElement("dataSource")
                    .addElement("dataItemValue")
                    .addAttribute("refDataItem", thisRefDataItem);
                // The fact cell gets a style ref here, which keeps its aggregate member apart from
                // measure fact cells in the lookups below.
                Element factCell = crosstabNodeMember.addElement("factCell");
            if (this.isC82Spec()) {
                factCell.addAttribute("class", "iv");
            } else {
                addDefaultStyleElement(factCell, "iv");
            }
        }
    }
    
    /**
     * Mirrors addToCrosstabColumns for the row edge, with the same nesting and moving of nested
     * measure nodes.
     */
    private void addToCrosstabRows(String aName, boolean aShowTotals) {
        Element currentLastRow = getCrosstabLastRowElement();
        Element newLastRow = null;
        if(currentLastRow == null) {
            newLastRow = getCrosstabRowsElement().addElement("crosstabNode");
        } else {
            Element measureNestedNodes = (Element)currentLastRow.selectSingleNode("crosstabNestedNodes");
            if(measureNestedNodes == null) {
                newLastRow = currentLastRow.addElement("crosstabNestedNodes").addElement("crosstabNode");
            } else {
                // move the existing nested nodes under the new node
                currentLastRow.remove(measureNestedNodes);
                newLastRow = currentLastRow.addElement("crosstabNestedNodes").addElement("crosstabNode");
                newLastRow.add(measureNestedNodes);
                
            }
        }
        
        // New Row, do the following...
        // Create the crosstab node member
        Element crosstabNodeMembers = DocumentHelper.createElement("crosstabNodeMembers");
        Element newCrosstabNodeMember = crosstabNodeMembers.addElement("crosstabNodeMember");
        newCrosstabNodeMember.addAttribute("refDataItem", aName)
            .addElement("contents")
            .addElement("textItem")
            .addElement("dataSource")
            .addElement("dataItemValue")
            .addAttribute("refDataItem", aName);
        if (this.isC82Spec()) {
            newCrosstabNodeMember.addAttribute("class", "ml");
        } else {
            addDefaultStyleElement(newCrosstabNodeMember, "ml");
        }
        
        newLastRow.elements().add(0, crosstabNodeMembers);
        
        if(aShowTotals) {
            getQuerySelectionElement()
                .addElement("dataItem")
                .addAttribute("name", "aggregate("+aName+")")
                .addElement("expression")
                .setText("aggregate(currentMeasure within set ["+aName+"])");
            
            Element crosstabNodeParent = newLastRow.getParent().getParent();
            // Unlike the column case, any first member of the outer row counts, so the outer row's
            // name labels the total regardless of the style mode.
            Element crosstabPreviousRow = (Element)crosstabNodeParent.selectSingleNode("crosstabNodeMembers/crosstabNodeMember");
            String previousRowRefDataItem = null;
            if(crosstabPreviousRow != null) previousRowRefDataItem = crosstabPreviousRow.attributeValue("refDataItem");
            String thisRefDataItem = (previousRowRefDataItem != null && previousRowRefDataItem.length() > 0) ?
                    previousRowRefDataItem : aName;
                    
                // Appended beside newLastRow under the same parent, after the row it totals.
                Element crosstabNodeMember = newLastRow.getParent()
                    .addElement("crosstabNode")
                    .addElement("crosstabNodeMembers")
                    .addElement("crosstabNodeMember")
                    .addAttribute("refDataItem", "aggregate("+aName+")");
                if (this.isC82Spec()) {
                    crosstabNodeMember.addAttribute("class", "ol");
                } else {
                    addDefaultStyleElement(crosstabNodeMember, "ol");
                }
                    crosstabNodeMember.addElement("contents")
                    .addElement("textItem")
                    .addElement("dataSource")
                    .addElement("dataItemValue")
                    .addAttribute("refDataItem", thisRefDataItem);
                Element factCell = crosstabNodeMember.addElement("factCell");
                if (this.isC82Spec()) {
                    factCell.addAttribute("class", "iv");
                } else {
                    addDefaultStyleElement(factCell, "iv");
                }
        }
    }

    /**
     * Looks for the node this method made before: a non-aggregate member whose factCell has no
     * attributes. The starts-with test excludes total members, whose fact cells have no attributes
     * either when style elements are used. On the first measure, a new nested node is created
     * under the last column, so at least one column node must exist by then.
     */
    private void addToCrosstabMeasures(String aName) {
        Element crosstabNodeMembers = (Element)xmlDocument
            .selectSingleNode("//crosstabNode/crosstabNodeMembers[crosstabNodeMember[not(starts-with(@refDataItem,'aggregate('))]/factCell[not(@*)]]");
        if(crosstabNodeMembers == null) {
            crosstabNodeMembers =
                getCrosstabLastColumnElement()
                .addElement("crosstabNestedNodes")
                .addElement("crosstabNode")
                .addElement("crosstabNodeMembers");
        }
        Element crosstabNodeMember = crosstabNodeMembers
            .addElement("crosstabNodeMember")
            .addAttribute("refDataItem", aName);
        if (this.isC82Spec()) {
            crosstabNodeMember.addAttribute("class", "ml");
        } else {
            addDefaultStyleElement(crosstabNodeMember, "ml");
        }
        
        // The header shows the data item's label, and the fact cell below shows the cell value.
        crosstabNodeMember.addElement("contents")
            .addElement("textItem")
            .addElement("dataSource")
            .addElement("dataItemLabel")
            .addAttribute("refDataItem", aName);
        // No Attributes on fact cell for measures
        crosstabNodeMember.addElement("factCell")
            .addElement("contents")
            .addElement("textItem")
            .addElement("dataSource")
            .addElement("cellValue");
    }

    /**
     * The fixed absolute path returns null if the template's crosstab sits elsewhere.
     */
    private Element getCrosstabRowsElement() {
        return (Element)xmlDocument
            .selectSingleNode("/report/layouts/layout/reportPages/page/pageBody/contents/crosstab/crosstabRows");
    }
    private Element getCrosstabColumnsElement() {
        return (Element)xmlDocument
            .selectSingleNode("/report/layouts/layout/reportPages/page/pageBody/contents/crosstab/crosstabColumns");
    }
    /**
     * Creates crosstabRows if it is missing, then returns the first match in document order. A
     * match is either a leaf crosstabNode with no factCell below it, which skips total nodes, or
     * the crosstabNode five levels above a measure factCell. A null result means the edge is
     * empty.
     */
    private Element getCrosstabLastRowElement() {
        Element crosstabRowElement = getCrosstabRowsElement();
        if(crosstabRowElement == null) {
            crosstabRowElement = DocumentHelper.createElement("crosstabRows");
            getCrosstabElement().add(crosstabRowElement);
        }
        return (Element)crosstabRowElement.selectSingleNode(".//crosstabNode[not(child::crosstabNestedNodes) and not(descendant::factCell)] | .//crosstabNodeMember[not(starts-with(@refDataItem,'aggregate('))]/factCell[not(@*)]/parent::*/parent::*/parent::*/parent::*/parent::*");
    }
    private Element getCrosstabElement() {
        return (Element)xmlDocument
            .selectSingleNode("/report/layouts/layout/reportPages/page/pageBody/contents/crosstab");
    }
    /**
     * Same search as for rows, applied to the column edge.
     */
    private Element getCrosstabLastColumnElement() {
        Element crosstabColumnsElement = getCrosstabColumnsElement();
        if(crosstabColumnsElement == null) {
            crosstabColumnsElement = DocumentHelper.createElement("crosstabColumns");
            getCrosstabElement().add(crosstabColumnsElement);
        }
        return (Element)crosstabColumnsElement.selectSingleNode(".//crosstabNode[not(child::crosstabNestedNodes) and not(descendant::factCell)] | .//crosstabNodeMember[not(starts-with(@refDataItem,'aggregate('))]/factCell[not(@*)]/parent::*/parent::*/parent::*/parent::*/parent::*");
    }
    private Element getQuerySelectionElement() {
        return (Element)xmlDocument
            .selectSingleNode("/report/queries/query/selection");
    }
    private Element getQueryElement() {
        return (Element)xmlDocument
            .selectSingleNode("/report/queries/query");
    }

    /**
     * Chooses a summary or detail filter by the flag.
     */
    public void addFilter(String aFilterCondition, String aUse, boolean aIsSummary) {
        if(aIsSummary) {
            addSummaryFilter(aFilterCondition, aUse);
        } else {
            addDetailFilter(aFilterCondition, aUse);
        }
    }
    /**
     * Reuses the first summaryFilters element anywhere in the document; otherwise one is created
     * under the first query.
     */
    public void addSummaryFilter(String aFilterCondition, String aUse) {
        Element summaryFilters = (Element)xmlDocument
            .selectSingleNode("//summaryFilters");
        if(summaryFilters == null) {
            summaryFilters = getQueryElement().addElement("summaryFilters");
        }
        summaryFilters.addElement("summaryFilter")
            .addAttribute("use", aUse)
            .addElement("filterExpression")
            .setText(aFilterCondition);
    }
    /**
     * Detail filters are written with postAutoAggregation fixed to "false".
     */
    public void addDetailFilter(String aFilterCondition, String aUse) {
        Element detailFilters = (Element)xmlDocument
            .selectSingleNode("//detailFilters");
        if(detailFilters == null) {
            detailFilters = getQueryElement().addElement("detailFilters");
        }
        detailFilters.addElement("detailFilter")
            .addAttribute("use", aUse)
            .addAttribute("postAutoAggregation", "false")
            .addElement("filterExpression")
            .setText(aFilterCondition);
    }

    /**
     * Serializes the current document as is, without rebuilding from the recorded state.
     */
    public String getReportSpecXmlInternal() {
        return CrnUtil.domDocumentToReportSpecXml(xmlDocument);
    }

    public IReportSpec getDefaultTemplateSpec() {
        return RclEnvironment.getTemplateReportSpecProvider().getTemplateSpec(DEFAULT_TEMPLATE_NAME);
    }
    
    /**
     * Only this check is used to choose between a class attribute and a style element.
     */
    private boolean isC82Spec() {
        return "http://developer.cognos.com/schemas/report/3.0/".equals(templateSpec.getSchemaVersion());
    }
    private boolean isC83Spec() {
        return "http://developer.cognos.com/schemas/report/4.0/".equals(templateSpec.getSchemaVersion());
    }
    private boolean isC84Spec() {
        return "http://developer.cognos.com/schemas/report/6.0/".equals(templateSpec.getSchemaVersion());
    }

    /**
     * Returns the style element so that callers can extend it.
     */
    private Element addDefaultStyleElement(Element aParentElement, String aRefStyle) {
        Element style = aParentElement.addElement("style");
        style.addElement("defaultStyles")
            .addElement("defaultStyle")
            .addAttribute("refStyle", aRefStyle);
        return style;
    }
    
    /**
     * These are filled by addColumn(ReportColumn) and addFilter and are never cleared. Repeated
     * builds replay the same entries onto a fresh template.
     */
    private List columns = new ArrayList();
    private List filters = new ArrayList();
    private List queryLevelColumns = new ArrayList();
    
    public String getReportSpecXml() {
        try {
            /*
             * Re-initialize so the spec is built from a fresh
             * copy of the template.
             */
            initialize(this.templateSpec.getReportSpecXml(), modelPath);
            /*
             * Next, translate internal state object into
             * report spec XML items.
             *
             */
            List groupColumns = new ArrayList();
            List sortColumns = new ArrayList();
            ReportColumn reportColumn = null;

            // One flag covers every edge: totals appear on all rows and columns as soon as any
            // measure has a summary function other than none or null.
            boolean hasSummaryFunction = false;
            {
                Iterator iterator = columns.iterator();
                while(iterator.hasNext()) {
                    ReportColumn column = (ReportColumn)iterator.next();
                    if(column.isMeasure() && column.summaryFunctionIsNotNoneOrNull()) {
                        hasSummaryFunction = true;
                        break;
                    }
                }
            }
            
            {
                // Edges are added in list order, so the first edge column becomes the outermost
                // level.
                Iterator it = columns.iterator();
                while(it.hasNext()) {
                    reportColumn = (ReportColumn)it.next();
                    if(reportColumn.isColumnEdge()) {
                        addColumn(reportColumn.toColumnReference(), hasSummaryFunction);
                    } else if(reportColumn.isRowEdge()) {
                        addRow(reportColumn.toColumnReference(), hasSummaryFunction);
                    }
                    if(reportColumn.hasSortDirective()) {
                        sortColumns.add(reportColumn);
                    }
                }
            }

            {
                // Measures come after all edges because addToCrosstabMeasures attaches under the
                // last column. Calculated columns are placed as measures too.
                Iterator it = columns.iterator();
                while(it.hasNext()) {
                    reportColumn = (ReportColumn)it.next();
                    if(reportColumn.isCalculated() || reportColumn.isMeasure()) {
                        addMeasure(reportColumn.getName(), reportColumn.getExpression(), reportColumn.getRegularAggregate().getReportSpecValue());
                    }
                }
            }
            
            {
                // Each filter is written with its usage's value and routed by its summary flag.
                ReportFilter eachFilter = null;
                for(Iterator itor = filters.iterator(); itor.hasNext();) {
                    eachFilter = (ReportFilter)itor.next();
                    addFilter(eachFilter.getFilterExpression(), eachFilter.getUsage().getCrnValue(), eachFilter.isSummary());
                }
            }
            
            Collections.sort(groupColumns, new Comparator() {
                public int compare(Object aObj1, Object aObj2) {
                    GroupDirective g1 = ((ReportColumn)aObj1).getGroupDirective();
                    GroupDirective g2 = ((ReportColumn)aObj2).getGroupDirective();
                    return g1.getOrder() - g2.getOrder();
                }
            });
            
            // Sorts are applied in ascending directive order after the edges exist, because
            // addSortBy looks up their members.
            if(sortColumns.size() > 0) {
                Collections.sort(sortColumns, new Comparator() {
                    public int compare(Object aObj1, Object aObj2) {
                        SortDirective s1 = ((ReportColumn)aObj1).getSortDirective();
                        SortDirective s2 = ((ReportColumn)aObj2).getSortDirective();
                        return s1.getOrder() - s2.getOrder();
                    }
                });
                Iterator sbItor = sortColumns.iterator();
                while(sbItor.hasNext()) {
                    reportColumn = (ReportColumn)sbItor.next();
                    addSortBy(reportColumn.getName(),
                        reportColumn.getSortDirective().isAscending());
                    
                }
            }
            
            // The title is applied last so that it lands in the freshly parsed document.
            if(title != null) {
                setTitleInternal(title);
            }
            
            return getReportSpecXmlInternal();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
}
