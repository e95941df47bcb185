package com.zennoza.rcl.crn;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.reportspec.AbstractCrnChart;
import com.zennoza.rcl.crn.reportspec.BiQuery;
import com.zennoza.rcl.crn.reportspec.BiQuerySet;
import com.zennoza.rcl.crn.reportspec.CrnBarChart;
import com.zennoza.rcl.crn.reportspec.CrnColumnChart;
import com.zennoza.rcl.crn.reportspec.CrnCrosstab;
import com.zennoza.rcl.crn.reportspec.CrnGaugeChart;
import com.zennoza.rcl.crn.reportspec.CrnLineChart;
import com.zennoza.rcl.crn.reportspec.CrnList;
import com.zennoza.rcl.crn.reportspec.CrnPieChart;
import com.zennoza.rcl.crn.reportspec.CrnScatterChart;
import com.zennoza.rcl.crn.reportspec.QueryDataItem;
import com.zennoza.rcl.crn.reportspec.style.NamedConditionalStyle;
import org.json.JSONArray;
import org.json.JSONObject;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IReportServiceSpecification;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportValidation;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.content.IAuthoredReport;
import com.zalvaza.cogfusion.content.IBaseReport;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.option.IValidateOptionValidateSeverity;
import com.zalvaza.cogfusion.service.IReportService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Provides layer of abstraction over Cognos reports: the content store object, and its
 * specification with the lists, crosstabs, charts and queries in it.
 * <p/>
 * The specification is edited as a Document without its default namespace, so that every XPath is
 * unprefixed (/report/queries/query); getSpecification writes it back with the namespace.
 * <p/>
 * JAXB (REST) writes a report as its layout: its lists, each with its query item refs.
 */
@XmlJavaTypeAdapter(CrnReport.LayoutAdapter.class)
public class CrnReport extends AbstractCrnAuthoredReport {

    private static final Log log = LogFactory.getLog(CrnReport.class);

    /**
     * While in batch mode, the list wrappers handed out are kept by xpath and handed out again, so
     * that a series of edits on one list does not parse the list again each time.
     */
    private boolean batchMode = false;

    private Map<String, CrnList> batchLists = new HashMap<String, CrnList>();

    /**
     * Name, search paths, metadata model package, metadata model and specification.
     */
    public static final CrnProperties getDefaultInitialPropertiesWithSpec(ICognosSession aCognosSession) {
        IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
        return CrnProperties.getDefaultNameAndSearchPaths(aCognosSession).add(propEnum.MetadataModelPackage(), propEnum.MetadataModel(),
            propEnum.Specification());
    }

    public CrnReport(IBaseReport aRawCrnObject, CrnFacade aCrnFacade) {
        super(aRawCrnObject, aCrnFacade);
    }

    public CrnReport(String aPath, CrnFacade aCrnFacade) {
        super(aPath, aCrnFacade.getCognosSession().getFactory().newReport(), aCrnFacade, true);
    }

    public CrnReport(ContentStorePath aPath, CrnFacade aCrnFacade) {
        super(aPath, aCrnFacade.getCognosSession().getFactory().newReport(), aCrnFacade, true);
    }

    private CrnReport() {
    }

    /**
     * A report that exists only in memory: it has a name but no search path until it is saved.
     */
    public static CrnReport createTransientInstance(String aSimpleName, CrnFacade aCrnFacade) {
        CrnReport report = new CrnReport(aCrnFacade.getCognosSession().getFactory().newReport(), aCrnFacade);
        report.setName(aSimpleName);
        return report;
    }

    public static CrnReport createTransientInstance(String aSimpleName, String aReportSpecXml, CrnFacade aCrnFacade) {
        CrnReport report = createTransientInstance(aSimpleName, aCrnFacade);
        report.setSpecification(aReportSpecXml);
        return report;
    }

