/*
 * Holds the result of routing: the chosen instance, dispatcher and gateway, plus optional user
 * credentials. From these it builds connection settings and credentials. The service-account
 * credentials are read from the instance's "service-account" entry on every call.
 */
package com.zennoza.rcl.crn.config;

import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class CognosRoutingDecision implements Serializable, ICognosRoutingDecision {
  private ICognosInstance cognosInstance;
  private ICognosDispatcher cognosDispatcher;
  private ICognosGateway cognosGateway;

  private CrnCredentials userCredentials;

  public CognosRoutingDecision(
      ICognosInstance aCognosInstance, ICognosDispatcher aCognosDispatcher, ICognosGateway aCognosGateway
      , CrnCredentials aUserCredentials) {
    this.cognosInstance = aCognosInstance;
    this.cognosDispatcher = aCognosDispatcher;
    this.cognosGateway = aCognosGateway;
    this.userCredentials = aUserCredentials;
  }

  /**
   * Falls back to the service account when no user credentials were given, so null does not come
   * back from here.
   */
  public CrnCredentials getUserCredentials() {
    if (userCredentials == null) {
        return getServiceAccountCredentials();
      }
    return userCredentials;
  }

  public void setUserCredentials(CrnCredentials userCredentials) {
    this.userCredentials = userCredentials;
  }

  public ICognosInstance getCognosInstance() {
    return cognosInstance;
  }

  public void setCognosInstance(ICognosInstance aCognosInstance) {
    this.cognosInstance = aCognosInstance;
  }

  public ICognosDispatcher getCognosDispatcher() {
    return cognosDispatcher;
  }

  public void setCognosDispatcher(ICognosDispatcher aCognosDispatcher) {
    this.cognosDispatcher = aCognosDispatcher;
  }

  @XmlElement(type=CognosGateway.class)
  public ICognosGateway getCognosGateway() {
    return cognosGateway;
  }

  public void setCognosGateway(ICognosGateway aCognosGateway) {
    this.cognosGateway = aCognosGateway;
  }

  @XmlTransient
  public CrnSettingsAndCredentials getCrnSettingsAndServiceAccountCredentials() {
    // Pairs fresh settings with the service account, ignoring any user credentials.
    return new CrnSettingsAndCredentials( this.getCrnSettings(), this.getServiceAccountCredentials() );
  }

  public CrnSettings getCrnSettings() {
    // Needs instance, dispatcher and gateway all non-null; the instance goes in as a reference
    // built from its current id.
    return new CrnSettings( this.cognosInstance.getReference(), this.cognosDispatcher.getEndpoint(), this.cognosGateway.getEndpoint() );
  }

  /**
   * Retrieve the credentials used by RCL to create server connections.
   * This is retrieved from the routing decision's Cognos instance, and is called
   * a service account.
   * @return the service account credentials to be used by RCL
   */
  @XmlTransient
  public DefaultCrnCredentials getServiceAccountCredentials() {
    // Null when the instance has no "service-account" entry, which makes the next lines throw a
    // NullPointerException. Each call returns a new DefaultCrnCredentials holding the current
    // values.
    INamedCognosCredential serviceAccountCredentials = this.cognosInstance.getServiceAccountCredentials();
    return new DefaultCrnCredentials(
        serviceAccountCredentials.getNamespace()
        , serviceAccountCredentials.getUserName()
        , serviceAccountCredentials.getPassword() );
  }

  @Override
  public boolean equals(final Object o) {
    if ( this == o ) {
      return true;
    }
    // Because getClass is compared, a subclass instance never equals a plain
    // CognosRoutingDecision.
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }

    final CognosRoutingDecision that = (CognosRoutingDecision) o;

    if ( cognosDispatcher != null ? !cognosDispatcher.equals( that.cognosDispatcher ) : that.cognosDispatcher != null ) {
      return false;
    }
    if ( cognosGateway != null ? !cognosGateway.equals( that.cognosGateway ) : that.cognosGateway != null ) {
      return false;
    }
    if ( cognosInstance != null ? !cognosInstance.equals( that.cognosInstance ) : that.cognosInstance != null ) {
      return false;
    }
    // Compares the stored field, not getUserCredentials, so a decision with null user credentials
    // differs from one holding credentials equal to the service account's.
    if ( userCredentials != null ? !userCredentials.equals( that.userCredentials ) : that.userCredentials != null ) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = cognosInstance != null ? cognosInstance.hashCode() : 0;
    result = 31 * result + ( cognosDispatcher != null ? cognosDispatcher.hashCode() : 0 );
    result = 31 * result + ( cognosGateway != null ? cognosGateway.hashCode() : 0 );
    result = 31 * result + ( userCredentials != null ? userCredentials.hashCode() : 0 );
    return result;
  }

  @Override
  public String toString() {
    return "CognosRoutingDecision{" +
           "cognosInstance=" + cognosInstance +
           ", cognosDispatcher=" + cognosDispatcher +
           ", cognosGateway=" + cognosGateway +
           ", userCredentials=" + userCredentials +
           '}';
  }
}
