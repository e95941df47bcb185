package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;

/**
 * Implementations must offer a no-arg constructor, since logon fills in a fresh instance built
 * through it.
 */
public interface CrnCredentials
{
  public abstract String getNamespace();

  /**
   * Returns the raw username.
   * <p>
   * <strong>DO NOT USE THIS METHOD WHEN CONSTRUCTING CM XML TO SEND REMOTELY</strong>
   * Use getCrnCredentialsString() instead.
   * @return
   */
  public abstract String getUsername();

  /**
   * The credentials as formatted for sending to Cognos Content Manager.
   * The username will include the namespace in this representation.
   * @return
   */
  public abstract String getCrnCredentialsString();

  /**
   * The credentials as formatted for sending to Cognos Content Manager.
   * The username will include the namespace in this representation.
   * The password field will be encrypted using Cognos' encryption technique.
   * @return
   */
  public abstract String getEncryptedCrnCredentialsString();

  public abstract boolean isTryRelogon();

  /**
   * All implementations are required to provide a no-arg constructor.
   * This logon method will later use the no-arg constructor to create a new instance of the credentials
   * to pass to the facade. The logon method is responsible for configuring all of
   * the properties that are initialized via the normal constructor.
   * @param aCognosSession
   * @throws RemoteRuntimeException
   */
  public abstract void logon(ICognosSession aCognosSession) throws RemoteRuntimeException;

  /**
   * Compares this instance with aCredentials; what counts as out of date is left to each
   * implementation.
   */
  public abstract boolean isOutOfDate(CrnCredentials aCredentials);
}
