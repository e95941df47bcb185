/*
 * Builds the monitor payload as a temporary zip file. Every contributor in the given list writes
 * its entries through one shared MonitorFunctionContributorContext, and a contributor-messages.xml
 * entry is added last so it holds every message they recorded. Contributors run in list order. Any
 * Throwable is logged and turned into a failure result with code EXCEPTION_OCCURRED rather than
 * thrown.
 */
package com.zennoza.rcl.admin;

import com.zennoza.ftl.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The default payload generator.
 *
 * @see com.zennoza.rcl.admin.IMonitorPayloadGenerator
 */
public class DefaultMonitorPayloadGenerator implements IMonitorPayloadGenerator
{
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final Log log = LogFactory.getLog( DefaultMonitorPayloadGenerator.class );

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * @see IMonitorPayloadGenerator#createPayload(java.util.List)
     */
    public CreateMonitorPayloadResult createPayload( List aMonitorFunctionContributors )
    {
        try
        {
            String hostName = Util.getLocalHostName();
            // The date pattern comes from the system property rcl.admin.monitor.payloadDateFormat
            // and defaults to yyyy-MM-dd, giving a name of the form date-host-monitor.zip.
            SimpleDateFormat dateFormat = new SimpleDateFormat( System.getProperty( "rcl.admin.monitor.payloadDateFormat", "yyyy-MM-dd" ) );
            String attachmentName = dateFormat.format( new Date() ) + "-" + hostName + "-monitor.zip";
            // The attachment name serves only as the temp file's prefix; createTempFile adds a
            // unique part and the suffix "tmp", so the file on disk does not carry that exact
            // name.
            File monitorPayloadFile = File.createTempFile( attachmentName, "tmp" );
            ZipOutputStream zipOutputStream = new ZipOutputStream( new FileOutputStream( monitorPayloadFile ) );
            MonitorFunctionContributorContext context = new MonitorFunctionContributorContext( zipOutputStream );

            Iterator itor = aMonitorFunctionContributors.iterator();

            while( itor.hasNext() )
            {
                // Each element must be an IMonitorFunctionContributor; anything else throws
                // ClassCastException, which ends in the failure result.
                IMonitorFunctionContributor eachContributor = ( IMonitorFunctionContributor ) itor.next();
                eachContributor.contribute( context );
            }

            // add the contributor messages xml...
            ZipEntry zipEntry = new ZipEntry( "contributor-messages.xml" );
            zipOutputStream.putNextEntry( zipEntry );
            zipOutputStream.write( context.getContributorMessagesAsXml().getBytes() );
            zipOutputStream.closeEntry();
            zipOutputStream.flush();

            IOUtils.closeQuietly( zipOutputStream );
            return new CreateMonitorPayloadResult( monitorPayloadFile );
        }
        catch( Throwable e )
        {
            log.error( e.getMessage(), e );

            return new CreateMonitorPayloadResult( "exception occured : [" + e.getMessage() + "]",
                                                   CreateMonitorPayloadResult.FailureCode.EXCEPTION_OCCURRED );
        }
    }
}
