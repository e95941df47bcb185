package com.zennoza.rcl.transformation;

import java.io.InputStream;

/**
 * RequestDao closes the stream once process returns, so it must be read in full inside the call.
 */
public interface IOutputCallback {

    /**
     *
     * @param aRequestId the id of the request for this output stream
     * @param aInputStream the input stream containing the data
     */
    void process(Long aRequestId, InputStream aInputStream);

}
