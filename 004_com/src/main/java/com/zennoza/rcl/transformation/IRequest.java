package com.zennoza.rcl.transformation;

import com.zennoza.rcl.security.ISecurable;

import java.io.Serializable;

/**
 * Requests are serializable, so every field they hold must be serializable too.
 */
public interface IRequest extends ISecurable, Serializable {

    /**
     * @return The status of this request
     */
    Status getStatus();
    void setStatus(Status aStatus);

    /**
     * @return The id of this request
     */
    Long getId();

    void setCompletionInformation(String aInformation);

}
