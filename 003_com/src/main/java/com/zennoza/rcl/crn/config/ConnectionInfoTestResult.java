/*
 * Groups three TestResultIndicator objects, for the gateway, dispatcher and credentials checks,
 * each created with the object. There are no setters, so the getters always hand out those same
 * three indicator objects.
 */
package com.zennoza.rcl.crn.config;

import com.zennoza.ftl.util.TestResultIndicator;

import java.io.Serializable;

public class ConnectionInfoTestResult implements Serializable {
    private TestResultIndicator gatewayResult = new TestResultIndicator();
    private TestResultIndicator dispatcherResult = new TestResultIndicator();
    private TestResultIndicator credentailsResult = new TestResultIndicator();

    public ConnectionInfoTestResult() {

    }

    public TestResultIndicator getGatewayResult() {
        return gatewayResult;
    }

    public TestResultIndicator getDispatcherResult() {
        return dispatcherResult;
    }

    public TestResultIndicator getCredentailsResult() {
        return credentailsResult;
    }

}
