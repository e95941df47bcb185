/*
 * Reports the outputs of a burst report execution, where each output is stored in the inherited
 * outputReferences map under a key of output format plus burst key. Callers can list all outputs,
 * filter them by format or by burst key, or look up one output by both. Byte, URL and stream
 * access go through that exact lookup. The verify paths throw when the pair was not produced,
 * while the SDK stream wrappers pass the result straight to the base class.
 */
package com.zennoza.rcl.crn;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CrnReportExecutionBurstResponse extends AbstractCrnReportExecutionResponse {

   private static final Log log = LogFactory.getLog( CrnReportExecutionResponse.class );

   public CrnReportExecutionBurstResponse( int aFailureCode, String aFailureReason, Throwable anException ) {
      super( aFailureCode, aFailureReason, anException );
   }

   public CrnReportExecutionBurstResponse( int aFailureCode, String aFailureReason ) {
      super( aFailureCode, aFailureReason );
   }

   public CrnReportExecutionBurstResponse( CrnReportExecutionRequest aRequest, ContentStorePath aOutputReportView, ContentStorePath aOutputReportVersion, CrnFacade aCrnFacade ) {
      super( aRequest, aOutputReportView, aOutputReportVersion, aCrnFacade );
   }

   public List<ReportOutputReference> getOutputReferences() {
      List<ReportOutputReference> references = new ArrayList<ReportOutputReference>();
      // Copies the map values into a new list, so callers can change the returned list without
      // touching the response's stored references.
      references.addAll( outputReferences.values() );
      return references;
   }

   @Override
   public List<ReportOutputReference> getOutputReferencesByFormat( final OutputFormatEnum aOutputFormatEnum ) {

      List<ReportOutputReference> outputReferencesByFormat = new ArrayList<ReportOutputReference>();
      // Scans every stored reference and keeps those whose format equals the argument; no match
      // gives an empty list.
      Collection referenceCollection = CollectionUtils.select( outputReferences.values(), new Predicate() {
         public boolean evaluate( Object aObject ) {
            ReportOutputReference reference = (ReportOutputReference) aObject;
            return reference.getOutputFormat().equals( aOutputFormatEnum );
         }
      } );
      outputReferencesByFormat.addAll( referenceCollection );
      return outputReferencesByFormat;
   }

   public List getOutputReferencesByBurstKey( final String aBurstKey ) {
      List<ReportOutputReference> outputReferencesByBurstKey = new ArrayList<ReportOutputReference>();
      // Keeps references whose burst key equals the argument; equals is called on each reference's
      // own key, not on the argument.
      Collection referenceCollection = CollectionUtils.select( outputReferences.values(), new Predicate() {
         public boolean evaluate( Object aObject ) {
            ReportOutputReference reference = (ReportOutputReference) aObject;
            return reference.getBurstKey().equals( aBurstKey );
         }
      } );
      outputReferencesByBurstKey.addAll( referenceCollection );
      return outputReferencesByBurstKey;
   }

   public ReportOutputReference getOutputReferenceByBurstKeyAndFormat( String aBurstKey, OutputFormatEnum aOutputFormatEnum ) {
      // Builds a key of the same shape used for the map entries; the result is null when that
      // format and burst key pair was not produced.
      ResponseKey key = new ResponseKey( aOutputFormatEnum );
      key.setBurstKey( aBurstKey );
      return outputReferences.get( key );
   }

   protected URL getUrlForRawOutputData( String aBurstKey, OutputFormatEnum aFormat ) {
      return getUrlForOutputData( aBurstKey, aFormat );
   }

   public SdkCrnDataInputStream getRawOutputDataAsSdkStreamWrapper( String aBurstKey, OutputFormatEnum aOutputFormatEnum ) {
      // Passes the lookup result, which may be null, to the base class without the presence check
      // that verifyAndRetrieveOutput applies.
      return super.getRawOutputDataAsSdkStreamWrapper( getOutputReferenceByBurstKeyAndFormat( aBurstKey, aOutputFormatEnum ) );
   }

   public SdkCrnDataInputStream getRawOutputDataAsSdkStreamWrapper( String aBurstKey, OutputFormatEnum aOutputFormatEnum, int aChunkSize ) {
      return super.getRawOutputDataAsSdkStreamWrapper( getOutputReferenceByBurstKeyAndFormat( aBurstKey, aOutputFormatEnum ), aChunkSize );
   }

   public InputStream getRawOutputDataAsHttpStream( String aBurstKey, OutputFormatEnum aOutputFormatEnum ) {
      // The URL comes from verifyAndGetOutputUrl, so a missing burst key and format pair surfaces
      // here as a RuntimeException.
      URL urlForRawData = getUrlForRawOutputData( aBurstKey, aOutputFormatEnum );
      return super.getRawOutputDataAsHttpStreamFromIntermediateUrl( urlForRawData );
   }

   public URL getUrlForOutputData( String aBurstKey, OutputFormatEnum aFormat ) {
      return verifyAndGetOutputUrl( aBurstKey, aFormat );
   }

   public URL verifyAndGetOutputUrl( String aBurstKey, OutputFormatEnum aFormat ) {
      // Any failure, including the IllegalStateException for a missing output, is logged and
      // rethrown wrapped in a RuntimeException.
      try {
         ReportOutputReference outputReference = verifyOutputIsPresentAndRetrieve( aBurstKey, aFormat );
         return getOutputUrl( outputReference );

      } catch ( Exception e ) {
         log.error( "exception occurred [" + e.getMessage() + "]", e );
         throw new RuntimeException( e );
      }
   }

   public byte[] verifyAndRetrieveOutput( String aBurstKey, OutputFormatEnum aFormat ) {
      // Here a missing output surfaces as the unwrapped IllegalStateException, unlike the URL
      // path.
      ReportOutputReference outputReference = verifyOutputIsPresentAndRetrieve( aBurstKey, aFormat );
      return super.retrieveOutput( outputReference );
   }

   /**
    * Package-private helper that turns a null lookup into an IllegalStateException naming the
    * burst key and format.
    */
   ReportOutputReference verifyOutputIsPresentAndRetrieve( String aBurstKey, OutputFormatEnum aFormat ) {
      ReportOutputReference outputReference = getOutputReferenceByBurstKeyAndFormat( aBurstKey, aFormat );

      if ( outputReference == null ) {
         throw new IllegalStateException( "burst key [" + aBurstKey + "], format [" + aFormat + "] was not generated for this request" );
      }
      return outputReference;
   }

   public String toString() {
      return "CrnReportExecutionBurstResponse{" +
            "outputReferences=" + outputReferences +
            ", outputReportView=" + getOutputReportView() +
            ", outputReportVersion=" + getOutputReportVersion() +
            ", request=" + getRequest() +
            '}';
   }
}
