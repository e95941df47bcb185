package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IReport;
import com.zalvaza.cogfusion.content.IReportView;
import com.zalvaza.cogfusion.exception.QueryDeserializationException;

import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps or contains the semantics to facilitate working with the UI-aspects of the
 * Cognos report object (versus the actual executable report object). 
 *
 */
public class CrnReportView extends AbstractCrnBaseReport {

    
    /**
     * Default logger
     */
    private static final Log log = LogFactory.getLog(CrnReportView.class);

    /*
    * STATIC METHODS
    * ==============
    */
    
    public static CrnProperties getDefaultInitialProperties(ICognosSession aCognosSession) {
        // Base is added to the default name and search paths so that getTargetReportPath can read
        // the target without another fetch.
        return CrnProperties.getDefaultNameAndSearchPaths(aCognosSession).add(aCognosSession.getFactory().propEnum().Base());
    }

    public static CrnProperties getAllReportViewProperties(ICognosSession aCognosSession) {
        return AbstractCrnBaseReport.getAllProperties(aCognosSession).add(aCognosSession.getFactory().propEnum().Base());

    }

    /*
     * INSTANCE METHODS
     * ----------------
     */
    
    public CrnReportView(ContentStorePath aPath, CrnFacade aCrnFacade) {
        this(aPath, aCrnFacade, true);
    }

    public CrnReportView(ContentStorePath aPath, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath) {
        // Each new view starts from a fresh raw report-view object made by the session factory.
        super(aPath, aCrnFacade.getCognosSession().getFactory().newReportView(), aCrnFacade, aParseDefaultNameFromPath);
    }
    
    public CrnReportView(String aPath, CrnFacade aCrnFacade) {
        this(aPath, aCrnFacade, true);
    }

    public CrnReportView(String aPath, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath) {
        super(aPath, aCrnFacade.getCognosSession().getFactory().newReportView(), aCrnFacade, aParseDefaultNameFromPath);
    }

    public CrnReportView(IReportView aRawCrnObject, CrnFacade aCrnFacade) {
        super(aRawCrnObject, aCrnFacade);
    }

    
    /**
     * Sets the target of the report (the report path).
     * 
     * @param aPath
     */
    public void setTargetReportPath(String aPath) {
        // The whole base list is replaced by one new report object that carries only the search
        // path. Any earlier target is dropped.
        IReport rep = getCognosSession().getFactory().newReport();
        rep.setSearchPath(aPath);

        getRawCrnObject().setBase(Arrays.asList(new IBaseClass[]{rep}));
    }
    
    /**
     * Sets the target of the report (the report path).
     * 
     * @param aPath
     */
    public void setTargetReportPath(ContentStorePath aPath) {
        setTargetReportPath(aPath.getValue());
    }
    
    /**
     * Retrieves the target of the report (the report path), or null if no base is set.
     */
    public ContentStorePath getTargetReportPath() {
        // Base may not have been loaded with the initial properties, so it is fetched before it is
        // read.
        ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().Base());

        // Only the first base entry is used. A non-null but empty list fails in get(0).
        return getRawCrnObject().getBase() != null ? 
                new ContentStorePath(getRawCrnObject().getBase().get(0).getSearchPath()) : 
                    null;
    } 
    
    @Override
    public String getSpecification() {
        // The specification is read from the target report, so each call loads that report from
        // the content store.
        return getTargetReport().getSpecification();
    }
    
    /**
     * Retreive the CrnReport object that is associated with this ReportView.
     * 
     * @return CrnReport for the target of this ReportView.
     */
    public CrnReport getTargetReport() {
        // When no base is set, getTargetReportPath returns null and this line throws
        // NullPointerException.
        return CrnReport.loadFromCrn(getTargetReportPath().getValue(), getCrnFacade());
    }

    /*
     * STATIC METHODS
     * ==============
     */
    
    public static CrnReportView loadFromContentStore(String aContentStorePath, CrnFacade aCrnFacade) {
        return loadFromContentStore(aContentStorePath, aCrnFacade, getDefaultInitialProperties(aCrnFacade.getCognosSession()));
    }

    /**
     * Retrieve a CrnReportView object from the content store.
     * 
     * @param aContentStorePath Format: //#filesystem-or-package-name#/..path-to-object..//#object-name# <br/>
     *          i.e. /content/package[@name='getting_started']/folder[@name='Great Outdoors Company Reports']/report[@name='Product Sales']<br/>
     * @return CrnReportView object matching the specified folder path. A null value will be returned if the query result could not be deserialized.
     */
    public static CrnReportView loadFromContentStore(String aContentStorePath, CrnFacade aCrnFacade, CrnProperties aInitialProperties) {
    
        IBaseClass baseClass = null;
        try {
            // Only the first query result is used. If the object at the path is not a report view,
            // the cast to IReportView below throws ClassCastException.
            baseClass = (com.zalvaza.cogfusion.content.IBaseClass)aCrnFacade.getContentManagerService().query(
                    aContentStorePath, aInitialProperties.getProps(),
                    Collections.EMPTY_LIST, aCrnFacade.getCognosSession().getFactory().newQueryOptions()).get(0);
            
        } catch (QueryDeserializationException e) {
            // A deserialization failure is logged and not rethrown, so baseClass stays null.
            log.error(e.getMessage(), e);
        }

        IReportView rawReportView = (IReportView) baseClass;

        // Null is returned only when the query result could not be deserialized.
        return rawReportView != null? new CrnReportView(rawReportView, aCrnFacade):null;
    }
    
    
    @Override
    public CrnObjectClassEnum getObjectClassEnum() {
        return CrnObjectClassEnum.reportView;
    }

    /* 
     * INSTANCE METHODS
     * ----------------
     */
    @Override
    public CrnProperties getAllProperties() {
        return getAllReportViewProperties(getCrnFacade().getCognosSession());
    }
    
    public IReportView getRawCrnObject() {
        return (IReportView) getRawCrnUiObject();
    }

}
