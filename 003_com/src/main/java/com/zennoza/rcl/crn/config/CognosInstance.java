/*
 * Holds the configuration of one Cognos server instance: its name and id, online status, the sets
 * of gateway and dispatcher endpoints, named credentials including the one stored under
 * "service-account", and default timeout and wait-threshold values, with JAXB annotations on the
 * getters mapping it to XML. The add methods create concrete gateway, dispatcher and credential
 * objects and put them into the shared collections. The lookup, status-filter and status-scan
 * methods then read those collections. Choosing endpoints is handed to the routing algorithm of
 * the parent configuration, so that parent must be set before getPreferredEndpoints is called.
 */
package com.zennoza.rcl.crn.config;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.DefaultCrnCredentials;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XmlRootElement
public class CognosInstance implements Serializable, ICognosInstance {

  //------------------------------------------------------------------------------------------------------------------------
  // Fields
  //------------------------------------------------------------------------------------------------------------------------

  private static final Log log = LogFactory.getLog(CognosInstance.class);

  /**
   * getPreferredEndpoints dereferences this, so an instance built with the no-argument constructor
   * or a null parent fails there with a NullPointerException.
   */
  protected ICognosConfiguration parentConfiguration;
  /**
   * Defaults to true, so login support is assumed until
   * setSupportsApplicationAuthentication(false) is called.
   */
  protected boolean supportsAuthentication = true;
  protected Long id;
  protected String name;
  /**
   * Starts ONLINE; isOnline puts the constant first in its comparison, so a null status counts as
   * offline instead of throwing.
   */
  protected OnlineStatusEnum onlineStatus = OnlineStatusEnum.ONLINE;

  /**
   * The defaults are HashSets, so adding an equal endpoint or credential twice keeps one and
   * iteration order is unspecified; that order drives the status scan and the first-match lookups.
   * The setters can replace these sets with any collection.
   */
  protected Collection<ICognosGateway> gateways = new HashSet<ICognosGateway>();
  protected Collection<ICognosDispatcher> dispatchers = new HashSet<ICognosDispatcher>();
  protected Collection<INamedCognosCredential> namedCredentials = new HashSet<INamedCognosCredential>();

  protected int defaultSdkTimeout = 180;
  /**
   * Both thresholds are copied from RclEnvironment when the object is created, so later changes in
   * the environment do not reach existing instances.
   */
  protected int defaultPrimaryWaitThreshold = RclEnvironment.getRerDefaultPrimaryWaitThreshold();
  protected int defaultSecondaryWaitThreshold = RclEnvironment.getRerDefaultSecondaryWaitThreshold();

  /**
   * Boxed, but it starts false and the setter takes a primitive, so isXSSEncoded unboxes a
   * non-null value unless a subclass assigns null.
   */
  protected Boolean isXSSEncoded = false;
  /**
   * testEndpointsForStatusChange checks each endpoint's own flag of this name; this instance-level
   * flag is only read and written through its accessors here.
   */
  protected boolean autoScanForStatusChanges = true;

  //------------------------------------------------------------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------------------------------------------------------------

  public CognosInstance() {
  }

  public CognosInstance(ICognosConfiguration aParentConfiguration) {
    this.parentConfiguration = aParentConfiguration;
  }

  public CognosInstance(ICognosConfiguration aParentConfiguration, String aName) {
    this.parentConfiguration = aParentConfiguration;
    this.name = aName;
  }

  /**
   * Builds a usable instance with one gateway and one dispatcher; the credentials argument must be
   * non-null because setServiceAccountCredentials reads its fields.
   */
  public CognosInstance(
      ICognosConfiguration aParentConfig
      , String aName
      , String aGatewayEndPoint
      , String aDispatcherEndPoint
      , DefaultCrnCredentials aServiceAccountCredentials
      ) {
    this.parentConfiguration = aParentConfig;
    this.name = aName;
    this.gateways.add(new CognosGateway(aGatewayEndPoint));
    this.dispatchers.add(new CognosDispatcher(aDispatcherEndPoint));
    // Runs after field initialisers, so namedCredentials already holds its empty set when the
    // service account is stored.
    this.setServiceAccountCredentials(aServiceAccountCredentials);
  }

  /**
   * Not written to XML, so after unmarshalling the parent has to be supplied through
   * setParentConfiguration, which is protected and callable only from this package or a subclass.
   */
  @XmlTransient
  public ICognosConfiguration getParentConfiguration() {
    return parentConfiguration;
  }