    public static CrnReport createTransientInstance(String aSimpleName, Document aReportSpecDocument, CrnFacade aCrnFacade) {
        CrnReport report = createTransientInstance(aSimpleName, aCrnFacade);
        report.setSpecification(aReportSpecDocument);
        return report;
    }

    /**
     * A report over a specification document alone, with no content store object or session, for
     * editing the document through the report's methods. The document must come from
     * CrnUtil.reportSpecXmlToDomDocument (or getReportSpecDocument).
     */
    public static CrnReport createTransientInstance(String aSimpleName, Document aReportSpecDocument) {
        CrnReport report = new CrnReport();
        report.setSpecification(aReportSpecDocument);
        return report;
    }

    public static CrnReport loadFromCrn(String aContentStorePath, CrnFacade aCrnFacade) {
        return loadFromCrn(aContentStorePath, aCrnFacade, getDefaultInitialPropertiesWithSpec(aCrnFacade.getCognosSession()));
    }

    public static CrnReport loadFromCrn(ContentStorePath aContentStorePath, CrnFacade aCrnFacade, CrnProperties aInitialProperties) {
        return loadFromCrn(aContentStorePath.getValue(), aCrnFacade, aInitialProperties);
    }

    /**
     * @return the report, or null when nothing is found at the path
     */
    public static CrnReport loadFromCrn(String aContentStorePath, CrnFacade aCrnFacade, CrnProperties aInitialProperties) {
        IBaseReport rawReport = (IBaseReport) aCrnFacade.queryForSingleObject(aContentStorePath, aInitialProperties.getProps());
        return rawReport != null ? new CrnReport(rawReport, aCrnFacade) : null;
    }

    @Override
    protected IReportServiceSpecification getSpecificationInCrnWrapper() {
        return CrnUtil.createReportServiceReportSpecification(getSpecification(), getCognosSession());
    }

    /**
     * The parameters of the prompt controls in the specification. A control is required unless it
     * says required="false"; a control fed by a query takes its display item's expression as the
     * model display item.
     */
    @Override
    public Map getParameterInfoFromSpec() {
        Map params = new HashMap();
        for (Iterator itor = getReportSpecDocument().selectNodes("//*[@parameter]").iterator(); itor.hasNext(); ) {
            Element prompt = (Element) itor.next();
            ParameterInfo paramInfo = new ParameterInfo();
            paramInfo.setName(prompt.attributeValue("parameter"));
            paramInfo.setOptional("false".equals(prompt.attributeValue("required")));
            paramInfo.setMultiValue("true".equals(prompt.attributeValue("multiSelect")));
            Element displayItem = (Element) prompt.selectSingleNode("useItem/displayItem");
            QueryDataItem displayDataItem = displayItem == null ? null
                : getQueryDataItem(prompt.attributeValue("refQuery"), displayItem.attributeValue("refDataItem"));
            if (displayDataItem != null) {
                paramInfo.setModelDisplayItem(displayDataItem.getExpression());
            }
            params.put(paramInfo.getName(), paramInfo);
        }
        return params;
    }

    /**
     * @return the text of /report/modelPath, or null when the spec has none
     */
    @Override
    public String getSpecModelPath() {
        Node modelPath = getReportSpecDocument().selectSingleNode("/report/modelPath");
        if (modelPath == null) {
            log.warn("failed to find <modelPath> element in report spec");
            return null;
        }
        return modelPath.getText();
    }

    @Override
    public void setSpecModelPath(String aModelPath) {
        setSpecModelPath(aModelPath, true, true);
    }

    @Override
    public void setSpecModelPath(String aModelPath, boolean aSynchronizedPackagePath, boolean aSynchronizeModelPathProperty) {
        // The spec must already hold a modelPath element.
        getReportSpecDocument().selectSingleNode("/report/modelPath").setText(aModelPath);

        if (aSynchronizeModelPathProperty) {
            setModelPath(aModelPath, false, false);
        }
        if (aSynchronizedPackagePath) {
            syncPackagePathPropertyBasedOnModelPath(aModelPath);
        }
    }

