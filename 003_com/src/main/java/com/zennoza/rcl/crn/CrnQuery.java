/*
 * Wraps a content-store query object (IQuery) in the shared authored-report base class. Instances
 * come from a raw IQuery, from a full path, from a parent path plus simple name, or from
 * loadFromContentStore, which fetches through CrnFacade and returns null when nothing is found.
 * The spec methods read and write the srcModel attribute on the CRQReport root of the spec
 * document. They can also push the same model path into the model and package path properties.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IReportServiceQuerySpecification;
import com.zalvaza.cogfusion.IReportServiceSpecification;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IQuery;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class CrnQuery extends AbstractCrnAuthoredReport {
   private static final Log log = LogFactory.getLog( CrnQuery.class );

   // ==================================================================================================================
   // Public Static Methods
   // ==================================================================================================================
   public static final CrnProperties getDefaultInitialPropertiesWithoutSpec( ICognosSession aCognosSession ) {

      // Starts from the default name and search path properties and adds the metadata model
      // package and model. The spec is left out, so loads using this set are lighter.
      IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
      return CrnProperties.getDefaultNameAndSearchPaths( aCognosSession ).add( propEnum.MetadataModelPackage(), propEnum.MetadataModel() );
   }

   public static final CrnProperties getDefaultInitialPropertiesWithSpec( ICognosSession aCognosSession ) {
      // Same set plus Specification. The spec-based methods such as getSpecModelPath need it, and
      // it is the default used by loadFromContentStore.
      return getDefaultInitialPropertiesWithoutSpec( aCognosSession ).add( aCognosSession.getFactory().propEnum().Specification() );
   }

   // ---------------------------------------------------------------------------------------------------------------------------------------------------
   // Constructors
   // ---------------------------------------------------------------------------------------------------------------------------------------------------
   public CrnQuery( IQuery aRawCrnObject, CrnFacade aCrnFacade ) {
      super( aRawCrnObject, aCrnFacade );
   }

   public CrnQuery( ContentStorePath aPath, CrnFacade aCrnFacade ) {
      this( aPath, aCrnFacade, true );
   }

   public CrnQuery( ContentStorePath aPath, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath ) {
      // A new blank IQuery from the session factory becomes the raw object; the flag decides
      // whether the base class derives the default name from the path.
      super( aPath, aCrnFacade.getCognosSession().getFactory().newQuery(), aCrnFacade, aParseDefaultNameFromPath );
   }

   public CrnQuery( String aPath, CrnFacade aCrnFacade ) {
      this( aPath, aCrnFacade, true );
   }

   public CrnQuery( String aPath, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath ) {
      super( aPath, aCrnFacade.getCognosSession().getFactory().newQuery(), aCrnFacade, aParseDefaultNameFromPath );
   }

   public CrnQuery( CrnFolder aParentFolder, String aSimpleName, CrnFacade aCrnFacade ) {
      // A null parent folder becomes a null parent path, which the next constructor turns into a
      // query with no search path.
      this( ( aParentFolder != null ) ? aParentFolder.getSearchPath() : null, aSimpleName, aCrnFacade );
   }

   public CrnQuery( ContentStorePath aParentPath, String aSimpleName, CrnFacade aCrnFacade ) {
      super( aCrnFacade.getCognosSession().getFactory().newQuery(), aCrnFacade );

      // With a parent, the path is built from the parent path value, this class's enum name and
      // the simple name; for example, a parent path P and name "Q" add a query step named Q under
      // P.
      if( aParentPath == null )
         setSearchPath( (ContentStorePath)null );
      else
         setSearchPath( ContentStorePath.addToPath( aParentPath.getValue(), getObjectClassEnum().getName(), aSimpleName ) );

      setName( aSimpleName );
   }

   // ==================================================================================================================
   // Protected Methods
   // ==================================================================================================================
   protected IReportServiceSpecification getSpecificationInCrnWrapper() {

      // The raw spec string is wrapped in the query-specific spec type that the report service
      // expects for this object class.
      IReportServiceQuerySpecification rsSpec = getCognosSession().getFactory().newReportServiceQuerySpecification();
      rsSpec.setValue( getSpecification() );
      return rsSpec;
   }

   public Map getParameterInfoFromSpec() {
      // Returns a new, empty, mutable map on each call instead of failing, after logging that
      // parameters are not read from query specs.
      log.info( "warning - getParameterInfoFromSpec is not implemented for CrnQuery" );
      return new HashMap();
   }

   public String getSpecModelPath() {
      // Looks up the CRQReport element; if the spec document has no such element, queryRoot is
      // null and the next line throws NullPointerException.
      Element queryRoot = ( Element ) getReportSpecDocument().selectSingleNode( "CRQReport" );

      return queryRoot.attributeValue( "srcModel" );
   }

   public void setSpecModelPath( String aModelPath ) {
      setSpecModelPath( aModelPath, true, true );
   }

   /**
    * The first flag controls syncing the package path property and the second controls syncing the
    * model path property; the one-argument overload passes true for both.
    */
   public void setSpecModelPath( String aModelPath, boolean aSynchronizedPackagePath, boolean aSynchronizeModelPathProperty ) {

      Element queryRoot = ( Element ) getReportSpecDocument().selectSingleNode( "CRQReport" );
      // Replaces any existing srcModel value on the spec root.
      queryRoot.addAttribute( "srcModel", aModelPath );

      // Also updates the model path property, passing false for both of its own flags.
      if( aSynchronizeModelPathProperty )
         setModelPath( aModelPath, false, false );

      if( aSynchronizedPackagePath )
         syncPackagePathPropertyBasedOnModelPath( aModelPath );
   }

   public static CrnQuery loadFromContentStore( ContentStorePath aContentStorePath, CrnFacade aCrnFacade ) {
      return loadFromContentStore( aContentStorePath.getValue(), aCrnFacade );
   }

   public static CrnQuery loadFromContentStore( String aContentStorePath, CrnFacade aCrnFacade ) {
      // Uses the property set that includes the spec, so the loaded query can answer spec-based
      // calls such as getSpecModelPath.
      return loadFromContentStore( aContentStorePath, aCrnFacade, getDefaultInitialPropertiesWithSpec( aCrnFacade.getCognosSession() ) );
   }

   public static CrnQuery loadFromContentStore( ContentStorePath aContentStorePath, CrnFacade aCrnFacade, CrnProperties aInitialProperties ) {
      return loadFromContentStore( aContentStorePath.getValue(), aCrnFacade, aInitialProperties );
   }

   public static CrnQuery loadFromContentStore( String aContentStorePath, CrnFacade aCrnFacade, CrnProperties aInitialProperties ) {

      // A null result passes through the cast and yields null; an object that is not an IQuery
      // fails the cast with ClassCastException.
      IBaseClass baseClass = aCrnFacade.queryForSingleObject( aContentStorePath, aInitialProperties.getProps() );
      IQuery rawQuery = (IQuery)baseClass;
      return ( rawQuery != null ) ? new CrnQuery( rawQuery, aCrnFacade ) : null;
   }

   /**
    * Queries need no preparation before saving.
    */
   protected void willSaveToContentStore() {
      // do nothing.
   }

   // ==================================================================================================================
   // Public Methods
   // ==================================================================================================================
   public CrnObjectClassEnum getObjectClassEnum() {
      return CrnObjectClassEnum.query;
   }

   public CrnProperties getAllProperties() {
      // Uses the shared UI property set defined for authored reports, the same one the base class
      // provides.
      return AbstractCrnAuthoredReport.getAllUiProperties( getCognosSession() );
   }

   public IQuery getRawCrnObject() {
      return (IQuery)getRawCrnUiObject();
   }
}
