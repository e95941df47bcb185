package com.zennoza.rcl.crn.reportspec;

import java.util.Collection;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * deepCopy is declared here because extending Cloneable alone gives callers no public clone
 * method.
 */
public interface IReportSpec extends Cloneable
{
    /**
     * Report schema namespace URIs, one per version. V1 has no minor number, and there are no
     * constants between 11.0 and 14.0.
     */
    public static final String V1 = "http://developer.cognos.com/schemas/report/1/";
    public static final String V2 = "http://developer.cognos.com/schemas/report/2.0/";
    public static final String V3 = "http://developer.cognos.com/schemas/report/3.0/";
    public static final String V4 = "http://developer.cognos.com/schemas/report/4.0/";
    public static final String V5 = "http://developer.cognos.com/schemas/report/5.0/";
    public static final String V6 = "http://developer.cognos.com/schemas/report/6.0/";
    public static final String V7 = "http://developer.cognos.com/schemas/report/7.0/";
    public static final String V8 = "http://developer.cognos.com/schemas/report/8.0/";
    public static final String V9 = "http://developer.cognos.com/schemas/report/9.0/";
    public static final String V10 = "http://developer.cognos.com/schemas/report/10.0/";
    public static final String V11 = "http://developer.cognos.com/schemas/report/11.0/";    
    public static final String V14 = "http://developer.cognos.com/schemas/report/14.0/";

    /**
     * Provides the XML schema version
     * @return Returns the XML schema version
     */
    public String getSchemaVersion();

    /**
     * Provides the package name of the CRN report
     * @return Returns the package name of the CRN report
     */
    public String getModelPath();

    /**
     * Provides the report specification XML
     * @return Returns the report specification XML
     */
    public String getReportSpecXml();

    /**
     * Provides the report specification document
     * @return Returns the report specification document
     */
    public Document getReportSpecDocument();

    /**
     * Provides a list of all objects and their containers in the report that are referencing an object
     * @return Returns a Collection of containers providing the object name and the of object type
     *         (Crosstab, Chart, or Prompt) that an object is referenced in. 
     */
    public Collection<Element> getAllSelectionElements();

    /**
     * Provides the elements that represent the query information
     * @return Returns the elements that represent the query information
     */
    public Element getQueryElement();

    /**
     * Provides the elements that represent the query data items for a report
     */
    public Collection<Element> getDataItemQueryElement();

    /**
     * Provides a deep copy of this instance
     */
    public IReportSpec deepCopy();
}
