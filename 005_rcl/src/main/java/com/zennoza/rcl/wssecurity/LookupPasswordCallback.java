/*
 * Supplies WSS4J password callbacks with passwords read from the user store. Each callback must be
 * a WSPasswordCallback: usage 3 passes through untouched, usage 2 looks the caller up through the
 * injected DAO, and any other usage is rejected. The DAO must be set through setRclUserDao before
 * handle runs.
 */
package com.zennoza.rcl.wssecurity;

import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.lang.Validate;
import org.apache.wss4j.common.ext.WSPasswordCallback;

/**
 * Reads RCL database and populates with the password as requested.
 */
public class LookupPasswordCallback implements CallbackHandler {

  private IRclUserDao rclUserDao;

  public IRclUserDao getRclUserDao() {
    return rclUserDao;
  }

  public void setRclUserDao(IRclUserDao aRclUserDao) {
    rclUserDao = aRclUserDao;
  }

  @Override
  public void handle(Callback[] aCallbacks) throws IOException, UnsupportedCallbackException {
    for (int i = 0; i < aCallbacks.length; i++) {
      Callback callback = aCallbacks[i];

      // A callback of any other class fails here with ClassCastException rather than
      // UnsupportedCallbackException.
      WSPasswordCallback pc = (WSPasswordCallback) callback;
      switch (pc.getUsage()) {
      case 3: {
        break;
      }
      case 2: {
        IRclUser user = rclUserDao.selectByUserLogon(pc.getIdentifier());
        // An unknown logon throws IllegalArgumentException, which ends the whole batch. The cast
        // below also requires the stored credentials to be DefaultCrnCredentials.
        Validate.notNull(user);
        DefaultCrnCredentials credentials = (DefaultCrnCredentials) user.getCrnCredentials();
        pc.setPassword(credentials.getPassword());

        break;
      }

      default:
        throw new UnsupportedCallbackException(callback);
      }
    }
  }
}
