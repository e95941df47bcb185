package com.zennoza.rcl.transformation;

import com.zennoza.rcl.base.IDao;

import java.io.InputStream;

public interface IRequestDao extends IDao {

    public static final String BEAN_NAME = "requestDao";

    /**
     * Return the request for a particular Id
     *
     * @param aRequestId the id of the request being requested
     *
     * @return the request object
     */
    IRequest select(Long aRequestId);

    /**
     * Get the output (if any) stored in the database for this request
     *
     * @param aRequestId the id of the request for the output
     * @param aProcessor the processor that has been given a stream containing the output (if any)
     */
    void getOutput(Long aRequestId, IOutputCallback aProcessor);

    void setStatus(Long aRequestId, Status aStatus);

    /**
     * Returns null when no status is found for the id.
     */
    Status getStatus(Long aRequestId);

    /**
     * The size is the number of bytes the driver reads from the stream. It must not be null.
     */
    void saveOutput(Long aRequestId, InputStream aInputStream, Integer aInputStreamSize);

}
