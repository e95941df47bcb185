/*
 * Rebuilds a ReportExecutionInputs object from its XML form by streaming the document through a
 * dom4j SAXReader and reacting to each element as it opens and closes. The public parse overloads
 * all lead into the Reader variant. That variant configures the reader, runs one ElementHandler
 * over the whole document and returns what the handler built. The handler keeps the objects under
 * construction in fields, so a child element can only attach to the parameter, delivery
 * preference, filter or directive most recently opened. Simple settings are applied when their
 * element opens, while values carried in element text are applied when the element closes.
 */
package com.zennoza.rcl.core.xml;

import com.zennoza.rcl.core.AbstractCustomerDefinedReiBucket;
import com.zennoza.rcl.core.AbstractDeliveryPreference;
import com.zennoza.rcl.core.AbstractReportParameterValue;
import com.zennoza.rcl.core.AddBookletDirective;
import com.zennoza.rcl.core.AddListSummaryDirective;
import com.zennoza.rcl.core.AddPageSetGroupDirective;
import com.zennoza.rcl.core.ArchivalDeliveryPreference;
import com.zennoza.rcl.core.BoundedReportParameterValue;
import com.zennoza.rcl.core.ComplexRuntimeFilterExpression;
import com.zennoza.rcl.core.ContentLocator;
import com.zennoza.rcl.core.ConvertChartDirective;
import com.zennoza.rcl.core.DataSourceQualifier;
import com.zennoza.rcl.core.DatabaseDeliveryPreference;
import com.zennoza.rcl.core.DeleteContentDirective;
import com.zennoza.rcl.core.DeliveryPreferenceSet;
import com.zennoza.rcl.core.EmailDeliveryPreference;
import com.zennoza.rcl.core.EndRangeParameterValue;
import com.zennoza.rcl.core.FileTransferDeliveryPreference;
import com.zennoza.rcl.core.GroupContentDirective;
import com.zennoza.rcl.core.IContentManipulationDirective;
import com.zennoza.rcl.core.IFuzzyReportParameterValue;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.core.InsertContentDirective;
import com.zennoza.rcl.core.LaunchPreference;
import com.zennoza.rcl.core.LaunchTypeEnum;
import com.zennoza.rcl.core.ModifiableContentTypeEnum;
import com.zennoza.rcl.core.ModifyAggregateDirective;
import com.zennoza.rcl.core.MoveContentDirective;
import com.zennoza.rcl.core.OutputPreference;
import com.zennoza.rcl.core.ParameterRegistry;
import com.zennoza.rcl.core.PivotListDirective;
import com.zennoza.rcl.core.PrintDeliveryPreference;
import com.zennoza.rcl.core.RenameColumnDirective;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.RuntimeFilter;
import com.zennoza.rcl.core.RuntimeFilterExpression;
import com.zennoza.rcl.core.StartRangeParameterValue;
import com.zennoza.rcl.core.SuppressContentDirective;
import com.zennoza.rcl.core.UnboundedEndRangeParameterValue;
import com.zennoza.rcl.core.UnboundedStartRangeParameterValue;
import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SavedParameterValuesEnum;
import com.zennoza.rcl.crn.SortDirective;
import com.zennoza.rcl.crn.SortEnum;
import com.zennoza.rcl.crn.reportspec.ContainerSortOverrides;
import com.zennoza.rcl.crn.reportspec.CrnChartTypeEnum;
import com.zennoza.rcl.crn.reportspec.RelationalInsertionPointEnum;
import com.zennoza.rcl.crn.reportspec.SortOverride;
import com.zennoza.rcl.service.RclLocaleCache;

import java.io.Reader;
import java.io.StringReader;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * This class will process the fixed XML schema that is that reifies ReportExecutionInputs in order to restore state for a specific RER
 *
 */
public class ReportExecutionInputsXmlParser {

    /**
     * Used for the slow-parse debug message, parse failures, bad destination ids and per-element
     * debug traces.
     */
    private static final Log log = LogFactory.getLog(ReportExecutionInputsXmlParser.class);

    /**
     * Parse a REI XML fragment -- use the passed in instance
     * @param aXml string XML for a single REI
     * @param aPreAllocatedInstance object to repopulate in-place (will be cleared)
     * @return reconstituted REI as a ReportExecutionInputs object
     */
    public ReportExecutionInputs parse(String aXml, ReportExecutionInputs aPreAllocatedInstance) {
        // Wraps the string in a StringReader so string input follows the same path as Reader
        // input; a null string fails in the StringReader constructor.
        return parse(new StringReader(aXml), aPreAllocatedInstance);
    }

    /**
     * Parse a REI XML fragment
     * @param aXml string XML for a single REI
     * @return reconstituted REI as a ReportExecutionInputs object
     */
    public ReportExecutionInputs parse(String aXml) {
        // Passing null makes the handler create a new ReportExecutionInputs when it meets the
        // reportExecutionInputs element, instead of clearing an existing one.
        return parse(aXml, null);
    }