  protected void setParentConfiguration(ICognosConfiguration aParentConfiguration) {
    this.parentConfiguration = aParentConfiguration;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long aId) {
    this.id = aId;
  }

  public String getName() {
    return name;
  }

  public void setName(String aName) {
    this.name = aName;
  }

  public boolean isOnline() {
    return OnlineStatusEnum.ONLINE.equals(this.onlineStatus);
  }

  /**
   * Any status other than ONLINE, including null, counts as offline.
   */
  public boolean isOffline() {
    return !this.isOnline();
  }

  @XmlJavaTypeAdapter(EnumerationAdapter.class)
  public OnlineStatusEnum getOnlineStatus() {
    return onlineStatus;
  }

  public void setOnlineStatus(OnlineStatusEnum aOnlineStatus) {
    this.onlineStatus = aOnlineStatus;
  }

  /**
   * Defines whether security (ie, login) is supported on this server.
   * @return
   */
  public boolean isSupportsApplicationAuthentication() {
    return this.supportsAuthentication;
  }

  /**
   * Set whether security (ie, login) is supported on this server.
   * @param aSupportsAuthentication
   */
  public void setSupportsApplicationAuthentication(boolean aSupportsAuthentication) {
    this.supportsAuthentication = aSupportsAuthentication;
  }

  /**
   * Keeps a single entry named "service-account": it removes any existing one, adds a bare
   * credential through addNamedCognosCredential, then copies namespace, username and password onto
   * it. The argument must be non-null; it is first read only after the old entry has been replaced
   * by the bare one.
   */
  public void setServiceAccountCredentials(DefaultCrnCredentials aServiceAccountCredentials) {
    // only one service account per instance. First, remove any existing one by name
    this.removeNamedCredential("service-account");
    // now, add it (again)
    final INamedCognosCredential newCredential = this.addNamedCognosCredential("service-account");

    // The values are set on the credential after it is already in the set.
    newCredential.setNamespace(aServiceAccountCredentials.getNamespace());
    newCredential.setUserName(aServiceAccountCredentials.getUsername());
    newCredential.setPassword(aServiceAccountCredentials.getPassword());
  }

  @XmlElement(type=NamedCognosCredential.class)
  public INamedCognosCredential getServiceAccountCredentials() {
    // Returns null when no "service-account" entry exists, for example for an instance built with
    // the two-argument constructor; CognosRoutingDecision.getServiceAccountCredentials
    // dereferences this result.
    return this.getNamedCredential("service-account");
  }

  /**
   * Linear scan with CollectionUtils.find, returning the first element whose name equals aName, or
   * null when none does. aName must be non-null because equals is called on it. With several
   * entries of the same name, the one returned depends on the collection's iteration order.
   */
  public INamedCognosCredential getNamedCredential(final String aName) {
    return (INamedCognosCredential)CollectionUtils.find(namedCredentials, new Predicate(){
      public boolean evaluate(Object anObject) {
        return aName.equals( ((INamedCognosCredential)anObject).getName() );
      }
    });
  }

  /**
   * Removes at most one matching entry; when none exists, remove receives null and returns false
   * on the default HashSet.
   */
  public boolean removeNamedCredential(String aName) {
    return namedCredentials.remove( this.getNamedCredential(aName) );
  }

  @XmlAttribute
  public int getDefaultSdkTimeout() {
    return defaultSdkTimeout;
  }

  public void setDefaultSdkTimeout(int aDefaultSdkTimeoutSeconds) {
    this.defaultSdkTimeout = aDefaultSdkTimeoutSeconds;
  }

  @XmlAttribute
  public int getDefaultPrimaryWaitThreshold() {
    return defaultPrimaryWaitThreshold;
  }

  public void setDefaultPrimaryWaitThreshold(int aDefaultPrimaryWaitThreshold) {
    this.defaultPrimaryWaitThreshold = aDefaultPrimaryWaitThreshold;
  }

  @XmlAttribute
  public int getDefaultSecondaryWaitThreshold() {
    return defaultSecondaryWaitThreshold;
  }

  public void setDefaultSecondaryWaitThreshold(int aDefaultSecondaryWaitThreshold) {
    this.defaultSecondaryWaitThreshold = aDefaultSecondaryWaitThreshold;
  }

