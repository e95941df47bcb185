package com.zennoza.rcl.reportservice;

import java.io.InputStream;

/**
 * Gets one stored output as a compressed stream, together with its id and both sizes.
 */
public interface IReportOutputDataProcessor
{

    /**
     * Implementations of this method must consume the aCompressedStream InputStream.
     */
    void processReportOutput( final long aReportOutputId,
                              final int aCompressedSize,
                              final int aUncompressedSize,
                              final InputStream aCompressedStream );
}
