/*
 * Wraps a raw IBaseReport, adding lazy access to its parameter set and a base-report property list
 * on top of the general UI-object wrapper. getParameterSet loads the parameters from the raw
 * object on first use, or starts an empty set, and caches it; setParameterSet replaces that cache.
 * Before a save, willSaveToContentStore copies any cached set back onto the raw report, runs the
 * superclass hook, then logs the specification if wrapper tracing is on. Subclasses supply the
 * specification text.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.reportspec.AbstractCoarseGrainedVisualElement;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IBaseReport;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * wrapper around a IBaseReport which is the base class for report studios and event studio reports but noi for jobs
 * 
 */
public abstract class AbstractCrnBaseReport extends AbstractCrnUiObject {

    private static final Log log = LogFactory
        .getLog(AbstractCrnBaseReport.class);

    /**
     * Cached parameters. Null means they have not been loaded or set yet, and in that case a save
     * leaves the raw report's parameters untouched.
     */
    private CrnParameterSet parameterSet;

    public static final CrnProperties getAllBaseReportProperties(ICognosSession aCognosSession) {
        IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
        // Extends the UI-object property list with the base-report properties, so a query asks for
        // both groups together.
        return getAllUiProperties(aCognosSession).add(
            propEnum.Connections(), propEnum.Contact(), propEnum.ContactEMail(),
            propEnum.DefaultOutputFormat(), propEnum.ExecutionPageDefinition(), propEnum.OwnerPassport(),
            propEnum.PackageBase(), propEnum.Parameters(), propEnum.Retentions(), propEnum.RunAsOwner(),
            propEnum.ServerGroup());
    }

    /** wrap an existing base report */
    public AbstractCrnBaseReport(IBaseReport aRawCrnObject, CrnFacade aCrnFacade) {
        super(aRawCrnObject, aCrnFacade);
    }

    /** load or create an object from the content store */
    protected AbstractCrnBaseReport(String aSearchPath, IBaseReport aCrnObject, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath) {
        super(aSearchPath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
    }

    /** load or create an object from the content store */
    protected AbstractCrnBaseReport(ContentStorePath aContentStorePath, IBaseReport aCrnObject, CrnFacade aCrnFacade,
        boolean aParseDefaultNameFromPath) {
        super(aContentStorePath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
    }

    protected AbstractCrnBaseReport() {
    }

    /** get the parameter set for this report */
    public CrnParameterSet getParameterSet() {

        if (parameterSet == null) {
            IBaseReport baseReport = getRawBaseReport();

            // The property must be loaded before the populated check, or an unloaded Parameters
            // property would look empty and yield an empty set.
            ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().Parameters());

            if (baseReport.isPropertyPopulated(getCognosSession().getFactory().propEnum().Parameters())) {
                parameterSet = CrnParameterSet.fromRawCrnParameterValues(baseReport.getParameters());
            } else {
                parameterSet = new CrnParameterSet();
            }
        }
        return parameterSet;
    }

    private IBaseReport getRawBaseReport() {
        return (IBaseReport) getRawCrnUiObject();
    }

    /** set the parameter set for this report */
    public void setParameterSet(CrnParameterSet aParameterSet) {

        // Passing null clears the cache, so the next get reloads from the raw report and the next
        // save skips writing parameters.
        this.parameterSet = aParameterSet;

    }

    protected void willSaveToContentStore() {
        if (this.parameterSet != null) {
            log.debug("updating parameters before pending save to content store");
            // The raw report is updated before the superclass hook runs, so the save sees the
            // current parameters.
            getRawBaseReport().setParameters(parameterSet.asParameterValueArray(getCognosSession()));
        }
        super.willSaveToContentStore();

        logReportSpecification();
        
    }

    /** the specification of the report if available */
    public abstract String getSpecification();

    private void logReportSpecification() {
        if (RclEnvironment.traceWrapperFunctions()) {
            Class clazz = AbstractCoarseGrainedVisualElement.class;
            // The logger name is built from a package, for example
            // "capture.com.zennoza.rcl.crn.reportspec", so capture logging can be enabled for that
            // name on its own.
            Log ecLog = LogFactory.getLog("capture." + clazz.getPackage().getName());

            String specification = getSpecification();

            // A subclass may return null when no specification is available, and then nothing is
            // logged.
            if (specification != null) {
                ecLog.debug(specification);
            }

        }

    }
}