    @Override
    public CrnObjectClassEnum getObjectClassEnum() {
        return CrnObjectClassEnum.report;
    }

    @Override
    public CrnProperties getAllProperties() {
        return getAllAuthoredReportProperties(getCognosSession());
    }

    public IAuthoredReport getRawCrnObject() {
        return (IAuthoredReport) getRawCrnUiObject();
    }

    /**
     * The parsed specification, without its default namespace. Edits to it reach the content store
     * object on the next getSpecification or save.
     */
    @Override
    public Document getReportSpecDocument() {
        if (document == null) {
            document = CrnUtil.reportSpecXmlToDomDocument(getSpecification());
        }
        return document;
    }

    // ------------------------------------------------------------------------------------------
    // layout objects
    // ------------------------------------------------------------------------------------------

    public void setBatchMode(boolean aBatchMode) {
        batchMode = aBatchMode;
        batchLists.clear();
    }

    public CrnList[] getListObjects() {
        return CrnList.createFromReportSpec(this, getReportSpecDocument());
    }

    /**
     * @return a wrapper for each list element the xpath selects
     */
    public List<CrnList> getListObjects(String aContainerXpath) {
        List<CrnList> lists = new ArrayList<CrnList>();
        for (Iterator itor = getReportSpecDocument().selectNodes(aContainerXpath).iterator(); itor.hasNext(); ) {
            Object eachNode = itor.next();
            if (eachNode instanceof Element && "list".equals(((Element) eachNode).getName())) {
                lists.add(getListObject((Element) eachNode));
            }
        }
        return lists;
    }

    /**
     * @return the list the xpath selects, or null when it selects no list
     */
    public CrnList getListObject(String anXpath) {
        Node node = getReportSpecDocument().selectSingleNode(anXpath);
        return node instanceof Element && "list".equals(node.getName()) ? getListObject((Element) node) : null;
    }

    private CrnList getListObject(Element aListElement) {
        CrnList list = batchMode ? batchLists.get(aListElement.getUniquePath()) : null;
        if (list == null || list.getElement() != aListElement) {
            list = CrnList.createFromDomElement(this, aListElement);
            if (batchMode) {
                batchLists.put(aListElement.getUniquePath(), list);
            }
        }
        return list;
    }

    public List<CrnCrosstab> getCrosstabObjects(String aContainerXpath) {
        List<CrnCrosstab> crosstabs = new ArrayList<CrnCrosstab>();
        for (Iterator itor = getReportSpecDocument().selectNodes(aContainerXpath).iterator(); itor.hasNext(); ) {
            Object eachNode = itor.next();
            if (eachNode instanceof Element && "crosstab".equals(((Element) eachNode).getName())) {
                crosstabs.add(CrnCrosstab.createFromDomElement(this, (Element) eachNode));
            }
        }
        return crosstabs;
    }

    /**
     * @return the crosstab the xpath selects, or null when it selects no crosstab
     */
    public CrnCrosstab getCrosstabObject(String anXpath) {
        List<CrnCrosstab> crosstabs = getCrosstabObjects(anXpath);
        return crosstabs.isEmpty() ? null : crosstabs.get(0);
    }

    /**
     * Every chart of the spec: bar, column, line and pie charts, then scatter and gauge charts.
     */
    public AbstractCrnChart[] getChartObjects() {
        List<AbstractCrnChart> charts = new ArrayList<AbstractCrnChart>();
        charts.addAll(Arrays.asList(CrnBarChart.createFromReportSpec(this, getReportSpecDocument())));
        charts.addAll(Arrays.asList(CrnColumnChart.createFromReportSpec(this, getReportSpecDocument())));
        charts.addAll(Arrays.asList(CrnLineChart.createFromReportSpec(this, getReportSpecDocument())));
        charts.addAll(Arrays.asList(CrnPieChart.createFromReportSpec(this, getReportSpecDocument())));
        for (Iterator itor = getReportSpecDocument().selectNodes(CrnScatterChart.XPATH + " | " + CrnGaugeChart.XPATH).iterator(); itor.hasNext(); ) {
            charts.add(createChart((Element) itor.next()));
        }
        return charts.toArray(new AbstractCrnChart[charts.size()]);
    }

