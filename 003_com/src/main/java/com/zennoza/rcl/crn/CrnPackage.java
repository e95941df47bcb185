package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IPackage;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wrapper methods for the Cognos IPackage interface.
 * A package is handled as a folder.
 */
public class CrnPackage extends CrnFolder {

    private final static Log log = LogFactory.getLog(CrnPackage.class);

    /**
     * By default only model objects are fetched as package contents. Every package returns this
     * one shared instance, whose collection is an unmodifiable view over an array nothing else
     * holds.
     */
    static final CrnObjectClasses defaultGetAllContentClasses = new CrnObjectClasses(new CrnObjectClassEnum[] { CrnObjectClassEnum.model } );

    /**
     * Returns the folder properties extended by the retentions and
     * user interfaces properties.
     * Useful in constructing your own CrnProperties object. 
     */
    public static final CrnProperties getAllPackageProperties(ICognosSession aCognosSession) {
        // Retentions and UserInterfaces come from this session's property enum factory, so the
        // result belongs to that session.
        IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
        return CrnFolder.getAllProperties(aCognosSession).add(propEnum.Retentions(),
                                                    propEnum.UserInterfaces());
    }
    
    /** 
     * Loads the package at the given content store path with the default
     * name and search path properties; returns null if none is found.
     * 
     * @see CrnFacade
     */
    public static CrnPackage loadPackageFromCrn(String aContentStorePath, CrnFacade aCrnFacade) {
        // This loads only the default name and search path properties. Use the three-argument form
        // with getAllPackageProperties to load the rest.
        return loadPackageFromCrn(aContentStorePath,
                                  aCrnFacade,
                                  CrnProperties.getDefaultNameAndSearchPaths(aCrnFacade.getCognosSession()));
    }

    public static CrnPackage loadPackageFromCrn(String aContentStorePath,
                                                CrnFacade aCrnFacade,
                                                CrnProperties aProps) {
        IBaseClass baseClass = aCrnFacade.queryForSingleObject(aContentStorePath,
                                                                 aProps.getProps());

        // A null result passes through the cast and yields null. An object that is not an IPackage
        // throws ClassCastException here.
        IPackage rawPackage = (IPackage)baseClass;
        return (rawPackage != null)?new CrnPackage(rawPackage, aCrnFacade):null;
    }

    public CrnPackage(IPackage aPackage, CrnFacade aCrnFacade) {
        super(aPackage, aCrnFacade);
    }
    
    public CrnPackage(String aContentStorePath, CrnFacade aCrnFacade) {
        // This defaults to parsing the default name from the path.
        this(aContentStorePath, aCrnFacade, true);
    }
    
    public CrnPackage(String aContentStorePath, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath) {
        // This starts from a new package object from the session factory rather than one read from
        // the content store.
        super(aContentStorePath, aCrnFacade.getCognosSession().getFactory().newPackage(),
                aCrnFacade, aParseDefaultNameFromPath);
    }

    @Override
    public CrnObjectClassEnum getObjectClassEnum() {
        // Overrides the inherited folder class, so this object is identified as a package (value
        // 73).
        return CrnObjectClassEnum._package;
    }

    /**
     * Adds additional properties to the base set of properties
     * 
     * @see CrnFolder#getAllProperties
     * @see #getAllPackageProperties
     */
    @Override
    public CrnProperties getAllProperties() {
        // Built on every call from this object's session, so the property enums match that
        // session.
        return getAllPackageProperties(getCognosSession());
    }
 
    public IPackage getRawCrnPackage() {
        return (IPackage)getRawCrnUiObject();
    }

    @Override
    public CrnObjectClasses getDefaultGetAllContentClasses() {
        return defaultGetAllContentClasses;
    }
}
