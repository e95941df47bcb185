/*
 * Declares the two ways to dispatch an ICommand, to a single node or to all nodes, along with the
 * bean name constant adfClusterService for the implementation.
 */
package com.zennoza.rcl.admin;

import com.zennoza.rcl.events.ICommand;

/**
 * Contract for interacting with the ADF cluster.
 */
public interface IClusterService
{
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    static final String BEAN_NAME = "adfClusterService";

    //~ Methods --------------------------------------------------------------------------------------------------------

    void executeOnSingleNode( ICommand aCommand );

    void executeOnAllNodes( ICommand aCommand );
}
