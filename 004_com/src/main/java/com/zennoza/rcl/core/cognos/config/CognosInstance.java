/*
 * Extends the crn Cognos instance with delegating getters and with factory methods that create
 * this package's gateway, dispatcher and named credential types and add them to the inherited
 * collections. The parent configuration and the three child collections are excluded from XML
 * binding. Marshalled output therefore carries only the instance's own settings, such as name,
 * status, timeouts and the XSS flag. getReference pairs the current id with this object.
 */
package com.zennoza.rcl.core.cognos.config;

import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.crn.config.CognosInstanceReference;
import com.zennoza.rcl.crn.config.ICognosConfiguration;
import com.zennoza.rcl.crn.config.ICognosDispatcher;
import com.zennoza.rcl.crn.config.ICognosGateway;
import com.zennoza.rcl.crn.config.INamedCognosCredential;
import com.zennoza.rcl.crn.config.OnlineStatusEnum;

import java.util.Collection;

import javax.xml.bind.annotation.XmlTransient;

public class CognosInstance extends com.zennoza.rcl.crn.config.CognosInstance {

    public CognosInstance() {
        super();
    }

    public CognosInstance(ICognosConfiguration aParentConfiguration) {
        super(aParentConfiguration);
    }

    public CognosInstance(ICognosConfiguration aParentConfig, String aName,
                          String aGatewayEndPoint,
                          String aDispatcherEndPoint,
                          DefaultCrnCredentials aServiceAccountCredentials) {
        super(aParentConfig, aName, aGatewayEndPoint, aDispatcherEndPoint, aServiceAccountCredentials);
    }

    public Long getId() {
        return super.getId();
    }

    /**
     * Excluding this back-reference stops XML marshalling from going from the parent to this
     * instance and back to the parent again.
     */
    @XmlTransient
    public ICognosConfiguration getParentConfiguration()
    {
        return super.getParentConfiguration();
  	}

    public String getName() {
        return super.getName();
    }

    public OnlineStatusEnum getOnlineStatus() {
        return super.getOnlineStatus();
    }

    public boolean isSupportsApplicationAuthentication() {
        return super.isSupportsApplicationAuthentication();
    }

    public int getDefaultSdkTimeout() {
        return super.getDefaultSdkTimeout();
    }

    public int getDefaultPrimaryWaitThreshold() {
        return super.getDefaultPrimaryWaitThreshold();
    }
    
    public int getDefaultSecondaryWaitThreshold() {
        return super.getDefaultSecondaryWaitThreshold();
    }

    @XmlTransient
    public Collection<ICognosGateway> getGateways() {
        return super.getGateways();
    }

    @XmlTransient
    public Collection<ICognosDispatcher> getDispatchers() {
        return super.getDispatchers();
    }

    @XmlTransient
    public Collection<INamedCognosCredential> getNamedCredentials() {
        return super.getNamedCredentials();
    }

    public boolean isXSSEncoded() {
        return super.isXSSEncoded();
    }

    public void setXSSEncoded(boolean anIsXSSEncoded) {
        super.setXSSEncoded(anIsXSSEncoded);
    }

    /**
     * The returned object is the one held in the collection, not a copy.
     */
    public ICognosGateway addCognosGateway(String aEndPoint) {
        ICognosGateway newGateway = new CognosGateway(aEndPoint);
        gateways.add(newGateway);
        return newGateway;
    }

    /**
     * Follows the same pattern as addCognosGateway, using this package's dispatcher type.
     */
    public ICognosDispatcher addCognosDispatcher(String aDispatcherEndPoint) {
        ICognosDispatcher newDispatcher = new CognosDispatcher(aDispatcherEndPoint);
        dispatchers.add(newDispatcher);
        return newDispatcher;
    }

    public INamedCognosCredential addNamedCognosCredential(String aName) {
        // Only the name is set; the namespace, user name and password start as null.
        INamedCognosCredential newCredential = new NamedCognosCredential(aName, null, null, null);
        namedCredentials.add(newCredential);
        return newCredential;
    }

    /**
     * Builds a new reference on each call; before the instance has an id, the reference holds a
     * null id.
     */
    @XmlTransient
    public CognosInstanceReference getReference() {
        return new CognosInstanceReference(getId(), this);
    }

}
