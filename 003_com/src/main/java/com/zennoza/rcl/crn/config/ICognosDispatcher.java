/*
 * Marks an endpoint as a dispatcher.
 */
package com.zennoza.rcl.crn.config;

public interface ICognosDispatcher extends ICognosEndpoint {
}