  @XmlElementWrapper
  @XmlAnyElement
  public Collection<ICognosGateway> getGateways() {
    return gateways;
  }

  public void setGateways(Collection<ICognosGateway> aGateways) {
    this.gateways = aGateways;
  }

  /**
   * Returns a new list, so changing it does not alter the instance's gateways; the same holds for
   * getDispatchersByStatus.
   */
  public List<ICognosGateway> getGatewaysByStatus(OnlineStatusEnum aStatus) {
    return getEndPointsByStatus(this.gateways, aStatus);
  }

  public ICognosGateway getGatewayByUrl(URL aGatewayUrl) {
    Validate.notNull(aGatewayUrl);
    String url = aGatewayUrl.toExternalForm();
    for (ICognosGateway eachGateway : gateways) {
      if ( url.equals( eachGateway.getEndpoint() ) ) {
        return eachGateway;
      }
    }
    log.debug("failed to get gateway with URL ["+aGatewayUrl+"]");
    return null;
  }

  @XmlAnyElement
  public Collection<ICognosDispatcher> getDispatchers() {
    return dispatchers;
  }

  public void setDispatchers(Collection<ICognosDispatcher> aDispatchers) {
    this.dispatchers = aDispatchers;
  }

  public List<ICognosDispatcher> getDispatchersByStatus(OnlineStatusEnum aStatus) {
    return getEndPointsByStatus(this.dispatchers, aStatus);
  }

  /**
   * CollectionUtils.select adds to matches every element that OnlineStatusPredicate accepts for
   * aStatus, in the input's iteration order; an empty input gives an empty list.
   */
  public <T extends ICognosEndpoint>List<T> getEndPointsByStatus(Collection<T> aInputList, OnlineStatusEnum aStatus) {
    List<T> matches = new ArrayList<T>();
    CollectionUtils.select(aInputList, new OnlineStatusPredicate(aStatus), matches);
    return matches;
  }

  @XmlAnyElement
  public Collection<INamedCognosCredential> getNamedCredentials() {
    return namedCredentials;
  }

  public void setNamedCredentials(Collection<INamedCognosCredential> aNamedCredentials) {
    this.namedCredentials = aNamedCredentials;
  }

  /**
   * Passes this instance to the parent configuration's routing algorithm, which makes the choice
   * of endpoints.
   */
  public ICognosRoutingDecision getPreferredEndpoints() {
    return this.parentConfiguration.getRoutingAlgorithm().getPreferredEndpoints(this);
  }

  public ICognosGateway addCognosGateway(String aEndPoint) {
    ICognosGateway newGateway = new CognosGateway(aEndPoint);
    this.gateways.add(newGateway);
    return newGateway;
  }

  public ICognosDispatcher addCognosDispatcher(String aDispatcherEndPoint) {
    ICognosDispatcher newDispatcher = new CognosDispatcher(aDispatcherEndPoint);
    this.dispatchers.add(newDispatcher);
    return newDispatcher;
  }

  /**
   * Return a new (and bare) named credential
   * @param aName
   * @return
   */
  public INamedCognosCredential addNamedCognosCredential(String aName) {
    // Only the name is set; the three nulls are filled in later by the caller, as
    // setServiceAccountCredentials does.
    INamedCognosCredential newCredential = new NamedCognosCredential(aName,null,null,null);
    this.namedCredentials.add(newCredential);
    return newCredential;
  }

  //------------------------------------------------------------------------------------------------------------------------
  // Overriden & overloaded Methods
  //------------------------------------------------------------------------------------------------------------------------

  @XmlTransient
  public CognosInstanceReference getReference() {
    // Pairs the current id with this object, so a reference taken before setId holds a null
    // handle.
    return new CognosInstanceReference( this.getId(), this );
  }

  @XmlAttribute
  public boolean isXSSEncoded() {
    return isXSSEncoded;
  }

  public void setXSSEncoded(boolean isEncoded) {
    isXSSEncoded = isEncoded;
  }

  /**
   * Returns at the first ONLINE dispatcher; an empty set gives false. hasAtLeastOneOnlineGateway
   * applies the same rule to the gateways.
   */
  public boolean hasAtLeastOneOnlineDispatcher() {
    for (ICognosDispatcher eachDispatcher : dispatchers) {
      if ( OnlineStatusEnum.ONLINE.equals(eachDispatcher.getOnlineStatus()) ) {
        return true;
      }
    }
    return false;
  }

