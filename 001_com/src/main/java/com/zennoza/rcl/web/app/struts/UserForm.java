/*
 * Exposes the user bound to the current thread's authentication identity as form properties, so a
 * page can read the user object and its logon.
 */
package com.zennoza.rcl.web.app.struts;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.web.framework.AbstractRclForm;

public class UserForm extends AbstractRclForm {


    //
    // public methods
    //
    public IRclUser getRclUser() {
        // The identity is looked up on every call rather than kept in the form.
        return RclAuthentication.getCurrentThreadIdentity().getRclUser();        
    }


    public String getLogon() {
        return RclAuthentication.getCurrentThreadIdentity().getRclUser().getLogon();
    }


}
