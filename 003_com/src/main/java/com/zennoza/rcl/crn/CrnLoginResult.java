/*
 * Records the outcome of a login attempt as three flags, and each setter leaves exactly one of
 * them true; a new instance reads as failed until setLoginSucceeded or setPasswordExpired is
 * called.
 */
package com.zennoza.rcl.crn;

import java.io.Serializable;

public class CrnLoginResult implements Serializable {

    private boolean loginFailed = true;
    private boolean loginSucceeded = false;
    private boolean passwordExpired = false;

    public boolean isLoginFailed() {
        return loginFailed;
    }

    public boolean isLoginSucceeded() {
        return loginSucceeded;
    }

    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    public void setLoginFailed() {
        loginFailed = true;
        loginSucceeded = false;
        passwordExpired = false;
    }

    public void setLoginSucceeded() {
        loginFailed = false;
        loginSucceeded = true;
        passwordExpired = false;
    }

    public void setPasswordExpired() {
        loginFailed = false;
        loginSucceeded = false;
        passwordExpired = true;
    }

    @Override
    public String toString() {
        // Tests the failed flag first, then succeeded, and otherwise reports password expired,
        // which is correct because the setters keep exactly one flag true.
        return (loginFailed)
               ? "CrnLoginResults:  Login Failed" : (loginSucceeded)
                                                    ? "CrnLoginResults:  Login Succeeded" : "CrnLoginResults:  Password Expired";
    }

}
