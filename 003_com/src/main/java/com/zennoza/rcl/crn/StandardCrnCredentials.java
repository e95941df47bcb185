/*
 * Credentials of the CrnCredentials kind that also expose a password.
 */
package com.zennoza.rcl.crn;

public interface StandardCrnCredentials
   extends CrnCredentials
    {

    public abstract String getPassword();

    }
