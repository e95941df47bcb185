package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Simple class used to store the user's overall ordered-set of overridden sorts.
 * This will be used to override the original report's definition, and also to
 * store the specific order used for later use.
 */
@XmlRootElement
public class ContainerSortOverrides implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Path of the container; its last step decides whether the overrides go to a list or to a
     * crosstab.
     */
    private String containerXpath;
    // - This is the list of _all_ sort orders, although there may be overlapping
    // data items here - for example, an <ascending> entry followed by a <descending>
    // entry for the same dataItem in the same container...
    private List<SortOverride> sortOverrides = new ArrayList<SortOverride>();

    public ContainerSortOverrides(String aContainerName) {
        this.containerXpath = aContainerName;
    }

    /**
     * No-argument constructor for JAXB; containerXpath stays null until setContainerXpath is
     * called.
     */
    @SuppressWarnings("unused")
    ContainerSortOverrides() {
        ;// JAXB Support
    }

    public void addSortOverride(SortOverride aSortOverride) {
        this.sortOverrides.add(aSortOverride);
    }

    @XmlAttribute
    public String getContainerXpath() {
        return containerXpath;
    }

    public void setContainerXpath(String aContainerXpath) {
        this.containerXpath = aContainerXpath;
    }

    @XmlElement
    public List<SortOverride> getSortOverrides() {
        return sortOverrides;
    }

    public void setSortOverrides(List<SortOverride> aSortOverrides) {
        this.sortOverrides = aSortOverrides;
    }

    /**
     * @see SortOverride#bySortOrderComparator
     */
    public void sort() {
        Collections.sort(this.sortOverrides, SortOverride.bySortOrderComparator);
    }

    public void applyToReportSpec(Document aReportSpec, CrnFacade aCrnFacade) {

        // Wraps the document in a transient report named "transient" and applies the overrides to
        // it.
        CrnReport report = CrnReport.createTransientInstance("transient",
                        aReportSpec, aCrnFacade);

        applyToReport(report);
    }

    public void applyToReport(CrnReport aReport) {

        // The list is sorted on every apply, before resetSorts receives it.
        sort();

        // The substring drops the first slash, so the test text is "/list". List is checked first,
        // and a path that matches neither type changes nothing.
        if (checkReportPath("//list".substring(1))) {
            CrnList listObject = aReport.getListObject(this.containerXpath);
            listObject.resetSorts(this.sortOverrides);
        } else if (checkReportPath("//crosstab".substring(1))) {
            CrnCrosstab crossTabObject = aReport.getCrosstabObject(this.containerXpath);
            crossTabObject.resetSorts(this.sortOverrides);
        }
    }

    /**
     * True when the last occurrence of the text starts at the last slash, that is, when the final
     * step begins with it. For "/a/list" both indexes are 2, so it is true; for "/a/list/b" the
     * last slash is at 7, so it is false. A final step such as "listX" also passes.
     */
    private boolean checkReportPath(String aReportTypeString) {
        if (StringUtils.contains(this.containerXpath, aReportTypeString)) {
            int startIndex = StringUtils.lastIndexOf(this.containerXpath, aReportTypeString);
            int lastIndex = StringUtils.lastIndexOf(this.containerXpath, "/");
            if (startIndex == lastIndex) {
                return true;
            }
        }
        return false;
    }

    public Element toDomElement(Element aParent) {
        Element containerSortOverrides = aParent
                .addElement("containerSortOverrides")
                .addAttribute("xpath", this.containerXpath);

        // Each override adds its own child element, in the current list order.
        for (Iterator itor = sortOverrides.iterator(); itor.hasNext();) {
            ((SortOverride) itor.next()).toDomElement(containerSortOverrides);
        }

        return containerSortOverrides;
    }

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (anObject == null || getClass() != anObject.getClass()) return false;

        ContainerSortOverrides that = (ContainerSortOverrides) anObject;

        // List equality depends on order, so the same overrides in another order are not equal.
        if (containerXpath != null ? !containerXpath.equals(that.containerXpath) : that.containerXpath != null) return false;
        if (sortOverrides != null ? !sortOverrides.equals(that.sortOverrides) : that.sortOverrides != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = containerXpath != null ? containerXpath.hashCode() : 0;
        result = 29 * result + (sortOverrides != null ? sortOverrides.hashCode() : 0);
        return result;
    }
}
