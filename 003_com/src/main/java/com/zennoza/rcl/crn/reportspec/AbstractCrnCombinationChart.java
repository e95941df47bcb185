/*
 * Holds a combination chart's category list, series list and measure, filled lazily from the chart
 * report spec. Each getter calls ensureLazyFieldsArePresent, which runs the subclass's
 * parseChartDetails only while measure is null.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.CrnReport;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractCrnCombinationChart extends AbstractCoarseGrainedVisualElement {

    private static final Log log = LogFactory.getLog(AbstractCrnCombinationChart.class);

    protected List category; // category expressions from the chart report spec.
    protected List series;   // series expressions from the chart report spec.
    private QueryItemRef measure;   


    public AbstractCrnCombinationChart(CrnReport aParentReport, String anXpath, String aName, String aQueryName) {
        super(aParentReport, anXpath, aName,aQueryName);
    }

    public List getCategory() {
        ensureLazyFieldsArePresent();
        return category;
    }

    public List getSeries() {
        ensureLazyFieldsArePresent();
        return series;
    }

    public QueryItemRef getMeasure() {
        ensureLazyFieldsArePresent();
        return measure;
    }

    /**
     * A non-null measure set here stops later getters from parsing, so category and series keep
     * whatever values they already had.
     */
    public void setMeasure(QueryItemRef aMeasure) {
        this.measure = aMeasure;
    }

    /**
     * Only measure is checked, so parseChartDetails must set it, or every getter call parses
     * again.
     */
    protected void ensureLazyFieldsArePresent() {
        if (measure == null)
            parseChartDetails();
    }

    /**
     * Parse new values from the chart report spec.
     */
    protected abstract void parseChartDetails();

}
