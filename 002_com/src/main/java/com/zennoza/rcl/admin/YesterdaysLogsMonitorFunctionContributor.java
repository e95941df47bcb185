/*
 * Copies yesterday's local log files into the monitor payload zip. It formats yesterday's date
 * with the pattern from RclEnvironment, lists the local log directory for names ending in that
 * string, and streams each regular file into a zip entry of the same name. A missing directory, no
 * matching files or any exception is recorded as a context message instead of thrown. A missing
 * directory ends the method early.
 */
package com.zennoza.rcl.admin;

import com.zennoza.rcl.RclEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Monitor function contributor that adds the content of all the ADF's local logs
 * whose names end with yesterday's date.
 */
public class YesterdaysLogsMonitorFunctionContributor implements IMonitorFunctionContributor
{
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final Log log = LogFactory.getLog( YesterdaysLogsMonitorFunctionContributor.class );

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * @see com.zennoza.rcl.admin.IMonitorFunctionContributor#contribute(com.zennoza.rcl.admin.MonitorFunctionContributorContext)
     */
    public void contribute( MonitorFunctionContributorContext aContext )
    {
        try
        {
            File localLogDir = new File( RclEnvironment.getLocalLogDirectoryPath() );

            if( !localLogDir.exists() )
            {
                aContext.addMessage( this, "no such log dir [" + localLogDir.getCanonicalPath() + "]" );
                return;
            }

            // Subtracting one from DAY_OF_YEAR crosses month and year boundaries, because
            // Calendar.add adjusts the larger fields.
            SimpleDateFormat dateFormat = new SimpleDateFormat( RclEnvironment.getAdminMonitorLogDateFormat() );
            Calendar c = Calendar.getInstance();
            c.add( Calendar.DAY_OF_YEAR, -1 );

            final String yesterday = dateFormat.format( c.getTime() );
            // Matching is a plain suffix test on the formatted date: with the pattern yyyy-MM-dd,
            // a file named app.log followed by yesterday's date matches, while plain app.log does
            // not.
            String[] yesterdaysLogFiles = localLogDir.list( new FilenameFilter()
            {
                public boolean accept( File aDir,
                                       String aName )
                {
                    return ( aName != null ) && aName.endsWith( yesterday );
                }
            } );

            // One buffer is reused for every file, and the data is copied in chunks of up to 4096
            // bytes.
            byte[] readBuffer = new byte[4096];

            // With no matches, only a message is added and the loop below writes nothing.
            if( yesterdaysLogFiles.length == 0 )
                aContext.addMessage( this, "no log files were found in [" + localLogDir.getCanonicalPath() + "] which end with [" + yesterday + "]" );

            for( int i = 0; i < yesterdaysLogFiles.length; i++ )
            {
                File logFile = new File( localLogDir, yesterdaysLogFiles[ i ] );

                // Matching subdirectories are skipped, so only regular files are copied.
                if( !logFile.isFile() )
                    continue;

                log.debug( "writing [" + logFile.getName() + "] to zip stream" );

                ZipEntry zipEntry = new ZipEntry( logFile.getName() );
                aContext.getPayloadOutputStream().putNextEntry( zipEntry );

                FileInputStream singleFileStream = new FileInputStream( logFile );
                try
                {
                    int len;

                    while( ( len = singleFileStream.read( readBuffer ) ) > 0 )
                        aContext.getPayloadOutputStream().write( readBuffer, 0, len );

                    aContext.getPayloadOutputStream().closeEntry();
                }
                finally
                {
                    // The input file is closed even if reading fails, and that failure still
                    // reaches the catch below, where it is recorded as a message.
                    IOUtils.closeQuietly( singleFileStream);
                }
            }
        }
        catch( Throwable e )
        {
            log.error( e );
            aContext.addMessage( this, "exception occurred [" + e.getMessage() + "]" );
        }
    }

    public String getName()
    {
        return YesterdaysLogsMonitorFunctionContributor.class.getName();
    }
}