  public boolean hasAtLeastOneOnlineGateway() {
    for (ICognosGateway eachGateway : gateways) {
      if ( OnlineStatusEnum.ONLINE.equals(eachGateway.getOnlineStatus()) ) {
        return true;
      }
    }
    return false;
  }

  public OnlineStatusChange detectOnlineStatusChange() {
    return null;
  }

  public boolean isAutoScanForStatusChanges() {
    return autoScanForStatusChanges;
  }

  public void setAutoScanForStatusChanges(boolean aAutoScanForStatusChanges) {
    this.autoScanForStatusChanges = aAutoScanForStatusChanges;
  }

  /**
   * Dispatchers are collected first and then gateways, and each is asked for
   * detectOnlineStatusChange; only non-null results are kept. In an automated scan an endpoint
   * whose isAutoScanForStatusChanges is false is skipped, while a manual scan tests every selected
   * endpoint. Example: with one dispatcher that opts out and one gateway that opts in, an
   * automated scan including both tests only the gateway and returns at most one change.
   */
  public List<OnlineStatusChange> testEndpointsForStatusChange(boolean aIsAutomatedScan, boolean aIncludeDispatchers, boolean aIncludeGateways) {

    List<ISupportsOnlineStatus> endpointsToTest = new ArrayList<ISupportsOnlineStatus>();
    if (aIncludeDispatchers) {
      endpointsToTest.addAll( this.getDispatchers() );
    }
    if (aIncludeGateways) {
      endpointsToTest.addAll( this.getGateways() );
    }

    List<OnlineStatusChange> changes = new ArrayList<OnlineStatusChange>();
    for (ISupportsOnlineStatus eachEndpoint : endpointsToTest) {
      if ( !aIsAutomatedScan || eachEndpoint.isAutoScanForStatusChanges() ) {
        OnlineStatusChange eachChange = eachEndpoint.detectOnlineStatusChange();
        if ( eachChange != null ) {
          changes.add(eachChange);
        }
      }
    }
    return changes;
  }

  /**
   * Compares name, status, the three timing values, the auto-scan flag and the three collections.
   * Id, parent, the XSS flag and the authentication flag are left out, so two instances differing
   * only in id are equal. instanceof also accepts subclasses.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CognosInstance)) return false;

    final CognosInstance that = (CognosInstance) o;

    if (defaultPrimaryWaitThreshold != that.defaultPrimaryWaitThreshold) return false;
    if (defaultSdkTimeout != that.defaultSdkTimeout) return false;
    if (defaultSecondaryWaitThreshold != that.defaultSecondaryWaitThreshold) return false;
    if (dispatchers != null ? !dispatchers.equals(that.dispatchers) : that.dispatchers != null) return false;
    if (gateways != null ? !gateways.equals(that.gateways) : that.gateways != null) return false;
    if (name != null ? !name.equals(that.name) : that.name != null) return false;
    if (namedCredentials != null ? !namedCredentials.equals(that.namedCredentials) : that.namedCredentials != null) return false;
    if (onlineStatus != null ? !onlineStatus.equals(that.onlineStatus) : that.onlineStatus != null) return false;
    if (autoScanForStatusChanges != that.autoScanForStatusChanges) return false;

    return true;
  }

  /**
   * Uses the same fields as equals, so equal instances get equal hash codes.
   */
  public int hashCode() {
    int result = 0;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (onlineStatus != null ? onlineStatus.hashCode() : 0);
    result = 31 * result + (gateways != null ? gateways.hashCode() : 0);
    result = 31 * result + (dispatchers != null ? dispatchers.hashCode() : 0);
    result = 31 * result + (namedCredentials != null ? namedCredentials.hashCode() : 0);
    result = 31 * result + (defaultSdkTimeout ^ (defaultSdkTimeout >>> 32));
    result = 31 * result + defaultPrimaryWaitThreshold;
    result = 31 * result + defaultSecondaryWaitThreshold;
    result = 31 * result + (autoScanForStatusChanges ? 1 : 0);
    return result;
  }

  /**
   * Prints only id and name, not endpoints or credentials.
   */
  public String toString() {
    return "CognosInstance{" +
                           "id=" + id +
                           ", name='" + name + '\'' +
                           '}';
  }

}
