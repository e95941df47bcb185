/*
 * Merges several report specs into one document. A skeleton report with empty queries, pages,
 * class styles and XML attributes is parsed up front. Each addSpec call first prefixes the spec's
 * ?name? parameters, then passes five running counters to the wrapper's make...Unique methods and
 * keeps what each returns for the next spec. All queries are copied. Page contents are appended to
 * the current page unless a break was requested. The model path, class styles and XML attributes
 * come only from the first spec that has them. getCombinedSpec removes empty sections from the
 * document itself, so it belongs after the last addSpec.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

class CompositeSpecBuilder implements Serializable {

    private final static Log log = LogFactory.getLog(CompositeSpecBuilder.class);
    /**
     * Set by addPageBreak and cleared once the next page with content has started a new output
     * page.
     */
    private boolean breakNextPage = false;
    Collection sourceReports = new ArrayList();
    /**
     * Running counters handed to the wrapper on each addSpec and replaced by the value it returns.
     */
    private int queryIndex = 0;
    private int variableIndex = 0;
    private int pageIndex = 0;
    private int listIndex = 0;
    private int crosstabIndex = 0;
    private Document xmlDocument;
    private Element rootReport;
    private Element querySet;
    private Element pageSet;
    /**
     * Contents element of the output page now being filled; null until the first page with content
     * has been copied.
     */
    private Element currentPageContents;
    private Element modelConnection;
    private Element classStyles;
    private Element xmlAttributes;
    private Set parameterNames = new HashSet();
    /**
     * Reluctant match between two question marks: in "?year? and ?month?" it finds year and month
     * separately, not one long span.
     */
    private final Pattern parameterPattern = Pattern.compile("\\?(.+?)\\?");

    public CompositeSpecBuilder() {
        try {
            String baseSpec = "<report xmlns=\"http://developer.cognos.com/schemas/report/12.0/\" expressionLocale=\"en-us\">\n" +
                    "  <queries/>\n" +
                    "  <layouts>\n" +
                    "    <layout>\n" +
                    "      <reportPages>\n" +
                    "      </reportPages>\n" +
                    "    </layout>\n" +
                    "  </layouts>\n" +
                    "  <classStyles/>\n" +
                    "  <XMLAttributes/>\n" +
                    "</report>";

            xmlDocument = DocumentHelper.parseText(baseSpec);
            // The XPath tests name() because the skeleton declares a default namespace, which a
            // bare step such as /report would not match.
            rootReport = (Element) xmlDocument.selectSingleNode("/*[name() = 'report']");
            querySet = (Element) xmlDocument.selectSingleNode("/*[name() = 'report']/*[name() = 'queries']");
            pageSet = (Element) xmlDocument.selectSingleNode("/*[name() = 'report']/*[name() = 'layouts']/*[name() = 'layout']/*[name() = 'reportPages']");
            classStyles = (Element) xmlDocument.selectSingleNode("/*[name() = 'report']/*[name() = 'classStyles']");
            xmlAttributes = (Element) xmlDocument.selectSingleNode("/*[name() = 'report']/*[name() = 'XMLAttributes']");
        } catch (Exception anException) {
            // A parse failure is logged and rethrown unchecked, so the constructor never returns a
            // partly set-up builder.
            log.error(anException.getMessage(), anException);
            throw new RuntimeException(anException);
        }
    }

    public String getCombinedSpec() {
        // Sections with no child elements are removed, for example queries when no spec had any,
        // so the output carries no empty section.
        pruneIfEmpty(querySet);
        pruneIfEmpty(pageSet);
        pruneIfEmpty(xmlAttributes);
        pruneIfEmpty(classStyles);
        // Removes empty default-namespace declarations from the serialized text, then
        // removeFirstLine drops the XML declaration line written before the root.
        return removeFirstLine(xmlDocument.asXML().replace("xmlns=\"\"", ""));
    }

    public void addSpec(String aSpec, String aParameterPrefix) {
        // Prefixing runs first on the raw text, so the wrapper and everything copied from it
        // already carry the new parameter names.
        aSpec = prefixParameterNames(aSpec, aParameterPrefix);
        ReportSpecWrapper wrapper = new ReportSpecWrapper(aSpec);
        queryIndex = wrapper.makeQueryNamesUnique(queryIndex);
        variableIndex = wrapper.makeVariableNamesUnique(variableIndex);
        pageIndex = wrapper.makePageNamesUnique(pageIndex);
        listIndex = wrapper.makeListNamesUnique(listIndex);
        crosstabIndex = wrapper.makeCrosstabNamesUnique(crosstabIndex);
        sourceReports.add(wrapper);

        // Only the first spec with a model connection string sets modelPath; connection strings
        // from later specs are not used.
        if (modelConnection == null) {
            String modelConnectionString = wrapper.getModelConnectionString();
            if (modelConnectionString != null) {
                modelConnection = rootReport.addElement("modelPath");
                modelConnection.setText(modelConnectionString);
            }
        }
        addQueries(wrapper);
        addPages(wrapper);
        // Class styles and XML attributes come from the first spec that has any and are skipped
        // for every later spec.
        if (classStyles.elements().isEmpty()) {
            addStyleClasses(wrapper);
        }
        if (xmlAttributes.elements().isEmpty()) {
            addXmlAttributes(wrapper);
        }
    }

    /**
     * Makes the next page with content start a new output page instead of being merged into the
     * current one.
     */
    public void addPageBreak() {
        breakNextPage = true;
    }

    // rewrites each ?name? parameter reference to ?<prefix>name?
    private String prefixParameterNames(String aSpec, String aParameterPrefix) {
        // A null or empty spec is returned as it is.
        if (StringUtils.isEmpty(aSpec)) {
            return aSpec;
        }
        Matcher m = parameterPattern.matcher(aSpec);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps a $ or \ in the prefix or name from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement("?" + aParameterPrefix + m.group(1) + "?"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private void addXmlAttributes(ReportSpecWrapper aReportSpecWrapper) {
        for (Iterator xmlAttrIterator = aReportSpecWrapper.getXmlAttributes().iterator(); xmlAttrIterator.hasNext();) {
            Element eachVariableNode = (Element) xmlAttrIterator.next();
            // createCopy gives an unattached node, which can be added here while the original
            // stays in its source spec.
            xmlAttributes.add(eachVariableNode.createCopy());
        }
    }

    private void addStyleClasses(ReportSpecWrapper aReportSpecWrapper) {
        for (Iterator styleClassIterator = aReportSpecWrapper.getStyleClassNodes().iterator(); styleClassIterator.hasNext();) {
            Element eachVariableNode = (Element) styleClassIterator.next();
            classStyles.add(eachVariableNode.createCopy());
        }
    }

    private void pruneIfEmpty(Element anElement) {
        // Counts only child elements, so a section that holds just whitespace text is still
        // removed.
        if (anElement.elements().size() < 1) {
            anElement.getParent().remove(anElement);
        }
    }

    private void addPages(ReportSpecWrapper aReportSpecWrapper) {
        for (Iterator pageIterator = aReportSpecWrapper.getPageNodes().iterator(); pageIterator.hasNext();) {
            Element eachPageNode = (Element) pageIterator.next();
            // Pages whose body has no content elements are skipped entirely.
            List pageContents = eachPageNode.selectNodes("pageBody/contents/child::*");
            if (pageContents != null && pageContents.size() > 0) {
                // The first page with content, or the first after a break, is copied whole and
                // becomes the page later content joins. Other pages contribute only their
                // contents, appended in order, and the rest of each such page is dropped.
                if (breakNextPage || currentPageContents == null) {
                    Element pageCopy = eachPageNode.createCopy();
                    pageSet.add(pageCopy);
                    currentPageContents = (Element) pageCopy.selectSingleNode("pageBody/contents");
                    breakNextPage = false;
                } else {
                    for (Iterator contentIterator = pageContents.iterator(); contentIterator.hasNext();) {
                        Element curElement = (Element) contentIterator.next();
                        currentPageContents.add(curElement.createCopy());
                    }
                }
            }
        }
    }

    private void addQueries(ReportSpecWrapper aReportSpecWrapper) {
        for (Iterator queryIterator = aReportSpecWrapper.getQueryNodes().iterator(); queryIterator.hasNext();) {
            Element eachQueryNode = (Element) queryIterator.next();
            Element result = eachQueryNode.createCopy();
            querySet.add(result);
        }
    }

    private String removeFirstLine(String aString) {
        // With no newline, indexOf gives -1, so the whole string is returned.
        return aString.substring(aString.indexOf("\n") + 1);
    }
}
