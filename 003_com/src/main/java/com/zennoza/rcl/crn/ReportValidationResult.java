/*
 * Records the validation outcome of one report specification, identified by its xpath, and sorts
 * an XML failure reason into error and warning sets for four categories. The three-argument
 * constructor stores the reason and parses it at once, filling the layout, query selection, filter
 * and other sets; the one-argument constructor leaves every set empty. isValid combines the raw
 * reason, the error and warning sets and the failOnWarning flag. The getters hand out list copies
 * of the sets.
 */
package com.zennoza.rcl.crn;

import java.io.StringReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * ReportValidationResult
 *
 *
 */
public class ReportValidationResult implements Serializable {
    private final static Log log = LogFactory.getLog(ReportValidationResult.class);


    /**
     * The relative path of this report specification within the repository
     */
    private String xpath;

    /**
     * Linked hash sets keep messages in the order they were first added and drop repeated texts,
     * so two identical titles count only once.
     */
    private Set layoutErrors = new LinkedHashSet();
    private Set querySelectionErrors = new LinkedHashSet();
    private Set filterErrors = new LinkedHashSet();
    private Set otherErrors = new LinkedHashSet();

    private Set layoutWarnings = new LinkedHashSet();
    private Set querySelectionWarnings = new LinkedHashSet();
    private Set filterWarnings = new LinkedHashSet();
    private Set otherWarnings = new LinkedHashSet();

    private CrnParameterSet parametersUsed;
    private String failureReason;
    /**
     * When true, warnings alone make isValid return false; the one-argument constructor keeps this
     * default.
     */
    private boolean failOnWarning = true;

    /**
     * <p>
     * Simple constructor, used if/when no error was encountered.
     * </p>
     *
     * @param anXpath
     */
    public ReportValidationResult(String anXpath) {
        xpath = anXpath;
    }


    /**
     * <p>
     * Constructor used to represent the report still being invalid - the aFailureReason MUST include the failure
     * detail.
     * </p>
     *
     * @param anXpath
     * @param aFailureReason
     * @param aFailOnWarning
     */
    public ReportValidationResult(String anXpath, String aFailureReason, boolean aFailOnWarning) {
        // A null reason makes Validate throw an IllegalArgumentException before any field is set.
        Validate.notNull(aFailureReason);

        xpath = anXpath;
        failOnWarning  = aFailOnWarning;
        failureReason = aFailureReason;
        // Parsing must come after the assignments above, because it reads failureReason and fills
        // the sets.
        parseValidationErrorDetails();
    }


