/*
 * Builds the allowed values of one report parameter by running a list report against the package
 * model. The report selects the value column, adds a display column when that differs, and applies
 * an optional raw filter. executeMultiSelect calls back createInstanceFromRow for each row, which
 * adds a display/value pair to the reportParameter created once in the constructor.
 * getAllowedValues returns that same parameter object, so each call passes every row it reads to
 * addValue on it.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.DefaultReportParameter;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.crn.ColumnReference;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnParameterSet;
import com.zennoza.rcl.crn.DataSet;
import com.zennoza.rcl.crn.ListReportWrapper;
import com.zennoza.rcl.crn.ReportFilter;
import com.zennoza.rcl.crn.dao.AbstractCrnDao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides marshalling of report parameter data from the backing crn report instance
 * @see IReportParameter
 */
public class CrnParameterValuesDao extends AbstractCrnDao {

    static private final Log log = LogFactory.getLog(CrnParameterValuesDao.class);

    private ColumnReference valueRef;
    private ColumnReference displayValueRef;
    private IReportParameter reportParameter;
    /**
     * Passed to every query; getRerParameterSet returns this same instance, so values a caller
     * puts into it apply to later getAllowedValues calls.
     */
    private CrnParameterSet rerParameterSet = new CrnParameterSet();
    private ReportFilter rawFilter;


    /**
     * Constructor
     */
    public CrnParameterValuesDao(String aParameterName,
            String aValueRef,
            String aDisplayValueRef,
            String aPackagePath,
            CrnFacade aCrnFacade) {

        super(aPackagePath, aCrnFacade);

        this.valueRef = new ColumnReference(aValueRef);
        // A null or empty display reference leaves displayValueRef null, and the value column then
        // also serves as the display text.
        this.displayValueRef = (aDisplayValueRef == null || aDisplayValueRef.equals("") ? null : new ColumnReference(aDisplayValueRef));

        this.reportParameter = new DefaultReportParameter(aParameterName);

    }


    /**
     * Constructor
     */
    public CrnParameterValuesDao(String aParameterName,
            String aValueRef,
            String aDisplayValueRef,
            String aPackagePath,
            CrnFacade aCrnFacade,
            String aRawFilterBy) {

        super(aPackagePath, aCrnFacade);

        this.valueRef = new ColumnReference(aValueRef);
        this.displayValueRef = (aDisplayValueRef == null || aDisplayValueRef.equals("") ? null : new ColumnReference(aDisplayValueRef));

        this.reportParameter = new DefaultReportParameter(aParameterName);
        
        // With no raw filter string, rawFilter stays null and getAllowedValues adds no filter.
        if (aRawFilterBy != null) {
        		this.rawFilter = new ReportFilter("raw", aRawFilterBy);
        }
    }



    /**
     * Retrieves the allowed values for the parameter for the reportPath
     */
    public IReportParameter getAllowedValues() {
        ListReportWrapper report = new ListReportWrapper(getModelPath());
        report.addColumn(valueRef);

        // For example, value "A" with display "A" adds one column, while value "A" with display
        // "B" adds both.
        if ((displayValueRef != null) && (!valueRef.equals(displayValueRef))) {
            report.addColumn(displayValueRef);
        }
        if (rawFilter != null) {
        		report.addFilter(rawFilter);
        }

        log.debug("retrieving allowed values for parameter [" + reportParameter.getName() + "], value [" + valueRef + "], display [" + displayValueRef + "]");
        List allValues = null;
        try {
            // Rows are turned into values through createInstanceFromRow; any failure is logged
            // with the generated report spec and rethrown unchecked.
            allValues = this.executeMultiSelect(report, rerParameterSet, true);
        }
        catch (Exception e) {
        		log.error("exception while trying to retrieve values [" + e.getMessage() + "], report spec was :\n\n\n" + report.getReportSpecXml() + "\n\n...", e);
            throw new RuntimeException(e);
        }

        log.debug("retrieved [" + allValues.size() + "] possible values for ");

        return reportParameter;

    }


    /**
     * Create parameter from the row of data
     * @see AbstractCrnDao#createInstanceFromRow(com.zennoza.rcl.crn.DataSet.Row)
     */
    protected Object createInstanceFromRow(DataSet.Row aRow) {
        String value = aRow.getValueFor(valueRef);

        // Display text goes first and value second: with a distinct display column, a row with
        // value "10" and display "Ten" gives addValue("Ten", "10"); otherwise it gives
        // addValue("10", "10").
        return (displayValueRef != null) && (!valueRef.equals(displayValueRef))
                ? reportParameter.addValue(aRow.getValueFor(displayValueRef), value)
                : reportParameter.addValue(value, value);
    }


    public CrnParameterSet getRerParameterSet() {
        return rerParameterSet;
    }

}