    /**
     * @return the chart the xpath selects, or null when it selects no chart
     */
    public AbstractCrnChart getChartObject(String anXpath) {
        Node node = getReportSpecDocument().selectSingleNode(anXpath);
        return node instanceof Element ? createChart((Element) node) : null;
    }

    private AbstractCrnChart createChart(Element aChartElement) {
        if (aChartElement.matches(CrnBarChart.BAR_CHART_XPATH)) {
            return CrnBarChart.createFromDomElement(this, aChartElement);
        } else if (aChartElement.matches(CrnColumnChart.COLUMN_CHART_XPATH)) {
            return CrnColumnChart.createFromDomElement(this, aChartElement);
        } else if (aChartElement.matches(CrnLineChart.LINE_CHART_XPATH)) {
            return CrnLineChart.createFromDomElement(this, aChartElement);
        } else if (aChartElement.matches(CrnPieChart.PIE_CHART_XPATH)) {
            return CrnPieChart.createFromDomElement(this, aChartElement);
        } else if (aChartElement.matches(CrnScatterChart.XPATH)) {
            return CrnScatterChart.createFromDomElement(this, aChartElement);
        } else if (aChartElement.matches(CrnGaugeChart.XPATH)) {
            return CrnGaugeChart.createFromDomElement(this, aChartElement);
        }
        return null;
    }

    /**
     * @return true when the spec holds a chart, by the rcl.chart.check.regex expression
     */
    public boolean hasCharts() {
        return Pattern.compile(RclEnvironment.getChartsRegEx()).matcher(getReportSpecDocument().asXML()).find();
    }

    /**
     * Removes every node the xpath selects from the spec.
     *
     * @return the number of nodes removed
     */
    public int omitContent(String aRawXpath) {
        List nodes = getReportSpecDocument().selectNodes(aRawXpath);
        for (Iterator itor = nodes.iterator(); itor.hasNext(); ) {
            ((Node) itor.next()).detach();
        }
        return nodes.size();
    }

    // ------------------------------------------------------------------------------------------
    // queries
    // ------------------------------------------------------------------------------------------

    public BiQuerySet getQuerySet() {
        return getQuerySet(false);
    }

    public BiQuerySet getQuerySet(boolean aCalculateIsVisibleInfo) {
        return BiQuerySet.createFromReportSpec(getReportSpecDocument(), aCalculateIsVisibleInfo);
    }

    /**
     * @return the data item, or null when the query or the item does not exist
     */
    public QueryDataItem getQueryDataItem(String aQueryName, String aDataItemName) {
        BiQuery query = getQuerySet().getBiQuery(aQueryName);
        return query != null ? query.getItemByName(aDataItemName) : null;
    }

    public List<Element> getBiQueryElements() {
        return getReportSpecDocument().selectNodes("/report/queries/query");
    }

    public List<String> getBiQueryNames() {
        List<String> names = new ArrayList<String>();
        for (Element eachQuery : getBiQueryElements()) {
            names.add(eachQuery.attributeValue("name"));
        }
        return names;
    }

    /**
     * The names of the data items shown by the layout, each once, in query order.
     */
    public List getVisibleQueryItemRefUniqueNames() {
        LinkedHashSet names = new LinkedHashSet();
        for (Iterator queries = getQuerySet(true).getBiQueries().iterator(); queries.hasNext(); ) {
            for (Iterator items = ((BiQuery) queries.next()).getVisibleDataItems().iterator(); items.hasNext(); ) {
                names.add(((QueryDataItem) items.next()).getName());
            }
        }
        return new ArrayList(names);
    }