    /**
     * Parse a REI XML fragment
     * @param anXmlReader Reader for a single REI XML stream
     * @param aPreAllocatedInstance object to repopulate in-place (will be cleared)
     * @return reconstituted REI as a ReportExecutionInputs object
     */
    public ReportExecutionInputs parse(Reader anXmlReader, ReportExecutionInputs aPreAllocatedInstance) {
        try {
            // The stopwatch covers reader setup and the full parse, and is used only for the debug
            // message below.
            final StopWatch stopWatch = new StopWatch();
            stopWatch.start();

            // A new SAXReader is built on every call, so the parser object keeps no reader or
            // parse state between calls.
            final SAXReader saxReader = new SAXReader();
            // external entities and external DTDs are never resolved
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // A fresh handler per call means its in-progress fields, such as the current
            // parameter, filter and pending directives, never carry over from one document into
            // the next.
            final ElementHandler elementHandler = new ElementHandler(aPreAllocatedInstance);
            // As the default handler it receives onStart and onEnd for every element at any depth,
            // which is why it dispatches on tag name and, in a few places, on the parent's name
            // rather than on full paths.
            saxReader.setDefaultHandler(elementHandler);

            // All domain objects are built by the handler during this call; the Document that read
            // returns is not used.
            saxReader.read(anXmlReader);

            stopWatch.stop();
            // Only parses slower than 100 ms are reported, and only at debug level: a 250 ms parse
            // logs the message, a 40 ms parse is silent.
            if (stopWatch.getTime() > 100) {
                log.debug("took [" + stopWatch.toString() + "] (" + stopWatch.getTime() + " ms) to recreate ReportExecutionInputs from its corresponding XML");
            }
            // This is the supplied instance when one was given, otherwise the one created at the
            // root element, or null when neither exists.
            return elementHandler.getInputs();
        }
        catch (DocumentException e) {
            // Parse failures and reader configuration failures are both logged with their stack
            // trace and rethrown unchecked, so no parse overload declares a checked exception.
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
        catch (SAXException e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }

    //===========================================================
    // NESTED
    //===========================================================

    /**
     * This class implements an Element handler that is parsing the XML document and delegating to a ReportExecutionInputs to demarshall the XML state into.
     */
    static class ElementHandler implements org.dom4j.ElementHandler {

        /**
         * Starts as the supplied instance or null; it is cleared or created only when the
         * reportExecutionInputs element opens, so every other branch relies on that element having
         * opened first.
         */
        private ReportExecutionInputs reportExecutionInputs;
        /**
         * Parameter created by the latest param element; the value, fuzzy and range elements that
         * follow attach to it.
         */
        private IReportParameter currentParameter;
        /**
         * Most recently opened delivery preference of any kind; includeFormat elements add output
         * formats to it.
         */
        private AbstractDeliveryPreference currentDeliveryPreference;
        /**
         * Most recently opened emailPref; email-specific elements and body write to this one even
         * when currentDeliveryPreference has since moved to a later preference.
         */
        private EmailDeliveryPreference emailDeliveryPref;
        /**
         * Filter created by the latest runtimeFilter element; expression, query and complex
         * expression elements fill it in place.
         */
        private RuntimeFilter runtimeFilter;
        /**
         * Display and use text staged by display and value elements, consumed and reset to null
         * when the enclosing paramValue closes.
         */
        private String paramDisplayValue;
        private String paramUseValue;
        /**
         * Fuzzy value returned for the last fuzzyValue element; derivedValue, derivedDisplayText
         * and auxiliaryValue elements that close after it set its details.
         */
        private IFuzzyReportParameterValue fuzzyParamValue;
        /**
         * Target for sortOverride elements until the next containerSortOverrides replaces it; it
         * is registered with the inputs as soon as it opens.
         */
        private ContainerSortOverrides containerSortOverrides;
        /**
         * These directives are created on open and added to the content adjustments only on close,
         * so their child elements can still fill them in between.
         */
        private InsertContentDirective insertContentDirective;
        private ConvertChartDirective convertChartDirective;
        private AddListSummaryDirective addListSummaryDirective;
        private PivotListDirective pivotListDirective;
        private AddBookletDirective addBookletDirective;
        private AddPageSetGroupDirective addPageSetGroupDirective;
        /**
         * Range endpoints waiting for the next paramValue to close; at most one of the two may be
         * pending at a time.
         */
        private StartRangeParameterValue currentStartRangeParameterValue;
        private EndRangeParameterValue currentEndRangeParameterValue;
        /**
         * Range-style value opened by boundedParamValue, unboundedStartRangeParamValue or
         * unboundedEndRangeParamValue, added to the parameter when that element closes.
         */
        private AbstractReportParameterValue currentReportParameterValue;
        /**
         * Stays -1 until the root opens, then holds the version attribute, or 1 when it is absent;
         * it is read only when the root closes.
         */
        private int xmlVersion = -1;

        public ElementHandler(ReportExecutionInputs aPreAllocatedInstance) {
            reportExecutionInputs = aPreAllocatedInstance;
        }

        /**
         * This method handles an element onStart event.  When XML is parsed, this method will create/construct domain objects based on the XML element.
         * @param aElementPath XML element (path) of which an element was accessed event occurred on.
         */
        public void onStart(ElementPath aElementPath) {
            Element element = aElementPath.getCurrent();
            String tagName = element.getName();
            // The root has no parent, so an empty name stands in; parent names decide the
            // rclLocale and listGroup branches.
            String parentTagName = element.getParent() != null ? element.getParent().getName() : "";
            
            // Branches are tested in order and only the first match runs, so a narrower test
            // placed before a broader one for the same tag, as with rclLocale, takes precedence.
            if ("reportExecutionInputs".equals(tagName)) {
                if (reportExecutionInputs != null) {
                    // A supplied instance is cleared so that the document fully replaces whatever
                    // state it held before.
                    reportExecutionInputs.clear();
                }
                else {
                    reportExecutionInputs = new ReportExecutionInputs();
                }
                String version = element.attributeValue("version");
               // A missing version counts as version 1; a non-numeric one makes Integer.parseInt
               // throw NumberFormatException.
               if(version == null)
                   xmlVersion = 1;
               else {
                   xmlVersion = Integer.parseInt(version);
               }
            }
            else if ("param".equals(tagName)) {
                String paramType = element.attributeValue("type");
                // The type attribute picks a registered parameter type, which builds a parameter
                // with the name attribute; the parameter joins the parameter set before any of its
                // values are read.
                currentParameter = ParameterRegistry.getInstance().getTypeByName(paramType).createInstance(element.attributeValue("name"));
                reportExecutionInputs.getParameterSet().addParameter(currentParameter);
            }
            else if ("boundedParamValue".equals(tagName)) {
                // Range values only record their parameter here; endpoints are attached later when
                // a paramValue closes, and the value joins the parameter when this element closes.
                currentReportParameterValue = new BoundedReportParameterValue(currentParameter);
            }
            else if ("unboundedStartRangeParamValue".equals(tagName)) {
                currentReportParameterValue = new UnboundedStartRangeParameterValue(currentParameter);
            }
            else if ("unboundedEndRangeParamValue".equals(tagName)) {
                currentReportParameterValue = new UnboundedEndRangeParameterValue(currentParameter);
            }
            else if ("startRangeParamValue".equals(tagName)) {
                // Endpoints start empty; their display text and value are filled from the staged
                // display and value text when the next paramValue closes.
                currentStartRangeParameterValue = new StartRangeParameterValue(null, null);
            }
            else if ("endRangeParamValue".equals(tagName)) {
                currentEndRangeParameterValue = new EndRangeParameterValue(null, null);
            }
            else if ("runtimeFilter".equals(tagName)) {
                runtimeFilter = new RuntimeFilter();
                // The filter is added to the list at once and filled in place by its children as
                // they close.
                reportExecutionInputs.getRuntimeFilters().getFilters().add(runtimeFilter);
            }
            else if ("outputPreferenceSet".equals(tagName)) {
                String xslUrl = element.attributeValue("xslUrl");
                // An absent xslUrl leaves the existing value on the output preferences untouched.
                if (xslUrl != null) {
                    reportExecutionInputs.getOutputPreferences().setXslUrl(xslUrl);
                }
            }
            else if ("isBurst".equals(tagName)) {
                // Boolean.valueOf compares without regard to case, so "true" and "TRUE" both give
                // true and any other text gives false; the value attribute must be present or
                // toUpperCase throws NullPointerException.
                String strIsBurst = element.attributeValue("value").toUpperCase();
                Boolean isBurst = Boolean.valueOf(strIsBurst);
                reportExecutionInputs.setBurst(isBurst);
            }
            else if ("outputPreference".equals(tagName)) {
                String format = element.attributeValue("format");
                OutputPreference outputPref = reportExecutionInputs.getOutputPreferences().getOutputPreference(OutputFormatEnum.getEnum(format));
                // Only formats for which the output preference set returns a preference are
                // updated; otherwise the element is skipped. A missing enabled attribute gives
                // false.
                if (outputPref != null) {
                    outputPref.setIsEnabled(Boolean.valueOf(element.attributeValue("enabled")));
                }
            }
            else if ("dataSourceQualifier".equals(tagName)) {
                String searchPath = element.attributeValue("searchPath");
                DataSourceQualifier dataSourceQualifier = new DataSourceQualifier();
                dataSourceQualifier.setSearchPath(searchPath);
                // Each dataSourceQualifier element adds one more qualifier holding only its
                // searchPath.
                reportExecutionInputs.getDataSourceQualifiers().addQualifier(dataSourceQualifier);
            }
            else if ("rclLocale".equals(tagName) && !"emailPref".equals(parentTagName)) {
                String locale = element.attributeValue("locale");
                reportExecutionInputs.setOutputLocale(RclLocaleCache.getInstance().getRclLocale(locale));
            }
            else if ("dbPref".equals(tagName)) {
                // The database, print and email preferences are built with placeholder constructor
                // values, then take enabled and destinationId from the shared helper; each is
                // registered as it opens and becomes the target of later includeFormat elements.
                DatabaseDeliveryPreference dbPref = new DatabaseDeliveryPreference(null, false, null);
                currentDeliveryPreference = dbPref;
                parseCommonDestinationAttributes(currentDeliveryPreference, element);
                dbPref.setRetentionPolicy(element.attributeValue("retentionPolicy"));
                reportExecutionInputs.getDeliveryPreferences().addDeliveryPreference(currentDeliveryPreference);
            }
            else if ("printPref".equals(tagName)) {
                currentDeliveryPreference = new PrintDeliveryPreference(true, null);
                parseCommonDestinationAttributes(currentDeliveryPreference, element);
                reportExecutionInputs.getDeliveryPreferences().addDeliveryPreference(currentDeliveryPreference);
            }
            else if ("emailPref".equals(tagName)) {
                // Email preferences start with the system default locale, replaced only when an
                // rclLocale child is read.
                emailDeliveryPref = new EmailDeliveryPreference(false, null, RclLocaleCache.getSystemDefaultLocale());
                currentDeliveryPreference = emailDeliveryPref;
                parseCommonDestinationAttributes(currentDeliveryPreference, element);
                reportExecutionInputs.getDeliveryPreferences().addDeliveryPreference(currentDeliveryPreference);
            }
            else if ("archivePref".equals(tagName)) {
                ArchivalDeliveryPreference archivalDeliveryPreference = new ArchivalDeliveryPreference();
                // Archive-specific destination name and file name are set before the shared
                // enabled and destinationId attributes.
                archivalDeliveryPreference.setDestinationName(element.attributeValue("destinationName"));
                archivalDeliveryPreference.setFileName(element.attributeValue("fileName"));

                currentDeliveryPreference = archivalDeliveryPreference;
                parseCommonDestinationAttributes(currentDeliveryPreference, element);
                reportExecutionInputs.getDeliveryPreferences().addDeliveryPreference(currentDeliveryPreference);
            }
            else if ("fileTransfer".equals(tagName)) {

                // enabled defaults to false and zip to true when absent, and subFolderPath stays
                // null when absent; parseCommonDestinationAttributes then sets enabled again from
                // the same attribute, with the same result.
                FileTransferDeliveryPreference fileXferPref = new FileTransferDeliveryPreference(Boolean.valueOf(element.attributeValue("enabled", "false")).booleanValue());

                fileXferPref.setZip(Boolean.valueOf(element.attributeValue("zip", "true")));
                fileXferPref.setSubFolderPath(element.attributeValue("subFolderPath", null));

                currentDeliveryPreference = fileXferPref;
                parseCommonDestinationAttributes(currentDeliveryPreference, element);

                reportExecutionInputs.getDeliveryPreferences().addDeliveryPreference(fileXferPref);
            }
            else if ("includeFormat".equals(tagName)) {
                OutputFormatEnum format = OutputFormatEnum.parseFromName(element.attributeValue("type"));
                // The format goes to whichever delivery preference opened last, so includeFormat
                // must follow a preference element; with none opened yet it throws
                // NullPointerException.
                currentDeliveryPreference.addOutputReference(format);
            }
            else if ("to".equals(tagName)) {
                // Recipient, subject and flag elements write to the last emailPref opened, not to
                // their parent element, so an emailPref must appear earlier in the document.
                emailDeliveryPref.addEmailTo(element.attributeValue("at"));
            }
            else if ("cc".equals(tagName)) {
                emailDeliveryPref.addEmailCc(element.attributeValue("at"));
            }
            else if ("bcc".equals(tagName)) {
                emailDeliveryPref.addEmailBcc(element.attributeValue("at"));
            }
            else if ("subject".equals(tagName)) {
                emailDeliveryPref.setSubject(element.attributeValue("value"));
            }
            else if ("zip".equals(tagName)) {
                log.debug("Zip preference read in as " + BooleanUtils.toBoolean(element.attributeValue("value")));
                // BooleanUtils.toBoolean accepts true, on or yes in any case and treats null or
                // other text as false; the conversion runs twice, once for the debug line and once
                // to set the value.
                emailDeliveryPref.setZip(BooleanUtils.toBoolean(element.attributeValue("value")));
            }
            else if ("linksOnly".equals(tagName)) {
                emailDeliveryPref.setLinksOnly(BooleanUtils.toBoolean(element.attributeValue("value")));
            }
            else if ("notificationOnly".equals(tagName)) {
                emailDeliveryPref.setNotificationOnly(BooleanUtils.toBoolean(element.attributeValue("value")));
            }
            else if ("rclLocale".equals(tagName)) {
                log.debug("RclLocale preference read in as " + element.attributeValue("value"));
                emailDeliveryPref.setRclLocale(RclLocaleCache.getInstance().getRclLocale(element.attributeValue("value")));
            }
            else if ("maxAttachmentSize".equals(tagName)) {
                    // Long.parseLong throws NumberFormatException on a missing or non-numeric
                    // value, which aborts the parse.
                    emailDeliveryPref.setMaxAttachmentSize(Long.parseLong(element.attributeValue("value")));
            }
            else if ("outputExpirationDays".equals(tagName)) {
                String daysAttr = element.attributeValue("days");
                // An empty days attribute stores null, while "30" stores 30; the attribute itself
                // must be present or length() throws NullPointerException.
                Long days = daysAttr.length() > 0 ? new Long(daysAttr) : null;
                reportExecutionInputs.setOutputExpirationDays(days);
            }
            else if ("reportExecutionRequestFolderPath".equals(tagName)) {
                // Same empty-to-null rule as the expiration days: an empty path is stored as null,
                // and the path attribute must be present.
                String rerFolderPath = element.attributeValue("path").length() > 0 ? element.attributeValue("path") : null;
                reportExecutionInputs.setReportExecutionRequestFolderPath(rerFolderPath);
            }
            else if ("containerSortOverrides".equals(tagName)) {
                containerSortOverrides = new ContainerSortOverrides(element.attributeValue("xpath"));
                reportExecutionInputs.getSortOverrides().addSortOverride(containerSortOverrides);
            }
            else if ("sortOverride".equals(tagName)) {
                SortDirective directive = null;
                // The sort number maps 1 to descending and 0 to ascending; any other number, such
                // as 2 or -1, leaves DONT_SORT.
                int sortDirection = Integer.parseInt(element.attributeValue("sort"));
                SortEnum direction = SortEnum.DONT_SORT;
                if (sortDirection == 1) {
                    direction = SortEnum.SORT_DESCENDING;
                } else if (sortDirection == 0) {
                    direction = SortEnum.SORT_ASCENDING;
                }
                // figure out which type of directive this is.
                String insertionPointString = element.attributeValue("insertionPoint");
                if (insertionPointString != null) {
                    // relates anchorColumn and relation
                    directive = new SortDirective(direction, element.attributeValue("anchorColumn"), RelationalInsertionPointEnum.parseFromName(insertionPointString));
                } else {
                    // relates ordinal positions and a single overrideRef reference
                    directive = new SortDirective(direction, Integer.parseInt(element.attributeValue("order")), element.attributeValue("overrideRef"));
                }
                // directive adopted, so now use it
                SortOverride override = new SortOverride(element.attributeValue("refItem"), directive);
                // The override joins the container most recently opened, so a sortOverride before
                // any containerSortOverrides throws NullPointerException.
                containerSortOverrides.addSortOverride(override);
            }
            else if ("suppressContent".equals(tagName)) {
                // compound REI param can either be specified by: container xpath + refItem alias, or by a single xpath.
                // Either way, we'll construct a ContentLocator that provides the information to navigate and locate this
                // particular piece of content.
                String rawXpath = element.attributeValue("xpath");
                // A present xpath wins even when container and refItemName are also given.
                ContentLocator contentLocator = (rawXpath != null) ?
                        new ContentLocator(rawXpath)
                        : new ContentLocator(element.attributeValue("container"), element.attributeValue("refItemName"));
                
                // create the adjustment directive and add to this REI.
                reportExecutionInputs.getContentAdjustments()
                        .addAdjustment(
                                new SuppressContentDirective(
                                        contentLocator,
                                        Boolean.valueOf(element.attributeValue("isDelete", "false")).booleanValue(),
                                        ModifiableContentTypeEnum.parseFromName(element.attributeValue("contentType"))));
            }
            else if ("insertContent".equals(tagName)) {
                // The directive is held in a field here and added to the adjustments only when
                // insertContent closes, after its insertContentExpression child has closed and
                // supplied the expression.
                insertContentDirective = new InsertContentDirective(element.attributeValue("container"),
                        element.attributeValue("relativeToRef"),
                        RelationalInsertionPointEnum.parseFromName(element.attributeValue("insertRelation")),
                        element.attributeValue("newColumnName"),
                          
                        null, // comes in later, from the insertContentExpression element
                        
                        RegularAggregateEnum.parseFromName(element.attributeValue("regularAggregate")),
                        AggregateFunctionEnum.parseFromName(element.attributeValue("summaryFunction")),
                        SortEnum.parseFromName(element.attributeValue("sort")),
                        element.attributeValue("css"),
                        ModifiableContentTypeEnum.parseFromName(element.attributeValue("contentType")));
            }
            else if ("moveContent".equals(tagName)) {
                IContentManipulationDirective move;
                // A direction attribute selects placement next to an anchor column; without it the
                // move uses relativeOffset, which must parse as an int.
                if (element.attributeValue("direction") != null) {
                    move = new MoveContentDirective(element.attributeValue("container"), element.attributeValue("columnName"),
                            element.attributeValue("anchorColumnName"), RelationalInsertionPointEnum.parseFromName(element.attributeValue("direction")));
                }
                else {
                    move = new MoveContentDirective(element.attributeValue("container"),
                            element.attributeValue("columnName"),
                            Integer.parseInt(element.attributeValue("relativeOffset")));
                }
                reportExecutionInputs.getContentAdjustments().addAdjustment(move);
            }
            else if ("groupContent".equals(tagName)) {
                GroupContentDirective directive;
                // The presence of order, not its value, selects the branch; an order that is
                // present but not numeric throws NumberFormatException.
                if (element.attribute("order") == null) { // placement relative to an anchor column
                    String anchor = element.attributeValue("anchor");
                    String direction = element.attributeValue("direction");
                    
                    // sanity check
                    Validate.notEmpty(direction, "I can't create a group directive without either relative direction/anchor column or an order ordinal");

                    // Only direction is checked above; the anchor is passed on even when it is
                    // null.
                    directive = new GroupContentDirective(element.attributeValue("action"), element.attributeValue("container"), element.attributeValue("refDataItem"),
                            anchor, RelationalInsertionPointEnum.parseFromName(direction),
                            ModifiableContentTypeEnum.parseFromName(element.attributeValue("contentType")));
                }
                else { // ordinal placement given by order
                    directive = new GroupContentDirective(element.attributeValue("action"), element.attributeValue("container"), element.attributeValue("refDataItem"),
                            ModifiableContentTypeEnum.parseFromName(element.attributeValue("contentType")), Integer.valueOf(Integer.parseInt(element.attributeValue("order"))));
                }
                reportExecutionInputs.getContentAdjustments().addAdjustment(directive);
            }
            else if ("deleteContent".equals(tagName)) {
                // compound REI param can either be specified by: container xpath + refItem alias, or by a single xpath.
                // Either way, we'll construct a ContentLocator that provides the information to navigate and locate this
                // particular piece of content.
                String rawXpath = element.attributeValue("xpath");
                // As with suppressContent, a present xpath takes priority over container plus
                // refItemName; additionalData is passed through as read.
                ContentLocator contentLocator = (rawXpath != null) ?
                        new ContentLocator(rawXpath)
                        : new ContentLocator(element.attributeValue("container"), element.attributeValue("refItemName"));
                
                // create the adjustment directive and add to this REI instance.
                reportExecutionInputs.getContentAdjustments()
                        .addAdjustment(
                                new DeleteContentDirective(
                                        contentLocator,
                                        ModifiableContentTypeEnum.parseFromName(element.attributeValue("contentType")),
                                        element.attributeValue("additionalData")));
            }
            else if ("renameDirective".equals(tagName)) {
                // Rename directives are complete on open and are added at once.
                reportExecutionInputs.getContentAdjustments().addAdjustment(new RenameColumnDirective(element.attributeValue("container"),
                        element.attributeValue("refDataObject"),
                        element.attributeValue("newColumnLabel")));
            }
            else if ("modifyAggregrate".equals(tagName)) {
                String summaryLocation = element.attributeValue("summaryLocation");
                // A non-empty summaryLocation selects the six-argument form that also carries
                // includeInSummary and a summary aggregate; otherwise only container, column and
                // aggregate are set. Boolean.parseBoolean gives false for a missing
                // includeInSummary.
                if (StringUtils.isNotEmpty(summaryLocation)) {
                    reportExecutionInputs.getContentAdjustments().addAdjustment(new ModifyAggregateDirective(element.attributeValue("containerXPath"),
                            element.attributeValue("columnName"),
                            AggregateFunctionEnum.parseFromName(element.attributeValue("aggregateFunction")),
                            Boolean.parseBoolean(element.attributeValue("includeInSummary")),
                            element.attributeValue("summaryLocation"),
                            AggregateFunctionEnum.parseFromName(element.attributeValue("summaryAggregateFunction"))));
                }
                else {
                    reportExecutionInputs.getContentAdjustments().addAdjustment(new ModifyAggregateDirective(element.attributeValue("containerXPath"),
                            element.attributeValue("columnName"),
                            AggregateFunctionEnum.parseFromName(element.attributeValue("aggregateFunction"))));
                }
            }
            else if ("addListSummary".equals(tagName)) {
                // Built on open and filled by listGroup, summarize and newDataItemExpr children;
                // it is added and the field cleared when addListSummary closes.
                addListSummaryDirective = new AddListSummaryDirective();
                addListSummaryDirective.setContainerXPath(element.attributeValue("container"));
                addListSummaryDirective.setRegularAggregateEnum(RegularAggregateEnum.parseFromName(element.attributeValue("regularAggregate")));
                addListSummaryDirective.setAggregateFunction(AggregateFunctionEnum.parseFromName(element.attributeValue("aggregateFunction")));
                addListSummaryDirective.setCssValues(element.attributeValue("css"));
                addListSummaryDirective.setIsSummaryRowAtTop(Boolean.parseBoolean(element.attributeValue("summaryRowAtTop", "false"))); // default to FALSE
                addListSummaryDirective.setIsAddOverallListSummary(Boolean.parseBoolean(element.attributeValue("addOverallListSummary", "true"))); // default to TRUE
                addListSummaryDirective.setLabel(element.attributeValue("label"));
            }
            else if ("pivotList".equals(tagName)) {
                // Column, row and measure expressions are appended from expression children as
                // each one closes.
                pivotListDirective = new PivotListDirective(element.attributeValue("container"));
            }
            else if ("addBooklet".equals(tagName)) {
                addBookletDirective = new AddBookletDirective();
                addBookletDirective.setTocName(element.attributeValue("tocName"));
                addBookletDirective.setAddToc(Boolean.parseBoolean(element.attributeValue("addToc")));
                addBookletDirective.setTocLabel(element.attributeValue("tocLabel"));
                // Each numeric attribute here must be present: an empty value gives 0, or -1 for
                // index, while a missing one throws NullPointerException on isEmpty.
                addBookletDirective.setResetPageCount(!element.attributeValue("resetPageCount").isEmpty() ? Integer.parseInt(element.attributeValue("resetPageCount")) : 0);
                addBookletDirective.setResetPageNumber(!element.attributeValue("resetPageNumber").isEmpty() ? Integer.parseInt(element.attributeValue("resetPageNumber")) : 0);
                addBookletDirective.setStartHeadingLevel(!element.attributeValue("startHeadingLevel").isEmpty() ? Integer.parseInt(element.attributeValue("startHeadingLevel")) : 0);
                try {
                    // Any exception while turning savedParameterValues into an enum value falls
                    // back to IGNORE instead of aborting the parse.
                    addBookletDirective.setSavedParameterValues(SavedParameterValuesEnum.parseFromName(element.attributeValue("savedParameterValues")));
                } catch (Exception e) {
                    addBookletDirective.setSavedParameterValues(SavedParameterValuesEnum.IGNORE);
                }
                addBookletDirective.setReferenceName(element.attributeValue("referenceName"));
                addBookletDirective.setIndex(!element.attributeValue("index").isEmpty() ? Integer.parseInt(element.attributeValue("index")) : -1);
            }
            else if ("addPageSetGroup".equals(tagName)) {
                // Page-set group attributes are read on open; the directive is added only when
                // addPageSetGroup closes.
                addPageSetGroupDirective = new AddPageSetGroupDirective();
                addPageSetGroupDirective.setPageSetName(element.attributeValue("pageSetName"));
                addPageSetGroupDirective.setGroupItem(element.attributeValue("groupItem"));
                addPageSetGroupDirective.setSortItem(element.attributeValue("sortItem"));
                addPageSetGroupDirective.setDetailSortItem(element.attributeValue("detailSortItem"));
            }
            else if ("listGroup".equals(tagName) && "addListSummary".equals(parentTagName)) {
                // Only a listGroup directly under addListSummary is taken, and its name joins the
                // directive currently open.
                addListSummaryDirective.getListGroupNames().add(element.attributeValue("name"));
            }
            else if ("convertChart".equals(tagName)) {
                reportExecutionInputs.getContentAdjustments().addAdjustment(new ConvertChartDirective(element.attributeValue("targetXpath"), CrnChartTypeEnum.parseFromName(element.attributeValue("newChartType"))));
            }
            else if ("launchPreference".equals(tagName)) {
                String launchTypeAttr = element.attributeValue("type");
                reportExecutionInputs.setLaunchPreference(new LaunchPreference(LaunchTypeEnum.parseFromName(launchTypeAttr)));
            }
            else if ("rowsPerPage".equals(tagName)) {
                // rowsPerPage and maxPages must be integers; otherwise Integer.parseInt aborts the
                // parse.
                reportExecutionInputs.setRowsPerPage(Integer.parseInt(element.attributeValue("value")));
            }
            else if ("maxPages".equals(tagName)) {
                reportExecutionInputs.setMaxPages(Integer.parseInt(element.attributeValue("value")));
            }
            else if ("maxExecutionTime".equals(tagName)) {
                                // The literal text "null" leaves the max execution time unchanged,
                                // while "300" sets 300; a missing time attribute throws
                                // NullPointerException.
                                if (!element.attributeValue("time").equals("null")) {
                    int timeAttr = Integer.parseInt(element.attributeValue("time"));
                    reportExecutionInputs.setMaxExecutionTime(timeAttr);
                }
                                
            }
            else if ("packageOverride".equals(tagName)) {
                String nameAttr = element.attributeValue("name");
                reportExecutionInputs.setPackageOverride(nameAttr);
            }
            else if ("customer-defined".equals(tagName)) {
                try {
                    // The name attribute holds a class name, loaded through this class's loader
                    // without running static initialisers; asSubclass throws ClassCastException
                    // when the class is not an AbstractCustomerDefinedReiBucket.
                    Class<? extends AbstractCustomerDefinedReiBucket> theClass = Class.forName(element.attributeValue("name"), false, ElementHandler.class.getClassLoader())
                            .asSubclass(AbstractCustomerDefinedReiBucket.class);
                    // newInstance needs an accessible no-argument constructor; the bucket is empty
                    // here and is filled from the element when customer-defined closes.
                    AbstractCustomerDefinedReiBucket customerDefinedReiBucket = theClass.newInstance();
                    reportExecutionInputs.setCustomerDefinedReiBucket(customerDefinedReiBucket);
                } catch (ClassNotFoundException e) {
                    // Each reflective failure is logged at debug level only and rethrown
                    // unchecked, which ends the parse.
                    log.debug(e.getMessage());
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    log.debug(e.getMessage());
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    log.debug(e.getMessage());
                    throw new RuntimeException(e);
                }
            }
        }

        /**
         * Applies the attributes that every delivery preference shares; enabled uses
         * Boolean.valueOf, so a missing attribute gives false.
         */
        private void parseCommonDestinationAttributes(AbstractDeliveryPreference aDeliveryPref, Element aElement) {
            aDeliveryPref.setEnabled(Boolean.valueOf(aElement.attributeValue("enabled")));

            String destinationIdAttrVal = aElement.attributeValue("destinationId");

            try {
                // Parsing validates first: "42" sets destination id 42, while a missing or
                // non-numeric value such as "abc" throws NumberFormatException, which is logged as
                // a warning and leaves the id unset instead of failing the document.
                Long.parseLong(destinationIdAttrVal);
                aDeliveryPref.setDestinationId(new Long(destinationIdAttrVal));
            }
            catch (NumberFormatException e) {
                // leaving an unset value for destinationId at this point
                log.warn(e);
            }
        }


        /**
         * This event is called after an element has been processed.  We have a dom4j Element to process the XML into domain classes.  When this event occurs,
         * the element's content has been read in.
         * @param aElementPath XML element (path) of which an element was accessed event occurred on.
         */
        public void onEnd(ElementPath aElementPath) {
            // Text-bearing elements are handled here because the element's full text and children
            // are available only once it closes.
            Element element = aElementPath.getCurrent();
            String tagName = element.getName();
            String parentTagName = element.getParent() != null ? element.getParent().getName() : "";

            // The root closes last, so for a version below 786, including documents with no
            // version attribute, every delivery preference built during the parse is discarded and
            // replaced by an empty set.
            if ("reportExecutionInputs".equals(tagName) && xmlVersion < 786) {
                log.debug("resetting DeliveryPreferenceSet, as its an upgrade from previous XML...");
                reportExecutionInputs.setDeliveryPreferences(new DeliveryPreferenceSet());
            }
            else if ("body".equals(tagName)) {
                // Text is unescaped again after the XML parser has decoded entities, so raw body
                // text "&amp;lt;b&amp;gt;" reads as "&lt;b&gt;" and is stored as "<b>".
                emailDeliveryPref.setBody(StringEscapeUtils.unescapeXml(element.getText()));
            }
            else if ("display".equals(tagName)) {
                // display and value only stage text; nothing uses it until the enclosing
                // paramValue closes.
                paramDisplayValue = StringEscapeUtils.unescapeXml(element.getText());
            }
            else if ("value".equals(tagName)) {
                paramUseValue = StringEscapeUtils.unescapeXml(element.getText());
            }
            else if ("column".equals(tagName)) {
                // Each simple filter part creates the RuntimeFilterExpression on first use, so the
                // parts may arrive in any order; column and fullQueryItemExp set the same field,
                // and whichever closes last wins.
                RuntimeFilterExpression expression = (RuntimeFilterExpression) runtimeFilter.getRuntimeFilterExpression();
                if (expression == null) {
                    expression = new RuntimeFilterExpression();
                    runtimeFilter.setRuntimeFilterExpression(expression);
                }
                expression.setFullyQualifiedQueryItemExpression(StringEscapeUtils.unescapeXml(element.getText()));
            }
            else if ("fullQueryItemExp".equals(tagName)) {
                RuntimeFilterExpression expression = (RuntimeFilterExpression) runtimeFilter.getRuntimeFilterExpression();
                if (expression == null) {
                    expression = new RuntimeFilterExpression();
                    runtimeFilter.setRuntimeFilterExpression(expression);
                }
                expression.setFullyQualifiedQueryItemExpression(StringEscapeUtils.unescapeXml(element.getText()));
            }            
            else if ("dataItemName".equals(tagName)) {
                RuntimeFilterExpression expression = (RuntimeFilterExpression) runtimeFilter.getRuntimeFilterExpression();
                if (expression == null) {
                    expression = new RuntimeFilterExpression();
                    runtimeFilter.setRuntimeFilterExpression(expression);
                }
                expression.setDataItemName(StringEscapeUtils.unescapeXml(element.getText()));
            }            
            else if ("relation".equals(tagName)) {
                RuntimeFilterExpression expression = (RuntimeFilterExpression) runtimeFilter.getRuntimeFilterExpression();
                if (expression == null) {
                    expression = new RuntimeFilterExpression();
                    runtimeFilter.setRuntimeFilterExpression(expression);
                }
                expression.setRelation(StringEscapeUtils.unescapeXml(element.getText()));
            }
            else if ("values".equals(tagName)) {
                RuntimeFilterExpression expression = (RuntimeFilterExpression) runtimeFilter.getRuntimeFilterExpression();
                if (expression == null) {
                    expression = new RuntimeFilterExpression();
                    runtimeFilter.setRuntimeFilterExpression(expression);
                }
                // values text is stored as the parser decoded it, without the extra unescapeXml
                // pass its siblings get.
                expression.setValues(element.getText());
            }
            else if ("query".equals(tagName)) {
                runtimeFilter.setQuery(StringEscapeUtils.unescapeXml(element.getText()));
            }
            else if ("complexRuntimeFilterExpression".equals(tagName)) {
                // The complex expression, built from the element's text, replaces any expression
                // already set on the current filter.
                ComplexRuntimeFilterExpression complexRuntimeFilterExpression = new ComplexRuntimeFilterExpression(element.getText());
                if (complexRuntimeFilterExpression == null) {
                    complexRuntimeFilterExpression = new ComplexRuntimeFilterExpression();
                    runtimeFilter.setRuntimeFilterExpression(complexRuntimeFilterExpression);
                }
                runtimeFilter.setRuntimeFilterExpression(complexRuntimeFilterExpression);
            }
            else if ("fuzzyValue".equals(tagName)) {
                // This method call properly applies domain rules to create a fuzzy value.
                fuzzyParamValue = currentParameter.addFuzzyValue(StringEscapeUtils.unescapeXml(element.getText()));
            }
            else if ("derivedValue".equals(tagName)) {
                // These three elements need a fuzzyValue to have closed since the last paramValue
                // closed, because paramValue closing resets fuzzyParamValue to null.
                fuzzyParamValue.setDerivedValue(StringEscapeUtils.unescapeXml(element.getText()));
            }
            else if ("derivedDisplayText".equals(tagName)) {
                fuzzyParamValue.setDerivedDisplayText(StringEscapeUtils.unescapeXml(element.getText()));
            }
            else if ("auxiliaryValue".equals(tagName)) {
                fuzzyParamValue.setAuxiliaryValue(StringEscapeUtils.unescapeXml(element.getText()));
            }
            else if ("paramValue".equals(tagName)) {
                // Range endpoints take priority: a pending start endpoint is completed and
                // attached first, else a pending end endpoint, else the staged text pair becomes a
                // discrete value of the current parameter. Having both endpoints pending is
                // rejected.
                if (currentStartRangeParameterValue != null && currentEndRangeParameterValue != null) {
                    String error = "invalid state: currentStartRangeParameterValue and currentEndRangeParameterValue cannot be !NULL at the same time";
                    log.error(error);
                    throw new RuntimeException(error);
                }
                if (currentStartRangeParameterValue != null) {
                    currentStartRangeParameterValue.setDisplayText(paramDisplayValue);
                    currentStartRangeParameterValue.setValue(paramUseValue);
                    // A start endpoint attaches only to bounded or unbounded-end values; for any
                    // other kind it is dropped when the field is cleared below.
                    if (currentReportParameterValue.isBoundedParameterValue()) {
                        ((BoundedReportParameterValue) currentReportParameterValue).setStart(currentStartRangeParameterValue);
                    }
                    else if (currentReportParameterValue.isUnboundedEndParameterValue()) {
                        ((UnboundedEndRangeParameterValue) currentReportParameterValue).setStart(currentStartRangeParameterValue);
                    }
                    currentStartRangeParameterValue = null;
                }
                else if (currentEndRangeParameterValue != null) {
                    currentEndRangeParameterValue.setDisplayText(paramDisplayValue);
                    currentEndRangeParameterValue.setValue(paramUseValue);
                    // An end endpoint attaches only to bounded or unbounded-start values.
                    if (currentReportParameterValue.isBoundedParameterValue()) {
                        ((BoundedReportParameterValue) currentReportParameterValue).setEnd(currentEndRangeParameterValue);
                    }
                    else if (currentReportParameterValue.isUnboundedStartParameterValue()) {
                        ((UnboundedStartRangeParameterValue) currentReportParameterValue).setEnd(currentEndRangeParameterValue);
                    }
                    currentEndRangeParameterValue = null;
                }
                else {
                    // This method call properly applies domain rules to create a discrete value.
                    currentParameter.addValue(paramDisplayValue, paramUseValue);
                }
                // Resetting the staged text keeps one paramValue's display or value from carrying
                // into the next when a later one omits it.
                paramDisplayValue = null;
                paramUseValue = null;
                fuzzyParamValue = null;
            }
            else if ("boundedParamValue".equals(tagName) || "unboundedEndRangeParamValue".equals(tagName) || "unboundedStartRangeParamValue".equals(tagName)) {
                // The range value is added to the parameter only now, after its endpoints were
                // attached, and all range state is cleared for the next value.
                currentParameter.getValues().add(currentReportParameterValue);
                currentReportParameterValue = null;
                currentStartRangeParameterValue = null;
                currentEndRangeParameterValue = null;
            }
            else if ("insertContentExpression".equals(tagName)) {
                // The raw element text, without unescapeXml, becomes the pending directive's new
                // column expression.
                insertContentDirective.setNewColumnExpression(element.getText());
            }
            else if ("insertContent".equals(tagName)) {
                // The field is not cleared after adding; the next insertContent start replaces it.
                reportExecutionInputs.getContentAdjustments().addAdjustment(insertContentDirective);
            }
            else if ("summarize".equals(tagName) && "addListSummary".equals(parentTagName)) {
                // refItem and newDataItemName are appended when summarize closes, after its
                // newDataItemExpr child has appended its expression; the three lists stay aligned
                // by index only when each summarize has exactly one newDataItemExpr.
                addListSummaryDirective.getSummaryColumnRefs().add(element.attributeValue("refItem"));
                addListSummaryDirective.getSummaryNewDataItemNames().add(element.attributeValue("newDataItemName"));
            }
            else if ("newDataItemExpr".equals(tagName) && "summarize".equals(parentTagName)) {
                addListSummaryDirective.getSummaryNewDataItemExpressions().add(element.getText());
            }
            else if ("addListSummary".equals(tagName)) {
                reportExecutionInputs.getContentAdjustments().addAdjustment(addListSummaryDirective);
                addListSummaryDirective = null;
            }
            else if ("expression".equals(tagName) && "columnExpressions".equals(parentTagName)) {
                // The parent's name decides which pivot list receives the expression; expression
                // elements under other parents are ignored.
                pivotListDirective.getColumnExpressions().add(element.getText());
            }
            else if ("expression".equals(tagName) && "rowExpressions".equals(parentTagName)) {
                pivotListDirective.getRowExpressions().add(element.getText());
            }
            else if ("expression".equals(tagName) && "measures".equals(parentTagName)) {
                pivotListDirective.getMeasures().add(element.getText());
            }
            else if ("bookletReportPath".equals(tagName) && "addBooklet".equals(parentTagName)) {
                // Only a bookletReportPath directly under addBooklet sets the path.
                addBookletDirective.setBookletReportPath(element.getText());
            }
            else if ("pivotList".equals(tagName)) {
                // Directives with children are added once those children have closed, and the
                // field is then set to null.
                reportExecutionInputs.getContentAdjustments().addAdjustment(pivotListDirective);
                pivotListDirective = null;
            }
            else if ("addBooklet".equals(tagName)) {
                reportExecutionInputs.getContentAdjustments().addAdjustment(addBookletDirective);
                addBookletDirective = null;
            }
            else if ("addPageSetGroup".equals(tagName)) {
                reportExecutionInputs.getContentAdjustments().addAdjustment(addPageSetGroupDirective);
                addPageSetGroupDirective = null;
            }
            else if ("customer-defined".equals(tagName)) {
                // Uses the bucket created when customer-defined opened; the bucket reads its own
                // data from the complete element, including any children.
                AbstractCustomerDefinedReiBucket bucket = reportExecutionInputs.getCustomerDefinedReiBucket();
                bucket.fromDomElement(element);
            }
        }

        /**
         * Meaningful after parse returns; null when the document had no reportExecutionInputs
         * element and no instance was supplied.
         */
        public ReportExecutionInputs getInputs() {
            return reportExecutionInputs;
        }

        /**
         * Dropping the reference makes the next reportExecutionInputs element create a new
         * instance rather than clear this one.
         */
        public void reset() {
            reportExecutionInputs = null;
        }
    }
}
