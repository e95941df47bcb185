package com.zennoza.rcl.crn.dao;

import com.zennoza.ftl.util.dao.DaoCreationContext;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnParameterSet;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnReportExecutionRequest;
import com.zennoza.rcl.crn.DataSet;
import com.zennoza.rcl.crn.ListReportWrapper;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.ResponseKey;
import com.zennoza.rcl.crn.RunSpecificationReportExecutionResponse;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class provides a framework on which to build data access objects based upon CRN reports.  The intention is the 
 * derived classes will include business oriented methods for getting data out of CRN and marshalling that data into (statically typed) DTO classes
 * instead of exposing their clients to the generic aspects of working with CRN report data in a tabular/dynamic fashion.
 * <p>
 * The derived class can define any data access/manipulation methods they desire, but the primary piece of functionality that the 
 * derived class must implement is {@link #createInstanceFromRow(DataSet.Row)}, which marshals a single rows worth of data from a report into a target transfer object.
 * <p>
 * Further, this class defines several methods the children may find convenient when extracting data from reports, those methods marked 
 * 'protected'. 
 * <p>
 * In general, this style of transfer object centric report processing is for report instances that return multiple column (tabular) data from CRN.  
 * 
 * @see DaoCreationContext
 */
public abstract class AbstractCrnDao {

    private static final Log log = LogFactory.getLog(AbstractCrnDao.class);
    
    
    /** Key in a {@link DaoCreationContext} to provide an instance of {@link CrnFacade} */
    public static final String CRN_FACADE_KEY = "CrnFacade";

    /** Key in a {@link DaoCreationContext} to provide the {@link String} path to the model file */
    public static final String MODEL_PATH_KEY = "ModelPath";

    
    
    private String modelPath;
    private CrnFacade crnFacade;
    
    /**
     * Constructs the DAO instance against a location of a model file on the classpath.
     * 
     * @param aModelPath a classpath location (e.g. com/zennoza/rcl/myapp/MySpecification.jrxml) on which a CRN model can be located and loaded
     * @param aCrnFacade the {@link CrnFacade} bound to target the specific configured CRN environment that this DAO will be bound to using
     */
    protected AbstractCrnDao(String aModelPath, CrnFacade aCrnFacade) {
        this.modelPath = aModelPath;
        this.crnFacade = aCrnFacade;
    }

    /**
     * First constructor level that is passed a {@link DaoCreationContext} holding everything required to construct an instance
     * @param aContext all input parameters required
     * @param aCrnFacade property is set from this parameter
     */
    protected AbstractCrnDao(DaoCreationContext aContext, CrnFacade aCrnFacade) {
        this.crnFacade = aCrnFacade;
        // The model path is required in the context and must be a String, or the cast fails.
        this.modelPath = (String)aContext.getRequiredProperty(MODEL_PATH_KEY);
    }

    /**
     * Gets the classpath location where the model file is located.
     * @return location of the model file
     */
    public String getModelPath() {
        return this.modelPath;
    }

    /**
     * Executes a multiple {@link DataSet.Row} returning report, where the columns returned from the report each correspond to a property 
     * value in a transfer object.  Uses an empty parameter set, no scan for missing parameters and the US locale.
     * The result of this call is populated into a <i>List</i> of objects constructed via the method 
     * {@link #createInstanceFromRow(DataSet.Row)}.
     *  
     * @param aReportWrapper a wrapper instance that has already had its definition location set
     * @return the created list of transfer objects, with property values populated from the rows resulting from this execution
     */
    protected List executeMultiSelect(final ListReportWrapper aReportWrapper) {
        // Empty parameters, no parameter scan, US locale.
        return executeMultiSelect(aReportWrapper, new CrnParameterSet(), Locale.US);
    }

    /**
     * Executes a multiple {@link DataSet.Row} returning report in the given locale, without scanning for missing parameters.
     *  
     * @param aReportWrapper a wrapper instance that has already had its definition location set
     * @param aParams specifies the parameter values to populate into the report
     * @param aLocale the output locale of the report
     * @return the created list of transfer objects, with property values populated from the rows resulting from this execution
     */
    protected List executeMultiSelect(final ListReportWrapper aReportWrapper, final CrnParameterSet aParams, final Locale aLocale) {
        // Scanning for missing parameters is off.
        return executeMultiSelect(aReportWrapper, aParams, false, aLocale);
    }

    /**
     * Executes a multiple {@link DataSet.Row} returning report, where the columns returned from the report each correspond to a property 
     * value in a transfer object.  Invokes a call to {@link #executeMultiSelect(ListReportWrapper, CrnParameterSet, boolean)} with the param 
     * <i>aScanForMissingParams</i> set to <i>false</i>, deferring interrogation of the report specification model entirely to the 
     * remote CRN.
     *  
     * @param aReportWrapper a wrapper instance that has already had its definition location set
     * @param aParams specifies the parameter values to populate into the report
     * @return the created list of transfer objects, with property values populated from the rows resulting from this execution
     * @see #executeMultiSelect(ListReportWrapper, CrnParameterSet, boolean)
     */
    protected List executeMultiSelect(final ListReportWrapper aReportWrapper, final CrnParameterSet aParams) {
        // Also uses the US locale.
        return executeMultiSelect(aReportWrapper, aParams, false);
    }

    /**
     * Executes a multiple {@link DataSet.Row} returning report in the US locale.
     * 
     * @param aReportWrapper a wrapper instance that has already had its definition location set
     * @param aParams specifies the parameter values to populate into the report
     * @param aScanForMissingParams provide <i>true</i> if the model should be scanned for parameters to populate, <i>false</i> otherwise
     * @return the created list of transfer objects, with property values populated from the rows resulting from this execution
     */
    protected List executeMultiSelect(final ListReportWrapper aReportWrapper, final CrnParameterSet aParams, final boolean aScanForMissingParams) {
        return executeMultiSelect(aReportWrapper, aParams, aScanForMissingParams, Locale.US);
    }

    /**
     * Executes a multiple {@link DataSet.Row} returning report, where the columns returned from the report each correspond to a property 
     * value in a transfer object.  Allows derived classes to indicate when a scan of the report specification model is to be done prior to report execution.
     * When enabled, dummy values are added to the parameter set for required parameters that are missing.
     * 
     * @param aReportWrapper a wrapper instance that has already had its definition location set
     * @param aParams specifies the parameter values to populate into the report
     * @param aScanForMissingParams provide <i>true</i> if the model should be scanned for parameters to populate, <i>false</i> otherwise
     * @param aLocale the output locale of the report
     * @return the created list of transfer objects, with property values populated from the rows resulting from this execution
     */
    protected List executeMultiSelect(final ListReportWrapper aReportWrapper, final CrnParameterSet aParams, final boolean aScanForMissingParams,
            final Locale aLocale) {
        // A fresh transient report for each call, so no report state carries over between
        // executions.
        CrnReport crnReport = CrnReport.createTransientInstance("dao-generated-report", this.crnFacade);
        crnReport.setSpecification(aReportWrapper.getReportSpecXml());
        // When scanning, dummy values are added to the caller's own parameter set, so the caller
        // sees them afterwards.
        if (aScanForMissingParams) { 
            log.debug("scanning for additional report parameters");
            crnReport.addDummyValuesForRequiredParametersThatAreMissing(aParams); 
        }
        
        CrnReportExecutionRequest execRequest = new CrnReportExecutionRequest(crnReport);
        // Only XML output is requested, because the same XML response key is read back below.
        execRequest.addOutputFormat(OutputFormatEnum.XML);
        execRequest.setParameterSet(aParams);
        execRequest.addOutputLocale(aLocale);
        
        // execute the report, returning the HTTP stream result or throwing an exception upon failure
        RunSpecificationReportExecutionResponse execResult = execRequest.executeSpecification();
        
        // Final so the row processor can add to it; rows are appended in the order the data set
        // delivers them.
        final List results = new ArrayList();
        
        DataSet.RowProcessor processor = new DataSet.RowProcessor() {
           public void processRow(final DataSet.Row aRow) {
               Object instance = createInstanceFromRow(aRow);
               results.add(instance);
           } 
        };
        
        // parse the XML data set using a dataset instance instead of building DOM4J Document
        try {
            // Streams the response as UTF-8 without building the whole document in memory.
            DataSet dataSet = DataSet.createInstance(new InputStreamReader(execResult.getRawOutputDataAsHttpStream(new ResponseKey(OutputFormatEnum.XML)),"UTF-8"), processor);
            log.debug("derived class [" + getClass().getName() + "] - dataSet generated [" + dataSet.getTotalRowCount() + "] total rows");
        }
        catch (Exception e) {
            log.error("exception occurred while trying to process xml output data [" + e.getMessage() + "].", e);
            String xmlOutput = null;
            try {
                log.info("failed to read XML output as stream, will now load it as string (for easier debugging)");
                // Rows added before the failure are dropped so the retry does not list them twice.
                results.clear();
                // Reads the same response key a second time, this time fully into a string so it
                // can be logged before parsing.
                xmlOutput = IOUtils.toString(execResult.getRawOutputDataAsHttpStream(new ResponseKey(OutputFormatEnum.XML)), "UTF-8");
                log.debug("xml output is : \n\n" + xmlOutput + "\n\n.");
                DataSet dataSet = DataSet.createInstanceFromXmlString(xmlOutput, processor);
                log.debug("derived class [" + getClass().getName() + "] - dataSet generated [" + dataSet.getTotalRowCount() + "] total rows");
            } catch (Exception e2) {
                log.error("exception occurred while trying to process xml output data [" + e2.getMessage() + "].", e2);
                // Only a failure of this second attempt reaches the caller; the first is just
                // logged.
                throw new RuntimeException(e2);
            }
        }        
        // Empty, not null, when the report returns no rows.
        return results;
    }
    
    /**
     * Derived classes must implement this method to define the magic of constructing an instance 
     * of a transfer object given a single row of input data passed as an input parameter.
     * @param aRow a single row of data returned from CRN by report execution
     * @return the single object result from the conversion of data from the row.
     */
    protected abstract Object createInstanceFromRow(final DataSet.Row aRow);    
}