    /**
     * @return the expression of every data item, by data item name
     */
    public Map getQueryItemExpressions() {
        Map expressions = new HashMap();
        for (Iterator queries = getQuerySet().getBiQueries().iterator(); queries.hasNext(); ) {
            for (Iterator items = ((BiQuery) queries.next()).getDataItems().iterator(); items.hasNext(); ) {
                QueryDataItem eachItem = (QueryDataItem) items.next();
                expressions.put(eachItem.getName(), eachItem.getExpression());
            }
        }
        return expressions;
    }

    public void addOrUpdateQueryDataItem(String aQueryName, String aDataItemName, String anExpression, RegularAggregateEnum aRollupAggregate,
        AggregateFunctionEnum anAggregate) {
        addOrUpdateQueryDataItem(aQueryName, aDataItemName, anExpression, aRollupAggregate, anAggregate, 0);
    }

    /**
     * Sets the expression, aggregates and solve order of the named data item of the query,
     * adding the data item when the query has none of that name. A null aggregate leaves the
     * attribute out, and solve order 0 is not written.
     */
    public void addOrUpdateQueryDataItem(String aQueryName, String aDataItemName, String anExpression, RegularAggregateEnum aRollupAggregate,
        AggregateFunctionEnum anAggregate, int aSolveOrder) {
        Element selection = getQuerySelectionElement(aQueryName);
        Element dataItem = findDataItem(selection, aDataItemName);
        if (dataItem == null) {
            selection.add(createDataItem(aDataItemName, anExpression, aRollupAggregate, anAggregate, aSolveOrder));
        } else {
            dataItem.addAttribute("aggregate", anAggregate != null ? anAggregate.getCrnValue() : null);
            dataItem.addAttribute("rollupAggregate", aRollupAggregate != null ? aRollupAggregate.getReportSpecValue() : null);
            dataItem.addAttribute("solveOrder", aSolveOrder != 0 ? Integer.toString(aSolveOrder) : null);
            Element expression = dataItem.element("expression");
            if (expression == null) {
                expression = dataItem.addElement("expression");
            }
            expression.setText(anExpression);
        }
    }

    public void replaceExistingQueryDataItem(String aQueryName, String anExistingDataItemName, String aNewDataItemName, String aNewExpression,
        RegularAggregateEnum aRollupAggregate, AggregateFunctionEnum anAggregate) {
        replaceExistingQueryDataItem(aQueryName, anExistingDataItemName, aNewDataItemName, aNewExpression, aRollupAggregate, anAggregate, 0);
    }

    /**
     * Puts a new data item in the place of an existing one of the query.
     *
     * @throws IllegalArgumentException if the query has no data item of the existing name
     */
    public void replaceExistingQueryDataItem(String aQueryName, String anExistingDataItemName, String aNewDataItemName, String aNewExpression,
        RegularAggregateEnum aRollupAggregate, AggregateFunctionEnum anAggregate, int aSolveOrder) {
        Element selection = getQuerySelectionElement(aQueryName);
        Element existing = findDataItem(selection, anExistingDataItemName);
        if (existing == null) {
            throw new IllegalArgumentException("query [" + aQueryName + "] has no data item [" + anExistingDataItemName + "]");
        }
        List content = selection.content();
        content.set(content.indexOf(existing), createDataItem(aNewDataItemName, aNewExpression, aRollupAggregate, anAggregate, aSolveOrder));
    }

    /**
     * Adds a detail filter to the query, after its existing ones.
     */
    public void addDetailFilter(String aQueryName, String aFilterExpression, FilterUsageEnum aUsage) {
        addDetailFilter(aQueryName, aFilterExpression, aUsage, false);
    }

