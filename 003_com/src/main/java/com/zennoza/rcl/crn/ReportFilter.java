/*
 * Holds one named filter expression of a report, whether the filter is required, and whether it
 * applies before or after aggregation, and writes the filter out as a filter XML element. The
 * usage and application fields start at REQUIRED and AFTER_AGGREGATION, so a filter built from
 * only a name and an expression is a required summary filter. JAXB reads and writes the four
 * properties through the annotated getters and setters.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.crn.config.EnumerationAdapter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * ReportFilter
 *
 */
@XmlRootElement
public class ReportFilter implements Serializable {

    private String name;
    private String filterExpression;
    private FilterUsageEnum usage = FilterUsageEnum.REQUIRED;
    private FilterApplicationEnum application = FilterApplicationEnum.AFTER_AGGREGATION;

    public ReportFilter(String aName, String aFilterExpression) {
        name = aName;
        filterExpression = aFilterExpression;
    }

    public ReportFilter(String aName, String aFilterExpression, FilterUsageEnum aUsage) {
        name = aName;
        filterExpression = aFilterExpression;
        usage = aUsage;
    }

    /**
     * The boolean picks the application: true gives AFTER_AGGREGATION, which isSummary reports as
     * true, and false gives BEFORE_AGGREGATION.
     */
    public ReportFilter(String aName, String aFilterExpression, FilterUsageEnum aUsage, boolean aIsSummary) {
        name = aName;
        filterExpression = aFilterExpression;
        usage = aUsage;
        application = aIsSummary ? FilterApplicationEnum.AFTER_AGGREGATION : FilterApplicationEnum.BEFORE_AGGREGATION;
    }

    /**
     * Leaves name and expression null but keeps the REQUIRED and AFTER_AGGREGATION defaults set on
     * the fields.
     */
    ReportFilter() {
    }

    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    @XmlAttribute
    public String getFilterExpression() {
        return filterExpression;
    }

    public void setFilterExpression(String aFilterExpression) {
        filterExpression = aFilterExpression;
    }


    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public FilterUsageEnum getUsage() {
        return usage;
    }

    public void setUsage(FilterUsageEnum aUsage) {
        usage = aUsage;
    }

    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public FilterApplicationEnum getApplication() {
        return application;
    }

    public void setApplication(FilterApplicationEnum aApplication) {
        application = aApplication;
    }

    public boolean equals(Object anObject) {
        if (this == anObject)
            return true;

        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a plain ReportFilter. All four fields must match, and two nulls count as equal.
        if ((anObject == null) || (getClass() != anObject.getClass()))
            return false;

        final ReportFilter that = (ReportFilter) anObject;

        if (application != null ? !application.equals(that.application) : that.application != null)
            return false;

        if (filterExpression != null ? !filterExpression.equals(that.filterExpression) : that.filterExpression != null)
            return false;

        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;

        if (usage != null ? !usage.equals(that.usage) : that.usage != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result;

        // Hashes the same four fields that equals compares, so equal filters get equal hashes.
        // Each step multiplies the running result by 29 and adds the next field's hash, and a null
        // field adds 0.
        result = ((name != null) ? name.hashCode() : 0);
        result = 29 * result + ((filterExpression != null) ? filterExpression.hashCode() : 0);
        result = 29 * result + ((usage != null) ? usage.hashCode() : 0);
        result = 29 * result + ((application != null) ? application.hashCode() : 0);

        return result;
    }

    /**
     * <p>Returns the complete XML representation for this object.</p>
     *
     * @return String
     */
    public String toXml() {
        // The name and the usage name are XML-escaped, but the application name is written as is,
        // and the expression goes unescaped inside CDATA. Usage and application must be non-null,
        // or getName throws a NullPointerException.
        return new StringBuilder()
                .append("<filter name=\"")
                .append(StringEscapeUtils.escapeXml(name)).append("\"")
                .append(" usage=\"")
                .append(StringEscapeUtils.escapeXml(usage.getName())).append("\"")
                .append(" application=\"")
                .append(application.getName()).append("\">")
                .append("<![CDATA[")
                .append(filterExpression)
                .append("]]>")
                .append("</filter>")
                .toString();
    }

    /**
     * True only for AFTER_AGGREGATION; a null application gives false.
     */
    public boolean isSummary() {
        return FilterApplicationEnum.AFTER_AGGREGATION.equals(application);
    }
}
