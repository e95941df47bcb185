package com.zennoza.rcl.ws;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * A simple login web method.
 */

@WebService(targetNamespace="http://client.rcl.zennoza.com")
public interface IWsSecurity
{
    /**
     * @param aUsername A plain text username
     * @param aPassword A plain text password
     */
    void login(@WebParam(name="username") String aUsername, @WebParam(name="password") String aPassword);
}