    public void addDetailFilter(String aQueryName, String aFilterExpression, FilterUsageEnum aUsage, boolean aPostAutoAggregation) {
        Element query = getQueryElement(aQueryName);
        Element detailFilters = query.element("detailFilters");
        if (detailFilters == null) {
            detailFilters = query.addElement("detailFilters");
        }
        detailFilters.addElement("detailFilter")
            .addAttribute("use", aUsage.getCrnValue())
            .addAttribute("postAutoAggregation", Boolean.toString(aPostAutoAggregation))
            .addElement("filterExpression").setText(aFilterExpression);
    }

    private Element getQueryElement(String aQueryName) {
        for (Element eachQuery : getBiQueryElements()) {
            if (aQueryName.equals(eachQuery.attributeValue("name"))) {
                return eachQuery;
            }
        }
        throw new IllegalArgumentException("the report has no query [" + aQueryName + "]");
    }

    private Element getQuerySelectionElement(String aQueryName) {
        Element query = getQueryElement(aQueryName);
        Element selection = query.element("selection");
        return selection != null ? selection : query.addElement("selection");
    }

    private static Element findDataItem(Element aSelection, String aDataItemName) {
        for (Iterator itor = aSelection.elementIterator("dataItem"); itor.hasNext(); ) {
            Element eachDataItem = (Element) itor.next();
            if (aDataItemName.equals(eachDataItem.attributeValue("name"))) {
                return eachDataItem;
            }
        }
        return null;
    }

    private static Element createDataItem(String aDataItemName, String anExpression, RegularAggregateEnum aRollupAggregate,
        AggregateFunctionEnum anAggregate, int aSolveOrder) {
        Element dataItem = new QueryDataItem(aDataItemName, anExpression, null, anAggregate, aRollupAggregate, null).toXMLElement();
        if (aSolveOrder != 0) {
            dataItem.addAttribute("solveOrder", Integer.toString(aSolveOrder));
        }
        return dataItem;
    }

    // ------------------------------------------------------------------------------------------
    // layout edits
    // ------------------------------------------------------------------------------------------

    /**
     * A hyperlink showing the data item's value, whose URL is the report expression.
     */
    public Element createHyperLinkElement(String aRefDataItem, String anExpression) {
        Element hyperlink = DocumentHelper.createElement("hyperlink");
        hyperlink.addElement("dataSource").addElement("dataItemValue").addAttribute("refDataItem", aRefDataItem);
        hyperlink.addElement("URLSource").addElement("reportExpression").setText(anExpression);
        return hyperlink;
    }

    /**
     * Adds the style to the report's conditional styles.
     *
     * @throws IllegalArgumentException if the report already has a conditional style of that name
     */
    public void addNamedConditionalStyle(NamedConditionalStyle aNamedStyle) {
        Element report = getReportSpecDocument().getRootElement();
        Element conditionalStyles = report.element("conditionalStyles");
        if (conditionalStyles == null) {
            conditionalStyles = report.addElement("conditionalStyles");
        }
        for (Iterator itor = conditionalStyles.elementIterator(); itor.hasNext(); ) {
            if (aNamedStyle.getName().equals(((Element) itor.next()).attributeValue("name"))) {
                throw new IllegalArgumentException("the report already has a conditional style named [" + aNamedStyle.getName() + "]");
            }
        }
        conditionalStyles.add(aNamedStyle.toXMLElement());
    }

    /**
     * When no layout has a page set, the pages of the first layout become the detail pages of a new
     * page set, so page-set header and footer pages can be added around them.
     */
    public void ensurePageSetIsPresent() {
        if (getReportSpecDocument().selectSingleNode("/report/layouts/layout/reportPages/pageSet") != null) {
            return;
        }
        Element reportPages = (Element) getReportSpecDocument().selectSingleNode("/report/layouts/layout/reportPages");
        Element pageSet = DocumentHelper.createElement("pageSet").addAttribute("name", "adfPageSet");
        Element detailPages = pageSet.addElement("detailPages");
        for (Iterator itor = reportPages.elements("page").iterator(); itor.hasNext(); ) {
            detailPages.add(((Element) itor.next()).detach());
        }
        reportPages.content().add(0, pageSet);
    }