    /**
     * <p>
     * Parses the XML failure reason and sorts its messages into the layout, query selection, filter and
     * other error and warning sets.
     * </p>
     */
    protected void parseValidationErrorDetails() {
        try {
            SAXReader xmlReader = new SAXReader();
            // the failure reason is not trusted, so external entities are not resolved
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            StringReader memStream = new StringReader(failureReason);
            Document errorDocument = xmlReader.read(memStream);
            Element defectElement = errorDocument.getRootElement();
            // Holds the top-level children of the root. Each category block handled below is
            // removed from this list, so the final loop only sees elements that matched no
            // category.
            List defectList = defectElement.elements();

            // Reads only message elements directly under layoutProblems/messages. A severity
            // attribute equal to "warning" files the title attribute as a warning, and any other
            // or missing severity files it as an error.
            Element errorElement = (Element) defectElement.selectSingleNode("layoutProblems/messages");
            if (errorElement != null) {
                List documentList = errorElement.elements("message");
                for (int i = 0; i < documentList.size(); i++) {
                    Element message = (Element) documentList.get(i);
                    if ("warning".equals(message.attributeValue("severity"))) {
                        layoutWarnings.add(message.attributeValue("title"));
                    } else {
                        layoutErrors.add(message.attributeValue("title"));
                    }
                }
                // Removes layoutProblems, the parent of the messages element, from the list of
                // unhandled top-level elements so the final loop does not add it again.
                defectList.remove(errorElement.getParent());
            }

            errorElement = (Element) defectElement.selectSingleNode("queryProblems");
            if (errorElement != null) {
                // Reads message descendants at any depth under queryProblems and routes each one
                // by its location attribute. These messages store their element text, not a title
                // attribute.
                List documentList = errorElement.selectNodes("descendant::message");
                for (int i = 0; i < documentList.size(); i++) {
                    Element currentElement = (Element) documentList.get(i);
                    // A missing location defaults to the empty string, whose indexOf is -1, so the
                    // message goes to the other sets. The path must start after the first
                    // character; for example, "/report/query/selection" gives index 8 and counts
                    // as a selection problem.
                    if (currentElement.attributeValue("location", "").indexOf("query/selection") > 0) {
                        if ("warning".equals(currentElement.attributeValue("severity"))) {
                            querySelectionWarnings.add(currentElement.getText());
                        } else {
                            querySelectionErrors.add(currentElement.getText());
                        }
                    } else if ((currentElement.attributeValue("location", "").indexOf("query/summaryFilters") > 0) ||
                               (currentElement.attributeValue("location", "").indexOf("query/detailFilters") > 0))
                    {
                        if ("warning".equals(currentElement.attributeValue("severity"))) {
                            filterWarnings.add(currentElement.getText());
                        } else {
                            filterErrors.add(currentElement.getText());
                        }
                    } else {
                        if ("warning".equals(currentElement.attributeValue("severity"))) {
                            otherWarnings.add(currentElement.getText());
                        } else {
                            otherErrors.add(currentElement.getText());
                        }
                    }
                }
                defectList.remove(errorElement);
            }

            // Treats every remaining top-level element, such as one with an unrecognised name, as
            // an error holding its text, without checking severity.
            if (defectList.size() > 0) {
                for (int i = 0; i < defectList.size(); i++) {
                    Element currentElement = (Element) defectList.get(i);
                    otherErrors.add(currentElement.getText());
                }
            }

        } catch (Exception e) {
            // Logs and swallows any parse failure, including a malformed reason, so the
            // constructor still returns and the sets keep whatever was added before the failure.
            log.error("failed to parse validation result details [" + e.getMessage() + "], " +
                        "the raw failure reason was : \n\n" +
                        failureReason + "\n\n...", e);
        }
    }


    /**
     * @return the raw failure reason, or null if none was given
     */
    public String getFailureReason() {
        return failureReason;
    }


    public boolean isValid() {
        // A non-null failure reason alone makes the result invalid, even when parsing found only
        // warnings and failOnWarning is false. With no reason and empty sets, the result is valid.
        return (failureReason == null) && ! hasErrors() && (! failOnWarning || ! hasWarnings());
    }


    public String getXpath() {
        return xpath;
    }


    public List getLayoutErrors() {
        // Each call returns a new list, so a caller changing it does not alter this result.
        return new ArrayList(layoutErrors);
    }


    public List getQuerySelectionErrors() {
        return new ArrayList(querySelectionErrors);
    }


    public List getFilterErrors() {
        return new ArrayList(filterErrors);
    }


    public List getOtherErrors() {
        return new ArrayList(otherErrors);
    }

    public List getLayoutWarnings() {
        return new ArrayList(layoutWarnings);
    }


    public List getQuerySelectionWarnings() {
        return new ArrayList(querySelectionWarnings);
    }


    public List getFilterWarnings() {
        return new ArrayList(filterWarnings);
    }


    public List getOtherWarnings() {
        return new ArrayList(otherWarnings);
    }

    public boolean hasErrors() {
        return ! (layoutErrors.isEmpty() && querySelectionErrors.isEmpty() && filterErrors.isEmpty() && otherErrors.isEmpty());
    }


    public boolean hasWarnings() {
        return ! (layoutWarnings.isEmpty() && querySelectionWarnings.isEmpty() && filterWarnings.isEmpty() && otherWarnings.isEmpty());
    }


    public CrnParameterSet getParametersUsed() {
        return parametersUsed;
    }


    public void setParametersUsed(CrnParameterSet aParametersUsed) {
        parametersUsed = aParametersUsed;
    }


    /**
     * {@inheritDoc}
     */
    public String toString() {
        return "ReportValidationResult{" +
                    "xpath='" + xpath + "'" +
                    ", failureReason='" + failureReason + "'" +
                    ", valid=" + isValid() +
                "}";
    }

}
