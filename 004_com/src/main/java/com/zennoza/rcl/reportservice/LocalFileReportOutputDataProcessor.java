/*
 * Decompresses a gzip report output stream into one fixed local file. The id and both size
 * arguments are not used. Any failure is logged and rethrown as a RuntimeException.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.ftl.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalFileReportOutputDataProcessor implements IReportOutputDataProcessor
{

    private static final Log log = LogFactory.getLog( LocalFileReportOutputDataProcessor.class );

    private File localFile;

    public LocalFileReportOutputDataProcessor( final File aLocalFile )
    {
        localFile = aLocalFile;
    }

    public void processReportOutput( final long aReportOutputId,
                                     final int aCompressedSize,
                                     final int aUncompressedSize, final InputStream aCompressedStream )
    {
        try
        {
            // Fixed 3 KB buffer used for the copy loop.
            final byte [] buffer = new byte[ 3 * 1024 ];

            // The GZIPInputStream constructor reads the gzip header at once, so input that is not
            // gzip fails here, before the file is opened.
            final GZIPInputStream gzipStream = new GZIPInputStream( aCompressedStream );
            FileOutputStream fileStream = null;
            // If opening the file throws, fileStream stays null and the finally block closes the
            // gzip stream, and with it the caller's stream, before the exception reaches the outer
            // catch. On success nothing is closed here.
            try
            {
                fileStream = new FileOutputStream( localFile );
            }
            finally
            {
                if ( fileStream == null )
                {
                    gzipStream.close();
                }
            }
            // Moves the decompressed bytes through the buffer into the file.
            Util.copyStream( gzipStream,
                             fileStream,
                             buffer,
                             true,
                             true );
        }
        catch ( Exception e )
        {
            log.error( e );
            throw new RuntimeException( e );
        }
    }

    public File getLocalFile()
    {
        return localFile;
    }
}
