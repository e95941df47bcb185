package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.ContentStorePath;

/**
 * Makes support for <code>ContentStorePath</code> explicit and public
 */
public interface IContentNodeWithContentStorePath extends IContentNode
{
    /**
     * Location of the node's content in the content store, exposed so callers need not cast to a
     * concrete type.
     */
    ContentStorePath getContentStorePath();

    void setContentStorePath(ContentStorePath aContentStorePath);
}