    /**
     * Adds an empty footer page to the overall group of the last page set, adding a page set first
     * when there is none.
     *
     * @return the new page
     */
    public Element addFooterPage(String aPageName) {
        ensurePageSetIsPresent();
        Element pageSet = (Element) getReportSpecDocument().selectSingleNode("/report/layouts/layout/reportPages/pageSet[last()]");
        Element overallGroup = pageSet.element("pageOverallGroup");
        if (overallGroup == null) {
            overallGroup = pageSet.addElement("pageOverallGroup");
        }
        Element footerPages = overallGroup.element("footerPages");
        if (footerPages == null) {
            footerPages = overallGroup.addElement("footerPages");
        }
        Element page = footerPages.addElement("page").addAttribute("name", aPageName);
        page.addElement("pageBody").addElement("contents");
        return page;
    }

    // ------------------------------------------------------------------------------------------
    // other
    // ------------------------------------------------------------------------------------------

    /**
     * The SQL the server generates for each query of the report, by query name: the report is
     * validated at information level, which reports the generated SQL of each query in the defects
     * as &lt;generatedSQL query="name"&gt;sql&lt;/generatedSQL&gt;.
     */
    public Map<String, String> getSql(CrnParameterSet aParamSet) {
        Map<String, String> sqlByQueryName = new LinkedHashMap<String, String>();
        ICognosSession session = getCognosSession();
        try {
            IValidateOptionValidateSeverity severity = session.getFactory().newValidateOptionValidateSeverity();
            severity.setName(session.getFactory().validateOptionEnum().Severity());
            severity.setValue(session.getFactory().validateSeverityEnum().fromValue("information"));
            IReportService reportService = getCrnFacade().getDuplicateRawReportServicePort(true);
            IAsynchReply response = reportService.validateSpecification(getSpecificationInCrnWrapper(),
                aParamSet.asParameterValueArray(session), Arrays.asList(severity));
            response = CrnUtil.waitUntilComplete(response, reportService, session);
            IAsynchDetailReportValidation validation = (IAsynchDetailReportValidation) CrnUtil.retrieveFromResponseDetails(response, IAsynchDetailReportValidation.class, true);
            Document defects = DocumentHelper.parseText(validation.getDefects());
            for (Iterator itor = defects.selectNodes("//generatedSQL").iterator(); itor.hasNext(); ) {
                Element eachSql = (Element) itor.next();
                sqlByQueryName.put(eachSql.attributeValue("query"), eachSql.getText());
            }
        } catch (Exception e) {
            log.error("exception occurred getting the generated SQL [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
        return sqlByQueryName;
    }

    /**
     * The report's queries, lists and crosstabs.
     */
    public JSONObject toJSONObject() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("querySet", getQuerySet().toJSONObject());
        JSONArray lists = new JSONArray();
        CrnList[] listObjects = getListObjects();
        for (int i = 0; i < listObjects.length; i++) {
            lists.put(listObjects[i].toJSONObject());
        }
        jsonObject.put("lists", lists);
        JSONArray crosstabs = new JSONArray();
        for (CrnCrosstab eachCrosstab : getCrosstabObjects(CrnCrosstab.CROSSTAB_XPATH)) {
            crosstabs.put(eachCrosstab.toJSONObject());
        }
        jsonObject.put("crosstabs", crosstabs);
        return jsonObject;
    }

    @XmlRootElement(name = "crnReport")
    public static class Layout {
        @XmlElement(name = "crnList")
        public CrnList[] lists;
    }

    public static class LayoutAdapter extends XmlAdapter<Layout, CrnReport> {
        @Override
        public Layout marshal(CrnReport aReport) {
            Layout layout = new Layout();
            layout.lists = aReport.getListObjects();
            return layout;
        }

        @Override
        public CrnReport unmarshal(Layout aLayout) {
            throw new UnsupportedOperationException("a report is not read back from its layout");
        }
    }
}
